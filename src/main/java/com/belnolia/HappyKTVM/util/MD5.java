/*
 * Computes MD5 digests of a UTF-8 string or of a file's bytes, and renders the 16-byte result as
 * 32 lowercase hex characters through the shared hex helper.
 */
package com.belnolia.HappyKTVM.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为 32 位小写十六进制字符串。
 */
public class MD5 {

	/** 字符串（UTF-8）的 MD5 */
	public static String md5string(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 文件内容的 MD5；文件读不出时返回 null */
	public static String md5sum(String filePath) {
		InputStream is = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			is = new FileInputStream(filePath);
			byte[] buf = new byte[64 * 1024];
			int n;
			// The file goes into the digest in 64 KB chunks, so memory use does not grow with the
			// file's size.
			while ((n = is.read(buf)) > 0)
				md.update(buf, 0, n);
			return hex(md.digest());
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
