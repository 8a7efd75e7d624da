/*
 * Holds the paging state shared by list queries and does page arithmetic on it, plus pass-through
 * calls to SongService for the selected and history song lists. Counts read 0 while m_Inited is 0,
 * which is how the constructor leaves it, so a subclass has to set m_itemTotal and m_Inited before
 * the page methods return anything else.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.SongService;

public class MKListQuery extends MKQuery {

    private String TAG = "MKDbQuery";
    protected int m_Type;
    protected int m_SubType;
    protected int m_PageSize;
    protected String m_FirstWordString;
    /**
     * Total number of items across all pages; the page methods use it only once m_Inited is
     * non-zero.
     */
    protected int m_itemTotal;
    protected int m_Inited;

    public MKListQuery(Context context, MyListener listener, int type, int subtype, String firstWordString,
                       int pageSize, String tagString) {
        super(context, listener, tagString);
        this.m_Type = type;
        this.m_SubType = subtype;
        this.m_PageSize = pageSize;
        this.m_FirstWordString = firstWordString;
        m_itemTotal = 0;
        m_Inited = 0;
    }

    public int GetItemCount() {
        if (m_Inited == 0)
            return 0;
        else {
            return m_itemTotal;
        }
    }

    public int GetPageSize() {
        return m_PageSize;
    }

    /**
     * Rounds up: 25 items with page size 10 gives (25+9)/10 = 3 pages, and exactly 20 items gives
     * 2.
     */
    public int GetPageCount() {
        if (m_Inited == 0) {
            return 0;
        } else {
            if (m_PageSize <= 0)
                Log.e(TAG, "page count can not be 0!");
            return (m_itemTotal + m_PageSize - 1) / m_PageSize;
        }
    }

    /**
     * Item count on page curpage, counted from 0. With 25 items and page size 10, pages 0 and 1
     * give 10 and page 2 gives 25-20 = 5. When all items fit on one page, the total is returned
     * whatever curpage is.
     */
    public int GetCurPageItemCount(int curpage) {
        if (m_Inited == 0) {
            return 0;
        } else if (m_itemTotal < m_PageSize) {
            return m_itemTotal;
        } else if (m_itemTotal < (curpage + 1) * m_PageSize) {
            return m_itemTotal - m_PageSize * curpage;
        } else {
            return m_PageSize;
        }
    }

    /**
     * Adds the song to the selected list through SongService and returns its result, passing
     * songIndex and random along unchanged.
     */
    public int m_AddProgSong(int songIndex, int random, String songName, String singerName) {
        // 已点歌曲
        return SongService.m_AddProgSong(songIndex, random, songName, singerName);
    }

    /**
     * Works like m_AddProgSong but goes through SongService.m_AddProgSongTop.
     */
    public int m_AddProgSongTop(int songIndex, int random, String songName, String singerName) {
        return SongService.m_AddProgSongTop(songIndex, random, songName, singerName);
    }

    /**
     * @函数名 : m_DeleteProgSong
     * @功能 : 删除即将播放的歌曲
     */
    public int m_DeleteProgSong(int songIndex, int random) {
        return SongService.m_DeleteProgSong(songIndex, random);
    }

    /**
     * @函数名 : m_DeleteHistorySong
     * @功能 : 删除历史歌曲
     */
    public int m_DeleteHistorySong(int songIndex, int random) {
        return SongService.m_DeleteHistorySong(songIndex, random);
    }

    /**
     * @函数名 : m_TopProgSong
     * @功能 : 歌曲置顶
     */
    public int m_TopProgSong(int songIndex, int random)

    {
        return SongService.m_TopProgSong(songIndex, random);
    }
}
