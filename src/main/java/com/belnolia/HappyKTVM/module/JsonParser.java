/*
 * Joins the first candidate word of every segment, in order. On any parse error the stack trace is
 * printed and the text built so far is returned, so malformed input gives a partial or empty
 * string.
 */
package com.belnolia.HappyKTVM.module;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 解析语音听写结果：{"ws":[{"cw":[{"w":"词"}]}...]}，把每段的首选词连起来
 */
public class JsonParser {

	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONObject joResult = new JSONObject(new JSONTokener(json));
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 每段取第一个候选词
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// getJSONObject(0) throws on an empty cw array, which stops the loop through the
				// catch below.
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
