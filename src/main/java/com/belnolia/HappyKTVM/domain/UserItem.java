/*
 * Holds a user's profile as a mutable bean: identity, photo, counters such as coins, flowers, fans
 * and follows, level progress, honors, follow flags, pictures and personal details. The
 * no-argument constructor leaves every field at its Java default (zero or null). The full
 * constructor copies each argument but always sets m_PicInfo to null, so pictures arrive only
 * through setM_PicInfo. The list fields are stored by reference as given. The age getter is the
 * only method with logic: it computes the age from m_Birth and today's date instead of returning
 * the stored m_Age.
 */
package com.belnolia.HappyKTVM.domain;

import android.text.format.Time;

import java.util.List;

public class UserItem {
	private int				m_DataIndex;
	private int				m_UserId;
	private String 			m_UserName;
	private int 			m_ShareSongCount;
	private int 			m_ToBeDuetCount;
	private int 			m_FangleFlag;
	private String 			m_PhotoUrl;
	private String 			m_PhotoMd5;
	
	private int 			m_Coins;
	private int 			m_Flowers;
	private int 			m_Fans;
	private int 			m_Follows;
	private int 			m_Experience;
	private int    			m_Level;
	private int 			m_Nextlevelexp;

	
	private List<Honor>		m_Honor;
	
	private int    	    	m_Followed;
	private int 		    m_InterFollowed;
	private String      	m_Origen;
	private String      	m_Age;
	
	private List<PicInfo>	m_PicInfo;
	
	private int				m_Sex;
	private int				m_Vip;
	private String			m_Birth;
	private String			m_Mobile;
	private String			m_Email;


	/**
	 * Leaves m_Birth null, so getM_Age must not be called until setM_Birth or the full constructor
	 * has given it a value.
	 */
	public UserItem()
	{
		
	}
	/**
	 * The parameter order differs from the field order: sex, vip, birth, mobile and email come
	 * after the follow fields, and nextlevelexp comes last.
	 */
	public UserItem(int dataIdx, int UserId, String UserName, int ShareSongCount, int ToBeDuetCount, int FangleFlag, String PhotoUrl, String PhotoMd5, 
			int Coins, int Flowers, int Fans, int Follows, int Experience, int Level, List<Honor> honor, int Followed, 
			int Interfollowed,String Origen, String Age,
			int sex, int vip, String birth, String mobile, String email, int nextlevelexp)
	{
		m_DataIndex = dataIdx;
		m_UserId = UserId;
		m_UserName = UserName;
		m_ShareSongCount = ShareSongCount;
		m_ToBeDuetCount = ToBeDuetCount;
		m_FangleFlag = FangleFlag;
		m_PhotoUrl = PhotoUrl;
		m_PhotoMd5 = PhotoMd5;
		
		m_Coins = Coins;
		m_Flowers = Flowers;
		m_Fans = Fans;
		m_Follows = Follows;
		m_Experience = Experience;
		m_Level = Level;
		m_Honor = honor;
		
		m_Followed = Followed;
		m_InterFollowed = Interfollowed;
		m_Origen = Origen;
		m_Age = Age;
		
		m_PicInfo = null;
		
		m_Sex = sex;
		m_Vip = vip;
		m_Birth = birth;
		m_Mobile = mobile;
		m_Email = email;
		m_Nextlevelexp = nextlevelexp;

	}	
	
	
	
	public int getM_Nextlevelexp() {
		return m_Nextlevelexp;
	}
	public void setM_Nextlevelexp(int mNextlevelexp) {
		m_Nextlevelexp = mNextlevelexp;
	}
	public String getM_Mobile() {
		return m_Mobile;
	}
	public void setM_Mobile(String mMobile) {
		m_Mobile = mMobile;
	}
	public String getM_Email() {
		return m_Email;
	}
	public void setM_Email(String mEmail) {
		m_Email = mEmail;
	}
	public String getM_Birth() {
		return m_Birth;
	}
	public void setM_Birth(String mBirth) {
		m_Birth = mBirth;
	}
	public int getM_Vip() {
		return m_Vip;
	}
	public void setM_Vip(int mVip) {
		m_Vip = mVip;
	}
	public int getM_Sex() {
		return m_Sex;
	}
	public void setM_Sex(int mSex) {
		m_Sex = mSex;
	}
	public int getM_DataIndex() {
		return m_DataIndex;
	}
	public void setM_DataIndex(int mDataIndex) {
		m_DataIndex = mDataIndex;
	}
	public int getM_UserId() {
		return m_UserId;
	}
	public void setM_UserId(int mUserId) {
		m_UserId = mUserId;
	}
	public String getM_UserName() {
		return m_UserName;
	}
	public void setM_UserName(String mUserName) {
		m_UserName = mUserName;
	}
	public int getM_ShareSongCount() {
		return m_ShareSongCount;
	}
	public void setM_ShareSongCount(int mShareSongCount) {
		m_ShareSongCount = mShareSongCount;
	}
	public int getM_ToBeDuetCount() {
		return m_ToBeDuetCount;
	}
	public void setM_ToBeDuetCount(int mToBeDuetCount) {
		m_ToBeDuetCount = mToBeDuetCount;
	}
	public int getM_FangleFlag() {
		return m_FangleFlag;
	}
	public void setM_FangleFlag(int mFangleFlag) {
		m_FangleFlag = mFangleFlag;
	}
	public String getM_PhotoUrl() {
		return m_PhotoUrl;
	}
	public void setM_PhotoUrl(String mPhotoUrl) {
		m_PhotoUrl = mPhotoUrl;
	}
	public String getM_PhotoMd5() {
		return m_PhotoMd5;
	}
	public void setM_PhotoMd5(String mPhotoMd5) {
		m_PhotoMd5 = mPhotoMd5;
	}
	public int getM_Coins() {
		return m_Coins;
	}
	public void setM_Coins(int mCoins) {
		m_Coins = mCoins;
	}
	public int getM_Flowers() {
		return m_Flowers;
	}
	public void setM_Flowers(int mFlowers) {
		m_Flowers = mFlowers;
	}
	
