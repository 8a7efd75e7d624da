/*
 * Builds, for each kind of playback request, an ordered list of label and string-value pairs
 * (MKActivityInfo entries) naming the song path, recording or download path, play type, path type,
 * command, display name, indices and user name. Several entry points are thin wrappers:
 * PlayKKSelectSong, PlayRandomListen and the single-path PlayMyTogetherSong all go through
 * PlayNetSong with fixed arguments, and PlayMyRecSong forwards unchanged to PlayRecSong. Every
 * method is static, shares no state and starts from a fresh list, so calls may come in any order.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.app.Activity;

import com.belnolia.HappyKTVM.widget.MKActivityManager;

import java.util.ArrayList;

/**
 * Holds only static methods and no fields; the labels are plain string literals repeated in each
 * method, so renaming one means changing every method that adds it.
 */
public class IMKPlayerInterface {
	
	/**
	 * Passes urlpath as the song path with no download or cache path, so those two entries hold
	 * null; songindex 5 and shareindex 2 become the strings "5" and "2".
	 */
	public static void PlayKKSelectSong(int formid,Activity act,
			String urlpath,int songindex,int shareindex) {
		PlayNetSong(formid, act,urlpath, null, null, 1,songindex,shareindex);		
	}
	
	/**
	 * No song path is given, so the song path entry holds null, and both index entries read "0".
	 */
	public static void PlayRandomListen(int formid,Activity act){
		PlayNetSong(formid, act,null, null, null, 2,0,0);		
	}
	
	/**
	 * Uses savepath as the song path and -1 for both indices, so the index entries read "-1".
	 */
	public static void PlayMyTogetherSong(int formid,Activity act,
			String savepath){
		PlayNetSong(formid, act, savepath, null, null, 0,-1,-1);		
	}
	
	public static void PlayMyRecSong(int formid,Activity act,int playindex,
			String bkpath,String recpath){
		PlayRecSong(formid, act, playindex, bkpath, recpath);	
	}
	
	/**
	 * Builds seven entries in the order type "together", command, index, name, song path, share
	 * index, user name; the shared song URL goes under the song path label, and no path-type or
	 * record-path entry is added.
	 */
	public static void PlayMyTogetherSong(int formid,Activity act,
			int playindex, String songname,
			int shareindex, String sharesongurl, String nickName ){
		ArrayList<MKActivityManager.MKActivityInfo> list = new ArrayList<MKActivityManager.MKActivityInfo>();
		
		MKActivityManager.MKActivityInfo mk = new MKActivityManager.MKActivityInfo();
		mk.label = "MK_MSG_CUR_PLAYTYPE";
		mk.info_string = "together";
		list.add(mk);
		
		MKActivityManager.MKActivityInfo mk2 = new MKActivityManager.MKActivityInfo();
		mk2.label = "MK_MSG_CUR_PLAYCMD";
		mk2.info_string = "play";
		list.add(mk2);
		
		MKActivityManager.MKActivityInfo mk3 = new MKActivityManager.MKActivityInfo();
		mk3.label = "MK_MSG_CUR_PLAYINDEX";
		mk3.info_string = (playindex + "");
		list.add(mk3);
		
		MKActivityManager.MKActivityInfo mk4 = new MKActivityManager.MKActivityInfo();
		mk4.label = "MK_MSG_CUR_PLAYNAME";
		mk4.info_string = songname;
		list.add(mk4);
		
		MKActivityManager.MKActivityInfo mk5 = new MKActivityManager.MKActivityInfo();
		mk5.label = "MK_MSG_CUR_SONGPATH";
		mk5.info_string = sharesongurl;
		list.add(mk5);
		
		// Entries are kept in insertion order, not variable-number order, so the share index comes
		// before the user name.
		MKActivityManager.MKActivityInfo mk7 = new MKActivityManager.MKActivityInfo();
		mk7.label = "MK_MSG_CUR_PLAYSHAREINDEX";
		mk7.info_string = (shareindex + "");
		list.add(mk7);
		
		MKActivityManager.MKActivityInfo mk6 = new MKActivityManager.MKActivityInfo();
		mk6.label = "MK_MSG_CUR_USERNAME";
		mk6.info_string = nickName;
		list.add(mk6);
	}
	
