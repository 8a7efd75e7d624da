/*
 * Holds one shared performance entry as a mutable holder: ids, score, poster, time, several
 * counters (plays, votes, flowers, favors, comments, shares, chorus total), flags and display
 * text, each read through a getter and, except the list index, replaced through a setter. The
 * no-argument constructor fills defaults and the thirty-argument one assigns every field in one
 * call. The list index has no setter, so it stays fixed once the item is built.
 */
package com.belnolia.HappyKTVM.domain;

public class ShareSongItem 
{
	private int m_DataIndex;			//List索引
	private int m_ShareSongIndex;		//分享节目索引
	private int m_SongIndex;		    //节目Id
	private int m_Score;				//分数
	/**
	 * Held as an int, whereas RecordSongItem keeps its user id as a String.
	 */
	private int m_UserId;		        //用户
	/**
	 * An int, so any time value has to fit in 32 bits; RecordSongItem keeps its time as a long.
	 */
	private int m_Time;				//时间
	private int m_PlayeTimes;			//播放次数
	private int m_MvFlag;				//MV标识
	private int m_CompetitorFlag;		//对战标识
	private int m_Tim;
	private int m_Vote;		            //投票数
	private int m_DuetFlag;             //合唱邀请标识
	private int m_TitleFlag;            //头衔标记
	private int m_Flowers;            // 鲜花总数
	private int m_Favors;           //点赞总数
	private int m_Favored;         // 是否点赞
	private int m_Alter;
	private String m_SongName;			//节目名称
	private String m_NickName;			//昵称
	private String m_PicUrl;            //图片路径
	private String m_PicMd5;            //图片MD5码                 
	private String m_Url;               //Url
	private int m_ToBeDuetIndex;      //被邀请人合唱的分享id      
	private int m_Chours;              //合唱总人数                
	private int m_CommentCount;           //评论总条数
	private String m_Describe;        //分享描述
	private String m_Newest;            //最新评论
	private int m_Vip;                  //Vip标记
	private int m_Share;               //分享次数
	/**
	 * The no-argument constructor never assigns this, so it is null there while every other string
	 * starts empty; m_Tim is likewise left at 0 by that constructor.
	 */
	private String m_CompetitorName;    //对战组合名称
		
	//构造函数
	public ShareSongItem()
	{
		// Uses -1 for the list index and score, 0 for ids, counters and flags, and empty text for
		// the other strings.
		m_DataIndex = -1;
		m_ShareSongIndex = 0;
		m_SongIndex = 0;
		m_Score = -1;
		m_UserId = 0;
		m_Time = 0;
		m_PlayeTimes = 0;
		m_MvFlag = 0;
		m_CompetitorFlag = 0;
		m_Vote = 0;
		m_DuetFlag = 0;
		m_TitleFlag = 0;
		m_Flowers = 0;
		m_Favors = 0;
		m_Favored = 0;
		m_Alter = 0;
		m_SongName = "";
		m_NickName = "";
		m_PicUrl = "";
		m_PicMd5 = "";
		m_Url = "";
		m_ToBeDuetIndex=0;
		m_Chours=0;
		m_CommentCount=0;
		m_Describe="";
		m_Newest="";
		m_Vip=0;
		m_Share=0;
	}
	
	//构造函数
	public ShareSongItem(int dataIndex, int shareSongIndex, int songIndex,String songName, String nickName, int score, int userId, int time, int playTimes, int MvFlag,
			             int CompetitorFlag, String CompetitorName, int vote, int duetFlag, int titileFlag, int flowers,int favors,int favored,int alter,String picUrl, String picMd5,String url,int  ToBeDuetIndex, int Chours,int Tim,int CommentCount,String Describe,String Newest, int Vip, int Share)
	{
		// Arguments do not follow field order: song and nick name come right after the song id,
		// the competitor name sits between the competitor flag and the vote count, and Tim falls
		// between the chorus total and the comment count. With thirty positional ints and Strings,
		// a swapped argument of the same type still compiles, so match callers by position.
		m_DataIndex = dataIndex;
		m_ShareSongIndex = shareSongIndex;
		m_SongIndex = songIndex;
		m_Score = score;
		m_UserId = userId;
		m_Time = time;
		m_PlayeTimes = playTimes;
		m_MvFlag = MvFlag;
		m_CompetitorFlag = CompetitorFlag;
		m_CompetitorName = CompetitorName;
		m_Vote = vote;
		m_DuetFlag = duetFlag;
		m_TitleFlag = titileFlag;
		m_Flowers = flowers;
		m_Favors = favors;
		m_Favored = favored;
		m_Alter = alter;
		m_SongName = songName;
		m_NickName = nickName;
		m_PicUrl = picUrl;
		m_PicMd5 = picMd5;
		m_Url= url;
		this.m_ToBeDuetIndex=ToBeDuetIndex;
		this.m_Chours=Chours;
		this.m_Tim=Tim;
		this.m_CommentCount=CommentCount;
		this.m_Describe=Describe;
		this.m_Newest=Newest;
		this.m_Vip=Vip;
		this.m_Share=Share;
	}
	
