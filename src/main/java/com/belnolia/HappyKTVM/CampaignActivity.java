/*
 * Shows one campaign's ranking of shared songs under a header holding the campaign name,
 * description, joined tip lines and deadline, and lets the user open a song or join the campaign.
 * onCreate asks the ShareSongQuery for page 0. The query answers through the two onMsgNotify
 * callbacks, which post onto m_Handler, and message 10 makes the handler read the current page and
 * append it to totalList, the list the adapter shows. Scrolling to the bottom advances currentPage
 * and requests the next page, so the same handler path runs again. The deadline decides which
 * adapter is used and whether the join button stays visible.
 */
package com.belnolia.HappyKTVM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.BeforeCampAdapter;
import com.belnolia.HappyKTVM.adapter.CampaignNowAdapter;
import com.belnolia.HappyKTVM.customview.MulPopupWindow;
import com.belnolia.HappyKTVM.dataservice.ShareSongInfoQuery;
import com.belnolia.HappyKTVM.dataservice.ShareSongQuery;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.GetTimeUtil;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class CampaignActivity extends Activity implements MyListener,
		AbsListView.OnScrollListener {

	/**
	 * Holds the most recent page returned by m_Query, while totalList accumulates every appended
	 * page for display.
	 */
	private List<Object> songList;
	private ShareSongQuery m_Query;
	private List<Object> totalList;
	private BaseAdapter adapter;
	/**
	 * Page index passed to getOnePage; it starts at 0 and only onScrollStateChanged increases it.
	 */
	private int currentPage = 0;
	/**
	 * Position of the last visible row, header included; it stays -1 until the first onScroll
	 * call.
	 */
	private int lastItem = -1;
	private ListView listView_campaign_rank;
	private MulPopupWindow popup;
	private int rankId;
	private int rankType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign);
		Bundle bundle = this.getIntent().getExtras();
		rankId = bundle.getInt("rankid");
		rankType = bundle.getInt("ranktype");
		// endtime is compared with the current time in seconds below, so it is read as a seconds
		// value.
		long endtime = bundle.getLong("endtime");
		long time = System.currentTimeMillis() / 1000;

		ArrayList<String> tip = bundle.getStringArrayList("tip");

		StringBuffer sb = new StringBuffer();
		// Tip lines are concatenated with no separator, so ["a","b"] shows as "ab" in the info
		// text.
		for (int i = 0; i < tip.size(); i++) {
			sb.append(tip.get(i));
		}

		VolleySingleton volley = VolleySingleton.getInstance(this);
		RequestQueue mRequestQueue = volley.getRuquestQueue();
		listView_campaign_rank = (ListView) findViewById(R.id.listView_campaign_rank);
		TextView textView_campain_title = (TextView) findViewById(R.id.textView_campain_title);
		textView_campain_title.setText(bundle.getString("name"));
		View headview_campaign = getLayoutInflater().inflate(
				R.layout.headview_campaign, null);
		TextView textView_campaign_endtime = (TextView) headview_campaign
				.findViewById(R.id.textView_campaign_endtime);

		TextView textView_campaign_detail = (TextView) headview_campaign
				.findViewById(R.id.textView_campaign_detail);
		textView_campaign_detail.setText(bundle.getString("title"));

		TextView textView_campaign_info = (TextView) headview_campaign
				.findViewById(R.id.textView_campaign_info);
		textView_campaign_info.setText(sb);

		// rankType and rankId select this campaign's ranking, and the current user id is passed
		// along.
		m_Query = new ShareSongQuery(this, this, 2, "", 9, UserUtil.m_UserId,
				rankType, rankId, "");
		songList = m_Query.getOnePage(currentPage);
		totalList = new ArrayList<Object>();
		// A deadline earlier than now hides the join button, shows an ended notice and uses
		// BeforeCampAdapter; otherwise the month and day of the deadline are shown and
		// CampaignNowAdapter is used.
		if (endtime < time) {
			Button button_campaign_join = (Button) headview_campaign
					.findViewById(R.id.button_campaign_join);
			button_campaign_join.setVisibility(View.GONE);
			textView_campaign_endtime.setText("活动已经结束");
			adapter = new BeforeCampAdapter(totalList, this, mRequestQueue);
		} else {
			textView_campaign_endtime.setText(GetTimeUtil.getMonthDay(endtime)
					+ "截止");
			adapter = new CampaignNowAdapter(totalList, this, mRequestQueue);
		}
		// The header is added before setAdapter, so the list wraps the adapter and row 0 is the
		// header.
		listView_campaign_rank.addHeaderView(headview_campaign);
		listView_campaign_rank.setAdapter(adapter);

		listView_campaign_rank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// parent.getAdapter() returns the header-aware wrapper, so position 1 maps to
				// totalList item 0.
				ShareSongItem shareSongItem = (ShareSongItem) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(CampaignActivity.this,
						PlaySongActivity.class);
				// The chosen item is stored in the static ShareSongInfoQuery.m_ShareSong before
				// PlaySongActivity starts.
				ShareSongInfoQuery.m_ShareSong = shareSongItem;
				SkipUtils.readyToPlaySong(intent, shareSongItem);
				startActivity(intent);
			}
		});
		listView_campaign_rank.setOnScrollListener(this);
		initPopupWindow();
	}

	/**
	 * Builds the join popup with two rows, and both open HomePointActivity with rankId and
	 * rankType; isTrans is true for row 0 (pick from my recordings) and false for row 1 (create a
	 * new song), and any other position leaves it unset.
	 */
	private void initPopupWindow() {
		popup = new MulPopupWindow(this);
		popup.setTitle("选择作品");
		popup.add("从我的录制中选歌");
		popup.add("新创作一首歌");
		popup.notifyData();
		popup.setItemOnClickListener(new MulPopupWindow.OnItemOnClickListener() {
			@Override

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent intent = new Intent(CampaignActivity.this,
						HomePointActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("rankId", rankId);
				bundle.putInt("rankType", rankType);
				if (position == 0) {
					bundle.putBoolean("isTrans", true);
				} else if (position == 1) {
					bundle.putBoolean("isTrans", false);
				}
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			// Re-reads the current page once the query signals 10; a null page leaves totalList
			// and the adapter unchanged.
			case 10:
				songList = m_Query.getOnePage(currentPage);
				if (songList != null) {
					totalList.addAll(songList);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Dispatches by view id: return finishes the activity, and join shows the popup built in
	 * initPopupWindow.
	 */
	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.imageView_campain_return:
			finish();
			break;
		case R.id.button_campaign_join:
			popup.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMsgNotify(int what) {
		// The top byte carries the message type and the low 24 bits carry the result; for example
		// 0x0A000003 gives type 10 and result 3.
		int result = what & 0x00FFFFFF;
		int type = (what & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = type;
			msg.obj = result;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int dataCmd, Object dataValue, String key) {
		try {
			Message msg = new Message();
			msg.what = dataCmd;
			msg.obj = dataValue;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With the header, the last row index equals the data count at the bottom; for example, 9
		// items make rows 0 to 9, so lastItem 9 equals getCount 9.
		if ((lastItem == adapter.getCount())
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Paging stops once 99 or more items are listed; the new page arrives later through
			// message 10.
			if (adapter.getCount() < 99) {
				currentPage++;
				songList = m_Query.getOnePage(currentPage);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 4 with 6 visible rows gives lastItem 9.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

}
