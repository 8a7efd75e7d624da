/*
 * Holds one song entry as a mutable bean: a song index with song and singer names, a user name,
 * the m_Proged and m_Radom values, a highest-score record and m_DuetFrom. The four constructors
 * fill different groups of fields and set the rest to empty strings, zero, or -1. As a result, no
 * String field is null unless a null is passed to a constructor or setter. One constructor fills
 * m_UserName and blanks the highest-score fields, another does the reverse, and the shortest
 * carries only the index, score and duet fields.
 */
package com.belnolia.HappyKTVM.domain;

public class SongItem {
	private int     m_DataIndex;
	private int 	m_SongIndex;
	private String	m_SongName;
	private String	m_SingerName;
	private String	m_UserName;	
	private int 	m_Proged;
	private int 	m_Radom;
	private String	m_HighestUserName;
	private int 	m_HighestScore;
	private int 	m_HighestUserId;
	private int 	m_DuetFrom;
	
	public SongItem() 
	{
		// -1 marks an item without a data index; only the constructors set m_DataIndex, since the
		// class has no setter for it.
		m_DataIndex = -1;
		m_SongIndex = 0;
		m_SongName = "";
		m_SingerName = "";
		m_UserName = "";
		m_Proged = 0;
		m_Radom = 0;
		m_HighestUserName = "";
		m_HighestScore = 0;
		m_HighestUserId = 0;
		// m_DuetFrom defaults to -1 here, while every other constructor takes it from the caller.
		m_DuetFrom = -1;
	}
    public SongItem(int dataIdx, int songIndex, String songName, String singerName, int proged, int random, String userName, int DuetFrom)
    {
    	m_DataIndex = dataIdx;
		m_SongIndex = songIndex;
		m_SongName = songName;
		m_SingerName = singerName;
		m_UserName = userName;
		m_Proged  =proged;
		m_Radom = random;
		m_HighestUserName = "";
		m_HighestScore = 0;
		m_HighestUserId = 0;
		m_DuetFrom = DuetFrom;
    	
    }
    /**
     * Unlike the previous constructor, this one takes the highest-score fields and always blanks
     * m_UserName.
     */
    public SongItem(int dataIdx, int songIndex, String songName, String singerName, int proged, int random, 
    		String HighestUserName, int HighestScore, int HighestUserId, int DuetFrom)
    {
    	m_DataIndex = dataIdx;
		m_SongIndex = songIndex;
		m_SongName = songName;
		m_SingerName = singerName;
		m_UserName = "";
		m_Proged  =proged;
		m_Radom = random;
		m_HighestUserName = HighestUserName;
		m_HighestScore = HighestScore;
		m_HighestUserId = HighestUserId;
		m_DuetFrom = DuetFrom;
    	
    }
    
    /**
     * Builds a score-only item: the data index is -1 and the names, m_Proged and m_Radom are empty
     * or zero, so callers must fill them through setters if needed. Note that the score comes
     * before the user id and the name in the argument order.
     */
    public SongItem(int songIndex, int HighestScore, int HighestUserId, String HighestUserName, int DuetFrom)
    {
    	m_DataIndex = -1;
		m_SongIndex = songIndex;
		m_SongName = "";
		m_SingerName = "";
		m_UserName = "";
		m_Proged  =0;
		m_Radom = 0;
		m_HighestUserName = HighestUserName;
		m_HighestScore = HighestScore;
		m_HighestUserId = HighestUserId;
		m_DuetFrom = DuetFrom;
    	
    }
    
    public int getM_DataIndex() {
		return m_DataIndex;
	}

	public int getM_SongIndex() {
		return m_SongIndex;
	}

	public void setM_SongIndex(int songIndex) {
		this.m_SongIndex = songIndex;
	}

	public String getM_UserName() {
		return m_UserName;
	}

	public void setM_UserName(String userName) {
		this.m_UserName = userName;
	}

	public String getM_SongName() {
		return m_SongName;
	}

	public void setM_SongName(String songName) {
		this.m_SongName = songName;
	}

	public String getM_SingerName() {
		return m_SingerName;
	}

	public void setM_SingerName(String singerName) {
		this.m_SingerName = singerName;
	}

	public int getM_Proged() {
		return m_Proged;
	}

	public void setM_Proged(int proged) {
		this.m_Proged = proged;
	}

	public int getM_Radom() {
		return m_Radom;
	}

	/**
	 * Named setM_Random but writes m_Radom, the field that getM_Radom reads.
	 */
	public void setM_Random(int radom) {
		this.m_Radom = radom;
	}

	public int getM_HighestScore() {
		return m_HighestScore;
	}

	public void setM_HighestScore(int mHighestScore) {
		m_HighestScore = mHighestScore;
	}

	public int getM_HighestUserId() {
		return m_HighestUserId;
	}

	public void setM_HighestUserId(int mHighestUserId) {
		m_HighestUserId = mHighestUserId;
	}

	public String getM_HighestUserName() {
		return m_HighestUserName;
	}

	public void setM_HighestUserName(String mHighestUserName) {
		m_HighestUserName = mHighestUserName;
	}
	public int getM_DuetFrom() {
		return m_DuetFrom;
	}
	public void setM_DuetFrom(int mDuetFrom) {
		m_DuetFrom = mDuetFrom;
	}

}
