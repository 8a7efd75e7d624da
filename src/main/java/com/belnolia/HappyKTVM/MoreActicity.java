/*
 * Loads activity_more and places a new MoreFragment in layout_more_container on every onCreate.
 * clickButton closes the screen when the return image is tapped and ignores any other id.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.view.View;

import com.belnolia.HappyKTVM.customview.HorizontalActivity;

/**
 * “更多” 界面：标题栏下放 MoreFragment
 */
public class MoreActicity extends HorizontalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		getSupportFragmentManager().beginTransaction()
		.replace(R.id.layout_more_container, new MoreFragment())
		.commit();
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.imageView_more_return:
			finish();
			break;
		}
	}
}
