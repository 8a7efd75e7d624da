package com.belnolia.HappyKTVM.jni;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the native engine's "localdb" module (song catalogue and the user's lists). The
 * catalogue is the SQLite file skym.db (skymBig.db when present) of the directory given to "load";
 * the queued, history, recording and my-song lists are kept in userlist.db beside it. Each list
 * type keeps its own last query result and its own page window, because calls interleave.
 * A row is a map from the engine's field codes (MKQuery.QUERYDB_*) to values.
 */
public class LocalDbModule implements JNIService.Module {

	private static final int F_NAME = 1, F_INDEX = 2, F_PROGED = 4, F_RANDOM = 5, F_RECINDEX = 6, F_SCORE = 7,
			F_TIME = 8, F_DURATION = 9, F_PATH = 10, F_USERID = 14, F_MVFLAG = 15, F_CAMERAFLAG = 16, F_PERCENT = 17,
			F_DUETFROM = 18, F_USERNAME = 19, F_SINGER_INDEX = 20, F_SINGER_NAME = 21, F_SINGER_TOTAL = 22,
			F_SINGER_MD5 = 23, F_SEARCH_TYPE = 30, F_DEV_UPDATED = 40, F_DEV_PATH = 41, F_DEV_TOTAL = 42,
			F_ACCOMVOL = 50, F_VOCALVOL = 51, F_ECHO = 52, F_REVERB = 53, F_TONE = 54, F_STARTDUET = 55;

	/** updaterec keys in the order of fields F_SCORE .. F_STARTDUET of the rec table. */
	private static final String[] REC_KEYS = { "score", "time", "duration", "accomvol", "vocalvol", "echo", "reverb",
			"tone", "percent", "startduet" };

	private SQLiteDatabase m_db;
	private SQLiteDatabase m_list;
	private String m_dir = "";
	private String m_root = "";
	private int m_lastRec = -1;
	private int m_mySongMax = 0;
	private final List<String> m_devs = new ArrayList<String>();
	private final Map<Integer, List<Map<Integer, Object>>> m_results = new HashMap<Integer, List<Map<Integer, Object>>>();
	private final Map<Integer, List<Map<Integer, Object>>> m_windows = new HashMap<Integer, List<Map<Integer, Object>>>();

