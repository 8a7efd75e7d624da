package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;

import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.SongService;

/**
 * The player screens' access to the local song DB (through SongService) and to the song URLs:
 * song file paths, the record entry of each take, played and saved songs.
 */
public class PlayerQuery extends MKQuery {

	public PlayerQuery(Context context, MyListener listener) {
		super(context, listener, "player");
	}

	/** flag 0 = main track, 1 = duet track. Never null. */
	public String m_GetSongPath(int songIndex, int flag) {
		String path = SongService.getSongFilePath(SongService.REQ_PATH_SONGPATH, songIndex, flag);
		return path == null ? "" : path;
	}

	/** Where the song file is served, for songs not on the phone. */
	public String m_GetSongUrl(int songIndex) {
		return m_UrlControl.GetMusUrl(songIndex);
	}

	/** Adds a record entry for a new take and returns the path to record it to. */
	public String m_AddRecordSong(int songIndex, int onlyIndex, int duetFrom, String songName, String singerName,
			String userName, String psTitle) {
		String path = SongService.m_AddRecordSong(songIndex, onlyIndex, duetFrom, songName, singerName, userName, psTitle);
		return path == null ? "" : path;
	}

	/** Adds the song to the sing history. */
	public void m_AddMyPlayedSong(int songIndex, String songName, String singerName) {
		SongService.m_AddHistorySong(songIndex, songName, singerName);
	}

	/** Adds a saved (downloaded) song to my songs. */
	public void m_AddMySong(int songIndex, int random) {
		SongService.m_AddMySong(songIndex, random);
	}

	/**
	 * Drops the record entry of the take just sung. Index -1, as for updaterec, stands for the
	 * record added last.
	 */
	public void m_DeleteLastRecordSong() {
		SongService.m_DeleteRecordSong(-1);
	}

	/** -1 leaves a value as it is; songIndex = recIndex = -1 is the record added last. */
	public void m_UpdateRecordSongInfo(int songIndex, int recIndex, int score, long time, int duration,
			int accomVol, int vocalVol, int echo, int reverb, int tone, int percent, int startDuet) {
		SongService.m_UpdateRecSongInfo(songIndex, recIndex, score, time, duration, accomVol, vocalVol, echo,
				reverb, tone, percent, startDuet);
	}
}
