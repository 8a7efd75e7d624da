/*
 * Feeds a list view with search results, one row per position showing a song's name and its
 * singer. The adapter keeps the caller's list reference rather than a copy, so row count and
 * contents follow whatever that list holds when the view refreshes.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

/**
 * 搜索结果, 每项为SongItem: 歌名和歌手
 */
public class SearchAdapter extends BaseAdapter {

	private List<Object> list;
	private Context context;

	public SearchAdapter(List<Object> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so an id names a slot in the list, not a particular
		// song.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; a recycled row already holds the item_search layout, and its
		// text views are overwritten below either way.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
		}
		TextView textView_search_songname = ViewHolder.get(convertView, R.id.textView_search_songname);
		TextView textView_search_singer = ViewHolder.get(convertView, R.id.textView_search_singer);
		// Every element must be a SongItem, or this cast throws ClassCastException.
		SongItem songItem = (SongItem) list.get(position);
		textView_search_songname.setText(songItem.getM_SongName());
		textView_search_singer.setText(songItem.getM_SingerName());
		return convertView;
	}
}
