package com.belnolia.HappyKTVM;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Test host: bytes that can't be decoded (an image cache file still being written by the app's
 * save thread) give null, as on a device, where the legacy shadow throws.
 */
@Implements(BitmapFactory.class)
public class ShadowDeviceBitmapFactory extends ShadowBitmapFactory {

	@Implementation
	protected static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		return decodeByteArray(data, offset, length, null);
	}

	@Implementation
	protected static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
		try {
			return ShadowBitmapFactory.decodeByteArray(data, offset, length, opts);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
