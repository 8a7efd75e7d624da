/*
 * Loads a head image off the UI thread. doInBackground returns the cached bitmap for the URL when
 * there is one, otherwise it downloads and decodes the image and caches a successful result.
 * onPostExecute hands a non-null result to the listener unless the task was cancelled. The URL
 * comes from the constructor, and execute arguments are not read.
 */
package com.belnolia.HappyKTVM.customview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belnolia.HappyKTVM.util.MyImageCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步取圆形头像：先查图片缓存，没有再下载并存入缓存，完成后回调给界面
 */
public class CircleHeadTask extends AsyncTask<String, Void, Bitmap> {
	private CircleImageView mImageView;
	private String mUrl;
	private MyImageCache mImageCache;
	private OnImageDownloadListener mListener;

	public interface OnImageDownloadListener {
		public void onImageDownload(Bitmap bitmap);
	}

	public CircleHeadTask(CircleImageView imageView, String url, MyImageCache imageCache,
			OnImageDownloadListener listener) {
		mImageView = imageView;
		mUrl = url;
		mImageCache = imageCache;
		mListener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		if (mUrl == null || mUrl.length() == 0)
			return null;
		Bitmap bitmap = mImageCache != null ? mImageCache.getBitmap(mUrl) : null;
		if (bitmap != null)
			return bitmap;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// A 5 second connect timeout and a 10 second read timeout limit how long a stalled
			// server can hold the background thread.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap != null && mImageCache != null)
				mImageCache.putBitmap(mUrl, bitmap);
		} catch (Exception e) {
			// A bad URL, an HTTP error or a failed decode is only logged; in those cases the
			// method returns null and no listener call follows.
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && !isCancelled() && mListener != null) {
			mListener.onImageDownload(bitmap);
		}
	}
}
