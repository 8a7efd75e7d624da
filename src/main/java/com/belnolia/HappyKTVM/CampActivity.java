/*
 * Horizontal-style screen that puts CampaignFragment in its container and closes when the return
 * image is clicked.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.view.View;

import com.belnolia.HappyKTVM.customview.HorizontalActivity;

public class CampActivity extends HorizontalActivity {
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camp);

		getSupportFragmentManager().beginTransaction()
		.replace(R.id.layout_camp_new_container, new CampaignFragment())  
		.commit();
	}
	
	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void clickButton(View view) {
		// Only the return image is handled; other ids do nothing.
		switch (view.getId()) {
		case R.id.imageView_camp_return:
			finish();
			break;
		}
	}
}
