/*
 * Loads one category of songs from the local database, one page at a time: the queued list, order
 * history, local songs, a singer's songs or a genre list. The constructor maps the song type to a
 * database query type and subtype, and MKLocalDB.initDbQuery returns the row total for that
 * filter. getOnePage loads a window of records, reads each field by its position within the window
 * and keeps the SongItem list it builds. The index-based add, top and delete methods look rows up
 * in that kept list, so they need a getOnePage call first and refer to positions on the last page
 * loaded.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.MKLocalDB;

import java.util.ArrayList;
import java.util.List;

/*
 * 所用查询：已点，历史点歌，
 * 
 */
public class SongQuery extends MKDbListQuery{
	
	public static final int SONG_SUBTYPE_POP_SONG = 1;
	public static final int SONG_SUBTYPE_FOLK_SONG = 2;
	public static final int SONG_SUBTYPE_RED_SONG = 3;
	public static final int SONG_SUBTYPE_CHILD_SONG = 4;
	public static final int SONG_SUBTYPE_OPERA_SONG = 5;
	public static final int SONG_SUBTYPE_MOVIES_SONG = 6;
	public static final int SONG_SUBTYPE_OLD_SONG = 7;
	
	public static final int SONG_TYPE_PROG = 1;
	public static final int SONG_TYPE_ORDER_HISTORY = 2;
	public static final int SONG_TYPE_CHILDREN = 3;
	public static final int SONG_TYPE_OPERA = 4;
	public static final int SONG_TYPE_REVOLUTION = 5;
	public static final int SONG_TYPE_FOLK = 6;
	public static final int SONG_TYPE_LOACL = 7;
	public static final int SONG_TYPE_SINGERSONG = 8;
	public static final int SONG_TYPE_MOVIES = 9;
	public static final int SONG_TYPE_OLD = 10;
	
	/**
	 * Last page returned by getOnePage; it is null until the first call, so the index-based
	 * methods throw NullPointerException before then.
	 */
	private List<Object> m_SongList = null;
	private String TAG = "SongQuery";
	/**
	 * Decides which fields each SongItem gets and whether the queued-list and history delete and
	 * top methods act.
	 */
	private int m_SongType;
	/**
	 * Extra filter argument passed to initDbQuery at construction and on m_Refresh.
	 */
	private int m_para;

	/*songType：SONG_TYPE_PROG(1)：已点 SONG_TYPE_ORDER_HISTORY(2)：历史
	 */
	public SongQuery(Context context, MyListener listener,int songType,String firstWord,int pageSize,int para,String tokenString){
		// The type mapping is static because it has to run before super.
		super(context, listener,parseQueryType(songType),parseQuerySubType(songType),firstWord,pageSize,tokenString);
		m_SongType =songType;
		m_para = para;
		// Reads the type, subtype and first-word fields kept by the base class, so it can only run
		// after super.
		m_itemTotal = MKLocalDB.initDbQuery(m_Type,m_SubType,m_FirstWordString,m_para);
		m_Inited = 1;
		
		Log.i(TAG, "m_itemTotal = " +m_itemTotal);
	}
	
	public String GetSongName(int dataIndex){
		// As getOnePage uses it, dataIndex is a row position within the window last loaded by
		// initDbQueryRecord, not within the whole result.
		return MKLocalDB.getDbQueryString(m_Type,QUERYDB_SONG_NAME,dataIndex);
	}
	
	public int GetSongIndex(int dataIndex){
		return MKLocalDB.getDbQueryInt(m_Type,QUERYDB_SONG_INDEX,dataIndex);
	}
	
	public String GetSingerName(int dataIndex){
		return MKLocalDB.getDbQueryString(m_Type,QUERYDB_SINGER_NAME,dataIndex);
	}
	
	public String GetUserName(int dataIndex){
		return MKLocalDB.getDbQueryString(m_Type,QUERYDB_SONG_ORDER_USERNAME,dataIndex);
	}

	public String GetUserId(int dataIndex){
		return MKLocalDB.getDbQueryString(m_Type,QUERYDB_SONG_ORDER_USERID,dataIndex);
	}
	
	public int GetProged(int dataIndex){
		return MKLocalDB.getDbQueryInt(m_Type,QUERYDB_SONG_PROGED,dataIndex);
	}
	
	public int GetProgedBySongIndex(int songIndex){
		// Looks the song up by its song index, independent of the current page.
		return SongInfoQuery.GetSongProged(songIndex);
	}
	
	public int GetRandom(int dataIndex){
		return MKLocalDB.getDbQueryInt(m_Type,QUERYDB_SONG_RANDOM,dataIndex);
	}
	
