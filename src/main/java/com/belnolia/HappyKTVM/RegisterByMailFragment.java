/*
 * Collects an email address as the account name and sends the user on to the password step, or
 * switches to phone registration. Each step replaces the content of
 * R.id.layout_addresslist_container in the activity's fragment manager, without the back stack,
 * and passes its values through argument bundles. Flag 2 tells the later steps that the account is
 * an email.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 邮箱注册页面
 */
public class RegisterByMailFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Read only when Next is pressed; the text is trimmed but not checked, so an empty address is
	 * passed on as is.
	 */
	private EditText editText_register_emailaddress;//邮箱地址
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_bymail, container, false);
		TextView textView_register_byphone = (TextView) view.findViewById(R.id.textView_register_byphone);
		textView_register_byphone.setOnClickListener(this);
		Button button_register_email_next = (Button) view.findViewById(R.id.button_register_email_next);
		button_register_email_next.setOnClickListener(this);
		editText_register_emailaddress = (EditText) view.findViewById(R.id.editText_register_emailaddress);
		return view;
	}
	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.button_register_email_next://下一步填写密码
			bundle = new Bundle();
			// Flag 2 marks email registration; RegisterPasswordFragment passes it on and
			// RegisterHeadFragment uses it to show the phone-binding button.
			bundle.putInt("flag", 2);
			bundle.putString("user", editText_register_emailaddress.getText().toString().trim());
			Fragment fragment = new RegisterPasswordFragment();
			fragment.setArguments(bundle);
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.layout_addresslist_container,fragment);
			fragmentTransaction.commit();
			break;
		case R.id.textView_register_byphone://使用手机号注册
			bundle = new Bundle();
			// Flag 1 marks phone registration for PhoneNumFragment.
			bundle.putInt("flag", 1);
			fragment = new PhoneNumFragment();
			fragment.setArguments(bundle);
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.layout_addresslist_container,fragment);
			fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}
}
