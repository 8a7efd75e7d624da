/*
 * Uploads a recording file in two network steps: a Volley POST to the item's token URL, then a put
 * through the upload SDK using the key and token from that reply. Results reach a
 * QiniuUploadListener as progress fractions, as a success carrying the server's JSON, or as a
 * failure carrying a short tip text. The item's cancel flag is polled during the put. One instance
 * holds the upload manager and a request queue built from the context of the first getInstance
 * call.
 */
package com.belnolia.HappyKTVM.module;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belnolia.HappyKTVM.domain.QiniuUploadItem;
import com.belnolia.HappyKTVM.util.StringUtils;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuUpload {
	private static final String TAG = QiniuUpload.class.getSimpleName();
	private static QiniuUpload m_Instance = null;
	private UploadManager m_UploadManager;
	/**
	 * Replaced on every getInstance call, but only the value from the first call is used to build
	 * the request queue.
	 */
	private static Context m_Context;
	private static RequestQueue m_Queue;

	private QiniuUpload() {
		// upload hosts found through the system resolver (the SDK's default asks public DNS servers, then fixed IPs)
		m_UploadManager = new UploadManager(new Configuration.Builder().dns(null).zone(new Zone(
				new ServiceAddress("http://upload.qiniu.com"), new ServiceAddress("http://up.qiniu.com"))).build());
		m_Queue = Volley.newRequestQueue(m_Context);
		m_Queue.start();
	}

	/**
	 * Synchronized so that two first callers cannot both build an instance.
	 */
	public synchronized static QiniuUpload getInstance(Context context) {
		m_Context = context;
		if (m_Instance == null) {
			m_Instance = new QiniuUpload();
		}
		return m_Instance;
	}

	public void upload(final QiniuUploadItem item, final QiniuUploadListener listener) {
		// IllegalAccessError is an Error, so a caller that catches only Exception will not catch
		// it. A null item, a blank file path or a blank token URL all fail here, before any
		// request is sent.
		if (item == null || StringUtils.isBlank(item.getFilePath()) || StringUtils.isBlank(item.getGetTokenUrl())) {
			throw new IllegalAccessError("file path and getTokenUrl can not null");
		}

		getToken(item, listener);
	}

	private void getToken(final QiniuUploadItem item, final QiniuUploadListener listener) {
		StringRequest quest = new StringRequest(Request.Method.POST, item.getGetTokenUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				startUpload(item, response, listener);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley error, such as a network failure or an error status, ends the attempt
				// with one failure call.
				listener.onUploadfail(item, "获取token失败");
				error.printStackTrace();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley sends this map as form fields. Every entry of the item's params is copied
				// into two index-aligned arrays, turned into JSON by MKJson and passed with
				// userToken to AES.encrypt to form webContent. userId and userToken are also sent
				// directly, as userId and uid.
				List<String> keyList = new ArrayList<String>();
				List<String> valueList = new ArrayList<String>();

				Map<String, String> params = new HashMap<String, String>();
				
				Set<String> keySet = item.getParams().keySet();
				Iterator<String> it = keySet.iterator();
				while (it.hasNext()) {
					String key = it.next();
					keyList.add(key);
					valueList.add(item.getParams().get(key));
				}
				
				params.put("userId", item.getParams().get("userId"));
				params.put("uid", item.getParams().get("userToken"));
				params.put("webContent", AES.encrypt(MKJson.paramToJson(keyList.toArray(new String[0]),valueList.toArray(new String[0]), true), item.getParams().get("userToken")));
				return params;
			}

		};

		m_Queue.add(quest);
	}

	private void startUpload(final QiniuUploadItem item, String tokeninfo, final QiniuUploadListener listener) {
		try {
			// status, errorCode and msg must all be present, even on success. A missing one throws
			// JSONException and is handled in the catch below. Example:
			// {"status":"0","errorCode":"E1","msg":"bad"} reports the tip "E1: bad", and any other
			// status value goes on to read key and token.
			JSONObject tokenobject = new JSONObject(tokeninfo);
			String status = tokenobject.getString("status");
			String errorCode = tokenobject.getString("errorCode");
			String msg = tokenobject.getString("msg");
			
			if ("0".equals(status)) {
				listener.onUploadfail(item, errorCode + ": " + msg);
				return;
			}
			
			// 获取七牛云key
			String key = tokenobject.getString("key");
			// 获取七牛云token
			String token = tokenobject.getString("token");
			// 上传操作
			m_UploadManager.put(item.getFilePath(), key, token, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					Log.d(TAG, "---->complete:" + info.toString());
					if (info.isOK()) {
						// 上传完成，进行些其他操作
						Log.d(TAG, "---->complete json:" + response.toString());
						Log.d(TAG, "---->upload success");
						listener.onUploadSuccess(item, response);
					} else {
						Log.d(TAG, "---->upload fail");
						listener.onUploadfail(item, "上传时发生异常");
					}
				}
			}, new UploadOptions(null, null, false, new UpProgressHandler() {
				@Override
				public void progress(String key, double percent) {
					listener.onProgress(item, percent);
				}
			}, new UpCancellationSignal() {
				@Override
				public boolean isCancelled() {
					return item.isCancel();
				}
			}));

		} catch (JSONException e) {
			listener.onUploadfail(item, "服务器返回数据有误");
			e.printStackTrace();
		}
	}

	/**
	 * Each path through upload that does not throw ends in one call to onUploadfail or
	 * onUploadSuccess, and onProgress calls may come before it.
	 */
	public interface QiniuUploadListener {

		public void onUploadfail(QiniuUploadItem item, String tips);

		public void onUploadSuccess(QiniuUploadItem item, JSONObject jsonObject);

		public void onProgress(QiniuUploadItem item, double percent);
	}

}
