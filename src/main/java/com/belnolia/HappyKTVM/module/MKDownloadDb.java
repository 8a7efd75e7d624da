/*
 * Checks a server for a newer song database and, when one exists, downloads it and later swaps it
 * in. `downloadDb` does the first half on a new thread: it posts the channel to the server and
 * compares the returned version with `MKLocalDB.getVersion()`. If the server's is higher, it saves
 * the expected md5 to a side file and hands the download URL to a Handler that queues an
 * `MKDownloadTask` writing to a temp file. `checkDb` does the second half as a separate call: only
 * when both side files exist and the md5 matches does it copy the temp file over `skym.db`. The
 * two methods share only these fixed file names under `IMKSystem.ResFilePath`.
 */
package com.belnolia.HappyKTVM.module;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.http.HttpPostRequest;
import com.belnolia.HappyKTVM.http.Json;
import com.belnolia.HappyKTVM.util.MD5;
import com.belnolia.HappyKTVM.util.MUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MKDownloadDb {
	private static final String TAG = "MKDownloadDb";
	/**
	 * Set on the first `downloadDb` call and never cleared, so the version check runs at most once
	 * per process.
	 */
	private static boolean m_ThreadStart = false;
	
	/**
	 * Built with no Looper argument, so it posts to the Looper of the thread that first
	 * initialises this class; `MKDownloadTask` creates its own Handler in its constructor, so the
	 * download task is created on that thread.
	 */
	private static Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String dbPath = data.getString("path");
			String url = data.getString("url");
			switch(msg.what){
			case 1:
				// The listener is null, so nothing reports when the download ends; `checkDb` finds
				// the finished file later by its md5.
				MKDownloadManager.downloadFile(dbPath, url, null);
				break;
			}
		}
	};
	
	public static void init(){
		
	}
	
	public static void deInit(){
		
	}
	
	public static void downloadDb(){
		if(m_ThreadStart == true) return ; //只执行一次
		m_ThreadStart = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> map = getDbInfoFromNet();
				if(map != null){
					String version = map.get("version");
					String url = map.get("url");
					String md5 = map.get("md5");
					// Versions compare as floats, e.g. server "1.5" against local "1.4" gives 1.5
					// > 1.4 and starts an update. A missing or non-numeric version throws
					// `NumberFormatException` and ends this thread with no update.
					float serverVersion = Float.parseFloat(version);
					float nowVersion = Float.parseFloat(MKLocalDB.getVersion());
					MyLog.d(TAG, "version="+version+", url="+url+", md5="+md5
							+", nowversion="+nowVersion);
					if(nowVersion < serverVersion){ //需要更新
						String dbPath = IMKSystem.ResFilePath+"/_skym.db.tmp";
						String md5Path = IMKSystem.ResFilePath+"/_skym.db.md5";
						// The md5 is written before the download starts, so `checkDb` always has a
						// value to compare against. If saving fails, no download is queued.
						boolean saveFlag = MUtils.saveFile(new File(md5Path), md5);
						if(!saveFlag) return;
						Bundle data  = new Bundle();
						data.putString("path", dbPath);
						data.putString("url", url);
						Message msg = m_Handler.obtainMessage();
						msg.what = 1;
						msg.setData(data);
						m_Handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
	
	public static void checkDb(){
		String dbPath = IMKSystem.ResFilePath+"/_skym.db.tmp";
		String md5Path = IMKSystem.ResFilePath+"/_skym.db.md5";
		File db = new File(dbPath);
		File md5 = new File(md5Path);
		if(!db.exists() || !md5.exists()){
			MyLog.d(TAG, "download db file not exists");
			return;
		}
		
		// The saved md5 must match `MD5.md5sum` exactly, case included. A partial or damaged
		// download fails the comparison and leaves both files in place.
		String dbMd5 = MUtils.readFile(md5Path);
		if(dbMd5 == null) return;
		if(dbMd5.equals(MD5.md5sum(dbPath))){
			String realDbPath = IMKSystem.ResFilePath+"/skym.db";
			MUtils.copyFile(dbPath, realDbPath);
			// Removing both side files after the copy makes later `checkDb` calls return early
			// until a new download arrives.
			db.delete();
			md5.delete();
			MyLog.d(TAG, "update download db success");
		}
	}
	
	/**
	 * Returns a map with keys version, url and md5 only when the request returns 1, the body is
	 * not blank and the JSON parse yields exactly three values. In every other case it returns
	 * null.
	 */
	private static Map<String, String> getDbInfoFromNet(){
		String getDbUrl = "http://www.ktvsite.example/ktv_app/index.php?m=Common&a=getDbInfo";
		String[] key = {"channel", "dev"};
		// The channel value comes from the "ChannelNum" config entry, and the device type is
		// always "mobile".
		String[] value = {MKConfig.getStringValue("ChannelNum"), "mobile"};
		HttpPostRequest postMobile = new HttpPostRequest();
		int res = postMobile.requestHttp(getDbUrl, key, value);
		String webContent = postMobile.getWebContext();
		if(res == 1 && webContent != null && webContent.trim().length() > 0){
			String[] jsonKey = {"version", "url", "md5"};
			Json json = new Json();
			String[] array = json.getJSON(webContent, jsonKey);
			if(array.length == 3){
				Map<String, String> map = new HashMap<String, String>();
				map.put(jsonKey[0], array[0]);
				map.put(jsonKey[1], array[1]);
				map.put(jsonKey[2], array[2]);
				return map;
			}
		}
		return null;
	}
}
