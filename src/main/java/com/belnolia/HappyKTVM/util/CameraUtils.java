/*
 * Helpers for taking a photo and cropping it with the system crop activity: a fixed output file,
 * the crop request, reading its result, and a rotation for the camera preview.
 */
package com.belnolia.HappyKTVM.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;

import java.io.File;

/**
 * 拍照与系统裁剪
 */
public class CameraUtils {

	/** 裁剪结果的请求码，调用方在 onActivityResult 的 3 中取 "data" */
	public static final int REQUEST_CROP = 3;

	/** 拍照输出的临时文件；SD卡未挂载时返回null */
	public static File getCameraFile() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(FileUtil.PHOTO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The same name each time, so a new photo overwrites the previous one.
		return new File(dir, "camera.jpg");
	}

	/** 调用系统裁剪，裁成 300x300 的正方形，结果以 "data" 返回 */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// return-data asks for the cropped bitmap inside the result Intent, which sentPicToNext
		// reads from the "data" extra.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/** 取出裁剪返回的图片 */
	public static Bitmap sentPicToNext(Intent data) {
		Bundle bundle = data.getExtras();
		// A result with no extras gives null instead of an exception.
		return bundle == null ? null : (Bitmap) bundle.getParcelable("data");
	}

	/** 相机照片需要旋转的角度：按屏幕方向换算 */
	public static float getPreviewDegree(Activity activity) {
		// Display rotation to degrees: 0 gives 90, 90 gives 0, 180 gives 270, and any other value,
		// such as 270, gives 180.
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			return 90;
		case Surface.ROTATION_90:
			return 0;
		case Surface.ROTATION_180:
			return 270;
		default:
			return 180;
		}
	}
}
