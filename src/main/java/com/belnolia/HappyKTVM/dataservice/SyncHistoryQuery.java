/*
 * Reads sync history records from SyncHistoryDao in fixed-size pages and appends new ones.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;

import com.belnolia.HappyKTVM.dao.SyncHistoryDao;
import com.belnolia.HappyKTVM.domain.HistoryAccount;

import java.util.List;

public class SyncHistoryQuery {
	private static final String TAG = "SyncHistoryQuery";
	private int m_PageSize;
	private SyncHistoryDao m_SyncHistoryDao;

	public SyncHistoryQuery(Context context,int pagesize){
		m_SyncHistoryDao = new SyncHistoryDao(context);
		m_PageSize = pagesize;
	}

	public List<HistoryAccount> getOnePage(int PgNo){
		// Page n starts at row m_PageSize * n, so with size 20, page 3 starts at row 60.
		return m_SyncHistoryDao.getScrollData(m_PageSize * PgNo,m_PageSize);
	}

	public  void addHistory(String libid,String libname){
		m_SyncHistoryDao.add(libid, libname);
	}
}
