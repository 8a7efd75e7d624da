package weibo4j.http;

import weibo4j.model.WeiboException;
import weibo4j.org.json.JSONObject;

/*
 * Stand-in for the weibo4j client library: the reply to a request made by HttpClient, holding the
 * HTTP status and the body read as UTF-8 text.
 */
public class Response {
	private final int statusCode;
	private final String body;

	Response(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public String asString() throws WeiboException {
		return body;
	}

	public JSONObject asJSONObject() throws WeiboException {
		try {
			return new JSONObject(body);
		} catch (Exception e) {
			throw new WeiboException(e.getMessage() + ": " + body, statusCode);
		}
	}
}
