/*
 * Helpers that pull one piece out of a string.
 */
package com.belnolia.HappyKTVM.util;

public class MKStringOperate {

	/**
	 * Returns the text after the last label, skipping exactly one character, so "a/b/c.mp3" with
	 * "/" gives "c.mp3". The result is null if the label is missing or comes last.
	 */
	public static String spiltFromEnd(String src, String label) {
		String s = null;
		String des = src;
		int num = des.lastIndexOf(label);
		if ( num >= 0 ) {
			int totalsize = des.length();
			MKLog.w(null, "totalsize = " + String.valueOf(totalsize));
			MKLog.w(null, "num = " + String.valueOf(num));
			if ( num+1 < totalsize ) {
				s = des.substring(num+1, totalsize);
			}
		}
		 
		return s;
	}
	
	/**
	 * label is a regex for split. A negative position counts from the end, so "a,b,c" with ",", -1
	 * gives "c". A position out of range returns null.
	 */
	public static String spiltPosition( String src, String label, int position ) {
		String[] strarray = null;
		String s = null;
		strarray = src.split(label);
		
		if ( position >= 0 ) {
			if ( strarray.length > position ) {
				s = strarray[position];
			}
		} else {
			if ( (position+strarray.length) >= 0 ) {
				s = strarray[position+strarray.length];
			}
		}
		return s;
	}
}
