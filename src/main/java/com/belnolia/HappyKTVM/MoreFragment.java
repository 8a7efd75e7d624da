/*
 * Builds a menu screen: onCreateView inflates the layout and routes clicks from nine views to
 * onClick, which opens one activity per menu item or handles logout. onCreate reads the login
 * state once from the shared IMKSystem.mUserUtil and builds an MKQQLogin on the Volley request
 * queue; the logout branch is the only user of both. Logout needs confirmation in a ConnectDialog
 * and then clears both the local and the QQ session.
 */
package com.belnolia.HappyKTVM;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.customview.ConnectDialog;
import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.module.MKQQLogin;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;
import com.zxing.activity.CaptureActivity;

public class MoreFragment extends Fragment implements View.OnClickListener{
	private UserUtil userUtil;
	private MKQQLogin qqLogin;
	/**
	 * Read once in onCreate and afterwards changed only by a confirmed logout, which clears it. It
	 * decides whether the login button opens the confirmation dialog or only shows a toast.
	 */
	private boolean checkLogin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    userUtil = IMKSystem.mUserUtil;
	    checkLogin = userUtil.checkLogin();
	    VolleySingleton volley = VolleySingleton.getInstance(getActivity());
	    RequestQueue queue = volley.getRuquestQueue();
	    // Built once here so the logout click reuses an instance that holds the channel UUID,
	    // device name and shared Volley queue.
	    qqLogin = new MKQQLogin(IMKSystem.mUserUtil.getChannelUuid(),UserUtil.m_DeviceName, queue, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
	    // attachToRoot is false because the fragment framework adds the returned view to container
	    // itself.
	    View view = inflater.inflate(R.layout.fragment_more, container,false);
	    Button button_home_login = (Button)view.findViewById(R.id.button_home_login);
	    button_home_login.setOnClickListener(this);
	    view.findViewById(R.id.more_audio_optimization).setOnClickListener(this);
	    view.findViewById(R.id.more_scan_qrcode).setOnClickListener(this);
	    view.findViewById(R.id.more_share_setting).setOnClickListener(this);
	    view.findViewById(R.id.more_sync_account).setOnClickListener(this);
	    view.findViewById(R.id.more_feedback).setOnClickListener(this);
	    view.findViewById(R.id.more_about).setOnClickListener(this);
	    view.findViewById(R.id.more_help).setOnClickListener(this);
	    view.findViewById(R.id.more_apps).setOnClickListener(this);
	    return view;
	}   

	@Override
	public void onClick(View v) {
		switch (v.getId()) {				
			case R.id.more_audio_optimization://音频优化
				Intent i_audio_options = new Intent(getActivity(), AudioOptimizationActivity.class);
				getActivity().startActivity(i_audio_options);
				break;
			case R.id.more_scan_qrcode://扫描二维码
				Intent i_qrcode = new Intent(getActivity(), CaptureActivity.class);
				i_qrcode.putExtra("type", 1);
				getActivity().startActivity(i_qrcode);
				break;
			case R.id.more_share_setting://分享设置
				Intent i_share = new Intent(getActivity(), ShareSettingActivity.class);
				getActivity().startActivity(i_share);
				break;
			case R.id.more_sync_account://同步
				Intent i_sync = new Intent(getActivity(), SyncAccountActivity.class);
				getActivity().startActivity(i_sync);
				break;
			case R.id.more_feedback://反馈
				Intent i_feed = new Intent(getActivity(), FeedBackActivity.class);
				getActivity().startActivity(i_feed);
				break;
			case R.id.more_about://关于
				Intent i_about = new Intent(getActivity(), AboutActivity.class);
				getActivity().startActivity(i_about);
				break;
			case R.id.more_help://帮助
				Intent i_help = new Intent(getActivity(), HelpActivity.class);
				getActivity().startActivity(i_help);
				break;
			case R.id.more_apps://HappyApps
				Intent i_apps = new Intent(getActivity(), AppsActivity.class);
				getActivity().startActivity(i_apps);
				break;
				
			case R.id.button_home_login://注销登陆
				// Only a logged-in state opens the dialog; its negative button just dismisses it.
				if (checkLogin) {
					ConnectDialog.Builder builder = new ConnectDialog.Builder(getActivity());
					builder.setMessage("确定退出当前用户吗？");
					builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {
					            	dialog.cancel();
					            }
					        });
					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {
					            	// Dismisses first, then logs out locally and from QQ using the
					            	// hosting activity. Clearing checkLogin makes a later tap show
					            	// the already-logged-out toast instead of the dialog.
					            	dialog.cancel();
									userUtil.Logout();
									qqLogin.qqLogout(getActivity());
									Toast.makeText(getActivity(), "已退出", Toast.LENGTH_SHORT).show();
						        	checkLogin = false;
					            }
					        });

					builder.create().show();
				}else {
					Toast.makeText(getActivity(), "不用重复退出", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
}
