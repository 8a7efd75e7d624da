/*
 * Fetches paged items that explain coins. getOnePage serves a page from the stored window when the
 * window covers it; otherwise it starts a worker that requests m_CachePage pages from that page
 * on. The worker AES-encrypts type, first word, range and a timestamp with the user token and
 * posts them to m_Url. It then replaces m_CoinIntroduceList with the returned window and records
 * total, from and count. The worker's constructor sets m_NetQuerying to 1 and run clears it on
 * each outcome it handles; getOnePage does nothing while it is 1.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.CoinIntroduceItem;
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

public class CoinIntroduceQuery extends MKNetListQuery {
	private String TAG = "CoinIntroduceQuery";
	public static final int COIN_INTRODUCE = 1; //唱币相关说明
	private int m_CoinIntroduceType = 0;
	private List<CoinIntroduceItem> m_CoinIntroduceList = null;
	/**
	 * One fetch covers three pages, e.g. page size 10 and page 2 request from 20 with count 30.
	 */
	private int m_CachePage = 3; //预读数据页数
	
	/**
	 * 构造
	 * @param context
	 * @param listener
	 * @param type 唱币相关说明
	 * @param firstWord 
	 * @param pageSize 每页数据
	 * @param token 
	 */
	public CoinIntroduceQuery(Context context ,MyListener listener, int type, String firstWord, int pageSize, String token) {
		// Query type 101 and start item 0 are fixed for this query.
		super(context, listener, 101, 0, firstWord, pageSize, token);
		m_CoinIntroduceType = type;
		m_CoinIntroduceList = new ArrayList<CoinIntroduceItem>();
	}
	
	@Override
	public List<Object> getOnePage(int page) {
		List<Object> itemsList = null;
		if (m_NetQuerying == 0) {
			// The page must start at or after the window start, and the last fetch must have
			// succeeded.
			if (m_PageSize*page >= m_ItemFrom && m_Inited == 1) {
				// Full page inside the window, e.g. page size 10, window from 20 count 30, page 3:
				// items 30 to 39, list indices 10 to 19.
				if (m_PageSize*page + m_PageSize <= m_ItemFrom + m_ItemCount) {
					
					itemsList = new ArrayList<Object>();
					for (int i = 0; i < m_PageSize; i++) {
						itemsList.add(m_CoinIntroduceList.get(m_PageSize*page - m_ItemFrom + i));
					}
				} else if (m_PageSize*page + m_PageSize > m_itemTotal && m_ItemFrom + m_ItemCount >= m_itemTotal) {
					
					itemsList = new ArrayList<Object>();
					for (int i = 0; i < m_itemTotal - m_PageSize*page; i++) {
						itemsList.add(m_CoinIntroduceList.get(m_PageSize*page - m_ItemFrom + i));
					}
				} else {
					// Not covered, so a fetch starts and null is returned; the caller asks again
					// once it completes.
					new Thread(new myThread(m_PageSize*page, m_PageSize*m_CachePage)).start();
				}
			} else {					
				new Thread(new myThread(m_PageSize*page, m_PageSize*m_CachePage)).start();
			}
		}
		return itemsList;
	}
	
	public class myThread implements Runnable {
		int From;
		int Count;
	
		public myThread(int from, int count) {
			From = from;
			Count = count;
			
			m_NetQuerying = 1;
		}
		
		@Override
		public void run() {
			String[] tmpkey = new String[] {"type", "firstWord", "from", "count", "t"};
			// The timestamp "t" makes each encrypted payload differ even for the same range.
			String[] tmpvalue = new String[] {String.valueOf(m_CoinIntroduceType), m_FirstWordString, String.valueOf(From), 
					String.valueOf(Count), String.valueOf(System.currentTimeMillis())};
			String[] key = new String[] {"userid", "uid", "webContent"};
			// The inner parameters become JSON, are encrypted with the token as key, and are sent
			// as "webContent" next to the plain user id and token.
			String[] value = new String[] {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
			
			String[] jsonKeyArray = new String[] {"status", "errorCode", "total", "from", "count"};
			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);		

			String webContent = postMobile.getWebContext();
			if (res == 1 && webContent != null && webContent.trim().length() > 0) {				
				Json jsonUtil = new Json();
				String[] array = jsonUtil.getJSON(webContent, jsonKeyArray);
				if (array[0].equals("0")) {
					m_NetQuerying = 0;
					if (array[1].trim().length() > 0) {
						Log.e(TAG, array[1]);
						myControlUART(1,  array[1].trim());						
					} else {
						Log.e(TAG, "array[0].equals(0) error");	
						myControlUART(1, "array[0] = " + array[0]);
					}
				} else {
					// The server's total, from and count are stored before the items are read, so
					// the window follows what the server returned, which may differ from what was
					// requested.
					m_itemTotal = Integer.valueOf(array[2]);
					m_ItemFrom = Integer.valueOf(array[3]);
					m_ItemCount = Integer.valueOf(array[4]);
					
					JSONObject jsonObj;
					
					// Cleared even when count is 0; that case still sets m_Inited to 1, with an
					// empty window.
					m_CoinIntroduceList.clear();
					if (m_ItemCount > 0) {
						try {
							jsonObj = new JSONObject(webContent);
							JSONArray coinIntroduceJsonArray = jsonObj.getJSONArray("items");
							CoinIntroduceItem coinIntroduce;
							JSONObject jsonObj2;
							JSONArray jsonArray2;
							List<String> contentsList;
							for (int i = 0; i < coinIntroduceJsonArray.length() && i < m_ItemCount; i++) {
								contentsList = new ArrayList<String>();
								jsonObj2 = coinIntroduceJsonArray.getJSONObject(i);
								
								jsonArray2 = jsonObj2.getJSONArray("contents");
								for (int j = 0; j < jsonArray2.length(); j++) {
									contentsList.add(jsonArray2.getString(j));
								}
								
								// Each item is numbered by its absolute position, m_ItemFrom + i.
								coinIntroduce = new CoinIntroduceItem(m_ItemFrom + i, jsonObj2.getString("title"), contentsList);
								
								m_CoinIntroduceList.add(coinIntroduce);
							}
							
							m_Inited = 1;
							m_NetQuerying = 0;
							myControlUART(10, Integer.valueOf(0));
							
						} catch (JSONException e) {
							e.printStackTrace();
							// Resetting to 0 makes the next getOnePage call fetch again instead of
							// serving the partial list.
							m_Inited = 0;
							m_NetQuerying = 0;
							myControlUART(2, e.toString());	
						}
					} else {
						m_Inited = 1;
						m_NetQuerying = 0;
						myControlUART(10, Integer.valueOf(0));
					}
				}
			}
			else {
				m_NetQuerying = 0;
				myControlUART(31,  "res = " + res);
			}		
		}
	}
}
