/*
 * Binds a list of ShareSongItem entries to rows of the item_content_upload layout, and marks the
 * first 99 rows with a two-digit rank built from preloaded digit images. The constructor copies
 * the digit drawables out of a typed array once, so that getView only has to index into rankNums.
 * Each call to getView reuses the row view if one is given, fills in the song, user, score,
 * flowers, count, VIP level, MV badge and time, and then loads the avatar through a Volley
 * ImageLoader backed by MyImageCache. notifyDataSetChanged(List) swaps in a new backing list and
 * refreshes the list view.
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
import com.belnolia.HappyKTVM.customview.UserVipView;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.util.GetTimeUtil;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class BeforeCampAdapter extends BaseAdapter 
{
	/**
	 * getView casts every element to ShareSongItem, so any other type in this list throws
	 * ClassCastException when its row is drawn.
	 */
	private List<Object> list; // 歌曲
	private Context context;
	private ImageLoader mImageLoader = null;
	
	private TypedArray arrRankNums;
	/**
	 * Indexed by a decimal digit (0–9) in getView, so the arrRankNums resource needs at least ten
	 * entries.
	 */
	private Drawable[] rankNums;
		
	public BeforeCampAdapter(List<Object> list, Context context, RequestQueue mRequestQueue) 
	{
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(context));
	
		// The drawables are read once here and the array is recycled right after, so arrRankNums
		// is not read again after the constructor.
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
			// Inflating against parent without attaching it lets the row's root layout params be
			// resolved by the ListView, which attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_content_upload, parent, false);
				
		}
		
		ImageView imageView_upload_head = ViewHolder.get(convertView, R.id.imageView_upload_head);
		ImageView imageView_upload_mv = ViewHolder.get(convertView, R.id.imageView_upload_mv);
		
		TextView textView_upload_song = ViewHolder.get(convertView, R.id.textView_upload_song); // 歌名
		TextView textView_upload_user = ViewHolder.get(convertView, R.id.textView_upload_user); // 用户名
		TextView textView_upload_score = ViewHolder.get(convertView, R.id.textView_upload_score); // 得分
		
		TextView textView_content_flower = ViewHolder.get(convertView, R.id.textView_content_flower); // 鲜花
		TextView textView_content_audition = ViewHolder.get(convertView, R.id.textView_content_audition); // 试听
		TextView textView_content_time = ViewHolder.get(convertView, R.id.textView_content_time); // 时间
		
		UserVipView imageView_upload_level = ViewHolder.get(convertView, R.id.imageView_upload_level); // 用户VIP等级
		
		ImageView imageView_rank_first = ViewHolder.get(convertView, R.id.imageView_rank_first); // 十位
		ImageView imageView_rank_second = ViewHolder.get(convertView, R.id.imageView_rank_second); // 个位
		
		ShareSongItem shareSongItem = (ShareSongItem)list.get(position);
		
		textView_upload_song.setText(shareSongItem.getM_SongName());
		textView_upload_user.setText(shareSongItem.getM_NickName());
		// The score is shown with the unit 分 appended.
		textView_upload_score.setText(shareSongItem.getM_Score() + "分");

		// Concatenating with "" makes a String, so the CharSequence overload of setText is used
		// and the number is not taken as a resource id.
		textView_content_flower.setText(shareSongItem.getM_Flowers() + "");
		textView_content_audition.setText(shareSongItem.getM_Tim() + ""); 
		
		imageView_upload_level.initVipView(shareSongItem.getM_Vip());
		
		// Only a flag of exactly 1 shows the MV badge; both branches set visibility because a
		// recycled row may still show the previous item's state.
		if(shareSongItem.getM_MvFlag()==1) 
		{
			imageView_upload_mv.setVisibility(View.VISIBLE);
		}
		else
		{
			imageView_upload_mv.setVisibility(View.GONE);
		}
		
		String time = GetTimeUtil.getTime(shareSongItem.getM_Time()); // 时间处理
		textView_content_time.setText(time);
		
		String picUrl = shareSongItem.getM_PicUrl();
		// The previous Volley request is kept in the view's tag; cancelling it stops a late
		// response for an earlier item from overwriting this recycled row's image.
		Object oldRequest = imageView_upload_head.getTag(R.id.imageView_upload_head);
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		imageView_upload_head.setTag(R.id.imageView_upload_head, null);
		if(!TextUtils.isEmpty(picUrl))
		{
		   ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView_upload_head, R.drawable.pic_sq_small, R.drawable.pic_sq_small);
	       // The returned ImageContainer is stored in the tag so the next bind of this view can
	       // cancel it; the decoded size is capped at the px220 dimension.
	       imageView_upload_head.setTag(R.id.imageView_upload_head, mImageLoader.get(shareSongItem.getM_PicUrl(),listener,(int)context.getResources().getDimension(R.dimen.px220),(int)context.getResources().getDimension(R.dimen.px220)));
		}
		else
		{
		   imageView_upload_head.setImageResource(R.drawable.pic_sq_small);
		}
		
		// Rank is position+1, split into tens and units: position 0 gives 0 and 1, position 41
		// gives 4 and 2, and position 98 gives 9 and 9. Ranked rows hide the score and time.
		if(position < 99)
		{
			int rankOne = (position+1)/10;
			int rankTwo = (position+1)%10;
			
			imageView_rank_first.setImageDrawable(rankNums[rankOne]);
			imageView_rank_second.setImageDrawable(rankNums[rankTwo]);
			
			textView_upload_score.setVisibility(View.GONE);
			textView_content_time.setVisibility(View.GONE);
		}
		else
		{
			// Rows past 99 drop both digits and show the score and time again, so a recycled row
			// does not keep an old rank.
			imageView_rank_first.setImageDrawable(null);
			imageView_rank_second.setImageDrawable(null);
			
			textView_upload_score.setVisibility(View.VISIBLE);
			textView_content_time.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Replaces the list reference rather than copying into it, then redraws.
	 */
	public void notifyDataSetChanged(List<Object> totalList)
	{
		this.list = totalList;
		notifyDataSetChanged();
	}
}
