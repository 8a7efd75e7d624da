/*
 * Pages through recorded-song rows held by the native MKLocalDB query and turns each row of the
 * current page into a RecordSongItem. The constructor opens the query for the given record type
 * and stores the row total. getOnePage then loads one page of rows, and the Get accessors read
 * column values by a row offset within that loaded page. The path accessors and m_DeleteRecordSong
 * instead look up the RecordSongItem cached in m_RecordSongList, so they only work after
 * getOnePage has filled that list and the index lies within it.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;

import com.belnolia.HappyKTVM.domain.RecordSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.MKLocalDB;
import com.belnolia.HappyKTVM.module.SongService;

import java.util.ArrayList;
import java.util.List;

public class RecordSongQuery extends MKDbListQuery {
	public static final int RECORDSONG_TYPE_SONG = 1;
	public static final int RECORDSONG_TYPE_VIDEO = 2;
	private String TAG = "RecordSongQuery";

	public static final int RECORDSONG_CMD_ADD = 1;
	public static final int RECORDSONG_CMD_DELETE = 2;
	public static final int RECORDSONG_CMD_UPLOAD = 3;

	/**
	 * Items of the most recently loaded page; getOnePage clears and refills this same list, so a
	 * list returned earlier changes when the next page is loaded.
	 */
	private List<Object> m_RecordSongList = null;
	private int m_RecoedSongType;

	public RecordSongQuery(Context context, MyListener listener,
			int RecoedSongType, int pageSize, String token) {
		super(context, listener, 11,
				RecoedSongType, "", pageSize, token);
		m_RecoedSongType = RecoedSongType;
		// The total is taken once, when the object is built, and nothing in this class updates it
		// afterwards; getOnePage uses it to stop filling a page past the last row.
		m_itemTotal = MKLocalDB.initDbQuery(m_Type, m_RecoedSongType,
				m_FirstWordString, 0);
		m_Inited = 1;
	}

	/**
	 * Each column accessor reads the row at dataIndex, an offset within the page most recently
	 * loaded by MKLocalDB.initDbQueryRecord, not an absolute row number.
	 */
	public String GetSongName(int dataIndex) {
		return MKLocalDB.getDbQueryString(m_Type, QUERYDB_SONG_NAME, dataIndex);
	}

	public int GetSongIndex(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_INDEX, dataIndex);
	}

	public String GetSingerName(int dataIndex) {
		return MKLocalDB.getDbQueryString(m_Type, QUERYDB_SINGER_NAME,
				dataIndex);
	}

	public int GetScore(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_SCORE, dataIndex);
	}

	public int GetMvFlag(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_MVFlAG, dataIndex);
	}

	public int GetCameraFlag(int dataIndex) {
		return MKLocalDB
				.getDbQueryInt(m_Type, QUERYDB_SONG_CAMERAFlAG, dataIndex);
	}

	public int GetDuetFrom(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_DUETFROM, dataIndex);
	}

	public int GetStartDuet(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_STARTDUET,
				dataIndex);
	}

	public int GetTime(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_TIME, dataIndex);
	}

	public int GetRecIndex(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_RECINDEX, dataIndex);
	}

	public int GetDuration(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_DURATION, dataIndex);
	}

	public int GetAccomVol(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_REC_ACCOMVOL,
				dataIndex);
	}

	public int GetVocalVol(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_REC_VOCALVOL,
				dataIndex);
	}

	public int GetEcho(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_REC_ECHO, dataIndex);
	}

	public int GetReverb(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_REC_REVERB,
				dataIndex);
	}

	public int GetTone(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_REC_TONE, dataIndex);
	}

	public int GetUploadPersent(int dataIndex) {
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SONG_UPLOAD_PERSENT,
				dataIndex);
	}

	public String GetOrderUserId(int dataIndex) {
		return MKLocalDB.getDbQueryString(m_Type, QUERYDB_SONG_ORDER_USERID,
				dataIndex);
	}

	/**
	 * The path is built from the item's absolute data index (page start plus offset), not from the
	 * page offset, using path kind 3; GetRecordMp3Path does the same with kind 4.
	 */
	public String GetRecordFilePath(int dataIndex) {
		RecordSongItem m_RecordItem = (RecordSongItem) m_RecordSongList
				.get(dataIndex);
		return SongService.getSongFilePath(3,
				m_RecordItem.getM_DataIndex(), 0);
	}

	public String GetRecordMp3Path(int dataIndex) {
		RecordSongItem m_RecordItem = (RecordSongItem) m_RecordSongList
				.get(dataIndex);
		return SongService.getSongFilePath(4,
				m_RecordItem.getM_DataIndex(), 0);
	}

	public String GetRecordMusPath(int dataIndex) {
		RecordSongItem m_RecordItem = (RecordSongItem) m_RecordSongList
				.get(dataIndex);
		// Song indexes from 1000000 to 99999999 take the database-stored path when DuetFrom is
		// zero or below. Every other case builds the path through SongService kind 1, with a last
		// argument of 1 when DuetFrom is positive and 0 otherwise. Example: song 1234567 with
		// DuetFrom 0 reads QUERYDB_SONG_PATH, while song 500 with DuetFrom 3 gets
		// getSongFilePath(1, 500, 1).
		if (m_RecordItem.getM_SongIndex() >= 1000000
				&& m_RecordItem.getM_SongIndex() <= 99999999) {
			if (m_RecordItem.getM_DuetFrom() <= 0) {
				return MKLocalDB.getDbQueryString(m_Type, QUERYDB_SONG_PATH,
						dataIndex);
			} else {
				return SongService.getSongFilePath(1,
						m_RecordItem.getM_SongIndex(), 1);
			}
		} else {
			if (m_RecordItem.getM_DuetFrom() <= 0) {
				return SongService.getSongFilePath(
						1,
						m_RecordItem
								.getM_SongIndex(),
						0);
			} else {
				return SongService.getSongFilePath(
						1,
						m_RecordItem
								.getM_SongIndex(),
						1);
			}
		}
	}

	@Override
	public List<Object> getOnePage(int pageIndex) {
		int i = 0, count = 0;

		if (m_RecordSongList != null) {
			m_RecordSongList.clear();
		} else {
			m_RecordSongList = new ArrayList<Object>();
		}

		// Rows are loaded starting at m_PageSize * pageIndex. Example: page size 20, page 2 and a
		// total of 45 start the load at row 40, and the loop stops after 5 items because 40 + i
		// must stay below 45, even if count reports more.
		count = MKLocalDB.initDbQueryRecord(m_Type, m_PageSize * pageIndex,
				m_PageSize);

		for (i = 0; i < m_PageSize && i < count
				&& (m_PageSize * pageIndex + i) < m_itemTotal; i++) {
			// The item keeps its absolute row number, while the column reads use the page offset
			// i. The path setters below read this item back from the list at index i, so it must
			// be added first.
			m_RecordSongList.add(new RecordSongItem(m_PageSize * pageIndex + i,
					GetSongIndex(i), GetRecIndex(i), GetScore(i),
					GetMvFlag(i), GetCameraFlag(i), GetDuetFrom(i),
					GetTime(i), GetDuration(i), GetUploadPersent(i),
					GetSongName(i), GetSingerName(i), GetOrderUserId(i)));
			((RecordSongItem) m_RecordSongList.get(i))
					.setM_RecordFilePath(GetRecordFilePath(i));
			((RecordSongItem) m_RecordSongList.get(i))
					.setM_RecordMp3Path(GetRecordMp3Path(i));
			((RecordSongItem) m_RecordSongList.get(i))
					.setM_RecordMusPath(GetRecordMusPath(i));
			((RecordSongItem) m_RecordSongList.get(i))
					.setM_AccomVol(GetAccomVol(i));
			((RecordSongItem) m_RecordSongList.get(i))
					.setM_VocalVol(GetVocalVol(i));
			((RecordSongItem) m_RecordSongList.get(i))
					.setM_Echo(GetEcho(i));
			((RecordSongItem) m_RecordSongList.get(i))
					.setM_reverb(GetReverb(i));
			((RecordSongItem) m_RecordSongList.get(i))
					.setM_Tone(GetTone(i));
		}

		return m_RecordSongList;
	}

	/**
	 * 获取当前页中指定录音歌曲的位置
	 * 
	 * @param songindex
	 *            歌曲编号
	 * @param recindex
	 *            录音编号
	 * @return 位置，未找到时为 -1
	 */
	public int getPosition(int songindex, int recindex) {
		// Needs getOnePage to have run first, because the list is created there; the first item
		// matching both indexes is returned.
		int i = 0;
		int position = -1;
		for (i = 0; i < m_RecordSongList.size(); i++) {
			RecordSongItem item = (RecordSongItem) m_RecordSongList.get(i);
			if (item.getM_SongIndex() == songindex
					&& item.getM_RecIndex() == recindex) {
				position = i;
				break;
			}
		}
		return position;
	}

	public int getTotalCount() {
		return m_itemTotal;
	}

	public int m_UploadToBeDuet(int dataIndex) {
		return 0;
	}

	public int m_UploadShareSong(int dataIndex) {
		return 0;
	}

	/**
	 * dataIndex is a position in the current page; SongService receives the item's absolute data
	 * index instead.
	 */
	public int m_DeleteRecordSong(int dataIndex) {
		RecordSongItem m_RecordItem = (RecordSongItem) m_RecordSongList
				.get(dataIndex);
		return SongService.m_DeleteRecordSong(m_RecordItem.getM_DataIndex());
	}

}
