/*
 * Subclasses the platform number picker without changing its behaviour, adding only the
 * constructor used when inflating from XML.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 数字滚轮（年、月选择），沿用系统 NumberPicker
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
