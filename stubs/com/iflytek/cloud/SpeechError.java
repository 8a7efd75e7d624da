// Stand-in for the speech SDK's error (the cloud speech service can't be had here).
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int m_Code;

	public SpeechError(int code, String description) {
		super(description);
		m_Code = code;
	}

	public int getErrorCode() {
		return m_Code;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + " (" + m_Code + ")" : getMessage();
	}
}
