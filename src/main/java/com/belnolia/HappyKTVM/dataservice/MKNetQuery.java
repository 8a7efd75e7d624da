/*
 * Constants shared by network queries: query states 0 idle, 1 querying, 2 will-query, plus an
 * error code and strings.
 */
package com.belnolia.HappyKTVM.dataservice;

public interface MKNetQuery {
	public static final int NET_QUERY_IDLE = 0, NET_QUERY_ING = 1,
			NET_QUERY_WILL_QUERY = 2;
	public static final String NET_QUERY_WILL_QUERY_STRING = "will_query";
	public static final String NET_QUERY_ERROR_ING_STRING = "error_queryig";
	public static final int NET_QUERY_ERROR_ING = 1;
}
