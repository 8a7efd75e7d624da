package com.belnolia.HappyKTVM;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL surface the player's lyric and staff view is drawn on, through KaraokeRenderer (GLES 2).
 */
public class KaraokeView extends GLSurfaceView {

	public KaraokeView(Context context) {
		this(context, null);
	}

	public KaraokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// KaraokeRenderer and the player draw with GLES20, so ask for a 2.0 context; it must be
		// set before setRenderer.
		setEGLContextClientVersion(2);
		// With an alpha channel and a translucent surface, what the renderer clears with alpha 0 lets
		// the screen (and the MV video) show through, as the view is put on top.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}
}
