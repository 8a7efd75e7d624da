/*
 * A frame layout that inflates point_view into itself and shows a number through setTextNumber.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;

/**
 * 点的view
 *
 */
public class PointView extends FrameLayout {
	private TextView textView_number;
	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		View layout = LayoutInflater.from(context).inflate(R.layout.point_view,this);
		textView_number = (TextView)layout.findViewById(R.id.textView_number);
	}

	public void setTextNumber(String num){
		textView_number.setText(num);
	}
	@Override
	public void setVisibility(int visibility) {
		textView_number.setVisibility(visibility);
	}
}
