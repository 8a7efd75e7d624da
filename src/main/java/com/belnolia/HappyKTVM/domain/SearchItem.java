/*
 * Wraps one search result that is either a song or a singer, marked by a type compared with the
 * two constants. The three-argument constructors set one object and null the other; the empty
 * constructor leaves both null and the type 0, which matches neither constant.
 */
package com.belnolia.HappyKTVM.domain;

public class SearchItem 
{
	public final static int SEARCH_ITEM_SONG    = 1;			//歌曲类型
	public final static int SEARCH_ITEM_SINGER  = 2;			//歌手类型
	private int m_DataIndex;			//列表顺序
	private int m_Type;					//数据类型（1：歌曲，2：歌手）
	private SongItem m_SongItem;		//节目对象
	private SingerItem m_SingerItem;	//歌手对象
	
	//构造函数
	public SearchItem()
	{
		
	}
	
	//构造函数
	public SearchItem(int dataIndex, int type, SongItem songItem, SingerItem singerItem)
	{
		// Stores both objects as given, so both may be non-null; nothing checks the type against
		// which object is set.
		m_DataIndex = dataIndex;
		m_Type = type;
		m_SongItem = songItem;
		m_SingerItem = singerItem;
	}
	
	//构造函数
	public SearchItem(int dataIndex, int type, SongItem songItem)
	{
		m_DataIndex = dataIndex;
		m_Type = type;
		m_SongItem = songItem;
		m_SingerItem = null;
	}

	//构造函数
	public SearchItem(int dataIndex, int type, SingerItem singerItem)
	{
		m_DataIndex = dataIndex;
		m_Type = type;
		m_SongItem = null;
		m_SingerItem = singerItem;
	}

	public int getM_Type() {
		return m_Type;
	}

	public void setM_Type(int m_Type) {
		this.m_Type = m_Type;
	}

	public SongItem getM_SongItem() {
		return m_SongItem;
	}

	public void setM_SongItem(SongItem m_SongItem) {
		this.m_SongItem = m_SongItem;
	}

	public SingerItem getM_SingerItem() {
		return m_SingerItem;
	}

	public void setM_SingerItem(SingerItem m_SingerItem) {
		this.m_SingerItem = m_SingerItem;
	}

	public int getM_DataIndex() {
		return m_DataIndex;
	}

	public void setM_DataIndex(int m_DataIndex) {
		this.m_DataIndex = m_DataIndex;
	}
}
