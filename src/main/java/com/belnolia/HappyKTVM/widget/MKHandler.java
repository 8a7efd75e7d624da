package com.belnolia.HappyKTVM.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * 界面用的 Handler：总是挂在主线程的 Looper 上，所以可以作为静态字段在任何线程创建，
 * handleMessage 也总在主线程执行。
 */
public class MKHandler extends Handler {

	public MKHandler() {
		super(Looper.getMainLooper());
	}
}
