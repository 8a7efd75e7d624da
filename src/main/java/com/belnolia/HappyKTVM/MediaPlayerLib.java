package com.belnolia.HappyKTVM;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Where the player engine's MV video output goes: the surface to show the video on, and the
 * screen to tell when the video decoder reports an error.
 */
public class MediaPlayerLib {
	public static MediaPlayer.OnErrorListener myListener;
	static Surface m_surface;
	static SurfaceHolder m_holder;

	public static synchronized void SetMediaSurface(Surface surface, SurfaceHolder holder) {
		m_surface = surface;
		m_holder = holder;
	}
}
