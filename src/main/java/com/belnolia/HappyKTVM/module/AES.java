/*
 * Both encrypt and decrypt use cipher(), which turns the key text into a 16-byte MD5 digest. This
 * means any key string gives a valid AES-128 key, and null is treated as "".
 */
package com.belnolia.HappyKTVM.module;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口请求内容（webContent）的加密：AES-128/ECB/PKCS5Padding，密钥为 key（登录后的 token，
 * 登录前为 ""）UTF-8 字节的 MD5，密文以小写十六进制文本传输。服务端用同一个类解密。
 */
public class AES {

	public static String encrypt(String plain, String key) {
		try {
			byte[] b = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
			// Each ciphertext byte becomes two lowercase hex digits. For example, byte -1 gives
			// (x>>4)&0xf = 15 and x&0xf = 15, which is written as "ff".
			StringBuilder sb = new StringBuilder(b.length * 2);
			for (byte x : b)
				sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions are wrapped, so callers of encrypt need no try block.
			throw new IllegalStateException(e);
		}
	}

	/** encrypt 的逆运算；密文或密钥不对时抛出异常 */
	public static String decrypt(String hex, String key) throws Exception {
		// Each byte takes exactly two hex characters, so an odd length cannot be valid ciphertext.
		if (hex.length() % 2 != 0)
			throw new IllegalArgumentException("odd length");
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(b), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] k = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "AES"));
		return c;
	}
}
