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

	public String getM_Path() {
		return m_Path;
	}

	public int getM_LocalSongTotal() {
		return m_LocalSongTotal;
	}

	public int getM_LocalSongUpdated() {
		return m_LocalSongUpdated;
	}

	public int getM_DataIndex() {
		return m_DataIndex;
	}
}
