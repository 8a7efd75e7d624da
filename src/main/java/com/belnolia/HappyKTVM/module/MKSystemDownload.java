/*
 * Asks the user to confirm an APK download and, on confirmation, queues it with Android's
 * DownloadManager into a folder under external storage. The DownloadManager is looked up once and
 * kept statically. Each queued download is recorded in the public m_downloadsInfo map, keyed by
 * its download id as a string, with the target file. The folder is created before the dialog
 * appears, so it exists even if the user declines.
 */
package com.belnolia.HappyKTVM.module;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.belnolia.HappyKTVM.customview.ConnectDialog;
import com.belnolia.HappyKTVM.domain.DownloadInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MKSystemDownload
{
	private static DownloadManager m_DownloadManager;
	public static Map<String, DownloadInfo> m_downloadsInfo = new HashMap<String, DownloadInfo>();
	
	public static void download(Context context, final String url, final String title, final String content,final String downloadPath)
	{
		if(m_DownloadManager == null)
			m_DownloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		// Adds a separator only when missing, e.g. "/sdcard" with downloadPath "apk/" becomes
		// "/sdcard/apk/".
		if(!"/".equals(path.substring(path.length() - 1, path.length())))
			path += "/";	
		
		path += downloadPath;
		Log.d("MKSystemDownload", "--->path: " + path);
		
		final File fileDir = new File(path);
		// mkdirs also creates missing parent folders.
		if (!fileDir.isDirectory()) {
			fileDir.mkdirs();
		}
		final ConnectDialog dialog = new ConnectDialog.Builder(context)
			.setTitle("提示")
			.setMessage("是否要下载" + title + "?")
			.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					request.setTitle(title);
					request.setDescription(content);
					request.setMimeType("application/vnd.android.package-archive");
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					request.setDestinationUri(Uri.fromFile(new File(fileDir, title + ".apk"))); // the file recorded below (a public dir outside the standard ones is refused since Android 10)
					long downloadId = m_DownloadManager.enqueue(request);
					// The key is the id turned into text, e.g. 17 becomes "17", and the File
					// matches the destination given to the request.
					m_downloadsInfo.put(downloadId + "", new DownloadInfo(downloadId, new File(fileDir, title + ".apk"), title + ".apk"));
					
					dialog.dismiss();
				}
			}).create();
		dialog.show();
	}
}
