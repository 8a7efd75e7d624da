/*
 * Lists the photos queued in the shared PhotoUploadHelper and uploads all of them when the finish
 * button is tapped. The popup built in initPopupWindow tracks progress with one progress bar, an
 * "n of total" counter held in current, and a cancel button that stops every running upload.
 * Tapping finish starts one HttpMultipartPost task per photo in a single loop, so the uploads run
 * side by side and share the bar and the counter. Each task's message callback advances current;
 * when current reaches the list size, the popup closes and the helper's list is cleared.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnolia.HappyKTVM.adapter.PhotoUploadAdapter;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.module.AES;
import com.belnolia.HappyKTVM.module.MKJson;
import com.belnolia.HappyKTVM.util.HttpMultipartPost;
import com.belnolia.HappyKTVM.util.PhotoUploadHelper;
import com.belnolia.HappyKTVM.util.UserUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 相片上传
 * 
 */
public class PhotoUploadActivity extends Activity {
	private PhotoUploadHelper photoHelper;
	private List<String> photoList;
	private GridView gridView_photo_upload;
	private PhotoUploadAdapter adapter;
	private TextView textView_upload_now, textView_upload_cancel;
	private ProgressBar progressBar_upload;
	private PopupWindow popupWindow;
	private int current;
	private HttpMultipartPost post;
	/**
	 * Keeps every task started, so cancel can reach all of them; post holds only the latest one.
	 */
	private List<HttpMultipartPost> posts = new ArrayList<HttpMultipartPost>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_upload);

		photoHelper = PhotoUploadHelper.getInstance();
		// 初始化数据
		photoList = photoHelper.getPhotoList();

		gridView_photo_upload = (GridView) findViewById(R.id.gridView_photo_upload);
		adapter = new PhotoUploadAdapter(photoList, this);
		gridView_photo_upload.setAdapter(adapter);

		initPopupWindow();
	}

	// 初始化弹出窗口
	private void initPopupWindow() {
		View popup_view = LayoutInflater.from(this).inflate(
				R.layout.popup_upload_progress, null);
		textView_upload_cancel = (TextView) popup_view
				.findViewById(R.id.textView_upload_cancel);
		progressBar_upload = (ProgressBar) popup_view
				.findViewById(R.id.progressBar_upload);
		textView_upload_now = (TextView) popup_view
				.findViewById(R.id.textView_upload_now);
		TextView textView_upload_total = (TextView) popup_view
				.findViewById(R.id.textView_upload_total);

		popupWindow = new PopupWindow(popup_view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置当前上传为第一个，共多少个
		textView_upload_total.setText("/共" + photoList.size() + "个");
		current = 1;

		textView_upload_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消
				popupWindow.dismiss();
				// 取消任务
				for (HttpMultipartPost p : posts) {
					// Tasks that have already finished are skipped; cancel(true) also allows a
					// running task's thread to be interrupted.
					if (p != null && p.getStatus() != AsyncTask.Status.FINISHED) {
						p.cancel(true);
					}
				}
			}
		});
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.imageView_photo_upload_return:
			finish();
			break;

		// 完成
		case R.id.imageView_photo_upload_finish:
			// The same shared flag the delete screen sets; it is set before any upload starts.
			photoHelper.setUploaded(true);
			current = 1;
			textView_upload_now.setText("第" + current + "个");
			// 显示上传的弹出窗口
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			// 上传
			for (int i = 0; i < photoList.size(); i++) {
				// 更新用户相册
				String index = new StringBuilder().append(
						photoHelper.checkId(i + 1)).toString();
				String filePath = photoList.get(i);
				upload(filePath, index, UrlControl.m_UpdateUserPhotoUrl);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one file as a multipart post. The plain fields carry the user id string under "userid"
	 * and the token under "uid". The file path, index and a millisecond timestamp "t" are turned
	 * into JSON by MKJson, encrypted with AES using the token as key, and sent as "webContent". A
	 * null file path or index is left out of the JSON, while "t" is always present.
	 */
	private void upload(String filePath, String index, String url) {

		List<String> keys = new ArrayList<String>();
		List<String> values = new ArrayList<String>();

		if (filePath != null) {
			keys.add("filePath");
			values.add(filePath);
		}
		if (index != null) {
			keys.add("index");
			values.add(index);
		}
		keys.add("t");
		values.add(new StringBuilder().append(System.currentTimeMillis())
				.toString());
		String tmpkeys[] = keys.toArray(new String[keys.size()]);
		String tmpvalues[] = values.toArray(new String[values.size()]);
		// Exactly three parts; if building a StringBody throws, the exception is only printed and
		// that slot stays null.
		FormBodyPart formBody[] = new FormBodyPart[3];
		try {
			formBody[0] = new FormBodyPart("userid", new StringBody(
					UserUtil.mUserUtil.m_GetUidStr()));
			formBody[1] = new FormBodyPart("uid", new StringBody(
					UserUtil.mUserUtil.m_GetToken()));
			formBody[2] = new FormBodyPart("webContent", new StringBody(
					AES.encrypt(MKJson.paramToJson(tmpkeys, tmpvalues, true),
							UserUtil.mUserUtil.m_GetToken())));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The file array holds only this one path, sent with UTF-8 as the charset.
		post = new HttpMultipartPost(url, new String[] { filePath }, "UTF-8",
				formBody);
		post.setCallBack(new HttpMultipartPost.CallBack() {

			@Override
			public void update(Integer i) {
				progressBar_upload.setProgress(i.intValue());
			}

		});
		post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {

			@Override
			public void msg(String msg) {
				// 若全部完成，清除列表,关闭弹出窗口
				if (current >= photoList.size()) {
					popupWindow.dismiss();
					photoHelper.clearList();
				} else {
					current++;
					textView_upload_now.setText("第" + current + "个");
				}
				Log.d("", "--->>msg:" + msg);
			}
		});
		// Starts the task; the empty array fills execute's varargs parameter, so no values are
		// passed in.
		post.execute(new HttpResponse[0]);
		posts.add(post);

	}
}
