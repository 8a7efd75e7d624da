package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.widget.TextView;

import com.belnolia.HappyKTVM.module.OtherAppUploader;

public class UpdateOtherAppProgress extends Thread{
	private TextView textView;
	private String recId;
	private OtherAppUploader uploader;

	public UpdateOtherAppProgress(Context context,TextView textView,String recId){
		this.textView=textView;
		this.recId=recId;
		uploader=OtherAppUploader.getInstance(context);
	}
	
	@Override
	public void run() {
		uploader.getPercent(recId);
		// Polls getPercent every 500 ms until the thread is interrupted. An interrupt is logged
		// and ends the loop.
		while(true) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			uploader.getPercent(recId);
		}
	}
	
	public double getPercent(){
		return uploader.getPercent(recId);
	}
}
