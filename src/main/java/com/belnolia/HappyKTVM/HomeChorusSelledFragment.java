/*
 * Shows a paged list of shared chorus songs for the chorus type passed in the fragment arguments.
 * initQuery builds a ShareSongQuery that reports back to this fragment and asks for page 0, and
 * initView wires the list. Query notifications arrive through either onMsgNotify overload and are
 * posted to m_Handler. On message 10, the handler reads the current page from the query and
 * appends it to totalList, the list the adapter was built on. Reaching the last item requests the
 * next page, and tapping a row opens SongInfoActivity for that song.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.HomePointChorusAdapter;
import com.belnolia.HappyKTVM.dataservice.ShareSongQuery;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class HomeChorusSelledFragment extends Fragment implements MyListener,
		PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {
	private PullToRefreshListView pullToRefreshListView_home_chorus;
	private ShareSongQuery m_Query;
	private List<Object> m_SongList;
	private List<Object> totalList;
	private int chorusType;
	private ListView listView_home_chorus;
	private HomePointChorusAdapter adapter;
	private TextView textView_chorus_emptyinfo;
	/**
	 * Rows per page, passed to ShareSongQuery when the query is built.
	 */
	private int LIST_PAGE_SIZE = 8;
	/**
	 * Zero-based page index; onLastItemVisible advances it and the handler reads the page at this
	 * index.
	 */
	private int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to be set before creation, otherwise getArguments returns null;
		// HomePointChorusFragment passes 5 or 6.
		chorusType = getArguments().getInt("chorusType");
		
	}

	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 10:// 查询成功
				if (m_Query != null) {
					// Reads the page at currentPage from the query and appends it, so pages build
					// up in totalList in load order.
					m_SongList = m_Query.getOnePage(currentPage);
					if (m_SongList != null) {
						totalList.addAll(m_SongList);
						adapter.notifyDataSetChanged();
						if (totalList.size() > 0) {
							textView_chorus_emptyinfo.setVisibility(View.GONE);
						} else {
							// Only when nothing has loaded yet: the empty-info view stays visible
							// and gets the empty message text.
							textView_chorus_emptyinfo
									.setText(R.string.chorus_selled_emptyinfo);
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chorus_selled, container,
				false);

		pullToRefreshListView_home_chorus = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView_home_chorus);
		textView_chorus_emptyinfo = (TextView) view.findViewById(R.id.textView_chorus_emptyinfo);
		listView_home_chorus = pullToRefreshListView_home_chorus.getRefreshableView();

		// initQuery must run after listView_home_chorus is assigned above, because it sets the
		// adapter on that list.
		initQuery();
		initView();
		return view;
	}

	private void initView() {
		// Pulling to refresh is turned off, so new rows come only from the last-item-visible
		// callback.
		pullToRefreshListView_home_chorus.setPullToRefreshEnabled(false);
		pullToRefreshListView_home_chorus.setOnLastItemVisibleListener(this);
		listView_home_chorus.setOnItemClickListener(this);
	}


	private void initQuery() {
		VolleySingleton volley = VolleySingleton.getInstance(getActivity());
		RequestQueue mRequestQueue = volley.getRuquestQueue();
		m_Query = new ShareSongQuery(getActivity(), this, chorusType, "",
				LIST_PAGE_SIZE, UserUtil.m_UserId, 0, 0, "");
		m_SongList = m_Query.getOnePage(currentPage);
		totalList = new ArrayList<Object>();
		adapter = new HomePointChorusAdapter(totalList, getActivity(), mRequestQueue);
		listView_home_chorus.setAdapter(adapter);
		
	}

	@Override
	public void onMsgNotify(int packed) {
		// For example, packed 0x0A000005 gives type 10 and value 5, so the handler treats it as a
		// finished query.
		int value = packed & 0x00FFFFFF; // 取低24位
		int type = (packed & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = type;
			msg.obj = value;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLastItemVisible() {
		// There is no guard here, so every time the last row shows, the next page index is
		// requested and the handler appends it when the query reports back.
		currentPage ++;
		m_SongList = m_Query.getOnePage(currentPage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes totalList directly, and the cast assumes every entry is a
		// ShareSongItem.
		ShareSongItem songItem = (ShareSongItem) totalList.get(position);
		Intent intent = new Intent(getActivity(), SongInfoActivity.class);
		SkipUtils.watchSongInfo(intent, songItem);
		startActivity(intent);		
	}

}
