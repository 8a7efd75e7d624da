/*
 * Immutable record of one account sync: user id, device info, and sync time in milliseconds, all
 * fixed by the constructor.
 */
package com.belnolia.HappyKTVM.domain;

/**
 * 一条账号同步记录
 */
public class HistoryAccount {
	private String m_UserId;
	private String m_DevInfo;
	private long m_SyncTime;

	public HistoryAccount(String userId, String devInfo, long syncTime) {
		m_UserId = userId;
		m_DevInfo = devInfo;
		m_SyncTime = syncTime;
	}

	public String getUserId() {
		return m_UserId;
	}

	public String getDevInfo() {
		return m_DevInfo;
	}

	/**
	 * 同步时间, 毫秒
	 */
	public long getSyncTime() {
		return m_SyncTime;
	}
}
