/*
 * Wraps a native local song database behind static calls: each one stages named parameters for a
 * command on one shared JNIService handle, then runs that command with exec. Callers run init,
 * then loadLocalDb with a database path. The m_loaded flag it sets gates the query, song-info,
 * file-path and list or record update calls, which return a fixed default when nothing is loaded.
 * String results are read back from the handle's event parameters, but only after exec returns 0.
 * The final group of methods handles merging locally detected songs: detection and merging go
 * through the native side, then plain file copies and deletes promote, restore or clear the merged
 * database and its cache files.
 */
package com.belnolia.HappyKTVM.module;

import com.belnolia.HappyKTVM.jni.JNIService;
import com.belnolia.HappyKTVM.util.MUtils;

public class MKLocalDB
{
	private static final String TAG = "MKLocalDB";
	private static String m_name = "localdb";
	/**
	 * Single native handle shared by all methods; parameters are staged on it under a command name
	 * before exec runs that command.
	 */
	public static JNIService m_hdle = new JNIService(m_name);
	/**
	 * True only after loadLocalDb saw exec return 0, until unloadLocalDb clears it; gated methods
	 * check it before touching the handle.
	 */
	private static boolean m_loaded = false;
	/**
	 * Command names passed to exec, also used as the keys under which that command's parameters
	 * and returned event values are stored.
	 */
	private static String m_cmdInit = "init";
	private static String m_cmdDeinit = "deinit";
	private static String m_cmdLoad = "load";
	private static String m_cmdUnload = "unload";
	private static String m_cmdQuery = "query";
	private static String m_cmdUpdate = "update";
	private static String m_cmdUpdateRec = "updaterec";
	private static String m_cmdReqPage = "reqpage";
	private static String m_cmdGetReqRec = "getreqrec";
	private static String m_cmdGetSongInf = "getsonginf";
	private static String m_cmdGetFilePath = "getfilepath";
	private static String m_cmdGetVersion = "getversion";
	private static String m_cmdUpdateDev = "updateDev";
	private static String m_cmdDetectLocalSong = "detectlocalsong";
	private static String m_cmdUpdateLocalSong = "updatelocalsong";
	/**
	 * Parameter keys for setCmdPara; the same key is reused under different commands, e.g. type is
	 * set for query, reqpage, getreqrec, getsonginf and getfilepath.
	 */
	private static String m_ParaType = "type";
	private static String m_ParaCmd = "cmd";
	private static String m_ParaSubType = "subtype";
	private static String m_ParaFirstWord = "firstword";
	private static String m_ParaParam = "param";
	private static String m_ParaStart = "start";
	private static String m_ParaCount = "count";
	private static String m_ParaIndex = "index";
	private static String m_ParaValue = "value";
	private static String m_ParaPath = "path";
	private static String m_ParaSongIndex = "songindex";
	private static String m_ParaRecIndex = "recindex";
	private static String m_ParaRandom = "random";
	private static String m_ParaSongName = "songname";
	private static String m_ParaSingerName = "singername";
	private static String m_ParaScore = "score";
	private static String m_ParaTime = "time";
	private static String m_ParaDuration = "duration";
	private static String m_ParaDevPath = "devPath";
	private static String m_ParaDetectDir = "detectdir";
	private static String m_ParaDevId = "devid";
	private static String m_ParaSrcDir = "srcdir";
	private static String m_ParaLstFile = "lstfile";
	private static String m_ParaNameFile = "namefile";
	private static String m_ParaIndexFile = "indexfile";
	private static String m_ParaChkFile = "chkfile";
	private static String m_ParaDBFile = "dbfile";
	private static String m_ParaSrcDBDir = "srcdbdir";
	private static String m_ParaDstDBDir = "dstdbdir";
	private static String m_ParaSrcCnt = "srccnt";
	private static String m_ParaIntelligent = "intelligent";
	private static String m_ParaAccomVol = "accomvol";
	private static String m_ParaVocalVol = "vocalvol";
	private static String m_ParaEcho = "echo";
	private static String m_ParaReverb = "reverb";
	private static String m_ParaTone = "tone";
	private static String m_ParaPercent = "percent";
	private static String m_ParaStartDuet = "startduet";
	private static String m_ParaIntPara1 = "para1";
	private static String m_ParaIntPara2 = "para2";
	private static String m_ParaIntPara3 = "para3";
	private static String m_ParaIntPara4 = "para4";
	private static String m_ParaStrPara1 = "spara1";
	private static String m_ParaStrPara2 = "spara2";
	private static String m_ParaStrPara3 = "spara3";
	private static String m_ParaStrPara4 = "spara4";

