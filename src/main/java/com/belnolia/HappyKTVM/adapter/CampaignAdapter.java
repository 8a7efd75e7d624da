/*
 * Shows each RankItem as a single image row, loading its small picture through a Volley
 * ImageLoader backed by MyImageCache. getView cancels any request still stored on the recycled
 * image view before starting a new one or showing a fallback. notifyDataSetChanged(List) replaces
 * the backing list.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.RankItem;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class CampaignAdapter extends BaseAdapter 
{
	/**
	 * Elements are cast to RankItem in getView.
	 */
	private List<Object> list; // 活动
	private Context context;
	private ImageLoader mImageLoader;
		
	public CampaignAdapter(List<Object> list, Context context, RequestQueue mRequestQueue) 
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
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) 
		{
			// With a null root, the layout attributes on the row's root element are not applied
			// against the ListView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_campaign, null);
				
		}
		
		ImageView imageView_campaign = ViewHolder.get(convertView, R.id.imageView_campaign);
		
		RankItem rankItem = (RankItem) list.get(position);
		
		String picUrl = rankItem.getM_SmallPicUrl();
		// Cancels the request left from the view's earlier item, so a stale image cannot land on
		// this row.
		Object oldRequest = imageView_campaign.getTag(R.id.imageView_campaign);
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		imageView_campaign.setTag(R.id.imageView_campaign, null);
		if(!TextUtils.isEmpty(picUrl))
		{
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView_campaign, R.drawable.pic_camp_default, R.drawable.pic_camp_default);
			// The picture is decoded to at most 250×250, with pic_camp_default shown while loading
			// and on error.
			imageView_campaign.setTag(R.id.imageView_campaign, mImageLoader.get(picUrl, imageListener, 250, 250));
		}
		else
		{
			// An empty URL shows pic_sq_small, not the campaign default used by the loading path.
			imageView_campaign.setImageResource(R.drawable.pic_sq_small);
		}
		
		return convertView;
	}
	
	public void notifyDataSetChanged(List<Object> rankList)
	{
		this.list = rankList;
		notifyDataSetChanged();
		
	}
}
