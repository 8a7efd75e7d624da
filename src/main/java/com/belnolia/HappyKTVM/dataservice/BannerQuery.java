/*
 * Loads one type of banner and ad list and serves copies of it. The constructor first parses a
 * response stored through mUtil.m_SpLoad under TAG plus the type. getBanners and getAds return
 * copies of the parsed lists and start a background POST when only cached data or no data is
 * present. The worker hands the response to parseJson, which refills both m_AdsList and
 * m_BannerList from the one body, so both getters share state and refresh. On success the worker
 * stores the body under the same key and sets m_Inited to 1, and results are reported through
 * myControlUART.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;

import com.belnolia.HappyKTVM.domain.Banner;
import com.belnolia.HappyKTVM.http.HttpPostRequest;
import com.belnolia.HappyKTVM.http.Json;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.MKConfig;
import com.belnolia.HappyKTVM.module.MyLog;
import com.belnolia.HappyKTVM.util.mUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播放列表、主广告列表、内爱和空间播放列表
 * 根据类型取得列表数据
 */
public class BannerQuery extends MKNetListQuery {
	/**
	 * TAG is also the prefix of the cache key used in the constructor and in myThread, so changing
	 * it leaves earlier stored responses unread.
	 */
	private String TAG = "BannerQuery";
	public static final int BANNER_TYPE_MAIN = 1; //主界面swipelayout
	public static final int BANNER_TYPE_MYSPACE = 2; //我的空间swipelayout
	public static final int BANNER_TYPE_KKCENTER = 3;	// 内爱swipelayout
	public static final int BANNER_TYPE_NOTICE = 4; //主界面notice
	public static final int BANNER_TYPE_PLAYER_AD = 10; // 主界面广告
	
	/**
	 * Chooses both the query type handed to the superclass and the suffix of the cache key.
	 */
	private int m_BannerType = 0;
	private Context m_Context; 
	
	private List<Banner> m_BannerList = null;
	private List<Banner> m_AdsList = null;
	
	private int m_CachePage = 3; // 预读数据页数
	
	/**
	 * Lets a failed network refresh drop m_Inited back to 2 (cached lists still valid) instead of
	 * 0.
	 */
	private boolean m_CacheLoaded = false; // 本地缓存是否解析成功
	
	/**
	 * 构造
	 * @param context
	 * @param listener
	 * @param type 播放列表(包括banner和ads)类型
	 */
	public BannerQuery(Context context ,MyListener listener, int type, int pageSize, String token) {
		// parseQueryType maps the banner type to the superclass query type, e.g. BANNER_TYPE_MAIN
		// (1) gives 91, and an unlisted type gives 21; from is 0 and the first word is empty
		// because this list is not paged.
		super(context, listener, parseQueryType(type), 0, "", pageSize, token);
		MyLog.i(TAG,"BannerQuery");
		
		m_Context = context;
		
		m_BannerType = type;
		m_BannerList = new ArrayList<Banner>();
		m_AdsList = new ArrayList<Banner>();
		
		// The key is TAG plus the type, e.g. "BannerQuery1" for the main screen; when nothing is
		// stored, the default is returned and parseJson rejects it without parsing.
		String webContent = mUtil.m_SpLoad(m_Context, TAG+m_BannerType, "");		
		// State 2 lets the getters return the cached lists at once while still scheduling one
		// network refresh on their first call.
		if (parseJson(webContent) == 1) {
			m_Inited = 2;
			m_CacheLoaded = true;
		}
		
	}
	
