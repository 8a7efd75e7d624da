/*
 * One audio item from the phone media library: title, singer, file address and duration in
 * milliseconds. There are getters for all fields except duration.
 */
package com.belnolia.HappyKTVM.domain;

/**
 * 手机媒体库中的一首音频
 */
public class LocalSong {
	private String title;
	private String singer;
	private String fileUrl;
	private long duration;  //毫秒

	public LocalSong(String title, String singer, String fileUrl, long duration) {
		this.title = title;
		this.singer = singer;
		this.fileUrl = fileUrl;
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public String getSinger() {
		return singer;
	}

	public String getFileUrl() {
		return fileUrl;
	}
}
