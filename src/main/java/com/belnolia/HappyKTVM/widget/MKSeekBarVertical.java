package com.belnolia.HappyKTVM.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is 0 and the top is the maximum. It is drawn rotated by
 * -90 degrees and maps touches along its height.
 */
public class MKSeekBarVertical extends SeekBar {

	public MKSeekBarVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The thumb is placed from the swapped size, so lay out again.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int h = getHeight() - getPaddingLeft() - getPaddingRight();
			if (h > 0) {
				float pos = (getHeight() - getPaddingLeft() - event.getY()) / h;
				int progress = Math.round(Math.max(0f, Math.min(1f, pos)) * getMax());
				if (progress != getProgress()) {
					super.setProgress(progress);
					onSizeChanged(getWidth(), getHeight(), 0, 0);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		}
		return true;
	}
}
