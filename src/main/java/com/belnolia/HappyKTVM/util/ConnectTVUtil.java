/*
 * Holds process-wide static state for the TV link: one UdpService, the MobileEventCallBack it was
 * built with, and the current TV address. It also converts a TV song list into SongItem objects.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Context;

import com.belnolia.HappyKTVM.dataservice.MobileEventCallBack;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.servercase.service.UdpService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 连接电视: 全局唯一的UdpService与MobileEventCallBack, 以及已连接电视的IP("" = 未连接)
 */
public class ConnectTVUtil {

	private static UdpService m_UdpService;
	private static MobileEventCallBack m_CallBack;
	private static String m_Ip = "";

	public static void initService(Context context) {
		// Builds the pair only once and later calls do nothing, so getUdpService and getCallBack
		// return the same objects for the life of the process; the application context keeps no
		// Activity referenced.
		if (m_UdpService == null) {
			m_CallBack = new MobileEventCallBack();
			m_UdpService = new UdpService(context.getApplicationContext(), m_CallBack);
		}
	}

	/**
	 * initService之前为null
	 */
	public static UdpService getUdpService() {
		return m_UdpService;
	}

	public static MobileEventCallBack getCallBack() {
		return m_CallBack;
	}

	public static String getIp() {
		return m_Ip;
	}

	public static void setIp(String ip) {
		// null is stored as "", so callers can compare with "" for the not-connected state.
		m_Ip = ip == null ? "" : ip;
	}

	/**
	 * 电视发来的歌曲列表(songs: [{songid, name, singer, random}])转为SongItem列表
	 */
	@SuppressWarnings("unchecked")
	public static List<Object> parseMapToList(Map<String, Object> map) {
		// A null map or a "songs" value that is not a List gives null, not an empty list.
		if (map == null || !(map.get("songs") instanceof List)) {
			return null;
		}
		List<Object> list = new ArrayList<Object>();
		for (Object obj : (List<Object>) map.get("songs")) {
			Map<String, Object> song = (Map<String, Object>) obj;
			SongItem item = new SongItem();
			// String.valueOf lets songid be a number or a numeric string, so 1024 and "1024" both
			// give 1024; anything else throws NumberFormatException to the caller.
			item.setM_SongIndex(Integer.parseInt(String.valueOf(song.get("songid"))));
			item.setM_SongName(String.valueOf(song.get("name")));
			item.setM_SingerName(String.valueOf(song.get("singer")));
			item.setM_Random(Integer.parseInt(String.valueOf(song.get("random"))));
			list.add(item);
		}
		return list;
	}

	public interface orderSongListChangedListener {
		void onOrderSongListChanged();
	}
}