	/**
	 * The share count is stored only as given; no method here increments it.
	 */
	public int getM_Share() {
		return m_Share;
	}

	public void setM_Share(int m_Share) {
		this.m_Share = m_Share;
	}

	public int getM_Vip() {
		return m_Vip;
	}

	public void setM_Vip(int m_Vip) {
		this.m_Vip = m_Vip;
	}

	public String getM_Describe() {
		return m_Describe;
	}

	public void setM_Describe(String m_Describe) {
		this.m_Describe = m_Describe;
	}

	public int getM_CommentCount() {
		return m_CommentCount;
	}

	public void setM_CommentCount(int m_CommentCount) {
		this.m_CommentCount = m_CommentCount;
	}

	public String getM_Newest() {
		return m_Newest;
	}

	public void setM_Newest(String m_Newest) {
		this.m_Newest = m_Newest;
	}

	/**
	 * No matching setter exists, so the list index stays whatever the constructor stored.
	 */
	public int getM_DataIndex() {
		return m_DataIndex;
	}
	
	public int getM_SongIndex() {
		return m_SongIndex;
	}
	public void setM_SongIndex(int songIndex) {
		this.m_SongIndex = songIndex;
	}
	public int getM_ShareSongIndex() {
		return m_ShareSongIndex;
	}
	public void setM_ShareSongIndex(int shareSongIndex) {
		this.m_ShareSongIndex = shareSongIndex;
	}

	public String getM_SongName() {
		return m_SongName;
	}
	public void setM_SongName(String songName) {
		this.m_SongName = songName;
	}
	
	public String getM_NickName() {
		return m_NickName;
	}
	public void setM_NickName(String nickName) {
		this.m_NickName = nickName;
	}

	/**
	 * Returns -1 for an item built with the no-argument constructor whose score was never set.
	 */
	public int getM_Score() {
		return m_Score;
	}
	public void setM_Score(int m_Score) {
		this.m_Score = m_Score;
	}
	
	public int getM_UserId() {
		return m_UserId;
	}
	public void setM_UserId(int m_UserId) {
		this.m_UserId = m_UserId;
	}
	
	public int getM_Time() {
		return m_Time;
	}
	public void setM_Time(int m_Time) {
		this.m_Time = m_Time;
	}
	
	public int getM_PlayeTimes() {
		return m_PlayeTimes;
	}
	public void setM_PlayeTimes(int m_PlayeTimes) {
		this.m_PlayeTimes = m_PlayeTimes;
	}
	
	public int getM_MvFlag() {
		return m_MvFlag;
	}
	public void setM_MvFlag(int m_MvFlag) {
		this.m_MvFlag = m_MvFlag;
	}

	public int getM_CompetitorFlag() {
		return m_CompetitorFlag;
	}
	public void setM_CompetitorFlag(int m_CompetitorFlag) {
		this.m_CompetitorFlag = m_CompetitorFlag;
	}
	
	public String getM_CompetitorName() {
		return m_CompetitorName;
	}
	public void setM_CompetitorName(String m_CompetitorName) {
		this.m_CompetitorName = m_CompetitorName;
	}
	public int getM_Vote() {
		return m_Vote;
	}
	public void setM_Vote(int m_Vote) {
		this.m_Vote = m_Vote;
	}
			
	/**
	 * These one-line accessors read and replace the title flag and the flower, favor, favored and
	 * alter values with no range checks.
	 */
	public int getM_TitleFlag()    {return m_TitleFlag;}
    public void setM_TitleFlag(int titleFlag) {this.m_TitleFlag = titleFlag;}
    
    public int getM_Flowers() {return m_Flowers;}
    public void setM_Flowers(int flowers) {this.m_Flowers = flowers;}
    
    public int getM_Favors() {return m_Favors;}
    public void setM_Favors(int favors) {this.m_Favors = favors;}
    
    public int getM_Favored() {return m_Favored;}
    public void setM_Favored(int favored) {this.m_Favored = favored;}
    
    public int getM_Alter() {return m_Alter;}
    public void setM_Alter(int alter) {this.m_Alter = alter;}
	
	public int getM_DuetFlag() {
		return m_DuetFlag;
	}
	public void setM_DuetFlag(int m_DuetFlag) {
		this.m_DuetFlag = m_DuetFlag;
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
	
	public String getM_Url() {
		return m_Url;
	}
	public void setM_Url(String m_Url) {
		this.m_Url = m_Url;
	}
	
	public int getM_ToBeDuetIndex() {
		return m_ToBeDuetIndex;
	}
	public void setM_ToBeDuetIndex(int ToBeDuetIndex) {
		this.m_ToBeDuetIndex = ToBeDuetIndex;
	}
	
	/**
	 * The chorus total is stored as given; nothing here ties it to the duet flag or the invited
	 * share id.
	 */
	public int getM_Chours() {
		return m_Chours;
	}
	public void setM_Chours(int Chours) {
		this.m_Chours = Chours;
	}
	public int getM_Tim() {
		return m_Tim;
	}
	public void setM_Tim(int Tim) {
		this.m_Tim = Tim;
	}
}
