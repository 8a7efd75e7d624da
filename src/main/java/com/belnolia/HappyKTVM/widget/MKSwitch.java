/*
 * Switch that records the last value passed to setChecked and returns it from getChecked; the
 * framework's toggle also goes through setChecked, so user toggles are tracked as well.
 */
package com.belnolia.HappyKTVM.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;

public class MKSwitch extends Switch {
	private String TAG = "MKSwitch";
	private View convertView;
	private FrameLayout offlayout,onlayout;
	private MKTextView offtext,ontext;
	private boolean m_setvalue = false;
	private String stron = "on";
	private String stroff = "off";
	
	public MKSwitch(Context context) {
		super(context);
		
	}
	
	public MKSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	public MKSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The value is stored before delegating, so getChecked matches whatever the widget was last
	 * set to.
	 */
	@Override
	public void setChecked(boolean value)
	{
		m_setvalue = value;
		super.setChecked(value);
	}
	
	public boolean getChecked()
	{
		return m_setvalue;
	}
	
}
