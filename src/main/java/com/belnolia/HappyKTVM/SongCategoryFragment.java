/*
 * Only inflates fragment_song_category with attachToRoot false, leaving the adding to the fragment
 * manager; the fragment keeps no state.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 歌曲分类：儿歌、红歌、影视、戏曲、民歌、老歌。布局里的点击(selectSong、clickReturn、clickButton)由宿主Activity处理
 */
public class SongCategoryFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_song_category, container, false);
	}
}
