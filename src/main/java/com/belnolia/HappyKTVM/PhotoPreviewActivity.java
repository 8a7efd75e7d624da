/*
 * Full-screen pager over a list of photo URLs, opened at a given position, with an option to save
 * the photo on screen. onCreate reads the "urls" array and "position" from the intent extras,
 * builds one PhotoPreviewFragment per URL and hands them to the pager adapter. Tapping any photo
 * toggles the layout_photo_pre overlay. Saving uses the shared MyImageCache bitmap when present;
 * otherwise it downloads the image with the shared Volley queue before writing it through
 * ImageUtil.
 */
package com.belnolia.HappyKTVM;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.belnolia.HappyKTVM.adapter.PhotoPreAdapter;
import com.belnolia.HappyKTVM.util.ImageUtil;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册查看
 * 
 */
public class PhotoPreviewActivity extends FragmentActivity {
	private RequestQueue mRequestQueue;
	private String[] arrUrls;
	private MyImageCache cache;
	private ViewPager viewPager_photo;
	private RelativeLayout layout_photo_pre;
	private List<Fragment> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);

		// 初始化volley
		VolleySingleton volley = VolleySingleton.getInstance(this);
		mRequestQueue = volley.getRuquestQueue();
		cache = MyImageCache.getInstance(this);
		// 接收数据
		Bundle bundle = getIntent().getExtras();
		// The intent must carry a "urls" string array. Its order fixes the page order, so
		// "position" indexes into it.
		arrUrls = bundle.getStringArray("urls");

		// 初始化界面
		list = new ArrayList<Fragment>();

		viewPager_photo = (ViewPager) findViewById(R.id.viewPager_photo);
		layout_photo_pre = (RelativeLayout) findViewById(R.id.layout_photo_pre);

		// Each fragment reads its URL from its arguments in its own onCreate. All of them share
		// one tap handler that flips the overlay between visible and gone.
		for (int i = 0; i < arrUrls.length; i++) {
			PhotoPreviewFragment fragment = new PhotoPreviewFragment();
			Bundle urlBundle = new Bundle();
			urlBundle.putString("picUrl", arrUrls[i]);
			fragment.setArguments(urlBundle);

			fragment.setOnPhotoClickListener(new PhotoPreviewFragment.photoClickListener() {

				@Override
				public void onPhotoClickListener() {
					if (layout_photo_pre.getVisibility() == View.GONE) {
						layout_photo_pre.setVisibility(View.VISIBLE);
					} else {
						layout_photo_pre.setVisibility(View.GONE);
					}
				}
			});
			list.add(fragment);
		}

		viewPager_photo.setAdapter(new PhotoPreAdapter(
				getSupportFragmentManager(), list));

		viewPager_photo.setCurrentItem(bundle.getInt("position"));

	}

	public void clickButton(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.imageView_photo_pre_return:
			finish();
			break;
		// 保存图片至相册
		case R.id.imageView_photo_pre_save:
			// isFastClick decides whether this tap came too soon after the last one; a tap that
			// comes too soon shows a notice instead of saving again.
			if (!ImageUtil.isFastClick()) { // 避免连续点击
				savePicture();
			} else {
				Toast.makeText(this, R.string.photo_pre_save_fastclick,
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	private void savePicture() {
		// 判断cache中是否存在，若存在，直接保存，若不存在，联网下载
		String imgUrl = arrUrls[viewPager_photo.getCurrentItem()];
		Bitmap bitmap = cache.getBitmap(imgUrl);
		if (bitmap == null) {
			DownLoadImage(imgUrl);
		} else {
			/*
			 * 保存bitmap
			 */
			ImageUtil.saveImageToKke(this, bitmap);
			Log.d("", "--->>save image to Kke directly");
			Toast.makeText(this, R.string.photo_pre_save_success,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void DownLoadImage(String imgUrl) {
		// Requests the image scaled to fit at most 400 by 400, the same size the fragment loads,
		// then saves it and shows success. Any network or decode error only shows the failure
		// notice.
		ImageRequest mImageRequest = new ImageRequest(imgUrl,
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						ImageUtil.saveImageToKke(PhotoPreviewActivity.this,
								response);
						Toast.makeText(PhotoPreviewActivity.this,
								R.string.photo_pre_save_success,
								Toast.LENGTH_SHORT).show();
					}
				}, 400, 400, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(PhotoPreviewActivity.this,
								R.string.photo_pre_save_fail, Toast.LENGTH_SHORT)
								.show();
					}
				});

		mRequestQueue.add(mImageRequest);
	}
}
