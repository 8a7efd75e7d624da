/*
 * One page of the photo viewer: it shows a small placeholder while the full photo loads, then
 * swaps the full photo in. onCreate takes the URL from the "picUrl" argument and sets up an
 * ImageLoader over the shared queue and MyImageCache; onCreateView finds the views and calls
 * initView. If the full bitmap is already cached under the URL, it shows at once. Otherwise a 50
 * by 50 preview and a 400 by 400 full image are requested together, and the full one is stored in
 * the cache when it arrives. Taps on the photo go to whatever listener the hosting activity set.
 */
package com.belnolia.HappyKTVM;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.VolleySingleton;

/**
 * 查看单张相片
 * 
 */
public class PhotoPreviewFragment extends Fragment {
	private ImageView imageView_photo_pre_default, imageView_photo_pre_show;
	private RequestQueue mRequestQueue;
	private String picUrl;
	private MyImageCache cache;
	private ImageLoader mImageLoader;
	private ProgressBar progressBar_photo_pre;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picUrl = getArguments().getString("picUrl");

		// 初始化volley
		VolleySingleton volley = VolleySingleton.getInstance(getActivity());
		mRequestQueue = volley.getRuquestQueue();
		cache = MyImageCache.getInstance(getActivity());
		mImageLoader = new ImageLoader(mRequestQueue, cache);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo_preview,
				container, false);

		imageView_photo_pre_show = (ImageView) view
				.findViewById(R.id.imageView_photo_pre_show);
		imageView_photo_pre_default = (ImageView) view
				.findViewById(R.id.imageView_photo_pre_default);
		progressBar_photo_pre = (ProgressBar) view
				.findViewById(R.id.progressBar_photo_pre);

		initView();

		return view;
	}

	private void initView() {

		// The ImageLoader shows pic_sq_small until the small version arrives; an error resource of
		// 0 means no image is set on error.
		mImageLoader.get(picUrl, ImageLoader.getImageListener(
				imageView_photo_pre_default, R.drawable.pic_sq_small, 0), 50, 50);

		// 查看cache中是否有该图片
		Bitmap bitmap = cache.getBitmap(picUrl);
		if (bitmap == null) {
			ImageRequest previewRequest = new ImageRequest(picUrl,
					new Response.Listener<Bitmap>() {

						@Override
						public void onResponse(Bitmap response) {
							imageView_photo_pre_default.setImageBitmap(response);
						}
					}, 50, 50, Bitmap.Config.ARGB_4444, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							imageView_photo_pre_default
									.setImageResource(R.drawable.pic_sq_small);
						}
					});
			mRequestQueue.add(previewRequest);

			ImageRequest mImageRequest = new ImageRequest(picUrl,
					new Response.Listener<Bitmap>() {

						@Override
						public void onResponse(Bitmap response) {
							showPic(response);
							cache.putBitmap(picUrl, response);
						}
					}, 400, 400, Bitmap.Config.ARGB_8888, null);

			mRequestQueue.add(mImageRequest);
		} else {
			showPic(bitmap);
		}

		imageView_photo_pre_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 通知外部点击事件
				if (photoClickListener != null) {
					photoClickListener.onPhotoClickListener();
				}
			}
		});
	}

	/**
	 * The placeholder and progress bar are hidden only here, so they stay visible until the full
	 * image is shown.
	 */
	private void showPic(Bitmap bitmap) {
		imageView_photo_pre_show.setImageBitmap(bitmap);
		imageView_photo_pre_show.setVisibility(View.VISIBLE);
		imageView_photo_pre_default.setVisibility(View.GONE);
		progressBar_photo_pre.setVisibility(View.GONE);
	}

	/**
	 * Set by the host activity; it may stay null, so the click handler checks it before calling.
	 */
	private photoClickListener photoClickListener;

	public void setOnPhotoClickListener(
			photoClickListener photoClickListener) {
		this.photoClickListener = photoClickListener;
	}

	public interface photoClickListener {
		public void onPhotoClickListener();
	}

}
