/*
 * Plays a slideshow of image files across two ImageViews, which take turns as the incoming and
 * outgoing view. Paths are collected by a recursive folder scan or one file at a time, and Picasso
 * loads each file into a view. Each UpdateAnimation call takes a snapshot of the list size,
 * animates the current view in and the previous view out with one of six effect pairs in turn, and
 * then advances the view, image and effect counters. ChangeImage reads those counters to load the
 * matching image, wrapping the index by the last snapshot.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImageAnimation {
	
	/**
	 * The incoming view is index mCurrentViewPos % 2 and the outgoing view is the other one, so a
	 * pair of views is enough for any number of images.
	 */
	ImageView[] imageView = new ImageView[2];
    AnimationController animationController = null;
    AnimationController animationController2 = null;
    int ThreadExitFlag = 0;
    int mCurrentViewPos = 0;

    int mCurrentImageNum = 0; //当前播放的图片
    int mTotalImageNum = 0; //总共播放的图片数目， 如果大幻灯的话， 不一定没存放相应的图片都有机会播放
    /**
     * ClearAllImage resets this to 0, which turns ChangeImage into a no-op until the next
     * UpdateAnimation finds images.
     */
    int ImageTotal = 0;
    /**
     * Selects the effect pair for the next UpdateAnimation; it runs 0 to 5 and wraps back to 0.
     */
    int animationSeq = 0;
    /**
     * Passed as the duration to every in and out effect call, each with 0 as its last argument.
     */
    int animationtime = 500;
    ArrayList<String> imageList;
    Context mContext;
    
    public ImageAnimation(Context context, ImageView imagev1, ImageView imagev2){
    	mContext = context;
        imageView[0] = imagev1;
        imageView[1] = imagev2;

        animationController = new AnimationController();
        animationController2 = new AnimationController();

        // This is a static field, so setting it here affects every AnimationController, not just
        // the two created above.
        AnimationController.ChangeImageFlag = 1;
        imageList = new ArrayList<String>();

        // Both views start hidden; MKImagePlayer makes them visible when it starts playback.
        imageView[0].setVisibility(View.INVISIBLE);
        imageView[1].setVisibility(View.INVISIBLE);
    }

    /**
     * Recurses into subfolders; listFiles returns null for a path that is not a readable folder,
     * and that path is skipped. The check upper-cases the whole path, so ".jpg" and ".Png" match
     * but ".jpeg" does not.
     */
    public void AddImageFolder(String ImageFolder){
        File root = new File(ImageFolder);
        File[] files = root.listFiles();
        if (files == null)
            return;

        for (File file : files)
        {
            if (file.isDirectory())
                AddImageFolder(file.getAbsolutePath());
            else if (file.getAbsolutePath().toUpperCase().endsWith(".JPG") ||
                    file.getAbsolutePath().toUpperCase().endsWith(".PNG"))
            {
                //list file
                imageList.add(file.getAbsolutePath());
            }
        }
    }
    
    /**
     * A path with no file behind it is ignored. The first image goes into both views so that
     * either view can show it before any animation has run.
     */
    public void AddImage(String ImgUrl){
    	File f = new File(ImgUrl);
        if (f.exists())
        {
            mTotalImageNum++;

            imageList.add(ImgUrl);
            // The size is 1 only when the list was empty before this add, as it is after
            // ClearAllImage.
            if (imageList.size() == 1)
            {
            	Picasso.with(mContext).load(f).into(imageView[0]);
            	Picasso.with( mContext ).load(f).into(imageView[1]);
            }
        }
    }

    /**
     * mCurrentViewPos and animationSeq are not reset, so the view alternation and the effect cycle
     * carry on after clearing.
     */
    public void ClearAllImage(){
        mCurrentImageNum = 0;
        ImageTotal = 0;
        mTotalImageNum = 0;    	
    	imageList.clear();
    }
    
    /**
     * Wraps against ImageTotal as set by the last UpdateAnimation or ClearAllImage, not the live list size. For
     * example, image number 7 with 5 images loads index 2.
     */
    public void ChangeImage(){
    	if (ImageTotal > 0)
        {
            String Path = imageList.get(mCurrentImageNum % ImageTotal);

            // After an UpdateAnimation both counters already point one step ahead, so this fills
            // the view that the next step brings in.
            Picasso.with( mContext ).load(new File(Path)).into(imageView[mCurrentViewPos % 2]);
        }
    }

    /**
     * An empty list returns before any counter changes. Example: the first call (position 0) fades
     * view 0 in and fades nothing out; the second call scales view 1 in and scales view 0 out.
     */
    public void UpdateAnimation(){
    	try
        {
            ImageTotal = imageList.size();
            if (ImageTotal == 0)
                return;
            switch (animationSeq)
            {
                case 0:
                	animationController.fadeIn(imageView[mCurrentViewPos % 2], animationtime, 0);
                    // The outgoing view is (mCurrentViewPos - 1) % 2; position 0 is skipped
                    // because no earlier view is showing yet.
                    if (mCurrentViewPos >= 1)//第一次，从第二次开始
                    	animationController2.fadeOut(imageView[(mCurrentViewPos - 1) % 2], animationtime, 0);
                    break;
                case 1:
                	animationController.scaleIn(imageView[mCurrentViewPos % 2], animationtime, 0);
                    if (mCurrentViewPos >= 1)//第一次，从第二次开始
                    	animationController2.scaleOut(imageView[(mCurrentViewPos - 1) % 2], animationtime, 0);
                    break;
                case 2:
                	animationController.scaleRotateIn(imageView[mCurrentViewPos % 2], animationtime, 0);
                    if (mCurrentViewPos >= 1)//第一次，从第二次开始
                    	animationController2.scaleRotateOut(imageView[(mCurrentViewPos - 1) % 2], animationtime, 0);
                    break;
                case 3:
                	animationController.rotateIn(imageView[mCurrentViewPos % 2], animationtime, 0);
                    if (mCurrentViewPos >= 1)//第一次，从第二次开始
                    	animationController2.rotateOut(imageView[(mCurrentViewPos - 1) % 2], animationtime, 0);
                    break;
                case 4:
                	animationController.slideFadeIn(imageView[mCurrentViewPos % 2], animationtime, 0);
                    if (mCurrentViewPos >= 1)//第一次，从第二次开始
                    	animationController2.slideFadeOut(imageView[(mCurrentViewPos - 1) % 2], animationtime, 0);
                    break;
                case 5:
                	animationController.slideIn(imageView[mCurrentViewPos % 2], animationtime, 0);
                    if (mCurrentViewPos >= 1)//第一次，从第二次开始
                    	animationController2.slideOut(imageView[(mCurrentViewPos - 1) % 2], animationtime, 0);
                    break;
                default:
                    break;
            }
            // If an effect throws, these increments are skipped, so the next call retries the same
            // step.
            mCurrentViewPos++;
            mCurrentImageNum++;
            animationSeq++;
            animationSeq %= 6;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    	
    }

}
