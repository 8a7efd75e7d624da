/*
 * Thin wrappers over Android Log: debug() logs at warning level under the tag "debug", while w()
 * and e() log at warning and error level under the caller's tag.
 */
package com.belnolia.HappyKTVM.util;

import android.util.Log;

public class MKLog {
	public static void debug(String debug) {
		String TAG = "debug"; 
		Log.w(TAG, debug);
	}
	
	/**
	 * A null tag falls back to "Belnolia".
	 */
	public static void w( String tag, String info ) {
		if ( tag == null ) {
			tag = "Belnolia";
		}
		Log.w(tag, info);
	}
	
	public static void e( String tag, String info ) {
		// e() uses the same fallback tag when the tag is null.
		if ( tag == null ) {
			tag = "Belnolia";
		}
		Log.e(tag, info);
	}
}
