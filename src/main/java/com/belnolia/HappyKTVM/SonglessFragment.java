/*
 * Collects a song name and optional contact text and posts them as a feedback request through
 * Volley. The host calls submit(), which checks the fields, queues the request and records a
 * status text that getError() then returns. The request's callbacks show a toast and, on success,
 * finish the host activity. The body is a JSON of five fields encrypted with the user's token,
 * sent together with the user id and the token.
 */
package com.belnolia.HappyKTVM;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.module.AES;
import com.belnolia.HappyKTVM.module.MKJson;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class SonglessFragment extends Fragment {

	private EditText m_SongNameEdit, m_UserInfoEdit;
	/**
	 * Status text from the last submit(): a prompt for a missing name, a notice that the views are
	 * not set up, or the loading string once the request is queued.
	 */
	private String m_ErrorInfo;
	/**
	 * One Toast is reused by showTip, so a new tip replaces the text of the previous one.
	 */
	private Toast m_Toast;
	private RequestQueue m_Queue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_songless, container, false);
		m_SongNameEdit = (EditText) v.findViewById(R.id.songless_songname);
		m_UserInfoEdit = (EditText) v.findViewById(R.id.songless_userinfo);

		return v;
	}

	/**
	 * Returns false on every path, so callers read the outcome from getError(). Before
	 * onCreateView has run, both fields are null and nothing is sent.
	 */
	public boolean submit() {
		if (m_SongNameEdit != null && m_UserInfoEdit != null) {
			String _SongName = m_SongNameEdit.getText().toString();
			if (_SongName == null || "".equals(_SongName)) {
				m_ErrorInfo = "请输入歌曲名";
			} else {
				String _UserInfo = m_UserInfoEdit.getText().toString();
				submitText(_UserInfo, _SongName);
				m_ErrorInfo = getString(R.string.feedback_loading);
			}
		} else {
			m_ErrorInfo = "还没有进行初始化";
		}

		return false;
	}

	private void submitText(final String userinfo, final String content) {
		VolleySingleton volley = VolleySingleton.getInstance(getActivity());
		m_Queue = volley.getRuquestQueue();
		// Volley delivers both callbacks on the main thread; getActivity() is checked because the
		// fragment may have been detached by then.
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlControl.m_FeedBackUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("", "----->onResponse: response=" + response);
				showTip(R.string.feedback_success);
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showTip(R.string.feedback_error);
			}
		}) {

			// Volley calls this when it builds the POST body. The five keys and values line up by
			// index, and t is the current time in milliseconds; the JSON is encrypted with the
			// token, which is also sent in plain form as uid.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				String[] keyString = new String[] { "uuid", "name", "content",
						"type", "t" };
				String[] valueString = new String[] {
						IMKSystem.mUserUtil.getChannelUuid(), userinfo,
						content, "1",
						String.valueOf(System.currentTimeMillis()) };
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", IMKSystem.mUserUtil.m_GetUidStr());
				map.put("uid", IMKSystem.mUserUtil.m_GetToken());
				map.put("webContent", AES.encrypt(
						MKJson.paramToJson(keyString, valueString, true),
						IMKSystem.mUserUtil.m_GetToken()));
				return map;
			}
		};
		m_Queue.add(request);
	}

	public String getError() {
		return m_ErrorInfo;
	}

	private void showTip(int tipNum) {
		m_Toast.setText(tipNum);
		m_Toast.show();
	}

	private void showTip(String tipString) {
		m_Toast.setText(tipString);
		m_Toast.show();
	}
}
