/*
 * Shows point-song search results for the "text" argument in pages of nine, read from
 * MobileSearchQuery. Pages are appended to totalList when the last row becomes visible. initQuery
 * loads page 0 into totalList before initView wraps that same list in the adapter, so later
 * appends need only notifyDataSetChanged.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.adapter.HomeSingAdapter;
import com.belnolia.HappyKTVM.dataservice.MobileSearchQuery;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchPointFragment extends Fragment implements
		PullToRefreshBase.OnLastItemVisibleListener {

	private static final int pageSize = 9;
	private int currentPage;

	private ListView listView_search_point;
	private PullToRefreshListView pullToRefreshlistView_search_point;
	private TextView textView_search_point_emptyinfo;
	private HomeSingAdapter adapter;

	private MobileSearchQuery m_Query;

	private List<Object> totalList;
	private List<Object> songList;

	private String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text = getArguments().getString("text");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_point, container,
				false);

		pullToRefreshlistView_search_point = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshlistView_search_point);
		textView_search_point_emptyinfo = (TextView) view
				.findViewById(R.id.textView_search_point_emptyinfo);
		listView_search_point = pullToRefreshlistView_search_point
				.getRefreshableView();

		initQuery();

		initView();

		return view;
	}

	private void initQuery() {
		// Paging restarts at page 0 each time the view is created.
		currentPage = 0;
		totalList = new ArrayList<Object>();
		m_Query = new MobileSearchQuery(getActivity(), pageSize);
		m_Query.setKeyword(text);
		songList = m_Query.getOnePage(currentPage);
		totalList.addAll(songList);
	}

	private void initView() {
		adapter = new HomeSingAdapter(totalList, getActivity());
		listView_search_point.setAdapter(adapter);
		pullToRefreshlistView_search_point.setPullToRefreshEnabled(false);
		pullToRefreshlistView_search_point.setOnLastItemVisibleListener(this);
		initEmptyInfo();
	}

	private void initEmptyInfo() {
		// Only the first page decides the empty message; it is checked once from initView and not
		// again when later pages load.
		if (songList != null && songList.size() > 0) {
			textView_search_point_emptyinfo.setVisibility(View.GONE);
		} else {
			textView_search_point_emptyinfo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLastItemVisible() {
		// Unlike the chorus tab there is no double-event check here, so each end-of-list event
		// requests the next page.
		currentPage++;
		songList = m_Query.getOnePage(currentPage);
		totalList.addAll(songList);
		adapter.notifyDataSetChanged();
	}

}
