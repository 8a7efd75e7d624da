/*
 * Plain holder for one coin-explanation entry: a data index, a title, and its text lines, stored
 * as the list passed in.
 */
package com.belnolia.HappyKTVM.domain;

import java.util.List;

/**
 * 金币说明：一个标题及其各行内容
 */
public class CoinIntroduceItem {
	private int m_DataIndex;
	private String m_Title;
	private List<String> m_Contents;

	public CoinIntroduceItem(int dataIndex, String title, List<String> contents) {
		m_DataIndex = dataIndex;
		m_Title = title;
		m_Contents = contents;
	}
}