	@Override
	public synchronized int exec(JNIService s, String cmd, String arg) {
		try {
			if ("init".equals(cmd))
				return 0;
			if ("load".equals(cmd))
				return load(arg);
			if ("unload".equals(cmd) || "deinit".equals(cmd)) {
				close();
				return 0;
			}
			if ("getversion".equals(cmd)) {
				if (m_db == null)
					return -1;
				s.setEventPara(cmd, "value", str(m_db, "SELECT value FROM info WHERE key='version'"));
				return 0;
			}
			if ("updateDev".equals(cmd))
				return updateDev(num(s, cmd, "cmd"), s.getCmdParaValue(cmd, "devPath"));
			if (m_db == null)
				return -1;
			if ("query".equals(cmd))
				return query(num(s, cmd, "type"), num(s, cmd, "subtype"), s.getCmdParaValue(cmd, "firstword"),
						num(s, cmd, "param"));
			if ("reqpage".equals(cmd))
				return reqpage(num(s, cmd, "type"), num(s, cmd, "start"), num(s, cmd, "count"));
			if ("getreqrec".equals(cmd)) {
				List<Map<Integer, Object>> win = m_windows.get(num(s, cmd, "type"));
				int index = num(s, cmd, "index");
				return answer(s, cmd, win != null && index >= 0 && index < win.size() ? win.get(index) : null,
						num(s, cmd, "subtype"), num(s, cmd, "param"));
			}
			if ("getsonginf".equals(cmd)) {
				List<Map<Integer, Object>> rows = songs("id=?", new String[] { String.valueOf(num(s, cmd, "songindex")) });
				return answer(s, cmd, rows.isEmpty() ? null : rows.get(0), num(s, cmd, "type"), num(s, cmd, "param"));
			}
			if ("getfilepath".equals(cmd)) {
				String path = filePath(s, cmd);
				if (path == null)
					return -1;
				s.setEventPara(cmd, "path", path);
				return 0;
			}
			if ("update".equals(cmd))
				return update(num(s, cmd, "type"), num(s, cmd, "cmd"), num(s, cmd, "songindex"), num(s, cmd, "random"),
						s.getCmdParaValue(cmd, "songname"), s.getCmdParaValue(cmd, "singername"));
			if ("updaterec".equals(cmd))
				return updateRec(s, cmd);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return -1;
	}

	private static int num(JNIService s, String cmd, String key) {
		String v = s.getCmdParaValue(cmd, key);
		try {
			return v == null ? 0 : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** param 0: the int field is the result; param 1: the text goes to event "value", result 0. */
	private static int answer(JNIService s, String cmd, Map<Integer, Object> row, int field, int param) {
		if (row == null) {
			s.setEventPara(cmd, "value", "");
			return param == 0 ? 0 : -1;
		}
		Object v = row.get(field);
		if (param != 0) {
			s.setEventPara(cmd, "value", v == null ? "" : String.valueOf(v));
			return 0;
		}
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	private int load(String dir) {
		close();
		if (dir == null)
			return -1;
		while (dir.length() > 1 && dir.endsWith("/"))
			dir = dir.substring(0, dir.length() - 1);
		m_dir = dir;
		File file = new File(dir, "skymBig.db");
		if (!file.isFile())
			file = new File(dir, "skym.db");
		if (!file.isFile())
			return -1;
		m_db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		m_list = SQLiteDatabase.openOrCreateDatabase(new File(dir, "userlist.db"), null);
		m_list.execSQL("CREATE TABLE IF NOT EXISTS prog(id INTEGER PRIMARY KEY AUTOINCREMENT, pos INTEGER, songindex INTEGER,"
				+ " random INTEGER, songname TEXT, singername TEXT, username TEXT, userid TEXT)");
		m_list.execSQL("CREATE TABLE IF NOT EXISTS history(id INTEGER PRIMARY KEY AUTOINCREMENT, songindex INTEGER,"
				+ " random INTEGER, songname TEXT, singername TEXT)");
		m_list.execSQL("CREATE TABLE IF NOT EXISTS mysong(id INTEGER PRIMARY KEY AUTOINCREMENT, songindex INTEGER, random INTEGER)");
		m_list.execSQL("CREATE TABLE IF NOT EXISTS rec(recindex INTEGER PRIMARY KEY AUTOINCREMENT, songindex INTEGER,"
				+ " songname TEXT, singername TEXT, userid TEXT, songpath TEXT, duetfrom INTEGER, mvflag INTEGER DEFAULT 0,"
				+ " cameraflag INTEGER DEFAULT 0, score INTEGER DEFAULT 0, time INTEGER DEFAULT 0, duration INTEGER DEFAULT 0,"
				+ " accomvol INTEGER DEFAULT 0, vocalvol INTEGER DEFAULT 0, echo INTEGER DEFAULT 0, reverb INTEGER DEFAULT 0,"
				+ " tone INTEGER DEFAULT 0, percent INTEGER DEFAULT -1, startduet INTEGER DEFAULT 0)");
		return 0;
	}

	private void close() {
		if (m_db != null)
			m_db.close();
		if (m_list != null)
			m_list.close();
		m_db = null;
		m_list = null;
		m_results.clear();
		m_windows.clear();
	}

	private int updateDev(int cmd, String path) {
		if (path == null)
			return -1;
		if (cmd == 2 && !m_devs.contains(path))
			m_devs.add(path);
		else if (cmd == 4)
			m_root = path;
		else if (cmd == 3)
			m_devs.remove(path);
		return 0;
	}

	private String root() {
		return m_root.length() > 0 ? m_root : m_dir;
	}

	private int query(int type, int subtype, String firstword, int param) {
		String word = firstword == null ? "" : firstword.trim();
		List<Map<Integer, Object>> rows;
		switch (type) {
		case 1: // singers: subtype 7 male, 8 female, 9 band, 10 all
			rows = singers("(? = '10' OR type=?) AND (pinyin LIKE ? OR name LIKE ?)", new String[] {
					String.valueOf(subtype), String.valueOf(subtype), word.toLowerCase() + "%", word + "%" });
			break;
		case 2: // songs of one singer
			rows = songs("singer_id=?", new String[] { String.valueOf(param) });
			break;
		case 6: // songs by pinyin initials
			rows = songs("pinyin LIKE ?", new String[] { word.toLowerCase() + "%" });
			break;
		case 9: // category songs: 1 pop, 2 folk, 3 red, 4 children, 5 opera, 6 movies, 7 old
			rows = songs("category=?", new String[] { String.valueOf(subtype) });
			break;
		case 11: // recordings: subtype 1 audio, 2 video
			rows = recs(subtype == 2 ? "cameraflag<>0 OR mvflag<>0" : "cameraflag=0 AND mvflag=0");
			break;
		case 19: // recordings being uploaded
			rows = recs("percent>0 AND percent<100");
			break;
		case 30:
			rows = prog();
			break;
		case 32:
			rows = history();
			break;
		case 33: // songs already on this device
			rows = new ArrayList<Map<Integer, Object>>();
			for (Map<Integer, Object> row : songs("1=1", null))
				if (new File(songPath((Integer) row.get(F_INDEX), 0)).isFile())
					rows.add(row);
			break;
		case 34: // search: songs, then singers
			if (word.length() == 0) {
				rows = new ArrayList<Map<Integer, Object>>();
				break;
			}
			String[] args = new String[] { "%" + word + "%", word.toLowerCase() + "%" };
			rows = songs("name LIKE ? OR pinyin LIKE ?", args);
			for (Map<Integer, Object> row : rows)
				row.put(F_SEARCH_TYPE, 1);
			for (Map<Integer, Object> row : singers("name LIKE ? OR pinyin LIKE ?", args)) {
				row.put(F_SEARCH_TYPE, 2);
				rows.add(row);
			}
			break;
		case 40:
			rows = new ArrayList<Map<Integer, Object>>();
			for (String dev : m_devs) {
				Map<Integer, Object> row = new HashMap<Integer, Object>();
				row.put(F_DEV_PATH, dev);
				row.put(F_DEV_TOTAL, countFiles(new File(dev, "Song")) + countFiles(new File(dev, "LocalSong")));
				row.put(F_DEV_UPDATED, 1);
				rows.add(row);
			}
			break;
		default:
			rows = new ArrayList<Map<Integer, Object>>();
			break;
		}
		m_results.put(type, rows);
		// The window starts at row 0, so rows can be read right after the query (device list).
		m_windows.put(type, rows);
		return rows.size();
	}

	private int reqpage(int type, int start, int count) {
		if (m_results.containsKey(type) && (type == 30 || type == 32)) // the queue and history pages show the list as it is now
			m_results.put(type, type == 30 ? prog() : history());
		List<Map<Integer, Object>> rows = m_results.get(type);
		if (rows == null || start < 0 || count <= 0 || start >= rows.size()) {
			m_windows.put(type, new ArrayList<Map<Integer, Object>>());
			return 0;
		}
		List<Map<Integer, Object>> win = new ArrayList<Map<Integer, Object>>(
				rows.subList(start, Math.min(rows.size(), start + count)));
		m_windows.put(type, win);
		return win.size();
	}

	private static int countFiles(File dir) {
		String[] names = dir.list();
		return names == null ? 0 : names.length;
	}

	private Set<Integer> progedSet() {
		Set<Integer> set = new HashSet<Integer>();
		Cursor c = m_list.rawQuery("SELECT songindex FROM prog", null);
		while (c.moveToNext())
			set.add(c.getInt(0));
		c.close();
		return set;
	}

	private List<Map<Integer, Object>> songs(String where, String[] args) {
		Set<Integer> proged = progedSet();
		List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();
		Cursor c = m_db.rawQuery("SELECT id, name, singer_id, singer FROM song WHERE " + where + " ORDER BY pinyin, id", args);
		while (c.moveToNext()) {
			Map<Integer, Object> row = new HashMap<Integer, Object>();
			row.put(F_INDEX, c.getInt(0));
			row.put(F_NAME, c.getString(1));
			row.put(F_SINGER_INDEX, c.getInt(2));
			row.put(F_SINGER_NAME, c.getString(3));
			row.put(F_PROGED, proged.contains(c.getInt(0)) ? 1 : 0);
			row.put(F_RANDOM, 0);
			rows.add(row);
		}
		c.close();
		return rows;
	}

	private List<Map<Integer, Object>> singers(String where, String[] args) {
		List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();
		Cursor c = m_db.rawQuery("SELECT id, name, imgmd5, (SELECT COUNT(*) FROM song WHERE singer_id=singer.id)"
				+ " FROM singer WHERE " + where + " ORDER BY pinyin, id", args);
		while (c.moveToNext()) {
			Map<Integer, Object> row = new HashMap<Integer, Object>();
			row.put(F_SINGER_INDEX, c.getInt(0));
			row.put(F_SINGER_NAME, c.getString(1));
			row.put(F_SINGER_MD5, c.isNull(2) ? "" : c.getString(2));
			row.put(F_SINGER_TOTAL, c.getInt(3));
			rows.add(row);
		}
		c.close();
		return rows;
	}

	private List<Map<Integer, Object>> prog() {
		List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();
		Cursor c = m_list.rawQuery("SELECT songindex, songname, singername, random, username, userid FROM prog ORDER BY pos, id", null);
		while (c.moveToNext()) {
			Map<Integer, Object> row = new HashMap<Integer, Object>();
			row.put(F_INDEX, c.getInt(0));
			row.put(F_NAME, c.getString(1));
			row.put(F_SINGER_NAME, c.getString(2));
			row.put(F_RANDOM, c.getInt(3));
			row.put(F_USERNAME, c.getString(4));
			row.put(F_USERID, c.getString(5));
			row.put(F_PROGED, 1);
			rows.add(row);
		}
		c.close();
		return rows;
	}

	private List<Map<Integer, Object>> history() {
		Set<Integer> proged = progedSet();
		List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();
		Cursor c = m_list.rawQuery("SELECT songindex, songname, singername, random FROM history ORDER BY id DESC", null);
		while (c.moveToNext()) {
			Map<Integer, Object> row = new HashMap<Integer, Object>();
			row.put(F_INDEX, c.getInt(0));
			row.put(F_NAME, c.getString(1));
			row.put(F_SINGER_NAME, c.getString(2));
			row.put(F_RANDOM, c.getInt(3));
			row.put(F_PROGED, proged.contains(c.getInt(0)) ? 1 : 0);
			rows.add(row);
		}
		c.close();
		return rows;
	}

	private List<Map<Integer, Object>> recs(String where) {
		List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();
		Cursor c = m_list.rawQuery("SELECT recindex, songindex, songname, singername, userid, songpath, duetfrom, mvflag,"
				+ " cameraflag, score, time, duration, accomvol, vocalvol, echo, reverb, tone, percent, startduet FROM rec WHERE "
				+ where + " ORDER BY recindex DESC", null);
		while (c.moveToNext()) {
			Map<Integer, Object> row = new HashMap<Integer, Object>();
			row.put(F_RECINDEX, c.getInt(0));
			row.put(F_INDEX, c.getInt(1));
			row.put(F_NAME, c.getString(2));
			row.put(F_SINGER_NAME, c.getString(3));
			row.put(F_USERID, c.getString(4));
			row.put(F_PATH, c.getString(5));
			row.put(F_DUETFROM, c.getInt(6));
			row.put(F_MVFLAG, c.getInt(7));
			row.put(F_CAMERAFLAG, c.getInt(8));
			int[] fields = { F_SCORE, F_TIME, F_DURATION, F_ACCOMVOL, F_VOCALVOL, F_ECHO, F_REVERB, F_TONE, F_PERCENT, F_STARTDUET };
			for (int i = 0; i < fields.length; i++)
				row.put(fields[i], c.getInt(9 + i));
			rows.add(row);
		}
		c.close();
		return rows;
	}

	private static String str(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	private static int count(SQLiteDatabase db, String table) {
		return Integer.parseInt(str(db, "SELECT COUNT(*) FROM " + table));
	}

	/** Song file: catalogue songs under Song/, imported songs (1000000..99999999) under LocalSong/. */
	private String songPath(int index, int duet) {
		String dir = index >= 1000000 && index <= 99999999 ? "/LocalSong/" : "/Song/";
		return root() + dir + index + (duet == 1 ? "_duet" : "") + ".mus";
	}

	/** The recording at an absolute row of the last recordings query. */
	private Integer recAt(int row) {
		List<Map<Integer, Object>> rows = m_results.get(11);
		return rows != null && row >= 0 && row < rows.size() ? (Integer) rows.get(row).get(F_RECINDEX) : null;
	}

	private String filePath(JNIService s, String cmd) {
		int type = num(s, cmd, "type"), para1 = num(s, cmd, "para1");
		Integer rec;
		switch (type) {
		case 1:
			return songPath(para1, num(s, cmd, "para2"));
		case 2: // adds a recording of song para1 and answers the file to record into
			ContentValues v = new ContentValues();
			v.put("songindex", para1);
			v.put("duetfrom", num(s, cmd, "para4"));
			v.put("songname", s.getCmdParaValue(cmd, "spara1"));
			v.put("singername", s.getCmdParaValue(cmd, "spara2"));
			v.put("userid", s.getCmdParaValue(cmd, "spara3"));
			v.put("songpath", s.getCmdParaValue(cmd, "spara4"));
			v.put("time", (int) (System.currentTimeMillis() / 1000));
			m_lastRec = (int) m_list.insert("rec", null, v);
			new File(root() + "/Rec").mkdirs();
			return m_lastRec < 0 ? null : root() + "/Rec/" + m_lastRec + ".AAC";
		case 3:
			rec = recAt(para1);
			return rec == null ? null : root() + "/Rec/" + rec + ".AAC";
		case 4:
			rec = recAt(para1);
			return rec == null ? null : root() + "/Rec/" + rec + ".mp3";
		case 5:
			return root() + "/BgPic/" + para1 + ".mp4";
		default:
			return null;
		}
	}

	private int updateRec(JNIService s, String cmd) {
		int recindex = num(s, cmd, "recindex");
		if (recindex == -1 && num(s, cmd, "songindex") == -1)
			recindex = m_lastRec;
		ContentValues v = new ContentValues();
		for (String key : REC_KEYS) {
			int value = num(s, cmd, key);
			if (value != -1)
				v.put(key, value);
		}
		if (recindex < 0 || v.size() == 0)
			return -1;
		return m_list.update("rec", v, "recindex=?", new String[] { String.valueOf(recindex) }) > 0 ? 0 : -1;
	}

	/** list 1 prog, 2/3 recordings, 4 history, 5 my songs; cmd 1 add, 2 delete, 3 top, 5 set max, 6 delete all, 10 count, 11 add top. */
	private int update(int list, int cmd, int songindex, int random, String songname, String singername) {
		String table = list == 1 ? "prog" : list == 4 ? "history" : list == 5 ? "mysong" : list == 2 || list == 3 ? "rec" : null;
		if (table == null)
			return -1;
		String[] key = new String[] { String.valueOf(songindex), String.valueOf(random) };
		switch (cmd) {
		case 1:
		case 11:
			if (list == 2 || list == 3)
				return -1;
			if (list == 4) // the newest sing moves to the top of the history
				m_list.delete(table, "songindex=?", new String[] { key[0] });
			ContentValues v = new ContentValues();
			v.put("songindex", songindex);
			long id = m_list.insert(table, null, v);
			v.put("random", random != 0 ? random : (int) id);
			if (list != 5) {
				v.put("songname", songname == null ? "" : songname);
				v.put("singername", singername == null ? "" : singername);
			}
			if (list == 1)
				v.put("pos", cmd == 11 ? -(int) id : (int) id);
			m_list.update(table, v, "id=?", new String[] { String.valueOf(id) });
			if (list == 5 && m_mySongMax > 0)
				m_list.execSQL("DELETE FROM mysong WHERE id NOT IN (SELECT id FROM mysong ORDER BY id DESC LIMIT ?)",
						new Object[] { m_mySongMax });
			return 0;
		case 2:
			if (list == 2 || list == 3) { // songindex: the absolute row of the last recordings query, -1 the record added last
				Integer rec = songindex == -1 ? (m_lastRec < 0 ? null : Integer.valueOf(m_lastRec)) : recAt(songindex);
				if (rec == null)
					return -1;
				new File(root() + "/Rec/" + rec + ".AAC").delete();
				new File(root() + "/Rec/" + rec + ".REC").delete();
				new File(root() + "/Rec/" + rec + ".mp3").delete();
				return m_list.delete(table, "recindex=?", new String[] { String.valueOf(rec) }) > 0 ? 0 : -1;
			}
			return m_list.delete(table, "songindex=? AND random=?", key) > 0 ? 0 : -1;
		case 3:
			if (list != 1)
				return -1;
			m_list.execSQL("UPDATE prog SET pos=(SELECT MIN(pos) FROM prog)-1 WHERE songindex=? AND random=?", key);
			return 0;
		case 4: // upload starts: the percent moves off "none"
			Integer rec = recAt(songindex);
			if (rec == null)
				return -1;
			m_list.execSQL("UPDATE rec SET percent=1 WHERE recindex=? AND percent<1", new Object[] { rec });
			return 0;
		case 5:
			m_mySongMax = songindex;
			return 0;
		case 6:
			m_list.delete(table, null, null);
			return 0;
		case 10:
			return count(m_list, table);
		default:
			return -1;
		}
	}
}
