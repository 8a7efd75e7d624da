package com.belnolia.HappyKTVM.module;

/**
 * 本地小文件（如 .user2）的解密：与 AES 相同的编码，以 seed 为密钥。
 */
public class SimpleCrypto {

	public static String decrypt(String seed, String encrypted) throws Exception {
		return AES.decrypt(encrypted.trim(), seed);
	}
}
