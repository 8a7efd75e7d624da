package weibo4j.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import weibo4j.model.PostParameter;
import weibo4j.model.WeiboException;

/*
 * Stand-in for the weibo4j client library's HTTP client (the library is not served by any
 * registry). It makes real requests with HttpURLConnection: post() sends the parameters as an
 * application/x-www-form-urlencoded UTF-8 body; get() is a plain GET. A token set with setToken()
 * goes out as the "Authorization: OAuth2 <token>" header on GETs and on posts made with
 * authenticated == true. A transport error or an HTTP status other than 200 throws
 * WeiboException.
 */
public class HttpClient {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	public Response get(String url) throws WeiboException {
		return request(url, "GET", null, token != null);
	}

	public Response post(String url, PostParameter[] params, boolean authenticated) throws WeiboException {
		StringBuilder body = new StringBuilder();
		try {
			for (PostParameter p : params) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new WeiboException(e);
		}
		return request(url, "POST", body.toString(), authenticated && token != null);
	}

	private Response request(String url, String method, String body, boolean withToken) throws WeiboException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			if (withToken)
				conn.setRequestProperty("Authorization", "OAuth2 " + token);
			if (body != null) {
				byte[] b = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(b.length);
				OutputStream os = conn.getOutputStream();
				os.write(b);
				os.close();
			}
			int code = conn.getResponseCode();
			InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = "";
			if (is != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) > 0)
					bos.write(buf, 0, n);
				is.close();
				text = bos.toString("UTF-8");
			}
			if (code != HttpURLConnection.HTTP_OK)
				throw new WeiboException("HTTP " + code + ": " + text, code);
			return new Response(code, text);
		} catch (IOException e) {
			throw new WeiboException(e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
