/*
 * Plain holder for one lyric line and its start and end times.
 */
package com.belnolia.HappyKTVM.module;

public class MKLyricInfo {
	
	public int m_startTime;
	public int m_endTime;
	public String  m_lineStr;
}
