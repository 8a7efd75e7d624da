package standin.backend;

import com.belnolia.HappyKTVM.module.AES;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Part of the backend stand-in (see BackendServer): one request, parsed.
 *   query  - the URL's query parameters (m, a, ...)
 *   form   - the form fields (x-www-form-urlencoded body, or the text parts of a multipart body)
 *   files  - the file parts of a multipart body
 *   params - the decrypted webContent: AES.decrypt with the token sent as form "uid" (the key
 *            the app used), else with ""; then URL-decoded; a flat JSON object.
 *   user   - the logged-in user: form "uid" is a live token of the user named by form
 *            "userid"/"userId" (or no user id is sent); else null.
 */
public class Req {

	/** A file part of a multipart body. */
	public static class Upload {
		public final String field;
		public final String filename;
		public final byte[] data;

		Upload(String field, String filename, byte[] data) {
			this.field = field;
			this.filename = filename;
			this.data = data;
		}
	}

	public final String method, path, host, m, a;
	public final Map<String, String> query = new LinkedHashMap<String, String>();
	public final Map<String, String> form = new LinkedHashMap<String, String>();
	public final List<Upload> files = new ArrayList<Upload>();
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final State.User user;
	/** webContent was sent but could not be decrypted with either key */
	public final boolean decryptFailed;

	Req(HttpExchange ex) throws Exception {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath();
		String h = ex.getRequestHeaders().getFirst("Host");
		host = h == null ? "" : h.replaceAll(":\\d+$", "");
		parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
		m = str(query.get("m"));
		a = str(query.get("a"));
		byte[] body = BackendServer.readAll(ex.getRequestBody());
		String ct = str(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.toLowerCase().startsWith("multipart/"))
			parseMultipart(body, ct);
		else
			parseUrlEncoded(new String(body, "UTF-8"), form);

		String token = form("uid");
		State.User u = token.length() > 0 ? State.userByToken(token) : null;
		String id = form.containsKey("userid") ? form("userid") : form("userId");
		if (u != null && id.length() > 0 && !id.equals(String.valueOf(u.id)))
			u = null;
		user = u;

		boolean failed = false;
		String web = form("webContent");
		if (web.length() > 0) {
			String plain = null;
			if (token.length() > 0)
				plain = tryDecrypt(web, token);
			if (plain == null)
				plain = tryDecrypt(web, "");
			if (plain == null)
				failed = true;
			else {
				JSONObject o = new JSONObject(URLDecoder.decode(plain, "UTF-8"));
				for (Iterator<String> it = o.keys(); it.hasNext();) {
					String k = it.next();
					params.put(k, o.isNull(k) ? "" : String.valueOf(o.get(k)));
				}
			}
		}
		decryptFailed = failed;
	}

	/** A decrypted parameter, or "" */
	public String p(String key) {
		return str(params.get(key));
	}

	/** A decrypted parameter as an int, or def when missing or not a number */
	public int pi(String key, int def) {
		try {
			return Integer.parseInt(p(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A form field, or "" */
	public String form(String key) {
		return str(form.get(key));
	}

	/** The logged-in user; throws Fail(1003) when there is none. */
	public State.User needUser() {
		if (user == null)
			throw new BackendServer.Fail(BackendServer.ERR_NOT_LOGGED_IN);
		return user;
	}

	private static String tryDecrypt(String web, String key) {
		try {
			return AES.decrypt(web, key);
		} catch (Exception e) {
			return null;
		}
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static void parseUrlEncoded(String s, Map<String, String> into) throws Exception {
		if (s == null || s.length() == 0)
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private void parseMultipart(byte[] body, String contentType) throws Exception {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary="))
				boundary = part.substring(9).replace("\"", "");
		}
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headerEnd < 0 || headerEnd > next)
				break;
			String headers = new String(body, start, headerEnd - start, "UTF-8");
			int dataEnd = next - 2; // CRLF before the delimiter
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write(body, headerEnd + 4, Math.max(0, dataEnd - headerEnd - 4));
			String name = headerParam(headers, "name");
			String filename = headerParam(headers, "filename");
			if (filename != null)
				files.add(new Upload(name, filename, data.toByteArray()));
			else if (name != null)
				form.put(name, new String(data.toByteArray(), "UTF-8"));
			pos = next;
		}
	}

	private static String headerParam(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition"))
				continue;
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(key + "="))
					return part.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
