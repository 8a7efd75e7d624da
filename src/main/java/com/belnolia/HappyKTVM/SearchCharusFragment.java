/*
 * Lists chorus search results for the keyword passed in the "text" argument, nine per page, and
 * grows the list as the user reaches its end. initQuery builds a SearchDuetQuery that reports back
 * through the MyListener callbacks. Those callbacks repackage each report as a Message for
 * m_Handler, which on type 10 with the "search_chorus" token reads the current page and appends
 * it. onLastItemVisible advances currentPage and appends directly. totalList is shared with the
 * adapter, so every append is followed by notifyDataSetChanged.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.HomePointChorusAdapter;
import com.belnolia.HappyKTVM.dataservice.SearchDuetQuery;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.ControllerUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class SearchCharusFragment extends Fragment implements MyListener,
		PullToRefreshBase.OnLastItemVisibleListener {

	private TextView textView_search_chorus_emptyinfo;
	/** 初始化 包含数据的listView */
	private PullToRefreshListView pullToRefreshListView_search_chorus;
	/** 真正包含数据的listview */
	private ListView listView_search_chorus;

	private List<Object> m_SongList;
	private SearchDuetQuery m_Query;
	private HomePointChorusAdapter adapter;
	private List<Object> totalList;

	private int LIST_PAGE_SIZE = 9;
	private int currentPage = 0;

	private String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here; SearchFragment sets a bundle holding "text" before
		// it adds this fragment.
		text = getArguments().getString("text");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_charus,
				container, false);

		pullToRefreshListView_search_chorus = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView_search_chorus);
		textView_search_chorus_emptyinfo=(TextView) view.findViewById(R.id.textView_search_chorus_emptyinfo);
		// 获得listview对象
		listView_search_chorus = pullToRefreshListView_search_chorus
				.getRefreshableView();

		// initQuery runs before initView so that m_Query and adapter exist before the end-of-list
		// listener can fire.
		initQuery();

		initView();

		return view;
	}

	private void initEmptyInfo() {
		// Checks the accumulated list, so once any page has added rows the empty message stays
		// hidden.
		if (totalList != null && totalList.size() > 0) {
			textView_search_chorus_emptyinfo.setVisibility(View.GONE);
		} else {
			textView_search_chorus_emptyinfo.setText(R.string.search_emptyinfo);
			textView_search_chorus_emptyinfo.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		pullToRefreshListView_search_chorus.setPullToRefreshEnabled(false);
		pullToRefreshListView_search_chorus.setOnLastItemVisibleListener(this);
	}

	private void initQuery() {
		VolleySingleton myVolley = VolleySingleton.getInstance(getActivity());
		RequestQueue mRequestQueue = myVolley.getRuquestQueue();
		m_Query = new SearchDuetQuery(getActivity(), this,
				0, LIST_PAGE_SIZE,
				"search_chorus");
		m_Query.setKeyword(text);
		// This first page is not appended here; rows appear only when addToList runs, from the
		// type-10 message or from scrolling.
		m_SongList = m_Query.getOnePage(currentPage);

		// 数据源
		totalList = new ArrayList<Object>();
		adapter = new HomePointChorusAdapter(totalList, getActivity(),
				mRequestQueue);
		// 添加数据适配器
		listView_search_chorus.setAdapter(adapter);
	}

	private void addToList() {
		// A null page leaves both the list and the empty text untouched.
		if (m_SongList != null) {
			totalList.addAll(m_SongList);
			adapter.notifyDataSetChanged();
			initEmptyInfo();
		}
	}

	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String token = data.getString("TOKEN");
			switch (msg.what) {
			case 10:
				// The token must match the one given to SearchDuetQuery in initQuery; messages
				// with any other token are ignored.
				if (token.equals("search_chorus")) {
					if (m_Query != null) {
						m_SongList = m_Query.getOnePage(currentPage);
						addToList();
					}
				}
				break;
			}
		}
	};

	@Override
	public void onMsgNotify(int p_Value) {
		// Unpacks a packed int: the top 8 bits are the message type and the low 24 bits the
		// result. For example, 0x0A000005 gives type 10 and result 5. Because >> keeps the sign, a
		// value with its top bit set yields a negative type.
		int result = p_Value & 0x00FFFFFF;
		int type = (p_Value & 0xFF000000) >> 24;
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
	public void onMsgNotify(int p_Type, Object p_Info, String p_Token) {
		Bundle data = new Bundle();
		// The token travels in the Bundle because handleMessage reads it from getData(), not from
		// obj.
		data.putString("TOKEN", p_Token);
		try {
			Message msg = new Message();
			msg.what = p_Type;
			msg.obj = p_Info;
			msg.setData(data);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 列表滑动到最后一条时会触发此方法
	 */
	@Override
	public void onLastItemVisible() {
		// A page is loaded only when ControllerUtil.isFastDoubleClick(500) returns false;
		// otherwise the event is dropped and currentPage stays as it is.
		if (!ControllerUtil.isFastDoubleClick(500)) {
			currentPage++;
			m_SongList = m_Query.getOnePage(currentPage);
			addToList();
		}
	}
}
