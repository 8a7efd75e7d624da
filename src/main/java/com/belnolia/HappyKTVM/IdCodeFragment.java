/*
 * Shows the step where a code is entered for a phone number. It displays a message made of two
 * string resources around phoneNumber, puts focus on the code field, and sends the next button to
 * a target chosen by flag. Flag 0 replaces the container with AddressListFragment, and flag 3
 * shows a toast with the number and closes the activity. Any other value passes the flag, and the
 * number as "user", to RegisterPasswordFragment. The resend button only shows a toast.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.util.ControllerUtil;

public class IdCodeFragment extends Fragment implements View.OnClickListener
{
	private TextView textView_idcode_info;
	private EditText editText_phone_idcode;
	/**
	 * Built once in onCreate from the arguments, so onCreateView only has to set it on the text
	 * view.
	 */
	private StringBuffer idcode_info;
	private String phoneNumber;
	/**
	 * Selects where the next button goes; a value of 0 also hides the contact-us text.
	 */
	private int flag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments(); 
		// The arguments must be set by the creator, and phoneNumber is appended as given, so a
		// missing key adds the text "null" to the message.
		phoneNumber = bundle.getString("phoneNumber");
		flag = bundle.getInt("flag");

		idcode_info = new StringBuffer();
		idcode_info.append(getResources().getString(R.string.phone_idcode_info));
		idcode_info.append(phoneNumber);
		idcode_info.append(getResources().getString(R.string.phone_idcode_info2));
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragment_addresslist_idcode, container, false);
         
		 textView_idcode_info = (TextView)view.findViewById(R.id.textView_idcode_info); 
		 textView_idcode_info.setText(idcode_info);
		 editText_phone_idcode = (EditText)view.findViewById(R.id.editText_phone_idcode); 
		 Button button_address_next = (Button)view.findViewById(R.id.button_address_next_idcode);
		 
		 Button button_addresslist_resend = (Button)view.findViewById(R.id.button_addresslist_resend);
		 TextView textView_register_contactus = (TextView)view.findViewById(R.id.textView_register_contactus);
		 if(flag == 0)
			 textView_register_contactus.setVisibility(View.GONE);
		 else
			 textView_register_contactus.setVisibility(View.VISIBLE);
		 
		 // Focus goes to the code field as soon as the view is built.
		 ControllerUtil.getFocus(editText_phone_idcode);
		 
		 button_addresslist_resend.setOnClickListener(this);
		 button_address_next.setOnClickListener(this);

         return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.button_addresslist_resend:
			Toast.makeText(getActivity(), "重发", Toast.LENGTH_SHORT).show();
			break;
		case R.id.button_address_next_idcode:
			// The flag 0 route and the default route both replace layout_addresslist_container, so
			// the hosting activity must contain that id.
			if(flag == 0)
			{
				FragmentManager addressFragmentManager = getActivity().getSupportFragmentManager();
				addressFragmentManager.beginTransaction().replace(R.id.layout_addresslist_container, new AddressListFragment()).commit();
			}
			else if(flag == 3)
			{
				Toast.makeText(getActivity(), "绑定手机号：" + phoneNumber, Toast.LENGTH_SHORT).show();
				// Finishing the activity ends the whole flow instead of moving to another
				// fragment.
				getActivity().finish();
			}
			else
			{
				Bundle bundle = new Bundle(); 
	            bundle.putInt("flag", flag);
	            // The phone number goes on under the key "user", and the same flag is passed so
	            // RegisterPasswordFragment can tell which route it came from.
	            bundle.putString("user", phoneNumber);
				RegisterPasswordFragment registerPasswordFragment = new RegisterPasswordFragment();
				registerPasswordFragment.setArguments(bundle);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_addresslist_container, registerPasswordFragment).commit();
			}
			break;
		}
	}
}
