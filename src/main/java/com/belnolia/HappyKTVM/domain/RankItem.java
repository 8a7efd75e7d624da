/*
 * Carries one leaderboard entry as a plain mutable holder: the single constructor stores every
 * value, and each getter and setter reads or replaces one field with no checks or derived values.
 * The nested RankTip pairs a title with a list of content lines, and an entry keeps a list of
 * these tips.
 */
package com.belnolia.HappyKTVM.domain;

import java.util.List;

public class RankItem 
{
	/**
	 * Exposes its two fields publicly with no accessors; the constructor keeps the caller's list
	 * object itself, so later changes to that list show through here.
	 */
	public static class RankTip
	{
		public String m_Title;			
		public List<String> m_Content;	
		
		public RankTip(String title, List<String> content)
		{
			m_Title = title;
			m_Content = content;
		}
		
	}
    private int m_DataIndex;
    private int m_RankType;         //排行榜的类型
    private int m_RankId;              //排行榜id
    private String m_RankName;      //排行榜名称
    private int m_SongTotal;           //节目数量
    private int m_UserTotal;           //演唱数量
    /**
     * Start and end are stored as given; nothing here checks that the start comes before the end.
     */
    private long m_StartTime;//排行榜起始时间
    private long m_EndTime;//排行榜结束时间
    private String m_PicUrl;		//图片路径
    private String m_PicMd5;		//图片MD5
    /**
     * Holds the list object passed in, which may be null; the getter hands back that same object,
     * so edits made through it change this entry.
     */
    private List<RankTip> m_RankTip;
    private String m_SmallPicUrl;		//小图片路径
    private String m_SmallPicMd5;		//小图片MD5
    
    
    /**
     * Parameters list the two picture URL and MD5 pairs before the tips, though the body assigns
     * the tips first; when calling, follow the parameter order, where the tips come last.
     */
    public RankItem(int dataIndex, int rankType, int rankId, String rankName, int songTotal, int userTotal, long startTime, long endTime, String picUrl,
    		        String picMd5, String smallPicUrl, String smallPicMd5, List<RankTip> tips)
    {
    	m_DataIndex = dataIndex;
    	m_RankType = rankType;
    	m_RankId = rankId;
    	m_RankName = rankName;
    	m_SongTotal = songTotal;
    	m_UserTotal = userTotal;
    	m_StartTime = startTime;
    	m_EndTime = endTime;
    	m_PicUrl = picUrl;
    	m_PicMd5 = picMd5;
    	m_RankTip = tips;
    	m_SmallPicUrl = smallPicUrl;
    	m_SmallPicMd5 = smallPicMd5;
    }

	public int getM_DataIndex() {
		return m_DataIndex;
	}

	public void setM_DataIndex(int m_DataIndex) {
		this.m_DataIndex = m_DataIndex;
	}

	public int getM_RankType() {
		return m_RankType;
	}

	public void setM_RankType(int m_RankType) {
		this.m_RankType = m_RankType;
	}

	public int getM_RankId() {
		return m_RankId;
	}

	public void setM_RankId(int m_RankId) {
		this.m_RankId = m_RankId;
	}

	public String getM_RankName() {
		return m_RankName;
	}

	public void setM_RankName(String m_RankName) {
		this.m_RankName = m_RankName;
	}

	public int getM_SongTotal() {
		return m_SongTotal;
	}

	public void setM_SongTotal(int m_SongTotal) {
		this.m_SongTotal = m_SongTotal;
	}

	public int getM_UserTotal() {
		return m_UserTotal;
	}

	public void setM_UserTotal(int m_UserTotal) {
		this.m_UserTotal = m_UserTotal;
	}

	public long getM_StartTime() {
		return m_StartTime;
	}

	public void setM_StartTime(long m_StartTime) {
		this.m_StartTime = m_StartTime;
	}

	public long getM_EndTime() {
		return m_EndTime;
	}

	public void setM_EndTime(long m_EndTime) {
		this.m_EndTime = m_EndTime;
	}
	
    public String getM_PicUrl() {
		return m_PicUrl;
	}

	public void setM_PicUrl(String m_PicUrl) {
		this.m_PicUrl = m_PicUrl;
	}

    public String getM_PicMd5() {
		return m_PicMd5;
	}

	public void setM_PicMd5(String m_PicMd5) {
		this.m_PicMd5 = m_PicMd5;
	}
	
	public List<RankTip> getM_RankTip() {
		return m_RankTip;
	}

	public void setM_RankTip(List<RankTip> m_RankTip) {
		this.m_RankTip = m_RankTip;
	}
	
	public String getM_SmallPicUrl() {
		return m_SmallPicUrl;
	}

	public void setM_SmallPicUrl(String m_SmallPicUrl) {
		this.m_SmallPicUrl = m_SmallPicUrl;
	}

    public String getM_SmallPicMd5() {
		return m_SmallPicMd5;
	}

	public void setM_SmallPicMd5(String m_SmallPicMd5) {
		this.m_SmallPicMd5 = m_SmallPicMd5;
	}	
}
