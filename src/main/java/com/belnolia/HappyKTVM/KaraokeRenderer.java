/*
 * Drives a start, render and stop cycle for a GLSurfaceView renderer and reports each phase to a
 * RenderStartStopListener from the GL thread. start() and stop() only request a change, and
 * onDrawFrame carries it out on the next frame. The status field is static, so it is shared by
 * every instance.
 */
package com.belnolia.HappyKTVM;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class KaraokeRenderer implements GLSurfaceView.Renderer{
	private static String TAG = "KaraokeRenderer";
	/**
	 * Set when a new start replaces a stop that was never handled, so that the next frame still
	 * reports onRenderStop before onRenderStart.
	 */
	private boolean m_lostStop = false;
	private long lastTime = 0;


	public static interface RenderStartStopListener
	{
		int onRenderStart();
		int onRenderStop();
		int onRenderer(int type);
	}

	private RenderStartStopListener m_listener;
	enum KRKRenderStatus{
		start,
		rendering,
		stop,
		idle
	};
	private static volatile KRKRenderStatus m_status = KRKRenderStatus.idle;


	@Override
	public void onDrawFrame(GL10 glUnused) {
		long curTime = System.currentTimeMillis();
		long deltaTime = curTime-lastTime;
		// Spaces frames at least 50 ms apart: if the last frame began 30 ms ago, this sleeps 20
		// ms.
		if(deltaTime < 50) {
			try {
				Thread.sleep(50-deltaTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		lastTime = curTime;
		if(m_lostStop){
			if (m_listener != null){
				m_listener.onRenderStop();
			}
			m_lostStop = false;
		}

		if(m_status == KRKRenderStatus.start) {
			if (m_listener != null)
				m_listener.onRenderStart();
			m_status = KRKRenderStatus.rendering;
		}else if(m_status == KRKRenderStatus.rendering) {
			if (m_listener != null)
				m_listener.onRenderer(0);
		}else if(m_status == KRKRenderStatus.stop) {
			if (m_listener != null)
				m_listener.onRenderStop();
			m_status = KRKRenderStatus.idle;
		}
		synchronized (this) {
			notify();
		}
	}

	public static boolean isRenderIdle(){
		return (m_status == KRKRenderStatus.idle);
	}

	public static boolean isRendering(){
		return m_status == KRKRenderStatus.rendering;
	}

	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
		Log.w(TAG, String.format("onSurfaceChanged W: %d, H: %d", width, height));
		GLES20.glViewport(0, 0, width, height);
	}

	
	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
		Log.w(TAG, "onSurfaceCreated");
		if(m_status == KRKRenderStatus.stop) {
			m_lostStop = true;
		}
		m_status = KRKRenderStatus.start;
	}
	
	/**
	 * Blocks on this monitor until a later frame sets the status to idle, so it must not be called
	 * on the GL thread and frames must keep being drawn. It returns at once unless the status is
	 * rendering.
	 */
	public void stop() {
		if(m_status == KRKRenderStatus.rendering) {
			m_status = KRKRenderStatus.stop;
			synchronized (this) {
				while(m_status != KRKRenderStatus.idle) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void start() {
		if(m_status == KRKRenderStatus.stop)
			m_lostStop = true;
		m_status = KRKRenderStatus.start;
	}

	public void setRenderListener(RenderStartStopListener listener) {
		m_listener = listener;
	}

}
