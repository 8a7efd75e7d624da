/*
 * Lists user notifications, one row per NotifyItem with sender, content and a minute-precision
 * time. Type 1 items show a fixed system label in place of the sender's nickname, and any other
 * type shows the nickname.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.NotifyItem;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通知列表：发送者（系统消息显示"系统消息"）、内容、时间
 */
public class UserMessageAdapter extends BaseAdapter {
	private List<Object> list;
	private Context context;
	/**
	 * One formatter is shared by all rows and gives year-month-day hour:minute text.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public UserMessageAdapter(List<Object> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view never asks getItem or getView for a
		// position.
		return list == null ? 0 : list.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_user_message, parent, false);
		}
		TextView textView_message_from = ViewHolder.get(convertView, R.id.textView_message_from);
		TextView textView_message_content = ViewHolder.get(convertView, R.id.textView_message_content);
		TextView textView_message_time = ViewHolder.get(convertView, R.id.textView_message_time);
		NotifyItem item = (NotifyItem) list.get(position);
		textView_message_from.setText(item.getM_NotifyType() == 1 ? "系统消息" : item.getM_FromNickName());
		textView_message_content.setText(item.getM_Content());
		// The stored time is taken as seconds and multiplied by 1000 for Date's milliseconds, e.g.
		// 1500 becomes 1500000; the L suffix makes the product a long.
		textView_message_time.setText(format.format(new Date(item.getM_Time() * 1000L)));
		return convertView;
	}
}
