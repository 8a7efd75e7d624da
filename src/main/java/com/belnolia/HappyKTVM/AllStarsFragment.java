/*
 * Supplies only the view for this screen: onCreateView inflates fragment_all_stars with
 * attachToRoot false, because the fragment manager adds the returned view to the container itself.
 * No state is kept here.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 明星分类：男歌手、女歌手、组合、全部。布局里的点击(selectSinger、clickReturn、clickButton)由宿主Activity处理
 */
public class AllStarsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_all_stars, container, false);
	}
}
