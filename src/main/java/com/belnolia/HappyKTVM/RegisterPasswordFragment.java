/*
 * Password step of registration: it takes flag and user from its arguments and, on Next, passes
 * them on with the trimmed password to RegisterHeadFragment. The label under the form depends on
 * the flag. Only for flag 2, the email path, is it made clickable, leading to phone registration
 * with flag 1.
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
 * 注册输入密码页面
 */
public class RegisterPasswordFragment extends Fragment implements View.OnClickListener{
	
	private EditText editText_register_password;//密码
	private int flag;//注册方式
	private String user;//账号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Flag 1 means the user came from phone registration and flag 2 from email registration.
		flag = bundle.getInt("flag");
		user = bundle.getString("user");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_password, container, false);
		Button button_register_password_next = (Button) view.findViewById(R.id.button_register_password_next);
		button_register_password_next.setOnClickListener(this);
		TextView textView_register_mail = (TextView) view.findViewById(R.id.textView_register_mail);
		editText_register_password = (EditText) view.findViewById(R.id.editText_register_password);
		// With flag 1 the label is only set and gets no listener, so the textView_register_mail
		// case in onClick is reached only for flag 2.
		if(flag == 1){
			textView_register_mail.setText("邮箱注册");
		}else if(flag == 2){
			textView_register_mail.setText("手机注册");
			textView_register_mail.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.button_register_password_next:
			bundle = new Bundle();
			// The flag is passed on unchanged so the next screen knows which path produced the
			// account.
			bundle.putInt("flag",flag);
			bundle.putString("user", user);
			// Trimmed but not checked, so an empty password moves on to the next step.
			bundle.putString("password", editText_register_password.getText().toString().trim());
			Fragment fragment = new RegisterHeadFragment();
			fragment.setArguments(bundle);
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.layout_addresslist_container,fragment);
			fragmentTransaction.commit();
			break;
		case R.id.textView_register_mail://手机注册
			bundle = new Bundle();
			// Leaves the email path and starts phone registration; user is not carried over.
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
