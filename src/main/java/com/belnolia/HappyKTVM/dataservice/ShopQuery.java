/*
 * Fetches pages of shop products from the server and serves them from an in-memory window.
 * getOnePage slices m_Products when the page lies inside the window or is the reachable last page.
 * Otherwise it starts a myThread that posts an encrypted request carrying the shop type and
 * refills the window, and that call returns null. The worker reports each outcome through
 * myControlUART, and m_NetQuerying blocks further fetches until the worker finishes.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.Product;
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

/****
* 商城查询信息实现后台网络查询功能
* 输入为MKNetListQuery
****/
public class ShopQuery extends MKNetListQuery{
	private static final String TAG = "ShopQuery";
	/**
	 * Element 0 is product m_ItemFrom of the server's full list.
	 */
	private List<Product> m_Products;
	private int m_ShopType;
	private int m_CachePage = 1;
	
	public static final int PEIJIAN = 1;
	public static final int VIP = 2;
	public static final int COIN = 3;
	
	
	public ShopQuery(Context context, MyListener listener, int querytype,
			int querysubtype, String firstwordstring, int pageSize, String strUserUid) {
		// parseQuerySubType returns 301 for every input, so the parent gets 301 as both type and
		// subtype; the caller's querytype reaches the server only as "propType".
		super(context, listener, parseQuerySubType(querytype), parseQuerySubType(querysubtype), 
				firstwordstring, pageSize, strUserUid);
		m_ShopType = querytype;
		m_Products=new ArrayList<Product>();
	}
	
	/*
	 * 将开放给外部的参数转化为内部使用的参数
	 */
	private static int parseQuerySubType(int para) {
		int QuerySubType = 301;
		
		switch (para) {
		case PEIJIAN:
			QuerySubType = 301;
			break;
		case VIP:
			QuerySubType = 301;
			break;
		case COIN:
			QuerySubType = 301;
			break;
		default:
			break;
		}
		
		return QuerySubType;
	}
	
	/*
	 * 依据当前的m_ItemFrom, m_ItemCount和参数获取一页数据
	 * 进而构造该页的商品列表
	 */
	@Override
	public List<Object> getOnePage(int pageNumber) {
		List<Object> songList = null;
		
		// Null is returned while a fetch runs. myThread's constructor sets the flag on the
		// caller's thread, so back-to-back calls start only one request.
		if (m_NetQuerying == 0) {
			if (m_PageSize * pageNumber >= m_ItemFrom && m_Inited == 1) {

				//获得当前已读取数据
				int count = m_Products.size();

				//如果要求的范围在已读取数据中
				if (m_PageSize * pageNumber + m_PageSize <= m_ItemFrom + m_ItemCount){
					songList = new ArrayList<Object>();

					//用jsonLIST构造列表
					for ( int i = 0; i < m_PageSize && i < count; i++){
						Product ps = m_Products.get(m_PageSize * pageNumber - m_ItemFrom + i);
						songList.add(ps);
					}	
					//如果并不完全在范围内，但可以构成最后一页
				} else if (m_PageSize * pageNumber + m_PageSize > m_itemTotal && m_ItemFrom + m_ItemCount >= m_itemTotal) {
					songList = new ArrayList<Object>();
					//用jsonLIST构造列表
					for ( int i = 0; i < m_itemTotal - m_PageSize * pageNumber && i < count; i++){
						Product ps = m_Products.get(m_PageSize * pageNumber - m_ItemFrom + i);
						songList.add(ps);
					}	
				} else {	//重新访问网络，读取新的数据
					new Thread(new myThread(m_PageSize * pageNumber, m_PageSize * m_CachePage)).start();
				}
			} else { 
				// Reached before the first successful fetch, or for a page that starts before the
				// window.
				new Thread(new myThread(m_PageSize * pageNumber, m_PageSize * m_CachePage)).start();
			}
		}

		return songList;
	}
	
