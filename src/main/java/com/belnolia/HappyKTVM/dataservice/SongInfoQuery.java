/*
 * Fetches a song's highest-score record and a practice-singing data string from the server on
 * background threads, and caches each result in a field for later polling. A caller invokes a
 * getter. When the cache does not hold the requested song, the getter starts a thread and returns
 * a placeholder, and the thread later stores the reply and notifies the listener through
 * myControlUART. Both requests send a JSON of parameters, AES-encrypted with the user token, and
 * read the reply fields by position. m_NetQuerying stops the score getters from starting a second
 * request while one is pending, and m_BeatThreadStatus is 2 while a beat request runs.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.http.HttpPostRequest;
import com.belnolia.HappyKTVM.http.Json;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.AES;
import com.belnolia.HappyKTVM.module.MKJson;
import com.belnolia.HappyKTVM.module.MKLocalDB;
import com.belnolia.HappyKTVM.util.MKNetConnect;

public class SongInfoQuery extends MKQuery implements MKNetQuery{
	/**
	 * Sent as the "type" request field by the score getters.
	 */
	public static int SONGINFO_QUERY_HIGHESTINFO = 1;
	public static int SONGINFO_QUERY_BEAT = 11;
	
	/**
	 * Becomes 1 when a songInfoThread is constructed and returns to 0 when its run ends on any
	 * path; while it is 1, the score getters return placeholders and start nothing.
	 */
	private int m_NetQuerying = 0;
	private int m_InfoType = QUERYDB_SONG_NAME;
	/**
	 * GetBeatString sets this to 2 when it starts a SingSongThread, and every exit path of that
	 * thread's run sets it back to 1.
	 */
	private int m_BeatThreadStatus = 1;
	/**
	 * Beat data from the last successful reply; null means none has arrived yet or a fresh fetch
	 * is pending.
	 */
	private String m_BeatDataString;	
	
	private String m_Url;
	/**
	 * Last fetched highest-score record; the getters return its fields only when its song index
	 * matches the one asked for.
	 */
	private SongItem m_SongItem = null;

	private Context m_aContext;
	public SongInfoQuery(Context context,MyListener listener,String tokenString){
		super(context,listener,tokenString);
		m_aContext = context;
		m_SongItem = new SongItem();
		m_Url = m_UrlControl.getM_SongInfoUrl();
	}
	
	public class songInfoThread implements Runnable{
		int SongIndex;
		int Cmd;
		public songInfoThread(int cmd,int songIndex){
			SongIndex = songIndex;		
			Cmd = cmd;
			// Set on the caller's thread before start, so a getter called again right away already
			// sees 1 and does not start a duplicate request.
			m_NetQuerying = 1;
		}
		public void run(){
			// Without a network only the flag is cleared and no callback is made, so a caller
			// waiting for code 10 hears nothing.
			if(MKNetConnect.isNetWorkAvailable(m_aContext)){				
				String[] tmpKey = {"type", "songIndex", "t"};
				String[] tmpValue = {String.valueOf(Cmd), String.valueOf(SongIndex), String.valueOf(System.currentTimeMillis())};
				String[] key = {"userid", "uid", "webContent"};
				// The inner parameters, including the current time as "t", are sent as a JSON
				// string AES-encrypted with the token as key.
				String[] value = {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpKey, tmpValue, true), mUserUtil.m_GetToken())};
				int res;
				//json中的status字段为0表示操作失败，errorCode字段为错误信息；否则操作成功。
				//其余字段为所需的其他内容，如果解析成功，根据使用目的调用data通知主界面数据
				String[] jsonKey =  {"status", "errorCode", "score", "userid", "userName"};	
				HttpPostRequest postMobile = new HttpPostRequest();
				res = postMobile.requestHttp(m_Url, key, value);				
				String webContent = postMobile.getWebContext();	
				// Only res 1 with a non-blank body is parsed; anything else is reported as code 31
				// with the res value.
				if(res == 1 && webContent != null && webContent.trim().length() > 0){
						try {
							Json json = new Json();						
							String[] array = json.getJSON(webContent, jsonKey);
							if (array[0].equals("0")) {
								if(array[1].trim().length() > 0){	
									// Each path clears the flag before calling the listener, so
									// the listener may call a getter without being blocked.
									m_NetQuerying = 0;
									myControlUART(1, array[1].trim());
								}else{
									Log.e(TAG,"array[0].equals(0) error");
									m_NetQuerying = 0;
									myControlUART(1, "array[0] = " + array[0]);
								}					
							} else {
								// score and userid are parsed with Integer.valueOf; a non-numeric
								// value throws and reaches the catch below, which reports code 2.
								m_SongItem = new SongItem(SongIndex,Integer.valueOf(array[2]),Integer.valueOf(array[3]),array[4],0);
								// Cleared after the cache is replaced, so a getter called from the
								// code 10 callback finds the new record for SongIndex.
								m_NetQuerying = 0;
								myControlUART(10, SongIndex);
							}
						} catch (Exception e) {							
							e.printStackTrace();
							m_NetQuerying = 0;
							myControlUART(2, e.toString());
						}
				}else{
					m_NetQuerying = 0;
					myControlUART(31, "res = " + res);
				}
			}else{
				m_NetQuerying = 0;
			}
		}
	}
	
	public static String GetSongName(int songIndex){
		return MKLocalDB.getSongInfoString(QUERYDB_SONG_NAME,songIndex);
	}
	
	public static int GetSongProged(int songIndex){
		return MKLocalDB.getSongInfoInt(QUERYDB_SONG_PROGED,songIndex);
	}
	
	/**
	 * Returns -1 while a request is pending or the cache holds another song, and starts a fetch in
	 * the latter case. Example: the cache holds song 5, so a call for 7 starts a thread and
	 * returns -1; after the code 10 callback for 7, the same call returns the score.
	 */
	public int GetSongHighestScore(int songIndex){
		int ret = -1;
		if(m_NetQuerying == 0){
			if(m_SongItem.getM_SongIndex() == songIndex){
				ret = m_SongItem.getM_HighestScore();
			}else{
				new Thread(new songInfoThread(SONGINFO_QUERY_HIGHESTINFO,songIndex)).start();
			}
		}
		return ret;
	}
	
	/**
	 * Same cache rule as GetSongHighestScore, with -1 as the placeholder.
	 */
	public int GetSongHighestUserId(int songIndex){
		int ret = -1;
		if(m_NetQuerying == 0){
			if(m_SongItem.getM_SongIndex() == songIndex){
				ret = m_SongItem.getM_HighestUserId();
			}else{
				new Thread(new songInfoThread(SONGINFO_QUERY_HIGHESTINFO,songIndex)).start();
			}
		}
		return ret;
	}
	
	/**
	 * Same cache rule, with an empty string as the placeholder.
	 */
	public String GetSongHighestUserName(int songIndex){
		String ret ="";
		if(m_NetQuerying == 0){
			if(m_SongItem.getM_SongIndex() == songIndex){
				ret = m_SongItem.getM_HighestUserName();
			}else{
				new Thread(new songInfoThread(SONGINFO_QUERY_HIGHESTINFO,songIndex)).start();
			}
		}
		return ret;
	}
	
	//试唱接口
	public class SingSongThread implements Runnable{		
		private String urlString;
		private int cmd;
		private int songIndex;
		private int score;
		private String tokenString;
		/**
		 * Takes songIndex before the command, the reverse of songInfoThread's order.
		 */
		public SingSongThread(int songIndex, int Cmd, int score, String tokenString){
			this.songIndex = songIndex;
			this.cmd = Cmd;
			this.tokenString = tokenString;
			this.score = score;
			urlString = m_UrlControl.getM_SingSongUrl();
		}		
		public void run() {
			if (MKNetConnect.isNetWorkAvailable(m_aContext)) {				
				String[] tmpKey = {"type", "songIndex", "score", "t"};
				String[] tmpValue = {String.valueOf(cmd), String.valueOf(songIndex), String.valueOf(score), String.valueOf(System.currentTimeMillis())};
				String[] key = {"userid","uid","webContent"};
				String[] value = {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpKey, tmpValue, true), mUserUtil.m_GetToken())};
				//json中的status字段为0表示操作失败，errorCode字段为错误信息；否则操作成功。
				//其余字段为所需的其他内容，如果解析成功，根据使用目的调用data通知主界面数据
				String[] jsonKey =  {"status", "errorCode", "data"};	
				HttpPostRequest postMobile = new HttpPostRequest();
				int res = postMobile.requestHttp(urlString, key, value);
				String webContent = postMobile.getWebContext();			
				if (res == 1 && webContent != null && webContent.trim().length() > 0) {
						try {
							Json json = new Json();
							String[] array = json.getJSON(webContent, jsonKey);							
							if (array[0].equals("0")) {
								m_BeatThreadStatus = 1;
								if(array[1].trim().length() > 0){
									myControlUART(1, array[1].trim(), tokenString);
								}else{
									Log.e(TAG,"array[0].equals(0) error");
									myControlUART(1, "array[0] = " + array[0], tokenString);
								}					
							} else {		
								// Stored before the status is reset and the listener is called, so
								// GetBeatString(false, ...) inside the callback returns it.
								m_BeatDataString = array[2];
								m_BeatThreadStatus = 1;
								myControlUART(10, songIndex, tokenString);
							}
						} catch (Exception e) {							
							e.printStackTrace();
							m_BeatThreadStatus = 1;
							myControlUART(2, e.toString(), tokenString);	
						}
				}else{
					m_BeatThreadStatus = 1;
					// Unlike the other reports in this run, this one and the no-network report use
					// the overload without tokenString.
					myControlUART(31, "res = " + res);
				}
			}else{
				m_BeatThreadStatus = 1;
				// Unlike songInfoThread, a missing network is reported here, as code 31.
				myControlUART(31, "network unavailable");
			}
		}
	} 
	
	/**
	 * Returns cached data only when getNew is false and a reply is stored. Otherwise it starts a
	 * SingSongThread and returns null, so the caller reads the result by calling again after the
	 * code 10 callback.
	 */
	public String GetBeatString(boolean getNew,int type,int songIndex,int score,String tokenString){
		if(getNew)	{
			// Cleared first so that a later call with getNew false cannot return the previous
			// song's data while the new request is pending.
			m_BeatDataString = null;
				m_BeatThreadStatus = 2;
				new Thread(new SingSongThread(songIndex, type, score, tokenString)).start();
		}else if(m_BeatDataString != null){
			return m_BeatDataString;
		}else{
				m_BeatThreadStatus = 2;
				new Thread(new SingSongThread(songIndex, type, score, tokenString)).start();
			}
		return null;
	}
}
