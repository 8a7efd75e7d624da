/*
 * Paged list query for song, singer, recording and device lists. The type constants are the values
 * passed as type to the MKListQuery constructor, which keeps the paging state. getOnePage builds a
 * page from the m_PageSize and m_itemTotal it inherits from MKListQuery.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;

import com.belnolia.HappyKTVM.listenter.MyListener;

import java.util.ArrayList;
import java.util.List;

public class MKDbListQuery extends MKListQuery {

    private String TAG = "MKDbListQuery";
   
    /**
     * Query type codes; the values are not contiguous, so each list kind is matched by its exact
     * constant.
     */
    public static final int MKDBLIST_QUERY_TYPE_SINGERLIST = 1;// 歌星列表
    public static final int MKDBLIST_QUERY_TYPE_SINGERSONGLIST = 2;// 歌星歌曲列表
    public static final int MKDBLIST_QUERY_TYPE_PINYIN = 6;// 每个字母展示的歌曲列表
    public static final int MKDBLIST_QUERY_TYPE_CLASSIC = 9;// 经典歌曲列表
    public static final int MKDBLIST_QUERY_TYPE_RECLIST = 11;// 合唱录音列表 m_getSongRecorderList
    public static final int MKDBLIST_QUERY_TYPE_UPLOADINGLIST = 19;// 上传录音列表
    public static final int MKDBLIST_QUERY_TYPE_PROGSONG = 30;// 已点列表
    public static final int MKDBLIST_QUERY_TYPE_HISTORYSONG = 32;// 历史歌曲
    public static final int MKDBLIST_QUERY_TYPE_LOCALSONG = 33;// 便捷下载列表
    public static final int MKDBLIST_QUERY_TYPE_SEARCH = 34;// 搜索
    public static final int MKDBLIST_QUERY_TYPE_DEVLIST = 40;// 其他设备录音列表

    public MKDbListQuery(Context context, MyListener listener, int type, int subtype, String firstWordString,
                         int pageSize, String tagString) {
        super(context, listener, type, subtype, firstWordString, pageSize, tagString);
    }

    /**
     * @函数名 : getOnePage
     * @功能 : 取得一页的条目
     * @参数 : pagenum 从0开始的页序
     * @返回 : 该页的条目列表
     */
    public List<Object> getOnePage(int pagenum) {
        // For each slot i, the absolute position is pagenum*m_PageSize+i, and the loop stops at
        // m_itemTotal. With page size 10 and 25 items, page 2 yields 5 new Object entries and page
        // 3 yields an empty list.
        List<Object> temp = new ArrayList<Object>();
        for (int i = 0; i < m_PageSize; ++i) {
            if (m_PageSize * pagenum + i >= m_itemTotal) {
                break;
            }
            int index = i + m_PageSize * pagenum;
            temp.add(new Object());
        }

        return temp;
    }
}
