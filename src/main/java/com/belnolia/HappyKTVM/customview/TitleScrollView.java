package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时把scrollY回调出去的ScrollView，用于悬浮标题栏
 */
public class TitleScrollView extends ScrollView {
	private OnScrollListener onScrollListener;

	public interface OnScrollListener {
		public void onScroll(int scrollY);
	}

	public TitleScrollView(Context context) {
		super(context);
	}

	public TitleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}
}
