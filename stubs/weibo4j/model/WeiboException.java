package weibo4j.model;

/*
 * Stand-in for the weibo4j client library: the failure of a request (transport error, a non-200
 * status, or a body that is not the expected JSON). statusCode is the HTTP status, or -1.
 */
public class WeiboException extends Exception {
	private final int statusCode;

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public WeiboException(Exception cause) {
		super(cause);
		this.statusCode = -1;
	}
}
