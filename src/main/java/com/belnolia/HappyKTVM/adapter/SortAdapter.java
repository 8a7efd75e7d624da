/*
 * Shows singers grouped by the first letter of their sort key, with a letter header on the first
 * row of each group. getView asks getSectionForPosition for the row's first character, then
 * getPositionForSection for the first row with that character, and shows the header only when the
 * two positions match. The list must already be ordered so that each letter's rows sit together.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.SingerModel;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

/**
 * 按拼音首字母分组的歌星列表，每组第一行显示字母标题
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SingerModel> list;
	private Context context;

	public SortAdapter(List<SingerModel> list, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_singer, parent, false);
		}
		TextView textView_catalog = ViewHolder.get(convertView, R.id.textView_sort_catalog);
		TextView textView_name = ViewHolder.get(convertView, R.id.textView_sort_singername);
		SingerModel model = list.get(position);
		// 该组的第一行显示首字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			textView_catalog.setVisibility(View.VISIBLE);
			textView_catalog.setText(model.getSortLetters());
		} else {
			// GONE is set explicitly because a recycled row may still show the header from an
			// earlier position. For sort letters A, A, B, row 1 maps to 'A', whose first row is 0,
			// so it gets no header; row 2 maps to 'B', first found at 2, so it does.
			textView_catalog.setVisibility(View.GONE);
		}
		textView_name.setText(model.getSingerName());
		return convertView;
	}

	/**
	 * 该行所在组的首字母（char值）
	 */
	public int getSectionForPosition(int position) {
		// Returns the first character's code, so 'B' gives 66; an empty sort string throws here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 首字母为section的第一行，没有时为-1
	 */
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first match, so each call may walk the whole list,
		// and getView makes one such scan per row.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
