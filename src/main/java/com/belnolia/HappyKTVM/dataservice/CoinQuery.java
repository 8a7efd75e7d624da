/*
 * Queries the user's coins in two ways under one query type. myThread fetches pages of coin change
 * records into m_CoinList, using the same windowed paging as the other list queries.
 * myCoinInfoThread fetches one balance-and-ratio record into m_CoinInfo. getOnePage serves pages
 * from the window or starts myThread, while m_GetUserItem only returns the stored m_CoinInfo. Both
 * workers post AES-encrypted parameters keyed by the user token and raise m_NetQuerying in their
 * constructors, so while either runs getOnePage returns null without fetching.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.CoinInfo;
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

/**
 * 唱币信息及唱币变化列表
 *
 */
public class CoinQuery extends MKNetListQuery {
	private static final String TAG = "CoinQuery";
	public static final int BILV_TYPE = 1; //查询类型 用户币数和比率
	public static final int LIST_TYPE = 2; //查询类型 用户币的变化情况列表
	private int m_CoinType;	
	private CoinInfo m_CoinInfo;
	private List<CoinInfo> m_CoinList;
	
	/**
	 * 构造
	 * @param context
	 * @param listener
	 * @param type 查询类型
	 * @param pageSize 每页个数
	 * @param token
	 */
	public CoinQuery(Context context, MyListener listener, int type, int pageSize, String token) {
		// Query type 501 is shared by both request kinds; m_CoinType is what tells the server
		// which data to return.
		super(context, listener, 501, 0, "", pageSize, token);
		m_CoinType = type;	
		m_CoinList = new ArrayList<CoinInfo>();
	}

	/**
	 * Returns the stored record only when ifCache is 0; any other value, or no completed fetch
	 * yet, gives null.
	 */
	public CoinInfo m_GetUserItem(int ifCache) {
		CoinInfo result = null;
		if (ifCache == 0 && m_CoinInfo != null) {
			result = m_CoinInfo;
		}
		return result;
	}

	@Override
	public List<Object> getOnePage(int page) {
		List<Object> itemsList = null;
		if (m_NetQuerying == 0) {
			if (m_PageSize*page >= m_ItemFrom && m_Inited == 1) {
				// The size bound also stops the loops, so fewer items are returned when fewer were
				// stored.
				int size = m_CoinList.size();
				if (m_PageSize*page + m_PageSize <= m_ItemFrom + m_ItemCount) {
					
					itemsList = new ArrayList<Object>();
					for (int i = 0; i < m_PageSize && i < size; i++) {
						CoinInfo coinInfo = m_CoinList.get(m_PageSize*page - m_ItemFrom + i);
						itemsList.add(coinInfo);
					}
				} else if (m_PageSize*page + m_PageSize > m_itemTotal && m_ItemFrom + m_ItemCount >= m_itemTotal) {
					
					itemsList = new ArrayList<Object>();
					for (int i = 0; i < m_itemTotal - m_PageSize*page && i < size; i++) {
						CoinInfo coinInfo = m_CoinList.get(m_PageSize*page - m_ItemFrom + i);
						itemsList.add(coinInfo);
					}
				} else {					
					// m_CachePage is not declared in this class, so the number of pages fetched at
					// once comes from MKNetListQuery.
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
			String[] tmpkey = new String[] {"type", "from", "count", "t"};
			String[] tmpvalue = new String[] {String.valueOf(m_CoinType), String.valueOf(From), String.valueOf(Count), String.valueOf(System.currentTimeMillis())};
			String[] key = new String[] {"userid", "uid", "webContent"};
			String[] value = new String[] {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
			String[] jsonKeyArray = new String[] {"status", "errorCode", "total", "from", "count"};
			// Each item is read with these keys, in this order; "time" must be integer text or
			// parsing stops.
			String[] jsonKeyArray2 = new String[] {"id", "type", "desc", "time"};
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
					m_itemTotal = Integer.valueOf(array[2]);
					m_ItemFrom = Integer.valueOf(array[3]);
					m_ItemCount = Integer.valueOf(array[4]);
					
					JSONObject coinObj;
					JSONObject jsonObj;
					
					m_CoinList.clear();
					if (m_ItemCount > 0) {
						try {
							jsonObj = new JSONObject(webContent);
							JSONArray coinjsArray = jsonObj.getJSONArray("items");
							CoinInfo coinInfo;
							for (int i = 0; i < coinjsArray.length() && i < m_ItemCount; i++) {
								
								coinObj = coinjsArray.getJSONObject(i);
								
								// The outer response array is reused for each item's values.
								array = jsonUtil.getJSON(coinObj.toString(), jsonKeyArray2);
								coinInfo = new CoinInfo(array[0], array[1], array[2], Integer.parseInt(array[3]));

								m_CoinList.add(coinInfo);
							}
							
							m_Inited = 1;
							m_NetQuerying = 0;
							myControlUART(10, Integer.valueOf(0));
							
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
							m_ItemCount = m_CoinList.size();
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
				myControlUART(31, "res = " + res);
			}		
			
		}
	}
	
	public class myCoinInfoThread implements Runnable {
		
		public myCoinInfoThread() {	
			// Sets the same flag as myThread, so a coin-info request also holds off page fetches.
			m_NetQuerying = 1;
		}
		
		@Override
		public void run() {
			String[] tmpkey = new String[] {"type", "t"};
			String[] tmpvalue = new String[] {String.valueOf(m_CoinType), String.valueOf(System.currentTimeMillis())};
			String[] key = new String[] {"userid", "uid", "webContent"};
			String[] value = new String[] {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
			String[] jsonKeyArray = new String[] {"status", "errorCode"};
			// "coin" is parsed as an int and "bilv" as a float; a malformed value is caught by the
			// broad catch below.
			String[] jsonKeyArray2 = new String[] {"coin", "bilv"};
			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);
			
			String webContent = postMobile.getWebContext();
			if (res == 1 && webContent != null && webContent.trim().length() > 0) {
				try {
					Json jsonUtil = new Json();
					String[] array = jsonUtil.getJSON(webContent, jsonKeyArray);
					if (array[0].equals("0")) {
						m_NetQuerying = 0;
						if (array[1].trim().length() > 0) {
							myControlUART(1, array[1].trim());
						} else {
							Log.e(TAG, "array[0].equals(0) error");	
							myControlUART(1, "array[0] = " + array[0]);
						}
					} else {
						
						array = jsonUtil.getJSON(webContent, jsonKeyArray2);
						m_CoinInfo = new CoinInfo(Integer.parseInt(array[0]), Float.parseFloat(array[1]));
						m_NetQuerying = 0;
						// Reported with code 10 and no argument, unlike the list fetch, which
						// passes 0.
						myControlUART(10);
					}
				} catch (Exception e) {
					e.printStackTrace();
					m_NetQuerying = 0;
					myControlUART(2, e.toString());
				}
			} else {
				m_NetQuerying = 0;
				myControlUART(31, "res = " + res);
			}
		}
	}
}