	@Override
	public List<Object> getOnePage(int PgNo) {
		List<Object> data = new ArrayList<Object>();
		if(m_SongList != null){
			// m_SongList is the list returned by the previous call, so it is replaced rather than
			// cleared, leaving what that caller holds intact.
			m_SongList = new ArrayList<Object>();
		}else{
			m_SongList = new ArrayList<Object>();
		}
		// The window starts at row m_PageSize * PgNo, so with page size 10, page 2 loads rows 20
		// to 29; count is how many rows came back.
		int count = MKLocalDB.initDbQueryRecord(m_Type,m_PageSize * PgNo, m_PageSize);
		// The total bound trims the last page: with 25 rows, page size 10 and page 2, i stops at
		// 5, giving rows 20 to 24.
		for(int i=0;i < m_PageSize && i < count && m_PageSize * PgNo + i < m_itemTotal;i++){
			int songIndex = GetSongIndex(i);
			if(m_SongType == SONG_TYPE_PROG){
				// Queued songs get proged fixed at 1, their random value and the ordering user's
				// name; the first argument is the position on this page.
				data.add(new SongItem(i,songIndex,GetSongName(i),GetSingerName(i),1,GetRandom(i),GetUserName(i),0));
			}else if(m_SongType == SONG_TYPE_ORDER_HISTORY){
				data.add(new SongItem(i,songIndex,GetSongName(i),GetSingerName(i),GetProged(i),GetRandom(i),"",0));
			}else{
				// Other types get random 0 and no user name.
				data.add(new SongItem(i,songIndex,GetSongName(i),GetSingerName(i),GetProged(i),0,"",0));
			}
		}
		// Kept so that later index-based calls can resolve a page position to a song.
		m_SongList = data;
		return data;
	}
	
	public int m_AddProgSong(int dataIdex){
		// dataIdex is a position on the last loaded page; a value outside it throws
		// IndexOutOfBoundsException.
		return m_AddProgSong(((SongItem)m_SongList.get(dataIdex)).getM_SongIndex(),0,((SongItem)m_SongList.get(dataIdex)).getM_SongName(),((SongItem)m_SongList.get(dataIdex)).getM_SingerName());
	}
	
	public int m_AddProgSongTop(int dataIdex){
		return m_AddProgSongTop(((SongItem)m_SongList.get(dataIdex)).getM_SongIndex(),0,((SongItem)m_SongList.get(dataIdex)).getM_SongName(),((SongItem)m_SongList.get(dataIdex)).getM_SingerName());
	}
	
	public int m_DeleteProgSong(int dataIdex){
		// Acts only on the queued list and returns 0 otherwise; the entry is identified by its
		// song index together with its random value.
		return m_SongType == SONG_TYPE_PROG ? m_DeleteProgSong(((SongItem)m_SongList.get(dataIdex)).getM_SongIndex(),((SongItem)m_SongList.get(dataIdex)).getM_Radom()) : 0;
	}
	
	public int m_DeleteHistory(int songIndex,int random){
		// Takes the song index and random value directly instead of a page position, and acts only
		// on order history.
		return m_SongType == SONG_TYPE_ORDER_HISTORY ? m_DeleteHistorySong(songIndex,random) : 0;
	}
	
	public int m_TopProgSong(int dataIdex){
		return m_SongType == SONG_TYPE_PROG ? super.m_TopProgSong(((SongItem)m_SongList.get(dataIdex)).getM_SongIndex(),((SongItem)m_SongList.get(dataIdex)).getM_Radom()) : 0;
	}
	
	class DeleteHistoryThread extends Thread{
		private int songIndex,random;
		public DeleteHistoryThread(int songIndex,int random) {
			this.songIndex = songIndex;
			this.random = random;		
		}
		public void run(){
			// Runs the same history deletion as m_DeleteHistory, but on its own thread and without
			// the type check.
			m_DeleteHistorySong(songIndex,random);
		}
	}
	
	public void m_Refresh(){
		// Recounts only; m_SongList keeps the old page until getOnePage is called again.
		m_itemTotal = MKLocalDB.initDbQuery(m_Type,m_SubType,m_FirstWordString,m_para);
	}
	
	/**
	 * Types 3 to 6, SONG_TYPE_MOVIES and SONG_TYPE_OLD share query type 9 and differ only by
	 * subtype. Unknown values fall back to 30, the queued-list type.
	 */
	private static int parseQueryType(int para){
		int ret = 30;
		switch(para){
		case SONG_TYPE_PROG:
			ret = 30;
			break;
		case SONG_TYPE_ORDER_HISTORY:
			ret = 32;
			break;
		case SONG_TYPE_CHILDREN:
		case SONG_TYPE_OPERA:
		case SONG_TYPE_REVOLUTION:
		case SONG_TYPE_FOLK:
		case SONG_TYPE_MOVIES:
		case SONG_TYPE_OLD:
			ret = 9;
			break;
		case SONG_TYPE_LOACL:
			ret = 33;
			break;
		case SONG_TYPE_SINGERSONG:			
			ret = 2;
			break;		
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Non-genre types and unknown values get subtype 0; each genre type maps to its SONG_SUBTYPE
	 * constant, for example SONG_TYPE_OPERA (4) to SONG_SUBTYPE_OPERA_SONG (5).
	 */
	private static int parseQuerySubType(int para){
		int ret = 0;
		switch(para){
		case SONG_TYPE_PROG:
		case SONG_TYPE_ORDER_HISTORY:
		case SONG_TYPE_LOACL:
		case SONG_TYPE_SINGERSONG:
			ret = 0;
			break;
		case SONG_TYPE_CHILDREN:
			ret = SONG_SUBTYPE_CHILD_SONG;
			break;
		case SONG_TYPE_OPERA:
			ret = SONG_SUBTYPE_OPERA_SONG;
			break;
		case SONG_TYPE_REVOLUTION:
			ret = SONG_SUBTYPE_RED_SONG;
			break;
		case SONG_TYPE_FOLK:
			ret = SONG_SUBTYPE_FOLK_SONG;
			break;
		case SONG_TYPE_MOVIES:
			ret = SONG_SUBTYPE_MOVIES_SONG;
			break;
		case SONG_TYPE_OLD:
			ret = SONG_SUBTYPE_OLD_SONG;
			break;
		default:
			break;
		}
		return ret;
	}
}
