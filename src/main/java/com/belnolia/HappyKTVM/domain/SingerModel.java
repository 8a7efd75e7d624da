/*
 * Mutable bean for one row of the singer list. All fields start null until a setter runs.
 * sortLetters holds the pinyin initial, or "#" for names that do not start with a letter.
 */
package com.belnolia.HappyKTVM.domain;

/**
 * 歌星列表中按拼音首字母排序的一行
 */
public class SingerModel {
	private String singerId;
	private String singerName;
	private String sortLetters; //拼音首字母，非字母为"#"

	public String getSingerId() {
		return singerId;
	}

	public void setSingerId(String singerId) {
		this.singerId = singerId;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
