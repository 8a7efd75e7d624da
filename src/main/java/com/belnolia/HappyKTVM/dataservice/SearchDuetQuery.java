/*
 * Fetches a paged list of shareable duet songs from the server, optionally narrowed by song IDs
 * that the local SongDao finds for a song-name keyword. getOnePage answers from an in-memory
 * window of ShareSongItem objects when the requested page lies inside that window. Otherwise it
 * starts a background myThread, which posts an AES-encrypted request, replaces the window with the
 * returned items, updates the total, window start, window size and server index, and reports the
 * outcome through myControlUART. m_NetQuerying keeps a second request from starting while one is
 * running. The page comes back null whenever a request is started, so callers must ask again after
 * the completion notice.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.dao.SongDao;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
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

public class SearchDuetQuery extends MKNetListQuery
{
	private static final String TAG = "SearchDuetQuery";
	private SongDao m_SongDao;
	private String m_Keyword;
	private String m_SongIds;
	/**
	 * Set by setKeyword and cleared by the first request thread that follows, so the songids go
	 * out once per keyword.
	 */
	private boolean m_KeywordChanged;
	private List<ShareSongItem> m_ShareSongList;
	/**
	 * Each request asks for m_PageSize * m_CachePage rows; with the value 1 that is exactly one
	 * page.
	 */
	private int m_CachePage = 1;// 获取的网络数据是当前请求的m_CachePage页
	/**
	 * Sent with each request and replaced by the index from each successful response; reset to -1
	 * when the keyword changes.
	 */
	private int m_Index = -1;// 后台做数据分页用的index
	
	public SearchDuetQuery(Context context, MyListener listener, int Type,int pageSize, String token) 
	{
		super(context, listener, 10, 0, "", pageSize, token);
	
		m_SongDao = new SongDao(context);
		m_Keyword = "";
		m_ShareSongList = new ArrayList<ShareSongItem>();
	}
	
	// 设置歌名关键字，关键字改变时重置index
	public void setKeyword(String keyword) {
		// A changed keyword discards the server paging state by resetting m_Index and m_Inited,
		// which forces the next getOnePage to go to the network; a null keyword is stored as an
		// empty string.
		if (!m_Keyword.equals(keyword)) {
			m_Index = -1;
			m_Inited = 0;
			m_KeywordChanged = true;
			m_Keyword = keyword;
			if (m_Keyword == null) {
				m_Keyword = "";
			}
		}
	}
	
	@Override
	public List<Object> getOnePage(int pageIndex) 
	{
		List<Object> m_SongList = null;

		// While a request is running nothing is done and null is returned.
		if (m_NetQuerying == 0) 
		{
			// 关键字改变时重新获取songids
			if (m_KeywordChanged)
			{
				// This local database lookup runs on the calling thread, before any request is
				// started.
				getSongIds();
			}
			
			// The cached window covers rows m_ItemFrom up to m_ItemFrom + m_ItemCount. Example: a
			// window starting at 20 with 20 items and page size 10 serves page 2 (rows 20 to 29)
			// and page 3 (rows 30 to 39) from the cache, while page 4 starts a fetch.
			if ((m_PageSize * pageIndex >= m_ItemFrom) && (m_Inited == 1))
			{
				int totalDataCount = m_ShareSongList.size();

				if ((m_PageSize * pageIndex + m_PageSize) <= (m_ItemFrom + m_ItemCount)) 
				{
					m_SongList = new ArrayList<Object>();

					for (int i = 0; i < m_PageSize && i < totalDataCount; i++)
					{
						// Page rows map into the cache by subtracting the window start; with the
						// example above, page 3 reads cache entries 10 to 19.
						ShareSongItem shareSongItem = m_ShareSongList.get(m_PageSize * pageIndex - m_ItemFrom + i);
						m_SongList.add(shareSongItem);
					}
				} else if (((m_PageSize * pageIndex + m_PageSize) > m_itemTotal)&& ((m_ItemFrom + m_ItemCount) >= m_itemTotal)) 
				{
					m_SongList = new ArrayList<Object>();

					for (int i = 0; i < (m_itemTotal - m_PageSize * pageIndex)&& i < totalDataCount; i++) 
					{
						ShareSongItem shareSongItem = m_ShareSongList.get(m_PageSize * pageIndex - m_ItemFrom + i);
						m_SongList.add(shareSongItem);
					}
				} 
				else 
				{
					// The fetch starts at the page's first row; the result arrives through
					// myControlUART, and this call returns null.
					Thread myRegisterThread = new Thread(new myThread(m_PageSize * pageIndex, m_PageSize * m_CachePage));
					myRegisterThread.start();
				}
			} 
			else 
			{
				// Also taken before the first successful fetch (m_Inited 0) or when the page
				// starts before the window.
				Thread myRegisterThread = new Thread(new myThread(m_PageSize * pageIndex, m_PageSize * m_CachePage));
				myRegisterThread.start();
			}
		}
		return m_SongList;
	}
	
	// 根据歌名从本地数据库获取songids
	private void getSongIds() {
		// Builds a comma-terminated list, for example IDs 5 and 9 give "5,9,"; no matches leave it
		// empty.
		m_SongIds = "";
		List<Integer> songids = m_SongDao.getSongIdsBySongName(m_Keyword);
		for (Integer songid : songids) {
			m_SongIds += songid + ",";
		}
	}
	
	/**
	 * Constructing this runnable sets m_NetQuerying on the calling thread, so getOnePage cannot
	 * start a second fetch before run executes; each branch of run that calls myControlUART resets
	 * the flag first.
	 */
	public class myThread implements Runnable
	{
		int From = 0, Count = 0;
		
		public myThread(int from, int count) 
		{
			From = from;
			Count = count;
			m_NetQuerying = 1;
		}
		
		@Override
		public void run() {
			int jsonResponse = 0;
			int Handlewhat = 0;
			
			String webContext = "";
			
			// Song IDs are sent only on the first request after a keyword change; later page
			// requests send an empty value.
			String songids = m_SongIds;
			// 只有关键字改变后的第一次请求才发送songids
			if (m_KeywordChanged) {
				m_KeywordChanged = false;
			} else {
				songids = "";
			}
			
			String[] param = { 
					"type", 
					"index", 
					"songids",
					"from", 
					"count",
					"t" 
				};
			String[] values = {
					"0", String.valueOf(m_Index), songids, String.valueOf(From),
					String.valueOf(Count), String.valueOf(System.currentTimeMillis()) 
				};
			String[] JsonKey = { 
					"userid", 
					"uid", 
					"webContent" 
				};
			// The userid field carries the uid string and the uid field carries the token; the
			// request parameters are converted to JSON and encrypted with the token as the key.
			String[] JsonValue = { mUserUtil.m_GetUidStr(),mUserUtil.m_GetToken(),
					AES.encrypt(MKJson.paramToJson(param, values,true), mUserUtil.m_GetToken())
			};
			String[] ValueKey = { 
					"status", 
					"errorCode", 
					"total", 
					"from", 
					"count",
					"index" 
				};
			String[] ShareSong_ValueKey = { 
					"shareSongIndex",
					"songIndex", 
					"songName", 
					"userId",
					"nickName", 
					"score", 
					"playTimes", 
					"flower", 
					"mvFlag",
					"competitorFlag", 
					"duetFlag", 
					"time", 
					"titleFlag",
					"vote", 
					"alterFlag", 
					"picUrl", 
					"picMd5",
					"url",
					"competitorName",
					"favors",
					"favored",
					"tobeDuetIndex",
					"chours",
					"tim",
					"commentcount",
					"desc",
					"duer",
					"vip",
					"share"
					};

			HttpPostRequest PostMobile = new HttpPostRequest();
			jsonResponse = PostMobile.requestHttp(m_Url, JsonKey, JsonValue);
			webContext = PostMobile.getWebContext();

			// A result other than 1, or an empty body, is reported as code 31 with the response
			// code as its text.
			if ((jsonResponse != 1) || (webContext == null)
					|| (webContext.trim().length() <= 0)) {
				Handlewhat = 31; // 网络错误
				m_NetQuerying = 0;
				String errorInfo = "res = " + jsonResponse;
				myControlUART(Handlewhat, errorInfo);
			} else {
				Json myJson = new Json();
				String[] array = myJson.getJSON(webContext, ValueKey);
				// A status of "0" is reported as code 1, with the server's errorCode text when
				// there is any.
				if (array[0].equals("0")) {
					m_NetQuerying = 0;
					Handlewhat = 1;
					if (!array[1].trim().equals("")) {
						Log.e(TAG, array[1]);
						String errorInfo = array[1];
						myControlUART(Handlewhat, errorInfo.trim());
					} else {
						Log.e(TAG, "array[0].equals(0) error");
						String errorInfo = "array[0] = " + array[0];
						myControlUART(Handlewhat, errorInfo);
					}
				} else {
					// These four values define the new cache window that getOnePage checks.
					m_itemTotal = Integer.valueOf(array[2]);
					m_ItemFrom = Integer.valueOf(array[3]);
					m_ItemCount = Integer.valueOf(array[4]);
					m_Index = Integer.valueOf(array[5]);

					try {

						// 清空Cache
						m_ShareSongList.clear();

						// 重填Cache
						if (m_ItemCount > 0) {

							// The items array is read from the raw response; only the first
							// m_ItemCount entries are kept, and each one gets the absolute row
							// number m_ItemFrom + i.
							JSONObject json2 = new JSONObject(webContext);
							JSONArray items = json2
									.getJSONArray("items");// 歌曲列表
							for (int i = 0; i < items.length()
									&& i < m_ItemCount; i++) {
								array = myJson.getJSON(
										items.getJSONObject(i)
												.toString(),
										ShareSong_ValueKey);

								// Arguments follow the ShareSongItem constructor's order rather
								// than ShareSong_ValueKey order, so each array position is mapped
								// by hand; for example, array[3] is userId and comes after score.
								m_ShareSongList
										.add(new ShareSongItem(
												m_ItemFrom + i, Integer
														.valueOf(array[0]),
												Integer.valueOf(array[1]),
												array[2], array[4], // nickName
												Integer.valueOf(array[5]), // score
												Integer.valueOf(array[3]), // userId
												Integer.valueOf(array[11]), // time
												Integer.valueOf(array[6]), // playTimes
												Integer.valueOf(array[8]), // mvFlag
												Integer.valueOf(array[9]), // competitorFlag
												array[18], // competitorName
												Integer.valueOf(array[13]), // vote
												Integer.valueOf(array[10]), // duetFlag
												Integer.valueOf(array[12]), // titleFlag
												Integer.valueOf(array[7]), // flower
												Integer.valueOf(array[14]), // alterFlag
												Integer.valueOf(array[19]), // favors
												Integer.valueOf(array[20]), // favored
												array[15], array[16], array[17],
												Integer.valueOf(array[21]), // tobeDuetIndex
												Integer.valueOf(array[22]), // chours
												Integer.valueOf(array[23]), // tim
												Integer.valueOf(array[24]), // commentcount
												array[25], // desc
												array[26],  // duer
												Integer.valueOf(array[27]), // vip
												Integer.valueOf(array[28]) // share
												));
							}
							// Both branches mark the cache valid and report code 10, so an empty
							// result still counts as loaded.
							m_Inited = 1;
							m_NetQuerying = 0;

							Handlewhat = 10;
							myControlUART(Handlewhat, 0);
						} else {
							m_Inited = 1;
							m_NetQuerying = 0;

							Handlewhat = 10;
							myControlUART(Handlewhat, 0);
						}

					} catch (JSONException | NumberFormatException e) {
						// A malformed items list or a non-numeric field ends with code 2, and by
						// then the cache has already been cleared.
						e.printStackTrace();

						m_NetQuerying = 0;
						Handlewhat = 2;
						myControlUART(Handlewhat, e.toString());
					}
				}
			}
		}
	}
}