	/**
	 * Adds only the play type "normal" and the "play" command, with no path, name or index
	 * entries.
	 */
	public static void PlayNextSong(int formid,Activity act){
		ArrayList<MKActivityManager.MKActivityInfo> list = new ArrayList<MKActivityManager.MKActivityInfo>();
		
		MKActivityManager.MKActivityInfo mk = new MKActivityManager.MKActivityInfo();
		mk.label = "MK_MSG_CUR_PLAYTYPE";
		mk.info_string = "normal";
		list.add(mk);
		
		MKActivityManager.MKActivityInfo mk2 = new MKActivityManager.MKActivityInfo();
		mk2.label = "MK_MSG_CUR_PLAYCMD";
		mk2.info_string = "play";
		list.add(mk2);
	}
	
	/**
	 * Yields five entries, or six when recpath is non-null, with path type "local" and play type
	 * "normal".
	 */
	public static void PlayLocalSong(int formid,Activity act,
			String bkpath,String recpath,String songname) {		
		ArrayList<MKActivityManager.MKActivityInfo> list = new ArrayList<MKActivityManager.MKActivityInfo>();
		list.clear();
		MKActivityManager.MKActivityInfo mk = new MKActivityManager.MKActivityInfo();
		mk.label = "MK_MSG_CUR_SONGPATH";
		mk.info_string = bkpath;
		list.add(mk);
		
		// A null recpath leaves the record path entry out entirely, unlike PlayRecSong and
		// PlayNetSong, which always add it even when its value is null.
		if(recpath != null)
		{
			MKActivityManager.MKActivityInfo mk3 = new MKActivityManager.MKActivityInfo();
			mk3.label = "MK_MSG_CUR_RECPATH";
			mk3.info_string = recpath;
			list.add(mk3);
		}
		
		MKActivityManager.MKActivityInfo mk4 = new MKActivityManager.MKActivityInfo();
		mk4.label = "MK_MSG_CUR_PLAYTYPE";
		mk4.info_string = "normal";
		list.add(mk4);
		
		MKActivityManager.MKActivityInfo mk5 = new MKActivityManager.MKActivityInfo();
		mk5.label = "MK_MSG_CUR_SONGPATHTYPE";
		mk5.info_string = "local";
		list.add(mk5);
		
		
		MKActivityManager.MKActivityInfo mk2 = new MKActivityManager.MKActivityInfo();
		mk2.label = "MK_MSG_CUR_PLAYCMD";
		mk2.info_string = "play";
		list.add(mk2);
		
		MKActivityManager.MKActivityInfo mk6 = new MKActivityManager.MKActivityInfo();
		mk6.label = "MK_MSG_CUR_PLAYNAME";
		// The play name entry carries the song title in this method.
		mk6.info_string = songname;
		list.add(mk6);
	}
	
