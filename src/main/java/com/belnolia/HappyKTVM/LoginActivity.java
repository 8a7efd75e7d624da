/*
 * Signs a user in by name and password, by QQ login or by scanning a code, and closes the screen
 * once a login succeeds. Typed and scanned credentials go to a UserUtil created with the token
 * "login_ok", which is the token m_Handler checks before acting. The onMsgNotify overloads wrap
 * callbacks as Messages for m_Handler. On code 10 it marks the user as logged in through LoginUtil
 * and finishes, and on code 1 it shows a wrong-credentials toast.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.MKQQLogin;
import com.belnolia.HappyKTVM.util.ControllerUtil;
import com.belnolia.HappyKTVM.util.LoginUtil;
import com.belnolia.HappyKTVM.util.MD5;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;
import com.zxing.activity.CaptureActivity;

public class LoginActivity extends Activity implements MyListener{

	private EditText editText_login_name;
	private EditText editText_login_password;
	private MKQQLogin qqLogin;
	private RequestQueue mRequestQueue;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		editText_login_name=(EditText)findViewById(R.id.editText_login_name);
		editText_login_password=(EditText)findViewById(R.id.editText_login_password);
		
		VolleySingleton volley = VolleySingleton.getInstance(this);
		mRequestQueue = volley.getRuquestQueue();
		
		// Only success is acted on: the returned user id, password and icon are stored through
		// UserUtil; errors and failures are ignored.
		qqLogin=new MKQQLogin(IMKSystem.mUserUtil.getChannelUuid(),UserUtil.m_DeviceName, mRequestQueue, new MKQQLogin.QQLoginListener() {
			
			@Override
			public void doQQError(String errType, String errStr) {
			}
			
			@Override
			public void doLoginSuccess(String userid, String pwd, String icon) {
				UserUtil userUtil=new UserUtil(LoginActivity.this, LoginActivity.this, "login_ok");
				userUtil.writeUid(userid, pwd, icon);
			}
			
			@Override
			public void doLoginFail(String errStr) {
				
			}
		});
	}
	
	
	
	public void clickButton(View view){
		switch(view.getId()){
		 case R.id.textView_login_cancel:
			 finish();
			 break;
		 case R.id.button_login_ok:
			 // Both fields are trimmed and sent even when empty. Only this route hashes the
			 // password; the scanned route in onActivityResult passes pwd as given.
			 String name=editText_login_name.getText().toString().trim();
			 String password=editText_login_password.getText().toString().trim();
			 UserUtil userUtil=new UserUtil(this, this, "login_ok");
			 userUtil.login(name, MD5.md5string(password));
			 break;
		 case R.id.textView_login_register:
			 Intent intent=new Intent(this, AddressListActivity.class);
			 Bundle bundle=new Bundle();
			 bundle.putInt("flag", 1);
			 intent.putExtras(bundle);
			 startActivity(intent);
			 break;
		 case R.id.textView_login_qqinfo:
			 qqLogin.qqLogin(this);
			 break;
		 case R.id.textView_login_tvinfo:
			 Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			openCameraIntent.putExtra("type", 3);
			// Request code 0 is not checked in onActivityResult, which acts on any OK result.
			startActivityForResult(openCameraIntent, 0);
			 break;
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();
			// Runs only when the finger lifts, and ControllerUtil decides whether the keyboard
			// should hide for this touch. The event still goes to super in every case.
			if (ControllerUtil.isShouldHideInput(v, ev)) {
				ControllerUtil
						.hideSoftInput(v.getWindowToken(), LoginActivity.this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String token = msg.getData().getString("token");
			Log.d("Login", "--->>msg.what:"+msg.what);
			switch (msg.what) {
			case 1:
				   if(token.equals("login_ok")){
					   Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
				   }
				break;
			case 10:
				   if(token.equals("login_ok")){
					   LoginUtil.getInstance().setIsLogin(true);
					   finish();
				   }
				break;
			}
		}
	};


	@Override
	public void onMsgNotify(int arg) {
		// Same packing as in other listeners: the top byte is the kind and the low 24 bits are the
		// payload, so 0x0A000000 gives what 10 and obj 0.
		int obj = arg&0xFFFFFF;
		int what = (arg&0xFF000000)>>24;
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {

		try {
			Bundle b = new Bundle();
			b.putString("token",token);
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			msg.setData(b);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan leaves the screen unchanged.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String userId=bundle.getString("userId");
			String pwd=bundle.getString("pwd");
			Log.d("Login", "----->userId:"+userId);
			UserUtil userUtil=new UserUtil(this, this, "login_ok");
			userUtil.login(userId, pwd);
		}
	}
	
	
}
