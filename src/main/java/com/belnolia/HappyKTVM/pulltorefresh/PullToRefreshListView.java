/*
 * Supplies a ListView as the pull-to-refresh body, tells the base class when a pull may start, and
 * reports when scrolling stops with the last row on screen. The list is its own scroll listener:
 * onScroll keeps mLastItemVisible current, and onScrollStateChanged reads it once scrolling ends.
 */
package com.belnolia.HappyKTVM.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新的ListView；滚动停在最后一项可见时回调OnLastItemVisibleListener（加载更多）
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	private boolean mLastItemVisible = false;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		// An empty list counts as being at the top, so a pull is allowed at once.
		if (mRefreshableView.getCount() == 0)
			return true;
		View first = mRefreshableView.getChildAt(0);
		// Ready only when the first row is adapter position 0 and its top has not moved above the
		// top padding, meaning the list is scrolled fully up.
		return mRefreshableView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first 8, visible 3 and total 11 gives 11 >= 11, so the last row is showing; an
		// empty list never counts.
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checking only at SCROLL_STATE_IDLE gives one callback when a scroll ends instead of one
		// per scroll frame.
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}
}
