/*
 * Fetches a paged list of comments for one parameter and root id from the server, and also posts
 * new comments and deletes comments by id. getOnePage either copies a page out of the cached
 * window or starts a myThread, which posts the encrypted query and rebuilds the window under the
 * object's lock. Adding and deleting run on their own threads, each guarded by its own busy flag.
 * Outcomes are reported through myControlUART codes: 10 on success, 1 with a server error text, 2
 * on a parse failure and 31 when a list request fails.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.Comment;
import com.belnolia.HappyKTVM.http.HttpPostRequest;
import com.belnolia.HappyKTVM.http.Json;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.AES;
import com.belnolia.HappyKTVM.module.MKJson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment or message list paged from the server. It caches one window of items, which starts at
 * m_ItemFrom and holds m_ItemCount of m_itemTotal, and every successful fetch started since the
 * last clearCache replaces that window.
 */
public class CommentQuery  extends MKNetListQuery {

    private static final String TAG = "CommentQuery";

    /**
     * Values sent as the request's type field; the constructor stores the chosen one in
     * m_CommentType.
     */
    public static final int USER_MESSAGE_TYPE = 1;
    public static final int SONG_COMMENT_TYPE = 2;

    /**
     * Set to 1 in addCommentThread's constructor on the caller's thread and back to 0 at the end
     * of its run, so addComment drops calls made while a post is still running.
     */
    private int m_AddCommentQuerying;
    /**
     * Same busy flag for deleteCommentThread, checked by deleteComment.
     */
    private int m_DeleteCommentQuerying;

    /**
     * Holds only the current window: index 0 is the server's item m_ItemFrom.
     */
    private List<Comment> m_CommentList;
    /**
     * Pages fetched per request. With 1, each fetch asks for exactly m_PageSize items, starting at
     * the requested page.
     */
    private int m_CachePage = 1;
    /**
     * Sent as paramId on the next fetch. Changing it does not clear the cache, so call clearCache
     * or already cached pages keep being served.
     */
    private int m_ParamId;
    private int m_CommentType;
    private int m_RootId;
    /**
     * Incremented by clearCache; each myThread compares its snapshot against it before touching
     * the cache.
     */
    private int m_CacheGeneration;

    public void setParamId(int mParamId) {
        this.m_ParamId = mParamId;
    }

    public void setRootId(int mRootId) {
        this.m_RootId = mRootId;
    }

    /**
     * Passes -1 as the base type and an empty first word; the list type is kept in m_CommentType
     * and sent with every request.
     */
    public CommentQuery(Context context, MyListener controlUart, int commentType, int pageSize, String token) {
        super(context, controlUart, -1, 0, "", pageSize, token);
        m_CommentType = commentType;

        m_CommentList = new ArrayList<Comment>();
    }

    /**
     * Ignored while a previous add is still running; pid is sent as the request's pid field.
     */
    public void addComment(String paramId,int pid,String content){
        if( m_AddCommentQuerying == 0) {
            Thread thread = new Thread(new addCommentThread(content,paramId,pid));
            thread.start();
        }
    }

    /**
     * Joins the ids into one comma-separated string with a trailing comma, e.g. [3, 7] gives
     * "3,7,". An empty list sends an empty string. Ignored while a delete is running.
     */
    public void deleteComment(String paramId,List<Integer> msgId){
        if( m_DeleteCommentQuerying == 0) {
            String msgIds = "";
            Iterator<Integer> it = msgId.iterator();
            for(;it.hasNext();){
                Integer msg_id = it.next();
                msgIds += msg_id+",";
            }
            Thread thread = new Thread(new deleteCommentThread(msgIds,paramId));
            thread.start();
        }
    }

    /**
     * Bumping the generation makes any running fetch discard its answer. Resetting m_NetQuerying
     * lets the next getOnePage start a new fetch at once, and m_Inited = 0 makes it fetch instead
     * of serving the cache.
     */
    public synchronized void clearCache(){
        m_CacheGeneration++;
        m_NetQuerying = 0;
        m_CommentList.clear();

        m_itemTotal = 0;
        m_ItemFrom = 0;
        m_ItemCount = 0;

        m_Inited = 0;
    }

