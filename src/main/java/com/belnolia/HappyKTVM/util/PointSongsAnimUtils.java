/*
 * Builds a flying-icon effect. createAnimLayout lays a transparent full-size layer over the
 * window's decor view. addViewToAnimLayout places a view on that layer at a start position given
 * by its margins. getAnimationSet then moves, shrinks and fades the view toward a target view.
 */
package com.belnolia.HappyKTVM.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 点歌时歌曲图标飞向已点图标的动画
 */
public class PointSongsAnimUtils {

	/**
	 * 在Activity最上层加一个透明的全屏FrameLayout, 放飞行的图标
	 */
	public static FrameLayout createAnimLayout(Activity activity) {
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(activity);
		animLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		animLayout.setBackgroundResource(android.R.color.transparent);
		// Adding the layer to the decor view puts it above the activity's content, so the icon can
		// cross any part of the screen.
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 把view放到动画层的location(屏幕坐标)处
	 */
	public static View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = location[0];
		lp.topMargin = location[1];
		vg.addView(view, lp);
		return view;
	}

	/**
	 * 从start_location飞到target所在位置, 同时缩小淡出
	 */
	public static AnimationSet getAnimationSet(View target, int duration, int[] start_location) {
		int[] end_location = new int[2];
		target.getLocationInWindow(end_location);
		AnimationSet set = new AnimationSet(false);
		// The move is a delta from the start point: a start of (100, 800) and a target of (600,
		// 50) translate by (500, -750).
		set.addAnimation(new TranslateAnimation(0, end_location[0] - start_location[0], 0,
				end_location[1] - start_location[1]));
		// Scaling pivots on the view's top-left corner and shrinks it to 30% by the end.
		set.addAnimation(new ScaleAnimation(1f, 0.3f, 1f, 0.3f));
		set.addAnimation(new AlphaAnimation(1f, 0.5f));
		set.setDuration(duration);
		// With fillAfter off, the view returns to its unanimated state once the set ends.
		set.setFillAfter(false);
		return set;
	}
}
