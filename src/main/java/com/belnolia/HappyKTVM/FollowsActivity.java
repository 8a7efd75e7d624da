/*
 * Lists users in a pull-to-refresh list, with pull refreshing turned off. The screen serves both
 * for browsing profiles and for picking a user when isShop is set. The UserQuery is given this
 * activity as its MyListener. Its notifications go through onMsgNotify to m_Handler, which, for
 * type 10 with token "user_follow", reads the current page again and appends it. Reaching the last
 * row advances currentPage and requests the next page.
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
import com.belnolia.HappyKTVM.adapter.FollowsAdapter;
import com.belnolia.HappyKTVM.dataservice.UserQuery;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class FollowsActivity extends Activity implements MyListener,
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener {

	private ListView listView_follow_fans;
	private List<Object> userList;
	private int currentPage = 0;
	private List<Object> totalList;
	private FollowsAdapter adapter;
	private UserQuery userQuery;
	private PullToRefreshListView pullToRefresh_follow_fans;
	private int songType;
	private boolean isShop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follows);
		initQuery();
		initView();
	}

	private void initQuery() {
		Bundle bundle = this.getIntent().getExtras();
		// The starting intent must carry extras with songType, userId and isShop.
		songType = bundle.getInt("songType");
		int userId = bundle.getInt("userId");
		isShop = bundle.getBoolean("isShop");
		VolleySingleton volley = VolleySingleton.getInstance(this);
		RequestQueue mRequestQueue = volley.getRuquestQueue();
		// Pages hold 12 users. The token "user_follow" is what m_Handler matches to accept this
		// query's notifications.
		userQuery = new UserQuery(this, this, songType, "", 12, userId,
				"user_follow");
		userList = userQuery.getOnePage(currentPage);

		totalList = new ArrayList<Object>();
		adapter = new FollowsAdapter(totalList, this, mRequestQueue);
	}

	private void initView() {
		pullToRefresh_follow_fans = (PullToRefreshListView) findViewById(R.id.pullToRefresh_follow_fans);
		TextView textView_follow_title = (TextView) findViewById(R.id.textView_follow_title);
		listView_follow_fans = pullToRefresh_follow_fans.getRefreshableView();
		// songType 1 shows the follow title and 2 the fans title; other values keep the layout's
		// title.
		if (songType == 1) {
			textView_follow_title.setText(getResources().getString(
					R.string.myarea_other_follow));
		} else if (songType == 2) {
			textView_follow_title.setText(getResources().getString(
					R.string.area_fans));
		}

		// Only the last-item listener is used for loading; pull-down refresh is disabled.
		pullToRefresh_follow_fans.setPullToRefreshEnabled(false);
		listView_follow_fans.setAdapter(adapter);

		pullToRefresh_follow_fans.setOnLastItemVisibleListener(this);
		listView_follow_fans.setOnItemClickListener(this);
	}

	public void clickReturn(View view) {
		switch (view.getId()) {
		case R.id.imageView_follow_return:
			finish();
			break;
		}
	}

	/**
	 * Created with the activity on the main thread, so messages are handled there and the adapter
	 * can be updated safely.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String token = bundle.getString("TOKEN");
			switch (msg.what) {
			case 10: // 下载更多关注者
				// Notifications carrying any other token are ignored.
				if (token.equals("user_follow")) {
					userList = userQuery.getOnePage(currentPage);
					if (userList != null) {
						totalList.addAll(userList);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};

	@Override
	public void onMsgNotify(int n) {
		// high byte is the message type, the low 24 bits the payload
		int what = (0xFF000000 & n) >> 24;
		// Example: n = 0x0A000005 gives what 10 and a payload of 5, which is boxed into obj.
		int arg1 = 0xFFFFFF & n;
		try {
			Message m = new Message();
			m.what = what;
			m.obj = arg1;
			m_Handler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int n, Object object, String token) {
		// The token travels in the message's data Bundle under "TOKEN", where handleMessage looks
		// for it.
		Bundle bundle = new Bundle();
		bundle.putString("TOKEN", token);
		try {
			Message m = new Message();
			m.what = n;
			m.obj = object;
			m.setData(bundle);
			m_Handler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UserItem userItem = (UserItem) totalList.get(position);
		// In picking mode the chosen user's name and id go back with result code 1005. Otherwise
		// the user's profile opens.
		if (isShop) {
			Intent intent = this.getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("name", userItem.getM_UserName());
			bundle.putInt("userid", userItem.getM_UserId());
			intent.putExtras(bundle);
			this.setResult(1005, intent);
			finish();
		} else {
			Intent intent = new Intent(this, MyAreaActivity.class);
			intent.putExtra("userid", userItem.getM_UserId());
			startActivity(intent);
		}
	}

	@Override
	public void onLastItemVisible() {
		// Pages are counted from 0 and stop once currentPage reaches GetPageCount. The rows are
		// appended when the query later notifies m_Handler.
		if (currentPage < userQuery.GetPageCount()) {
			currentPage++;
			userList = userQuery.getOnePage(currentPage);
		}
	}
}
