/*
 * Pages over a prebuilt list of fragments. The base class saves the state of fragments scrolled
 * away and removes them, and calls getItem again when a page comes back; getItem returns the same
 * instance from the list.
 */
package com.belnolia.HappyKTVM.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 相片预览的翻页适配器，每页一个 PhotoPreviewFragment
 */
public class PhotoPreAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> list;

	public PhotoPreAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
