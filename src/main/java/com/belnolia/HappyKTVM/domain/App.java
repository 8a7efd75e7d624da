/*
 * Holds one recommended app as four strings set only by the constructor; no setter exists, so the
 * getters return those values unchanged, null included.
 */
package com.belnolia.HappyKTVM.domain;

/**
 * 推荐应用：图片、名称、介绍与安装包下载地址
 */
public class App {
	private String m_Title;
	private String m_Desc;
	private String m_Img;
	private String m_Url;

	public App(String title, String desc, String img, String url) {
		m_Title = title;
		m_Desc = desc;
		m_Img = img;
		m_Url = url;
	}

	public String getTitle() {
		return m_Title;
	}

	public String getDesc() {
		return m_Desc;
	}

	public String getImg() {
		return m_Img;
	}

	public String getUrl() {
		return m_Url;
	}
}
