/*
 * Shows a paged list of recommended users with follow and unfollow buttons. UserQuery and
 * UserInfoQuery report back through the MyListener callbacks, which wrap each notice in a Message
 * and post it to m_Handler, so list changes happen on the handler's thread. On message 10 tagged
 * "token_user", the handler fetches the page for currentPage and appends it to totalList, the list
 * the adapter shows. Reaching the last row advances currentPage, and follow taps from the adapter
 * go to UserInfoQuery.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.AddFriendsAdapter;
import com.belnolia.HappyKTVM.dataservice.UserInfoQuery;
import com.belnolia.HappyKTVM.dataservice.UserQuery;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsRecommendActivity extends Activity implements
        MyListener, AddFriendsAdapter.followListener, AddFriendsAdapter.cancelFollowListener,
        PullToRefreshBase.OnLastItemVisibleListener {

    private PullToRefreshListView pullToRefreshListView_addfriends_recommend ;
    private ListView listView_add_recommend;
    private AddFriendsAdapter adapter;

    private UserQuery m_Query ;
    /**
     * totalList backs the adapter and only grows; userList holds the latest page returned by
     * getOnePage.
     */
    private List<Object> userList;
    private List<Object> totalList;
    /**
     * Starts at 0 and only moves forward in onLastItemVisible, bounded by GetPageCount.
     */
    private int currentPage;
    private RequestQueue mRequestQueue ;
    private UserInfoQuery infoQuery ;

    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String token = msg.getData().getString("TOKEN");
            switch (msg.what) {
                // Only what 10 with the "token_user" token adds rows; every other code, and any
                // other token, is ignored.
                case 10:
                    if (token.equals("token_user")) {
                        if (m_Query != null) {
                            userList = m_Query.getOnePage(currentPage);
                            if (userList != null) {
                                totalList.addAll(userList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends_recommend);
        initView();
    }

    private void initView() {

        totalList = new ArrayList<Object>();
        
        VolleySingleton volley = VolleySingleton.getInstance(this) ;
        mRequestQueue = volley.getRuquestQueue() ;
        adapter = new AddFriendsAdapter(this, totalList, mRequestQueue) ;
     
        // "token_user" is the tag the handler matches to tell this query's notices apart from
        // infoQuery, which is built with "token_follow".
        m_Query = new UserQuery(this,this, 5, "", 12,
                0L, "token_user");
     
        infoQuery = new UserInfoQuery(this, this, "token_follow") ;

        pullToRefreshListView_addfriends_recommend = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_addfriends_recommend);
        listView_add_recommend = pullToRefreshListView_addfriends_recommend
                .getRefreshableView();
        
        // The first page is requested before the adapter is attached, but rows enter totalList
        // only through the handler.
        userList = m_Query.getOnePage(currentPage) ;
        listView_add_recommend.setAdapter(adapter);
        adapter.setOnFollowListener(this);
        adapter.setOnCancelFollowListener(this);

        // Pull-to-refresh is off, so only the last-item callback asks for more pages.
        pullToRefreshListView_addfriends_recommend
                .setPullToRefreshEnabled(false);
        pullToRefreshListView_addfriends_recommend
                .setOnLastItemVisibleListener(this);

    }

    public void clickButton(View v) {
        switch (v.getId()) {
            case R.id.imageView_add_recommend_return:
                finish();
                break;
        }
    }

    @Override
    public void onMsgNotify(int code) {
        // The packed code holds the message id in the top byte and the payload in the low 24 bits;
        // for example, 0x0A000003 gives what 10 and obj 3. This path sets no data bundle, so it
        // carries no token.
        int msg = code & 0x00ffffff;
        int what = (code & 0xff000000) >> 24;
        try {
            Message message = new Message();
            message.what = what;
            message.obj = msg;
            m_Handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMsgNotify(int type, Object data, String token) {
        Bundle bundle = new Bundle();
        bundle.putString("TOKEN", token);
        try {
            Message message = new Message();
            message.what = type;
            message.obj = data;
            message.setData(bundle);
            m_Handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelFollowListener(long Id) {
        infoQuery.m_Unfollow(Id) ;
    }

    @Override
    public void onFollowListener(long Id) {
        infoQuery.m_Follow(Id) ;
    }
    @Override
    public void onLastItemVisible() {
        // Advances only while currentPage is below GetPageCount: with a page count of 3, repeated
        // calls move currentPage from 0 to 3 and then do nothing.
        if (currentPage < m_Query.GetPageCount()) {
            currentPage++;
            userList = m_Query.getOnePage(currentPage);
        }
    }

}
