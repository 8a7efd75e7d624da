/*
 * Final registration step: it reads flag, user and password from its arguments, and Complete
 * registers the account through UserUtil and then closes the activity. The flag decides whether a
 * bind-phone button is offered, and that button leads to PhoneNumFragment with flag 3.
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

import com.belnolia.HappyKTVM.util.UserUtil;

/**
 * 注册完成界面
 */
public class RegisterHeadFragment extends Fragment implements View.OnClickListener{

	private int flag;//注册方式
	private String user;//账号
	private String password;//密码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The arguments bundle is required; onCreate throws if the fragment was created without
		// one.
		flag = bundle.getInt("flag");
		user = bundle.getString("user");
		password = bundle.getString("password");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_head, container, false);
		Button button_register_complete = (Button) view.findViewById(R.id.button_register_complete);
		button_register_complete.setOnClickListener(this);
		Button button_register_band = (Button) view.findViewById(R.id.button_register_band);
		
		//flag为0或1（手机注册）时不需要绑定手机功能
		if(flag == 0 || flag == 1){
			button_register_band.setVisibility(View.GONE);
		}
		//邮箱注册
		else if(flag == 2){
			button_register_band.setVisibility(View.VISIBLE);
			button_register_band.setOnClickListener(this);//绑定手机号
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.button_register_complete:
			UserUtil util = new UserUtil(getActivity(),null,"");
			// Registers with an empty second argument, then finishes the host activity, so no
			// later screen in this flow follows.
			util.register(user,"",password);
			getActivity().finish();
			break;
		case R.id.button_register_band:
			bundle = new Bundle();
			// Flag 3 asks PhoneNumFragment to bind a phone to the account.
			bundle.putInt("flag", 3);
			Fragment fragment = new PhoneNumFragment();
			fragment.setArguments(bundle);
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.layout_addresslist_container,fragment);
			fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}

}
