package com.lg.lrcview_master;

/**
 * Stand-in for the lyric-view library's row (no registry serves that library): one lyric line,
 * its start time and its length in ms.
 */
public class LrcRow {
	private final int m_time;
	private final int m_length;
	private final String m_content;

	public LrcRow(int time, int length, String content) {
		m_time = time;
		m_length = length;
		m_content = content == null ? "" : content;
	}

	public int getTime() {
		return m_time;
	}

	public int getLength() {
		return m_length;
	}

	public String getContent() {
		return m_content;
	}
}