    /**
     * Returns the page's items, or null when a fetch was just started or one is already running.
     * The refreshed cache is announced by code 10, after which a new call can serve the page. Runs
     * under the same lock as myThread's result handling.
     */
    @Override
    public synchronized List<Object> getOnePage(int page){
        List<Object> commentList = null;

        if(m_NetQuerying == 0) {
            // Serve the page from the cache when it is loaded, otherwise fetch it in the background
            if (m_PageSize * page < m_ItemFrom || m_Inited != 1) {
                // The fetch starts at the page's first item, e.g. page 2 with m_PageSize 20 asks
                // from item 40.
                Thread thread = new Thread(new myThread(m_PageSize * page, m_PageSize * m_CachePage, m_ParamId, m_RootId));
                thread.start();
            }
            else{
                int dataSize = m_CommentList.size();
                // The whole page lies inside the window. With window 40..59 and page 2 of size 20,
                // 60 <= 60, so cache indexes 0..19 are copied.
                if(m_PageSize * page + m_PageSize <= m_ItemFrom+m_ItemCount) {
                    commentList = new ArrayList<Object>();
                    for (int i = 0; i < m_PageSize && i < dataSize; i++) {
                        Comment commentItem = m_CommentList.get(m_PageSize * page - m_ItemFrom + i);
                        commentList.add(commentItem);
                    }
                }
                else if(m_PageSize * page + m_PageSize > m_itemTotal && m_ItemFrom+m_ItemCount >=m_itemTotal)
                {
                    // Reached for a short last page when the window reaches the end. With total 55
                    // and window 40..54, page 2 copies 55 - 40 = 15 items.
                    commentList = new ArrayList<Object>();
                    for (int i = 0; (i < m_itemTotal - m_PageSize * page) && i < dataSize; i++) {
                        Comment commentItem = m_CommentList.get(m_PageSize * page - m_ItemFrom + i);
                        commentList.add(commentItem);
                    }
                }
                else
                {
                    // The page runs past the cached window, so the window is refetched starting at
                    // that page.
                    Thread thread = new Thread(new myThread(m_PageSize * page, m_PageSize * m_CachePage, m_ParamId, m_RootId));
                    thread.start();
                }
            }
        }
        return commentList;
    }

    /**
     * One list fetch. The constructor runs on the caller's thread inside getOnePage, so
     * m_NetQuerying is already 1 before the thread starts and a second getOnePage cannot start a
     * duplicate.
     */
    public class myThread implements Runnable {

        int From;
        int Count;
        int ParamId;
        int RootId;
        int Generation;

        public myThread(int from,int count,int paramId,int rootId){
            // Snapshot used after the response to detect a clearCache that happened in the
            // meantime.
            Generation = m_CacheGeneration;
            From = from;
            Count = count;
            ParamId = paramId;
            RootId = rootId;
            m_NetQuerying = 1;
        }

