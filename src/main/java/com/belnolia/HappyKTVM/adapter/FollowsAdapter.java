/*
 * Binds a list of UserItem records into item_follows rows, showing the user name, VIP badge, level
 * view and a head picture. The picture is loaded through a Volley ImageLoader backed by
 * MyImageCache. The returned request container is stored as a tag on the image view, so when the
 * row is recycled the pending load is cancelled before the next one starts.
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
import com.belnolia.HappyKTVM.customview.MKUserLevelView;
import com.belnolia.HappyKTVM.customview.UserVipView;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class FollowsAdapter extends BaseAdapter {
	private List<Object> list = null;
	private Context context = null;
	private ImageLoader mImageLoader = null;

	public FollowsAdapter(List<Object> list, Context context, RequestQueue mRequestQueue) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_follows, parent, false);
		}

		TextView textView_follow_name = ViewHolder.get(convertView, R.id.textView_follow_name);
		ImageView imageView_follow_head = ViewHolder.get(convertView, R.id.imageView_follow_head);
		UserVipView imageView_follow_level = ViewHolder.get(convertView, R.id.imageView_follow_level);
		MKUserLevelView layout_exp_container = ViewHolder.get(convertView, R.id.layout_exp_container);

		// Every element must be a UserItem, or this cast throws ClassCastException.
		UserItem userItem = (UserItem) list.get(position);
		textView_follow_name.setText(userItem.getM_UserName());
		imageView_follow_level.initVipView(userItem.getM_Vip());
		layout_exp_container.initLevelView(userItem.getM_Level());

		// Cancels any request left from this view's previous item, so a late response cannot
		// overwrite the new user's picture.
		Object previousRequest = imageView_follow_head.getTag(R.id.imageView_follow_head);
		if (previousRequest instanceof ImageLoader.ImageContainer) {
			((ImageLoader.ImageContainer) previousRequest).cancelRequest();
		}
		final String picUrl = userItem.getM_PhotoUrl();
		// A null or empty URL skips the network entirely and shows the placeholder.
		if (!TextUtils.isEmpty(picUrl)) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView_follow_head,
					R.drawable.pic_sq_small, R.drawable.pic_sq_small);
			// Requests the image scaled to the px250 dimension truncated to int; the listener
			// shows pic_sq_small both while loading and on error.
			ImageLoader.ImageContainer container = mImageLoader.get(picUrl, listener,
					(int) context.getResources().getDimension(R.dimen.px250),
					(int) context.getResources().getDimension(R.dimen.px250));
			imageView_follow_head.setTag(R.id.imageView_follow_head, container);
		} else {
			// The tag is cleared so the next bind finds no container to cancel.
			imageView_follow_head.setTag(R.id.imageView_follow_head, null);
			imageView_follow_head.setImageResource(R.drawable.pic_sq_small);
		}
		return convertView;
	}

}
