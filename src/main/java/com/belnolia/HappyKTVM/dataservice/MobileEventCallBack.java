/*
 * Takes device events from the UdpEventCallBack base by overriding its callbacks and passes each
 * one to a listener of the matching nested interface. Each listener field starts null, and each
 * setter replaces the one before, so only the listener registered last hears an event. With none
 * registered, the event is dropped after any logging. fileOver and orderCount carry no @Override
 * and forward only when called directly. When the base finishes a file send, the sent file is then
 * deleted from disk.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.util.Log;

import com.belnolia.servercase.domain.PhoneInfo;
import com.belnolia.servercase.impl.UdpEventCallBack;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MobileEventCallBack extends UdpEventCallBack {

	private static final String TAG = "MobileEventCallBack";
	private historyListListener historyListListener;// 点播列表观察者
	private historyListChangedListener historyListChangedListener;// 点播列表变化观察者
	private loadOldDbListener loadOldDbListener;// 更新旧数据库通知
	private fileOverListener fileOverListener;
	private orderListChangedListener orderListChangedListener; // 点播列表传输完毕
	private onLineListener onLineListener;
	private orderListListener orderListListener;
	private allowConnectListener allowConnectListener;
	private allowSyncListener allowSyncListener;
	private devicesChangeListener devicesChangeListener;
	private changeAccompanyVolListener changeAccompanyVolListener;
	private changeEchoVolListener changeEchoVolListener;
	private changeMicVolListener changeMicVolListener;
	private orderCountListener orderCountListener;// 点播数量监听

	public MobileEventCallBack() {
		super();
	}

	@Override
	public void onLine(String devinfo, String userId, String ip, int udpPort) {
		Log.i(TAG, "MobileEventCallBack: onLine");
		if (onLineListener != null) {
			// The listener gets userId first and devinfo second, the reverse of the order this
			// callback receives them in.
			onLineListener.onLine(userId, devinfo, ip, udpPort);
		}
	}

	@Override
	public void orderList(Map<String, Object> orderMap) {
		Log.i(TAG, "MobileEventCallBack: orderList");
		if (orderListListener != null) {
			orderListListener.orderList(orderMap);
		}
	}

	@Override
	public void allowConnect(String devInfo, String ip) {
		Log.i(TAG, "MobileEventCallBack: allowConnect");
		if (allowConnectListener != null) {
			allowConnectListener.allowConnect(devInfo, ip);
		}
	}

	@Override
	public void notAllowConnect() {
		// A refused connection is only logged; no listener is told.
		Log.i(TAG, "MobileEventCallBack: notAllowConnect");
	}

	@Override
	public void allowSync() {
		Log.i(TAG, "MobileEventCallBack: allowSync");
		if (allowSyncListener != null) {
			// A sync grant goes through the listener's allowConnect method, the only method
			// allowSyncListener declares.
			allowSyncListener.allowConnect();
		}
	}

	@Override
	public void notAllowSync() {
		// A refused sync is only logged, like a refused connection.
		Log.i(TAG, "MobileEventCallBack: notAllowSync");
	}

	@Override
	public void devicesChange(List<PhoneInfo> devicesList) {
		Log.i(TAG, "MobileEventCallBack: devicesChange");
		if (devicesChangeListener != null) {
			devicesChangeListener.devicesChange(devicesList);
		}
	}

	@Override
	public void changeAccompanyVol(int vol) {
		Log.i(TAG, "MobileEventCallBack: changeAccompanyVol");
		if (changeAccompanyVolListener != null) {
			changeAccompanyVolListener.changeAccompanyVol(vol);
		}
	}

	@Override
	public void changeEchoVol(int vol) {
		Log.i(TAG, "MobileEventCallBack: changeEchoVol");
		if (changeEchoVolListener != null) {
			changeEchoVolListener.changeEchoVol(vol);
		}
	}

	@Override
	public void changeMicVol(int vol) {
		Log.i(TAG, "MobileEventCallBack: changeMicVol");
		if (changeMicVolListener != null) {
			changeMicVolListener.changeMicVol(vol);
		}
	}

	/**
	 * 文件传输结束，删除文件
	 */
	@Override
	public void sendFileOver(String path) {
		// The base handles the finished transfer first, so the file is still on disk while it
		// runs.
		super.sendFileOver(path);
		File file = new File(path);
		// File.delete returns false rather than throwing when the file can't be removed, and that
		// result is ignored here.
		file.delete();
	}

	/**
	 * Not an override; it forwards the path only when called directly and does nothing without a
	 * registered fileOverListener.
	 */
	public void fileOver(String filePath) {
		if (fileOverListener != null) {
			fileOverListener.onFileOver(filePath);
		}

	}

	@Override
	public void loadOldDb() {
		// This callback and the two history callbacks below forward without logging.
		if (loadOldDbListener != null) {
			loadOldDbListener.onloadOldDb();
		}
	}

	@Override
	public void historyList(Map<String, Object> map) {
		if (historyListListener != null) {
			historyListListener.onHistoryList(map);
		}
	}

	@Override
	public void historyListChanged() {
		if (historyListChangedListener != null) {
			historyListChangedListener.onHistoryListChanged();
		}
	}

	public interface historyListListener {
		public void onHistoryList(Map<String, Object> orderMap);
	}

	/**
	 * Passing null unregisters the listener, because every relay checks for null before
	 * forwarding.
	 */
	public void setOnHistorylist(historyListListener listener) {
		this.historyListListener = listener;
	}

	public interface historyListChangedListener {
		public void onHistoryListChanged();
	}

	public void setOnHistoryListChanged(historyListChangedListener listener) {
		this.historyListChangedListener = listener;
	}

	public interface loadOldDbListener {
		public void onloadOldDb();
	}

	public void setOnLoadOldDbListener(loadOldDbListener listener) {
		this.loadOldDbListener = listener;
	}

	public interface orderListChangedListener {// 点播列表更新监听
		public void orderListChanged();
	}

	public void setOnFileOverListener(fileOverListener listener) {
		this.fileOverListener = listener;
	}

	public interface fileOverListener {
		void onFileOver(String filePath);
	}

	public void setorderListChangedListener(orderListChangedListener listener) {
		this.orderListChangedListener = listener;
	}

	@Override
	public void orderListChanged() {
		Log.i(TAG, "--->>" + "MobileEventCallBack: orderListChanged");
		if (orderListChangedListener != null) {
			orderListChangedListener.orderListChanged();
		}
	}

	public void setOnLineListener(onLineListener listener) {
		this.onLineListener = listener;
	}

	public interface onLineListener {
		public void onLine(String userid, String devInfo, String ip, int udpPort);
	}

	public void setOrderListListener(orderListListener listener) {
		this.orderListListener = listener;
	}

	public interface orderListListener {
		public void orderList(Map<String, Object> orderMap);
	}

	public void setAllowConnectListener(allowConnectListener listener) {
		this.allowConnectListener = listener;
	}

	public interface allowConnectListener {
		public void allowConnect(String devInfo, String ip);
	}

	public void setAllowSyncListener(allowSyncListener listener) {
		this.allowSyncListener = listener;
	}

	public interface allowSyncListener {
		public void allowConnect();
	}

	public void setDevicesChangeListener(devicesChangeListener listener) {
		this.devicesChangeListener = listener;
	}

	public interface devicesChangeListener {
		public void devicesChange(List<PhoneInfo> devicesList);
	}

	public void setChangeAccompanyVolListener(
			changeAccompanyVolListener listener) {
		this.changeAccompanyVolListener = listener;
	}

	public interface changeAccompanyVolListener {
		public void changeAccompanyVol(int vol);
	}

	public void setChangeEchoVolListener(changeEchoVolListener listener) {
		this.changeEchoVolListener = listener;
	}

	public interface changeEchoVolListener {
		public void changeEchoVol(int vol);
	}

	public void setChangeMicVolListener(changeMicVolListener listener) {
		this.changeMicVolListener = listener;
	}

	public interface changeMicVolListener {
		public void changeMicVol(int vol);
	}

	public void orderCount(int count) {
		if (orderCountListener != null) {
			orderCountListener.orderCount(count);
		}
	}

	public void setorderCountListener(orderCountListener listener) {
		orderCountListener = listener;
	}

	public interface orderCountListener {
		public void orderCount(int count);
	}
}
