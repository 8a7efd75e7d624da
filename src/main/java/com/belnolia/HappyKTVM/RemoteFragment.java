/*
 * A remote-control screen that finds a TV over UDP, connects to it, and sets three volume levels
 * on it. Tapping the connect label runs StartConnectTV, then DetectDevices, which shows a waiting
 * popup, asks the service to find devices and arms an 8-second timeout. Each onLine reply adds a
 * row to data and posts message 0, which swaps the waiting popup for the device list; tapping a
 * row calls askConnect, and isConnect turns true only when allowConnect arrives. If the timeout
 * wins, ReConnect offers a QR scan, and onActivityResult also ends in askConnect. The volume
 * fields change both from the buttons and from TV callbacks.
 */
package com.belnolia.HappyKTVM;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.adapter.DevicesAdapter;
import com.belnolia.HappyKTVM.customview.ConnectDialog;
import com.belnolia.HappyKTVM.dataservice.MobileEventCallBack;
import com.belnolia.HappyKTVM.util.ConnectTVUtil;
import com.belnolia.servercase.domain.PhoneInfo;
import com.belnolia.servercase.service.UdpService;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * The three number labels show leftNum, midNum and rightNum; textView_remote_connect is both
	 * the connect/disconnect button and its status label.
	 */
	private TextView textView_remote_left, textView_remote_mid, textView_remote_right, textView_remote_connect;
	private Button btn_remote_left_add, btn_remote_left_minus, btn_remote_mid_add, btn_remote_mid_minus, btn_remote_right_add, btn_remote_right_minus;
	/**
	 * Volume levels kept within 0 to 100: left goes to changeMicVol, mid to changeAccompanyVol and
	 * right to changeEchoVol; each starts at 50.
	 */
	private int leftNum = 50, midNum = 50, rightNum = 50;
	/**
	 * isConnect picks the label text and whether a tap connects or disconnects; isOutTime records
	 * that the timeout fired, so replies that arrive late don't open the device list.
	 */
	private boolean isConnect, isOutTime;
	/**
	 * popupWindow is the waiting indicator shown during discovery; devicesWindow lists the devices
	 * found.
	 */
	private PopupWindow popupWindow = null;
	private View popup_view = null;
	private PopupWindow devicesWindow = null;
	private View devices_view = null;
	private ListView listView_dialog_devices;
	private DevicesAdapter adapter = null;
	/**
	 * Rows shared with the adapter, with keys device_name, device_ip and device_port; the port is
	 * stored as text and parsed back in onItemClick.
	 */
	private List<Map<String, String>> data = null;
	private MobileEventCallBack mobileEventCallBack;
	private UdpService service;
	/**
	 * Set through setOnDisConnectListener and told the new connection state whenever this screen
	 * marks itself disconnected.
	 */
	private disConnectListener disConnectListener;

	
	/**
	 * Starts a scan: it empties the previous results so old devices aren't listed again, shows the
	 * waiting popup, and posts the timeout message -1 after 8 * 1000 = 8000 ms.
	 */
	private void DetectDevices() {
		isOutTime = false;
		if (data != null && data.size() > 0) {
			data.clear();
		}
		popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		service.findDevices();
		mHandler.sendEmptyMessageDelayed(-1, 8 * 1000);
	}
	
	/**
	 * Callbacks post here instead of touching views, so popups and the adapter are updated on the
	 * thread that created the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent once per discovered device; removing message -1 cancels the timeout, so
			// ReConnect won't appear after a device has answered.
			case 0:
				popupWindow.dismiss();
				mHandler.removeMessages(-1);
				// After a timeout the row is still added to data, but the list isn't shown.
				if (!isOutTime) {
					adapter.notifyDataSetChanged();
					devicesWindow.showAtLocation(getView(), Gravity.CENTER,
							0, 0);
				}
				break;
			// The 8-second timeout: no device answered in time, so the waiting popup is closed and
			// the QR-scan fallback is offered.
			case -1:
				isOutTime = true;
				popupWindow.dismiss();
				ReConnect();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Dialog shown when discovery times out; the positive button closes it and opens the QR
	 * scanner.
	 */
	private void ReConnect() {
		ConnectDialog.Builder builder = new ConnectDialog.Builder(
				getActivity());
		builder.setTitle(R.string.remote_hasnodevice);
		builder.setPositiveButton(R.string.remote_scanqrcode,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						scanQrcode();
					}
				});
		builder.setNegativeButton(R.string.main_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, because the clicks and callbacks set up later all use
		// service and mobileEventCallBack.
		service = ConnectTVUtil.getUdpService();
		mobileEventCallBack = ConnectTVUtil.getCallBack();
		mobileEventCallBack.setOnLineListener(new MobileEventCallBack.onLineListener() {

			@Override
			public void onLine(String userId, String devinfo, String ip, int port) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_name", devinfo);
				map.put("device_ip", ip);
				map.put("device_port", port + "");
				data.add(map);
				mHandler.sendEmptyMessage(0);
			}
		});
		mobileEventCallBack.setAllowConnectListener(new MobileEventCallBack.allowConnectListener() {

			@Override
			public void allowConnect(String devinfo, String ip) {
				ConnectTVUtil.setIp(ip);
				isConnect = true;
				ChangeText();
			}
		});
		mobileEventCallBack.setDevicesChangeListener(new MobileEventCallBack.devicesChangeListener(){

			@Override
			public void devicesChange(List<PhoneInfo> phoneList) {
				if(phoneList.size() == 0){
					isConnect = false;
					ChangeText();
					disConnectListener.onDisConnect(isConnect);
				}
			}
		});
		setVolListener();
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_remote, container, false);
		textView_remote_left = (TextView) view
				.findViewById(R.id.textView_remote_left);
		textView_remote_mid = (TextView) view
				.findViewById(R.id.textView_remote_mid);
		textView_remote_right = (TextView) view
				.findViewById(R.id.textView_remote_right);
		textView_remote_connect = (TextView) view
				.findViewById(R.id.textView_remote_connect);
		btn_remote_left_add = (Button) view
				.findViewById(R.id.btn_remote_left_add);
		btn_remote_left_minus = (Button) view
				.findViewById(R.id.btn_remote_left_minus);
		btn_remote_mid_add = (Button) view
				.findViewById(R.id.btn_remote_mid_add);
		btn_remote_mid_minus = (Button) view
				.findViewById(R.id.btn_remote_mid_minus);
		btn_remote_right_add = (Button) view
				.findViewById(R.id.btn_remote_right_add);
		btn_remote_right_minus = (Button) view
				.findViewById(R.id.btn_remote_right_minus);
		
		// Shows the current levels, which may already have been changed by TV callbacks registered
		// in onCreate.
		textView_remote_left.setText(leftNum + "");
		textView_remote_right.setText(rightNum + "");
		textView_remote_mid.setText(midNum + "");
		
		// Has to run after the views are found, because its final ChangeText call writes to
		// textView_remote_connect.
		initConnectTV();
		setListener();
		return view;
	}

	private void setListener() {
		btn_remote_left_add.setOnClickListener(this);
		btn_remote_left_minus.setOnClickListener(this);
		btn_remote_mid_add.setOnClickListener(this);
		btn_remote_mid_minus.setOnClickListener(this);
		btn_remote_right_add.setOnClickListener(this);
		btn_remote_right_minus.setOnClickListener(this);
		textView_remote_connect.setOnClickListener(this);
	}
	
	/**
	 * TV-side volume changes overwrite the local level and its label without sending anything back
	 * to the service, so they cause no echo loop.
	 */
	private void setVolListener(){
		mobileEventCallBack.setChangeAccompanyVolListener(new MobileEventCallBack.changeAccompanyVolListener(){

			@Override
			public void changeAccompanyVol(int vol) {
				midNum = vol;
				textView_remote_mid.setText(midNum + "");
			}
		});
		mobileEventCallBack.setChangeEchoVolListener(new MobileEventCallBack.changeEchoVolListener(){

			@Override
			public void changeEchoVol(int vol) {
				rightNum = vol;
				textView_remote_right.setText(rightNum + "");
			}
		});
		
		mobileEventCallBack.setChangeMicVolListener(new MobileEventCallBack.changeMicVolListener(){

			@Override
			public void changeMicVol(int vol) {
				leftNum = vol;
				textView_remote_left.setText(leftNum + "");
			}
		});
	}

	/**
	 * Builds both popups once per view and creates data together with its adapter, so
	 * DetectDevices and onLine depend on this having run.
	 */
	private void initConnectTV() {
		popup_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_detect, null);
		popupWindow = new PopupWindow(popup_view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		devices_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choosedevice, null);
		Button button_devices_cancel = (Button) devices_view.findViewById(R.id.button_devices_cancel);
		button_devices_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				devicesWindow.dismiss();
			}
		});
		listView_dialog_devices = (ListView) devices_view.findViewById(R.id.listView_dialog_devices);
		data = new ArrayList<Map<String,String>>();
		adapter = new DevicesAdapter(data, getActivity());
		listView_dialog_devices.setAdapter(adapter);
		listView_dialog_devices.setOnItemClickListener(this);
		
		devicesWindow = new PopupWindow(devices_view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Making the popup and its content view focusable lets the back key reach the key listener
		// below, which closes only the device list.
		devicesWindow.setFocusable(true);
		popupWindow.setFocusable(true);
		
		devices_view.setFocusable(true);
		devices_view.setFocusableInTouchMode(true);
		devices_view.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					devicesWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		ChangeText();
	}

	/**
	 * Sets the label to the disconnect text when connected and to the connect-TV text otherwise.
	 */
	private void ChangeText() {
		if(isConnect){
			textView_remote_connect.setText("断开连接");
		}else {
			textView_remote_connect.setText("连接电视");
		}
	}
	
	/**
	 * Each volume button moves its level by 10, clamped to 0 to 100, and sends the new value. For
	 * example, 95 + 10 gives min(105, 100) = 100; at 100 the guard skips, so no repeat value is
	 * sent.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remote_mid_add:
			if(midNum <100){
				midNum = Math.min(midNum + 10, 100);
				textView_remote_mid.setText(midNum + "");
				service.changeAccompanyVol(midNum);
			}
			break;
		case R.id.btn_remote_mid_minus:	
			if(midNum > 0){
				midNum = Math.max(midNum - 10, 0);
				textView_remote_mid.setText(midNum + "");
				service.changeAccompanyVol(midNum);
			}
			break;
		case R.id.btn_remote_left_add:
			if(leftNum < 100){
				leftNum = Math.min(leftNum + 10, 100);
				textView_remote_left.setText(leftNum + "");
				service.changeMicVol(leftNum);
			}
			break;
		case R.id.btn_remote_left_minus:
			if(leftNum > 0){
				leftNum = Math.max(leftNum - 10, 0);
				textView_remote_left.setText(leftNum + "");
				service.changeMicVol(leftNum);
			}
			break;
			
		case R.id.btn_remote_right_add:
			if(rightNum < 100){
				rightNum = Math.min(rightNum + 10, 100);
				textView_remote_right.setText(rightNum + "");
				service.changeEchoVol(rightNum);
			}
			break;
			
		case R.id.btn_remote_right_minus:
			if(rightNum > 0){
				rightNum = Math.max(rightNum - 10, 0);
				textView_remote_right.setText(rightNum + "");
				service.changeEchoVol(rightNum);
			}
			break;
			
		// The same label toggles: it connects when not connected and otherwise asks to disconnect.
		case R.id.textView_remote_connect:
			if (!isConnect) {
				StartConnectTV();
			}else {
				DisConnectTV();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * After confirmation it calls service.disconnect only when a non-empty IP was stored, then
	 * resets the state and the label and notifies the listener.
	 */
	private void DisConnectTV() {
		ConnectDialog.Builder disConnectBuilder = new ConnectDialog.Builder(getActivity());
		disConnectBuilder.setMessage(R.string.main_confirm_disconnect).setNegativeButton(R.string.main_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setPositiveButton(R.string.main_disconnect, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if(!ConnectTVUtil.getIp().equals("")){
					service.disconnect(ConnectTVUtil.getIp());
				}
				isConnect = false;
				ChangeText();
				disConnectListener.onDisConnect(isConnect);
			}
		});
		disConnectBuilder.create().show();
	}

	private void StartConnectTV() {
		// Clears isConnect before asking, so the label stays in the not-connected state until
		// allowConnect arrives.
		isConnect = false;
		ConnectDialog.Builder connectBuilder = new ConnectDialog.Builder(getActivity());
		connectBuilder.setMessage(R.string.main_isconnect).setNegativeButton(R.string.main_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setPositiveButton(R.string.main_connect, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				DetectDevices();
			}
		});
		connectBuilder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes data directly; this only sends a request, and the connected state
		// waits for the allowConnect callback.
		service.askConnect(data.get(position).get("device_ip"), Integer.parseInt(data.get(position).get("device_port")));
		devicesWindow.dismiss();
	}

	public interface disConnectListener{
		public void onDisConnect(boolean isConnect);
	}
	
	public void setOnDisConnectListener(disConnectListener disConnectListener){
		this.disConnectListener = disConnectListener;
	}
	
	
	/**
	 * Opens the scanner with extra type 2 and request code 0; the result comes back through
	 * onActivityResult.
	 */
	private void scanQrcode() {
		Intent openCameraIntent = new Intent(getActivity(),
				CaptureActivity.class);
		openCameraIntent.putExtra("type", 2);
		startActivityForResult(openCameraIntent, 0);
	}
	
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (resultCode == getActivity().RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            
            if(!scanResult.startsWith("http://m.ktvhost.example")){
            	Toast.makeText(getActivity(), "请扫描电视端的二维码", Toast.LENGTH_SHORT).show();
            }else {
            	Uri uri = Uri.parse(scanResult);
            	String ip = uri.getQueryParameter("ip");
            	String port = uri.getQueryParameter("port");
            	if(ip == null || port == null || "".equals(ip) || "".equals(port)){
            		Toast.makeText(getActivity(), "请扫描电视端的二维码", Toast.LENGTH_SHORT).show();
            	}else {
            		service.askConnect(ip, Integer.parseInt(port));
            	}
            }
        }
    }
}