        @Override
        public void run() {
            int res;

            String[] tmpkey = new String[]{"type","paramId","rootId","from","count","t"};
            String[] tmpvalue = new String[]{String.valueOf(m_CommentType),String.valueOf(ParamId),String.valueOf(RootId),String.valueOf(From),String.valueOf(Count),String.valueOf(System.currentTimeMillis())};

            String[] key = new String[] {"userid", "uid", "webContent"} ;
            // The inner fields become JSON and are AES-encrypted with the token as key; the token
            // is also sent in the uid field.
            String[] value = new String[] {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
            String[] jsonKey = new String[] {"status", "errorCode","total","from","count"};
            // Item fields, listed in the order Comment's constructor takes them.
            String[] jsonKey2 = new String[] {"id","userid","nickName","content","time","rc","avatar","avatarmd5"};

            HttpPostRequest postMobile = new HttpPostRequest();
            // Blocking network call on this worker thread, made without the lock, so getOnePage
            // stays callable meanwhile and returns null because m_NetQuerying is 1.
            res = postMobile.requestHttp(m_UrlControl.getM_GetCommentUrl(),key, value);
            String webContent = postMobile.getWebContext();

            // Every cache update below happens under the same lock as getOnePage and clearCache.
            synchronized (CommentQuery.this) {
            // A fetch started before clearCache is discarded; clearCache already let a new one start.
            if(Generation != m_CacheGeneration){
                return;
            }
            if(res == 1 && webContent != null && webContent.trim().length()>0){
                Json json = new Json();
                String[] array = json.getJSON(webContent, jsonKey);
                // A status of "0" is a server-side failure. The errorCode text is passed on when
                // present, and the cached window is left as it was.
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

                    m_CommentList.clear();

                    if(m_ItemCount > 0){
                        try {
                            JSONObject itemAll = new JSONObject(webContent);
                            JSONArray itemAll2 = itemAll.getJSONArray("items");

                            // Stops at whichever is smaller, the items array or the announced
                            // count.
                            for (int i = 0; i < itemAll2.length() && i < m_ItemCount; i++) {
                                JSONObject items = itemAll2.getJSONObject(i);
                                array = json.getJSON(items.toString(), jsonKey2);
                                m_CommentList.add(new Comment(Integer.valueOf(array[0]).intValue(),Integer.valueOf(array[1]).intValue(),array[2],array[3],Integer.valueOf(array[4]).intValue(),Integer.valueOf(array[5]).intValue(),array[6],array[7]));
                            }
                            // The window is marked valid only after every item has parsed.
                            m_Inited=1;
                            m_NetQuerying = 0;
                            myControlUART(10, 0);
                        } catch (JSONException | NumberFormatException e) {
                            // A bad JSON field or number reports code 2 with the exception text.
                            e.printStackTrace();
                            m_NetQuerying = 0;
                            myControlUART(2, e.toString());
                        }
                    }
                    else{
                        // An empty result still counts as loaded. With total, from and count all
                        // 0, page 0 takes the last-page branch and returns an empty list without
                        // fetching again.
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

    /**
     * Posts one new comment. Reports code 10 on success or 1 with the server's error, and sends no
     * code when the request itself fails.
     */
    public class addCommentThread implements Runnable {

        private String paramId;
        private int pid;
        private String content;

        public addCommentThread(String content,String paramId,int pid){
            m_AddCommentQuerying = 1;
            this.content = content;
            this.paramId = paramId;
            this.pid = pid;
        }

        @Override
        public void run() {
            int res;

            String[] tmpkey = new String[]{"type","paramId","pid","content", "t"};
            String[] tmpvalue = new String[]{String.valueOf(m_CommentType),String.valueOf(paramId),String.valueOf(pid),String.valueOf(content),String.valueOf(System.currentTimeMillis())};

            String[] key = new String[] {"userid", "uid", "webContent"} ;
            String[] value = new String[] {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
            String[] jsonKey = new String[] {"status", "errorCode"};

            HttpPostRequest postMobile = new HttpPostRequest();
            res = postMobile.requestHttp(m_UrlControl.getM_AddCommentUrl(),key, value);
            String webContent = postMobile.getWebContext();
            if(res == 1 && webContent != null && webContent.trim().length()>0){
                Json json = new Json();
                String[] array = json.getJSON(webContent, jsonKey);
                if(array[0].equals("0")){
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
                    myControlUART(10, 0);
                }
            }
            // Reset in every outcome of the request, so later addComment calls are accepted again.
            m_AddCommentQuerying = 0;
        }

    }

    /**
     * Deletes all given ids in one request, passing the comma-separated string as the msgId field;
     * reports the same way as addCommentThread.
     */
    public class deleteCommentThread implements Runnable {

        private String msgIds;
        private String paramId;

        public deleteCommentThread(String msgIds,String paramId){
            m_DeleteCommentQuerying = 1;
            this.msgIds = msgIds;
            this.paramId = paramId;
        }

        @Override
        public void run() {
            int res;

            String[] tmpkey = new String[]{"type","paramId","msgId", "t"};
            String[] tmpvalue = new String[]{String.valueOf(m_CommentType),String.valueOf(paramId),msgIds,String.valueOf(System.currentTimeMillis())};

            String[] key = new String[] {"userid", "uid", "webContent"} ;
            String[] value = new String[] {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
            String[] jsonKey = new String[] {"status", "errorCode"};

            HttpPostRequest postMobile = new HttpPostRequest();
            res = postMobile.requestHttp(m_UrlControl.getM_DeleteCommentUrl(),key, value);
            String webContent = postMobile.getWebContext();
            if(res == 1 && webContent != null && webContent.trim().length()>0){
                Json json = new Json();
                String[] array = json.getJSON(webContent, jsonKey);
                if(array[0].equals("0")){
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
                    myControlUART(10, 0);
                }
            }
            m_DeleteCommentQuerying = 0;
        }

    }

}
