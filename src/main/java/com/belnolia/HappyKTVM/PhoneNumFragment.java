/*
 * First step of phone-number entry. It reads a "flag" argument, shows or hides the mail
 * registration text based on that flag, and checks the typed number with MatherUtil.isPhone when
 * Next is pressed. A valid number replaces this fragment in layout_addresslist_container with
 * IdCodeFragment, passing the number and the same flag. An invalid number shows a toast.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.util.MatherUtil;

/**
 * 输入并验证电话号码
 */
public class PhoneNumFragment extends Fragment implements View.OnClickListener{
	
	private EditText editText_phone_number;
	private String phoneNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		// The arguments must be set; flag is read here so that onCreateView can use it.
		flag=bundle.getInt("flag");
	}
	
	private int flag;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addresslist_phonenum, container, false);
		editText_phone_number = (EditText)view.findViewById(R.id.editText_phone_number);
		// 下一步
		Button button_address_next_num=(Button) view.findViewById(R.id.button_address_next_num);
		button_address_next_num.setOnClickListener(this);
		
		TextView textView_register_mail = (TextView) view.findViewById(R.id.textView_register_mail);
		// A flag of 0 hides the mail option; any other value shows it.
		if(flag==0){
			textView_register_mail.setVisibility(View.GONE);
		}else{
			textView_register_mail.setVisibility(View.VISIBLE);
		}
		return view;
	}

	
	@Override
	public void onClick(View v) {
		// The Next button is the only view with this listener, so no id check is needed.
		phoneNumber = editText_phone_number.getText().toString();
		
		if(MatherUtil.isPhone(phoneNumber)){
			IdCodeFragment idCodeFragment = new IdCodeFragment();
			Bundle bundle = new Bundle();
			bundle.putString("phoneNumber", phoneNumber);
			bundle.putInt("flag", flag);
			idCodeFragment.setArguments(bundle);
			// replace is committed without addToBackStack, so this fragment is not kept on the
			// fragment back stack.
			getActivity().getSupportFragmentManager().beginTransaction()
			.replace(R.id.layout_addresslist_container, idCodeFragment).commit();
		}else{
			Toast.makeText(getActivity(), "请输入正确的电话号码！", Toast.LENGTH_SHORT).show();
		}

	}

}
