/*
 * Fills item_campaign_now rows from ShareSongItem entries: cover image, song name, nickname and a
 * vote value shown through UserExperienceView. Images load through a Volley ImageLoader with
 * MyImageCache, and each row's pending request is kept in the image view's tag so it can be
 * cancelled when the view is recycled. The list is only set in the constructor, so updates must go
 * into that same list object, followed by notifyDataSetChanged.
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
import com.belnolia.HappyKTVM.customview.UserExperienceView;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class CampaignNowAdapter extends BaseAdapter 
{
	/**
	 * Elements are cast to ShareSongItem in getView.
	 */
	private List<Object> list; // 歌曲
	private Context context;
	private ImageLoader mImageLoader = null;
	
	public CampaignNowAdapter(List<Object> list, Context context, RequestQueue mRequestQueue)
	{
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(context));
	}

	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) 
		{
			// Inflated against parent but not attached, so the row's root layout params are
			// resolved.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_campaign_now, parent, false);		
		}
		
		ImageView imageView_campaign_now_head = ViewHolder.get(convertView, R.id.imageView_campaign_now_head);
		
		TextView textView_campaign_now_song = ViewHolder.get(convertView, R.id.textView_campaign_now_song);
		TextView textView_campaign_now_singer = ViewHolder.get(convertView, R.id.textView_campaign_now_singer);
		
		UserExperienceView userExpView_campaign_vote = ViewHolder.get(convertView, R.id.userExpView_campaign_vote);
		
		ShareSongItem shareSongItem = (ShareSongItem)list.get(position);
		// The item's vote value is passed straight to initExperience for display.
		userExpView_campaign_vote.initExperience(shareSongItem.getM_Vote());
		
		String picUrl = shareSongItem.getM_PicUrl();
		// Cancels and clears the request from this view's previous item before binding the new
		// one.
		Object oldRequest = imageView_campaign_now_head.getTag(R.id.imageView_campaign_now_head);
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		imageView_campaign_now_head.setTag(R.id.imageView_campaign_now_head, null);
		if(!TextUtils.isEmpty(picUrl))
		{
		   ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView_campaign_now_head, R.drawable.pic_sq_small, R.drawable.pic_sq_small);
	       // Decode size is capped at the px220 dimension; the container is kept in the tag so the
	       // next bind can cancel it.
	       imageView_campaign_now_head.setTag(R.id.imageView_campaign_now_head, mImageLoader.get(shareSongItem.getM_PicUrl(),listener,(int)context.getResources().getDimension(R.dimen.px220),(int)context.getResources().getDimension(R.dimen.px220)));
		}
		else
		{
		   // Without a URL, the placeholder is set directly so no old image stays on a recycled
		   // row.
		   imageView_campaign_now_head.setImageResource(R.drawable.pic_sq_small);
		}
		
		// The texts are set on every bind, because recycled rows carry the previous item's values.
		textView_campaign_now_song.setText(shareSongItem.getM_SongName());
		textView_campaign_now_singer.setText(shareSongItem.getM_NickName());
		
		return convertView;
	}
	
}
