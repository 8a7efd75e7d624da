package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/*
 * Stand-in for the QR scanner screen (the camera is a device this machine does not have).
 * Instead of the camera it reads ONE IMAGE FILE whose path is the system property
 * "standin.qrcode" (e.g. -Dstandin.qrcode=/tmp/qr.png, or System.setProperty in a test), decodes
 * the QR code in it with the zxing core library and finishes at once:
 *   type 1 (More menu, general scan): shows the decoded text in a toast; result extra "result".
 *   type 2 (remote, connect to a TV):  RESULT_OK with extra "result" = the decoded text.
 *   type 3 (login by the TV's code):   the text is a URI whose query parameters userId and pwd
 *       (the account's 32-hex MD5 password) give RESULT_OK with string extras "userId" and "pwd";
 *       a code without them is refused ("请扫描电视端的二维码").
 * No property, an unreadable file or no QR code in it: a toast and RESULT_CANCELED.
 * The image is read with javax.imageio, so this stand-in runs on a JVM host (Robolectric).
 */
public class CaptureActivity extends Activity {
	public static final String IMAGE_PROPERTY = "standin.qrcode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("type", 1);
		String text = decode(System.getProperty(IMAGE_PROPERTY));
		if (text == null) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent data = new Intent();
		if (type == 3) {
			Uri uri = Uri.parse(text);
			String userId = uri.isHierarchical() ? uri.getQueryParameter("userId") : null;
			String pwd = uri.isHierarchical() ? uri.getQueryParameter("pwd") : null;
			if (userId == null || pwd == null || userId.length() == 0 || pwd.length() == 0) {
				Toast.makeText(this, "请扫描电视端的二维码", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			data.putExtra("userId", userId);
			data.putExtra("pwd", pwd);
		} else {
			data.putExtra("result", text);
			if (type == 1)
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		setResult(RESULT_OK, data);
		finish();
	}

	/** The text of the QR code in the image file, or null. */
	static String decode(String path) {
		if (path == null || path.length() == 0)
			return null;
		try {
			BufferedImage img = ImageIO.read(new File(path));
			if (img == null)
				return null;
			int w = img.getWidth(), h = img.getHeight();
			int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
			LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
