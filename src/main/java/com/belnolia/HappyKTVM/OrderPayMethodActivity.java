/*
 * Shows the name, price and validity of one item from the launching intent's extras, and starts an
 * Alipay payment through MKAlipay when the Alipay row is tapped. The payment call gets the
 * logged-in user's id and a recipient id, which comes from the userid extra and falls back to the
 * logged-in user. A tap while logged out opens the login screen instead, and a successful payment
 * closes this screen.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.module.MKAlipay;
import com.belnolia.HappyKTVM.util.GetTimeUtil;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;

public class OrderPayMethodActivity extends Activity{
	private Bundle bundle;
	private TextView textView_order_pay_time;
	private MKAlipay alipay;
	private int userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay_method);
		textView_order_pay_time=(TextView) findViewById(R.id.textView_order_pay_time);
		bundle=getIntent().getExtras();
		// Uses the logged-in id when no userid extra was passed; clickButton reads the extra again
		// before paying.
		userid=bundle.getInt("userid",(int)UserUtil.m_UserId);
		initView();
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		((TextView)findViewById(R.id.textView_order_pay_name)).setText(bundle.getString("name"));
		((TextView)findViewById(R.id.textView_order_pay_price)).setText(new StringBuilder().append(bundle.getString("price")).append("元").toString());
		String validity=bundle.getString("validity");
		textView_order_pay_time.setText(GetTimeUtil.getValidity(validity));
		VolleySingleton volley=VolleySingleton.getInstance(this);
		RequestQueue mRequestQueue=volley.getRuquestQueue();
		alipay=new MKAlipay(this, mRequestQueue);
		alipay.setListener(new MKAlipay.MKAlipayListener() {
			@Override
			public void onSuccess() {
				// Closing on success returns to the screen that launched the payment; onError
				// leaves the user here to try again.
				finish();
			}
			@Override
			public void onError() {
			}
		});
	}
	/**
	 * 点击触发
	 */
	public void clickButton(View view){
		switch (view.getId()) {
		case R.id.imageView_pay_method_return:
			finish();
			break;
		case R.id.layout_order_pay_alipay:
			// An id of 0 means no one is logged in, so the login screen opens and no payment
			// starts; the user has to tap again afterwards.
			if(UserUtil.m_UserId==0){  //判断是否登录
				Intent intentLogin=new Intent(this,LoginActivity.class);
				startActivity(intentLogin);
			}else{
				// A recipient of 0 (opened while logged out) means the user who is now logged in.
				userid=bundle.getInt("userid");
				if(userid==0){
					userid=(int)UserUtil.m_UserId;
				}
				// Ids are sent as decimal strings, and the item is taken from the propId extra,
				// which reads as 0 if it is absent.
				alipay.pay(new StringBuilder().append(UserUtil.m_UserId).toString(), new StringBuilder().append(userid).toString(), bundle.getInt("propId"), UserUtil.m_Token);
			}
			break;
		default:
			break;
		}
	}
}
