/*
 * Caches a row's child views by id in a SparseArray stored as the row's tag, so findViewById runs
 * only once for each id that is found.
 */
package com.belnolia.HappyKTVM.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用ViewHolder：在convertView的tag里缓存其子view，按id查找一次后复用
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag must be unset or this SparseArray; any other tag makes this cast fail.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
