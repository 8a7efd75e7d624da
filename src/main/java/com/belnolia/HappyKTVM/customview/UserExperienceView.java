/*
 * Shows a whole number as a row of digit images. The constructor turns arrRankNums into Drawables
 * once. initExperience then clears the row and adds one fixed-size ImageView per decimal digit,
 * using the digit as its index into that array.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.belnolia.HappyKTVM.R;

/**
 * 用户体验值view
 */
public class UserExperienceView extends LinearLayout {

	private Context context;
	private Drawable[] rankNums;
	private TypedArray arrRankNums;
	/**
	 * Icon sizes come from dimens px60 and px67. MARGIN_LEFT is 0, so the padding and margin set
	 * from it change nothing.
	 */
	private final int ICON_WIDTH;
	private final int ICON_HEIGHT;
	private final int MARGIN_LEFT;

	public UserExperienceView(Context context) {
		this(context, null, 0);
	}

	public UserExperienceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserExperienceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		ICON_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px60);
		ICON_HEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.px67);
		MARGIN_LEFT = 0;
		setPadding(-MARGIN_LEFT, 0, 0, 0);
		arrRankNums = context.getResources().obtainTypedArray(R.array.arrRankNums);
		rankNums = new Drawable[arrRankNums.length()];
		for (int i = 0; i < arrRankNums.length(); i++) {
			rankNums[i] = arrRankNums.getDrawable(i);
		}
		// The drawables are copied out before recycle, since the TypedArray cannot be read
		// afterwards.
		arrRankNums.recycle();
	}

	/**
	 * 初始化体验值
	 */
	public void initExperience(int experience) {
		removeAllViews();
		String experience_str = String.valueOf(experience);
		// For example, 305 becomes "305" and adds rankNums[3], rankNums[0] and rankNums[5]. A
		// negative number fails, because Integer.valueOf("-") throws NumberFormatException. The
		// array needs ten entries, one for each digit 0 to 9.
		for (int i = 0; i < experience_str.length(); i++) {
			String num = experience_str.substring(i, i + 1);
			addView(getIconView(Integer.valueOf(num)));
		}
	}

	/**
	 * 数字图片
	 */
	private ImageView getIconView(int i) {
		ImageView view = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ICON_WIDTH, ICON_HEIGHT);
		params.leftMargin = MARGIN_LEFT;
		view.setLayoutParams(params);
		// CENTER_INSIDE only shrinks an image that is too large and keeps its aspect ratio.
		view.setScaleType(ScaleType.CENTER_INSIDE);
		view.setImageDrawable(rankNums[i]);
		return view;
	}

}
