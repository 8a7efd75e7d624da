/*
 * Only inflates fragment_point without attaching it, leaving the adding to the fragment manager;
 * there is no state or logic here.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 点歌页: 搜索, 新歌/热歌/推荐/历史, 明星/分类. 按钮由MainActivity的onClick方法处理.
 */
public class PointFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_point, container, false);
	}
}
