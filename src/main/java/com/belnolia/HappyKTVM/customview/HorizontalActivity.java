/*
 * An activity base that finishes on a left-to-right swipe, recording where the touch went down and
 * judging the gesture when it lifts; every event is still passed on to the views.
 */
package com.belnolia.HappyKTVM.customview;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * 可横向右滑返回的FragmentActivity：手指从左向右滑过屏幕宽度的1/3（且以横向为主）时关闭当前界面
 */
public class HorizontalActivity extends FragmentActivity {
	private float mDownX, mDownY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			float dy = Math.abs(ev.getY() - mDownY);
			// On a 1080-pixel-wide screen the threshold is 360: 400 to the right with 150 vertical
			// drift finishes the activity, while 400 with 250 does not.
			if (dx > getResources().getDisplayMetrics().widthPixels / 3 && dy < dx / 2) {
				finish();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
