package com.belnolia.HappyKTVM.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnolia.HappyKTVM.domain.HistoryAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号同步记录(本地SQLite表sync_history), 新记录在前
 */
public class SyncHistoryDao extends SQLiteOpenHelper {

	public SyncHistoryDao(Context context) {
		super(context, "sync_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sync_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, devinfo TEXT, synctime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * @param libid 同步的用户ID
	 * @param libname 设备信息
	 */
	public void add(String libid, String libname) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("INSERT INTO sync_history (userid, devinfo, synctime) VALUES (?, ?, ?)",
				new Object[] { libid, libname, System.currentTimeMillis() });
	}

	public List<HistoryAccount> getScrollData(int offset, int maxResult) {
		List<HistoryAccount> list = new ArrayList<HistoryAccount>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT userid, devinfo, synctime FROM sync_history ORDER BY synctime DESC, _id DESC LIMIT ? OFFSET ?",
				new String[] { String.valueOf(maxResult), String.valueOf(offset) });
		while (cursor.moveToNext()) {
			list.add(new HistoryAccount(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
		}
		cursor.close();
		return list;
	}
}
