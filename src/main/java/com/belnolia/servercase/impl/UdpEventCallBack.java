/*
 * Turns each UdpMessage from the TV into a call to one no-op method chosen by the message type;
 * callers subclass this and override the methods they need. JSON bodies become nested Maps and
 * Lists through toMap and toValue. Integer bodies are parsed after trimming. Any parse error is
 * logged instead of thrown. sendFileOver and fileOver are not dispatched here; UdpService calls
 * them directly.
 */
package com.belnolia.servercase.impl;

import android.util.Log;

import com.belnolia.servercase.domain.PhoneInfo;
import com.belnolia.servercase.udp.domain.UdpMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 电视端发来的消息的回调. onReceive按消息类型解析body并调用对应方法, 子类覆盖需要的方法.
 * body格式: 列表为JSON对象{"page","total","songs":[{"songid","name","singer","random"}]},
 * 在线列表为JSON数组[{"ip","udpport"}], 搜索应答为{"devinfo","userid"}, 数量/音量为整数文本.
 */
public class UdpEventCallBack {

	private static final String TAG = "UdpEventCallBack";

	public UdpEventCallBack() {
	}

	/**
	 * 分发一条收到的消息(在主线程调用)
	 */
	public void onReceive(UdpMessage msg) {
		// This catch also takes exceptions thrown by overriding methods, so those are logged as
		// well instead of reaching the caller.
		try {
			String body = msg.getBody();
			switch (msg.getMsgType()) {
			case UdpMessage.MSG_TYPE_ONLINE:
				JSONObject online = new JSONObject(body);
				// The TV's address comes from the packet's sender IP and UDP port, not from the
				// body.
				onLine(online.optString("devinfo"), online.optString("userid"), msg.getSendIp(), msg.getUdpPort());
				break;
			case UdpMessage.MSG_TYPE_ALLOW_CONNECT:
				allowConnect(body, msg.getSendIp());
				break;
			case UdpMessage.MSG_TYPE_NOT_ALLOW_CONNECT:
				notAllowConnect();
				break;
			case UdpMessage.MSG_TYPE_ALLOW_SYNC:
				allowSync();
				break;
			case UdpMessage.MSG_TYPE_NOT_ALLOW_SYNC:
				notAllowSync();
				break;
			case UdpMessage.MSG_TYPE_ORDER_SONG_LIST:
				orderList(toMap(new JSONObject(body)));
				break;
			case UdpMessage.MSG_TYPE_ORDER_SONG_LIST_CHANGE:
				orderListChanged();
				break;
			case UdpMessage.MSG_TYPE_ORDER_SONG_COUNT:
				// A body such as " 5 " yields 5; a non-numeric body throws NumberFormatException,
				// which is only logged.
				orderCount(Integer.parseInt(body.trim()));
				break;
			case UdpMessage.MSG_TYPE_CHANGE_MIC_VOL:
				changeMicVol(Integer.parseInt(body.trim()));
				break;
			case UdpMessage.MSG_TYPE_CHANGE_ACCOMPANY_VOL:
				changeAccompanyVol(Integer.parseInt(body.trim()));
				break;
			case UdpMessage.MSG_TYPE_CHANGE_ECHO_VOL:
				changeEchoVol(Integer.parseInt(body.trim()));
				break;
			case UdpMessage.MSG_TYPE_UPDATE_OBLINE:
				List<PhoneInfo> phones = new ArrayList<PhoneInfo>();
				JSONArray array = new JSONArray(body);
				for (int i = 0; i < array.length(); i++) {
					JSONObject phone = array.getJSONObject(i);
					// Missing keys give "" for ip and 0 for udpport through optString and optInt.
					phones.add(new PhoneInfo(phone.optString("ip"), phone.optInt("udpport")));
				}
				devicesChange(phones);
				break;
			case UdpMessage.MSG_TYPE_LOADOLDDB:
				loadOldDb();
				break;
			case UdpMessage.MSG_TYPE_HISTORY_SONG_LIST:
				historyList(toMap(new JSONObject(body)));
				break;
			case UdpMessage.MSG_TYPE_HISTORY_SONG_LIST_CHANGE:
				historyListChanged();
				break;
			default:
				Log.i(TAG, "unhandled msgType=" + msg.getMsgType());
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, "bad message type=" + msg.getMsgType() + " body=" + msg.getBody(), e);
		}
	}

	/**
	 * Copies a JSONObject into a HashMap and converts each value recursively; for example,
	 * {"page":1,"songs":[{"songid":"3"}]} maps page to 1 and songs to a List holding one Map.
	 */
	private static Map<String, Object> toMap(JSONObject json) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(json.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws Exception {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// JSONObject.NULL becomes Java null; strings, numbers and booleans are kept as org.json
		// returned them.
		return value == JSONObject.NULL ? null : value;
	}

	/**
	 * 搜索到电视
	 */
	public void onLine(String devinfo, String userId, String ip, int udpPort) {
	}

	public void orderList(Map<String, Object> orderMap) {
	}

	public void allowConnect(String devInfo, String ip) {
	}

	public void notAllowConnect() {
	}

	public void allowSync() {
	}

	public void notAllowSync() {
	}

	public void devicesChange(List<PhoneInfo> devicesList) {
	}

	public void changeAccompanyVol(int vol) {
	}

	public void changeEchoVol(int vol) {
	}

	public void changeMicVol(int vol) {
	}

	/**
	 * 文件已发给电视
	 */
	public void sendFileOver(String path) {
		Log.i(TAG, "sendFileOver: " + path);
	}

	/**
	 * 电视发来的文件已全部收到
	 */
	public void fileOver(String filePath) {
	}

	public void orderCount(int count) {
	}

	public void loadOldDb() {
	}

	public void historyList(Map<String, Object> map) {
	}

	public void historyListChanged() {
	}

	public void orderListChanged() {
	}
}
