/*
 * Mutable record with public fields that pairs a download id with the saved file and its name.
 */
package com.belnolia.HappyKTVM.domain;

import java.io.File;

/**
 * 一个系统下载（DownloadManager）任务：下载 id、保存的文件和文件名。
 */
public class DownloadInfo {
	public long id;
	public File file;
	public String name;

	public DownloadInfo(long id, File file, String name) {
		this.id = id;
		this.file = file;
		this.name = name;
	}
}
