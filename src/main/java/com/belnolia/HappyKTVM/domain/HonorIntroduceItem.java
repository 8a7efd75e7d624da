/*
 * Describes one badge kind for the badge explanation screen. It holds a data index, metal index,
 * description and name, plus HonorItem levels that each carry a picture address and md5, a name
 * and a tip.
 */
package com.belnolia.HappyKTVM.domain;

import java.util.List;

/**
 * 徽章说明：一种徽章及其各级荣誉
 */
public class HonorIntroduceItem {

	/**
	 * 一级荣誉
	 */
	public static class HonorItem {
		private int m_HonorIndex;
		private String m_PicUrl;
		private String m_PicMd5;
		private String m_HonorName;
		private String m_HonorTip;

		public HonorItem(int honorIndex, String picUrl, String picMd5, String honorName, String honorTip) {
			m_HonorIndex = honorIndex;
			m_PicUrl = picUrl;
			m_PicMd5 = picMd5;
			m_HonorName = honorName;
			m_HonorTip = honorTip;
		}
	}

	private int m_DataIndex;
	private int m_MetalIndex;
	private String m_MetalDescribe;
	private String m_MetalName;
	/**
	 * Levels keep the order the caller supplied. The list itself is stored, not rebuilt.
	 */
	private List<HonorItem> m_Honors;

	public HonorIntroduceItem(int dataIndex, int metalIndex, String metalDescribe, String metalName,
			List<HonorItem> honors) {
		m_DataIndex = dataIndex;
		m_MetalIndex = metalIndex;
		m_MetalDescribe = metalDescribe;
		m_MetalName = metalName;
		m_Honors = honors;
	}
}
