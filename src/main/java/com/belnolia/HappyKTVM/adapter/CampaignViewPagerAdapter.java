/*
 * Serves prebuilt views as pages, with each page's key object being the view itself. A view is
 * added to the pager when its page is created and removed when the page is destroyed. A null list
 * gives no pages.
 */
package com.belnolia.HappyKTVM.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页挑战赛横幅：每页一个view
 */
public class CampaignViewPagerAdapter extends PagerAdapter {
	private List<View> list;

	public CampaignViewPagerAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view must not already have a parent when it is added, or addView throws.
		View view = list.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
