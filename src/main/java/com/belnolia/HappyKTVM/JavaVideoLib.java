package com.belnolia.HappyKTVM;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * The Java-side video output of the player engine: the view (context and surface holder) the
 * engine plays MV video into, and the listener for video errors.
 */
public class JavaVideoLib {
	static Context m_context;
	static SurfaceHolder m_holder;
	static MediaPlayer.OnErrorListener m_errListener;

	public static synchronized void setView(Context context, SurfaceHolder holder) {
		m_context = context;
		m_holder = holder;
	}

	public static synchronized void setOnErrListener(MediaPlayer.OnErrorListener listener) {
		m_errListener = listener;
	}
}
