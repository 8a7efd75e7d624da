// Stand-in for the speech SDK's set-up entry (the cloud speech service can't be had here).
// It only keeps the given parameters; nothing is contacted.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility m_Utility;
	private final String m_Params;

	private SpeechUtility(String params) {
		m_Params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		m_Utility = new SpeechUtility(params);
		return m_Utility;
	}

	public static synchronized SpeechUtility getUtility() {
		return m_Utility;
	}

	public String getParams() {
		return m_Params;
	}
}
