/*
 * Runs a native MKLocalDB search (query type 34) filtered by the first-word string and builds each
 * page as SearchItem wrappers that hold either a SongItem or a SingerItem. The row's search-type
 * column decides which: 1 makes a song entry and any other value makes a singer entry.
 * m_AddProgSong and m_AddProgSongTop map a position on that page back to its song and pass it to
 * the inherited ordering methods, doing nothing for singer entries.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.SearchItem;
import com.belnolia.HappyKTVM.domain.SingerItem;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.MKLocalDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面的本地数据库查询，结果中既有歌曲也有歌手。
 */
public class SearchQuery extends MKDbListQuery{
	String TAG = "SearchQuery";

	// 当前页的搜索结果
	List<Object> m_SearchList = null;

	public SearchQuery(Context context, MyListener listener, String FirstWord,int pageSize, String token) {
		super(context, listener, 34, 0, FirstWord,
				pageSize, token);

		// Nothing here recomputes the total, so it reflects the search as it stood when the object
		// was built.
		m_itemTotal = MKLocalDB.initDbQuery(m_Type, 0, m_FirstWordString, 0);
		m_Inited = 1;
		Log.i(TAG, "m_itemTotal = "+m_itemTotal);
	}

	/**
	 * Row accessors read columns of the row at dataIndex within the page last loaded by
	 * initDbQueryRecord.
	 */
	public int GetSearchItemType(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type,
				MKQuery.QUERYDB_SEARCH_TYPE, dataIndex);
	}

	public String GetSingerName(int dataIndex) {
		return MKLocalDB.getDbQueryString(m_Type, MKQuery.QUERYDB_SINGER_NAME, dataIndex);
	}

	public int GetSingerIndex(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SINGER_INDEX, dataIndex);
	}

	public int GetSingerSongTotal(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SINGER_SONGTOTAL, dataIndex);
	}

	public String GetSingerImgMd5(int dataIndex) {
		return MKLocalDB.getDbQueryString(m_Type, MKQuery.QUERYDB_SINGER_IMGMD5, dataIndex);
	}

	/**
	 * Unlike the other accessors, this takes a singer index rather than a row offset and builds
	 * the URL through m_UrlControl instead of the database.
	 */
	public String GetSingerImgUrl(int singerIndex) {
		return m_UrlControl.GetSingerImgUrl(singerIndex);
	}

	public String GetSongName(int dataIndex) {
		return MKLocalDB.getDbQueryString(m_Type, MKQuery.QUERYDB_SONG_NAME, dataIndex);
	}

	public int GetSongIndex(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_INDEX, dataIndex);
	}

	public int GetProged(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_PROGED, dataIndex);
	}


	@Override
	public List<Object> getOnePage(int pageIndex) {
		int i=0, count = 0;

		List<Object> m_SongList = new ArrayList<Object>();

		if (m_SearchList != null) {
			m_SearchList.clear();
		} else {
			m_SearchList = new ArrayList<Object>();
		}

		// Rows are loaded from m_PageSize * pageIndex, so page 1 of size 20 starts at row 20;
		// count gives how many rows were loaded.
		count = MKLocalDB.initDbQueryRecord(m_Type,
				m_PageSize * pageIndex, m_PageSize);
		Log.i(TAG,"m_PageSize = "+m_PageSize+", count = "+count);

		for (i = 0; i < m_PageSize && i < count && i < m_itemTotal; i++) {
			if(GetSearchItemType(i) == 1){
				// Wrapped items carry the page offset i as their index, not the absolute row;
				// SearchItem type 1 marks a song.
				m_SongList.add(
					new SearchItem(
						i,
						1,
						new SongItem(
							i,
							GetSongIndex(i),
							GetSongName(i),
							GetSingerName(i),
							GetProged(i),
							0,
							"",
							0
						)
					)
				);
			}else{
				// Singer entries use type 2, and their image URL comes from the singer index
				// rather than from the row.
				m_SongList.add(
					new SearchItem(
						i,
						2,
							new SingerItem(
							i,
							GetSingerIndex(i),
							GetSingerName(i),
							GetSingerImgUrl(GetSingerIndex(i)),
							GetSingerImgMd5(i),
								GetSingerSongTotal(i)
						)
					)
				);
			}
		}
		// Replaces the cached page with the fresh list, so positions passed to m_AddProgSong refer
		// to the page returned here.
		m_SearchList = m_SongList;
		return m_SongList;
	}


	/**
	 * dataIdex is a position in the last page returned by getOnePage; a singer entry returns 0
	 * without ordering anything.
	 */
	public int m_AddProgSong(int dataIdex) {
		// 只有歌曲类型的结果才能点播
		int resultSubmit = 0;
		SearchItem tmp = (SearchItem) m_SearchList.get(dataIdex);

		if(tmp.getM_Type() == 1){
			SongItem m_SearchItem = tmp.getM_SongItem();
			resultSubmit = m_AddProgSong(m_SearchItem.getM_SongIndex(), 0, m_SearchItem.getM_SongName(),m_SearchItem.getM_SingerName());
		}
		return resultSubmit;
	}

	/**
	 * Same lookup as m_AddProgSong, but the song goes to the inherited m_AddProgSongTop overload
	 * instead.
	 */
	public int m_AddProgSongTop(int dataIdex) {
		int resultSubmit = 0;
		SearchItem tmp = (SearchItem) m_SearchList.get(dataIdex);
		
		if(tmp.getM_Type() == 1){
			SongItem m_SearchItem = tmp.getM_SongItem();
			resultSubmit = m_AddProgSongTop(m_SearchItem.getM_SongIndex(), 0, m_SearchItem.getM_SongName(), m_SearchItem.getM_SingerName());
		}
		return resultSubmit;
	}
}
