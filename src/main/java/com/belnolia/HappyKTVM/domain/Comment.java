/*
 * Holds one comment or reply, with every field set once by the constructor. Getters expose the id,
 * author id and nickname, text, time in seconds, reply count and avatar address.
 */
package com.belnolia.HappyKTVM.domain;

/**
 * 一条评论（或回复）
 */
public class Comment {
	private int m_Id; // 评论id
	private int m_UserId; // 评论者id
	private String m_NickName; // 评论者昵称
	private String m_Content; // 评论内容
	private int m_Time; // 评论时间（秒）
	private int m_ReplyCount; // 回复数
	private String m_Avatar; // 头像地址
	private String m_AvatarMd5; // 头像md5

	/**
	 * The avatar md5 is stored here but no getter returns it.
	 */
	public Comment(int id, int userId, String nickName, String content, int time, int replyCount, String avatar,
			String avatarMd5) {
		m_Id = id;
		m_UserId = userId;
		m_NickName = nickName;
		m_Content = content;
		m_Time = time;
		m_ReplyCount = replyCount;
		m_Avatar = avatar;
		m_AvatarMd5 = avatarMd5;
	}

	public int getId() {
		return m_Id;
	}

	public int getUserId() {
		return m_UserId;
	}

	public String getNickName() {
		return m_NickName;
	}

	public String getContent() {
		return m_Content;
	}

	public int getTime() {
		return m_Time;
	}

	public int getReplyCount() {
		return m_ReplyCount;
	}

	public String getAvatar() {
		return m_Avatar;
	}
}
