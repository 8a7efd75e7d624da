/*
 * Shows each LocalSong as a row of title and singer from item_local_song, reusing rows the list
 * passes back. Positions serve as ids, and the list is read in place.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.LocalSong;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

/**
 * 手机里的音频文件列表：歌名和歌手
 */
public class LocalSongAdapter extends BaseAdapter {
	private List<LocalSong> list;
	private Context context;

	public LocalSongAdapter(List<LocalSong> list, Context context) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_local_song, parent, false);
		}
		TextView textView_title = ViewHolder.get(convertView, R.id.textView_local_song_title);
		TextView textView_singer = ViewHolder.get(convertView, R.id.textView_local_song_singer);
		// Text is rebound on every call, because a reused row still carries the previous song's
		// title and singer.
		LocalSong song = list.get(position);
		textView_title.setText(song.getTitle());
		textView_singer.setText(song.getSinger());
		return convertView;
	}
}
