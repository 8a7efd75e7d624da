/*
 * Lists the file path of each image the media store returns, newest first, in a grid. On a tap it
 * hands the chosen path to CropPictureActivity under the extra name uri, then closes itself.
 * pathList is filled once in onCreate and the same list backs the adapter, so a grid position
 * indexes pathList directly.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belnolia.HappyKTVM.adapter.PhotoUploadAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机相册选一张图片，交给 CropPictureActivity 裁剪后上传
 */
public class PhotoFromLocalActivity extends Activity implements AdapterView.OnItemClickListener {
	private List<String> pathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_from_local);
		GridView gridView_photo_local = (GridView) findViewById(R.id.gridView_photo_local);
		// 最新的图片排在前面
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves pathList, and so the grid, empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only column requested.
				pathList.add(cursor.getString(0));
			}
			cursor.close();
		}
		gridView_photo_local.setAdapter(new PhotoUploadAdapter(pathList, this));
		gridView_photo_local.setOnItemClickListener(this);
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.imageView_local_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CropPictureActivity.class);
		intent.putExtra("uri", pathList.get(position));
		startActivity(intent);
		// Closing here means that backing out of the crop screen does not return to this picker.
		finish();
	}
}
