/*
 * Fills item_content_recommend rows from ShareSongItem entries with a numbered song title, a cover
 * image and an MV badge. Covers load through a Volley ImageLoader backed by MyImageCache, with
 * pic_sq_small as the placeholder. notifyDataSetChanged(List) swaps the backing list and redraws.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class ContentRecommendAdapter extends BaseAdapter 
{
	/**
	 * Elements are cast to ShareSongItem in getView.
	 */
	private List<Object> list = null; // 推荐歌曲
	private Context context = null;
	private ImageLoader mImageLoader = null;
	
	public ContentRecommendAdapter(List<Object> list, Context context, RequestQueue mRequestQueue)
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_content_recommend, parent, false);
		}
			
		TextView textView_item_recommend = ViewHolder.get(convertView, R.id.textView_item_recommend);
		
		ImageView imageView_item_pic = ViewHolder.get(convertView, R.id.imageView_item_pic);		
		ImageView imageView_item_mv = ViewHolder.get(convertView, R.id.imageView_item_mv);
		
		ShareSongItem shareSongItem = (ShareSongItem) list.get(position);
		 
		// Only a flag of 1 shows the badge; the else branch hides it again on recycled rows.
		if(shareSongItem.getM_MvFlag() == 1) // 是否有MV
		{
			imageView_item_mv.setVisibility(View.VISIBLE);
		}
		else
		{
			imageView_item_mv.setVisibility(View.GONE);
		}
		
		// Numbering starts at 3: position 0 shows "3.<song>" and position 5 shows "8.<song>".
		textView_item_recommend.setText((position+3)+"."+shareSongItem.getM_SongName());
		
		// The listener shows pic_sq_small while loading and on error, then sets the loaded bitmap
		// on the view.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView_item_pic, R.drawable.pic_sq_small, R.drawable.pic_sq_small);
	    // Decode size is capped at the px344 dimension. The returned container is not kept, so
	    // this request is not cancelled when the row is recycled.
	    mImageLoader.get(shareSongItem.getM_PicUrl(), listener, (int)context.getResources().getDimension(R.dimen.px344), (int)context.getResources().getDimension(R.dimen.px344));

		return convertView;
	}
	
	/**
	 * Replaces the list reference with newList, then refreshes the ListView.
	 */
	public void notifyDataSetChanged(List<Object> newList) 
	{
		this.list = newList;
		notifyDataSetChanged();
		
	}

}
