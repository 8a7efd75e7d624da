/*
 * Holds one singer entry for a list: id, name, avatar id, avatar URL and MD5, and song count, each
 * read and replaced through a plain getter and setter. The no-argument constructor fills -1 for
 * the list index, 0 for the numbers and empty strings for the text.
 */
package com.belnolia.HappyKTVM.domain;

public class SingerItem 
{
	private int m_DataIndex;			//List索引
	private int m_SingerInex;			//歌手id
	private String m_SingerName;		//歌手名称
	private int m_SingerImgId;			//歌手头像Id
	private String m_SingerImgUrl;		//歌手头像路径
	private String m_SingerImgMd5;		//歌手头像Md5
	private int m_SingerSongTotal;		//歌手所属的节目数量
	
	//构造函数
	public SingerItem()
	{
		m_DataIndex = -1;
		m_SingerInex = 0;
		m_SingerName = "";
		m_SingerImgId = 0;
		m_SingerImgUrl = "";
		m_SingerImgMd5 = "";
		m_SingerSongTotal = 0;
	}
	
	//构造函数
	public SingerItem(int dataIndex, int singerIndex, String singerName, String singerImgUrl, String singerImgMd5,
			          int SingerSongTotal)
	{
		m_DataIndex = dataIndex;
		m_SingerInex = singerIndex;
		m_SingerName = singerName;
		// The full constructor has no avatar id parameter and always stores 0 here, so a real
		// avatar id can only be set afterwards through setM_SingerImgId.
		m_SingerImgId = 0;
		m_SingerImgUrl = singerImgUrl;
		m_SingerImgMd5 = singerImgMd5;
		m_SingerSongTotal = SingerSongTotal;
	}
	
	public int getM_SingerInex() {
		return m_SingerInex;
	}
	
	public void setM_SingerInex(int m_SingerInex) {
		this.m_SingerInex = m_SingerInex;
	}
	
	public String getM_SingerName() {
		return m_SingerName;
	}
	
	public void setM_SingerName(String m_SingerName) {
		this.m_SingerName = m_SingerName;
	}
	
	public int getM_SingerImgId() {
		return m_SingerImgId;
	}
	
	public void setM_SingerImgId(int m_SingerImgId) {
		this.m_SingerImgId = m_SingerImgId;
	}
	
	public String getM_SingerImgUrl() {
		return m_SingerImgUrl;
	}
	
	public void setM_SingerImgUrl(String m_SingerImgUrl) {
		this.m_SingerImgUrl = m_SingerImgUrl;
	}
	
	public String getM_SingerImgMd5() {
		return m_SingerImgMd5;
	}
	
	public void setM_SingerImgMd5(String m_SingerImgMd5) {
		this.m_SingerImgMd5 = m_SingerImgMd5;
	}
	
	public int getM_SingerSongTotal() {
		return m_SingerSongTotal;
	}
	
	public void setM_SingerSongTotal(int m_SingerSongTotal) {
		this.m_SingerSongTotal = m_SingerSongTotal;
	}
}
