/*
 * Toast subclass whose static factories all end in a new MKToast built from the context. Shorter
 * overloads fill in defaults: the three-argument makeText routes through makeText_2 with null
 * info, and overloads without deltax/deltay pass 0 and 0.
 */
package com.belnolia.HappyKTVM.widget;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public class MKToast extends Toast {

	/**
	 * Has the same signature as Toast.makeText and so hides it; calls written as MKToast.makeText
	 * with three arguments land here, not in the platform factory.
	 */
	public static Toast makeText(Context context, CharSequence sequence, int i) {
		return makeText_2(context, sequence, i);
	}

	public MKToast(Context context) {
		super(context);
	}
	
	public static MKToast makeText_2(Context context, CharSequence text, int duration)
	{
		return makeText(context,null,text,duration,0,0);
	}
	
	public static MKToast makeText(Context context,ArrayList<MKTextView.MKTextViewInfo> info, CharSequence text, int duration) {
		return makeText(context,info,text,duration,0,0);
	}
	
	/**
	 * Returns a new MKToast constructed from the context alone.
	 */
	public static MKToast makeText(Context context,ArrayList<MKTextView.MKTextViewInfo> info, CharSequence text, int duration,int deltax,int deltay) {
		MKToast result = new MKToast(context);
		
        return result;
    }
	
	public static MKToast makeImage(Context context, int resId, int duration) {
		return makeImage(context,resId,duration,0,0);
	}
	
	public static MKToast makeImage(Context context, int resId, int duration,int deltax,int deltay) {
		MKToast result = new MKToast(context);
		
        return result;
    }
	
	public static MKToast makeImageandText(Context context,ArrayList<MKTextView.MKTextViewInfo> info, CharSequence text, int resId,int duration) {
		return makeImageandText(context,info, text,resId,duration,0,0);
	}
	
	public static MKToast makeImageandText(Context context,ArrayList<MKTextView.MKTextViewInfo> info, CharSequence text, int resId,int duration,int deltax,int deltay) {
		MKToast result = new MKToast(context);
		
        return result;
    }
}
