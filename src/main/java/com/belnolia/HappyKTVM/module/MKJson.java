/*
 * Builds a `JSONObject` from parallel key and value arrays and returns its text, URL-encoded on
 * request. A later duplicate key overwrites an earlier one, and an exception keeps the pairs
 * already put.
 */
package com.belnolia.HappyKTVM.module;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MKJson {
	private static final String TAG = "MKJson";
	public static String paramToJson(String key[], String value[], boolean isNeedUrlEncode){
		JSONObject json = new JSONObject();
		try{
			for(int i=0; i<key.length; i++){
				json.put(key[i], value[i]);
			}
		}catch(Exception e){
			MyLog.e(TAG, e.toString());
		}
		return isNeedUrlEncode ? URLEncoder.encode(json.toString()) : json.toString();
	}
}
