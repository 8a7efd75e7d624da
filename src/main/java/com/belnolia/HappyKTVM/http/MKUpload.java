/*
 * Builds a multipart/form-data body from text fields and an optional file, streams it to a URL
 * with HttpURLConnection, and returns the reply body as UTF-8 text. The map-based post builds the
 * entity and passes it to the entity-based post with no progress callback. To get progress, build
 * an entity yourself and call the second overload with a Progress.
 */
package com.belnolia.HappyKTVM.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * multipart/form-data 上传：文本字段加一个文件（字段名 "file"），返回服务器的回复文本。
 */
public class MKUpload {
	public static final String FILE_FIELD = "file";

	/** 已发送字节数的回调 */
	public interface Progress {
		void onProgress(long sent, long total);
	}

	/** filePath 为 null 时只发文本字段；HTTP 状态不是 200 时抛出 IOException */
	public static String post(String filePath, String url, Map<String, String> params) throws IOException {
		Charset utf8 = Charset.forName("UTF-8");
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(utf8);
		// A null value is sent as empty text because addTextBody is given "" in its place. Each
		// field is sent as UTF-8 text/plain.
		for (Map.Entry<String, String> e : params.entrySet())
			builder.addTextBody(e.getKey(), e.getValue() == null ? "" : e.getValue(),
					ContentType.create("text/plain", utf8));
		if (filePath != null)
			builder.addBinaryBody(FILE_FIELD, new File(filePath));
		return post(url, builder.build(), null);
	}

	/** 把 entity 作为请求体 POST 到 url，边写边回调进度 */
	public static String post(String url, HttpEntity entity, final Progress progress) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			// getContentLength returns a negative value when the length is unknown. A known length
			// uses fixed-length streaming, so the body is not buffered in memory. Otherwise the
			// body is sent in 8192-byte chunks.
			final long total = entity.getContentLength();
			if (total >= 0)
				conn.setFixedLengthStreamingMode(total);
			else
				conn.setChunkedStreamingMode(8192);
			// Wraps the connection stream to count bytes. Only the array form of write is
			// overridden, so progress counts the bytes that pass through that method, and total
			// may be negative.
			OutputStream os = new FilterOutputStream(conn.getOutputStream()) {
				long sent = 0;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					sent += len;
					if (progress != null)
						progress.onProgress(sent, total);
				}
			};
			entity.writeTo(os);
			// Closing ends the request body. This must happen before the response code is read.
			os.close();
			int code = conn.getResponseCode();
			// Any status other than exactly 200 throws, including other 2xx codes, so callers
			// never get a body for those.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = is.read(buf)) > 0)
				bos.write(buf, 0, n);
			is.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs on success and when an exception is thrown, so the connection is always
			// released.
			conn.disconnect();
		}
	}
}
