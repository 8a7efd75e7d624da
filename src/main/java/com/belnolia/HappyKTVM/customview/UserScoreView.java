package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;

/**
 * 演唱得分view: shows the score of a take in large type.
 */
public class UserScoreView extends TextView {

	public UserScoreView(Context context) {
		this(context, null);
	}

	public UserScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * 初始化得分
	 */
	public void initScore(int score) {
		setText(score + getResources().getString(R.string.point_play_score_unit));
	}
}
