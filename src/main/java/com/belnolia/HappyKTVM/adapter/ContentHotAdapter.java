/*
 * Shows UserItem entries as ranked user rows: name, fan count, level through MKUserLevelView, VIP
 * through UserVipView, and an avatar loaded by a Volley ImageLoader with MyImageCache. The
 * constructor copies the rank digit drawables once, and getView picks two of them to show ranks 1
 * to 99. The list is set only in the constructor, so changes must go into that list followed by
 * notifyDataSetChanged.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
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
import com.belnolia.HappyKTVM.customview.MKUserLevelView;
import com.belnolia.HappyKTVM.customview.UserVipView;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class ContentHotAdapter extends BaseAdapter 
{
	/**
	 * getView casts every element to UserItem.
	 */
	private List<Object> list = null; // 用户
	private Context context = null;
	private ImageLoader mImageLoader = null;
	
	private TypedArray arrRankNums;
	/**
	 * Indexed by a single decimal digit in getView, so at least ten drawables are needed.
	 */
	private Drawable[] rankNums;
	
	public ContentHotAdapter(List<Object> list, Context context, RequestQueue mRequestQueue)
	{
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(context));
		
		// Digits are copied out once so that getView does no resource lookups; the typed array is
		// recycled right after and not read again.
		arrRankNums = context.getResources().obtainTypedArray(R.array.arrRankNums);
		rankNums = new Drawable[arrRankNums.length()];
		for(int i=0; i<arrRankNums.length(); i++)
		{
			rankNums[i] = arrRankNums.getDrawable(i);
		}
		arrRankNums.recycle();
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
			// With a null root, the root layout attributes of item_content_hot are not resolved
			// against the ListView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_content_hot, null);
		}
			
		TextView textView_hot_name = ViewHolder.get(convertView, R.id.textView_hot_name);
		TextView textView_hot_follows = ViewHolder.get(convertView, R.id.textView_hot_follows);
		
		ImageView imageView_hot_head = ViewHolder.get(convertView, R.id.imageView_hot_head);
		
		ImageView imageView_rank_first = ViewHolder.get(convertView, R.id.imageView_rank_first); // 十位
		ImageView imageView_rank_second = ViewHolder.get(convertView, R.id.imageView_rank_second); // 个位
		
		UserVipView imageView_content_hot_level = ViewHolder.get(convertView, R.id.imageView_content_hot_level);
		
		MKUserLevelView layout_exp_container = ViewHolder.get(convertView, R.id.layout_exp_container);
		
		UserItem userItem = (UserItem)list.get(position);
		
		textView_hot_name.setText(userItem.getM_UserName());
		// The fan count is shown with 人关注 appended.
		textView_hot_follows.setText(userItem.getM_Fans() + "人关注");
		
		layout_exp_container.initLevelView(userItem.getM_Level());
		imageView_content_hot_level.initVipView(userItem.getM_Vip());
		
		String picUrl = userItem.getM_PhotoUrl();
		// Cancels the avatar request left from this view's previous item, then clears the tag.
		Object oldRequest = imageView_hot_head.getTag(R.id.imageView_hot_head);
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		imageView_hot_head.setTag(R.id.imageView_hot_head, null);
		if(!TextUtils.isEmpty(picUrl))
		{
		   ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView_hot_head, R.drawable.pic_sq_small, R.drawable.pic_sq_small);
	       // The decode size is capped at the px250 dimension; the container is kept in the tag
	       // for cancelling on the next bind.
	       imageView_hot_head.setTag(R.id.imageView_hot_head, mImageLoader.get(picUrl,listener,(int)context.getResources().getDimension(R.dimen.px250),(int)context.getResources().getDimension(R.dimen.px250)));
		}
		else
		{
		   imageView_hot_head.setImageResource(R.drawable.pic_sq_small);
		}
		
		
		// Rank is position+1 split into tens and units: position 9 gives 1 and 0, position 98
		// gives 9 and 9. Position 99 and beyond would need a third digit, so they take the else
		// branch.
		if(position < 99)
		{
			int rankOne = (position+1)/10;
			int rankTwo = (position+1)%10;
			
			imageView_rank_first.setImageDrawable(rankNums[rankOne]);
			imageView_rank_second.setImageDrawable(rankNums[rankTwo]);
		}
		else
		{
			// Clears both digits so a recycled row does not show an earlier rank.
			imageView_rank_first.setImageDrawable(null);
			imageView_rank_second.setImageDrawable(null);
		}

		return convertView;
	}
	
	
}
