/*
 * Builds directory paths for the app's stored data: fixed paths under external storage, computed
 * once at class load, and per-context paths inside the app's private cache and files directories.
 * Every returned path ends with a slash, so a file name can be appended directly.
 */
package com.belnolia.HappyKTVM.module;

import android.content.Context;
import android.os.Environment;

public class NativePath {
	
	/**
	 * Evaluated when the class first loads, so it reflects the external storage directory at that
	 * moment.
	 */
	private static final String SDCARDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HappyKTVM/";
	public static final String BANNERIMAGEPATH = SDCARDPATH + "banner/";
	/**
	 * Same as the root folder itself, not a subfolder.
	 */
	public static final String MIDPATH = SDCARDPATH;
	
	public static String getDefaultCachePath(Context context)
	{
		return context.getCacheDir().getAbsolutePath() + "/web_img_cache/";
	}
	
	public static String getIndexCachePath(Context context)
	{
		return context.getFilesDir().getAbsolutePath() + "/index/";
	}
	
	public static String getCampaignCachePath(Context context)
	{
		return context.getFilesDir().getAbsolutePath() + "/campaign/";
	}
	
	public static String getMySpaceCachePath(Context context)
	{
		return context.getFilesDir().getAbsolutePath() + "/myspace/";
	}
	
	public static String getKKCenterCachePath(Context context)
	{
		return context.getFilesDir().getAbsolutePath() + "/kkcenter/";
	}
}
