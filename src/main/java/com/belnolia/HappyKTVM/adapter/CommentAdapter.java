/*
 * Shows Comment entries with one of two row layouts. When isReply is true the first row uses
 * item_comment and every later row uses item_comment_self; otherwise all rows use item_comment.
 * getViewTypeCount and getItemViewType report this split so the ListView only hands getView a
 * recycled row of the matching layout. Each bind sets name, content, reply count, formatted time
 * and avatar, and tapping the avatar opens MyAreaActivity for that comment's user.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.MyAreaActivity;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.Comment;
import com.belnolia.HappyKTVM.util.GetTimeUtil;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class CommentAdapter extends BaseAdapter 
{
	private List<Object> list; // 评论数据
	private Context context;
	private ImageLoader mImageLoader;
	/**
	 * Fixed at construction; together with the position, it decides the row layout.
	 */
	private boolean isReply;
	
	public CommentAdapter(List<Object> list, Context context, boolean isReply, RequestQueue mRequestQueue)
	{
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(context));
		this.isReply = isReply;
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
	public int getViewTypeCount() 
	{
		// Two view types let the ListView keep separate recycle pools, so a non-null convertView
		// always has the layout for its type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) 
	{
		// For example, with isReply true, position 0 gives type 0 and position 3 gives type 1;
		// with isReply false, every position gives type 0.
		return (isReply && position != 0) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Declared final so the avatar click listener below can capture it.
		final Comment comment = (Comment)list.get(position);
		
		if (convertView == null) 
		{
			// This test must stay identical to getItemViewType, because a non-null convertView is
			// reused without checking its layout.
			if(isReply && position != 0) 
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_self, parent, false);
				
			}
			else
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
					
			}
		}
		
		ImageView imageView_comment_head = ViewHolder.get(convertView, R.id.imageView_comment_head);
		TextView textView_comment_name = ViewHolder.get(convertView, R.id.textView_comment_name);
		TextView textView_comment_context = ViewHolder.get(convertView, R.id.textView_comment_context);
		
		TextView textView_comment_count = ViewHolder.get(convertView, R.id.textView_comment_count);
		TextView textView_comment_time = ViewHolder.get(convertView, R.id.textView_comment_time);
		
		textView_comment_name.setText(comment.getNickName());
		textView_comment_context.setText(comment.getContent());
		
		int count = comment.getReplyCount();
		// A count of 0 or less hides the label; 3 shows "3个回复".
		if(count > 0)
		{
			textView_comment_count.setText(count + "个回复");
			textView_comment_count.setVisibility(View.VISIBLE);
		}
		else
		{
			textView_comment_count.setVisibility(View.GONE);
		}
		
		textView_comment_time.setText(GetTimeUtil.getTime(comment.getTime()));
		
		String picUrl = comment.getAvatar();
		// Cancels the previous avatar request held in the tag so that a late response cannot
		// overwrite this row.
		Object oldRequest = imageView_comment_head.getTag(R.id.imageView_comment_head);
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		imageView_comment_head.setTag(R.id.imageView_comment_head, null);
		if(!TextUtils.isEmpty(picUrl))
		{
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView_comment_head, R.drawable.pic_sq_small, R.drawable.pic_sq_small);
			// The avatar is decoded to at most 200×200, using pic_sq_small while loading and on
			// error.
			imageView_comment_head.setTag(R.id.imageView_comment_head, mImageLoader.get(picUrl, imageListener, 200, 200));
		}
		else
		{
			imageView_comment_head.setImageResource(R.drawable.pic_sq_small);
		}
	
		// A new listener is set on each bind, replacing the one from the view's previous item, so
		// a tap always uses the comment shown.
		imageView_comment_head.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			   Intent intent = new Intent();
			   // The target activity receives the author's id under the "userid" extra.
			   intent.putExtra("userid", comment.getUserId());
			   intent.setClass(context, MyAreaActivity.class);
			   context.startActivity(intent);
			}
		});
		
		return convertView;
	}
}
