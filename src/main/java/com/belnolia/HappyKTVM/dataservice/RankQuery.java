/*
 * Fetches rank lists from a server in the background and serves them page by page from a cached
 * window of items. getOnePage answers from m_RankList when the requested page lies inside the
 * window [m_ItemFrom, m_ItemFrom + m_ItemCount) after a successful load. Otherwise it starts a
 * myThread that posts an encrypted request for m_PageSize × m_CachePage items starting at that
 * page's first item, and it returns null. The thread replaces the window with the response and
 * reports the outcome through myControlUART, so callers ask again after that report. m_NetQuerying
 * stops fetches from overlapping, and m_Inited records whether the window holds valid data.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.RankItem;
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

public class RankQuery extends MKNetListQuery {
	/**
	 * Raw type values sent as "type" in the request body; parseQueryType maps them to a different
	 * value for the superclass.
	 */
	public static final int RANKQURE_TYPE_CURRENT_RANK = 1;//当前热唱
	public static final int RANKQURE_TYPE_RANK_ING = 2;//进行中的活动
	public static final int RANKQURE_TYPE_RANK_END = 3;//历史的活动
	String TAG = "RankQuery";
	private int m_RankType;
	private List<RankItem> m_RankList = null;
	/**
	 * The superclass gets the mapped query type, a start of 0 and an empty string, while
	 * m_RankType keeps the raw 1..3 value that run() sends.
	 */
	public RankQuery(Context context,MyListener listener,int type,int pageSize, String url) {
		super(context, listener, parseQueryType(type), 0, "", pageSize, url);
		m_RankType = type;
		m_RankList = new ArrayList<RankItem>();
	}
	@Override
	public List<Object> getOnePage(int index) {
		List<Object> tmplist = null;
		
		// While a fetch is running this returns null, so repeated calls during a load neither read
		// the list being rebuilt nor start a second thread.
		if (0 == m_NetQuerying) {
			// The page must start at or after the cached window, and the window must have loaded
			// at least once; otherwise a fetch starts from this page.
			if (m_PageSize*index >= m_ItemFrom && 1 == m_Inited) {
				// Full page inside the window: with page size 10, index 2, m_ItemFrom 0 and
				// m_ItemCount 30, the test 30 <= 30 holds and list slots 20..29 are returned.
				if (m_PageSize*index + m_PageSize <= m_ItemFrom + m_ItemCount) {
					tmplist = new ArrayList<Object>();
					for (int i = 0; i < m_PageSize;i++) {
						tmplist.add(m_RankList.get(i + m_PageSize*index - m_ItemFrom));
					}
					return tmplist;
				} else if ((m_PageSize*index + m_PageSize > m_itemTotal) && (m_ItemFrom + m_ItemCount >= m_itemTotal)){
					tmplist = new ArrayList<Object>();
					for (int i = 0; i < m_itemTotal - m_PageSize*index; i++) {
						tmplist.add(m_RankList.get(i + m_PageSize*index - m_ItemFrom));
					}
				} else {
					// The page reaches past the window but not past the end, so a larger block is
					// fetched and null is returned for now.
					new Thread(new myThread(m_PageSize*index, m_PageSize * m_CachePage)).start();
				}
			} else {
				new Thread(new myThread(m_PageSize*index, m_PageSize * m_CachePage)).start();
			}
		}
		return tmplist;
	}
	
	/**
	 * Maps 1, 2 and 3 to 61, 62 and 63; any other value falls back to 61.
	 */
	private static int parseQueryType (int para) {
		int type = 61;
		switch (para) {
			case RANKQURE_TYPE_CURRENT_RANK:
				type = 61;
				break;
			case RANKQURE_TYPE_RANK_ING:
				type = 62;
				break;
			case RANKQURE_TYPE_RANK_END:
				type = 63;
				break;
		};
		return type;
	}
	
	/**
	 * Creating the runnable sets m_NetQuerying on the calling thread before the thread starts,
	 * which closes the gap in which another getOnePage call could start a second fetch.
	 */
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
			String[] tmpkey = new String[4];
			tmpkey[0] = "type";
			tmpkey[1] = "from";
			tmpkey[2] = "count";
			tmpkey[3] = "t";
			String[] tmpvalue = new String[4];
			tmpvalue[0] = String.valueOf(m_RankType);
			tmpvalue[1] = String.valueOf(From);
			tmpvalue[2] = String.valueOf(Count);
			tmpvalue[3] = String.valueOf(System.currentTimeMillis());
	
			String[] key = new String[3];
			key[0] = "userid";
			key[1] = "uid";
			key[2] = "webContent";
			String[] value = new String[3];
			value[0] = "";
			value[1] = "";
			// The paging parameters plus a millisecond timestamp are serialized to JSON and
			// encrypted into the single webContent field of the POST body.
			value[2] = AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), "");
	
			String[] jsonkey = new String[5];
			jsonkey[0] = "status";
			jsonkey[1] = "errorCode";
			jsonkey[2] = "total";
			jsonkey[3] = "from";
			jsonkey[4] = "count";	
			
			String[] jsonkey2 = new String[11];
			jsonkey2[0] = "rankType";
			jsonkey2[1] = "rankId";
			jsonkey2[2] = "rankName";
			jsonkey2[3] = "songTotal";
			jsonkey2[4] = "userTotal";
			jsonkey2[5] = "startTime";
			jsonkey2[6] = "endTime";
			jsonkey2[7] = "picUrl";
			jsonkey2[8] = "picMd5";
			jsonkey2[9] = "smallImgUrl";
			jsonkey2[10] = "smallImgMd5";
			
			String[] jsontips = new String[2];
			jsontips[0] = "title";
			jsontips[1] = "comtent";
	
			HttpPostRequest postMobile = new HttpPostRequest();
			String[] array = null;
			int res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();
			Json json = new Json();
			// A result code other than 1, or an empty body, ends the fetch with report code 31.
			if (res ==1 && webContent != null && webContent.trim().length()>0) {
				array = json.getJSON(webContent, jsonkey);
		        // A status of "0" is a server-side failure: the error code is reported if present,
		        // and the cached window is left as it was.
		        if (array[0].equals("0")) {
		        	m_NetQuerying = 0;
					if (array[1].trim().length()>0) {
						Log.e(TAG, array[1]);
						myControlUART(1, array[1].trim());
					}else{
						Log.e(TAG, "array[0].equals(0) error");
						myControlUART(1, "array[0] = " + array[0]);
					}
				} else {
					m_itemTotal = Integer.valueOf(array[2]);
					m_ItemFrom = Integer.valueOf(array[3]);
					m_ItemCount = Integer.valueOf(array[4]);
					// The window is replaced rather than extended, so list slot i always holds
					// item m_ItemFrom + i, which the index arithmetic in getOnePage relies on.
					m_RankList.clear();
					if (m_ItemCount > 0) {
						try{
				        	JSONObject jsonObject = new JSONObject(webContent);  
				        	JSONArray jsonArray = jsonObject.getJSONArray("items");  
				        	// Reads no more items than both the array length and the announced
				        	// count.
				        	for(int i=0;i<jsonArray.length() && i < m_ItemCount;i++){
				        		JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				        		array = json.getJSON(jsonObject2.toString(), jsonkey2);
				    			
				    			// Each tip's content array becomes a list of strings paired with
				    			// that tip's title.
				    			JSONArray jsonArrayTips = jsonObject2.getJSONArray("tips");  
				    			List<RankItem.RankTip> listTip = new ArrayList<RankItem.RankTip>();
				    			for(int j=0;j<jsonArrayTips.length();j++){
				    				JSONObject jsonObject3 = jsonArrayTips.getJSONObject(j);
				    				String tipTitle = jsonObject3.getString(jsontips[0]);
				    				JSONArray jsonArrayContent = jsonObject3.getJSONArray("content");
				    				List<String> listContent = new ArrayList<String>();
				    				for (int k=0;k<jsonArrayContent.length();k++) {
				    					listContent.add(jsonArrayContent.getString(k));
				    				}
				    				listTip.add(new RankItem.RankTip(tipTitle, listContent));
				    			}
				    			
				    			m_RankList.add(new RankItem(m_ItemFrom + i, 
				    										Integer.valueOf(array[0]), 
				    										Integer.valueOf(array[1]), 
				    										array[2], 
				    										Integer.valueOf(array[3]), 
				    										Integer.valueOf(array[4]), 
				    										Long.valueOf(array[5]), 
				    										Long.valueOf(array[6]), 
				    										array[7], 
				    										array[8], 
				    										array[9], 
				    										array[10], 
				    										listTip));
				        	}
				        	m_NetQuerying = 0;
			        		m_Inited = 1;
			        		myControlUART(10, 0);
			        	} catch (JSONException | NumberFormatException e) {
				        		e.printStackTrace();
				        		m_Inited = 0;
				        		m_NetQuerying = 0;
				        		myControlUART(2, e.toString());
				        }
					} else {
						// A zero count still counts as a successful load and leaves an empty
						// window.
						m_Inited = 1;
						m_NetQuerying = 0;
						myControlUART(10, 0);
					}
				}
			} else {
				m_NetQuerying = 0;
				myControlUART(31, "res = " + res);
			}
		}
	}
}
