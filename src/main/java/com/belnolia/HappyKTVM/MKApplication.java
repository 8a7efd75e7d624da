/*
 * Application subclass that adds nothing beyond the platform's default startup.
 */
package com.belnolia.HappyKTVM;

import android.app.Application;

public class MKApplication extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
