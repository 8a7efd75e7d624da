/*
 * Inherits the grid that measures all its rows to fit inside a scrolling parent, and adds only the
 * two constructors.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 推荐列表的网格，和GridViewForScrollView一样展开全部行（放在首页的滚动视图里）
 */
public class RecommendGridView extends GridViewForScrollView {

	public RecommendGridView(Context context) {
		super(context);
	}

	public RecommendGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
