/*
 * Thin static wrappers over MKLocalDB. Each method fixes a list or path type and a command, fills
 * the unused slots with 0 or empty strings, and returns MKLocalDB's result unchanged: a file path
 * string for the path getters and an int for the list commands.
 */
package com.belnolia.HappyKTVM.module;

public class SongService {
	/**
	 * The numbers overlap: 1 means add here, but it is also REQ_LIST_PROG and REQ_PATH_SONGPATH,
	 * so the argument position decides the meaning.
	 */
	public static int REQ_CMD_ADD = 1; //曲目列表命令：添加一首歌
	public static int REQ_CMD_DELETE = 2; //曲目列表命令：删除一首歌
	public static int REQ_CMD_TOP = 3; //曲目列表命令：置顶
	public static int REQ_CMD_UPLOAD = 4; //曲目列表命令：上传录音
	public static int REQ_CMD_SET_MAX = 5; //我的歌曲命令：设置最大录音数
	public static int REQ_CMD_DELETE_ALL = 6; //我的歌曲命令：删除所有录音
	public static int REQ_CMD_GETCOUNT = 10; //节目列表命令： 取列表个数
	public static int REQ_CMD_ADD_TOP = 11; //节目列表命令：添加一个歌曲到顶部
	
	public static final int REQ_LIST_PROG = 1; //取已点节目列表
	public static final int REQ_LIST_REC_SONG = 2; //取歌曲接唱列表
	public static final int REQ_LIST_REC_VIDEO =3; //取视频接唱列表
	public static final int REQ_LIST_HISTORY = 4; //取演唱历史列表
	public static final int REQ_LIST_MY_SONG = 5; //取我的歌曲（自录自唱列表）
	
	public static final int REQ_PATH_SONGPATH = 1; //取歌曲路径
	public static final int REQ_PATH_ADD_REC = 2; //添加一个接唱节目后获取目标录音文件的路径
	public static final int REQ_PATH_RECPATH_BY_INDEX = 3; //通过录音文件索引获取录音文件路径
	public static final int REQ_PATH_RECMP3PATH_BY_INDEX = 4; //通过录音文件索引获取录音文件MP3路径
	public static final int REQ_PATH_BGVPATH = 5; //通过索引获取背景视频文件路径
	
	/*
	 * 取得歌曲文件路径，参数：
	 * Type ：SongService.REQ_PATH_xxx
	 * index ：歌曲索引
	 * flag :分别表示主讯道还是副讯道歌曲
	 * 返回：""或歌曲文件路径串
	 */
	public static String getSongFilePath(int Type,int index,int flag){
		// Type, index and flag are passed through. The record-only slots are zero and empty here,
		// and m_AddRecordSong is the method that fills them.
		return MKLocalDB.getFilePath(Type, index, flag, 0, 0, "", "", "", "");
	}
	
	/*
	 * 取得录音文件的路径,取得此路径后可以录下文件，
	 * 注意：录音结束后一定要调用 m_UpdateRecSongInfo来保存录音相关的参数
	 * 参数: songndx :歌曲索引
	 * onlyIndex ：在MainActivity中本地唯一的录音文件索引，保存在列表项中
	 * 返回：""或歌曲文件路径串
	 */	
	public static String m_AddRecordSong(int songndx,int onlyIndex,int DuetFrom,String SongName,String SingerName,String userName,String PsTitle){
		// songndx goes in the index slot and flag is 0. The returned path is where the caller
		// records, and the same onlyIndex later keys m_UpdateRecSongInfo and m_DeleteRecordSong.
		return MKLocalDB.getFilePath(REQ_PATH_ADD_REC, songndx, 0, onlyIndex, DuetFrom, SongName, SingerName,userName, PsTitle);
	}
	
	
	public static int m_UpdateRecSongInfo(int onlyIndex,int flag,
			int dura,
			long starttime,
			long startmsec,
			int accomVolume,
			int songVolume,//人声音量
			int echoVolume,//混响值
			int bandaid,//耳返
			int tone ,//音调
			int Percent ,//伴奏百分比
			int startPos//竞唱时的开始位置	
			){
		// Both long times are narrowed to int, which keeps only the low 32 bits. For example,
		// 2147483648L becomes -2147483648, so a value must fit in an int to arrive intact.
		return MKLocalDB.updateRecordSongInf(onlyIndex, flag, dura, (int)starttime, (int)startmsec, accomVolume, songVolume,
				echoVolume, bandaid, tone,Percent,startPos);
	}

	public static int m_DeleteRecordSong(int onlyIndex){
		// Deletes by onlyIndex from the recorded-song list, not from the my-song list.
		return MKLocalDB.songListCmd(REQ_LIST_REC_SONG, REQ_CMD_DELETE, onlyIndex, 0, "", "");
	}
	
	public static int m_AddProgSong(int songIndex,int isRec,String singer,String singerhead){
		return MKLocalDB.songListCmd(REQ_LIST_PROG, REQ_CMD_ADD, songIndex, isRec, singer,singerhead);
	}
	
	public static int m_AddProgSongTop(int songIndex,int isRec,String singer,String singerhead){
		return MKLocalDB.songListCmd(REQ_LIST_PROG, REQ_CMD_ADD_TOP, songIndex,isRec, singer,singerhead);
	}
	
	public static int m_DeleteProgSong(int songIndex,int isRec){
		return MKLocalDB.songListCmd(REQ_LIST_PROG, REQ_CMD_DELETE, songIndex,isRec, "","");
	}
	
	public static int m_DeleteHistorySong(int songIndex,int isRec){
		return MKLocalDB.songListCmd(REQ_LIST_HISTORY, REQ_CMD_DELETE, songIndex,isRec, "", "");
	}
	

	public static int m_TopProgSong(int songIndex,int isRec){
		return MKLocalDB.songListCmd(REQ_LIST_PROG, REQ_CMD_TOP, songIndex, isRec,"","");
	}
	
	public static int m_AddHistorySong(int songIndex,String singer,String singerhead){
		return MKLocalDB.songListCmd(REQ_LIST_HISTORY, REQ_CMD_ADD, songIndex,0, singer, singerhead);
	}
	
	public static int m_GetProgSongCount(){
		// A count needs no index or isRec, so zeros are sent, and the count comes back as the
		// return value.
		return MKLocalDB.songListCmd(REQ_LIST_PROG, REQ_CMD_GETCOUNT, 0, 0,"","");
	}

	public static int m_AddMySong(int songIndex,int random){
		// random travels in the slot that the other commands use for isRec.
		return MKLocalDB.songListCmd(REQ_LIST_MY_SONG, REQ_CMD_ADD, songIndex, random,"","");
	}
	
	public static int m_SetMySongMax(int max){
		// max travels in the index slot.
		return MKLocalDB.songListCmd(REQ_LIST_MY_SONG, REQ_CMD_SET_MAX, max, 0,"","");
	}
	
	public static int m_DeleteMySongAll(){
		return MKLocalDB.songListCmd(REQ_LIST_MY_SONG, REQ_CMD_DELETE_ALL, 0, 0,"","");
	}
}
