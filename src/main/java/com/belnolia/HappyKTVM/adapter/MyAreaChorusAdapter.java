/*
 * Binds ShareSongItem rows into item_myarea_chorus rows, each with a song name, three counters and
 * a time formatted by GetTimeUtil. Every row has a left panel stretched to the row and a right
 * panel fixed at mRightWidth pixels. A click on the right panel is passed, with its row position,
 * to a listener set through setOnRightItemClickListener, and is ignored until one is set.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.util.GetTimeUtil;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class MyAreaChorusAdapter extends BaseAdapter{

	/**
	 * Held by reference. Every element must be a ShareSongItem, because getView casts each one
	 * without a check.
	 */
	private List<Object> list;
	private Context context;
	/**
	 * Width in pixels given to the right panel of every row. A value of 0 leaves that panel no
	 * width at all.
	 */
	private int mRightWidth = 0;
	
	public MyAreaChorusAdapter(List<Object> list, Context context, int mRightWidth) {
		super();
		this.list = list;
		this.context = context;
		this.mRightWidth = mRightWidth;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is offered. A reused view gets every
		// field rewritten below, so nothing from its earlier row is left.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_myarea_chorus, parent, false);
		}
		LinearLayout myarea_item_left = (LinearLayout) ViewHolder.get(convertView, R.id.myarea_item_left);
		RelativeLayout myarea_item_right = (RelativeLayout) ViewHolder.get(convertView, R.id.myarea_item_right);
		TextView item_myarea_chorus_song = (TextView) ViewHolder.get(convertView, R.id.item_myarea_chorus_song);
		TextView item_myarea_chorus_sing = (TextView) ViewHolder.get(convertView, R.id.item_myarea_chorus_sing);
		TextView item_myarea_chorus_audition = (TextView) ViewHolder.get(convertView, R.id.item_myarea_chorus_audition);
		TextView item_myarea_chorus_new = (TextView) ViewHolder.get(convertView, R.id.item_myarea_chorus_new);
		TextView item_myarea_chorus_time = (TextView) ViewHolder.get(convertView, R.id.item_myarea_chorus_time);
		
		// Layout params are replaced on every bind, so the right panel always gets mRightWidth
		// whatever width the inflated layout declares.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		myarea_item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		myarea_item_right.setLayoutParams(lp2);
		
		ShareSongItem shareSongItem = (ShareSongItem) list.get(position);
		
		item_myarea_chorus_song.setText(shareSongItem.getM_SongName());
		// Appending an empty string makes each counter a plain String. If these getters return an
		// int, setText with the bare number would be read as a string resource id.
		item_myarea_chorus_sing.setText(shareSongItem.getM_Chours() + "");
		item_myarea_chorus_audition.setText(shareSongItem.getM_Tim() + "");
		item_myarea_chorus_new.setText(shareSongItem.getM_PlayeTimes() + "");
		String time = GetTimeUtil.getTime(shareSongItem.getM_Time());
		item_myarea_chorus_time.setText(time);
		
		// A fresh listener is attached on each bind so the captured position matches the row this
		// view shows now, not the row it showed before it was recycled.
		myarea_item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(deleteListener != null){
					deleteListener.onRightItemClick(v, position);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Null until setOnRightItemClickListener is called. The click handler checks for null before
	 * calling it.
	 */
	private onRightItemClickListener deleteListener;
	
	public interface onRightItemClickListener{
		void onRightItemClick(View v, int position);
	}
	
	public void setOnRightItemClickListener(onRightItemClickListener deleteListener){
		this.deleteListener = deleteListener;
	}

}
