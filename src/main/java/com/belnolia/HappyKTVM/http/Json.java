package com.belnolia.HappyKTVM.http;

import com.belnolia.HappyKTVM.module.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 从一个 JSON 对象文本中按键名取出顶层的值。
 */
public class Json {
	private static final String TAG = "Json";

	/**
	 * 返回数组与 keys 一一对应，长度总等于 keys.length：每项为该键的值的字符串形式（数字、布尔、
	 * 数组、对象都转成文本）；键不存在、值为 null 或内容不是 JSON 对象时为 ""。
	 */
	public String[] getJSON(String content, String[] keys) {
		return getJSON(content, keys, false);
	}

	/**
	 * 同上；isNeedUrlDecode 为 true 时各值再做一次 URL 解码（与 MKJson.paramToJson 的
	 * isNeedUrlEncode 对应）。
	 */
	public String[] getJSON(String content, String[] keys, boolean isNeedUrlDecode) {
		String[] values = new String[keys.length];
		JSONObject obj = null;
		try {
			obj = new JSONObject(content);
		} catch (JSONException e) {
			MyLog.e(TAG, "not a json object: " + e);
		} catch (NullPointerException e) {
			MyLog.e(TAG, "null content");
		}
		for (int i = 0; i < keys.length; i++) {
			String v = "";
			if (obj != null && obj.has(keys[i]) && !obj.isNull(keys[i]))
				v = String.valueOf(obj.opt(keys[i]));
			if (isNeedUrlDecode) {
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// UTF-8 总是支持
				} catch (IllegalArgumentException e) {
					// 不是合法的 URL 编码，保留原文
				}
			}
			values[i] = v;
		}
		return values;
	}
}
