/*
 * Swaps text colour and size on a group of MKTextView entries keyed by integer slots as focus
 * moves. Set registers an entry with focused and unfocused values. FocusChange(num) applies the
 * focused look to every entry with that num and restores the unfocused look on entries that were
 * focused before, which it finds through each entry's status flag.
 */
package com.belnolia.HappyKTVM.widget;

import java.util.ArrayList;
import java.util.List;

public class MKTextAnimationGroup {

	private List<MKColorAnimationGroupStruct> mMKColorAnimationGroupStruct = new ArrayList<MKColorAnimationGroupStruct>();
	
	private class MKColorAnimationGroupStruct
	{
		int colorfocus;
		int sizefocus;
		int colorunfocus;
		int sizeunfocus;
		int num;
		MKTextView context;
		int status;  //0为未执行动画， 1为执行动画;
	};
	
	public MKTextAnimationGroup()
	{
		Clear();
	}
	
	/**
	 * Negative num is refused with false; the colours are resource ids and the sizes are pixels,
	 * as FocusChange applies them.
	 */
	public boolean Set(MKTextView context, int num, int sizefocus,int sizeunfocus, int colorfocus,int colorunfocus)
	{
		boolean ret = false;
		if(num >= 0)
		{
			MKColorAnimationGroupStruct tMKColorAnimationGroupStruct = new MKColorAnimationGroupStruct();
			tMKColorAnimationGroupStruct.num = num;
			tMKColorAnimationGroupStruct.colorfocus = colorfocus;
			tMKColorAnimationGroupStruct.sizefocus = sizefocus;
			tMKColorAnimationGroupStruct.colorunfocus = colorunfocus;
			tMKColorAnimationGroupStruct.sizeunfocus = sizeunfocus;
			tMKColorAnimationGroupStruct.context = context;
			tMKColorAnimationGroupStruct.status = 0;
			mMKColorAnimationGroupStruct.add(tMKColorAnimationGroupStruct);
			ret = true;
		}
		return ret;
	}
	
	public boolean Clear()
	{
		mMKColorAnimationGroupStruct.clear();
		
		return true;
	}
	
	public boolean FocusChange(int num)
	{
		
		int numpos = 0;
		if(mMKColorAnimationGroupStruct != null)
		{
			for(MKColorAnimationGroupStruct tMKColorAnimationGroupStruct:mMKColorAnimationGroupStruct)
			{
				if(tMKColorAnimationGroupStruct.num == num)
				{
					tMKColorAnimationGroupStruct.status = 1;
					mMKColorAnimationGroupStruct.set(numpos, tMKColorAnimationGroupStruct);
					if(tMKColorAnimationGroupStruct.context != null)
					{
						// The colour id is resolved through the view's own resources; the size
						// goes to MKTextView.setTextSize, which treats it as pixels, so a
						// sizefocus of 32 means 32 px.
						tMKColorAnimationGroupStruct.context.setTextColor(tMKColorAnimationGroupStruct.context.getResources().getColor(tMKColorAnimationGroupStruct.colorfocus));
						tMKColorAnimationGroupStruct.context.setTextSize(tMKColorAnimationGroupStruct.sizefocus);
					}
				}
				else if(tMKColorAnimationGroupStruct.status == 1)
				{
					tMKColorAnimationGroupStruct.status = 0;
					mMKColorAnimationGroupStruct.set(numpos, tMKColorAnimationGroupStruct);
					if(tMKColorAnimationGroupStruct.context != null)
					{
						tMKColorAnimationGroupStruct.context.setTextColor(tMKColorAnimationGroupStruct.context.getResources().getColor(tMKColorAnimationGroupStruct.colorunfocus));
						tMKColorAnimationGroupStruct.context.setTextSize(tMKColorAnimationGroupStruct.sizeunfocus);
					}
				}
				numpos++;
			}
			return true;
		}
		return false;
	}

}
