/*
 * Static file helpers: whole-file read and overwrite for the installation file, recursive delete,
 * and saving bitmaps as timestamped JPEGs in PHOTO_DIR, which CameraUtils also uses.
 */
package com.belnolia.HappyKTVM.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件工具：安装标识文件的读写，相片临时目录(/sdcard/photo)的保存与清理
 */
public class FileUtil {

	/** 拍照、裁剪后的相片存放目录，CropPictureActivity 也从这里读取 */
	public static final String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/photo/";

	/** 读出整个文件内容 */
	public static String m_ReadInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// The whole file goes into one array sized by its length; reading and writing both use the
		// platform default charset, so a value written here reads back the same.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	/** 把内容写入文件（覆盖） */
	public static void m_WriteInstallationFile(File installation, String content) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		out.write(content.getBytes());
		out.close();
	}

	/** 删除文件，若是目录则连同其中内容一起删除 */
	public static void DeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first because a directory must be empty to be removed; listFiles
		// gives null for a plain file, which skips the loop.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteFile(child);
			}
		}
		file.delete();
	}

	/** 清空相片临时目录（目录保留，拍照还要写入） */
	public static void DeletePhoto() {
		// A missing directory gives null and nothing happens.
		File[] files = new File(PHOTO_DIR).listFiles();
		if (files != null) {
			for (File file : files) {
				DeleteFile(file);
			}
		}
	}

	public static byte[] bitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail at the largest file size.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** 保存相片到临时目录，返回文件路径；失败返回null */
	public static String saveToSDCard(Bitmap bitmap) {
		try {
			// Any IOException is logged and returned as null.
			return saveToSDCard(bitmapToByte(bitmap));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 保存相片数据到临时目录，返回文件路径 */
	public static String saveToSDCard(byte[] data) throws IOException {
		File dir = new File(PHOTO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Named by the current time in milliseconds.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			// The stream is closed even if the write fails, and the exception still reaches the
			// caller.
			out.close();
		}
		return file.getAbsolutePath();
	}
}
