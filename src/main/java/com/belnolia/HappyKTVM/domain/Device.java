/*
 * Holds one local song-library device: its path, total and updated song counts, and a data index.
 * The data index is the only value with a getter.
 */
package com.belnolia.HappyKTVM.domain;

/**
 * 本地歌库设备（DeviceQuery，类型40）
 */
public class Device {
	private String m_Path;
	private int m_LocalSongTotal;
	private int m_LocalSongUpdated;
	private int m_DataIndex;

	public Device(String path, int localSongTotal, int localSongUpdated, int dataIndex) {
		m_Path = path;
		m_LocalSongTotal = localSongTotal;
		m_LocalSongUpdated = localSongUpdated;
		m_DataIndex = dataIndex;
	}

	public int getM_DataIndex() {
		return m_DataIndex;
	}
}
