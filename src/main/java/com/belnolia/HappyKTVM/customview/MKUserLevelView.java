/*
 * Shows a user level as a row of icons by breaking the level into units of 64, 16, 4 and 1.
 * initLevelView clears the row and asks getIconCount how many of each icon to show. It then adds
 * saturn, sun, moon and star icons in that order, each built by getIconView. For level 87 the row
 * is one saturn, one sun, one moon and three stars.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.util.ImageUtil;
import com.belnolia.HappyKTVM.widget.MKImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据等级字段设置等级图标
 * 
 */
public class MKUserLevelView extends LinearLayout {
	private Context m_Context;

	// 等级规则
	private final int SATURN_GRADE = 64;
	private final int SUN_GRADE = 16;
	private final int MOON_GRADE = 4;

	// 等级图标
	private final int SATURN_ICON = R.drawable.icon_saturn;
	private final int SUN_ICON = R.drawable.icon_sun;
	private final int MOON_ICON = R.drawable.icon_moon;
	private final int STAR_ICON = R.drawable.icon_smallstar;

	private final int ICON_WIDTH;
	private final int ICON_HEIGHT;
	private final int MARGIN_LEFT;

	public MKUserLevelView(Context context) {
		this(context, null, 0);
	}

	public MKUserLevelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MKUserLevelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Context = context;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		ICON_WIDTH = context.getResources().getDimensionPixelOffset(
				R.dimen.px45);
		ICON_HEIGHT = context.getResources().getDimensionPixelOffset(
				R.dimen.px45);
		MARGIN_LEFT = context.getResources().getDimensionPixelOffset(R.dimen.px1);
		// The negative left padding cancels the MARGIN_LEFT that getIconView puts before every
		// icon, so the first icon starts flush with the view's edge.
		setPadding(-MARGIN_LEFT, 0, 0, 0);
	}

	/**
	 * 根据等级获得对应数量的图标，并显示
	 * 
	 * @param level
	 */
	public void initLevelView(int level) {
		removeAllViews();
		MKImageView icon = null;
		// 获得每个等级图标的数量
		Map<String, Integer> map = getIconCount(level);
		// 开始添加图标
		for (int i = 0, size = map.get("satrun"); i < size; i++) {
			icon = getIconView(SATURN_ICON);
			addView(icon);
		}
		for (int i = 0, size = map.get("sun"); i < size; i++) {
			icon = getIconView(SUN_ICON);
			addView(icon);
		}
		for (int i = 0, size = map.get("moon"); i < size; i++) {
			icon = getIconView(MOON_ICON);
			addView(icon);
		}
		for (int i = 0, size = map.get("star"); i < size; i++) {
			icon = getIconView(STAR_ICON);
			addView(icon);
		}
	}

	private MKImageView getIconView(int resId) {
		MKImageView iconView = new MKImageView(m_Context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ICON_WIDTH, ICON_HEIGHT);
		lp.leftMargin = MARGIN_LEFT;
		iconView.setLayoutParams(lp);
		// CENTER_INSIDE keeps the icon's proportions and only shrinks it to fit the ICON_WIDTH by
		// ICON_HEIGHT box.
		iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconView.setImageBitmap(ImageUtil.readBitmapFromNativ(m_Context, resId));
		return iconView;
	}

	/**
	 * 根据等级获得对应数量的图标
	 * 
	 * @param level
	 * @return
	 */
	private Map<String, Integer> getIconCount(int level) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// Each count takes what the larger units leave. For 87: 87/64 gives 1 saturn, the
		// remaining 23 gives 1 sun, the remaining 7 gives 1 moon, and 3 stars are left. Level 0
		// gives all zeros and an empty row. Integer division truncates toward zero, so a level of
		// -5 gives a moon count of -1 and a star count of -1. The loops in initLevelView run zero
		// times for negative sizes, so nothing is shown.
		int satrunCount = level / SATURN_GRADE; // 土星数量
		int sunCount = (level - satrunCount * SATURN_GRADE) / SUN_GRADE; // 太阳数量
		int moonCount = (level - satrunCount * SATURN_GRADE - sunCount * SUN_GRADE)
				/ MOON_GRADE; // 月亮数量
		int starCount = (level - satrunCount * SATURN_GRADE - sunCount
				* SUN_GRADE - moonCount * MOON_GRADE); // 星星数量
		map.put("satrun", satrunCount);
		map.put("sun", sunCount);
		map.put("moon", moonCount);
		map.put("star", starCount);
		return map;
	}
}
