/*
 * Upload job state shared between the code that starts an upload and the thread doing it. The id,
 * token address and params are fixed. The file path, cancel flag and progress can change after
 * construction.
 */
package com.belnolia.HappyKTVM.domain;

import java.util.Map;

/**
 * 一个七牛上传任务：id、要上传的文件、取上传凭证的地址及随凭证请求发送的参数；
 * 另记录取消标记与上传进度（0.0–1.0）。
 */
public class QiniuUploadItem {
	private String m_Id;
	private String m_FilePath;
	private String m_GetTokenUrl;
	private Map<String, String> m_Params;
	/**
	 * Volatile, so a cancel set on one thread is seen by the uploading thread without locking.
	 */
	private volatile boolean m_Cancel;
	/**
	 * Volatile, so progress written by the upload thread is visible to readers. Each read or write
	 * of this double happens as a single step.
	 */
	private volatile double m_Percent;

	public QiniuUploadItem(String id, String filePath, String getTokenUrl, Map<String, String> params) {
		m_Id = id;
		m_FilePath = filePath;
		m_GetTokenUrl = getTokenUrl;
		m_Params = params;
	}

	public String getId() {
		return m_Id;
	}

	public String getFilePath() {
		return m_FilePath;
	}

	public void setFilePath(String filePath) {
		m_FilePath = filePath;
	}

	public String getGetTokenUrl() {
		return m_GetTokenUrl;
	}

	public Map<String, String> getParams() {
		return m_Params;
	}

	public boolean isCancel() {
		return m_Cancel;
	}

	public void setCancel(boolean cancel) {
		m_Cancel = cancel;
	}

	public double getPercent() {
		return m_Percent;
	}

	public void setPercent(double percent) {
		m_Percent = percent;
	}
}
