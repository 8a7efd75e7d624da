package com.belnolia.HappyKTVM.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnolia.HappyKTVM.domain.SongItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地歌库(Res/skym.db，合并后为skymBig.db)的歌名搜索
 */
public class SongDao {
	private String m_DbDir;

	public SongDao(Context context) {
		m_DbDir = context.getFilesDir().getParent() + "/Belnolia/Res";
	}

	private SQLiteDatabase open() {
		File file = new File(m_DbDir, "skymBig.db");
		if (!file.isFile())
			file = new File(m_DbDir, "skym.db");
		if (!file.isFile())
			return null;
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * 按歌名、歌星名或拼音首字母搜索，返回SongItem列表
	 */
	public List<Object> search(String keyword, int offset, int max) {
		List<Object> list = new ArrayList<Object>();
		SQLiteDatabase db = keyword == null || keyword.trim().length() == 0 ? null : open();
		if (db == null)
			return list;
		String kw = keyword.trim();
		Cursor c = db.rawQuery("SELECT id, name, singer FROM song WHERE name LIKE ? OR singer LIKE ? OR pinyin LIKE ?"
				+ " ORDER BY pinyin, id LIMIT ? OFFSET ?", new String[] { "%" + kw + "%", "%" + kw + "%",
				kw.toLowerCase() + "%", String.valueOf(max), String.valueOf(offset) });
		while (c.moveToNext()) {
			list.add(new SongItem(offset + list.size(), c.getInt(0), c.getString(1), c.getString(2), 0, 0, "", 0));
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * 歌名包含name的所有歌曲编号
	 */
	public List<Integer> getSongIdsBySongName(String name) {
		List<Integer> ids = new ArrayList<Integer>();
		SQLiteDatabase db = name == null || name.trim().length() == 0 ? null : open();
		if (db == null)
			return ids;
		Cursor c = db.rawQuery("SELECT id FROM song WHERE name LIKE ? ORDER BY id", new String[] { "%" + name.trim() + "%" });
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		db.close();
		return ids;
	}
}
