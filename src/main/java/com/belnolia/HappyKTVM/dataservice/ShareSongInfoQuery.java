package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.http.HttpPostRequest;
import com.belnolia.HappyKTVM.http.Json;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.AES;
import com.belnolia.HappyKTVM.module.MKJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单首分享歌曲：取详情（getShareSongInfo），删除作品、取消收藏（operateSharesong）。
 * 详情取回后缓存，并以myControlUART(10, 分享id)通知，再调m_GetShareSongInfo即可拿到。
 */
public class ShareSongInfoQuery extends MKQuery {
	private String TAG = "ShareSongInfoQuery";

	/** 当前要播放的分享歌曲，列表点击时设置，播放界面读取 */
	public static ShareSongItem m_ShareSong = null;

	public static final String CMD_DELETE = "delete"; // 删除我的作品
	public static final String CMD_DELETE_COLLECT = "deleteCollect"; // 取消收藏

	private ShareSongItem m_Item = null;
	private int m_NetQuerying = 0;

	public ShareSongInfoQuery(Context context, MyListener listener, String token) {
		super(context, listener, token);
	}

	/**
	 * 已缓存该分享歌曲时直接返回；否则返回null并开始网络查询
	 */
	public ShareSongItem m_GetShareSongInfo(int shareSongIndex) {
		if (m_Item != null && m_Item.getM_ShareSongIndex() == shareSongIndex)
			return m_Item;
		if (m_NetQuerying == 0) {
			m_NetQuerying = 1;
			new Thread(new InfoThread(shareSongIndex)).start();
		}
		return null;
	}

	public void m_Delete(int shareSongIndex) {
		new Thread(new CmdThread(CMD_DELETE, shareSongIndex)).start();
	}

	public void m_DeleteCollect(int shareSongIndex) {
		new Thread(new CmdThread(CMD_DELETE_COLLECT, shareSongIndex)).start();
	}

	/** 参数按"userid, uid, webContent(AES加密的参数json)"发出，和其它列表查询一致 */
	private String request(String url, String[] tmpkey, String[] tmpvalue) {
		String[] key = { "userid", "uid", "webContent" };
		String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(),
				AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken()) };
		HttpPostRequest postMobile = new HttpPostRequest();
		int res = postMobile.requestHttp(url, key, value);
		String webContent = postMobile.getWebContext();
		if (res == 1 && webContent != null && webContent.trim().length() > 0)
			return webContent;
		myControlUART(31, "res = " + res);
		return null;
	}

	/** status为"0"时报告错误码并返回false */
	private boolean checkStatus(String webContent) {
		String[] array = new Json().getJSON(webContent, new String[] { "status", "errorCode" }, true);
		if (array[0].equals("0")) {
			Log.e(TAG, "errorCode = " + array[1]);
			myControlUART(1, array[1].trim().length() > 0 ? array[1].trim() : "array[0] = " + array[0]);
			return false;
		}
		return true;
	}

	class InfoThread implements Runnable {
		int m_Index;

		InfoThread(int index) {
			m_Index = index;
		}

		@Override
		public void run() {
			String[] tmpkey = { "shareSongIndex", "t", "encode" };
			String[] tmpvalue = { String.valueOf(m_Index), String.valueOf(System.currentTimeMillis()), "1" };
			String webContent = request(m_UrlControl.get_ShareSongInfoUrl(), tmpkey, tmpvalue);
			if (webContent == null || !checkStatus(webContent)) {
				m_NetQuerying = 0;
				return;
			}
			// 字段与getShareSongList的items一致
			String[] jsonKey2 = { "shareSongIndex", "songIndex", "songName", "userId", "nickName", "score",
					"playTimes", "flower", "mvFlag", "competitorFlag", "duetFlag", "time", "titleFlag", "vote",
					"alterFlag", "picUrl", "picMd5", "url", "competitorName", "favors", "favored", "tobeDuetIndex",
					"chours", "tim", "commentcount", "desc", "duer", "vip", "share" };
			try {
				String item = new JSONObject(webContent).getJSONObject("item").toString();
				String[] a = new Json().getJSON(item, jsonKey2, true);
				m_Item = new ShareSongItem(0, toInt(a[0]), toInt(a[1]), a[2], a[4], toInt(a[5]), toInt(a[3]),
						toInt(a[11]), toInt(a[6]), toInt(a[8]), toInt(a[9]), a[18], toInt(a[13]), toInt(a[10]),
						toInt(a[12]), toInt(a[7]), toInt(a[14]), toInt(a[19]), toInt(a[20]), a[15], a[16], a[17],
						toInt(a[21]), toInt(a[22]), toInt(a[23]), toInt(a[24]), a[25], a[26], toInt(a[27]),
						toInt(a[28]));
				m_NetQuerying = 0;
				myControlUART(10, Integer.valueOf(m_Index));
			} catch (JSONException e) {
				e.printStackTrace();
				m_NetQuerying = 0;
				myControlUART(2, e.toString());
			}
		}
	}

	class CmdThread implements Runnable {
		String m_Cmd;
		int m_Index;

		CmdThread(String cmd, int index) {
			m_Cmd = cmd;
			m_Index = index;
		}

		@Override
		public void run() {
			String[] tmpkey = { "cmd", "shareSongIndex", "t", "encode" };
			String[] tmpvalue = { m_Cmd, String.valueOf(m_Index), String.valueOf(System.currentTimeMillis()), "1" };
			String webContent = request(m_UrlControl.get_ShareSongCmdUrl(), tmpkey, tmpvalue);
			if (webContent != null && checkStatus(webContent)) {
				if (m_Item != null && m_Item.getM_ShareSongIndex() == m_Index)
					m_Item = null;
				myControlUART(11, Integer.valueOf(m_Index));
			}
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.valueOf(s.trim()).intValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
