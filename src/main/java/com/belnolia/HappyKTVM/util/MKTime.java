/*
 * Formats milliseconds as minutes:seconds in UTC, so 75000 gives "01:15"; whole hours are dropped.
 */
package com.belnolia.HappyKTVM.util;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MKTime {
	static public String ms2Format_MM_SS( long time ) {
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(time);
	}
}
