/*
 * Shows a history of HistoryAccount entries. Each row has device info and user id on the left and
 * the sync date on the right. Rows reuse their two text views through a Cache object stored as the
 * view's tag.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.HistoryAccount;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SyncAccountHistoryAdapter extends BaseAdapter{
	private List<HistoryAccount> m_List;
	private Context m_Context;
	/**
	 * Keeps a row's two text views so recycled rows skip findViewById.
	 */
	private final class Cache{
		private TextView leftTextView;
		private TextView rightTextView;
	}
	/**
	 * Formats dates as year.month.day in the default time zone. A single instance is shared by all
	 * rows.
	 */
	SimpleDateFormat m_Format = new SimpleDateFormat("yyyy.MM.dd");
	public SyncAccountHistoryAdapter(List<HistoryAccount> list, Context c){
		m_List = list;
		m_Context = c;
	}

	@Override
	public int getCount() {
		return m_List.size();
	}

	@Override
	public Object getItem(int position) {
		return m_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView left, right;
		Cache cache;
		if (convertView == null) {
			convertView = LayoutInflater.from(m_Context).inflate(R.layout.sync_account_item, parent, false);
			left = (TextView) convertView.findViewById(R.id.textview_left);
			right = (TextView) convertView.findViewById(R.id.textview_right);
			cache = new Cache();
			cache.leftTextView = left;
			cache.rightTextView = right;
			convertView.setTag(cache);
		} else {
			// Recycled rows always carry a Cache, because every inflated row gets one before it is
			// returned.
			cache = (Cache) convertView.getTag();
			left = cache.leftTextView;
			right = cache.rightTextView;
		}
		HistoryAccount account = m_List.get(position);
		// The two values are joined with " : " between them.
		left.setText(account.getDevInfo() + " : " + account.getUserId());
		// Date(long) reads getSyncTime as milliseconds since the epoch.
		right.setText(m_Format.format(new Date(account.getSyncTime())));
		return convertView;
	}

}