	public int getM_Fans() {
		return m_Fans;
	}
	public void setM_Fans(int mFans) {
		m_Fans = mFans;
	}
	public int getM_Follows() {
		return m_Follows;
	}
	public void setM_Follows(int mFollows) {
		m_Follows = mFollows;
	}
	public int getM_Experience() {
		return m_Experience;
	}
	public void setM_Experience(int mExperience) {
		m_Experience = mExperience;
	}
	public int getM_Level() {
		return m_Level;
	}
	public void setM_Level(int mLevel) {
		this.m_Level = mLevel;
	}

	public List<Honor> getM_Honor() {
		return m_Honor;
	}
	public void setM_Honor(List<Honor> mHonor) {
		this.m_Honor = mHonor;
	}
	
	public int getM_Followed() {
		return m_Followed;
	}
	public void setM_Followed(int mFollowed) {
		this.m_Followed = mFollowed;
	}
	public int getM_InterFollowed() {
		return m_InterFollowed;
	}
	public void setM_InterFollowed(int mInterFollowed) {
		this.m_InterFollowed = mInterFollowed;
	}
	public String getM_Origen() {
		return m_Origen;
	}
	public void setM_Origen(String mOrigen) {
		this.m_Origen = mOrigen;
	}
	/**
	 * Ignores m_Age and derives the age from m_Birth and the current date. For example, if the
	 * current year is 30 more than the birth year, the result is "29" before the birthday and "30" from it on.
	 */
	public String getM_Age() {
		// 用之前先算一下年龄
		Time time = new Time();
		// Reads the current wall-clock date in the device's default time zone, the zone a
		// no-argument Time is created with.
		time.setToNow();
		int year = time.year;// 获取当前的年
		
		int age = 0;
		
		// A birth string of four characters or fewer, such as a bare year, leaves the age at 0.
		// The first four characters must be digits, or parseInt throws NumberFormatException.
		if (m_Birth.length() > 4)
		{
			String str = m_Birth.substring(0, 4);// 2011-01-01abc 截取 2011
			int bitrthyear = Integer.parseInt(str);
			// Subtracts one if the birthday has not yet come this year; a missing month or day
			// (e.g. "1992-7" as the edit screen saves it) counts as not yet come.
			age = year - bitrthyear;
			// Splits on every run of non-digit characters, so a year, month and day joined by
			// dashes, slashes or other separators yields three parts, with date[1] the month and
			// date[2] the day.
			String[] date = m_Birth.split("[^0-9]+");
			// Time.month counts from 0, so one is added to compare it with the 1-based month in
			// the birth string.
			int month = time.month + 1;
			// Example: birth month 7, day 15. If today is month 7, day 10, the months are equal
			// and 10 < 15, so the age drops by one; in month 8 it stays unchanged. A month or day
			// part that is not a number makes parseInt throw.
			if (date.length < 2 || month < Integer.parseInt(date[1])
					|| (month == Integer.parseInt(date[1]) && (date.length < 3 || time.monthDay < Integer.parseInt(date[2]))))
			{
				age--;
			}
		}

		// The result is -1 when the birth year is the current year and the birthday is still
		// ahead. A birth year later than the current year also gives a negative value.
		return String.valueOf(age);
	}
	public void setM_Age(String mAge) {
		this.m_Age = mAge;
	}

	public List<PicInfo> getM_PicInfo() {
		return m_PicInfo;
	}
	public void setM_PicInfo(List<PicInfo> mPicInfo) {
		this.m_PicInfo = mPicInfo;
	}
	
	/**
	 * Describes one profile picture. downloaded starts false and is left for callers to update,
	 * since nothing in UserItem changes it.
	 */
	public static class PicInfo
	{
		public String url;
		public String md5;
		public int id;
		public boolean downloaded;
		
		public PicInfo(String _url, String _md5, int _id)
		{
			url  = _url;
			md5 = _md5;
			id = _id;
			downloaded = false;
		}
	};
}
