/*
 * Holds the old and new password fields of the change-password screen. Each field shows its eye
 * icon only while focused, and the icon toggles the field's input type through ControllerUtil.
 * When the old-password field loses focus, its MD5 hash is compared with UserUtil.m_UserPwd and an
 * error notice is shown on mismatch. When the new-password field loses focus, its text is saved
 * into newPwd.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.util.ControllerUtil;
import com.belnolia.HappyKTVM.util.MD5;
import com.belnolia.HappyKTVM.util.UserUtil;

public class ChangePasswordActivity extends Activity {

	private EditText editText_origin_pwd;
	private EditText editText_new_pwd;
	/**
	 * Both strings are refreshed only when their field loses focus, so they may lag behind what is
	 * typed.
	 */
	private String originPwd = "";
	private String newPwd = "";

	// 查看密码图标
	private ImageView imageView_origin_pwd_see;
	private ImageView imageView_new_pwd_see;

	// 原始密码错误提示
	private TextView textView_origin_pwd_error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initView();
	}

	private void initView() {
		textView_origin_pwd_error = (TextView) findViewById(R.id.textView_origin_pwd_error);
		imageView_new_pwd_see = (ImageView) findViewById(R.id.imageView_new_pwd_see);
		imageView_origin_pwd_see = (ImageView) findViewById(R.id.imageView_origin_pwd_see);

		editText_origin_pwd = (EditText) findViewById(R.id.editText_origin_pwd);
		editText_new_pwd = (EditText) findViewById(R.id.editText_new_pwd);

		editText_origin_pwd
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							imageView_origin_pwd_see.setVisibility(View.VISIBLE);
						} else {
							imageView_origin_pwd_see.setVisibility(View.GONE);
							originPwd = editText_origin_pwd.getText().toString();
							// The stored password is compared in MD5 form, so the typed text is
							// hashed before equals.
							if (UserUtil.m_UserPwd.equals(MD5.md5string(originPwd))) {
								textView_origin_pwd_error
										.setVisibility(View.GONE);
							} else {
								textView_origin_pwd_error
										.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		editText_new_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageView_new_pwd_see.setVisibility(View.VISIBLE);
				} else {
					imageView_new_pwd_see.setVisibility(View.GONE);
					newPwd = editText_new_pwd.getText().toString();
				}
			}
		});
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.imageView_change_pwd_return:
			finish();
			break;
		case R.id.imageView_origin_pwd_see:
			ControllerUtil.changeInputType(editText_origin_pwd);
			break;
		case R.id.imageView_new_pwd_see:
			ControllerUtil.changeInputType(editText_new_pwd);
			break;
		default:
			break;
		}
	}

}
