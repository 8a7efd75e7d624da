/*
 * An ImageView subclass that adds nothing, with the constructors used from code and from XML
 * inflation.
 */
package com.belnolia.HappyKTVM.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图标用的ImageView
 */
public class MKImageView extends ImageView {

	public MKImageView(Context context) {
		super(context);
	}

	public MKImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
