/*
 * Loads a photo into a crop view locked to a square, then on upload saves the crop and opens
 * PhotoUploadActivity. The source is either a file in the photo folder of external storage,
 * rotated by the camera preview angle, or a path passed as "uri". The saved file's path is added
 * to the PhotoUploadHelper instance before the upload screen starts, and this screen finishes.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.belnolia.HappyKTVM.util.CameraUtils;
import com.belnolia.HappyKTVM.util.FileUtil;
import com.belnolia.HappyKTVM.util.ImageUtil;
import com.belnolia.HappyKTVM.util.PhotoUploadHelper;

import java.io.File;
import java.io.IOException;

public class CropPictureActivity extends Activity {

	private CropImageView imageView_crop_show;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_picture);
		
		imageView_crop_show = (CropImageView) findViewById(R.id.imageView_crop_show);
		
		Bundle bundle = getIntent().getExtras();
		Bitmap bmp = null;
		
		// When both extras are present, "filename" wins over "uri".
		if(bundle.getString("filename") != null){			
			File file = new File(Environment.getExternalStorageDirectory() + "/photo/", bundle.getString("filename"));
			bmp = ImageUtil.getBitmapAndCompress(file.getAbsolutePath());
			Matrix matrix = new Matrix();
			matrix.setRotate(CameraUtils.getPreviewDegree(this));//按相机预览角度旋转图片
			// Builds a rotated copy of the whole bitmap, with filtering on.
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			
		}else if(bundle.getString("uri") != null){
			bmp = ImageUtil.getBitmapAndCompress(bundle.getString("uri"));
		}

		if(bmp != null){
			imageView_crop_show.setImageBitmap(bmp);
			// A 10:10 ratio keeps the crop box square.
			imageView_crop_show.setAspectRatio(10, 10);
			imageView_crop_show.setGuidelines(0);
		}
		
	}
	
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.imageView_crop_return:
			finish();
			break;
		case R.id.textView_crop_upload:
			Bitmap bitmap = imageView_crop_show.getCroppedImage();
			try {
				// The crop is converted to bytes and written out; the path returned is what gets
				// added to the helper.
				String fileName = FileUtil.saveToSDCard(FileUtil.bitmapToByte(bitmap));
				Intent intent = new Intent(this, PhotoUploadActivity.class);//跳转到图片上传页面
				PhotoUploadHelper photoHelper = PhotoUploadHelper.getInstance();
				photoHelper.addPhoto(fileName);//把图片路径名保存到集合
				startActivity(intent);
				// Finishing here means going back from the upload screen skips the crop screen. On
				// IOException the activity stays open.
				this.finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
