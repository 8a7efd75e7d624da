/*
 * Shows the user's song history as a checkable list so entries can be deleted, and then returns to
 * the caller. Pages from a SongQuery are appended to totalList, which backs the DeleteAdapter.
 * When the list comes to rest with its last row visible, the page holding the next unloaded item
 * is fetched. Deleting walks the checked positions from the back, asks the query to delete each
 * song, and removes it from the list.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.adapter.DeleteAdapter;
import com.belnolia.HappyKTVM.dataservice.SongQuery;
import com.belnolia.HappyKTVM.domain.SongItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteHistoryActivity extends Activity implements
		AbsListView.OnScrollListener {

	private List<Object> m_recordSongList;
	private int currentPage = 0;
	private List<Object> totalList;
	private DeleteAdapter adapter;
	private ListView listView_delete;
	private TextView textView_checkNumber;
	/**
	 * Row count of one query page. It also turns the loaded count into a page number and an offset
	 * when scrolling.
	 */
	private final int LIST_PAGE_SIZE = 9;
	private SongQuery m_Query;
	/**
	 * One past the last visible row, as reported by onScroll. It stays -1 until the first scroll
	 * callback, so no page loads before then.
	 */
	private int lastItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete);
		listView_delete = (ListView) findViewById(R.id.listView_delete);
		textView_checkNumber = (TextView) findViewById(R.id.textView_checkNumber);
		initView();
	}

	private void initView() {
		// A first query of type 3 fetches page 0 and its result is dropped. m_Query is then
		// replaced by the type 2 query that supplies the list and performs deletions.
		m_Query = new SongQuery(this, null, 3, "", LIST_PAGE_SIZE, 0, "");
		m_Query.getOnePage(0);
		m_Query = new SongQuery(this, null, 2, "", LIST_PAGE_SIZE, 0, "");
		m_recordSongList = m_Query.getOnePage(currentPage);

		totalList = new ArrayList<Object>();

		adapter = new DeleteAdapter(totalList, this);
		listView_delete.setAdapter(adapter);
		// Keeps the on-screen counter equal to the adapter's count of checked rows.
		adapter.setOnCheckNumberListener(new DeleteAdapter.onCheckNumberListener() {

			@Override
			public void onCheckNumber(int checkNumber) {
				textView_checkNumber.setText(checkNumber + "");
			}
		});
		notifyDate();

		listView_delete.setOnScrollListener(this);
	}

	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.imageView_selectall:// 全选
			// Old state is cleared first, then every index currently in totalList is marked true.
			adapter.clearState();
			HashMap<Integer, Boolean> newstate = new HashMap<Integer, Boolean>();
			for (int i = 0; i < totalList.size(); i++) {
				newstate.put(i, true);
			}
			adapter.setState(newstate);
			adapter.notifyDataSetChanged();
			break;
		case R.id.imageView_delete:// 删除
			HashMap<Integer, Boolean> state = adapter.getState();
			ArrayList<Integer> idList = new ArrayList<Integer>();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Any key present in the state map counts as checked, whatever its Boolean value.
				if (state.get(i) != null) {
					idList.add(i);
				}
			}
			List<Map<String, String>> delList = new ArrayList<Map<String, String>>();
			// Goes from the highest index down so each removal leaves lower indexes still valid.
			// For checked rows 2 and 5, row 5 goes first, so row 2 has not shifted.
			for (int i = idList.size() - 1; i >= 0; i--) {
				Map<String, String> map = new HashMap<String, String>();
				SongItem songItem = (SongItem) totalList.get(idList.get(i));
				map.put("songid", songItem.getM_SongIndex() + "");
				map.put("random", songItem.getM_Radom() + "");
				Log.d("", "--->>id:" + songItem.getM_DataIndex());
				m_Query.m_DeleteHistory(songItem.getM_SongIndex(),
						songItem.getM_Radom());
				// The cast selects remove(int index) rather than remove(Object), which would
				// search for an Integer element.
				totalList.remove((int) idList.get(i));
				delList.add(map);
			}
			adapter.notifyDataSetChanged();
			adapter.clearState();
			textView_checkNumber.setText("0");
			break;
		case R.id.imageView_complete:
			Intent intent = getIntent();
			// Result code 1002 tells the caller the edit screen was closed through the complete
			// button.
			setResult(1002, intent);
			finish();
			break;
		}
	}

	private void notifyDate() {
		if (m_recordSongList != null) {
			totalList.addAll(m_recordSongList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastItem equals the count only when the final row is on screen. Waiting for
		// SCROLL_STATE_IDLE loads once per fling instead of on every scroll frame.
		if (lastItem == adapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int loaded = totalList.size();
			// Example: with 13 items loaded, the page is 13 / 9 = 1 and 13 % 9 = 4. The first 4
			// rows of page 1, already shown, are skipped.
			currentPage = loaded / LIST_PAGE_SIZE;
			// 下一页
			m_recordSongList = m_Query.getOnePage(currentPage);
			if (m_recordSongList != null) {
				m_recordSongList = new ArrayList<Object>(m_recordSongList.subList(
						Math.min(loaded % LIST_PAGE_SIZE, m_recordSongList.size()),
						m_recordSongList.size()));
			}
			notifyDate();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;
	}
}
