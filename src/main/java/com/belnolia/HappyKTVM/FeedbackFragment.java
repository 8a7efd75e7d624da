/*
 * Feedback form that collects text and contact details and posts them with Volley to
 * UrlControl.m_FeedBackUrl. submit validates the input, queues the request, and returns false with
 * a loading message that the host reads through getError. The real outcome arrives later as a
 * toast, and a success reply also finishes the hosting activity.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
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

public class FeedbackFragment extends Fragment {
	private Toast m_Toast;
	private EditText m_ContentEdit;
	private EditText m_UserInfoEdit;
	private RequestQueue m_Queue;
	private String m_ErrorInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback, container,
				false);
		m_ContentEdit = (EditText) view.findViewById(R.id.feedback_content);
		m_UserInfoEdit = (EditText) view.findViewById(R.id.feedback_userinfo);
		return view;
	}

	public boolean submit() {
		// Both fields stay null until onCreateView has run.
		if (m_ContentEdit == null || m_UserInfoEdit == null) {
			m_ErrorInfo = "还没有初始化控件";
			return false;
		}
		String content = m_ContentEdit.getText().toString();
		// toString() on the editor text gives an empty string, not null, when nothing was typed.
		// Whitespace-only content passes, and empty contact info is allowed.
		if (content == null || "".equals(content)) {
			m_ErrorInfo = "请输入反馈内容";
			return false;
		}
		String userInfo = m_UserInfoEdit.getText().toString();
		submitText(userInfo, content);

		m_ErrorInfo = getString(R.string.feedback_loading);
		// Returns false even though the request was sent, so the host does not finish early; the
		// response listener does that.
		return false;
	}

	private void submitText(final String userInfo, final String content) {
		VolleySingleton volley = VolleySingleton.getInstance(getActivity());
		m_Queue = volley.getRuquestQueue();
		m_Queue.add(new StringRequest(Request.Method.POST,
				UrlControl.m_FeedBackUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("", "----->onResponse: response=" + response);
						showTip(R.string.feedback_success);
						// the screen may already have been left before the reply arrives
						Activity activity = getActivity();
						if (activity != null) {
							activity.finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showTip(R.string.feedback_error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// key and value are paired by index: uuid, name (contact info), content, type "2",
				// and t (current milliseconds).
				String[] key = { "uuid", "name", "content", "type", "t" };
				String[] value = { IMKSystem.mUserUtil.getChannelUuid(),
						userInfo, content, "2",
						String.valueOf(System.currentTimeMillis()) };
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", IMKSystem.mUserUtil.m_GetUidStr());
				params.put("uid", IMKSystem.mUserUtil.m_GetToken());
				// The pairs become JSON and are AES-encrypted with the user's token as key. The
				// same token is also sent in plain text as "uid".
				params.put(
						"webContent",
						AES.encrypt(
								MKJson.paramToJson(key, value, true),
								IMKSystem.mUserUtil.m_GetToken()));
				return params;
			}
		});
	}

	public String getError() {
		return m_ErrorInfo;
	}

	private void showTip(int resId) {
		m_Toast.setText(resId);
		m_Toast.show();
	}

	private void showTip(String tip) {
		m_Toast.setText(tip);
		m_Toast.show();
	}
}
