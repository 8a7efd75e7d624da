/*
 * An image view that shows loading by running loading_animation. The constructor loads and starts
 * the animation, so the view animates as soon as it exists. stopLoading clears it, and
 * startLoading starts the same loaded animation again.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belnolia.HappyKTVM.R;

/**
 * 自定义Progressbar
 * 
 */
public class MKProgressBar extends ImageView {
	Animation animation = null;

	public MKProgressBar(Context context) {
		this(context, null, 0);
	}

	public MKProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MKProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		animation = AnimationUtils.loadAnimation(context,
				R.anim.loading_animation);
		startAnimation(animation);
	}

	/**
	 * 开始加载动画
	 */
	public void startLoading() {
		if (animation != null) {
			startAnimation(animation);
		}
	}

	/**
	 * 关闭加载动画
	 */
	public void stopLoading() {
		clearAnimation();
	}

}
