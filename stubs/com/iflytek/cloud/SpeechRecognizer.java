// Stand-in for the speech SDK's recognizer (the cloud speech service can't be had here).
// A session starts and reports the begin of speech; as no recognition service answers, it ends
// after the "vad_bos" silence time (or at stopListening) with an error. Callbacks run on the
// main thread, as the SDK's do.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	public static final int ERROR_NO_SERVICE = 20001;
	private final Map<String, String> m_Params = new HashMap<String, String>();
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private RecognizerListener m_Listener;
	private Runnable m_Timeout;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		final SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			recognizer.m_Handler.post(new Runnable() {
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		m_Params.put(key, value);
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		if (listener == null)
			return ERROR_NO_SERVICE;
		cancel();
		m_Listener = listener;
		m_Handler.post(new Runnable() {
			public void run() {
				if (m_Listener == listener)
					listener.onBeginOfSpeech();
			}
		});
		int timeout = 4000;
		try {
			timeout = Integer.parseInt(m_Params.get("vad_bos"));
		} catch (Exception e) {
		}
		m_Timeout = new Runnable() {
			public void run() {
				stopListening();
			}
		};
		m_Handler.postDelayed(m_Timeout, timeout);
		return 0;
	}

	public boolean isListening() {
		return m_Listener != null;
	}

	/** Ends the session: the speech is over, and with no service there is no result. */
	public void stopListening() {
		final RecognizerListener listener = m_Listener;
		cancel();
		if (listener != null) {
			listener.onEndOfSpeech();
			listener.onError(new SpeechError(ERROR_NO_SERVICE, "speech recognition service not available"));
		}
	}

	public void cancel() {
		if (m_Timeout != null)
			m_Handler.removeCallbacks(m_Timeout);
		m_Timeout = null;
		m_Listener = null;
	}
}
