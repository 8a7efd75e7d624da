/*
 * Lists songs from the device media store, giving title, artist, file path and duration for each.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.belnolia.HappyKTVM.domain.LocalSong;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机媒体库中的音乐文件
 */
public class AudioUtils {

	public static List<LocalSong> getAllSongs(Context context) {
		List<LocalSong> songs = new ArrayList<LocalSong>();
		// Only rows flagged as music, sorted by title; the projection order fixes the column
		// indexes 0 to 3 read below.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION },
				MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE);
		// A null cursor gives an empty list.
		if (cursor == null) {
			return songs;
		}
		while (cursor.moveToNext()) {
			songs.add(new LocalSong(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
		}
		cursor.close();
		return songs;
	}
}
