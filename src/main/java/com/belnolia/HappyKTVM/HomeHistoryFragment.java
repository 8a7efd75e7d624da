/*
 * Shows the user's song history as a list that grows page by page from a SongQuery built without a
 * listener, so each getOnePage result is appended right away by notifyDate. onScroll records the
 * position just past the last visible row, and onScrollStateChanged loads the next page when
 * scrolling stops at the end. A long press opens DeleteHistoryActivity, and a 1002 result clears
 * the list and reloads it from page 0. checkSongs shows or hides both empty-info texts to match
 * the list size.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.adapter.HomeSingAdapter;
import com.belnolia.HappyKTVM.dataservice.SongQuery;

import java.util.ArrayList;
import java.util.List;

public class HomeHistoryFragment extends Fragment implements
		AbsListView.OnScrollListener {
	private ListView listView_home_history;
	private TextView textView_home_history_emptyinfo;
	private List<Object> m_recordSongList;
	private TextView textView_history_emptyinfo2;
	private SongQuery m_Query;
	private List<Object> totalList;
	private HomeSingAdapter adapter;
	private final int LIST_PAGE_SIZE = 9;
	private int currentPage;
	/**
	 * Starts at -1 so the end-of-list check cannot match before onScroll has run.
	 */
	private int lastItem = -1;

	/**
	 * 检查是否存在历史歌曲
	 */
	private void checkSongs() {
		if (totalList != null) {
			if (totalList.size() > 0) {
				textView_home_history_emptyinfo.setVisibility(View.GONE);
				textView_history_emptyinfo2.setVisibility(View.GONE);
			} else {
				textView_home_history_emptyinfo.setVisibility(View.VISIBLE);
				textView_history_emptyinfo2.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_history, container,
				false);
		listView_home_history = (ListView) view.findViewById(R.id.listView_home_history);
		textView_home_history_emptyinfo = (TextView) view.findViewById(R.id.textView_home_history_emptyinfo);
		textView_history_emptyinfo2 = (TextView) view.findViewById(R.id.textView_history_emptyinfo2);
		
		initQuery();
		return view;
	}
	
	private void initQuery() {
		currentPage = 0;
		// Builds a type-3 query and requests its first page without keeping the result; m_Query is
		// then replaced by the type-2 query that feeds the list.
		m_Query = new SongQuery(getActivity(), null, 3, "", LIST_PAGE_SIZE,
				0, "");	
		m_Query.getOnePage(0);
		m_Query = new SongQuery(getActivity(), null, 2, "", LIST_PAGE_SIZE, 0, "");
		m_recordSongList = m_Query.getOnePage(currentPage);
		totalList = new ArrayList<Object>();
		adapter = new HomeSingAdapter(totalList, getActivity());
		listView_home_history.setAdapter(adapter);
		notifyDate();
		listView_home_history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						DeleteHistoryActivity.class);
				startActivityForResult(intent, 1001);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		listView_home_history.setOnScrollListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == 1002) {
			// The list is cleared and shown as empty before page 0 is reloaded, so rows from
			// before the deletion are not kept.
			currentPage = 0;
			totalList.clear();
			adapter.notifyDataSetChanged();
			checkSongs();
			m_recordSongList = m_Query.getOnePage(currentPage);
			notifyDate();
		}
	}

	private void notifyDate() {
		if (m_recordSongList != null) {
			totalList.addAll(m_recordSongList);
			adapter.notifyDataSetChanged();
			checkSongs();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll state 0 is SCROLL_STATE_IDLE. For example, with 9 rows, first visible 3 and 6
		// visible, lastItem is 9, which equals the count, so the next page loads. A page that adds
		// no rows leaves the count unchanged, so each later stop at the bottom asks for the
		// following page index.
		if (lastItem == adapter.getCount() && scrollState == 0) {
			currentPage++;
			m_recordSongList = m_Query.getOnePage(currentPage);
			notifyDate();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;

	}
}
