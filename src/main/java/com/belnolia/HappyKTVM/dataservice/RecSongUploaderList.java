/*
 * Keeps one process-wide static list of RecSongUploader jobs, addressed by position or by
 * instance. Position-based methods check only that the position is below the size, and return 0 or
 * null or do nothing otherwise; get() is the exception and indexes directly.
 */
package com.belnolia.HappyKTVM.dataservice;

import java.util.ArrayList;
import java.util.List;

public class RecSongUploaderList {
	private static List<RecSongUploader> m_list = new ArrayList<RecSongUploader>();
	
	public static void add(RecSongUploader ssu)
	{
		m_list.add(ssu);
	}

	public static void remove(int curSel)
	{
		if (curSel < m_list.size())
		m_list.remove(curSel);
	}

	public static void remove(RecSongUploader ssu)
	{
		if (m_list.contains(ssu))
			m_list.remove(ssu);
	}

	/**
	 * Cancelling only calls stop(); the job stays in the list until it is removed.
	 */
	public static void cancel(int curSel)
	{
		if (curSel < m_list.size())
			m_list.get(curSel).stop();
	}

	public static void cancel(RecSongUploader ssu)
	{
		if (m_list.contains(ssu))
		{
			int curSel = m_list.indexOf(ssu);
			m_list.get(curSel).stop();
		}
	}

	public static int size()
	{
		return m_list.size();
	}

	public static RecSongUploader get(int curSel)
	{
		return m_list.get(curSel);
	}

	/**
	 * Returns the backing list itself, so changes made through it affect every caller.
	 */
	public static List<RecSongUploader> getUploaders()
	{
		return m_list;
	}

	public static int getPercent(int curSel)
	{
		if (curSel < m_list.size())
			return m_list.get(curSel).getPercent();
		else
			return 0;
	}

	public static RecSongUploader getUploader(int curSel)
	{
		if (curSel < m_list.size())
			return m_list.get(curSel);
		else
			return null;
	}

}
