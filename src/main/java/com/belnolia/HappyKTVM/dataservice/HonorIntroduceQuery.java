/*
 * Fetches introduction items, each with a nested list of honors, from the server and serves them
 * in pages from one cached window. getOnePage copies a page from the window, or starts a myThread
 * that posts the encrypted query and rebuilds the window from the reply. Results are reported
 * through myControlUART: 10 when loaded, 1 with a server error, 2 on a parse failure and 31 when
 * the request fails. m_NetQuerying is set when a fetch is created and cleared when it ends, which
 * keeps a second fetch from starting while one runs.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.HonorIntroduceItem;
import com.belnolia.HappyKTVM.http.HttpPostRequest;
import com.belnolia.HappyKTVM.http.Json;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.AES;
import com.belnolia.HappyKTVM.module.MKJson;
import com.belnolia.HappyKTVM.module.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HonorIntroduceQuery  extends MKNetListQuery {

    private String TAG = HonorIntroduceQuery.class.getSimpleName();

    /**
     * Value for the request's type field; the constructor stores the chosen type in
     * m_HonorIntroduceType.
     */
    public static final int METAL_INTRODUCE = 1;

    private int m_HonorIntroduceType = 0;
    /**
     * Holds the current window only: index 0 is the server's item m_ItemFrom.
     */
    private List<HonorIntroduceItem> m_HonorIntroduceList = null;

    /**
     * Each fetch asks for three pages, e.g. 30 items when m_PageSize is 10, so the following pages
     * can be served from the cache if the server returns them.
     */
    private int m_CachePage = 3;

    public HonorIntroduceQuery(Context context, MyListener controlUart,int honorIntroduceType, String firstWordString,
                               int pageSize, String uid) {
        // Fixed list type 102 and scroll state 0 for the base.
        super(context, controlUart, 102, 0, firstWordString, pageSize, uid);

        m_HonorIntroduceType = honorIntroduceType;

        m_HonorIntroduceList = new ArrayList<HonorIntroduceItem>();
    }

    /**
     * Returns the page, or null when a fetch was just started or one is running; code 10 signals
     * that a later call can be served from the cache.
     */
    @Override
    public List<Object> getOnePage(int page) {

        List<Object> metalIntroduceList = null;

        Log.i(TAG,"getOnePage page = " + page + ", m_NetQuerying = " + m_NetQuerying);

        if(m_NetQuerying == 0) {
            // Serve the page from the cache when it is loaded, otherwise fetch it in the background
            if (m_PageSize * page < m_ItemFrom || m_Inited != 1) {
                // Fetches from the requested page's first item, e.g. page 4 with m_PageSize 10
                // asks for 30 items from 40.
                Thread thread = new Thread(new myThread(m_PageSize * page,m_PageSize * m_CachePage));
                thread.start();
            }
            else{
                // Window 30..59 holds page 4 (items 40..49) since 50 <= 60, so cache indexes
                // 10..19 are copied.
                if(m_PageSize * page + m_PageSize <= m_ItemFrom+m_ItemCount) {
                    metalIntroduceList = new ArrayList<Object>();
                    for (int i = 0; i < m_PageSize; i++) {
                        HonorIntroduceItem honorIntroduce = m_HonorIntroduceList.get(m_PageSize * page - m_ItemFrom + i);
                        metalIntroduceList.add(honorIntroduce);
                    }

                    Log.i(TAG,"metalIntroduceList.size 1 = "+metalIntroduceList.size());
                }
                else if(m_PageSize * page + m_PageSize > m_itemTotal && m_ItemFrom + m_ItemCount >= m_itemTotal)
                {
                    // Short last page. With total 45 and window 30..44, page 4 copies 45 - 40 = 5
                    // items starting at cache index 10.
                    metalIntroduceList = new ArrayList<Object>();
                    for (int i = 0; i < m_itemTotal - m_PageSize * page; i++) {
                        HonorIntroduceItem honorIntroduce = m_HonorIntroduceList.get(m_PageSize * page - m_ItemFrom + i);
                        metalIntroduceList.add(honorIntroduce);
                    }

                    Log.i(TAG,"metalIntroduceList.size 2 = "+metalIntroduceList.size());
                }
                else
                {
                    // The page runs past the window, so the window is refetched starting at that
                    // page.
                    Thread thread = new Thread(new myThread(m_PageSize * page,m_PageSize * m_CachePage));
                    thread.start();
                }
            }
        }

        if(metalIntroduceList != null)
        {
            Log.i(TAG,"metalIntroduceList.size = " + metalIntroduceList.size());
        }
        Log.i(TAG, "getOnePage. end");

        return metalIntroduceList;
    }

    /**
     * One list fetch. Its constructor runs on the caller's thread and sets m_NetQuerying, so
     * getOnePage cannot start another fetch before this one finishes.
     */
    public class myThread implements Runnable {

        int From;
        int Count;

        public myThread(int from, int count) {
            From = from;
            Count = count;
            m_NetQuerying = 1;
            MyLog.i(TAG, "new myThread, From = " + From);
        }

        @Override
        public void run() {
            int res;

            String[] tmpkey = new String[]{"type", "firstWord", "from", "count", "t"};
            // Sends the base's m_FirstWordString as firstWord, along with the window bounds and
            // the current time.
            String[] tmpvalue = new String[]{String.valueOf(m_HonorIntroduceType), m_FirstWordString, String.valueOf(From), String.valueOf(Count),String.valueOf(System.currentTimeMillis())};

            String[] key = new String[]{"userid", "uid", "webContent"};
            String[] value = new String[]{mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
            String[] jsonKey = new String[]{"status", "errorCode", "total", "from", "count"};
            // jsonKey2 reads each item's own fields; jsonKey3 reads each entry of that item's
            // honors array.
            String[] jsonKey2 = new String[]{"metalIndex","metalDescribe","metalName"};
            String[] jsonKey3 = new String[]{"honorIndex","honorTip","honorName","picUrl","picMd5"};

            HttpPostRequest postMobile = new HttpPostRequest();
            // Uses the base's m_Url, which is chosen by the type passed to the base constructor.
            res = postMobile.requestHttp(m_Url,
                    key, value);
            String webContent = postMobile.getWebContext();

            if(res == 1 && webContent != null && webContent.trim().length()>0){
                Json json = new Json();
                String[] array = json.getJSON(webContent, jsonKey);
                // A status of "0" is a server-side failure. The errorCode text is passed on when
                // present, and the cache is kept.
                if(array[0].equals("0")){
                    m_NetQuerying = 0;
                    if(array[1].trim().length()>0){
                        Log.e(TAG, array[1]);
                        myControlUART(1,array[1].trim());
                    }
                    else{
                        Log.e(TAG, "array[0].equals(0) error");
                        myControlUART(1,"array[0] = "+array[0]);
                    }
                }
                else{
                    // The server's from and count replace the window, even if they differ from
                    // what was asked.
                    m_itemTotal = Integer.valueOf(array[2]);
                    m_ItemFrom = Integer.valueOf(array[3]);
                    m_ItemCount = Integer.valueOf(array[4]);

                    m_HonorIntroduceList.clear();

                    if(m_ItemCount > 0){
                        try {
                            JSONObject jsonObject = new JSONObject(webContent);
                            JSONArray jsonArray = jsonObject.getJSONArray("items");

                            for (int i = 0; i < jsonArray.length() && i < m_ItemCount; i++) {
                                JSONObject metalObject = jsonArray.getJSONObject(i);
                                array = json.getJSON(metalObject.toString(), jsonKey2);

                                // Every item needs an honors array. A missing one throws
                                // JSONException, and the whole load fails with code 2.
                                JSONArray honorJsonArray = metalObject.getJSONArray("honors");
                                List<HonorIntroduceItem.HonorItem> honorList = new ArrayList<HonorIntroduceItem.HonorItem>();
                                for(int j = 0; j < honorJsonArray.length(); j++){
                                    // Each honor entry is read as a string and parsed again into
                                    // an object before its fields are read.
                                    JSONObject honorObject = new JSONObject(honorJsonArray.getString(j));
                                    String[] honorArray = json.getJSON(honorObject.toString(), jsonKey3);

                                    // Arguments follow the constructor's order, not jsonKey3's:
                                    // index, picUrl, picMd5, honorName, honorTip.
                                    HonorIntroduceItem.HonorItem honor = new HonorIntroduceItem.HonorItem(Integer.valueOf(honorArray[0]), honorArray[3], honorArray[4], honorArray[2], honorArray[1]);
                                    honorList.add(honor);
                                }

                                // Each item stores its absolute position m_ItemFrom + i as its
                                // first value.
                                HonorIntroduceItem honorIntroduce = new HonorIntroduceItem(m_ItemFrom + i,
                                        Integer.valueOf(array[0]).intValue(), array[1], array[2], honorList) ;

                                m_HonorIntroduceList.add(honorIntroduce);
                            }

                            m_Inited = 1;
                            m_NetQuerying = 0;
                            MyLog.i(TAG, "线程请求数据完毕，开始发消息");
                            myControlUART(10, 0);

                        } catch (JSONException | NumberFormatException e) {
                            MyLog.i(TAG, "异常，开始发消息");
                            e.printStackTrace();
                            // Clearing m_Inited makes the next getOnePage fetch again instead of
                            // serving the partly built list.
                            m_Inited = 0;
                            m_NetQuerying = 0;
                            myControlUART(2, e.toString());
                        }
                    }
                    else{
                        // An empty result still counts as loaded, so the last-page branch returns
                        // an empty list instead of fetching again.
                        m_Inited=1;
                        m_NetQuerying = 0;
                        myControlUART(10, 0);
                    }

                }
            }
            else{
                // Transport failure or an empty body: reports code 31 with the request result.
                m_NetQuerying = 0;
                myControlUART(31,"res = "+res);
            }
        }
    }
}
