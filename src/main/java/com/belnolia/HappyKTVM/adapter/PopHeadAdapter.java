/*
 * Shows each string of the list as one row of item_pop_head, reusing passed-in rows. Ids are
 * positions, and getItem returns the string.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;

import java.util.List;

/**
 * 弹出菜单的文字选项列表；列表由调用方持有，改动后调用 notifyDataSetChanged
 */
public class PopHeadAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;

	public PopHeadAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// item_pop_head's root must be a TextView, because the row is cast to one and its text is
		// replaced on every call, whether the row is new or reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_head, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
