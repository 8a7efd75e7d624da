/*
 * Binds ShareSongItem rows into item_myarea_works in one of several display modes fixed by
 * songType when the adapter is built, so every row of one adapter uses the same mode. Each bind
 * sets the song name and play counter, stretches the left panel and fixes the right panel at
 * mRightWidth pixels. It then switches parts of the row: mode 4 adds a description line, and mode
 * 7 adds a picture loaded through Volley, a star and the nickname. Mode 6 replaces the flower and
 * comment counters with a chorus count, a newest-entry line and a time. A click on the right panel
 * goes, with its position, to a listener set through setOnRightItemClickListener.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.util.GetTimeUtil;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class MyAreaWorksAdapter extends BaseAdapter{
	private List<Object> list;
	private Context context;
	/**
	 * Built on the caller's RequestQueue and MyImageCache.getInstance(context). Only mode 7 loads
	 * pictures with it.
	 */
	private ImageLoader mImageLoader;
	private int mRightWidth = 0;
	/**
	 * Fixed for the adapter's life. Values 4, 6 and 7 change the row in getView, and any other
	 * value gets the default row: no description, no picture, and flower and comment counters.
	 */
	private int songType = 0;
	public MyAreaWorksAdapter(List<Object> list, Context context, int mRightWidth, int songType, RequestQueue mRequestQueue) {
		super();
		this.list = list;
		this.context = context;
		this.mRightWidth = mRightWidth;
		this.songType = songType;
		mImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(context));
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_myarea_works, parent, false);
		}
		
		LinearLayout myarea_item_left = (LinearLayout) ViewHolder.get(convertView, R.id.myarea_item_left);
		RelativeLayout myarea_item_right = (RelativeLayout) ViewHolder.get(convertView, R.id.myarea_item_right);
		TextView textView_item_myarea_song = (TextView) ViewHolder.get(convertView, R.id.textView_item_myarea_song);
		TextView textView_myarea_item_flower = (TextView) ViewHolder.get(convertView, R.id.textView_myarea_item_flower);
		TextView textView_myarea_item_audition = (TextView) ViewHolder.get(convertView, R.id.textView_myarea_item_audition);
		TextView textView_myarea_item_message = (TextView) ViewHolder.get(convertView, R.id.textView_myarea_item_message);
		TextView textView_myarea_item_info = (TextView) ViewHolder.get(convertView, R.id.textView_myarea_item_info);
		ImageView imageView_myarea_collect_head = (ImageView) ViewHolder.get(convertView, R.id.imageView_myarea_collect_head);
		ImageView imageView_item_collect_star = (ImageView) ViewHolder.get(convertView, R.id.imageView_item_collect_star);
		TextView textView_item_myarea_singer = (TextView) ViewHolder.get(convertView, R.id.textView_item_myarea_singer);
		TextView item_myarea_chorus_sing = (TextView) ViewHolder.get(convertView, R.id.item_myarea_chorus_sing);
		LinearLayout layout_myarea_flower = (LinearLayout) ViewHolder.get(convertView, R.id.layout_myarea_flower);
		LinearLayout layout_myarea_sing = (LinearLayout) ViewHolder.get(convertView, R.id.layout_myarea_sing);
		LinearLayout layout_myarea_message = (LinearLayout) ViewHolder.get(convertView, R.id.layout_myarea_message);
		LinearLayout layout_myarea_chorus_time = (LinearLayout) ViewHolder.get(convertView, R.id.layout_myarea_chorus_time);
		TextView item_myarea_chorus_new = (TextView) ViewHolder.get(convertView, R.id.item_myarea_chorus_new);
		TextView item_myarea_chorus_time = (TextView) ViewHolder.get(convertView, R.id.item_myarea_chorus_time);
		
		// Params are reset on every bind so a reused view always has the left panel filling the
		// row and the right panel at mRightWidth.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		myarea_item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		myarea_item_right.setLayoutParams(lp2);
		
		ShareSongItem shareSongItem = (ShareSongItem) list.get(position);
		textView_item_myarea_song.setText(shareSongItem.getM_SongName());
		textView_myarea_item_audition.setText(shareSongItem.getM_Tim() + "");
		// Re-attached on every bind so the captured position belongs to the row now shown, not to
		// an earlier row of this recycled view.
		myarea_item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(deleteListener != null){
					deleteListener.onRightItemClick(v, position);
				}
			}
		});
		
		// Both visibility states are set in every case because the view may be reused from a row
		// whose description was shown. In mode 4, a null or empty description hides the line
		// instead of leaving a blank gap.
		if(songType == 4){
			String request = shareSongItem.getM_Describe();
			if(TextUtils.isEmpty(request)){
				textView_myarea_item_info.setVisibility(View.GONE);
			}else{
				textView_myarea_item_info.setVisibility(View.VISIBLE);
				textView_myarea_item_info.setText(request);
			}
		}else{
			textView_myarea_item_info.setVisibility(View.GONE);
		}
		
		if(songType == 7){
			String picUrl = shareSongItem.getM_PicUrl();
			// Any pending Volley request for this reused view is kept in a tag under the view's
			// own id. It is cancelled and the tag cleared first, so an older response cannot draw
			// the previous row's picture here.
			Object oldRequest = imageView_myarea_collect_head.getTag(R.id.imageView_myarea_collect_head);
			if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
			imageView_myarea_collect_head.setTag(R.id.imageView_myarea_collect_head, null);
			if(!TextUtils.isEmpty(picUrl)){
				// Asks for the picture scaled to at most 200 by 200 pixels, with pic_sq_small
				// shown while loading and on error. The returned container is stored in the tag so
				// the next bind can cancel it.
				imageView_myarea_collect_head.setTag(R.id.imageView_myarea_collect_head, mImageLoader.get(picUrl, ImageLoader.getImageListener(imageView_myarea_collect_head, R.drawable.pic_sq_small, R.drawable.pic_sq_small), 200, 200));
			}else{
				// With no URL, no request is made and the placeholder is set directly.
				imageView_myarea_collect_head.setImageResource(R.drawable.pic_sq_small);
			}
			// These three views are hidden in every other mode, so they must be shown again here
			// in case a reused view came in hidden.
			imageView_myarea_collect_head.setVisibility(View.VISIBLE);
			imageView_item_collect_star.setVisibility(View.VISIBLE);
			textView_item_myarea_singer.setVisibility(View.VISIBLE);
			textView_item_myarea_singer.setText(shareSongItem.getM_NickName());
		}else{
			imageView_myarea_collect_head.setVisibility(View.GONE);
			imageView_item_collect_star.setVisibility(View.GONE);
			textView_item_myarea_singer.setVisibility(View.GONE);
		}
		
		// Mode 6 shows the chorus block and hides the flower and comment blocks, and every other
		// mode does the reverse. The chorus texts are not rewritten outside mode 6; they stay
		// inside their hidden containers.
		if(songType == 6){
			item_myarea_chorus_sing.setText(shareSongItem.getM_Chours() + "");
			layout_myarea_flower.setVisibility(View.GONE);
			layout_myarea_message.setVisibility(View.GONE);
			layout_myarea_sing.setVisibility(View.VISIBLE);
			layout_myarea_chorus_time.setVisibility(View.VISIBLE);
			// The fixed label prefix is joined to getM_Newest() by string concatenation, so a null
			// value would appear as the text null.
			item_myarea_chorus_new.setText("最新接唱：" + shareSongItem.getM_Newest());
			
			String time = GetTimeUtil.getTime(shareSongItem.getM_Time());
			item_myarea_chorus_time.setText(time);
			
		}else{
			textView_myarea_item_flower.setText(shareSongItem.getM_Flowers() + "");
			layout_myarea_flower.setVisibility(View.VISIBLE);
			layout_myarea_message.setVisibility(View.VISIBLE);
			textView_myarea_item_message.setText(shareSongItem.getM_CommentCount() + "");
			layout_myarea_sing.setVisibility(View.GONE);
			layout_myarea_chorus_time.setVisibility(View.GONE);
			
		}
		
		return convertView;
	}
	
	/**
	 * Null until setOnRightItemClickListener is called. The click handler checks for null first.
	 */
	private onRightItemClickListener deleteListener;
	
	public interface onRightItemClickListener{
		void onRightItemClick(View v, int position);
	}
	
	public void setOnRightItemClickListener(onRightItemClickListener deleteListener){
		this.deleteListener = deleteListener;
	}

}
