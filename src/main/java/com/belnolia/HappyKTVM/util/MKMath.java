/*
 * Formats a float by counting nonzero low digits of its integer part. None gives two decimals, one
 * gives one decimal, and more gives a whole number, so 5.3 gives "5.3" and 25 gives "25".
 */
package com.belnolia.HappyKTVM.util;

public class MKMath {
	static public String m2( float tempval ) {
		int availbit = 0;
		float temp = tempval;
		while( (int)temp%10 != 0 ) {
			availbit++;
			temp = temp/10;
		}
		
		if ( availbit == 1 ) {
			return String.format("%.1f", tempval);
		} else if ( availbit == 0 ) {
			return String.format("%.2f", tempval);
		}
		return String.format("%d", (int)tempval);
	}
}
