package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.UserUtil;

/**
 * Base of all queries. It holds the listener that receives results and the token sent back with
 * them.
 */
public class MKQuery {
	String TAG = "MKQuery";
	public static int QUERYDB_SONG_NAME = 1, QUERYDB_SONG_INDEX = 2,
			QUERYDB_SONG_PROGED = 4, QUERYDB_SONG_RANDOM = 5,
			QUERYDB_SONG_RECINDEX = 6, QUERYDB_SONG_SCORE = 7,
			QUERYDB_SONG_TIME = 8, QUERYDB_SONG_DURATION = 9,
			QUERYDB_SONG_PATH = 10, QUERYDB_HIGHEST_SCORE = 11,
			QUERYDB_HIGHEST_USERID = 12, QUERYDB_HIGHEST_USERNAME = 13,
			QUERYDB_SONG_ORDER_USERID = 14, QUERYDB_SONG_MVFlAG = 15,
			QUERYDB_SONG_CAMERAFlAG = 16, QUERYDB_SONG_UPLOAD_PERSENT = 17,
			QUERYDB_SONG_DUETFROM = 18, QUERYDB_SONG_ORDER_USERNAME = 19,
			QUERYDB_SINGER_INDEX = 20, QUERYDB_SINGER_NAME = 21,
			QUERYDB_SINGER_SONGTOTAL = 22, QUERYDB_SINGER_IMGMD5 = 23,
			QUERYDB_SEARCH_TYPE = 30, QUERYDB_DEV_LOCALSONGUPDATED = 40,
			QUERYDB_DEV_PATH = 41, QUERYDB_DEV_LOCALSONGTOTAL = 42,
			QUERYDB_SONG_REC_ACCOMVOL = 50, QUERYDB_SONG_REC_VOCALVOL = 51,
			QUERYDB_SONG_REC_ECHO = 52, QUERYDB_SONG_REC_REVERB = 53,
			QUERYDB_SONG_REC_TONE = 54, QUERYDB_SONG_STARTDUET = 55;
	protected Context m_Context;
	protected MyListener m_MyListener = null;
	protected UrlControl m_UrlControl;
	protected String m_Token;

	public static UserUtil mUserUtil;

	public MKQuery(Context context, MyListener listener, String token) {
		this.m_Context = context;
		this.m_MyListener = listener;
		this.m_Token = token;
		m_UrlControl = new UrlControl();
		// Every construction overwrites the static mUserUtil, so all queries share whatever
		// IMKSystem holds at that moment. A UserUtil being built takes its own place instead, since
		// IMKSystem is only given it after construction (all UserUtils share the static login
		// state), so readers of UserUtil.mUserUtil never see null once one exists.
		mUserUtil = this instanceof UserUtil ? (UserUtil) this : IMKSystem.mUserUtil;
	}

	/**
	 * Forwards a message code to the listener. With no listener the message is only logged and
	 * then dropped.
	 */
	public void myControlUART(int what) {
		if (m_MyListener != null) {
			m_MyListener.onMsgNotify(what);
		} else {
			Log.e(TAG, "Some msg cannot send to Java yet 1");
		}
	}

	/**
	 * Sends the token given at construction along with the payload.
	 */
	public void myControlUART(int what, Object obj) {
		if (m_MyListener != null) {
			m_MyListener.onMsgNotify(what, obj, m_Token);
		} else {
			Log.e(TAG, "Some msg cannot send to Java yet 2");
		}
	}

	/**
	 * Same as above, but with a token chosen by the caller in place of m_Token.
	 */
	public void myControlUART(int what, Object obj, String token) {
		if (m_MyListener != null) {
			m_MyListener.onMsgNotify(what, obj, token);
		} else {
			Log.e(TAG, "Some msg cannot send to Java yet 2");
		}
	}

}
