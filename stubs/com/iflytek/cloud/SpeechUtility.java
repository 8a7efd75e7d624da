// Stand-in for the speech SDK's set-up entry (the cloud speech service can't be had here).
// Nothing is contacted.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
