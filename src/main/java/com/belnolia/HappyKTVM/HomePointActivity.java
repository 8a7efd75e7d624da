/*
 * Hosts three tab fragments (point, history, transcribe) under a row of title tabs. initList
 * creates the fragments once. initTabHost links each title child to its index. replaceFragment
 * restyles the tabs and swaps the chosen fragment into layout_homepoint_container, passing rankId
 * and rankType as its arguments. The intent's isTrans extra decides whether tab 2 or tab 0 opens
 * first. The two public methods take a View whose id selects the action: going back, searching, or
 * opening the demo voice recording.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.dataservice.IMKSystem;

import java.util.ArrayList;
import java.util.List;

public class HomePointActivity extends FragmentActivity {
	private Fragment mFragment = null;
	private Bundle bundle;
	private String[] arrHomePointTitles = null;
	private LinearLayout layout_homepoint_titlecontainer;
	private RelativeLayout[] arrTitles = null;
	private TextView[] arrUnderlines = null;
	private TextView[] arrLabels = null;
	private List<Fragment> list = null;
	private boolean isTrans = false;
	private int rankId = 0;
	private int rankType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_point);

		// Expects the intent to carry extras; a missing isTrans reads as false, and missing rank
		// values read as 0.
		bundle = getIntent().getExtras();
		isTrans = bundle.getBoolean("isTrans");
		rankId = bundle.getInt("rankId", 0);
		rankType = bundle.getInt("rankType", 0);
		// initList and the title array must be ready before initTabHost and replaceFragment, which
		// index into both.
		initList();
		arrHomePointTitles = getResources().getStringArray(
				R.array.arrHomePointTitles);
		layout_homepoint_titlecontainer = (LinearLayout) findViewById(R.id.layout_homepoint_titlecontainer);
		initTabHost();
		if (isTrans) {
			replaceFragment(2);
		} else {
			replaceFragment(0);
		}

	}

	private void initTabHost() {
		arrTitles = new RelativeLayout[arrHomePointTitles.length];
		arrUnderlines = new TextView[arrHomePointTitles.length];
		arrLabels = new TextView[arrHomePointTitles.length];
		// Assumes the title container has at least one child per title, each a RelativeLayout with
		// the label at child 0 and the underline at child 1.
		for (int i = 0; i < arrTitles.length; i++) {
			arrTitles[i] = (RelativeLayout) layout_homepoint_titlecontainer
					.getChildAt(i);
			arrTitles[i].setEnabled(true);
			// The tag stores the tab index, which the click listener reads back to pick the
			// fragment.
			arrTitles[i].setTag(i);
			arrLabels[i] = (TextView) arrTitles[i].getChildAt(0);
			arrLabels[i].setTextColor(Color.rgb(255, 255, 255));
			arrUnderlines[i] = (TextView) arrTitles[i].getChildAt(1);
			arrUnderlines[i].setBackgroundColor(Color.rgb(76, 49, 128));
			arrTitles[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tabIndex = (Integer) v.getTag();
					replaceFragment(tabIndex);
				}
			});
		}

		// Tab 0 starts selected: disabled so it cannot be clicked again, with a yellow label and
		// underline.
		arrTitles[0].setEnabled(false);
		arrLabels[0].setTextColor(Color.rgb(255, 255, 0));
		arrUnderlines[0].setBackgroundColor(Color.rgb(255, 255, 0));
	}

	private void initList() {
		list = new ArrayList<Fragment>();
		HomePointFragment pointFragment = new HomePointFragment();
		HomeHistoryFragment historyFragment = new HomeHistoryFragment();
		HomeTranscribeFragment transcribeFragment = new HomeTranscribeFragment();
		list.add(pointFragment);
		list.add(historyFragment);
		list.add(transcribeFragment);
	}

	private void replaceFragment(int tabIndex) {
		// First resets every tab to enabled with a white label and purple underline, then marks
		// only the chosen one.
		for (int j = 0; j < arrTitles.length; j++) {
			arrTitles[j].setEnabled(true);
			arrUnderlines[j].setBackgroundColor(Color.rgb(76, 49, 128));
			arrLabels[j].setTextColor(Color.rgb(255, 255, 255));
		}
		arrTitles[tabIndex].setEnabled(false);
		arrLabels[tabIndex].setTextColor(Color.rgb(255, 255, 0));
		arrUnderlines[tabIndex].setBackgroundColor(Color.rgb(255, 255, 0));
		Fragment fragment = list.get(tabIndex);
		// Reselecting the fragment already shown skips the transaction, so it is not replaced
		// again.
		if (mFragment != fragment) {
			Bundle bundle = new Bundle();
			bundle.putInt("rankId", rankId);
			bundle.putInt("rankType", rankType);
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_homepoint_container, fragment)
					.commit();
			mFragment = fragment;
		}

	}

	/**
	 * 返回首页
	 * 
	 * @param v
	 */
	public void BackToHome(View v) {
		// Only the back image finishes the activity; other ids are ignored.
		switch (v.getId()) {
		case R.id.imageView_content_back:
			finish();
			break;
		}

	}

	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.imageView_home_search:
			Intent intent = new Intent(HomePointActivity.this,
					HomePointSearchActivity.class);
			startActivity(intent);
			break;
		// Starts PointPlaySongActivity with fixed extras that point at demo.mus under
		// IMKSystem.ResFilePath in normal play mode.
		case R.id.textView_home_voicerecord:
			Intent intent2 = new Intent(HomePointActivity.this,
					PointPlaySongActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("songname", "清唱");
			bundle1.putInt("songindex", 100000000);
			bundle1.putString("singername", "DEMO");
			bundle1.putInt("shareindex", 0);
			bundle1.putString("songpath", IMKSystem.ResFilePath + "/demo.mus");
			bundle1.putString("playtype", "normal");
			intent2.putExtras(bundle1);
			startActivity(intent2);
			break;
		}
	}
}
