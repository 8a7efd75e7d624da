/*
 * Shows other users' entries in item_chorus_otherlist rows: an avatar, nickname, score with a
 * points suffix, flower and play counters, a VIP badge drawn by UserVipView, an MV icon and a time
 * formatted by GetTimeUtil. Only the first row gets the high-score mark, so the caller must pass
 * the list with the entry meant to get it first. The avatar is loaded through Volley, and each
 * bind cancels the view's earlier request before starting a new one.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.customview.UserVipView;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.util.GetTimeUtil;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class OtherListAdapter extends BaseAdapter {

	/**
	 * Held by reference. Every element must be a ShareSongItem, because getView casts each one
	 * without a check.
	 */
	private List<Object> list;
	private Context context;
	private ImageLoader mImageLoader;

	public OtherListAdapter(List<Object> list, Context context,
			RequestQueue mRequestQueue) {
		super();
		this.list = list;
		this.context = context;
		this.mImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(context));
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_chorus_otherlist, parent, false);
		}
		ImageView imageView_otherlist_head = (ImageView) ViewHolder.get(convertView, R.id.imageView_otherlist_head);
		ImageView imageView_otherlist_mv = (ImageView) ViewHolder.get(convertView, R.id.imageView_otherlist_mv);
		TextView textView_otherlist_name = (TextView) ViewHolder.get(convertView, R.id.textView_otherlist_name);
		TextView textView_otherlist_score = (TextView) ViewHolder.get(convertView, R.id.textView_otherlist_score);
		TextView textView_otherlist_flower = (TextView) ViewHolder.get(convertView, R.id.textView_otherlist_flower);
		TextView textView_otherlist_audition = (TextView) ViewHolder.get(convertView, R.id.textView_otherlist_audition);
		TextView textView_otherlist_time = (TextView) ViewHolder.get(convertView, R.id.textView_otherlist_time);
		ImageView imageView_otherlist_highscore = (ImageView) ViewHolder.get(convertView, R.id.imageView_otherlist_highscore);
		UserVipView imageView_chorus_vip = (UserVipView) ViewHolder.get(convertView, R.id.imageView_chorus_vip);
		
		ShareSongItem shareSongItem = (ShareSongItem) list.get(position);
		// Only position 0 shows the high-score mark. Both states are set because a recycled view
		// may have been row 0 before.
		if(position == 0){
			imageView_otherlist_highscore.setVisibility(View.VISIBLE);
		}else{
			imageView_otherlist_highscore.setVisibility(View.GONE);
		}
		textView_otherlist_name.setText(shareSongItem.getM_NickName());
		// The score is followed by the 分 (points) suffix, so a score of 95 is shown as 95分.
		textView_otherlist_score.setText(new StringBuilder().append(shareSongItem.getM_Score()).append("分").toString());
		textView_otherlist_flower.setText(shareSongItem.getM_Flowers() + "");
		textView_otherlist_audition.setText(shareSongItem.getM_Tim() + "");
		imageView_chorus_vip.initVipView(shareSongItem.getM_Vip());
		
		// Only a flag of exactly 1 shows the MV icon. Any other value, including 0, hides it,
		// which also resets a recycled view that showed it.
		if(shareSongItem.getM_MvFlag() == 1){
			imageView_otherlist_mv.setVisibility(View.VISIBLE);
		}else{
			imageView_otherlist_mv.setVisibility(View.GONE);
		}
		String picUrl = shareSongItem.getM_PicUrl();
		// A pending request from this view's earlier row is cancelled and its tag cleared, so a
		// slow response cannot draw the wrong avatar here.
		Object oldRequest = imageView_otherlist_head.getTag(R.id.imageView_otherlist_head);
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		imageView_otherlist_head.setTag(R.id.imageView_otherlist_head, null);
		if(!TextUtils.isEmpty(picUrl)){
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView_otherlist_head, R.drawable.pic_sq_small, R.drawable.pic_sq_small);
			// The size limit comes from dimen px167, which getDimension returns in pixels as a
			// float. The cast drops any fraction, so 167.5 becomes 167. The container is kept in
			// the tag so the next bind can cancel it.
			imageView_otherlist_head.setTag(R.id.imageView_otherlist_head, mImageLoader.get(picUrl, imageListener, (int)context.getResources().getDimension(R.dimen.px167), (int)context.getResources().getDimension(R.dimen.px167)));
		}else{
			// With no URL, no request is made and the placeholder is shown at once.
			imageView_otherlist_head.setImageResource(R.drawable.pic_sq_small);
		}
		
		String time = GetTimeUtil.getTime(shareSongItem.getM_Time());
		textView_otherlist_time.setText(time);
		return convertView;
	}

}
