/*
 * Shared constants: song-type codes 0 to 8, a category key string, action strings for app-wide
 * events, an MV song ID range from 1000000 to 99999999, two fixed song IDs above that range, and
 * an input latency value.
 */
package com.belnolia.HappyKTVM.util;

public class MKConstants {
	/**
	 * The type codes are consecutive from 0 to 8, so a code can serve as an index into a
	 * nine-entry table.
	 */
	public static final int NEW_SONG_TYPE = 0;
	public static final int RECOMEND_SONG_TYPE = 1;
	public static final int HOT_SONG_TYPE = 2;
	public static final int HISTORY_SONG_TYPE = 3;
	public static final int CHILDREN_SONG_TYPE = 4;
	public static final int OPERA_SONG_TYPE = 5;
	public static final int REVOLUTION_SONG_TYPE = 6;
	public static final int FOLK_SONG_TYPE = 7;
	public static final int LOCAL_SONG_TYPE = 8;
	
	public static final String CATEGORY_TYPE = "SONG_CATEGORY_TYPE";
	public static final String KKEDEV_PLUGIN = "path.kkedev.plugin";
	public static final String KKEDEV_PLUGOUT = "path.kkedev.plugout";
	public static final String USB_STORAGE_CHANGE = "path.usb.storagechange.action";
	//自定义广播Action
	public static final String PATH_SELECT_FINISH_ACTION = "path.select.finish.action";
	/**
	 * Each action string must stay unique, because a receiver can tell these actions apart only by
	 * their values.
	 */
	public static final String PATH_SELECT_REFRESH_ACTION = "path.select.refresh.action";
	public static final String AREADY_VIEW_REFRESH_ACTION = "aready.view.refresh.action";
	public static final String REFRESH_OWN_SONG_ACTION = "own.song.refresh.action";
	
	//MV最小id
	public final static int MV_SONG_MIN_ID = 1000000;
	//MV最大id
	public final static int MV_SONG_MAX_ID = 99999999;
	
	//泥巴歌id
	public final static int VOICEREC_SONG_ID = 100000000;
	
	//本地歌id
	public final static int LOCAL_SONG_ID = 200000000;
	
	//音频输入延迟
	public final static int INPUT_LATENCY = 100;
}
