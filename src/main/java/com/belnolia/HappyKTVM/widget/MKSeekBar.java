/*
 * Plain SeekBar subclass that only forwards the three standard constructors, so it behaves like
 * the platform widget.
 */
package com.belnolia.HappyKTVM.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MKSeekBar extends SeekBar {


	public MKSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MKSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKSeekBar(Context context) {
		super(context);
	}

}
