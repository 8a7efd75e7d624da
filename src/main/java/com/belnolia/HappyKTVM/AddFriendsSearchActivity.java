/*
 * Searches users by keyword and shows the results in a paged list where each user can be followed,
 * unfollowed or opened. onCreate reads the "key" extra, and initQuery requests page 0 through a
 * UserQuery tagged "token_search". Query callbacks go through onMsgNotify to m_Handler, which on
 * what 10 with that token asks for the current page again and appends it to totalList, the list
 * the adapter displays. Search restarts with a fresh query and an empty list, and reaching the
 * last row asks for the next page. Follow and unfollow go through infoQuery, whose "token_follow"
 * replies the handler ignores.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.AddFriendsAdapter;
import com.belnolia.HappyKTVM.customview.SearchEditText;
import com.belnolia.HappyKTVM.dataservice.UserInfoQuery;
import com.belnolia.HappyKTVM.dataservice.UserQuery;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.ControllerUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 
  * @ClassName AddFriendsSearchActivity
  * @Description 搜索用户界面
  *
 */
public class AddFriendsSearchActivity extends Activity implements View.OnClickListener, MyListener, PullToRefreshBase.OnLastItemVisibleListener, SearchEditText.ComfirmListener, AddFriendsAdapter.followListener, AddFriendsAdapter.cancelFollowListener, AdapterView.OnItemClickListener{
	private TextView textView_addfriends_cancel;
	private TextView textView_add_friends_emptyinfo;
	private SearchEditText editText_addfriends_search;
	private PullToRefreshListView pullToRefreshListView_addfriends;
	private ListView listView_addfriends;
	private AddFriendsAdapter adapter;
	private static int LIST_PAGE_SIZE = 12;
	/**
	 * Holds the page most recently returned by getOnePage; it is only ever appended into
	 * totalList.
	 */
	private List<Object> userList;
	/**
	 * Backing list handed to the adapter by reference, so appending here and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<Object> totalList;
	/**
	 * Stays 0 in this class and is passed to every UserQuery built here.
	 */
	private long m_UserId = 0;
	private int currentPage;//非pulltorefresh分页
	private String keyword;
	private UserQuery m_Query;
	private RequestQueue mRequestQueue;
	private UserInfoQuery infoQuery;
	private Handler m_Handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The token is the string bundled by the three-argument onMsgNotify; it tells search
			// replies from follow replies.
			String token = msg.getData().getString("TOKEN");
			switch (msg.what) {
			// Only what 10 is acted on; every other value is dropped.
			case 10:
				if(token.equals("token_search")){
					if (m_Query != null) {
						// Asks the query for the same currentPage again; when that returns a list,
						// it is appended and the view refreshed.
						userList = m_Query.getOnePage(currentPage);
						if (userList != null) {
							totalList.addAll(userList);
							// The empty hint is checked against the accumulated list, so a second
							// page of nothing still shows rows from earlier pages.
							if(totalList.size()==0){
								textView_add_friends_emptyinfo.setText(getResources().getString(R.string.add_friend_emptyinfo));
								textView_add_friends_emptyinfo.setVisibility(View.VISIBLE);
							}else{
								textView_add_friends_emptyinfo.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}else if(token.equals("token_follow")){
					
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
		setContentView(R.layout.activity_add_friends_search);

		// The launching intent must carry extras with "key"; the keyword is used both for the
		// first query and to prefill the search box.
		keyword = getIntent().getExtras().getString("key");
		// initQuery must run first because initView attaches the adapter that initQuery creates.
		initQuery();
		initView();

	}

	private void initQuery() {
		currentPage=0;
		userList = new ArrayList<Object>();
		totalList = new ArrayList<Object>();
		
		VolleySingleton volley = VolleySingleton.getInstance(this);
		mRequestQueue = volley.getRuquestQueue();
		
		adapter = new AddFriendsAdapter(this, totalList, mRequestQueue);
		m_Query = new UserQuery(this, this, 4, keyword, LIST_PAGE_SIZE, m_UserId, "token_search");
		
		infoQuery = new UserInfoQuery(this, this, "token_follow");
		
		// Starts the first request; rows appear only when the callback reaches m_Handler.
		userList = m_Query.getOnePage(currentPage);
	}

	private void initView() {
		editText_addfriends_search = (SearchEditText) findViewById(R.id.editText_addfriends_search);
		textView_addfriends_cancel = (TextView) findViewById(R.id.textView_addfriends_cancel);
		pullToRefreshListView_addfriends = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_addfriends);
		textView_add_friends_emptyinfo = (TextView) findViewById(R.id.textView_add_friends_emptyinfo);
		TextView textView_addfriends_search = (TextView) findViewById(R.id.textView_addfriends_search);
		
		editText_addfriends_search.setText(keyword);
		listView_addfriends = pullToRefreshListView_addfriends.getRefreshableView();
		listView_addfriends.setAdapter(adapter);
		listView_addfriends.setOnItemClickListener(this);
		// Pull-down refresh is off, so paging happens only through onLastItemVisible.
		pullToRefreshListView_addfriends.setPullToRefreshEnabled(false);
		pullToRefreshListView_addfriends.setOnLastItemVisibleListener(this);
		ControllerUtil.getFocus(textView_addfriends_cancel);
		textView_addfriends_cancel.setOnClickListener(this);
		editText_addfriends_search.setOnComfirmListener(this);
		adapter.setOnFollowListener(this);
		adapter.setOnCancelFollowListener(this);
		textView_addfriends_search.setOnClickListener(this);
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		//若点击的控件id匹配
		switch (v.getId()) {
		//关闭本界面
		case R.id.textView_addfriends_cancel:
			finish();
			break;
		case R.id.textView_addfriends_search:
			Search();
			break;
		default:
			break;
		}
	}

	/**
	 * 接收返回的通知，并发送message给主线程更新ui
	 */
	@Override
	public void onMsgNotify(int code) {
		// Splits the packed code: the low 24 bits become the id and the high 8 bits become what;
		// for example, 0x0A000005 gives what 10 and id 5.
		int msgid = code & 0x00ffffff;
		int token = (code & 0xff000000) >> 24;
		try {
			// This path attaches no Bundle, unlike the three-argument overload.
			Message msg = new Message();
			msg.what = token;
			msg.obj = msgid;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		Bundle bundle = new Bundle();
		//添加token，handler据此区分请求
		bundle.putString("TOKEN", token);
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 上拉加载下一页回调
	 */
	@Override
	public void onLastItemVisible() {
		// Moves to the next page while currentPage is below GetPageCount(); the new rows are
		// appended later by the handler.
		if(currentPage < m_Query.GetPageCount())
		{
			currentPage ++;
			userList = m_Query.getOnePage(currentPage);
		}
	}
	
	/**
	 * 软键盘回车监听，软键盘点击搜索，搜索指定关键字
	 */
	@Override
	public void onComfirmListener(String key) {
		Search();

	}
	
	/**
	 * 
	 * @Description 搜索
	 * @ReturnType void
	 */
	private void Search(){
		// A new query is built so that later pages also use the new keyword.
		keyword = editText_addfriends_search.getText();
		m_Query = new UserQuery(this, this, 4, keyword, LIST_PAGE_SIZE, m_UserId, "token_search");
		//调用完查询方法再根据返回的结果来确定列表如何显示，若为空，显示empty提示
		totalList.clear();
		adapter.notifyDataSetChanged();
		textView_add_friends_emptyinfo.setText(getResources().getString(R.string.add_friend_loading));
		textView_add_friends_emptyinfo.setVisibility(View.VISIBLE);
		currentPage=0;
		userList = m_Query.getOnePage(currentPage);
	}
	
	/**
	 * 
	 * @Description 取消关注好友
	 * @ReturnType void
	 */
	@Override
	public void onCancelFollowListener(long userId) {
		// The reply comes back tagged "token_follow", which the handler currently ignores.
		infoQuery.m_Unfollow(userId);
	}

	/**
	 * 
	 * @Description 关注好友
	 * @ReturnType void
	 */
	@Override
	public void onFollowListener(long userId) {
		infoQuery.m_Follow(userId);
	}
	
	/**
	 * 
	 * @Description 列表项点击
	 * @ReturnType void
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes totalList directly, so each entry must be a UserItem; its id is
		// passed to MyAreaActivity as "userid".
		UserItem item = (UserItem)totalList.get(position);
		Intent intent = new Intent();
		intent.putExtra("userid", item.getM_UserId());
		intent.setClass(AddFriendsSearchActivity.this, MyAreaActivity.class);
		startActivity(intent);
		
	}
}
