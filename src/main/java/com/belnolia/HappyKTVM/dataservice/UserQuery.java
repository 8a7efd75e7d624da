/*
 * Fetches pages of users of one list type from the server and serves them from a cached window.
 * getOnePage returns a page directly from m_UserList when the window covers it; otherwise it
 * starts a myThread worker and returns null. The worker posts encrypted query parameters, replaces
 * the cached window with the returned items and reports the outcome through myControlUART. The
 * inherited m_NetQuerying flag is set when a worker is created, and getOnePage serves nothing and
 * starts nothing while it is set, so fetches do not overlap.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.UserItem;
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

public class UserQuery extends MKNetListQuery {
	public static final int USERLIST_TYPE_FOLLOWES = 1;// 我关注的
	public static final int USERLIST_TYPE_FANS = 2;// 关注我的
	public static final int USERLIST_TYPE_GEILI = 3;
	public static final int USERLIST_TYPE_SEARCH = 4;// 搜索
	public static final int USERLIST_TYPE_TUIJIAN = 5;
	public static final int USERLIST_TYPE_HOT = 6;

	private String TAG = "UserQuery";

	private int m_UserListType = 0;
	private List<UserItem> m_UserList = null;
	/**
	 * Pages requested per fetch; at 1, each fetch covers exactly the page asked for.
	 */
	private int m_CachePage = 1;

	private long m_ParaUserId;

	public UserQuery(Context context, MyListener myListener,
			int para_UserListType, String FirstWord, int PageSize,
			long paraUserId, String token) {
		// The superclass receives the mapped type (81 to 83), while m_UserListType keeps the raw
		// type, which the worker sends as its "type" parameter.
		super(context, myListener, parseQueryType(para_UserListType), 0,
				FirstWord, PageSize, token);
		m_UserListType = para_UserListType;
		m_ParaUserId = paraUserId;
		m_UserList = new ArrayList<UserItem>();
	}

	// maps the user list type to the net list type (81..83)
	private static int parseQueryType(int para_UserListType) {
		// Starting at 81 means SEARCH, TUIJIAN, HOT and any unknown type fall to default and share
		// the FOLLOWES value.
		int retType = 81;
		switch (para_UserListType) {
		case USERLIST_TYPE_FOLLOWES:
			retType = 81;
			break;
		case USERLIST_TYPE_FANS:
			retType = 82;
			break;
		case USERLIST_TYPE_GEILI:
			retType = 83;
			break;
		default:
			break;
		}
		return retType;
	}

	/**
	 * The cached window holds items m_ItemFrom to m_ItemFrom + m_ItemCount - 1 out of m_itemTotal.
	 * The method returns null whenever the cache cannot answer, including while a fetch is
	 * running. Once the worker reports, a later call can serve the page from the refilled window.
	 */
	@Override
	public List<Object> getOnePage(int pageIndex) {
		List<Object> retList = null;
		if (0 == m_NetQuerying) {
			if ((m_PageSize * pageIndex >= m_ItemFrom) && (1 == m_Inited)) {
				// Full page inside the window. With page size 10, page 2, m_ItemFrom 20 and
				// m_ItemCount 10, 30 <= 30 holds and list indices 0 to 9 are returned.
				if (m_PageSize * pageIndex + m_PageSize <= m_ItemFrom
						+ m_ItemCount) {
					retList = new ArrayList<Object>();
					for (int i = 0; i < m_PageSize; i++) {
						UserItem tmpUserItem = m_UserList.get(m_PageSize
								* pageIndex - m_ItemFrom + i);
						retList.add(tmpUserItem);
					}
				} else {
					// Short last page; the window must reach the total. With total 25, page 2,
					// m_ItemFrom 20 and m_ItemCount 5, 30 > 25 and 25 >= 25, so the loop returns
					// the five items at indices 0 to 4.
					if ((m_PageSize * pageIndex + m_PageSize > m_itemTotal)
							&& (m_ItemFrom + m_ItemCount >= m_itemTotal)) {
						retList = new ArrayList<Object>();
						for (int i = 0; i < m_itemTotal - m_PageSize
								* pageIndex; i++) {
							UserItem tmpUserItem = m_UserList.get(m_PageSize
									* pageIndex - m_ItemFrom + i);
							retList.add(tmpUserItem);
						}
					} else {
						// The window misses the page, so a fetch starts at the page's first item
						// and this call still returns null.
						Thread myThread = new Thread(new myThread(m_PageSize
								* pageIndex, (m_PageSize * m_CachePage)));
						myThread.start();
					}
				}
			} else {
				// Reached before the first successful fetch (m_Inited not 1), or when the page
				// begins before the cached window.
				Thread myThread = new Thread(new myThread(
						m_PageSize * pageIndex, (m_PageSize * m_CachePage)));
				myThread.start();
			}
		}
		return retList;
	}

	/**
	 * Fetches Count items starting at position From and replaces the cached window with them.
	 */
	public class myThread implements Runnable {
		int From;
		int Count;

		public myThread(int from, int count) {
			this.From = from;
			this.Count = count;
			// Set here on the calling thread, before start, so a getOnePage call that arrives
			// before run begins already sees a query in flight and starts no second worker.
			m_NetQuerying = 1;
		}

		public void run() {
			// Inner query parameters: t is the current time in milliseconds, and from and count
			// give the requested window.
			String[] tmpkey = { "type", "paraUserId", "firstWord", "from",
					"count", "t", "encode" };
			String[] tmpvalue = { String.valueOf(m_UserListType),
					String.valueOf(m_ParaUserId), m_FirstWordString,
					String.valueOf(From), String.valueOf(Count),
					String.valueOf(System.currentTimeMillis()), "1" };

			String[] key = { "userid", "uid", "webContent" };
			if (null != mUserUtil) {
				// The inner parameters travel only as JSON encrypted with the token as key; the
				// second outer field also carries the token.
				String[] value = {
						mUserUtil.m_GetUidStr(),
						mUserUtil.m_GetToken(),
						AES.encrypt(
								MKJson.paramToJson(tmpkey, tmpvalue, true),
								mUserUtil.m_GetToken()) };

				String[] jsonKey = { "status", "errorCode", "total", "from",
						"count" };
				String[] jsonKey2 = { "userId", "nickName", "shareSongCount",
						"toBeDuetCount", "fangleFlag", "photoUrl", "photoMd5",
						"coins", "flowers", "fans", "follows", "experience",
						"level", "followed", "interFollowed", "origen", "age",
						"sex", "vip", "birth", "mobile", "email",
						"nextlevelexp" };
				HttpPostRequest postMobile = new HttpPostRequest();
				int res = postMobile.requestHttp(m_Url, key, value);
				String webContent = postMobile.getWebContext();
				if ((1 == res) && (null != webContent)
						&& (webContent.trim().length() > 0)) {
					Json json = new Json();
					String[] array = json.getJSON(webContent, jsonKey, true);
					// A status of "0" marks a failed query. It is reported with code 1, carrying
					// the errorCode text, or the status when that text is empty; m_Inited keeps
					// its previous value.
					if (array[0].equals("0")) {
						m_NetQuerying = 0;
						if (array[1].trim().length() > 0) {
							Log.e(TAG, (array[1]));
							myControlUART(1, array[1].trim());
						} else {
							Log.e(TAG, "array[0].equals(0) error");
							myControlUART(1, "array[0] = " + array[0]);
						}
						return;
					}
					m_itemTotal = Integer.valueOf(array[2]);
					m_ItemFrom = Integer.valueOf(array[3]);
					m_ItemCount = Integer.valueOf(array[4]);
					// The cache is replaced, not extended, so after this fetch only the new window
					// can be served.
					m_UserList.clear();
					if (m_ItemCount > 0) {
						try {
							JSONObject res1 = new JSONObject(webContent);
							JSONArray songlist = res1.getJSONArray("items");
							int index;
							// Stops at the smaller of the items array length and the count the
							// server reported. Each item's position is m_ItemFrom + index.
							for (index = 0; ((index < songlist.length()) && (index < m_ItemCount)); index++) {
								array = json.getJSON(
										songlist.getJSONObject(index)
												.toString(), jsonKey2, true);
								UserItem tmpItem = new UserItem(m_ItemFrom
										+ index, Integer.valueOf(array[0])
										.intValue(),
										array[1],
										Integer.valueOf(array[2]).intValue(),
										Integer.valueOf(array[3]).intValue(),
										Integer.valueOf(array[4]).intValue(),
										array[5],
										array[6],
										Integer.valueOf(array[7]).intValue(),
										Integer.valueOf(array[8]).intValue(),
										Integer.valueOf(array[9]).intValue(),
										Integer.valueOf(array[10]).intValue(),
										Integer.valueOf(array[11]).intValue(),
										Integer.valueOf(array[12]).intValue(),
										null,
										Integer.valueOf(array[13]).intValue(),
										Integer.valueOf(array[14]).intValue(),
										array[15],
										array[16],
										Integer.valueOf(array[17]).intValue(),
										Integer.valueOf(array[18]).intValue(),
										array[19],
										array[20],
										array[21],
										Integer.valueOf(array[22]).intValue());
								m_UserList.add(tmpItem);
							}
							m_Inited = 1;
							m_NetQuerying = 0;
							myControlUART(10, 0);
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
							// Clearing m_Inited makes the next getOnePage refetch instead of
							// reading the partly filled list. Code 2 reports the parse error.
							m_Inited = 0;
							m_NetQuerying = 0;
							myControlUART(2, e.toString());
						}
					} else {
						// An empty result still counts as success. With total 0 and page 0, the
						// short-last-page branch of getOnePage returns an empty list.
						m_Inited = 1;
						m_NetQuerying = 0;
						myControlUART(10, 0);
					}
				} else {
					// Code 31 reports a failed request or an empty body, with the request result
					// attached.
					m_NetQuerying = 0;
					myControlUART(31, "res = " + res);
				}
			} else {
				m_NetQuerying = 0;
				myControlUART(31, "mUserUtil = null");
			}
		}
	}
}
