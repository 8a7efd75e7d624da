/*
 * Builds a multipart body on the AsyncTask worker thread and posts it through MKUpload.post,
 * turning upload byte counts into percentage progress. Progress and the final result reach the two
 * callbacks on the UI thread, and any exception becomes an "error: " string instead of being
 * thrown.
 */
package com.belnolia.HappyKTVM.util;

import android.os.AsyncTask;

import com.belnolia.HappyKTVM.http.MKUpload;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.nio.charset.Charset;

/**
 * 后台 multipart 上传：表单字段 parts 加上 files 中的各文件（字段名 "file"），
 * 上传中以百分比回调 CallBack.update，结束后把服务器回复（失败时为错误描述）交给 CallBackMsg.msg。
 */
public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String> {

	public interface CallBack {
		void update(Integer progress);
	}

	public interface CallBackMsg {
		void msg(String msg);
	}

	private String url;
	private String[] files;
	private String charset;
	private FormBodyPart[] parts;
	private CallBack callBack;
	private CallBackMsg callBackMsg;

	public HttpMultipartPost(String url, String[] files, String charset, FormBodyPart[] parts) {
		this.url = url;
		this.files = files;
		this.charset = charset;
		this.parts = parts;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public void setCallBackMsg(CallBackMsg callBackMsg) {
		this.callBackMsg = callBackMsg;
	}

	@Override
	protected String doInBackground(HttpResponse... params) {
		try {
			// Charset.forName throws for an unknown name; that lands in the catch and is reported
			// as an error string.
			MultipartEntityBuilder builder = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Charset.forName(charset));
			// Null arrays and null entries are skipped.
			if (parts != null)
				for (FormBodyPart part : parts)
					if (part != null)
						builder.addPart(part);
			// Every file goes under the same field name MKUpload.FILE_FIELD, in array order.
			if (files != null)
				for (String f : files)
					if (f != null)
						builder.addBinaryBody(MKUpload.FILE_FIELD, new File(f));
			return MKUpload.post(url, builder.build(), new MKUpload.Progress() {
				int last = -1;

				@Override
				public void onProgress(long sent, long total) {
					// Percent of bytes sent; a zero or unknown total gives 0. Example: 1,010,000
					// of 2,000,000 gives 50.
					int p = total > 0 ? (int) (sent * 100 / total) : 0;
					// Publishes only when the whole percent changes, so the UI is not updated once
					// per chunk.
					if (p != last) {
						last = p;
						publishProgress(p);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return "error: " + e;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the UI thread; with no callback set, progress is ignored.
		if (callBack != null)
			callBack.update(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		// Receives the server reply or the "error: " text.
		if (callBackMsg != null)
			callBackMsg.msg(result);
	}
}
