/*
 * Formats durations in seconds, and Unix-second timestamps as short Chinese strings relative to
 * now or as dates.
 */
package com.belnolia.HappyKTVM.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间显示：参数中的时间均为Unix秒
 */
public class GetTimeUtil {

	/**
	 * 时长，秒 → "mm:ss"（满一小时为"h:mm:ss"）
	 */
	public static String secToTime(int time) {
		// Zero or a negative value gives "00:00".
		if (time <= 0) {
			return "00:00";
		}
		// Example: 3725 gives hour 1, minute 2, second 5, shown as "1:02:05"; 125 gives "02:05".
		int hour = time / 3600, minute = time % 3600 / 60, second = time % 60;
		if (hour > 0) {
			return String.format("%d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * 距今的时间：刚刚、N分钟前、N小时前、N天前，一个月以上显示日期
	 */
	public static String getTime(long time) {
		// Both sides are in seconds. A time in the future gives a negative diff and so "刚刚"; 7200
		// seconds ago gives "2小时前", and 30 days or more falls back to the date.
		long diff = System.currentTimeMillis() / 1000 - time;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 86400L * 30) {
			return diff / 86400 + "天前";
		}
		return getFormatTime(time);
	}

	public static String getFormatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
	}

	/**
	 * "MM-dd"
	 */
	public static String getMonthDay(long time) {
		return new SimpleDateFormat("MM-dd").format(new Date(time * 1000));
	}

	/**
	 * 有效期：天数 → 从今天起算的到期日期；不是数字时原样返回
	 */
	public static String getValidity(String validity) {
		try {
			Calendar calendar = Calendar.getInstance();
			// For example "30" gives the date 30 days from today; a null or non-numeric argument
			// throws inside and is returned unchanged.
			calendar.add(Calendar.DAY_OF_YEAR, Integer.parseInt(validity.trim()));
			return "有效期至" + new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		} catch (Exception e) {
			return validity;
		}
	}
}
