/*
 * Hosts a single fragment container whose title follows the "flag" extra: 0 means verify phone
 * number and 1 means bind phone. It always opens with PhoneNumFragment, and clickButton either
 * finishes or swaps in RegisterByMailFragment with the title set to register.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

public class AddressListActivity extends FragmentActivity {

	private TextView textView_addresslist_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);

		textView_addresslist_title = (TextView) findViewById(R.id.textView_addresslist_title);
		Bundle bundle = getIntent().getExtras();
		int flag = bundle.getInt("flag");
		// Any other flag value keeps the title from the layout.
		if (flag == 0) {
			textView_addresslist_title.setText("验证手机号");
		} else if (flag == 1) {
			textView_addresslist_title.setText("绑定手机");
		}

		PhoneNumFragment phoneNumFragment = new PhoneNumFragment();
		// The activity's whole extras bundle, flag included, becomes the fragment's arguments.
		phoneNumFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_addresslist_container, phoneNumFragment)
				.commit();
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.imageView_addresslist_return:
			finish();
			break;
		case R.id.textView_register_mail:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_addresslist_container, new RegisterByMailFragment()).commit();
			textView_addresslist_title.setText("注册");
			break;
		default:
			break;
		}
	}

}
