package com.belnolia.HappyKTVM.module;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;

/**
 * Stand-in for the app's payment wrapper around the third-party payment SDK (signed order from
 * the shop server, then the payment SDK's own pay screen). That billing service can't be had here,
 * so every payment ends unpaid: pay() always answers onError (on the main thread) and never
 * onSuccess.
 */
public class MKAlipay {
	private static final String TAG = "MKAlipay";

	public interface MKAlipayListener {
		void onSuccess();

		void onError();
	}

	private final Activity m_Activity;
	private MKAlipayListener m_Listener;

	public MKAlipay(Activity activity, RequestQueue queue) {
		m_Activity = activity;
	}

	public void setListener(MKAlipayListener listener) {
		m_Listener = listener;
	}

	/** payerUid pays for prop propId, given to recipientUid; always ends unpaid. */
	public void pay(String payerUid, String recipientUid, int propId, String token) {
		Log.i(TAG, "pay prop " + propId + " by " + payerUid + " for " + recipientUid + ": payment service unavailable, unpaid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(m_Activity, "支付未完成", Toast.LENGTH_SHORT).show();
				if (m_Listener != null)
					m_Listener.onError();
			}
		});
	}
}
