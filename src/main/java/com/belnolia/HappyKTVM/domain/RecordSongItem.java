/*
 * Holds one sung recording as a mutable holder, read and written through plain getters and
 * setters. The no-argument constructor fills placeholder defaults, and the thirteen-argument one
 * copies song, score, flag, time and name values; both blank the three file paths. Neither
 * constructor touches the mixing values, the record id or the duet start flag, so those rely on
 * field defaults or their setters.
 */
package com.belnolia.HappyKTVM.domain;

public class RecordSongItem 
{
	private int m_DataIndex;			//列表顺序
	private int m_SongIndex;			//节目Id
	private int m_RecIndex;				//录音Id
	private int m_Score;				//分数
	private int m_MtvFlag;				//MTV标识
	private int m_CameraFlag;			//摄像头标识
	private long m_Time;				//演唱时间
	private long m_Duration;			//节目时长
	/**
	 * The five mixing values (accompaniment and vocal volume, echo, reverb, tone) are set by no
	 * constructor; they start at 0 and change only through their one-line setters.
	 */
	private int m_accomVol;
	private int m_vocalVol;
	private int m_echo;
	private int m_reverb;
	private int m_tone;
	private String m_SongName;			//歌曲名称
	private String m_SingerName;		//歌手名称
	private String m_UserId;			//录音所属用户
	private String m_RecordFilePath;	//录音文件路径
	private String m_RecordMp3Path;     //录音文件路径（mp3文件）
	private String m_RecordMusPath;		//录音文件路径
	/**
	 * Neither constructor assigns this, so it stays null until its setter runs, unlike the other
	 * strings, which start as empty text.
	 */
	private String m_RecordId;          //多用户模式的录音id
	private int m_DuetFrom;		        //合唱邀请类型
	/**
	 * The explicit 0 matches the int default; the constructors leave it alone, so only the setter
	 * changes it.
	 */
	private int m_StartDuet = 0;		//是否参加合唱
	private int m_UploadPercent;		//上传百分比
	
    //构造函数
    public RecordSongItem()
    {
    	// Uses -1 for list index, score, duet type and upload percent, and 0 for ids, flags and
    	// times, so an unfilled item can be told apart from one whose score or percent is a real
    	// 0. Strings start empty rather than null.
    	m_DataIndex = -1;
    	m_SongIndex = 0;
    	m_RecIndex = 0;
        m_Score = -1;
        m_MtvFlag = 0;
        m_CameraFlag = 0;
        m_Time = 0;
        m_Duration = 0;
        m_DuetFrom = -1;
        m_UploadPercent = -1;
    	m_SongName = "";
    	m_SingerName = "";
    	m_UserId = "";
    	m_RecordFilePath = "";
    	m_RecordMp3Path = "";
    	m_RecordMusPath = "";
    }
    
    //构造函数
    public RecordSongItem(int dataIndex, int songIndex, int recIndex, int score, int mtvFlag, int cameraFlag, int duetFrom,
    		              long time, long duration, int uploadPercent, String songName, String singerName, String userId)
    {
    	// Parameter order differs from field order: the duet type comes before time and duration,
    	// and the upload percent after them. The three file paths are reset to empty whatever the
    	// caller holds, so they are filled only through their setters afterwards.
    	m_DataIndex = dataIndex;
    	m_SongIndex = songIndex;
    	m_RecIndex = recIndex;
        m_Score = score;
        m_MtvFlag = mtvFlag;
        m_CameraFlag = cameraFlag;
        m_DuetFrom = duetFrom;
        m_Time = time;
        m_Duration = duration;
        m_UploadPercent = uploadPercent;
    	m_SongName = songName;
    	m_SingerName = singerName;
    	m_UserId = userId;
    	m_RecordFilePath = "";
    	m_RecordMp3Path = "";
    	m_RecordMusPath = "";
    }
    
