/*
 * Runs an ImageAnimation as a loop driven by a Handler that the caller supplies. Starting builds
 * the animation, either from a folder or empty for later AddImage calls, shows both views and
 * posts a message at once with the caller's code. The caller's handler must answer that code by
 * calling ImageBGRender, which runs one animation step and posts the next message after the
 * interval while the started flag is set. Stopping clears the flag and hides the views, and replay
 * restarts the loop.
 */
package com.belnolia.HappyKTVM.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

public class MKImagePlayer {
	private ImageView im1;
	private ImageView im2;
	private int mrendercasenum;
	private Handler mHandler;
	
	/**
	 * The field is static, so every player shares the animation built by the most recent
	 * ImageBGStart, and AnimationController receives the same instance.
	 */
	public static ImageAnimation ia;
	
	private int ThreadExitFlag = 0;
	private boolean ImageBGStartFlag = false;
	
	public void ImageBGStart(Activity parent, int imageview1, int imageview2, String imgpath, Handler renderhandler, int rendercasenum ) {
		im1 = (ImageView) parent.findViewById(imageview1);
    	im2 = (ImageView) parent.findViewById(imageview2);
    	ia = new ImageAnimation(parent, im1, im2);
    	AnimationController.myImageAnimation = ia;
    	
    	ia.AddImageFolder(imgpath);
    	
    	im1.setVisibility(View.VISIBLE);
        im2.setVisibility(View.VISIBLE);
        
        ImageBGStartFlag = true;
        mrendercasenum = rendercasenum;
        mHandler = renderhandler;
        
        Message msg = Message.obtain();
        msg.what = mrendercasenum;
		mHandler.sendMessageDelayed(msg, 0);
	}
	
	/**
	 * Example: an interval of 3000 runs one step every 3 seconds. Once the flag is false, no new
	 * message is posted, so the loop ends.
	 */
	public void ImageBGRender(int imageinterval){  //每 imageinterval毫秒渲染一次图片

        if ( ImageBGStartFlag == true) {
            Message msg = Message.obtain();
            msg.what = mrendercasenum;
            ia.UpdateAnimation();
            mHandler.sendMessageDelayed(msg, imageinterval);
        }
    }
	
	/**
	 * A message that is already pending still arrives once, but ImageBGRender then returns without
	 * posting another.
	 */
	public void ImageBGStop(){
		ImageBGStartFlag = false;
        if (im1 != null)
        	im1.setVisibility(View.INVISIBLE);
        if (im2 != null)
        	im2.setVisibility(View.INVISIBLE);
    }
	
	/**
	 * Sets the flag, shows the views and posts a fresh render message in place of any pending one,
	 * so rendering resumes.
	 */
	public void ImageBGReplay(){
		ImageBGStartFlag = true;
        if (im1 != null)
        	im1.setVisibility(View.VISIBLE);
        if (im2 != null)
        	im2.setVisibility(View.VISIBLE);
        if (mHandler != null) {
        	mHandler.removeMessages(mrendercasenum);
        	Message msg = Message.obtain();
        	msg.what = mrendercasenum;
        	mHandler.sendMessageDelayed(msg, 0);
        }
    }
	
	/**
	 * This does nothing before the first ImageBGStart has built the animation.
	 */
	public void AddImage(String filename){
		if(ia != null){
			ia.AddImage(filename);
		}
	}
	/**
	 * This overload scans no folder, so images come only from later AddImage calls; the first of
	 * those fills both views.
	 */
	public void ImageBGStart(Activity parent, int imageview1, int imageview2, Handler renderhandler, int rendercasenum ) {
    	im1 = (ImageView) parent.findViewById(imageview1);
    	im2 = (ImageView) parent.findViewById(imageview2);
	    ia = new ImageAnimation(parent, im1, im2);
	    AnimationController.myImageAnimation = ia;
    	
	    im1.setVisibility(View.VISIBLE);
        im2.setVisibility(View.VISIBLE);
        
        ImageBGStartFlag = true;
        mrendercasenum = rendercasenum;
        mHandler = renderhandler;
        
        ia.ClearAllImage();
        
        Message msg = Message.obtain();
        msg.what = mrendercasenum;
		mHandler.sendMessageDelayed(msg, 0);
	}

}
