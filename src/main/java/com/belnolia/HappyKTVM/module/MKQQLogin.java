/*
 * Signs a user in with QQ through the Tencent SDK, then trades the returned openid with the app
 * server for a user id, pwd and token. qqLogin drops any still-valid session and starts a fresh
 * login. The SDK answers through loginListener, which turns null or empty replies and cancellation
 * into doQQError and passes a usable JSON reply to doComplete. doComplete posts the openid, uuid,
 * device type and a timestamp as one encrypted webContent field on the caller's Volley queue. The
 * server reply ends in doLoginSuccess, doLoginFail or doQQError, and every callback checks the
 * caller's listener for null first, so a null listener just drops the results.
 */
package com.belnolia.HappyKTVM.module;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MKQQLogin
{
	/**
	 * Static, so every MKQQLogin shares one SDK instance; it is created on the first qqLogin with
	 * that call's activity and reused afterwards.
	 */
	private static Tencent m_Tencent;
	private String m_Uuid;
	private String m_DevType;
	private RequestQueue m_Queue;
	private QQLoginListener m_LoginListener;
	
	/**
	 * SDK callback for login: each outcome reaches the caller as exactly one error call or,
	 * through doComplete, the server exchange.
	 */
	private IUiListener loginListener = new IUiListener() {

		@Override
		public void onError(UiError e) { 
			if(m_LoginListener != null)
				m_LoginListener.doQQError("onError", e.errorDetail);
		}

		@Override
		public void onComplete(Object response) {
			if(response == null){
				if(m_LoginListener != null)
					m_LoginListener.doQQError("onError", "返回数据为空");
			}
			else
			{
				// The cast requires the SDK to deliver a JSONObject; only a non-empty object goes
				// on to doComplete, where a missing openid is handled.
				JSONObject jsonResponse = (JSONObject) response;
				if (null != jsonResponse && jsonResponse.length() == 0) {
					if(m_LoginListener != null)
						m_LoginListener.doQQError("onError", "返回数据为空");
				}else{
					
					doComplete((JSONObject)response);
				}
			}
		}

		@Override
		public void onCancel() {
			if(m_LoginListener != null)
				m_LoginListener.doQQError("onCancel", "取消授权");
		}
	};

	/**
	 * The caller supplies the queue, and it is started here so that requests added later by
	 * doComplete are dispatched.
	 */
	public MKQQLogin(String uuid, String dev, RequestQueue queue, QQLoginListener listener)
	{
		this.m_Uuid = uuid;
		this.m_DevType = dev;
		this.m_Queue = queue;
		this.m_LoginListener = listener;
        this.m_Queue.start();
	}
	
	public void qqLogin(Activity context)
	{
		if(m_Tencent == null)
			m_Tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);

		// Logging out a valid session first makes each call begin a new authorization instead of
		// reusing the current one.
		if (m_Tencent.isSessionValid())
			m_Tencent.logout(context);
		// Requests the get_user_info and add_t scopes; the result arrives asynchronously at
		// loginListener.
		m_Tencent.login(context, "get_user_info,add_t", loginListener); 
	}
	
	public void qqLogout(Activity context)
	{
		if(m_Tencent != null && m_Tencent.isSessionValid())
			m_Tencent.logout(context);
	}
	
	private void doComplete(JSONObject jsonObject)
	{  
		try
		{
			// getString throws JSONException when openid is absent, which the catch below reports
			// through doQQError.
			String openId = jsonObject.getString("openid");

			String url = "https://www.ktv-service.example/app/index.php?m=User&a=qqlogin";
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String jsonObject) {
					try {
						JSONObject response = new JSONObject(jsonObject);
						String status = response.getString("status");
						String errorCode = response.getString("errorCode");
						// Status "0" means failure; any other value counts as success, and then
						// token, userid and pwd must all be present or the JSONException goes to
						// doQQError. errorCode is read before the branch, so a success reply
						// without it also ends in doQQError.
						if("0".equals(status)){
							if(m_LoginListener != null)
								m_LoginListener.doLoginFail(errorCode);
						}else{
							String token = response.getString("token");
							String userid = response.getString("userid");
							String pwd = response.getString("pwd");
							if(m_LoginListener != null)
								m_LoginListener.doLoginSuccess(userid, pwd, token);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(m_LoginListener != null)
							m_LoginListener.doQQError("onError", e.getMessage());
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					if(m_LoginListener != null)
						m_LoginListener.doQQError("onError", error.getMessage());
				}
			}) {
				// Volley calls this when it builds the body, so the timestamp is taken then, not
				// when doComplete ran; the four pairs become one JSON string, encrypted and sent
				// as the single form field webContent.
				@Override
				protected Map<String, String> getParams() throws AuthFailureError
				{
					String []key = {"openid", "uuid", "dev", "t"};
					String []value = {openId, m_Uuid, m_DevType, String.valueOf(System.currentTimeMillis())};
					String jsonStr = MKJson.paramToJson(key, value, true);
					String encryptStr = AES.encrypt(jsonStr, "");
					Map<String, String> params = new HashMap<String, String>();
					params.put("webContent", encryptStr);
					return params;
				}
			};
			// The request runs asynchronously; doComplete returns at once and results arrive on
			// the listeners above.
			m_Queue.add(stringRequest);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			if(m_LoginListener != null)
				m_LoginListener.doQQError("onError", "获取openid失败");
		}
	}
	
	// 自定义监听器
	public interface QQLoginListener
	{
		/**
		 * Receives the server's userid, pwd and token, in that order.
		 */
		public void doLoginSuccess(String userId, String md5Pwd, String token);
		public void doLoginFail(String errorString);
		/**
		 * type is "onError" or "onCancel", as passed by the callbacks above.
		 */
		public void doQQError(String type, String errorString);
	}
}
