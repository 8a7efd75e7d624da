/*
 * Pages through singers in the local database through MKLocalDB, for a singer type and first word.
 * The constructor queries once to get the total. Each getOnePage then loads the rows for one page,
 * and the Get readers take rows by their position inside that loaded window, so they only make
 * sense after getOnePage has run.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.SingerItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.MKLocalDB;

import java.util.ArrayList;
import java.util.List;

/****
* 歌星查询信息实现后本地数据库查询功能
* 输入为MKDbListQuery
****/
public class SingerQuery extends MKDbListQuery {
	public static final int SINGER_TYPE_ALL = 10;
	public static final int SINGER_TYPE_BAND = 9;
	public static final int SINGER_TYPE_FEMALE = 8;//female
	public static final int SINGER_TYPE_MALE = 7;
	
	private int m_SingerType;
	private String TAG = "SingerQuery";
	
	public SingerQuery(Context context, MyListener listener, int singerType,
			String firstWord, int pageSize, String strUserUid) {
		// 1 is passed as the query type and the singer type as the subtype; the total is known at
		// once, so m_Inited is 1 without any fetch.
		super(context, listener, 1, singerType, firstWord, pageSize, strUserUid);
		m_SingerType = singerType;
		m_itemTotal = MKLocalDB.initDbQuery(m_Type, m_SingerType, m_FirstWordString, 0);
		m_Inited = 1;
		Log.i(TAG, "m_itemTotal = " + m_itemTotal);
	}
	
	/*
	 * 读取指定下标内的歌曲的歌星名
	 */
	public String GetSingerName(int iTemp) {
		String strName = MKLocalDB.getDbQueryString(m_Type, QUERYDB_SINGER_NAME, iTemp);
		return strName;
	}
	
	/*
	 * 读取指定下标内的歌曲的歌星下标
	 */
	public int GetSingerIndex(int iTemp) {
		int	iIndex	= MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SINGER_INDEX, iTemp);
		return iIndex;
	}
	
	/*
	 * 读取指定下标内的歌星的歌曲总数
	 */
	public int GetSingerSongTotal(int iTemp) {
		int	itotal	= MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SINGER_SONGTOTAL, iTemp);
		return itotal;
	}

	/*
	 * 读取指定下标内的歌星图片的md5
	 */
	public String GetSingerImgMd5(int iTemp) {
		String strMd5 = MKLocalDB.getDbQueryString(m_Type, QUERYDB_SINGER_IMGMD5, iTemp);
		return strMd5;
	}
	
	/**
	 * Takes a singer index, not a window position.
	 */
	public String GetSingerImgUrl(int singerIndex) {
		return m_UrlControl.GetSingerImgUrl(singerIndex);
	}
	
	/*
	 * 依据页号从本地数据库读取一页数据
	 * 进而构造该页的歌星列表
	 */
	@Override
	public List<Object> getOnePage(int pageNumber) {
		List<Object> singerList = new ArrayList<Object>();
		// Example: page size 12, page 2 loads rows 24 to 35, which are read back as window
		// positions 0 to 11.
		int count = MKLocalDB.initDbQueryRecord(m_Type, m_PageSize * pageNumber, m_PageSize);
		Log.i(TAG, "m_PageSize = " + m_PageSize + ", count = " + count);

		for ( int i = 0; i < m_PageSize && i < count && i < m_itemTotal; i++){
			int singerIndex = GetSingerIndex(i);
			// The image URL comes from the singer index; name, md5 and song total are read by
			// window position i, which is also the item's stored position.
			singerList.add(new SingerItem(i, singerIndex, GetSingerName(i), GetSingerImgUrl(singerIndex),
					GetSingerImgMd5(i), GetSingerSongTotal(i)));
		}

		return singerList;
	}
}