    /** 
     * Banner列表接口
     * @return
     */ 
    public synchronized List<Banner> getBanners() {
    	// Returns a copy of the banners, or null if nothing has loaded. When m_Inited is 2 (cache
    	// only), one network refresh starts and m_Inited moves to 3. It stays at 3 while the
    	// request runs, so no second request starts in between.
    	List<Banner> itemsList = null;
    	
    	// States 1, 2 and 3 all have usable lists; in state 0 nothing has parsed, so the else
    	// branch runs and null is returned.
    	if (m_BannerList != null && (m_Inited == 1 || m_Inited == 2 || m_Inited == 3)) {
			// The copy is shallow: the caller gets its own list, unaffected by parseJson clearing
			// and refilling m_BannerList on the worker thread, but the Banner objects are shared.
			itemsList = new ArrayList<Banner>(m_BannerList);

			if (m_Inited == 2) {
				m_Inited = 3;
				new Thread(new myThread(0, 30)).start();
			}
			
		} else {
			// With nothing loaded the caller gets null and has to call again after the fetch
			// finishes.
			if (m_Inited != 3) {
				m_Inited = 3;
				new Thread(new myThread(0, 30)).start();
			}
		}
		return itemsList;
    }
    
    
    
    /** 
     * Ads列表接口
     * @return
     */ 
    public synchronized List<Banner> getAds() {
    	List<Banner> itemsList = null;
    	MyLog.i(TAG,"getAds ");
    	// Same state handling as getBanners; because one parse fills both lists, a refresh started
    	// from either getter updates both.
    	if (m_AdsList != null && (m_Inited == 1 || m_Inited == 2 || m_Inited == 3)) {
			itemsList = new ArrayList<Banner>(m_AdsList);

			if (m_Inited == 2) {
				m_Inited = 3;
				new Thread(new myThread(0, 30)).start();
			}
			
		} else {
			if (m_Inited != 3) {
				m_Inited = 3;
				new Thread(new myThread(0, 30)).start();
			}
		}
    	MyLog.i(TAG,"getAds 2");
		return itemsList;
    }
    
    
	
	
	//根据参数BANNER_TYPE_XX分析出对应的query类型
	private static  int parseQueryType(int type){
		int result =  21;	//默认
		switch(type){
			case BANNER_TYPE_MAIN:    //主界面swipelayout
				result = 91;
				break;
			case BANNER_TYPE_MYSPACE:    //空间swipelayout
				result = 92;
				break;				
			case BANNER_TYPE_KKCENTER:  // 内爱
				result = 93;
				break;				
			case BANNER_TYPE_NOTICE:    //主界面notice
				result = 94;
				break;				
			case BANNER_TYPE_PLAYER_AD:  // 主广告
				result = 95;
				break;
			default:
				break;		
		}
		return result;
	}
    
	
	/**
	 * 解析server返回的json， 并更新成员变量列表
	 * @param webContent
	 * @return
	 */
	private synchronized int parseJson(String webContent) {
		// Returns 1 only when both arrays were read without a JSONException; an empty body, a
		// status of "0" or a parse failure all give 0.
		int res = 0;
		String[] jsonKeyArray = new String[] {"status", "errorCode", "adsCount", "bannerCount"};
		if (webContent != null && webContent.trim().length() > 0) {
			Json jsonUtil = new Json();
			// Values come back in key order: status, errorCode, adsCount, bannerCount.
			String[] array = jsonUtil.getJSON(webContent, jsonKeyArray);
			// A status of "0" is reported with code 1 and the error text, or the status itself if
			// no error text was sent.
			if (array[0].equals("0")) {
				if (array[1].trim().length() > 0) {
					
					MyLog.e(TAG, array[1]);
					myControlUART(1,  array[1].trim());
				} else {
					MyLog.e(TAG, "array[0].equals(0) error");	
					myControlUART(1, "array[0] = " + array[0]);
				}
			} else {
				// These counts cap how many entries are read, e.g. adsCount 2 with five objects in
				// "ads" keeps only the first two.
				int adsCount = Integer.valueOf(array[2].trim());
				int bannerCount = Integer.valueOf(array[3].trim());
				try {
					JSONObject jsonObj = new JSONObject(webContent);
					JSONArray adsJsonArray = jsonObj.getJSONArray("ads");
					JSONArray tmpjsArray;
					JSONObject jsonObj2;
					Banner banner;
					// The lists are cleared and refilled in place; if a field is missing part way
					// through, the entries already added stay and res remains 0.
					m_AdsList.clear();
					for (int i = 0; i < adsJsonArray.length() && i < adsCount; i++) {
						jsonObj2 = adsJsonArray.getJSONObject(i);
						banner = new Banner();
						banner.setAction(jsonObj2.getInt("action"));
						
						tmpjsArray = jsonObj2.getJSONArray("params");
						// Each parameter is kept as the raw value from the JSON array, in order.
						List<Object> paramlist = new ArrayList<Object>();
						for (int j = 0; j < tmpjsArray.length(); j++) {
							paramlist.add(tmpjsArray.get(j));
						}
						banner.setActionPara(paramlist);
						
						banner.setImgUrl(jsonObj2.getString("imgUrl"));
						banner.setImgMd5(jsonObj2.getString("imgMd5"));
						banner.setImgId(jsonObj2.getInt("imgId"));
						
						banner.setM_Tip(jsonObj2.getString("tip"));
						banner.setM_TipTop(jsonObj2.getString("toptip"));
						m_AdsList.add(banner);
					}
					
					// Banner entries are read like ads but also carry the "ismv" flag.
					m_BannerList.clear();
					adsJsonArray = jsonObj.getJSONArray("banners");
					for (int i = 0; i < adsJsonArray.length() && i < bannerCount; i++) {
						jsonObj2 = adsJsonArray.getJSONObject(i);
						banner = new Banner();
						banner.setAction(jsonObj2.getInt("action"));
						
						tmpjsArray = jsonObj2.getJSONArray("params");
						List<Object> paramlist = new ArrayList<Object>();
						for (int j = 0; j < tmpjsArray.length(); j++) {
							paramlist.add(tmpjsArray.get(j));
						}
						banner.setActionPara(paramlist);
						
						banner.setImgUrl(jsonObj2.getString("imgUrl"));
						banner.setImgMd5(jsonObj2.getString("imgMd5"));
						banner.setImgId(jsonObj2.getInt("imgId"));
						
						banner.setM_Tip(jsonObj2.getString("tip"));
						banner.setM_TipTop(jsonObj2.getString("toptip"));
						banner.setM_IsMv(jsonObj2.getBoolean("ismv"));
						m_BannerList.add(banner);
					}
					// Success is reported with code 10 and the banner type, so a shared listener
					// can tell which list changed.
					res = 1;
					myControlUART(10, Integer.valueOf(m_BannerType));
				} catch (JSONException e) {
					e.printStackTrace();
					myControlUART(2, e.toString());	
				}
			}
		}
		
		return res;
	}
	
	
	
