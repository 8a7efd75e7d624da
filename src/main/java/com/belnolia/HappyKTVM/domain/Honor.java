/*
 * Holds one badge: its type, level status, award time in seconds, large and small image addresses
 * with their md5 values, and tip lines rendered by MKTextView. The constructor sets every field.
 * Getters expose the type, status, time, large image address and tip content.
 */
package com.belnolia.HappyKTVM.domain;

import com.belnolia.HappyKTVM.widget.MKTextView;

import java.util.List;

/**
 * 徽章：getUserInfo 返回的 metals 中的一项
 */
public class Honor {
	private int m_MetalId;
	private int m_HonorType;		//徽章种类，从1开始，对应图片数组的下标+1
	private int m_HonorStatus;		//1 未获得，2 铜，3 银，4 金
	private int m_Time;				//获得时间（秒）
	private String m_ImageUrl;
	private String m_ImageMd5;
	private String m_SmallImageUrl;
	private String m_SmallImageMd5;
	/**
	 * Stored as the list passed in, so the caller and this object see the same list.
	 */
	private List<MKTextView.MKTextViewInfo> m_Content;	//提示信息

	public Honor(int metalId, int honorType, int honorStatus, int time, String imageUrl, String imageMd5,
			String smallImageUrl, String smallImageMd5, List<MKTextView.MKTextViewInfo> content) {
		m_MetalId = metalId;
		m_HonorType = honorType;
		m_HonorStatus = honorStatus;
		m_Time = time;
		m_ImageUrl = imageUrl;
		m_ImageMd5 = imageMd5;
		m_SmallImageUrl = smallImageUrl;
		m_SmallImageMd5 = smallImageMd5;
		m_Content = content;
	}

	/**
	 * Subtract 1 from this value to get the image array index, because types start at 1.
	 */
	public int getHonorType() {
		return m_HonorType;
	}

	public int getHonorStatus() {
		return m_HonorStatus;
	}

	public int getTime() {
		return m_Time;
	}

	public String getImageUrl() {
		return m_ImageUrl;
	}

	public List<MKTextView.MKTextViewInfo> getContent() {
		return m_Content;
	}
}
