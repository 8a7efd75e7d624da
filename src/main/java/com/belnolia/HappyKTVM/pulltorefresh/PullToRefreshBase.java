/*
 * Vertical LinearLayout with a hidden 48dp text header above a view that the subclass creates.
 * onInterceptTouchEvent starts a drag only when the finger moves down past the touch slop while
 * isReadyForPull is true. onTouchEvent then shows the header. If the finger lifts past the header
 * height, it sets the refreshing flag and calls onRefresh. While refreshing, no touches are
 * intercepted until onRefreshComplete clears the flag and hides the header.
 */
package com.belnolia.HappyKTVM.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：顶部一行提示文字 + 可刷新的view。内容在顶端时下拉超过阈值松手即回调onRefresh，
 * 刷新完成后调用onRefreshComplete收起提示。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	/**
	 * Finger travel is divided by this value. For example, 200 px of travel counts as a 100 px
	 * pull.
	 */
	private static final float FRICTION = 2.0f;

	protected T mRefreshableView;
	private TextView mHeaderView;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mInitialY;
	private boolean mIsBeingDragged = false;
	private boolean mPullToRefreshEnabled = true;
	private boolean mRefreshing = false;
	private OnRefreshListener mOnRefreshListener;
	protected OnLastItemVisibleListener mOnLastItemVisibleListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 48dp in pixels. For example, at density 3 this is 144 px, which is also the pull needed
		// to trigger a refresh.
		mHeaderHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setVisibility(GONE);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// This runs inside the base constructor, so subclass fields are not yet initialised when
		// createRefreshableView is called.
		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 makes the view fill the space below the header.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已在顶端，可以开始下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		mPullToRefreshEnabled = enable;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When pulling is disabled or a refresh is running, touches go straight to the child.
		if (!mPullToRefreshEnabled || mRefreshing)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only downward travel counts, and only while the content is at its top.
			if (ev.getY() - mInitialY > mTouchSlop && isReadyForPull())
				mIsBeingDragged = true;
			break;
		// Up, cancel and other actions end any drag.
		default:
			mIsBeingDragged = false;
			break;
		}
		// Returning true takes the rest of the gesture away from the child.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsBeingDragged)
			return super.onTouchEvent(ev);
		// For example, 300 px of travel gives a pull of 150. With a 144 px header, the text then
		// asks the user to release.
		int pull = (int) ((ev.getY() - mInitialY) / FRICTION);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mHeaderView.setVisibility(pull > 0 ? VISIBLE : GONE);
			mHeaderView.setText(pull >= mHeaderHeight ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// CANCEL never triggers a refresh, even past the threshold.
			if (pull >= mHeaderHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				// The header stays visible with the refreshing text until onRefreshComplete is
				// called.
				mRefreshing = true;
				mHeaderView.setText("正在刷新…");
				if (mOnRefreshListener != null)
					mOnRefreshListener.onRefresh();
			} else {
				mHeaderView.setVisibility(GONE);
			}
			break;
		}
		// Every event during a drag is consumed here.
		return true;
	}
}
