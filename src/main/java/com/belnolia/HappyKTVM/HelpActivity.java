/*
 * Help screen whose clickButton handler closes the activity on the return button. Each of the four
 * help entries opens WebViewActivity with a title and a UrlControl url, and the coin and VIP
 * entries also pass a type extra.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnolia.HappyKTVM.dataservice.UrlControl;

public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}

	public void clickButton(View v) {
		// The intent is only filled in and started by the four help cases. The return case and
		// unknown ids leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.imageView_help_return:
			finish();
			break;

		case R.id.help_honor_desc:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("title", "勋章说明");
			intent.putExtra("url", UrlControl.m_HonorDesUrl);
			startActivity(intent);
			break;
			
		case R.id.help_coin_desc:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("title", "金币说明");
			intent.putExtra("url", UrlControl.m_ConinDesUrl);
			intent.putExtra("type", "coin");
			startActivity(intent);
			break;
			
		case R.id.help_vip_desc:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("title", "VIP会员特权");
			intent.putExtra("url", UrlControl.m_VipDesUrl);
			intent.putExtra("type", "vip");
			startActivity(intent);
			break;
			
		case R.id.help_more:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("title", "更多帮助");
			intent.putExtra("url", UrlControl.m_MoreHelpUrl);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
