/*
 * Sends a POST with no parameters through a Volley queue that each instance creates, then compares
 * the returned integer version with the installed versionCode. The response listener parses the
 * JSON and uses the app label when name is absent. It then calls either onNewVersion or
 * onNoVersion. Malformed JSON, a non-integer version, or a network error is only logged, so the
 * listener gets no callback at all in those cases.
 */
package com.belnolia.HappyKTVM.module;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本：向 UrlControl.m_UpadateUrl 发 POST，返回 {"version":整数版本号,"url":..,"md5":..}
 * （可带 "name"、"desc"）；版本号大于本机 versionCode 时回调 onNewVersion，否则 onNoVersion。
 * 回调在主线程；网络或解析出错时不回调。
 */
public class MKAppUpdate {
	private static final String TAG = "MKAppUpdate";

	public interface AppUpdateListener {
		void onNoVersion();

		void onNewVersion(String url, String versionCode, String name, String desc);
	}

	private Context m_Context;
	private RequestQueue m_RequestQueue;

	public MKAppUpdate(Context context) {
		m_Context = context;
		// The queue is built on the application context, so it does not hold on to the caller's
		// context.
		m_RequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public void checkUpdate(final AppUpdateListener listener) {
		StringRequest strReq = new StringRequest(Request.Method.POST, UrlControl.m_UpadateUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							// getString throws JSONException if version or url is missing, so
							// neither callback is made.
							String version = jsonObj.getString("version");
							String url = jsonObj.getString("url");
							String name = jsonObj.optString("name",
									m_Context.getApplicationInfo().loadLabel(m_Context.getPackageManager()).toString());
							String desc = jsonObj.optString("desc", "");
							// For example, server 12 against local 11 calls onNewVersion, while 11
							// against 11 calls onNoVersion. A non-numeric version throws
							// NumberFormatException.
							if (Integer.parseInt(version) > CommonUtil.getVersionCode(m_Context)) {
								// Passes the version as the raw string from the response.
								listener.onNewVersion(url, version, name, desc);
							} else {
								listener.onNoVersion();
							}
						} catch (JSONException e) {
							MyLog.e(TAG, "bad update info: " + e);
						} catch (NumberFormatException e) {
							MyLog.e(TAG, "bad version: " + e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e(TAG, "check update failed: " + error);
					}
				});
		m_RequestQueue.add(strReq);
	}
}
