/*
 * Forwards log calls to android.util.Log at five levels, using the tag Belnolia when subTag is
 * null; the constant DEBUG switch turns all of them off together.
 */
package com.belnolia.HappyKTVM.module;

import android.util.Log;

public class MyLog {
	private static final String TAG = "Belnolia";
	private static final boolean DEBUG = true;

	public static void v(String subTag, String msg) {
		if(DEBUG) {
			// Only null falls back to the default tag; an empty subTag is passed through
			// unchanged.
			subTag = subTag != null? subTag : TAG;
			Log.v(subTag, msg);
		}
	}

	public static void i(String subTag, String msg) {
		if(DEBUG) {
			subTag = subTag != null? subTag : TAG;
			Log.i(subTag, msg);
		}
	}

	public static void d(String subTag, String msg) {
		if(DEBUG) {
			subTag = subTag != null? subTag : TAG;
			Log.d(subTag, msg);
		}
	}

	public static void w(String subTag, String msg) {
		if(DEBUG) {
			subTag = subTag != null? subTag : TAG;
			Log.w(subTag, msg);
		}
	}

	public static void e(String subTag, String msg) {
		if(DEBUG) {
			subTag = subTag != null? subTag : TAG;
			Log.e(subTag, msg);
		}
	}
}
