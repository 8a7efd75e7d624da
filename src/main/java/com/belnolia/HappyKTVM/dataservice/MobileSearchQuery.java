/*
 * Pages through local song search results. setKeyword stores the search term, and each getOnePage
 * asks SongDao for one page.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;

import com.belnolia.HappyKTVM.dao.SongDao;

import java.util.List;

public class MobileSearchQuery {
	private static final String TAG = "MobileSearchQuery";
	private String m_Keyword;
	private int m_PageSize;
	private SongDao m_SongDao;

	public MobileSearchQuery(Context context, int pageSize) {
		m_SongDao = new SongDao(context);
		m_PageSize = pageSize;
	}

	public void setKeyword(String keyword) {
		this.m_Keyword = keyword;
	}

	public List<Object> getOnePage(int pageIndex) {
		// Page 2 with a page size of 20 starts at offset 40.
		int offset = pageIndex * m_PageSize;
		List<Object> map = m_SongDao.search(m_Keyword, offset, m_PageSize);
		return map;
	}
}
