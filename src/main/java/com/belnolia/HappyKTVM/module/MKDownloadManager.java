/*
 * Runs downloads and other Runnables on a shared pool of two threads. At most two run at once, and
 * any further ones wait in submission order.
 */
package com.belnolia.HappyKTVM.module;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MKDownloadManager {
	private	static final int LOADING_THREADS = 2;
	private static ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	protected static final String TAG = "MKDownloadManager";
	
	public static void downloadFile(String filePath, String url, MKDownloadTask.OnCompleteListener l){
		
		MKDownloadTask task = new MKDownloadTask(filePath, url, l);
		threadPool.execute(task);
	}
	
	public static void execTask(Runnable r){
		threadPool.execute(r);
	}
	
}