	public class myThread implements Runnable {
	
		public myThread(int from, int count) {	
			// Runs on the calling thread, so the flag is already 1 before the new thread starts.
			m_NetQuerying = 1;
		}
		
		@Override
		public void run() {
			String[] key = new String[] {"userid", "uid", "channel"};
			// The token is sent under the key "uid", and the channel number comes from MKConfig.
			String[] value = new String[] {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), MKConfig.getStringValue("ChannelNum")};
			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);	

			String webContent = postMobile.getWebContext();
			if (res == 1 && webContent != null && webContent.trim().length() > 0) {	
				
				// Only a body that parses fully is stored, so a broken response never replaces the
				// last good cached one.
				if (parseJson(webContent) == 1) {
					mUtil.m_SpSave(m_Context, TAG+m_BannerType, webContent);
					m_Inited = 1;
				}
				
			}
			else {
				// A failed request returns m_Inited to its earlier state, so a later getter call retries.
				myControlUART(31, "res = " + res);
			}	
			
			// Uses the same monitor as the synchronized getters, so this check-and-reset cannot
			// interleave with a getter changing m_Inited; after success m_Inited is already 1 and
			// is left alone.
			synchronized (BannerQuery.this) {
				if (m_Inited == 3) {
					m_Inited = m_CacheLoaded ? 2 : 0;
				}
			}
			
			// Cleared last, after the state reset.
			m_NetQuerying = 0;
		}
	}
}
