package weibo4j.org.json;

import org.json.JSONException;

/*
 * Stand-in for the weibo4j client library's JSON object: the platform's org.json object parsed
 * from a reply body.
 */
public class JSONObject extends org.json.JSONObject {

	public JSONObject(String source) throws JSONException {
		super(source);
	}
}