	public static int init()
	{
		int nRet = 0;
		nRet = m_hdle.exec(m_cmdInit, null);
		return nRet;
	}

	public static int deinit()
	{
		int nRet = 0;
		nRet = m_hdle.exec(m_cmdDeinit, null);
		return nRet;
	}

	/**
	 * Sets m_loaded from the load result, so a non-zero return leaves every gated call returning
	 * its default. The version is fetched and logged even when loading failed, because getVersion
	 * does not check m_loaded.
	 */
	public static int loadLocalDb(String DbPath)
	{
		int nRet = 0;
		nRet = m_hdle.exec(m_cmdLoad, DbPath);
		m_loaded = (0 == nRet);
		String version = getVersion();
		MyLog.i(TAG, "loadLocalDb end version: " + version);
		return nRet;
	}

	public static int unloadLocalDb()
	{
		int nRet = 0;
		// Cleared before the native unload, so gated calls stop reaching the handle whatever the
		// unload returns.
		m_loaded = false;
		nRet = m_hdle.exec(m_cmdUnload, null);
		return nRet;
	}

	/**
	 * Stages type, subtype, first word and num under query, then runs it; returns 0 without any
	 * native call when nothing is loaded, otherwise the exec result.
	 */
	public static int initDbQuery(int type, int subtype, String szFirstWord, int num)
	{
		int nRet = 0;
		if (!m_loaded)
		{
			return nRet;
		}
		m_hdle.setCmdPara(m_cmdQuery, m_ParaType, String.valueOf(type));
		m_hdle.setCmdPara(m_cmdQuery, m_ParaSubType, String.valueOf(subtype));
		m_hdle.setCmdPara(m_cmdQuery, m_ParaFirstWord, szFirstWord);
		m_hdle.setCmdPara(m_cmdQuery, m_ParaParam, String.valueOf(num));
		nRet = m_hdle.exec(m_cmdQuery, null);
		return nRet;
	}

	/**
	 * Stages type, start and count under reqpage and returns the exec result, or 0 with no native
	 * call when nothing is loaded.
	 */
	public static int initDbQueryRecord(int type, int nStart, int count)
	{
		int nRet = 0;
		if (!m_loaded)
		{
			return nRet;
		}
		m_hdle.setCmdPara(m_cmdReqPage, m_ParaType, String.valueOf(type));
		m_hdle.setCmdPara(m_cmdReqPage, m_ParaStart, String.valueOf(nStart));
		m_hdle.setCmdPara(m_cmdReqPage, m_ParaCount, String.valueOf(count));
		nRet = m_hdle.exec(m_cmdReqPage, null);
		return nRet;
	}

	/**
	 * Reads the value event parameter only when exec returns 0; a failed call or a null value
	 * yields the string 0, so the result is never null.
	 */
	public static String getVersion()
	{
		String szVer = null;
		if (0 == m_hdle.exec(m_cmdGetVersion, null))
		{
			szVer = m_hdle.getEventParaValue(m_cmdGetVersion, m_ParaValue);
		}

		if (szVer == null)
		{
			szVer = "0";
		}

		return szVer;
	}

