package com.belnolia.HappyKTVM.customview;

import android.app.Activity;
import android.widget.ProgressBar;

import com.belnolia.HappyKTVM.dataservice.RecSongUploader;
import com.belnolia.HappyKTVM.dataservice.RecSongUploaderList;
import com.belnolia.HappyKTVM.domain.RecordSongItem;
import com.belnolia.HappyKTVM.module.SongService;

/**
 * 录音上传进度更新线程
 * */
public class UpdateProgressThread  extends Thread {
	private ProgressBar pb;
	private Activity activity;
	private RecordSongItem item;
	private boolean isUpload = false;
	
	public UpdateProgressThread(ProgressBar pb,RecordSongItem item,Activity activity){
		this.pb = pb;
		this.activity = activity;
		this.item = item;
	}
	
	public void run() {
		isUpload = true;
		RecSongUploader uploader=null;
		int i = 0;
		// Finds the uploader for this item. A path ending in ".AAC" (case-sensitive) is matched
		// under the same name ending in ".REC", e.g. "a/b.AAC" becomes "a/b.REC".
		for (; i < RecSongUploaderList.size(); i++) {
			uploader = RecSongUploaderList.get(i);
			String recPath=item.getM_RecordFilePath();
			if(recPath.endsWith(".AAC")){
				recPath=recPath.subSequence(0, recPath.length()-4)+".REC";
			}
			if(uploader.getRecPath().equals(recPath)) {
				break;
			}
		}
		// i equals the size only when nothing matched, and then the thread ends without touching
		// the bar.
		// the thread also ends when the uploader leaves the list (a cancelled upload), so a cancel is not stored as 100
		if(i != RecSongUploaderList.size()) {
			while(isUpload && RecSongUploaderList.getUploaders().contains(uploader)) {
				int percent = uploader.getPercent();
				pb.setProgress(percent);
				// At 100 the loop stops, the uploader leaves the shared list and 100 is stored on
				// the item and through SongService.
				if(percent >= 100) {
					isUpload = false;
					RecSongUploaderList.remove(uploader);
					item.setM_UploadPercent(100);
					SongService.m_UpdateRecSongInfo(item.getM_SongIndex(), item.getM_RecIndex(), -1, -1, -1, -1, -1, -1, -1, -1, 100, -1);
				}
				try {
					// Polls every 500 ms, and sleeps once more after reaching 100 before exiting.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
