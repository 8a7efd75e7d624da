/*
 * Loads activity_rank and puts a RankFragment into its container on the first creation only. After
 * recreation the fragment manager restores the existing fragment, so no second copy is added.
 * clickReturn closes the screen for the return image.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 排行榜页面：承载RankFragment
 */
public class RankActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_rank_fragmentcontainer, new RankFragment()).commit();
		}
	}

	public void clickReturn(View v) {
		switch (v.getId()) {
		case R.id.imageView_rank_return:
			finish();
			break;
		default:
			break;
		}
	}
}
