/*
 * Binds ShareSongItem records into item_home_point_chorus rows showing song, nickname, chorus
 * count, VIP badge, an optional description and a head picture. The picture comes from a Volley
 * ImageLoader over MyImageCache, with the request container tagged on the view so a recycled row
 * cancels it. Each row's sing button starts PointPlaySongActivity with an intent filled by
 * SkipUtils.readyToChorusPointPlay for that row's item.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.PointPlaySongActivity;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.customview.UserVipView;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class HomePointChorusAdapter extends BaseAdapter {
	private List<Object> list = null;
	private Context context = null;
	private ImageLoader mImageLoader = null;

	public HomePointChorusAdapter(List<Object> list, Context context, RequestQueue mRequestQueue) {
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_point_chorus, parent, false);
		}
		TextView textView_chorus_song = ViewHolder.get(convertView, R.id.textView_chorus_song);
		TextView textView_chorus_singer = ViewHolder.get(convertView, R.id.textView_chorus_singer);
		ImageView imageView_chorus_head = ViewHolder.get(convertView, R.id.imageView_chorus_head);
		UserVipView imageView_chorus_level = ViewHolder.get(convertView, R.id.imageView_chorus_level);

		Button button_chorus_sing = ViewHolder.get(convertView, R.id.button_chorus_sing);
		TextView textView_chorus_count = ViewHolder.get(convertView, R.id.textView_chorus_count);
		LinearLayout layout_chorus_info = ViewHolder.get(convertView, R.id.layout_chorus_info);
		TextView textView_chorus_info = ViewHolder.get(convertView, R.id.textView_chorus_info);

		// Every element must be a ShareSongItem, or this cast throws ClassCastException.
		final ShareSongItem shareSongItem = (ShareSongItem) list.get(position);
		textView_chorus_song.setText(shareSongItem.getM_SongName());
		textView_chorus_singer.setText(shareSongItem.getM_NickName());
		// Example: a count of 5 is shown as "5人合过".
		textView_chorus_count.setText(shareSongItem.getM_Chours() + "人合过");
		imageView_chorus_level.initVipView(shareSongItem.getM_Vip());
		String describe = shareSongItem.getM_Describe();
		// Both branches set visibility, because a recycled row may carry the other state from its
		// previous item.
		if(TextUtils.isEmpty(describe)){
			layout_chorus_info.setVisibility(View.GONE);
		}else{
			textView_chorus_info.setText(describe);
			layout_chorus_info.setVisibility(View.VISIBLE);
		}
		
		String picUrl = shareSongItem.getM_PicUrl();
		Object oldRequest = imageView_chorus_head.getTag(R.id.imageView_chorus_head);
		// Cancels the load still pending from this view's previous item and clears the tag before
		// a new request is made.
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		imageView_chorus_head.setTag(R.id.imageView_chorus_head, null);
		// With an empty URL no request is made, and the head image shows the default picture.
		if (!TextUtils.isEmpty(picUrl)) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView_chorus_head,
					R.drawable.pic_sq_small, R.drawable.pic_sq_small);
			// Requests the image at the px200 dimension truncated to int, and keeps the container
			// as the tag for the next bind to cancel.
			imageView_chorus_head.setTag(R.id.imageView_chorus_head, mImageLoader.get(picUrl, listener, (int) context.getResources().getDimension(R.dimen.px200),
					(int) context.getResources().getDimension(R.dimen.px200)));
		} else {
			imageView_chorus_head.setImageResource(R.drawable.pic_sq_small);
		}

		// A fresh listener is set on each bind, so the button always acts on the item currently
		// shown, not one from before recycling.
		button_chorus_sing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PointPlaySongActivity.class);
				SkipUtils.readyToChorusPointPlay(intent, shareSongItem);
				// Launched from the adapter's context, with the intent already filled with this
				// row's song data.
				context.startActivity(intent);
			}
		});

		return convertView;
	}

}
