// Stand-in for the speech SDK's recognition result (the cloud speech service can't be had here).
package com.iflytek.cloud;

public class RecognizerResult {
	private final String m_Result;

	public RecognizerResult(String result) {
		m_Result = result;
	}

	public String getResultString() {
		return m_Result;
	}
}
