/*
 * Resizes a ListView to fit all its rows by multiplying the first row's measured height by the row
 * count and adding one divider between each pair of rows. For example, three 50 px rows with 2 px
 * dividers give 154. No rows gives height 0; a missing adapter leaves the height as it is.
 */
package com.belnolia.HappyKTVM.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {
	public static void setListViewHeightBasedOnChildren(ListView listView){
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter == null){
			return;
		}
		if(listAdapter.getCount() == 0){
			ViewGroup.LayoutParams emptyParams = listView.getLayoutParams();
			emptyParams.height = 0;
			listView.setLayoutParams(emptyParams);
			return;
		}
		View listItem = listAdapter.getView(0, null, listView);
		// Zero for both specs means unspecified, so the row reports the height it wants; every row
		// is assumed to match row 0.
		listItem.measure(0, 0);
		int totalHeight = listItem.getMeasuredHeight()*listAdapter.getCount();
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+(listView.getDividerHeight()*(listAdapter.getCount()-1));
		listView.setLayoutParams(params);
	}
}
