package standin.backend;

import org.json.JSONArray;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

/*
 * Part of the backend stand-in (see BackendServer): everything the server knows, in memory.
 * Handlers run one at a time while holding the State.class lock, so they may use these fields
 * freely. Areas keep their own data through area(name, init) rather than new fields here.
 */
public class State {

	/** One account. pwd is the password as registered; login compares pwdMd5. */
	public static class User {
		public long id;
		public String email = "", mobile = "", pwd = "", pwdMd5 = "";
		public String nickName = "", photoUrl = "", photoMd5 = "", origen = "", birth = "";
		public String uuid = "", openid = "";
		public int sex = 1, vip = 0, coins = 0, flowers = 0, experience = 0;
		public int shareSongCount = 0, toBeDuetCount = 0, fangleFlag = 0;
		/** medals as getUserInfo type 1 sends them ({metalId, ..., tips[]}) */
		public JSONArray metals = new JSONArray();
		public boolean online;
		public long lastSeen;

		public int level() {
			return 1 + experience / 100;
		}

		public int nextLevelExp() {
			return level() * 100;
		}

		public void setPassword(String plain) {
			pwd = plain;
			pwdMd5 = md5(plain);
		}
	}

	public static final Map<Long, User> users = new LinkedHashMap<Long, User>();
	/** session token -> user id */
	public static final Map<String, Long> tokens = new HashMap<String, Long>();
	/** follower id -> ids it follows */
	public static final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();
	/** errorCode -> text (Common&a=getErrorString) */
	public static final Map<String, String> errors = new LinkedHashMap<String, String>();
	/** device uuids handed out by User&a=getUuid */
	public static final Set<String> uuids = new LinkedHashSet<String>();
	/** stored files, served under /ktv_app/Uploads/<name> */
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static final Map<String, Object> areas = new HashMap<String, Object>();

	/** newest app version offered by Common&a=updateApp (0: none newer than any install) */
	public static int appVersion = 0;
	public static String appUrl = "", appMd5 = "", appName = "", appDesc = "";
	/** the song catalogue offered by Common&a=getDbInfo: the file and the version in its info table */
	public static String dbFile = System.getProperty("standin.db.file", "src/main/assets/Res/skym.db");
	public static String dbVersion = "1.0";

	public static long nextUserId = 10001;
	private static long nextFile = 1;

	/** Forgets everything (for tests); the error texts stay. */
	public static synchronized void reset() {
		users.clear();
		tokens.clear();
		follows.clear();
		uuids.clear();
		files.clear();
		areas.clear();
		appVersion = 0;
		appUrl = appMd5 = appName = appDesc = "";
		dbFile = System.getProperty("standin.db.file", "src/main/assets/Res/skym.db");
		dbVersion = "1.0";
		nextUserId = 10001;
	}

	/** The data of an area, made by init the first time. */
	@SuppressWarnings("unchecked")
	public static synchronized <T> T area(String name, Supplier<T> init) {
		Object o = areas.get(name);
		if (o == null) {
			o = init.get();
			areas.put(name, o);
		}
		return (T) o;
	}

	public static synchronized User newUser() {
		User u = new User();
		u.id = nextUserId++;
		users.put(u.id, u);
		return u;
	}

	public static synchronized User user(long id) {
		return users.get(id);
	}

	/** The user whose id, e-mail or mobile is name. */
	public static synchronized User userByAccount(String name) {
		name = name.trim();
		for (User u : users.values())
			if (String.valueOf(u.id).equals(name) || (u.email.length() > 0 && u.email.equalsIgnoreCase(name))
					|| (u.mobile.length() > 0 && u.mobile.equals(name)))
				return u;
		return null;
	}

	public static synchronized User userByToken(String token) {
		Long id = tokens.get(token);
		return id == null ? null : users.get(id);
	}

	/** A new session token for u. */
	public static synchronized String newToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.id);
		u.online = true;
		u.lastSeen = System.currentTimeMillis();
		return t;
	}

	/** Ends every session of u. */
	public static synchronized void dropTokens(User u) {
		tokens.values().removeIf(id -> id == u.id);
		u.online = false;
	}

	public static synchronized Set<Long> followsOf(long id) {
		Set<Long> s = follows.get(id);
		if (s == null) {
			s = new LinkedHashSet<Long>();
			follows.put(id, s);
		}
		return s;
	}

	public static synchronized List<Long> fansOf(long id) {
		List<Long> l = new ArrayList<Long>();
		for (Map.Entry<Long, Set<Long>> e : follows.entrySet())
			if (e.getValue().contains(id))
				l.add(e.getKey());
		return l;
	}

	/**
	 * Stores data and returns the URL the app fetches it by. The name ends with a running number
	 * before the extension ("<name>_<n>.<ext>"), so different files differ at their end (the
	 * app's image cache names its files after a URL's last characters).
	 */
	public static synchronized String storeFile(byte[] data, String filename) {
		String safe = filename.replaceAll("[^A-Za-z0-9._-]", "_");
		int dot = safe.lastIndexOf('.') < 0 ? safe.length() : safe.lastIndexOf('.');
		String name = safe.substring(0, dot) + "_" + (nextFile++) + safe.substring(dot);
		files.put(name, data);
		return "http://www.ktvsite.example/ktv_app/Uploads/" + name;
	}

	public static synchronized byte[] file(String name) {
		return files.get(name);
	}

	public static synchronized void defineError(String code, String text) {
		errors.put(code, text);
	}

	public static String md5(String s) {
		try {
			return md5(s.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data))
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
