/*
 * Downloads one URL to a local file with an HTTP GET on whichever thread runs it, tracking a
 * status code and the fraction done. It reports success or error through a Handler, which calls
 * the optional listener. Calling `cancel` from another thread sets a volatile flag that the copy
 * loop checks before each read. A cancelled run ends as an error report with status
 * `THREAD_CANCEL`.
 */
package com.belnolia.HappyKTVM.module;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MKDownloadTask implements Runnable{
	
	protected static final String TAG = "MKDownloadTask";
	private String filePath, url;
	/**
	 * `what` codes sent from `run` to `mHandler`, which maps them to the listener's `success` or
	 * `error`.
	 */
	private final int MSG_SUCCESS = 1, MSG_ERROR = 2;
	private OnCompleteListener onCompleteListener;
	//准备，开始，结束，错误，取消
	public static final int THREAD_WAIT = 0, THREAD_BEGIN = 1, THREAD_FINISHED = 2, THREAD_ERROR= 3, THREAD_CANCEL = 4;
	private long fileLength;
	private int status = THREAD_WAIT;
	private float percent = 0.0f; 
	private volatile boolean isStop = false;  
	
	//完成监听接口
	public interface OnCompleteListener{
		public void success();
		public void error();
	}
	
	public MKDownloadTask(String filePath, String url, OnCompleteListener onCompleteListener) {
			this.filePath = filePath;
			this.url = url;
			this.onCompleteListener = onCompleteListener;
	}
	
	@Override
	public void run() {
		status = THREAD_BEGIN;
	    BufferedInputStream bis = null;
	    BufferedOutputStream bos = null;
	    HttpURLConnection conn = null;
		try {
			URL downpath = new URL(url);		
			conn  = (HttpURLConnection) downpath.openConnection();
			// The 5000 ms limit applies to connecting only.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// Only 200 counts as success. Any other code reports an error without creating or
			// truncating the target file.
			if(conn.getResponseCode() == 200){
				byte[] buffer = new byte[32384];
				int bufferLength = 0;
				bis = new BufferedInputStream(conn.getInputStream());
				//读取远程文件到本地
				bos = new BufferedOutputStream(new FileOutputStream(new File(filePath)));
				// `getContentLength` gives -1 when the server sends no length, so the guard below
				// keeps `percent` at 0. For example, with a length of 1,000,000 and 250,000 bytes
				// read, `percent` is 0.25.
				fileLength = conn.getContentLength();
				long downloadLength = 0;

				while( !isStop && (bufferLength = bis.read(buffer)) != -1){
					bos.write(buffer, 0, bufferLength);
					bos.flush();				  
					downloadLength += bufferLength;
					if(fileLength > 0) percent = (downloadLength*1.0f) / fileLength;			  
				}
				// A cancelled download leaves the partial file on disk and is reported to the
				// listener as an error.
				if(isStop){
					MyLog.w(TAG, "=================download cancel=================");
					mHandler.sendEmptyMessage(MSG_ERROR);
					status = THREAD_CANCEL;
					return;
				}
				mHandler.sendEmptyMessage(MSG_SUCCESS);
				status = THREAD_FINISHED;
			}else{
				mHandler.sendEmptyMessage(MSG_ERROR);
				status = THREAD_ERROR;
			}
		}catch(Exception e){
			mHandler.sendEmptyMessage(MSG_ERROR);
			status = THREAD_ERROR;
			e.printStackTrace();
		} finally{
			// Closing `bos` flushes any buffered bytes, and the streams are closed on success,
			// error and cancel alike.
			try {
				  if(bis != null) bis.close();
				  if(bos != null) bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(conn != null) conn.disconnect();
		 }
	}
	
	public void cancel(){
		isStop = true;
	}
	
	public int getStatus(){
		return status;
	}
	
	public float getPercent(){
		return percent;
	}

	/**
	 * Created with the task, so construction must happen on a thread with a Looper; the listener's
	 * callbacks then run on that thread instead of the download thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			MyLog.i(TAG, "download url="+url);
			switch(msg.what){
			case MSG_SUCCESS:
				MyLog.i(TAG, "=================download success=================");
				if(onCompleteListener != null) {
					onCompleteListener.success(); 
				}
				break;
			case MSG_ERROR:
				MyLog.w(TAG, "=================download error=================");
				if(onCompleteListener != null) {
					onCompleteListener.error();
				}
				break;
			}
		}
	};


}
