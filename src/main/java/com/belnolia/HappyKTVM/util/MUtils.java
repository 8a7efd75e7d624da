/*
 * File helpers for copying, recursive deletion, byte-wise comparison and UTF-8 text reading and
 * writing. The copy, compare and text methods catch IOException, log it through MKLog and report
 * failure only through their return value. They share the private readFully and close helpers.
 */
package com.belnolia.HappyKTVM.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 文件工具：复制、删除、比较、读写文本。出错只记日志，不抛异常。
 */
public class MUtils {
	private static final String TAG = "MUtils";

	/** 复制文件，目标所在目录不存在时先创建；目标已存在则覆盖 */
	public static void copyFile(String src, String dst) {
		File out = new File(dst);
		if (out.getParentFile() != null)
			out.getParentFile().mkdirs();
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(src);
			os = new FileOutputStream(out);
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = is.read(buf)) > 0)
				os.write(buf, 0, n);
		} catch (IOException e) {
			MKLog.e(TAG, "copyFile " + src + " -> " + dst + ": " + e);
		} finally {
			close(is);
			close(os);
		}
	}

	/** 删除目录及其下所有文件（也可以是单个文件） */
	public static void deleteDir(File dir) {
		// Children are deleted first because delete only removes a directory when it is empty; for
		// a plain file listFiles returns null, so only the file itself is deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files)
				deleteDir(f);
		}
		dir.delete();
	}

	public static void deleteFile(String path) {
		if (path != null)
			new File(path).delete();
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/** 两个文件都存在且长度、内容完全相同时返回 true */
	public static boolean isFileContentEqual(String path1, String path2) {
		File f1 = new File(path1);
		File f2 = new File(path2);
		// Lengths are compared first, so files of different sizes return false without being
		// opened.
		if (!f1.isFile() || !f2.isFile() || f1.length() != f2.length())
			return false;
		InputStream is1 = null;
		InputStream is2 = null;
		try {
			is1 = new FileInputStream(f1);
			is2 = new FileInputStream(f2);
			byte[] b1 = new byte[64 * 1024];
			byte[] b2 = new byte[64 * 1024];
			while (true) {
				int n = readFully(is1, b1);
				if (n != readFully(is2, b2))
					return false;
				if (n <= 0)
					return true;
				// Comparing whole buffers works because readFully zero-fills both before reading
				// and both counts are equal, so the unread tails match. For example, two
				// 70000-byte files compare a 65536-byte chunk, then 4464 bytes with zero tails,
				// then both read 0 and the method returns true.
				if (!Arrays.equals(b1, b2))
					return false;
			}
		} catch (IOException e) {
			MKLog.e(TAG, "isFileContentEqual: " + e);
			return false;
		} finally {
			close(is1);
			close(is2);
		}
	}

	/** 以 UTF-8 读出整个文件；文件不存在或读失败时返回 null */
	public static String readFile(String path) {
		InputStream is = null;
		try {
			File f = new File(path);
			// The array is sized from the file length in advance; a missing file gives length 0,
			// then FileInputStream throws, and the method returns null.
			byte[] data = new byte[(int) f.length()];
			is = new FileInputStream(f);
			int n = readFully(is, data);
			return new String(data, 0, Math.max(n, 0), "UTF-8");
		} catch (IOException e) {
			MKLog.e(TAG, "readFile " + path + ": " + e);
			return null;
		} finally {
			close(is);
		}
	}

	/** 以 UTF-8 写入（覆盖）文件，成功返回 true */
	public static boolean saveFile(File file, String content) {
		OutputStream os = null;
		try {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			os = new FileOutputStream(file);
			os.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			MKLog.e(TAG, "saveFile " + file + ": " + e);
			return false;
		} finally {
			close(os);
		}
	}

	private static int readFully(InputStream is, byte[] buf) throws IOException {
		// Zero-filling lets callers compare whole buffers after a short read.
		Arrays.fill(buf, (byte) 0);
		int total = 0;
		// Loops because a single read may return fewer bytes than asked for; it stops when the
		// buffer is full or the stream ends, and returns 0 if the stream was already at its end.
		while (total < buf.length) {
			int n = is.read(buf, total, buf.length - total);
			if (n < 0)
				break;
			total += n;
		}
		return total;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
