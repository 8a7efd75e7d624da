/*
 * Maps each entry to a grid cell built from item_home_point, reusing a passed-in cell when there
 * is one. The item id is the position, and getItem returns the raw map.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 点歌首页的分类网格：每格一张图("image")和一个名称("text")
 */
public class HomePointAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;

	public HomePointAdapter(List<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_point, parent, false);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.imageView_home_point_item);
		TextView textView = ViewHolder.get(convertView, R.id.textView_home_point_item);
		Map<String, Object> map = list.get(position);
		// The casts require image to hold a Drawable and text to hold a String, or getView throws
		// ClassCastException. A missing entry casts as null and leaves the cell without a picture
		// or text.
		imageView.setImageDrawable((Drawable) map.get("image"));
		textView.setText((String) map.get("text"));
		return convertView;
	}
}
