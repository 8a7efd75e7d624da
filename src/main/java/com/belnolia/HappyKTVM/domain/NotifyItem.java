/*
 * Immutable notification record. What m_Owner and m_FromUserId mean depends on m_NotifyType, so
 * check getM_NotifyType before using them.
 */
package com.belnolia.HappyKTVM.domain;

/**
 * 一条通知。类型1为系统消息；2-8、10与某首分享歌曲有关（m_Owner为分享歌曲id）；9为关注等来自某个用户的消息
 */
public class NotifyItem {
	private int m_NotifyId; // 通知id
	private int m_NotifyType; // 通知类型
	private int m_Owner; // 相关的分享歌曲id
	private int m_FromUserId; // 发送者id
	private String m_FromNickName; // 发送者昵称
	private String m_Content; // 通知内容
	private int m_Time; // 时间（秒）

	public NotifyItem(int notifyId, int notifyType, int owner, int fromUserId, String fromNickName, String content,
			int time) {
		m_NotifyId = notifyId;
		m_NotifyType = notifyType;
		m_Owner = owner;
		m_FromUserId = fromUserId;
		m_FromNickName = fromNickName;
		m_Content = content;
		m_Time = time;
	}

	public int getM_NotifyType() {
		return m_NotifyType;
	}

	/**
	 * Holds a shared-song id only for types 2–8 and 10. For any other type it is just the value
	 * the caller passed.
	 */
	public int getM_Owner() {
		return m_Owner;
	}

	public int getM_FromUserId() {
		return m_FromUserId;
	}

	public String getM_FromNickName() {
		return m_FromNickName;
	}

	public String getM_Content() {
		return m_Content;
	}

	public int getM_Time() {
		return m_Time;
	}
}
