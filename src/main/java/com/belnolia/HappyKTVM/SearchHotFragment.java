/*
 * Only inflates fragment_search_hot with attachToRoot false, so the fragment manager adds it to
 * the container; nothing else happens here.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 搜索热词：点击热词按钮由宿主HomePointSearchActivity.clickButton填入搜索框
 */
public class SearchHotFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_hot, container, false);
	}
}
