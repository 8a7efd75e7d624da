/*
 * Walks the user through syncing this device with another account over UDP. syncAccount answers a
 * missing or identical account with a tip dialog. Otherwise it stores the target and asks for
 * confirmation. Confirming shows a loading dialog, sends the request through UdpService and waits
 * for the allowSync callback. A 3000 ms timeout races that callback through one handler, and
 * m_SyncDone lets only the first result reach the dialogs and the SyncListener.
 */
package com.belnolia.HappyKTVM.module;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.customview.ConnectDialog;
import com.belnolia.HappyKTVM.customview.LoadingDialog;
import com.belnolia.HappyKTVM.dataservice.MobileEventCallBack;
import com.belnolia.HappyKTVM.util.ConnectTVUtil;
import com.belnolia.servercase.service.UdpService;

public class SyncAccount {

	private Context m_Context;
	private String m_DevInfo;
	private SyncListener m_Listener;
	private LoadingDialog m_LoadingDialog;
	private UdpService m_Service;
	private String m_Ip;
	private String m_Port;
	private String m_UserId;
	private String m_Pwd;

	private static final int SYNC_LOADING_ERROR = 1;
	private static final int SYNC_LOADING_SUCCESS = 2;
	/** Set once the result of the current request has been delivered. */
	private boolean m_SyncDone;
	/**
	 * The Handler is created at construction without a Looper, so results are handled on the
	 * thread that built this object, whichever thread posts them.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops whichever of success and timeout arrives second, so the listener hears one
			// result per request.
			if (m_SyncDone) {
				return;
			}
			m_SyncDone = true;
			switch (msg.what) {
			case SYNC_LOADING_ERROR:
				// The tip appears only while the loading dialog is still showing. If the user
				// cancelled it, the listener still gets the result but no tip is shown.
				if (m_LoadingDialog != null && m_LoadingDialog.isShowing()) {
					m_LoadingDialog.dismiss();
					showTipDialog(R.string.scan_qrcode_sync_error);
				}
				if (m_Listener != null) {
					m_Listener.onSyncError(m_DevInfo, m_UserId);
				}
				break;
			case SYNC_LOADING_SUCCESS:
				if (m_LoadingDialog != null && m_LoadingDialog.isShowing()) {
					m_LoadingDialog.dismiss();
					showTipDialog(R.string.scan_qrcode_sync_success);
				}
				if (m_Listener != null) {
					m_Listener.onSyncSuccess(m_DevInfo, m_UserId);
				}
				break;
			}
		}

	};

	/**
	 * Starts the shared UDP service if ConnectTVUtil has none yet.
	 */
	public SyncAccount(Context context) {
		m_Context = context;
		m_Service = ConnectTVUtil.getUdpService();
		if (m_Service == null) {
			ConnectTVUtil.initService(m_Context);
			m_Service = ConnectTVUtil.getUdpService();
		}
	}
	
	/**
	 * 同步账号
	 * @param currentUserId		本机用户ID
	 * @param otherUserId 		同步用户ID
	 * @param userToken 		用户token 同步秘钥
	 * @param devInfo 			设备信息
	 */
	public SyncAccount syncAccount(String ip, String port, String currentUserId, String otherUserId, String userToken, String devInfo) {
		// The checks run in this order: null, "0" and empty all count as not logged in, and only
		// then is the same account checked. Both rejecting paths leave the stored target
		// untouched.
		if (otherUserId == null || "0".equals(otherUserId) || "".equals(otherUserId)) {	//账号未登陆
			showTipDialog(R.string.scan_qrcode_account_not_login_tip);
		} else if (otherUserId.equals(currentUserId)) {		//账号相同
			showTipDialog(R.string.scan_qrcode_account_same_tip);
		} else {
			// The fields are stored only after both checks pass. A listener set after this call is
			// still used, because it is read only when a button or a result fires.
			m_Ip = ip;
			m_Port = port;
			m_UserId = otherUserId;
			m_Pwd = userToken;
			m_DevInfo = devInfo;
			
			showNotSameAccountDialog();
		}
		return this;
	}
	
	public SyncAccount setListener(SyncListener l) {
		m_Listener = l;
		return this;
	}
	
	/**
	 * 显示TIP
	 * @param msg 显示提示语 
	 */
	private void showTipDialog(int msg) {
		ConnectDialog.Builder builder = new ConnectDialog.Builder(m_Context);
		ConnectDialog dialog = builder.setMessage(msg).setNegativeButton(R.string.scan_qrcode_submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (m_Listener != null) {
					m_Listener.onDialogDimiss();
				}
			}
		}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 账号不同提示
	 */
	private void showNotSameAccountDialog() {
		ConnectDialog dialog = new ConnectDialog.Builder(m_Context).setTitle(R.string.scan_qrcode_tip).setMessage(R.string.scan_qrcode_account_not_same_tip).setNegativeButton(R.string.scan_qrcode_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (m_Listener != null) {
					m_Listener.onDialogDimiss();
				}
			}
		}).setPositiveButton(R.string.scan_qrcode_submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showSyncAccountDialog();
			}
		}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 同步等待框
	 */
	private void showSyncAccountDialog() {
		m_LoadingDialog = new LoadingDialog.Builder(m_Context)
				.setTitle(R.string.scan_qrcode_sync)
				.setNegativeButton(R.string.scan_qrcode_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the dialog. The pending timeout stays queued, so
						// unless success arrives first, onSyncError still follows about 3 seconds
						// after the request, after onDialogDimiss.
						dialog.dismiss();
						if (m_Listener != null) {
							m_Listener.onDialogDimiss();
						}
					}
				})
				.create();
		m_LoadingDialog.setCancelable(false);
		m_LoadingDialog.show();

		// Reset before sending, so a new request can deliver a result after an earlier one has
		// ended.
		m_SyncDone = false;
		// Integer.parseInt throws NumberFormatException for a non-numeric port. That happens with
		// the loading dialog already showing and before the callback or the timeout is set up.
		m_Service.askAsnc(m_Ip, m_UserId, m_Pwd, Integer.parseInt(m_Port));
		// The callback is registered after the request is sent. allowConnect removes the pending
		// timeout and posts success.
		ConnectTVUtil.getCallBack().setAllowSyncListener(new MobileEventCallBack.allowSyncListener() {
			@Override
			public void allowConnect() {
				m_Handler.removeMessages(SYNC_LOADING_ERROR);
				m_Handler.sendEmptyMessage(SYNC_LOADING_SUCCESS);
			}
		});
		// Example: with no allowConnect within 3000 ms, SYNC_LOADING_ERROR is handled and sets
		// m_SyncDone, so a later allowConnect is dropped.
		m_Handler.sendEmptyMessageDelayed(SYNC_LOADING_ERROR, 3000);
	}
	
	public interface SyncListener {
		void onSyncSuccess(String devInfo, String userId);
		void onSyncError(String devInfo, String userId);
		void onDialogDimiss();
	}
}
