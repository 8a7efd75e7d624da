/*
 * Gathers one banner's fields through setters; each stores its argument as passed, with no checks,
 * and no getter reads them here.
 */
package com.belnolia.HappyKTVM.domain;

import java.util.List;

/**
 * 广告/横幅：图片、点击动作及其参数、提示文字
 */
public class Banner {
	/**
	 * Until its setter runs, each field keeps the Java default: 0 for the ints, false for the MV
	 * flag, null for the rest.
	 */
	private int m_Action; // 点击动作
	private List<Object> m_ActionPara; // 动作参数
	private String m_ImgUrl;
	private String m_ImgMd5;
	private int m_ImgId;
	private String m_Tip;
	private String m_TipTop;
	private boolean m_IsMv;

	public void setAction(int action) {
		m_Action = action;
	}

	public void setActionPara(List<Object> actionPara) {
		m_ActionPara = actionPara;
	}

	public void setImgUrl(String imgUrl) {
		m_ImgUrl = imgUrl;
	}

	public void setImgMd5(String imgMd5) {
		m_ImgMd5 = imgMd5;
	}

	public void setImgId(int imgId) {
		m_ImgId = imgId;
	}

	public void setM_Tip(String tip) {
		m_Tip = tip;
	}

	public void setM_TipTop(String tipTop) {
		m_TipTop = tipTop;
	}

	public void setM_IsMv(boolean isMv) {
		m_IsMv = isMv;
	}
}
