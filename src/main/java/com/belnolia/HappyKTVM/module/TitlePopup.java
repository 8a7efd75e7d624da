/*
 * MorePopup variant with a white background whose rows show only each item's icon and ignore the
 * title. Rows are ImageViews with 8dp padding, reused when the list passes one back.
 */
package com.belnolia.HappyKTVM.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 图标选择弹窗(涂鸦的笔刷/颜色/线宽): 竖排显示各ActionItem的图标, 点击后关闭并回调
 */
public class TitlePopup extends MorePopup {

	public TitlePopup(Context context, int width, int height) {
		super(context, width, height);
		// Replaces the dark background set by the superclass constructor.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	@Override
	protected View getItemView(ActionItem item, View convertView) {
		// The cast assumes a recycled view was created by this override.
		ImageView imageView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		imageView.setPadding(padding, padding, padding, padding);
		imageView.setImageDrawable(item.mDrawable);
		return imageView;
	}
}
