/*
 * Popup holding a ListView whose adapter reads mActionItems. addAction appends an item and
 * refreshes the list. A click closes the popup, then calls the listener with the item and its
 * position. Subclasses change how a row looks by overriding getItemView, which the adapter calls
 * for every row.
 */
package com.belnolia.HappyKTVM.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字菜单弹窗(如排行榜的"全部/MV"筛选): 竖排显示各ActionItem, 点击后关闭并回调其位置
 */
public class MorePopup extends PopupWindow {

	protected Context mContext;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;
	/**
	 * The adapter reads mActionItems directly, so it must be notified after each change, as
	 * addAction does.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mActionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mActionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItemView(mActionItems.get(position), convertView);
		}
	};

	public MorePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		setWidth(width);
		setHeight(height);
		// Focusable and outside-touchable, together with the background set below, lets a tap
		// outside the popup close it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.rgb(38, 31, 43)));
		ListView listView = new ListView(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes before the listener runs.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		setContentView(listView);
	}

	/** 一项的视图: 文字(带图标) */
	protected View getItemView(ActionItem item, View convertView) {
		// Reuses the row view when the list passes one back. The cast assumes the view came from
		// this method.
		TextView textView = convertView == null ? new TextView(mContext) : (TextView) convertView;
		// 10dp in pixels. For example, at density 2 this gives 20 px of vertical padding and 40 px
		// of horizontal padding.
		int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		textView.setPadding(padding * 2, padding, padding * 2, padding);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(16);
		textView.setText(item.mTitle);
		// The icon goes to the left of the text. A null drawable shows text only.
		textView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
		return textView;
	}

	public void addAction(ActionItem action) {
		// A null item is ignored.
		if (action != null) {
			mActionItems.add(action);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * 显示在view下方
	 */
	public void show(View view) {
		// Anchored below the view's bottom-left corner.
		showAsDropDown(view);
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
