/*
 * Pages through a server song list kept as a local window of items. getOnePage serves a page from
 * m_SongList when the window covers it. Otherwise it starts a myThread that fetches pageSize times
 * m_CachePage items from that page and returns null. The thread replaces the window and signals
 * the listener: 10 when loaded, 1 for a server error, 2 for a parse failure, 31 for a failed
 * request.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.http.HttpPostRequest;
import com.belnolia.HappyKTVM.http.Json;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.AES;
import com.belnolia.HappyKTVM.module.MKJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetSongQuery extends MKNetListQuery {
	private String TAG = "NetSongQuery";
	public static final int NETSONG_TYPE_NEW = 1, NETSONG_TYPE_HOT = 2,
			NETSONG_TYPE_COMMENDATORY = 3;
	public static final int SONG_TYPE_ORDER_HISTORY = 4;
	/**
	 * Sent to the server as given; parseQueryType turns it into the list type that picks the URL.
	 */
	private int m_NetSongType = 0;
	private List<SongItem> m_SongList = null;
	private int m_CachePage = 3;

	public NetSongQuery(Context context, MyListener listener, int findNetSongType,
			String requestString, int pageSize, String token) {
		super(context, listener, parseQueryType(findNetSongType), 0,
				requestString, pageSize, token);
		m_NetSongType = findNetSongType;
		m_SongList = new ArrayList<SongItem>();
	}

	public List<Object> getOnePage(int pageIndex) {
		if (m_NetQuerying == NET_QUERY_IDLE) {
			// m_Inited == 1: cached list is loaded
			if ((pageIndex * m_PageSize >= m_ItemFrom) && m_Inited == 1) {
				// Page size 10, window from 0 with count 30, total 100: page 1 covers 10 to 20,
				// which is at most 30, so items 10 to 19 are served.
				if (pageIndex * m_PageSize + m_PageSize <= m_ItemFrom
						+ m_ItemCount) {
					List<Object> oneMap = new ArrayList<Object>();
					for (int i = 0; i < m_PageSize; i++) {
						SongItem oneSong = m_SongList.get((pageIndex * m_PageSize) + i
								- m_ItemFrom);
						oneMap.add(oneSong);
					}
					return oneMap;
				} else if ((pageIndex * m_PageSize + m_PageSize > m_itemTotal)
						&& m_ItemFrom + m_ItemCount >= m_itemTotal) {
					// last, partial page
					List<Object> oneMap = new ArrayList<Object>();
					// The page passes the total and the window reaches the end. With total 25 and
					// window 0..25, page 2 yields 25 − 20 = 5 items, and a page wholly past the
					// end yields an empty list.
					for (int i = 0; i < m_itemTotal - pageIndex * m_PageSize; i++) {
						SongItem oneSong = m_SongList
								.get((pageIndex * m_PageSize) - m_ItemFrom + i);
						oneMap.add(oneSong);
					}
					return oneMap;
				} else {
					// The window misses the page. For example, page 4 (items 40 to 49) against
					// window 0..30 starts a fetch of 30 items from 40, and the caller gets null
					// for now.
					new Thread(new myThread(pageIndex * m_PageSize, m_PageSize
							* m_CachePage)).start();
					return null;
				}
			} else {
				new Thread(new myThread(pageIndex * m_PageSize, m_PageSize
						* m_CachePage)).start();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Static because it is evaluated in the super(...) call, before the instance exists. Unknown
	 * codes fall back to the new-song type, so 4 gives 21.
	 */
	private static int parseQueryType(int para) {
		int ret = MKNETLIST_QUERY_TYPE_NETSONG_NEW;
		switch (para) {
		case NETSONG_TYPE_NEW:
			ret = MKNETLIST_QUERY_TYPE_NETSONG_NEW;
			break;
		case NETSONG_TYPE_HOT:
			ret = MKNETLIST_QUERY_TYPE_NETSONG_HOT;
			break;
		case NETSONG_TYPE_COMMENDATORY:
			ret = MKNETLIST_QUERY_TYPE_NETSONG_COMMENDATORY;
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * dataIdex is a position in the current window, where 0 is item m_ItemFrom; ArrayList.get
	 * throws outside the loaded items.
	 */
	public int m_AddProgSong(int dataIdex) {
		return m_AddProgSong(m_SongList.get(dataIdex).getM_SongIndex(), 0,
				m_SongList.get(dataIdex).getM_SongName(), m_SongList.get(
						dataIdex).getM_SingerName());
	}

	public int m_AddProgSongTop(int dataIdex) {
		return m_AddProgSongTop(m_SongList.get(dataIdex).getM_SongIndex(), 0,
				m_SongList.get(dataIdex).getM_SongName(), m_SongList.get(
						dataIdex).getM_SingerName());
	}

	public class myThread implements Runnable {
		int From, Count;

		public myThread(int from, int count) {
			From = from;
			Count = count;
			m_NetQuerying = NET_QUERY_ING;
		}

		public void run() {
			int res = 0;
			String param[] = { "type", "firstWord", "from", "count", "t" };
			String paramValue[] = new String[5];
			paramValue[0] = String.valueOf(m_NetSongType);
			paramValue[1] = m_FirstWordString;
			paramValue[2] = String.valueOf(From);
			paramValue[3] = String.valueOf(Count);
			paramValue[4] = String.valueOf(System.currentTimeMillis());

			// <--------post to server------
			String netParam[] = { "userid", "uid", "webContent" };
			String netParamValue[] = new String[3];
			netParamValue[0] = "";
			netParamValue[1] = "";
			// The parameters are turned into JSON, encrypted, and posted as the single webContent
			// field.
			netParamValue[2] = AES.encrypt(MKJson.paramToJson(param,
					paramValue, true), "");

			String webContent = null;

			String resultParam[] = { "status", "errorCode", "total", "from",
					"count" };
			String[] resultValue = new String[0];
			String resultItemParam[] = { "songIndex", "songName", "singerName" };
			String[] resultItemValue = new String[0];

			HttpPostRequest postMobile = new HttpPostRequest();
			res = postMobile.requestHttp(m_Url, netParam, netParamValue);
			webContent = postMobile.getWebContext();

			// res == 1: request succeeded
			if (res == 1 && webContent != null
					&& webContent.trim().length() > 0) {
				Json json = new Json();
				resultValue = json.getJSON(webContent, resultParam);
				// A status of "0" means refusal. The errorCode text, or the status when that text
				// is blank, goes out as message 1, and the window stays as it was.
				if (resultValue[0].equals("0")) {
					// error
					m_NetQuerying = NET_QUERY_IDLE;
					if (resultValue[1].trim().length() > 0) {
						Log.e(TAG, resultValue[1]);
						myControlUART(1, resultValue[1].trim());
					} else {
						Log.e(TAG, "array[0].equals(0) error");
						myControlUART(1, "array[0] = "
								+ resultValue[0]);
					}
				} else {
					// The window fields change before the items are parsed. That is why a parse
					// failure below must clear m_Inited, so getOnePage refetches instead of
					// reading the emptied list.
					m_itemTotal = Integer.valueOf(resultValue[2]);
					m_ItemFrom = Integer.valueOf(resultValue[3]);
					m_ItemCount = Integer.valueOf(resultValue[4]);
					m_SongList.clear();
					if (m_ItemCount > 0) {
						try {
							// <--------post string to jsonArray------
							JSONObject result = new JSONObject(webContent);
							JSONArray jsonArray = result.getJSONArray("items");
							for (int i = 0; i < jsonArray.length()
									&& i < m_ItemCount; i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								resultItemValue = json.getJSON(jsonObject
										.toString(), resultItemParam);
								int songIndex = Integer
										.valueOf(resultItemValue[0]);
								m_SongList.add(new SongItem(i, songIndex,
										resultItemValue[1],
										resultItemValue[2], 0, 0, "", 0));
							}
							// -------post string to jsonArray------>
							m_Inited = 1;
							m_NetQuerying = NET_QUERY_IDLE;
							myControlUART(10, Integer.valueOf(0));
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
							m_Inited = 0;
							m_NetQuerying = NET_QUERY_IDLE;
							myControlUART(2, e.toString());
						}
					} else {
						m_Inited = 1;
						m_NetQuerying = NET_QUERY_IDLE;
						myControlUART(10, Integer.valueOf(0));
					}
				}
			} else {
				// A failed request or empty body sends the result code as message 31 and leaves
				// the window and m_Inited unchanged.
				m_NetQuerying = NET_QUERY_IDLE;
				myControlUART(31, "res = " + res);
			}
			// -------post to server------>
		}
	}
}