	/**
	 * The param flag 0 selects the integer form of getreqrec: the exec return value itself is the
	 * answer, and 0 is also what an unloaded database yields.
	 */
	public static int getDbQueryInt(int type, int subtype, int nIndex)
	{
		int ret = 0;
		if (!m_loaded)
		{
			return 0;
		}
		m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaType, String.valueOf(type));
		m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaSubType, String.valueOf(subtype));
		m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaIndex, String.valueOf(nIndex));
		m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaParam, String.valueOf(0));
		ret = m_hdle.exec(m_cmdGetReqRec, null);
		return ret;
	}

	/**
	 * Same request with param 1, the string form; the text comes from the value event parameter,
	 * and an empty string is returned when unloaded or when exec is non-zero.
	 */
	public static String getDbQueryString(int type, int subtype, int nIndex)
	{
		String szStr = "";
		if (!m_loaded)
		{
			return szStr;
		}
		m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaType, String.valueOf(type));
		m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaSubType, String.valueOf(subtype));
		m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaIndex, String.valueOf(nIndex));
		m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaParam, String.valueOf(1));
		if (0 == m_hdle.exec(m_cmdGetReqRec, null))
		{
			szStr = m_hdle.getEventParaValue(m_cmdGetReqRec, m_ParaValue);
		}
		return szStr;
	}

	/**
	 * Integer form of getsonginf (param 0): the exec return value is the answer, and 0 is returned
	 * when nothing is loaded.
	 */
	public static int getSongInfoInt(int type, int nSongIndex)
	{
		int ret = 0;
		if (!m_loaded)
		{
			return 0;
		}
		m_hdle.setCmdPara(m_cmdGetSongInf, m_ParaType, String.valueOf(type));
		m_hdle.setCmdPara(m_cmdGetSongInf, m_ParaSongIndex, String.valueOf(nSongIndex));
		m_hdle.setCmdPara(m_cmdGetSongInf, m_ParaParam, String.valueOf(0));
		ret = m_hdle.exec(m_cmdGetSongInf, null);
		return ret;
	}

	/**
	 * String form of getsonginf (param 1): the text is read from the value event parameter, with
	 * an empty string when unloaded or when exec is non-zero.
	 */
	public static String getSongInfoString(int type, int nSongIndex)
	{
		String szStr = "";
		if (!m_loaded)
		{
			return szStr;
		}
		m_hdle.setCmdPara(m_cmdGetSongInf, m_ParaType, String.valueOf(type));
		m_hdle.setCmdPara(m_cmdGetSongInf, m_ParaSongIndex, String.valueOf(nSongIndex));
		m_hdle.setCmdPara(m_cmdGetSongInf, m_ParaParam, String.valueOf(1));
		if (0 == m_hdle.exec(m_cmdGetSongInf, null))
		{
			szStr = m_hdle.getEventParaValue(m_cmdGetSongInf, m_ParaValue);
		}
		return szStr;
	}

	/**
	 * Passes four integer and four string arguments unchanged as para1 to para4 and spara1 to
	 * spara4, for the native side to interpret according to type. The result is read from the path
	 * event parameter, not value, and is empty when unloaded or when exec fails.
	 */
	public static String getFilePath(int type, int para1, int para2, int para3, int para4, String spara1,
			String spara2, String spara3, String spara4)
	{
		if (!m_loaded)
		{
			return "";
		}
		m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaType, String.valueOf(type));
		m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaIntPara1, String.valueOf(para1));
		m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaIntPara2, String.valueOf(para2));
		m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaIntPara3, String.valueOf(para3));
		m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaIntPara4, String.valueOf(para4));
		m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaStrPara1, spara1);
		m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaStrPara2, spara2);
		m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaStrPara3, spara3);
		m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaStrPara4, spara4);
		if (0 == m_hdle.exec(m_cmdGetFilePath, null))
		{
			return m_hdle.getEventParaValue(m_cmdGetFilePath, m_ParaPath);
		}
		return "";
	}

	/**
	 * Returns -1 rather than 0 when nothing is loaded; type is sent under the cmd key, not the
	 * type key.
	 */
	public static int devListCmd(int type, String devPath)
	{
		int ret = 0;
		if (!m_loaded)
		{
			return -1;
		}
		m_hdle.setCmdPara(m_cmdUpdateDev, m_ParaCmd, String.valueOf(type));
		m_hdle.setCmdPara(m_cmdUpdateDev, m_ParaDevPath, devPath);
		ret = m_hdle.exec(m_cmdUpdateDev, null);
		return ret;
	}

	/**
	 * Keys are crossed here: cmdType is sent as type, subType as cmd and num under random. Returns
	 * -1 when nothing is loaded.
	 */
	public static int songListCmd(int cmdType, int subType, int songIndex, int num, String songName, String singerName)
	{
		int ret = 0;
		if (!m_loaded)
		{
			return -1;
		}
		m_hdle.setCmdPara(m_cmdUpdate, m_ParaType, String.valueOf(cmdType));
		m_hdle.setCmdPara(m_cmdUpdate, m_ParaCmd, String.valueOf(subType));
		m_hdle.setCmdPara(m_cmdUpdate, m_ParaSongIndex, String.valueOf(songIndex));
		m_hdle.setCmdPara(m_cmdUpdate, m_ParaRandom, String.valueOf(num));
		m_hdle.setCmdPara(m_cmdUpdate, m_ParaSongName, songName);
		m_hdle.setCmdPara(m_cmdUpdate, m_ParaSingerName, singerName);
		ret = m_hdle.exec(m_cmdUpdate, null);
		return ret;
	}

	/**
	 * Sends twelve record fields under updaterec, keyed by song number and record index; returns 0
	 * without a native call when nothing is loaded.
	 */
	public static int updateRecordSongInf(int songNo, int recIdx, int score, int time, int duration, int accomVol,
			int vocalVol, int echo, int reverb, int tone, int percent, int startduet)
	{
		int ret = 0;
		if (!m_loaded)
		{
			return ret;
		}
		m_hdle.setCmdPara(m_cmdUpdateRec, m_ParaSongIndex, String.valueOf(songNo));
		m_hdle.setCmdPara(m_cmdUpdateRec, m_ParaRecIndex, String.valueOf(recIdx));
		m_hdle.setCmdPara(m_cmdUpdateRec, m_ParaScore, String.valueOf(score));
		m_hdle.setCmdPara(m_cmdUpdateRec, m_ParaTime, String.valueOf(time));
		m_hdle.setCmdPara(m_cmdUpdateRec, m_ParaDuration, String.valueOf(duration));
		m_hdle.setCmdPara(m_cmdUpdateRec, m_ParaAccomVol, String.valueOf(accomVol));
		m_hdle.setCmdPara(m_cmdUpdateRec, m_ParaVocalVol, String.valueOf(vocalVol));
		m_hdle.setCmdPara(m_cmdUpdateRec, m_ParaEcho, String.valueOf(echo));
		m_hdle.setCmdPara(m_cmdUpdateRec, m_ParaReverb, String.valueOf(reverb));
		m_hdle.setCmdPara(m_cmdUpdateRec, m_ParaTone, String.valueOf(tone));
		m_hdle.setCmdPara(m_cmdUpdateRec, m_ParaPercent, String.valueOf(percent));
		m_hdle.setCmdPara(m_cmdUpdateRec, m_ParaStartDuet, String.valueOf(startduet));
		ret = m_hdle.exec(m_cmdUpdateRec, null);
		return ret;
	}

	/**
	 * Does not check m_loaded, so it can run before loadLocalDb; the list, name and index file
	 * names are fixed here and the intelligent flag is passed through.
	 */
	public static int detectLocalSong(String srcDbDir, String strDetectDir, int nIntelligent)
	{
		m_hdle.setCmdPara(m_cmdDetectLocalSong, m_ParaSrcDBDir, srcDbDir);
		m_hdle.setCmdPara(m_cmdDetectLocalSong, m_ParaDetectDir, strDetectDir);
		m_hdle.setCmdPara(m_cmdDetectLocalSong, m_ParaLstFile, "SONGLIST.BIN");
		m_hdle.setCmdPara(m_cmdDetectLocalSong, m_ParaNameFile, "SONGNAME.BIN");
		m_hdle.setCmdPara(m_cmdDetectLocalSong, m_ParaIndexFile, "SONGINDEX.BIN");
		m_hdle.setCmdPara(m_cmdDetectLocalSong, m_ParaIntelligent, String.valueOf(nIntelligent));
		int ret = m_hdle.exec(m_cmdDetectLocalSong, null);
		return ret;
	}

	/**
	 * An empty srcDir returns 0 without any native call, and m_loaded is not checked.
	 */
	public static int updateLocalSong(String srcDbDir, String dstDbDir, String[] srcDir)
	{
		int ret = 0;
		if (srcDir.length == 0)
		{
			return ret;
		}
		m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaSrcDBDir, srcDbDir);
		m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaDstDBDir, dstDbDir);
		for (int i = 0; i < srcDir.length; i++)
		{
			// Each source directory gets its own numbered key, e.g. {"/a","/b"} sets srcdir0=/a
			// and srcdir1=/b, and the line below sets srccnt=2.
			m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaSrcDir + String.valueOf(i), srcDir[i]);
		}
		m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaSrcCnt, String.valueOf(srcDir.length));
		m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaLstFile, "SONGLIST.BIN");
		m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaNameFile, "SONGNAME.BIN");
		m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaChkFile, "SONGLIST.CHK");
		m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaDBFile, "skym.db");
		ret = m_hdle.exec(m_cmdUpdateLocalSong, null);
		return ret;
	}

	/**
	 * 结束合并，刷新原始数据库
	 */
	public static boolean flushLocalSongDB(String srcDbDir, String dstDbDir)
	{
		// 把合并后的skym.db复制为skymBig.db
		String mergeDbPath = dstDbDir + "skym.db";
		// Paths are built by plain concatenation, so both directories must end with a separator,
		// e.g. srcDbDir /data/db/ gives /data/db/skymBig.db.
		String dbAfterBackup = srcDbDir + "skymBig.db";
		// Returns false with nothing touched when skymBig.db already has the same content as the
		// merged database, so a repeated flush does not delete the caches again.
		if (MUtils.isFileContentEqual(mergeDbPath, dbAfterBackup))
		{
			return false;
		}
		MUtils.copyFile((dstDbDir + "skym.db"), (srcDbDir + "skymBig.db"));
		// 删除原数据库缓存信息
		String singInfoFilePath = srcDbDir + "song_info_buf.bin";
		MUtils.deleteFile(singInfoFilePath);
		singInfoFilePath = srcDbDir + "singer_info_buf.bin";
		MUtils.deleteFile(singInfoFilePath);
		return true;
	}

	/**
	 * 恢复原始数据库
	 */
	public static boolean recoverOriginalDB(String srcDbDir, String dstDbDir)
	{
		// Returns true only when skymBig.db exists in srcDbDir; in that case both cache files are
		// deleted along with it, otherwise no file is changed.
		String backOriDbPath = srcDbDir + "skymBig.db";
		MyLog.i(TAG, "recoverOriginalDB start");
		// 判断是否备份skymBig.db
		if (MUtils.isFileExist(backOriDbPath))
		{
			// 删除备份数据库
			MUtils.deleteFile(backOriDbPath);
			String singInfoFilePath = srcDbDir + "song_info_buf.bin";
			MUtils.deleteFile(singInfoFilePath);
			singInfoFilePath = srcDbDir + "singer_info_buf.bin";
			MUtils.deleteFile(singInfoFilePath);
			return true;
		} else
		{
			return false;
		}
	}

	public static boolean cleanMergedDB(String srcDbDir)
	{
		// 删除合并后目标数据库
		String backOriDbPath = srcDbDir + "skym.db";
		// Whether skym.db exists in srcDbDir decides everything: if it is absent, the list, check
		// and name files are left in place and false is returned.
		if (MUtils.isFileExist(backOriDbPath))
		{
			MyLog.i(TAG, "cleanMergedDB cleaned");
			MUtils.deleteFile(backOriDbPath);
			MUtils.deleteFile(srcDbDir + "SONGLIST.BIN");
			MUtils.deleteFile(srcDbDir + "SONGLIST.CHK");
			MUtils.deleteFile(srcDbDir + "SONGNAME.BIN");
			return true;
		} else
		{
			return false;
		}
	}
}
