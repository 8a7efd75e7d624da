/*
 * TextView whose text can be built from coloured pieces. Each MKTextViewInfo supplies a string and
 * a colour; the pieces are joined, and a ForegroundColorSpan covers each piece's range. Two
 * variants take colour resource ids, one of them writing into another view v, while
 * setTextByCustom takes raw RGB values. setTextSize is overridden to use pixels.
 */
package com.belnolia.HappyKTVM.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MKTextView extends TextView {

    public MKTextView(Context context) {
        super(context);
    }

    public MKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MKTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * One coloured text piece; the Context constructor ignores its argument and gives an empty
     * string with colour 0.
     */
    public static class MKTextViewInfo
    {
    	public MKTextViewInfo(Context context)
    	{
    		str = "";
    		color = 0;
    	}
    	
    	public MKTextViewInfo(String str,int color)
    	{
    		this.str = str;
    		this.color = color;
    	}
    	
    	public String str; 
    	public int color;
    }
    
    /**
     * Works on v, not on this view, and resolves each color as a resource id. A null list returns
     * false; an empty list sets empty text and returns true. Each str must be non-null, since its
     * length is read.
     */
    public boolean setText(ArrayList<MKTextViewInfo> info,MKTextView v,Context context)
    {
    	if(info != null)
    	{
    		String total = "";
    		for(MKTextViewInfo tinfo:info)
    		{
    			total += tinfo.str;
    		}
    		v.setText(total);
    		SpannableStringBuilder builder = new SpannableStringBuilder(v.getText().toString()); 
    		//ForegroundColorSpan和BackgroundColorSpan，分别设置文字颜色和背景色 
    		int i = 0;
    		int pos = 0;
    		// pos is the running start offset: pieces "ab" and "cde" get spans [0,2) and [2,5),
    		// exclusive at both ends so text inserted at an edge is not coloured.
    		for(MKTextViewInfo tinfo:info)
    		{
    			ForegroundColorSpan acolor = new ForegroundColorSpan(context.getResources().getColor(tinfo.color));
    			builder.setSpan(acolor, pos, pos + tinfo.str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			pos = pos + tinfo.str.length();
    			i++;
    		}
    		v.setText(builder);
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * Same joining as the resource variants, but applied to this view and with color as a raw RGB
     * integer.
     */
    public boolean setTextByCustom(List<MKTextViewInfo> info)
    {
    	if(info != null)
    	{
    		String total = "";
    		for(MKTextViewInfo tinfo:info)
    		{
    			total += tinfo.str;
    		}
    		setText(total);
    		SpannableStringBuilder builder = new SpannableStringBuilder(getText().toString()); 
    		//ForegroundColorSpan和BackgroundColorSpan，分别设置文字颜色和背景色 
    		int i = 0;
    		int pos = 0;
    		for(MKTextViewInfo tinfo:info)
    		{
    			// color为RGB值，补足6位后加上不透明的alpha
    			String color = String.format("%06X", tinfo.color & 0xFFFFFF);
    			// 0x12AB34 becomes "12AB34" and then "#FF12AB34"; any alpha bits in the input were
    			// already dropped by the mask.
    			color = "#FF"+color;
    			ForegroundColorSpan acolor = new ForegroundColorSpan(Color.parseColor(color));
    			builder.setSpan(acolor, pos, pos + tinfo.str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			pos = pos + tinfo.str.length();
    			i++;
    		}
    		setText(builder);
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    
    public boolean setText(ArrayList<MKTextViewInfo> info,Context context)
    {
    	if(info != null)
    	{
    		String total = "";
    		for(MKTextViewInfo tinfo:info)
    		{
    			total += tinfo.str;
    		}
    		setText(total);
    		SpannableStringBuilder builder = new SpannableStringBuilder(getText().toString()); 
    		//ForegroundColorSpan和BackgroundColorSpan，分别设置文字颜色和背景色 
    		int i = 0;
    		int pos = 0;
    		for(MKTextViewInfo tinfo:info)
    		{
    			ForegroundColorSpan acolor = new ForegroundColorSpan(context.getResources().getColor(tinfo.color));
    			builder.setSpan(acolor, pos, pos + tinfo.str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			pos = pos + tinfo.str.length();
    			i++;
    		}
    		setText(builder);
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    @Override
    public void setTextSize(float size) {    
    	// Sizes are taken as pixels instead of scaled pixels, so setTextSize(24) gives 24 px
    	// whatever the font scale; MKTextAnimationGroup relies on this.
    	super.setTextSize(TypedValue.COMPLEX_UNIT_PX ,size) ;   
    }
    
}
