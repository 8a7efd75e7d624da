/*
 * Static image helpers: a blurred backdrop drawable, a looping loading animation on an ImageView,
 * a one-second tap gate, saving to the public Pictures folder, and memory-saving bitmap decoding.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belnolia.HappyKTVM.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具：模糊背景、加载动画、保存到相册、压缩读取
 */
public class ImageUtil {

	/** 读入图片的最大边长 */
	private static final int MAX_SIDE = 800;
	/**
	 * Separate from ControllerUtil's timer; used only by isFastClick.
	 */
	private static long lastClickTime;

	/** 把图片缩小后做盒式模糊，作为背景 */
	public static Drawable BlurImages(Bitmap bitmap, Context context) {
		// Shrinks each side to one eighth, at least 1 pixel, so the blur is cheap and looks
		// stronger; an 800x600 image becomes 100x75.
		int w = Math.max(1, bitmap.getWidth() / 8), h = Math.max(1, bitmap.getHeight() / 8);
		// The copy gives a mutable ARGB_8888 bitmap, so setPixels can write the result back.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] src = new int[w * h], dst = new int[w * h];
		small.getPixels(src, 0, w, 0, 0, w, h);
		// Radius 3 means a 7x7 window; out-of-range positions repeat the nearest edge pixel, so
		// every output pixel averages 49 samples.
		int r = 3;
		// Two box passes give a smoother blur; the arrays swap after each pass so src holds the
		// latest result, which is why src is written back.
		for (int pass = 0; pass < 2; pass++) {
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int a = 0, red = 0, green = 0, blue = 0, n = 0;
					for (int dy = -r; dy <= r; dy++) {
						int yy = Math.min(h - 1, Math.max(0, y + dy));
						for (int dx = -r; dx <= r; dx++) {
							int c = src[yy * w + Math.min(w - 1, Math.max(0, x + dx))];
							a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
							n++;
						}
					}
					// Each channel, alpha included, is the mean over the window, repacked as ARGB.
					dst[y * w + x] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
				}
			}
			int[] t = src; src = dst; dst = t;
		}
		small.setPixels(src, 0, w, 0, 0, w, h);
		return new BitmapDrawable(context.getResources(), small);
	}

	/** 显示转圈的加载图 */
	public static void showProgress(Context context, ImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
		// The animation is loaded from R.anim.loading_animation on each call.
		imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
	}

	public static void hideProgress(ImageView imageView) {
		imageView.clearAnimation();
		imageView.setVisibility(View.GONE);
	}

	/** 一秒内的再次点击算连续点击 */
	public static boolean isFastClick() {
		long now = System.currentTimeMillis();
		// Unlike ControllerUtil.isFastDoubleClick, the time is stored on every call, so taps at 0,
		// 800 and 1600 ms are all fast after the first, each measured from the one before.
		boolean fast = now - lastClickTime < 1000;
		lastClickTime = now;
		return fast;
	}

	/** 把图片保存到手机相册的 kke 目录，并通知媒体库 */
	public static void saveImageToKke(Context context, Bitmap bitmap) {
		// Saved under Pictures/kke in public storage; mkdirs does nothing when the folder exists.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "kke");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// The scan broadcast lets the gallery show the file without waiting for a rescan; an
			// IOException is only logged, so the caller is not told of a failed save.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 按 MAX_SIDE 采样读取图片文件 */
	public static Bitmap getBitmapAndCompress(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size, allocating no pixel memory.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while halving again still leaves a side at least MAX_SIDE. Example:
		// 3000x2000 stops at 2 because 3000/4 = 750 and 2000/4 = 500 are both below 800, so the
		// result is about 1500x1000.
		while (opts.outWidth / (sample * 2) >= MAX_SIDE || opts.outHeight / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 以省内存的 RGB_565 读取资源图片 */
	public static Bitmap readBitmapFromNativ(Context context, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel and keeps no alpha.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
		try {
			// The stream is closed after decoding; a close failure is only logged.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
