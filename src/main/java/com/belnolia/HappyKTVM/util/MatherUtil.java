/*
 * Tests whether the whole string is an 11-digit number such as "13912345678": a 1, then a digit
 * from 3 to 9, then nine more digits.
 */
package com.belnolia.HappyKTVM.util;

import java.util.regex.Pattern;

/**
 * 格式匹配
 */
public class MatherUtil {
	private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

	/** 是否为手机号：11 位数字，1 开头，第二位 3-9 */
	public static boolean isPhone(String s) {
		return s != null && PHONE.matcher(s).matches();
	}
}
