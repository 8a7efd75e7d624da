/*
 * A song search screen: every change to the query text reruns a paged search with 12 hits per page
 * and expands each hit into song rows in totalList, which the adapter shows. When the last row
 * becomes visible, the next page is appended using the same keyString, and tapping a row orders
 * that song on the TV through UdpService. totalList, page and m_QuerySearchSong hold the state
 * shared by these paths, and onQueryTextChange is what creates the query that paging then reads.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.adapter.SearchAdapter;
import com.belnolia.HappyKTVM.dataservice.SearchQuery;
import com.belnolia.HappyKTVM.dataservice.SongQuery;
import com.belnolia.HappyKTVM.domain.SearchItem;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.ConnectTVUtil;
import com.belnolia.HappyKTVM.util.ControllerUtil;
import com.belnolia.servercase.service.UdpService;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements
		SearchView.OnQueryTextListener, PullToRefreshBase.OnLastItemVisibleListener {

	private ListView listView_search;
	private PullToRefreshListView pullToRefreshListView_search;
	private TextView textView_search_emptyinfo;
	private SearchView searchView_search;

	/**
	 * totalList backs the adapter and holds only song items, because onItemClick casts every row
	 * to SongItem; searchList holds the raw hits of the current page.
	 */
	private List<Object> totalList, searchList;
	private SearchAdapter adapter;
	private final int LIST_PAGE_SIZE = 12;
	/**
	 * Zero-based index of the last page loaded.
	 */
	private int page = 0;
	private SearchQuery m_QuerySearchSong = null;
	private String keyString = "";
	private UdpService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		service = ConnectTVUtil.getUdpService();
		pullToRefreshListView_search = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_search);
		listView_search = pullToRefreshListView_search.getRefreshableView();
		textView_search_emptyinfo = (TextView) findViewById(R.id.textView_search_emptyinfo);
		searchView_search = (SearchView) findViewById(R.id.searchView_search);
		pullToRefreshListView_search.setPullToRefreshEnabled(false);
		setSearchViewColor(Color.WHITE);
		initData();
	}

	private void initData() {
		totalList = new ArrayList<Object>();
		searchList = new ArrayList<Object>();
		adapter = new SearchAdapter(totalList, this);
		listView_search.setAdapter(adapter);
		searchView_search.setOnQueryTextListener(this);
		pullToRefreshListView_search.setOnLastItemVisibleListener(this);
		
		listView_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sends the song index as text with the names, then confirms with a toast; the tap
				// doesn't change the list.
				SongItem songItem = (SongItem) totalList.get(position);
				service.orderSong(songItem.getM_SongIndex() + "", songItem.getM_SongName(), songItem.getM_SingerName());
	            Toast.makeText(SearchActivity.this, R.string.search_haspointed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * @param color
	 *            修改输入框文字颜色
	 * 
	 */
	private void setSearchViewColor(int color) {
		// The inner text field of the search box has no public id, so it is looked up by name as
		// android:id/search_src_text.
		int searchSrcTextId = searchView_search.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) searchView_search
				.findViewById(searchSrcTextId);
		textView.setTextColor(color);
	}

	@Override
	public void onLastItemVisible() {
		// Loads one more page if there is one. With 3 pages, pages 0, 1 and 2 load; at page 2 the
		// check 3 < 3 fails and nothing more is loaded.
		if (page + 1 < m_QuerySearchSong.GetPageCount()) {
			page++;
			m_QuerySearchSong = new SearchQuery(this, null, keyString,
					LIST_PAGE_SIZE, "");
			searchList = m_QuerySearchSong.getOnePage(page);
			for (int i = 0; i < searchList.size(); i++) {
				SearchItem searchItem = (SearchItem) searchList.get(i);
				Search(searchItem);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.textView_search_cancel:
			this.finish();
			break;
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the default handling, because searching already happens
		// on every text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Each change throws away earlier results and restarts at page 0; empty text shows the
		// empty notice with an empty list.
		this.keyString = newText;
		totalList.clear();
		searchList.clear();
		page = 0;
		if (!keyString.equals("")) {

			m_QuerySearchSong = new SearchQuery(this, null, keyString,
					LIST_PAGE_SIZE, "");
			searchList = m_QuerySearchSong.getOnePage(page);
			if (searchList.size() == 0) {
				textView_search_emptyinfo
						.setVisibility(android.view.View.VISIBLE);
			} else {
				textView_search_emptyinfo
						.setVisibility(android.view.View.GONE);
			}

			for (int i = 0; i < searchList.size(); i++) {
				SearchItem searchItem = (SearchItem) searchList.get(i);
				Search(searchItem);
			}

		} else {
			textView_search_emptyinfo
					.setVisibility(android.view.View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Type 1 hits add a copy of the song keeping its data index, song index, song name and singer
	 * name, with the other constructor values fixed. Type 2 hits add every page of that singer's
	 * songs. Other types add nothing.
	 */
	private void Search(SearchItem searchItem) {
		switch (searchItem.getM_Type()) {
		case 1:
			List<Object> list = new ArrayList<Object>();
			SongItem songItem = searchItem.getM_SongItem();
			SongItem newSongItem = new SongItem(songItem.getM_DataIndex(),
					songItem.getM_SongIndex(), songItem.getM_SongName(),
					songItem.getM_SingerName(),
					1, 1,
					"", 0);
			list.add(newSongItem);
			totalList.addAll(list);
			break;
		case 2:
			SongQuery songlist_local = new SongQuery(this, null,
					8, "", LIST_PAGE_SIZE,
					(searchItem.getM_SingerItem()).getM_SingerInex(), "");
			// Every page of the singer's songs is loaded at once.
			int pageCount = songlist_local.GetPageCount();
			for (int i = 0; i < pageCount; i++) {
				List<Object> songlist = songlist_local.getOnePage(i);
				totalList.addAll(songlist);
			}
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// When a finger lifts, the soft keyboard is hidden if ControllerUtil decides the touch was
		// away from the focused view; the event is always passed on.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();

			if (ControllerUtil.isShouldHideInput(v, ev)) {

				ControllerUtil.hideSoftInput(v.getWindowToken(), this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
