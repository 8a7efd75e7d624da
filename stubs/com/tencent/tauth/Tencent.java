package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the QQ sign-in SDK entry point. The sign-in service is not available on this
 * machine, so there is never a session: login() answers on the main thread with
 * IUiListener.onError (code -1, "QQ登录在此不可用"); logout() only clears the (absent) session.
 */
public class Tencent {
	public static final int ERROR_UNAVAILABLE = -1;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onError(new UiError(ERROR_UNAVAILABLE, "unavailable (app " + appId + ")",
							"QQ登录在此不可用"));
			}
		});
	}

	public void logout(Activity activity) {
	}
}
