package com.belnolia.HappyKTVM.util;

import java.text.SimpleDateFormat;

public class MKTime {
	/**
	 * The value is formatted as a date time in milliseconds; only minutes and seconds are shown,
	 * so hours are dropped.
	 */
	static public String ms2Format_MM_SS( long time ) {
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		return sdf.format(time);
	}
}
