/*
 * Plain View subclass that forwards the three standard constructors and adds no behaviour of its
 * own.
 */
package com.belnolia.HappyKTVM.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MKView extends View {

	public MKView(Context context) {
		super(context);
	}

	public MKView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
