/*
 * Fetches pages of shared-song records from the server and serves them to callers from an
 * in-memory window. getOnePage either slices the requested page out of m_ShareSongList, or it
 * starts a myThread and returns null for that call. The thread posts an encrypted request, refills
 * the list and the window counters, and reports through myControlUART. The public share-song type
 * picks the parent's query type and subtype through parseQueryType and parseQuerySubType, while
 * the raw type itself is sent as "type". m_NetQuerying is shared by the caller and the worker, and
 * it blocks new fetches while one is running.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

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

public class ShareSongQuery extends MKNetListQuery {
	private String TAG = "ShareSongQuery";
	
	//以下用于网络查询
	private int m_ShareSongType = 0;
	/**
	 * Holds only the window the server last returned: element 0 is item m_ItemFrom, so page
	 * offsets are taken relative to m_ItemFrom.
	 */
	private List<ShareSongItem> m_ShareSongList = null;
	private int m_songId;

	/**
	 * Pages requested per fetch; with 1, each fetch asks for exactly one page of m_PageSize items.
	 */
	private int m_CachePage = 1;
	
	/**
	 * The value itself is sent to the server as "type", and it is also mapped to an internal query
	 * type and subtype below.
	 */
	public static final int SHARESONG_NEW = 1;
	public static final int SHARESONG_RANK = 2; 
	public static final int SHARESONG_CLASSICAL = 3;
	public static final int SHARESONG_USER_SHARESONG = 4;//我的分享
	public static final int SHARESONG_SUBTYPE_NEW = 1;
	public static final int SHARESONG_SUBTYPE_HOT = 2;
    public static final int SHARESONG_SUBTYPE_RANK = 3;
    public static final int SHARESONG_TOBEDUET = 5;//合唱飘过
    public static final int SHARESONG_USER_TOBEDUET = 6;//我的合唱
    public static final int SHARESONG_USER_COLLECT = 7;//我的收藏
    public static final int SHARESONG_PARAUSER_WORK = 8;//他的作品
    public static final int SHARESONG_PARAUSER_OTHER = 9;//有演唱过的，不是所有作品
    /**
     * These are sent as "paraUserId", "rankType" and "rankId" on every fetch and are only set in
     * the constructor.
     */
    private long m_ParaUserId;
    private int m_RankType;
    private int m_RankId;
    
    public ShareSongQuery(Context context, MyListener listener, int shareSongType, String firstWord,
    		int pageSize, long paraUserId, int rankType, int rankId, String veryfyMe) {
		super(context, listener, parseQueryType(shareSongType), 
				parseQuerySubType(shareSongType), firstWord, pageSize, veryfyMe);
		m_ShareSongType = shareSongType;
		m_ParaUserId = paraUserId;
		m_RankType = rankType;
		m_RankId = rankId;
		
        
		//以下用于网络查询
		m_ShareSongList = new ArrayList<ShareSongItem>();
	}
    
    /**
     * Sent as "songId" on the next fetch; pages already cached keep being served until clearCache
     * is called or a page falls outside the window.
     */
    public void setSongId(int songId){
    	this.m_songId = songId;
    }

    /**
     * Resetting m_Inited to 0 forces the next getOnePage into the fetch branch, whatever page is
     * asked for.
     */
    public void clearCache(){
    	m_ShareSongList.clear();
    	m_itemTotal = 0;
    	m_ItemFrom = 0;
    	m_ItemCount = 0;
    	m_Inited = 0;
    }

    @Override
    public List<Object> getOnePage(int pageNumber) {
    	List<Object> singerList = null;
    	
    	// While a fetch is in flight, nothing is started and null is returned, so repeated calls
    	// cannot launch parallel requests.
    	if (m_NetQuerying == 0) {
    		// Example: m_PageSize 20, window from 20 count 20, total 50. Page 1 starts at 20,
    		// inside the window, and 40 <= 40, so list items 0 to 19 are returned.
    		if (m_PageSize * pageNumber >= m_ItemFrom && m_Inited == 1) {
    			int count = m_ShareSongList.size();

    			if (m_PageSize * pageNumber + m_PageSize <= m_ItemFrom + m_ItemCount){
        			singerList = new ArrayList<Object>();

        			for ( int i = 0; i < m_PageSize && i < count; i++){
        				ShareSongItem ssi = m_ShareSongList.get(m_PageSize * pageNumber - m_ItemFrom + i);
        				singerList.add(ssi);
        			}    					
    			} else if (m_PageSize * pageNumber + m_PageSize > m_itemTotal && m_ItemFrom + m_ItemCount >= m_itemTotal){
        			singerList = new ArrayList<Object>();

        			for ( int i = 0; i < m_itemTotal - m_PageSize * pageNumber && i < count; i++){
        				ShareSongItem ssi = m_ShareSongList.get(m_PageSize * pageNumber - m_ItemFrom + i);
        				singerList.add(ssi);
        			}    					
    			} else {
    				// The page is neither fully cached nor the reachable tail, so a fetch starts
    				// at the page's first item. The result arrives later as myControlUART(10, 0),
    				// after which the same call is served from the list.
    				new Thread(new myThread(m_PageSize * pageNumber, m_PageSize * m_CachePage)).start();
    			}
    		} else {
    			// Covers pages that start before the window and every call before the first
    			// successful fetch.
    			new Thread(new myThread(m_PageSize * pageNumber, m_PageSize * m_CachePage)).start();
    		}
    	}
    	
    	return singerList;
	}

    /**
     * Only SHARESONG_RANK maps to subtype 3; every other value, including unlisted ones, yields 1.
     */
    private static int parseQuerySubType(int para){
    	int QuerySubType = 1;
    	
    	switch(para){
    	case SHARESONG_NEW:
    		QuerySubType = 1;
    		break;
    	case SHARESONG_RANK:
    		QuerySubType = 3;
    		break;
    	case SHARESONG_CLASSICAL:
    		QuerySubType = 1;
    		break;
    	case SHARESONG_USER_COLLECT:
    		QuerySubType = 1;
    		break;
    	case SHARESONG_USER_SHARESONG:
    		QuerySubType = 1;
    		break;
    	case SHARESONG_TOBEDUET:
    		QuerySubType = 1;
    		break;
    	case SHARESONG_USER_TOBEDUET:
    		QuerySubType = 1;
    		break;
    	default:
    		break;
    	}
    	
    	return QuerySubType;
    }
    
    /**
     * Unlisted values such as SHARESONG_PARAUSER_OTHER fall to the default 3, the same as
     * SHARESONG_NEW.
     */
    private static int parseQueryType(int para){
    	int QueryType = 3;
    	
    	switch(para){
    	case SHARESONG_NEW:
    		QueryType = 3;
    		break;
    	case SHARESONG_RANK:
    		QueryType = 7;
    		break;
    	case SHARESONG_CLASSICAL:
    		QueryType = 4;
    		break;
    	case SHARESONG_USER_COLLECT:
    		QueryType = 5;
    		break;
    	case SHARESONG_PARAUSER_WORK:
    		QueryType = 3;
    		break;
    	case SHARESONG_USER_SHARESONG:
    		QueryType = 3;
    		break;
    	case SHARESONG_TOBEDUET:
    		QueryType = 9;
    		break;
    	case SHARESONG_USER_TOBEDUET:
    		QueryType = 6;
    		break;
    	default:
    		break;
    	}
    	
    	return QueryType;
    }
    
    public class myThread implements Runnable {
    	int From = 0;
    	int Count = 0;
    	
    	public myThread(int from, int count) {
    		From = from;
    		Count = count;
    		// Set on the caller's thread before the worker starts, so a second getOnePage call
    		// already sees 1.
    		m_NetQuerying = 1;
    	}

    	@Override
    	public void run() {
            // These pairs are serialized to JSON and AES-encrypted with the user token below; "t"
            // adds the current time in milliseconds.
            String [] tmpkey = {"type", "paraUserId", "firstWord", 
            		"rankType", "rankId", "from", "count", 
            		"t", "songId", "encode"};
            String [] tmpvalue = {String.valueOf(m_ShareSongType), String.valueOf(m_ParaUserId),
            		m_FirstWordString, String.valueOf(m_RankType), String.valueOf(m_RankId),
            		String.valueOf(From), String.valueOf(Count), 
            		String.valueOf(System.currentTimeMillis()),m_songId+"","1"};
            
    		// The outer form carries the user id and token in clear, plus the encrypted parameter
    		// block as "webContent".
    		String [] key = {"userid", "uid", "webContent"};
    		String [] value = {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
            String [] jsonKey = {"status", "errorCode", "total", "from", "count"};
    		// Order matters: the ShareSongItem constructor below reads these by position, for
    		// example array[18] is competitorName and array[11] is time.
    		String [] jsonKey2 = {"shareSongIndex", "songIndex", "songName", "userId", 
    				"nickName", "score", "playTimes", "flower", "mvFlag", "competitorFlag",
    				"duetFlag", "time", "titleFlag",
    				"vote", "alterFlag", "picUrl", "picMd5", "url", "competitorName", "favors", "favored",
    				"tobeDuetIndex", "chours", "tim", "commentcount","desc","duer","vip","share"};

    		HttpPostRequest postMobile= new HttpPostRequest();
    		int res = postMobile.requestHttp(m_Url, key, value);
    		String webContent = postMobile.getWebContext();

    		// A result other than 1, or a null or blank body, is reported with code 31 and leaves
    		// the cached window untouched.
    		if (res == 1 && webContent != null && webContent.trim().length() > 0)
    		{
    			Json json = new Json();
    			String[] array = json.getJSON(webContent, jsonKey, true);
    			// Status "0" is the failure reply. The errorCode text, or the status itself when
    			// that text is blank, is reported with code 1, and the cache is kept.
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
    				// The counters are taken from the reply before item parsing, so they describe
    				// the reply even when parsing later throws.
    				m_itemTotal = Integer.valueOf(array[2]).intValue();
    				m_ItemFrom = Integer.valueOf(array[3]).intValue();
    				m_ItemCount = Integer.valueOf(array[4]).intValue();

    				// The old window is dropped before parsing. On a parse error the list may hold
    				// part of the reply, and the catch sets m_Inited to 0 so the next getOnePage
    				// refetches.
    				m_ShareSongList.clear();

    				if (m_ItemCount > 0)
					{
    					String strItems = "";
    					try {
    						JSONObject jsonObject = new JSONObject(webContent);
    						JSONArray jsonArray = jsonObject.getJSONArray("items");

    						// Stops at whichever is smaller, the items array or the reported
    						// count.
    						for ( int i = 0; i < jsonArray.length() && i < m_ItemCount; i++){
    							JSONObject onejsonobject = jsonArray.getJSONObject(i);

    							strItems = onejsonobject.toString();

    							array = json.getJSON(strItems, jsonKey2, true);

        						// The first argument is the absolute position m_ItemFrom + i.
        						// Every numeric field goes through Integer.valueOf, so a missing
        						// or non-numeric value throws NumberFormatException into the catch
        						// below.
        						m_ShareSongList.add(new ShareSongItem( m_ItemFrom + i, Integer.valueOf(array[0]).intValue(), Integer.valueOf(array[1]).intValue(), 
        								array[2], array[4], Integer.valueOf(array[5]).intValue(), Integer.valueOf(array[3]).intValue(), Integer.valueOf(array[11]).intValue(),
        								Integer.valueOf(array[6]).intValue(), Integer.valueOf(array[8]).intValue(), Integer.valueOf(array[9]).intValue(), 
        								array[18],
        								Integer.valueOf(array[13]).intValue(),Integer.valueOf(array[10]).intValue(),Integer.valueOf(array[12]).intValue(),Integer.valueOf(array[7]).intValue(),
        								Integer.valueOf(array[14]).intValue(),Integer.valueOf(array[19]).intValue(),Integer.valueOf(array[20]).intValue(),
        								array[15],array[16],array[17],Integer.valueOf(array[21]).intValue(),Integer.valueOf(array[22]).intValue(),
        								Integer.valueOf(array[23]).intValue(), Integer.valueOf(array[24]).intValue(),array[25],array[26],
        								Integer.valueOf(array[27]).intValue(),Integer.valueOf(array[28]).intValue()));
    						}

    						m_Inited = 1;
    						m_NetQuerying = 0;
    						// Code 10 with 0 signals that the window can now be read through
    						// getOnePage.
    						myControlUART(10, Integer.valueOf(0));

    					} catch (JSONException | NumberFormatException e) {
    						e.printStackTrace();
    						m_Inited = 0;
    						m_NetQuerying = 0;
    						myControlUART(2, e.toString());
    					}
					} else {
       					// An empty reply still counts as loaded: with total 0, page 0 is answered
       					// with an empty list instead of another fetch.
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
