/*
 * Loads each album picture by its url into a grid cell through a Volley ImageLoader. The in-flight
 * request is tracked on the cell, so a reused cell drops its old load. getItem is typed to
 * PicInfo.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.util.MyImageCache;

import java.util.List;

/**
 * 相册网格：按 url 加载每张相片
 */
public class PhotoAlbumAdapter extends BaseAdapter {
	private List<UserItem.PicInfo> list;
	private Context context;
	private ImageLoader mImageLoader;

	public PhotoAlbumAdapter(List<UserItem.PicInfo> list, Context context, RequestQueue mRequestQueue) {
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(context));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserItem.PicInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_album, parent, false);
		}
		// The root of item_photo_album must itself be an ImageView for this cast to work.
		ImageView imageView = (ImageView) convertView;
		// The plain tag holds the cell's last request; cancelling it keeps a late reply for an
		// earlier position out of this cell.
		Object oldRequest = imageView.getTag();
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		imageView.setTag(null);
		// Decoded to at most 400 by 400, with pic_sq_small shown while loading and on error.
		imageView.setTag(mImageLoader.get(list.get(position).url, ImageLoader.getImageListener(imageView,
				R.drawable.pic_sq_small, R.drawable.pic_sq_small), 400, 400));
		return convertView;
	}
}
