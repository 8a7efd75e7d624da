/*
 * Keeps views registered under integer slots and animates them as focus moves from slot to slot.
 * Set appends entries, Clear empties the list, and FocusChange(num) walks the list in insertion
 * order. Matching entries are marked active and either grow to their scale factors (type 0) or
 * spin once (type 1). Entries that were active before are marked inactive and, in type 0, shrink
 * back to normal size. The per-entry status flag is the only state carried from one FocusChange
 * call to the next.
 */
package com.belnolia.HappyKTVM.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.belnolia.HappyKTVM.util.MKLog;

import java.util.ArrayList;
import java.util.List;

public class MKScaleAnimationGroup {

	private List<ScaleAnimationGroupStruct> mScaleAnimationGroupStruct = new ArrayList<ScaleAnimationGroupStruct>();
	
	private AnimationSet animationSet;
	
	/**
	 * Set once in the constructor; FocusChange starts animations only for 0 and 1, and any other
	 * value just updates status flags.
	 */
	private int mScaleType; //0为放大 1为旋转
	private Handler mHandler = new Handler() {  
        public void handleMessage(Message msg) { 
        	try {
        		switch (msg.what) {
                case 1:
                	((View) msg.obj).setAlpha(1.0f);
                	break;
                case 2:
                	((View) msg.obj).setAlpha(0.0f);
                default:
                    break;
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }  
    };
	
	private class ScaleAnimationGroupStruct
	{
		
		float scalex;
		float scaley;
		int num;
		View context;
		int time;
		int timedown;
		int status;  //0为未执行动画， 1为执行动画;
	};
	
	public MKScaleAnimationGroup(int ScaleType)
	{
		mScaleType = ScaleType;
		Clear();
	}
	
	/**
	 * Negative num is refused with false; duplicates are not checked, so several views sharing a
	 * num all animate together in type 0.
	 */
	public boolean Set(View context, int num, float scalex, float scaley , int time,int timedown)
	{
		boolean ret = false;
		if(num >= 0)
		{
			ScaleAnimationGroupStruct tScaleAnimationGroupStruct = new ScaleAnimationGroupStruct();
			tScaleAnimationGroupStruct.num = num;
			tScaleAnimationGroupStruct.scalex = scalex;
			tScaleAnimationGroupStruct.scaley = scaley;
			tScaleAnimationGroupStruct.time = time;
			tScaleAnimationGroupStruct.timedown = timedown;
			tScaleAnimationGroupStruct.status = 0;
			tScaleAnimationGroupStruct.context = context;
			mScaleAnimationGroupStruct.add(tScaleAnimationGroupStruct);
			ret = true;
		}
		return ret;
	}
	
	public boolean Clear()
	{
		mScaleAnimationGroupStruct.clear();
		
		return true;
	}
	
	
	/**
	 * After a full pass it returns true, but in type 1 it returns true as soon as the first
	 * matching entry starts rotating, so entries later in the list are not visited on that call.
	 */
	public boolean FocusChange(int num)
	{
		
		int numpos = 0;
		if(mScaleAnimationGroupStruct != null)
		{
			for(ScaleAnimationGroupStruct tScaleAnimationGroupStruct:mScaleAnimationGroupStruct)
			{
				if(tScaleAnimationGroupStruct.num == num)
				{
					tScaleAnimationGroupStruct.status = 1;
					// set writes the same object back at its own index; ArrayList.set is not a
					// structural change, so the running for-each iterator does not throw.
					mScaleAnimationGroupStruct.set(numpos, tScaleAnimationGroupStruct);
					MKLog.w("ScaleAnimationGroup", "FocusChange startAnimation bigger num = "+ tScaleAnimationGroupStruct.num);
					
					if(mScaleType == 0)
					{
						// Scales from normal size to scalex/scaley around the view's centre (pivot
						// 0.5 of its own width and height); scalex 1.2 with time 200 grows the
						// view by 20 percent over 200 ms.
						ScaleAnimation tempScaleAnimation = new ScaleAnimation(1.0f,tScaleAnimationGroupStruct.scalex,1.0f,tScaleAnimationGroupStruct.scaley ,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
						tempScaleAnimation.setDuration(tScaleAnimationGroupStruct.time);
						tempScaleAnimation.setFillEnabled(true);
						// Fill-after keeps the enlarged final frame once the animation ends, so
						// the view stays big until the shrink animation replaces it.
						tempScaleAnimation.setFillAfter(true);
						tempScaleAnimation.setFillEnabled(true);
						if(tScaleAnimationGroupStruct.context != null)
						{
							tScaleAnimationGroupStruct.context.startAnimation(tempScaleAnimation);
						}
						MKLog.w("ScaleAnimationGroup", "FocusChange startAnimation bigger");
						MKLog.w("ScaleAnimationGroup", "FocusChange startAnimation time"+tScaleAnimationGroupStruct.time);
						MKLog.w("ScaleAnimationGroup", "FocusChange startAnimation scalex"+tScaleAnimationGroupStruct.scalex);
						MKLog.w("ScaleAnimationGroup", "FocusChange startAnimation scaley"+tScaleAnimationGroupStruct.scaley);
					}
					else if(mScaleType == 1)
					{
						Animation tempScaleAnimation;
						animationSet = new AnimationSet(true);  
				        tempScaleAnimation = new RotateAnimation(0, 360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				        tempScaleAnimation.setDuration(tScaleAnimationGroupStruct.time);
				        
				        animationSet.addAnimation(tempScaleAnimation);
				        tScaleAnimationGroupStruct.context.startAnimation(animationSet);
				        return true;
					}
					
				}
				else if(tScaleAnimationGroupStruct.status == 1)
				{
					tScaleAnimationGroupStruct.status = 0;
					mScaleAnimationGroupStruct.set(numpos, tScaleAnimationGroupStruct);
					MKLog.w("ScaleAnimationGroup", "FocusChange startAnimation small num = "+ tScaleAnimationGroupStruct.num);
					if(mScaleType == 0)
					{
						// Mirror of the grow step: from scalex/scaley back to 1.0 over the same
						// time, held with fill-after so the view settles at normal size.
						ScaleAnimation tempScaleAnimation = new ScaleAnimation(tScaleAnimationGroupStruct.scalex,1.0f,tScaleAnimationGroupStruct.scaley,1.0f ,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
						tempScaleAnimation.setDuration(tScaleAnimationGroupStruct.time);
						tempScaleAnimation.setFillEnabled(true);
						tempScaleAnimation.setFillAfter(true);
						tempScaleAnimation.setFillEnabled(true);
						tScaleAnimationGroupStruct.context.startAnimation(tempScaleAnimation);
					}
				}
				numpos++;
			}
			return true;
		}
		return false;
	}

}