	/**
	 * Always adds seven entries: both paths, play type "playrec", path type "local", the command,
	 * an empty name and the index.
	 */
	public static void PlayRecSong(int formid,Activity act,int playindex,
			String bkpath,String recpath) {		
		ArrayList<MKActivityManager.MKActivityInfo> list = new ArrayList<MKActivityManager.MKActivityInfo>();
		list.clear();
		MKActivityManager.MKActivityInfo mk = new MKActivityManager.MKActivityInfo();
		mk.label = "MK_MSG_CUR_SONGPATH";
		mk.info_string = bkpath;
		list.add(mk);
		
		MKActivityManager.MKActivityInfo mk3 = new MKActivityManager.MKActivityInfo();
		mk3.label = "MK_MSG_CUR_RECPATH";
		mk3.info_string = recpath;
		list.add(mk3);
		
		MKActivityManager.MKActivityInfo mk4 = new MKActivityManager.MKActivityInfo();
		mk4.label = "MK_MSG_CUR_PLAYTYPE";
		mk4.info_string = "playrec";
		list.add(mk4);
		
		MKActivityManager.MKActivityInfo mk5 = new MKActivityManager.MKActivityInfo();
		mk5.label = "MK_MSG_CUR_SONGPATHTYPE";
		mk5.info_string = "local";
		list.add(mk5);
		
		
		MKActivityManager.MKActivityInfo mk2 = new MKActivityManager.MKActivityInfo();
		mk2.label = "MK_MSG_CUR_PLAYCMD";
		mk2.info_string = "play";
		list.add(mk2);
		
		MKActivityManager.MKActivityInfo mk6 = new MKActivityManager.MKActivityInfo();
		mk6.label = "MK_MSG_CUR_PLAYNAME";
		// The name is the empty string here, not a song title.
		mk6.info_string = "";
		list.add(mk6);

		MKActivityManager.MKActivityInfo mk7 = new MKActivityManager.MKActivityInfo();
		mk7.label = "MK_MSG_CUR_PLAYINDEX";
		mk7.info_string = (playindex + "");
		list.add(mk7);
	}
	
	/**
	 * Always adds nine entries with path type "net" and play type "normal"; the type argument is
	 * not read, so callers that pass 0, 1 or 2 get the same play type.
	 */
	public static void PlayNetSong(int formid,Activity act,
			String songpath,String downloadpath,String songCache,
			int type,int playindex,int shareindex) {		
		ArrayList<MKActivityManager.MKActivityInfo> list = new ArrayList<MKActivityManager.MKActivityInfo>();
		list.clear();
		MKActivityManager.MKActivityInfo mk = new MKActivityManager.MKActivityInfo();
		mk.label = "MK_MSG_CUR_SONGPATH";
		mk.info_string = songpath;
		list.add(mk);
		
		MKActivityManager.MKActivityInfo mk2 = new MKActivityManager.MKActivityInfo();
		// The download path is stored under the record path label, and the next entry stores
		// songCache under its own cache label.
		mk2.label = "MK_MSG_CUR_RECPATH";
		mk2.info_string = downloadpath;
		list.add(mk2);
		
		MKActivityManager.MKActivityInfo mk7 = new MKActivityManager.MKActivityInfo();
		mk7.label = "MK_MSG_CUR_SONGCACHEPATH";
		mk7.info_string = songCache;
		list.add(mk7);
		
		MKActivityManager.MKActivityInfo mk3 = new MKActivityManager.MKActivityInfo();
		mk3.label = "MK_MSG_CUR_PLAYTYPE";
		mk3.info_string = "normal";
		list.add(mk3);
		
		MKActivityManager.MKActivityInfo mk4 = new MKActivityManager.MKActivityInfo();
		mk4.label = "MK_MSG_CUR_SONGPATHTYPE";
		mk4.info_string = "net";
		list.add(mk4);
		
		MKActivityManager.MKActivityInfo mk5 = new MKActivityManager.MKActivityInfo();
		mk5.label = "MK_MSG_CUR_PLAYCMD";
		mk5.info_string = "play";
		list.add(mk5);
		
		MKActivityManager.MKActivityInfo mk6 = new MKActivityManager.MKActivityInfo();
		mk6.label = "MK_MSG_CUR_PLAYNAME";
		mk6.info_string = "";
		list.add(mk6);

		MKActivityManager.MKActivityInfo mk8 = new MKActivityManager.MKActivityInfo();
		mk8.label = "MK_MSG_CUR_PLAYINDEX";
		// Indices are turned into decimal strings by concatenation, so playindex -1 becomes "-1"
		// and 12 becomes "12".
		mk8.info_string = (playindex + "");
		list.add(mk8);

		MKActivityManager.MKActivityInfo mk9 = new MKActivityManager.MKActivityInfo();
		mk9.label = "MK_MSG_CUR_PLAYSHAREINDEX";
		mk9.info_string = (shareindex + "");
		list.add(mk9);
	}
}
