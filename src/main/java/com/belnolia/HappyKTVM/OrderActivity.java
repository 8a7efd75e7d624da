/*
 * Reads orderType from the launching intent and hands it to a new OrderFragment through that
 * fragment's arguments bundle. The fragment is then placed in layout_order_main_container on every
 * onCreate, recreation included.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.view.View;

import com.belnolia.HappyKTVM.customview.HorizontalActivity;

/**
 * 商城界面：标题栏下放 OrderFragment；intent 里的 orderType（0配件，1Vip，2金币）交给它的 arguments
 */
public class OrderActivity extends HorizontalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		OrderFragment fragment = new OrderFragment();
		Bundle bundle = new Bundle();
		// An intent without orderType falls back to 0.
		bundle.putInt("orderType", getIntent().getIntExtra("orderType", 0));
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.layout_order_main_container, fragment)
		.commit();
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.imageView_order_return:
			finish();
			break;
		}
	}
}
