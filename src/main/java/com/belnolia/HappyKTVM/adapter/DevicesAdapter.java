/*
 * Turns a list of string maps into rows showing a name and an IP, inflating item_devices only when
 * no row is passed in for reuse. The list is held by reference, so changes the caller makes appear
 * after notifyDataSetChanged. Positions double as item ids.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 搜索到的电视列表, 每项含device_name, device_ip, device_port
 */
public class DevicesAdapter extends BaseAdapter {

	private List<Map<String, String>> list;
	private Context context;

	public DevicesAdapter(List<Map<String, String>> list, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_devices, parent, false);
		}
		// The lookups run on every call, because a reused row may still hold another device's
		// text.
		TextView textView_devices_name = ViewHolder.get(convertView, R.id.textView_devices_name);
		TextView textView_devices_ip = ViewHolder.get(convertView, R.id.textView_devices_ip);
		Map<String, String> map = list.get(position);
		// A missing key yields null, which TextView shows as empty text; device_port is never
		// displayed.
		textView_devices_name.setText(map.get("device_name"));
		textView_devices_ip.setText(map.get("device_ip"));
		return convertView;
	}
}
