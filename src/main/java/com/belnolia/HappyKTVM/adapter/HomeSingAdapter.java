/*
 * Renders songs from an untyped list as rows of song name, singer and a sing button. Every call
 * rebinds the button's listener to the song now at that position, so a reused row never starts the
 * song it showed before. The intent is prepared by SkipUtils.redayToPointPlaySong and started from
 * the context given to the constructor.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belnolia.HappyKTVM.PointPlaySongActivity;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

/**
 * 歌曲列表（SongItem）：歌名、歌星和"演唱"按钮，按钮进入PointPlaySongActivity演唱该歌
 */
public class HomeSingAdapter extends BaseAdapter {
	private List<Object> songsList;
	private Context context;

	public HomeSingAdapter(List<Object> songsList, Context context) {
		this.songsList = songsList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return songsList.size();
	}

	@Override
	public Object getItem(int position) {
		return songsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_sing, parent, false);
		}
		TextView textView_songname = ViewHolder.get(convertView, R.id.textView_home_sing_songname);
		TextView textView_singer = ViewHolder.get(convertView, R.id.textView_home_sing_singer);
		Button button_sing = ViewHolder.get(convertView, R.id.button_home_sing);
		// Every element must be a SongItem or this cast throws. The final local lets the click
		// listener keep the song for this position.
		final SongItem songItem = (SongItem) songsList.get(position);
		textView_songname.setText(songItem.getM_SongName());
		textView_singer.setText(songItem.getM_SingerName());
		button_sing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PointPlaySongActivity.class);
				SkipUtils.redayToPointPlaySong(intent, songItem);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
