package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belnolia.HappyKTVM.R;

/**
 * 会员标识：vip大于0显示会员图标，否则隐藏
 */
public class UserVipView extends ImageView {

	public UserVipView(Context context) {
		super(context);
	}

	public UserVipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initVipView(int vip) {
		if (vip > 0) {
			setImageResource(R.drawable.icon_vip);
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}
}
