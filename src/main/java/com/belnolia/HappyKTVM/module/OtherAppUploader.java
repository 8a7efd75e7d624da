/*
 * Runs recordings through two stages: it asks MKUdpService to hand over a record by id, then
 * uploads the delivered file with QiniuUpload. Only one record fetch runs at a time. upload()
 * starts a fetch when none is running and otherwise queues the item. The service's onRecordOver
 * callback posts the file path to a handler, which attaches it to the current item, starts its
 * upload unless it was cancelled, and then requests the next queued record. getPercent and
 * cancelUpload look an id up in the current fetch, then the queue, then the uploading map.
 */
package com.belnolia.HappyKTVM.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belnolia.HappyKTVM.domain.QiniuUploadItem;
import com.belnolia.HappyKTVM.udp.MKUdpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OtherAppUploader implements MKUdpService.RecordOverListener{
	
	private final int MSG_DOWNLOAD_OVER = 1;
	
	/**
	 * Queued items by id. waitDownloadRecIds keeps their arrival order, so fetches start first-in
	 * first-out, while this map gives the lookup.
	 */
	private Map<String,QiniuUploadItem> waitDownloadItems = new HashMap<String,QiniuUploadItem>();
	private List<String> waitDownloadRecIds = new ArrayList<String>();
	
	/**
	 * True from the first fetch request until a delivered file finds the queue empty. While it is
	 * true, new items are queued instead of sent.
	 */
	private boolean isDownload;
	/**
	 * This is the item the next onRecordOver path is given to. The path is never matched against
	 * its id, so one outstanding fetch at a time keeps them paired.
	 */
	private QiniuUploadItem downloadRecordItem;
	
	/**
	 * Items handed to the upload stage. They are kept after they finish, so getPercent can still
	 * report them as 1.
	 */
	private Map<String,QiniuUploadItem> uploadItems = new HashMap<String,QiniuUploadItem>();
	
	private Handler handler;
	
	private MKUdpService udpService;
	
	private Context context;
	
	private static OtherAppUploader instance;
	
	/**
	 * The context from the first call is kept for the life of the instance.
	 */
	public static OtherAppUploader getInstance(Context context) {
		if (instance == null) {
			instance = new OtherAppUploader(context);
		}
		return instance;
	}

	private OtherAppUploader(Context context) {
		this.context = context;
		
		udpService = MKUdpService.getInstance(context);
		udpService.registerRecordOverListener(this);
		
		// The Handler is created without a Looper, so messages are handled on the thread that
		// built this instance. onRecordOver hands its results over through it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DOWNLOAD_OVER:
					if (!downloadRecordItem.isCancel()) {
						String filePath = (String) msg.obj;
						
						downloadRecordItem.setFilePath(filePath);
						uploadItems.put(downloadRecordItem.getId(), downloadRecordItem);
						
						// Success and failure both set the percent to 1, so getPercent reports
						// them the same way.
						QiniuUpload.getInstance(OtherAppUploader.this.context).upload(downloadRecordItem, new QiniuUpload.QiniuUploadListener() {
							
							@Override
							public void onUploadfail(QiniuUploadItem item, String tips) {
								item.setPercent(1);
							}
							
							@Override
							public void onUploadSuccess(QiniuUploadItem item, JSONObject jsonObject) {
								item.setPercent(1);
							}
							
							@Override
							public void onProgress(QiniuUploadItem item, double percent) {
								item.setPercent(percent);
							}
						});
					}
					
					// Takes the oldest queued id and requests it. isDownload stays true across
					// this hand-over, so upload() keeps queueing.
					if (waitDownloadItems.size() > 0) {
						String downloadRecId = waitDownloadRecIds.get(0);
						downloadRecordItem = waitDownloadItems.get(downloadRecId);
						
						waitDownloadRecIds.remove(downloadRecId);
						waitDownloadItems.remove(downloadRecId);
						
						udpService.sendDownloadRecord(downloadRecordItem.getId());
					} else {
						isDownload = false;
					}
					
					break;
				}
			}
			
		};
	}
	
	public void upload(QiniuUploadItem item) {
		if (isDownload) {
			waitDownloadRecIds.add(item.getId());
			waitDownloadItems.put(item.getId(), item);
		} else {
			isDownload = true;
			downloadRecordItem = item;
			udpService.sendDownloadRecord(item.getId());
		}
	}

	public void cancelUpload(String id) {
		// Cancelling the current fetch only marks the item. The file still arrives and is then
		// skipped. If the item has already moved on to uploading, it is the same object stored in
		// uploadItems, so the mark also stops that upload.
		if (downloadRecordItem != null && id.equals(downloadRecordItem.getId())) {
			downloadRecordItem.setCancel(true);
		} else if(waitDownloadItems.get(id) != null) {
			waitDownloadItems.remove(id);
			waitDownloadRecIds.remove(id);
		} else if(uploadItems.get(id) != null) {
			uploadItems.get(id).setCancel(true);
		}
	}

	public double getPercent(String id) {
		// Returns -1 while the item is being fetched and -2 while it is queued. Returns -3 for a
		// null or unknown id. Otherwise it returns the upload fraction. downloadRecordItem stays set
		// after the last fetch ends, so isDownload tells whether it is still being fetched.
		double percent = -3;
		if (id != null) {
			if (isDownload && downloadRecordItem != null && id.equals(downloadRecordItem.getId())) {
				percent = -1;
			} else if (waitDownloadItems.get(id) != null) {
				percent = -2;
			} else if (uploadItems.get(id) != null) {
				percent = uploadItems.get(id).getPercent();
			}
		}
		return percent;
	}

	@Override
	public void onRecordOver(String filePath) {
		// Moves handling of the delivered path onto the handler's thread.
		Message msg = handler.obtainMessage(MSG_DOWNLOAD_OVER, filePath);
		handler.sendMessage(msg);
	}

}
