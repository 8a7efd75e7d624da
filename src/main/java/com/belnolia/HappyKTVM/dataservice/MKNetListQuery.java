/*
 * Base for list queries served by a server. The constructor picks the request URL from the query
 * type, and the fields hold the paging state that subclasses fill in. m_ItemFrom and m_ItemCount
 * describe the window of items loaded last. m_NetQuerying uses the idle and querying values from
 * MKNetQuery. myThread marks the query busy when it is built and idle when run ends; here run does
 * no work and getOnePage returns null, so subclasses supply the fetch and the paging.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;

import com.belnolia.HappyKTVM.listenter.MyListener;

import java.util.List;

public class MKNetListQuery extends MKListQuery implements MKNetQuery{
	public static final int MKNETLIST_QUERY_TYPE_COININTRODUCE = 101,
			MKNETLIST_QUERY_TYPE_METALINTRODUCE = 102;
	public static final int MKNETLIST_QUERY_TYPE_NETSONG_NEW = 21,
			MKNETLIST_QUERY_TYPE_NETSONG_HOT = 22,
			MKNETLIST_QUERY_TYPE_NETSONG_COMMENDATORY = 23;
	public static final int MKNETLIST_QUERY_TYPE_SHARESONG_ALL = 3,
			MKNETLIST_QUERY_TYPE_SHARESONG_CLASSICAL = 4,
			MKNETLIST_QUERY_TYPE_SHARESONG_MYFAVOR = 5,
			MKNETLIST_QUERY_TYPE_SHARESONG_TOBEDUET = 6,
			MKNETLIST_QUERY_TYPE_SHARESONG_RANK = 7,
			MKNETLIST_QUERY_TYPE_SHARESONG_NEW_UPLOAD = 8,
			MKNETLIST_QUERY_TYPE_SHARESONG_ALLTOBEDUET = 9,
			MKNETLIST_QUERY_TYPE_SHARESONG_SEARCHDUET = 10;
	public static final int MKNETLIST_QUERY_TYPE_GEILIFANS = 83;
	public static final int MKNETLIST_QUERY_TYPE_CURRENT_RANK = 61,
			 MKNETLIST_QUERY_TYPE_RANK_ING = 62,MKNETLIST_QUERY_TYPE_RANK_END = 63,
			 MKNETLIST_QUERY_TYPE_BANNER=41,MKNETLIST_QUERY_TYPE_FANS=82,MKNETLIST_QUERY_TYPE_FOLLOWS=81,
			 MKNETLIST_QUERY_TYPE_NOTIFY=71;
	
	public static final int MKNETLIST_QUERY_TYPE_MAIN=91,MKNETLIST_QUERY_TYPE_MYSPACE=92,MKNETLIST_QUERY_TYPE_KKCENTER=93,MKNETLIST_QUERY_TYPE_NOTICE=94,
			MKNETLIST_QUERY_TYPE_PLAYER_AD=95;//主页 个人中心 KK coins 系统公告
	private String TAG = "MKNetListQuery";
	public static final int MKNETLIST_QUERY_TYPE_APPS=401; //应用返回列表
	
	public static final int MKNETLIST_QUERY_TYPE_OPERATEPHONE = 201; // 添加中移动手机号码
	public static final int MKNETLIST_QUERY_TYPE_SHOP = 301; // 积分商城列表
	public static final int MKNETLIST_QUERY_TYPE_COININFO = 501; //金币信息

	protected String m_Url;
	protected int m_NetQuerying = 0;
	/**
	 * Pages fetched per request. NetSongQuery declares its own m_CachePage, which hides this one
	 * inside that class.
	 */
	protected int m_CachePage = 3;
	protected int m_ItemFrom = 0, m_ItemCount = 0;

	public MKNetListQuery(Context context, MyListener listener, int queryType,
			int queryPara, String firstWord, int pageSize,String token) {
		super(context, listener, queryType, queryPara, firstWord, pageSize,token);
		m_NetQuerying = 0;
		m_Url = m_UrlControl.GetNetListUrl(queryType);
	}

	public List<Object> getOnePage(int pageIndex) {
		return null;
	}

	public class myThread implements Runnable {
		int From, Count;

		public myThread(int from, int count) {
			From = from;
			Count = count;
			// Set on the caller's thread, so the query reads as busy before the new thread starts.
			m_NetQuerying = 1;
		}

		public void run() {

			m_NetQuerying = 0;
		}
	}
}