	private class myThread implements Runnable{
		int From = 0;
		int Count = 0;

		public myThread(int from, int count) {
			From = from;
			Count = count;
			m_NetQuerying = 1;
		}

		@Override
		public void run() {
			String [] tmpkey = {"propType", "from", "count", "t"};
			String [] tmpvalue = {String.valueOf(m_ShopType), String.valueOf(From), 
					String.valueOf(Count), String.valueOf(System.currentTimeMillis())};
			
			//接下来处理request template
			String [] key = {"userid", "uid", "webContent"};
			// The parameters are serialized to JSON and AES-encrypted with the token, which is
			// also sent in clear as "uid".
			String [] value = {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
			
			//conform to the template of protocal
			/**************
			 * {
			 * 	"status":0,
			 * 	"errorCode":0,
			 * 	"total":过滤后列表的数量,
			 * 	"from":从第from首开始,
			 * 	"count":返回count首数据,
			 * 	"items":
			 * 	[
			 * 		{"id":1, "name":"", "desc":"", ……},
			 * 		{"id":2, "name":"", "desc":"", ……},
			 * 		{"id":3, "name":"", "desc":"", ……},
			 * 		...
			 * 	]
			 * }
			 * *************/
			String [] jsonKey = {"status", "errorCode", "total", "from", "count"};
			// Product is built from array[0] to array[8] in this order, and only the id is
			// converted to an integer.
			String [] jsonKey2 = {"id", "name", "desc", "img", "md5", "price", "oldPrice", "url", "seg"};
				
			HttpPostRequest postMobile= new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();

			// A transport failure or an empty body is reported with code 31 and leaves the window
			// as it was.
			if (res == 1 && webContent != null && webContent.trim().length() > 0)
			{
				Json json = new Json();
				String[] array = json.getJSON(webContent, jsonKey);
				// Status "0" reports the errorCode text, or the status when that text is blank,
				// with code 1; the old window stays readable.
				if (array[0].equals("0"))
				{
					m_NetQuerying = 0;
					if (array[1].trim().length() > 0)
					{
						Log.e(TAG, array[1]);
						myControlUART(1, array[1].trim());
					} else {
						Log.e(TAG, "array[0].equals(0) error");
						myControlUART(1, "array[0] = " + array[0]);
					}
				} else {
					m_itemTotal = Integer.valueOf(array[2]).intValue();
					m_ItemFrom = Integer.valueOf(array[3]).intValue();
					m_ItemCount = Integer.valueOf(array[4]).intValue();

					m_Products.clear();
					// Cleared before parsing, so if parsing throws, the next getOnePage refetches
					// instead of reading a partial list.
					m_Inited = 0;

					if (m_ItemCount > 0)
					{
						//now is the second step, format the data as protocal.
						String strItems = "";
						try {
							JSONObject jsonObject = new JSONObject(webContent);
							JSONArray jsonArray = jsonObject.getJSONArray("items");

							for ( int i = 0; i < jsonArray.length() && i < m_ItemCount; i++){
								JSONObject onejsonobject = jsonArray.getJSONObject(i);
								strItems = onejsonobject.toString();
								array = json.getJSON(strItems, jsonKey2);
								m_Products.add(new Product(Integer.valueOf(array[0]), 
										array[1], array[2], array[3], array[4], array[5], array[6],array[7],array[8]));

							}

							m_Inited = 1;
							m_NetQuerying = 0;
							myControlUART(10, Integer.valueOf(0));
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
							m_NetQuerying = 0;
							myControlUART(2, e.toString());
						}
					} else {
						// An empty reply still marks the window loaded: with total 0, page 0
						// returns an empty list.
						m_Inited = 1;
						m_NetQuerying = 0;
						myControlUART(10, Integer.valueOf(0));
					}
				}
			} else {
				m_NetQuerying = 0;	
				myControlUART(31, "res = " + res);
			}
		}
	}
}
