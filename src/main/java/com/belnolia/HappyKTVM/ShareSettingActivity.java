/*
 * Shows the share-setting layout; clickButton(View) finishes the activity, returning to the screen
 * beneath.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class ShareSettingActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_setting);
	}
	
	public void clickButton(View view){
		finish();
	}
}
