/*
 * Starts and stops BackGroundService with one cached Intent, built from the first context given.
 * Stopping before any start does nothing, and later starts reuse that Intent.
 */
package com.belnolia.HappyKTVM.module;

import android.content.Context;
import android.content.Intent;

import com.belnolia.HappyKTVM.dataservice.BackGroundService;

public class ServiceManager {
	
	private static Intent mKeyService = null;
	
	public static void startKeyService(Context context){
		if(mKeyService == null){
			mKeyService = new Intent(context, BackGroundService.class);
		}
		context.startService(mKeyService);
	}
	
	public static void stopKeyService(Context context){
		if(mKeyService != null){
			context.stopService(mKeyService);
		}
	}
}