	public int getM_DataIndex() {
		return m_DataIndex;
	}
	public void setM_DataIndex(int m_DataIndex) {
		this.m_DataIndex = m_DataIndex;
	}
	public int getM_SongIndex() {
		return m_SongIndex;
	}
	public void setM_SongIndex(int m_SongIndex) {
		this.m_SongIndex = m_SongIndex;
	}
	
	public int getM_RecIndex() {
		return m_RecIndex;
	}
	public void setM_RecIndex(int m_RecIndex) {
		this.m_RecIndex = m_RecIndex;
	}
	
	/**
	 * May be -1 when the item was built with the no-argument constructor and the score was never
	 * set since.
	 */
	public int getM_Score() {
		return m_Score;
	}
	public void setM_Score(int m_Score) {
		this.m_Score = m_Score;
	}
	public long getM_Time() {
		return m_Time;
	}
	public void setM_Time(long m_Time) {
		this.m_Time = m_Time;
	}
	public long getM_Duration() {
		return m_Duration;
	}
	public void setM_Duration(long m_Duration) {
		this.m_Duration = m_Duration;
	}
	
	public int getM_AccomVol(){ return m_accomVol; }
    public void setM_AccomVol(int vol){ m_accomVol=vol;}
    
    public int getM_VocalVol(){ return m_vocalVol; }
    public void setM_VocalVol(int vol){ m_vocalVol=vol;}
    
    public int getM_Echo(){ return m_echo; }
    public void setM_Echo(int vol){ m_echo=vol;}
    
    public int getM_Reverb(){ return m_reverb; }
    public void setM_reverb(int vol){ m_reverb=vol;}
    
    public int getM_Tone(){ return m_tone; }
    public void setM_Tone(int vol){ m_tone=vol;}
    
	public String getM_SongName() {
		return m_SongName;
	}
	public void setM_SongName(String m_SongName) {
		this.m_SongName = m_SongName;
	}
	public String getM_SingerName() {
		return m_SingerName;
	}
	public void setM_SingerName(String m_SingerName) {
		this.m_SingerName = m_SingerName;
	}
	public int getM_MtvFlag() {
		return m_MtvFlag;
	}
	public void setM_MtvFlag(int m_MtvFlag) {
		this.m_MtvFlag = m_MtvFlag;
	}
	public int getM_CameraFlag() {
		return m_CameraFlag;
	}
	public void setM_CameraFlag(int m_CameraFlag) {
		this.m_CameraFlag = m_CameraFlag;
	}
	public int getM_DuetFrom() {
		return m_DuetFrom;
	}
	public void setM_DuetFrom(int m_DuetFrom) {
		this.m_DuetFrom = m_DuetFrom;
	}
	
	public int getM_StartDuet() {
		return m_StartDuet;
	}
	public void setM_StartDuet(int m_StartFrom) {
		this.m_StartDuet = m_StartFrom;
	}
	
	public int getM_UploadPercent() {
		return m_UploadPercent;
	}
	public void setM_UploadPercent(int m_UploadPercent) {
		this.m_UploadPercent = m_UploadPercent;
	}
	
	public String getM_UserId() {
		return m_UserId;
	}
	
	public void setM_UserId(String m_UserId) {
		this.m_UserId = m_UserId;
	}
	
	public String getM_RecordFilePath() {
		return m_RecordFilePath;
	}
	public void setM_RecordFilePath(String m_RecordFilePath) {
		this.m_RecordFilePath = m_RecordFilePath;
	}	
	public String getM_RecordMp3Path() {
		return m_RecordMp3Path;
	}
	public void setM_RecordMp3Path(String m_RecordMp3Path) {
		this.m_RecordMp3Path = m_RecordMp3Path;
	}
	public String getM_RecordMusPath() {
		return m_RecordMusPath;
	}
	public void setM_RecordMusPath(String m_RecordMusPath) {
		this.m_RecordMusPath = m_RecordMusPath;
	}
	
	public String getM_RecordId() {
		return m_RecordId;
	}

	public void setM_RecordId(String m_RecordId) {
		this.m_RecordId = m_RecordId;
	}
}
