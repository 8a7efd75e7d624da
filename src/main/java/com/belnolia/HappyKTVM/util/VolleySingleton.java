/*
 * Holds one Volley RequestQueue for the whole process, created on the first getInstance call.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的Volley请求队列
 */
public class VolleySingleton {
	private static VolleySingleton mInstance = null;
	private RequestQueue mRequestQueue;

	private VolleySingleton(Context context) {
		// Only the application context is kept, so the queue holds no activity.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized VolleySingleton getInstance(Context context) {
		// Context arguments passed after the first call are ignored.
		if (mInstance == null) {
			mInstance = new VolleySingleton(context);
		}
		return mInstance;
	}

	public RequestQueue getRuquestQueue() {
		return mRequestQueue;
	}
}
