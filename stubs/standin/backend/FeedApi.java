package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import standin.backend.BackendServer.Fail;
import standin.backend.State.User;

/*
 * Part of the backend stand-in (see BackendServer): the social feed.
 *   Sharerecord&a=getShareSongList  type 1 new, 2 ranking (rankType/rankId of a campaign, or
 *       rankType -3 week / -2 month / -1 all time), 3 popular, 4 (and 8) a user's works, 5 open
 *       chorus invitations, 6 a user's choruses, 7 a user's collection, 9 works of song songId
 *   Sharerecord&a=getShareSongInfo  {shareSongIndex} -> item
 *   Sharerecord&a=operateSharesong  {cmd, shareSongIndex}: delete (own work), deleteCollect
 *   Comment&a=getComments / addComment / deleteComment  (type 2: paramId = a work; 1: a user)
 *   Notice&a=getNoticeList / clearNotice  the logged-in user's notices and the system notices
 *   Cmp&a=getCmpList  type 1/2 ongoing, 3 ended campaigns
 *   User&a=getUserList type 6  hot singers (users with works, by fans then flowers)
 *   GET /ktv_app/Works/<shareSongIndex>.wav  the recording (counts a listen): 8 kHz 8-bit mono
 *       WAV whose "lrc " chunk holds the song's LRC text, so the player stand-in finds lyrics.
 * Lists answer total, from and count = the number of items sent (RankQuery, NetSongQuery and
 * UserQuery read count items without checking). Times are Unix seconds. A small data set (users,
 * works, comments, campaigns) is seeded on first use; every answer comes from that state.
 * Other areas may call addWork (an uploaded work) and notice (e.g. a new follower, type 9) from
 * their handlers (which run holding the State lock).
 */
public class FeedApi {
	public static final String ERR_NO_WORK = "2001";
	public static final String ERR_EMPTY = "2002";
	public static final String ERR_NOT_OWNER = "2003";
	public static final String ERR_NO_COMMENT = "2004";
	static final String WORK_URL = "http://www.ktvsite.example/ktv_app/Works/";
	static final int DAY = 86400;

	public static class Work {
		public int idx, songIndex, score, plays, flowers, mv, duet, time, votes, shares, parent, cmpType, cmpId;
		public long userId;
		public String songName = "", url = "", desc = "";
	}

	static class Comment {
		int id, type, paramId, root, time;
		long userId;
		String content;
	}

	static class Notice {
		int id, type, owner, time;
		long to, from; // to 0: a system notice, for everyone
		String content;
	}

	static class Cmp {
		int rankType, rankId, start, end;
		String name, pic, picMd5, small, smallMd5;
		JSONArray tips;
	}

	static class Data {
		final List<Work> works = new ArrayList<Work>();
		final List<Comment> comments = new ArrayList<Comment>();
		final List<Notice> notices = new ArrayList<Notice>();
		final List<Cmp> cmps = new ArrayList<Cmp>();
		final Map<Long, Set<Integer>> collects = new HashMap<Long, Set<Integer>>();
		/** user -> the last system notice id the user cleared */
		final Map<Long, Integer> sysCleared = new HashMap<Long, Integer>();
		int nextWork = 1, nextComment = 1, nextNotice = 1;
	}

	interface ToJson<T> {
		JSONObject json(T t, Req r) throws Exception;
	}

	public static void install() {
		State.defineError(ERR_NO_WORK, "作品不存在或已删除");
		State.defineError(ERR_EMPTY, "内容不能为空");
		State.defineError(ERR_NOT_OWNER, "只能删除自己的作品");
		State.defineError(ERR_NO_COMMENT, "评论不存在");
		BackendServer.register("Sharerecord", "getShareSongList", FeedApi::shareSongList);
		BackendServer.register("Sharerecord", "getShareSongInfo", FeedApi::shareSongInfo);
		BackendServer.register("Sharerecord", "operateSharesong", FeedApi::operate);
		BackendServer.register("Comment", "getComments", FeedApi::comments);
		BackendServer.register("Comment", "addComment", FeedApi::addComment);
		BackendServer.register("Comment", "deleteComment", FeedApi::deleteComment);
		BackendServer.register("Notice", "getNoticeList", FeedApi::notices);
		BackendServer.register("Notice", "clearNotice", FeedApi::clearNotices);
		BackendServer.register("Cmp", "getCmpList", FeedApi::cmpList);
		BackendServer.register("User", "getUserList#6", FeedApi::hotSingers);
		BackendServer.registerPath("/ktv_app/Works/", FeedApi::workFile);
		data();
	}

	static Data data() {
		return State.area("feed", FeedApi::seed);
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	// ---------------------------------------------------------------- works

	/** Adds a shared work (an upload); url "" = served here. Returns its shareSongIndex. */
	public static int addWork(User u, int songIndex, int score, String url, int mv, int duet,
			int parent, int cmpType, int cmpId, String desc) {
		Data d = data();
		Work w = new Work();
		w.idx = d.nextWork++;
		w.userId = u.id;
		w.songIndex = songIndex;
		String[] s = SongApi.song(songIndex);
		w.songName = s != null ? s[0] : "";
		w.score = score;
		w.mv = mv;
		w.duet = duet;
		w.parent = parent;
		w.cmpType = cmpType;
		w.cmpId = cmpId;
		w.desc = desc == null ? "" : desc;
		w.time = now();
		w.url = url == null || url.length() == 0 ? WORK_URL + w.idx + ".wav" : url;
		d.works.add(w);
		Work to = work(parent);
		if (to != null)
			notice(to.userId, 6, to.idx, u.id, "接唱了你的合唱《" + to.songName + "》");
		recount(u.id);
		return w.idx;
	}

	static Work work(int idx) {
		for (Work w : data().works)
			if (w.idx == idx)
				return w;
		return null;
	}

	static Work needWork(Req r) {
		Work w = work(r.pi("shareSongIndex", -1));
		if (w == null)
			throw new Fail(ERR_NO_WORK);
		return w;
	}

	/** keeps the user's counts (read by getUserInfo / userJson) in step with the works */
	static void recount(long userId) {
		User u = State.user(userId);
		if (u == null)
			return;
		u.shareSongCount = u.toBeDuetCount = u.flowers = 0;
		for (Work w : data().works)
			if (w.userId == userId) {
				u.shareSongCount++;
				u.toBeDuetCount += w.duet;
				u.flowers += w.flowers;
			}
	}

	static List<Work> newest(List<Work> l) {
		return sorted(l, (a, b) -> b.time - a.time);
	}

	static <T> List<T> sorted(List<T> l, Comparator<T> c) {
		List<T> s = new ArrayList<T>(l);
		Collections.sort(s, c);
		return s;
	}

	static int topComments(Work w) {
		int n = 0;
		for (Comment c : data().comments)
			if (c.type == 2 && c.paramId == w.idx && c.root == 0)
				n++;
		return n;
	}

	static int collectors(Work w) {
		int n = 0;
		for (Set<Integer> s : data().collects.values())
			n += s.contains(w.idx) ? 1 : 0;
		return n;
	}

	static Set<Integer> collectsOf(long userId) {
		Set<Integer> s = data().collects.get(userId);
		if (s == null)
			data().collects.put(userId, s = new LinkedHashSet<Integer>());
		return s;
	}

	static Cmp cmp(int rankType, int rankId) {
		for (Cmp c : data().cmps)
			if (c.rankType == rankType && c.rankId == rankId)
				return c;
		return null;
	}

	/** the 29-key share-song item */
	static JSONObject workJson(Work w, Req r) throws Exception {
		User u = State.user(w.userId);
		int chorus = 0;
		Work last = null;
		for (Work j : data().works)
			if (j.parent == w.idx && w.idx > 0) {
				chorus++;
				if (last == null || j.time >= last.time)
					last = j;
			}
		Cmp c = w.cmpId > 0 ? cmp(w.cmpType, w.cmpId) : null;
		JSONObject o = new JSONObject();
		o.put("shareSongIndex", w.idx);
		o.put("songIndex", w.songIndex);
		o.put("songName", w.songName);
		o.put("userId", w.userId);
		o.put("nickName", u == null ? "" : u.nickName);
		o.put("score", w.score);
		o.put("playTimes", w.plays);
		o.put("flower", w.flowers);
		o.put("mvFlag", w.mv);
		o.put("competitorFlag", c == null ? 0 : 1);
		o.put("duetFlag", w.duet);
		o.put("time", w.time);
		o.put("titleFlag", 0);
		o.put("vote", w.votes);
		o.put("alterFlag", 0);
		o.put("picUrl", u == null ? "" : u.photoUrl);
		o.put("picMd5", u == null ? "" : u.photoMd5);
		o.put("url", w.url);
		o.put("competitorName", c == null ? "" : c.name);
		o.put("favors", collectors(w));
		o.put("favored", r.user != null && collectsOf(r.user.id).contains(w.idx) ? 1 : 0);
		o.put("tobeDuetIndex", w.parent);
		o.put("chours", chorus);
		o.put("tim", w.plays);
		o.put("commentcount", topComments(w));
		o.put("desc", w.desc);
		User lu = last == null ? null : State.user(last.userId);
		o.put("duer", lu == null ? "" : lu.nickName);
		o.put("vip", u == null ? 0 : u.vip);
		o.put("share", w.shares);
		return o;
	}

	/** a list reply: total, from, count (items sent) and items */
	static <T> JSONObject page(List<T> all, Req r, ToJson<T> f) throws Exception {
		int from = Math.max(r.pi("from", 0), 0), count = Math.max(r.pi("count", 10), 0);
		JSONArray items = new JSONArray();
		for (int i = from; i < all.size() && i < from + count; i++)
			items.put(f.json(all.get(i), r));
		JSONObject o = BackendServer.ok();
		o.put("total", all.size());
		o.put("from", from);
		o.put("count", items.length());
		o.put("items", items);
		return o;
	}

	static long paraUser(Req r) {
		try {
			return Long.parseLong(r.p("paraUserId").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Object shareSongList(Req r) throws Exception {
		Data d = data();
		long para = paraUser(r);
		int type = r.pi("type", 0), rankType = r.pi("rankType", 0), rankId = r.pi("rankId", 0);
		List<Work> l = new ArrayList<Work>();
		switch (type) {
		case 1:
		case 5:
			for (Work w : newest(d.works))
				if (type == 1 || w.duet == 1)
					l.add(w);
			break;
		case 2:
			int since = rankType == -3 ? now() - 7 * DAY : rankType == -2 ? now() - 30 * DAY : 0;
			for (Work w : d.works)
				if (rankId > 0 ? w.cmpType == rankType && w.cmpId == rankId : rankType < 0 && w.time >= since)
					l.add(w);
			l = sorted(l, rankId > 0 ? (a, b) -> a.votes != b.votes ? b.votes - a.votes : b.score - a.score
					: (a, b) -> a.flowers != b.flowers ? b.flowers - a.flowers : b.plays - a.plays);
			break;
		case 3:
			l = sorted(d.works, (a, b) -> (b.flowers * 5 + b.plays) - (a.flowers * 5 + a.plays));
			break;
		case 4:
		case 8:
		case 6:
			for (Work w : newest(d.works))
				if (w.userId == para && (type == 6) == (w.duet == 1 || w.parent > 0))
					l.add(w);
			break;
		case 7:
			List<Integer> ids = new ArrayList<Integer>(collectsOf(para));
			Collections.reverse(ids);
			for (int idx : ids)
				if (work(idx) != null)
					l.add(work(idx));
			break;
		case 9:
			for (Work w : d.works)
				if (w.songIndex == r.pi("songId", -1))
					l.add(w);
			l = sorted(l, (a, b) -> b.score - a.score);
			break;
		default:
			throw new Fail(BackendServer.ERR_BAD_PARAM);
		}
		return page(l, r, FeedApi::workJson);
	}

	static Object shareSongInfo(Req r) throws Exception {
		JSONObject o = BackendServer.ok();
		o.put("item", workJson(needWork(r), r));
		return o;
	}

	static Object operate(Req r) throws Exception {
		User me = r.needUser();
		Work w = needWork(r);
		String cmd = r.p("cmd");
		if (cmd.equals("delete")) {
			if (w.userId != me.id)
				throw new Fail(ERR_NOT_OWNER);
			Data d = data();
			d.works.remove(w);
			for (Set<Integer> s : d.collects.values())
				s.remove(w.idx);
			for (Iterator<Comment> it = d.comments.iterator(); it.hasNext();)
				if (it.next().paramId == w.idx)
					it.remove();
		} else if (cmd.equals("deleteCollect"))
			collectsOf(me.id).remove(w.idx);
		else
			throw new Fail(BackendServer.ERR_BAD_PARAM);
		recount(w.userId);
		JSONObject o = BackendServer.ok();
		o.put("shareSongIndex", w.idx);
		return o;
	}

	/** GET /ktv_app/Works/<idx>.wav */
	static Object workFile(Req r) throws Exception {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".wav", "");
		Work w;
		try {
			w = work(Integer.parseInt(name));
		} catch (NumberFormatException e) {
			return null;
		}
		if (w == null || SongApi.song(w.songIndex) == null)
			return null;
		w.plays++;
		return wav(SongApi.lyrics(w.songIndex), SongApi.length(w.songIndex), w.songIndex);
	}

	// ---------------------------------------------------------------- comments and notices

	static JSONObject commentJson(Comment c, Req r) throws Exception {
		User u = State.user(c.userId);
		int replies = 0;
		for (Comment x : data().comments)
			if (x.root == c.id)
				replies++;
		JSONObject o = new JSONObject();
		o.put("id", c.id);
		o.put("userid", c.userId);
		o.put("nickName", u == null ? "" : u.nickName);
		o.put("content", c.content);
		o.put("time", c.time);
		o.put("rc", replies);
		o.put("avatar", u == null ? "" : u.photoUrl);
		o.put("avatarmd5", u == null ? "" : u.photoMd5);
		return o;
	}

	/** {type, paramId, rootId (0 = top level), from, count}, newest first */
	static Object comments(Req r) throws Exception {
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : data().comments)
			if (c.type == r.pi("type", 0) && c.paramId == r.pi("paramId", -1) && c.root == r.pi("rootId", 0))
				l.add(c);
		return page(sorted(l, (a, b) -> b.id - a.id), r, FeedApi::commentJson);
	}

	static Object addComment(Req r) throws Exception {
		User me = r.needUser();
		addComment(me, r.pi("type", 0), r.pi("paramId", -1), r.pi("pid", 0), r.p("content").trim(), now());
		return BackendServer.ok();
	}

	static Comment addComment(User me, int type, int paramId, int pid, String content, int time) {
		Data d = data();
		if (content.length() == 0)
			throw new Fail(ERR_EMPTY);
		Work w = type == 2 ? work(paramId) : null;
		if (type == 2 ? w == null : type != 1 || State.user(paramId) == null)
			throw new Fail(type == 2 ? ERR_NO_WORK : BackendServer.ERR_BAD_PARAM);
		Comment root = null;
		for (Comment c : d.comments)
			if (c.id == pid && c.type == type && c.paramId == paramId)
				root = c;
		if (pid > 0 && root == null)
			throw new Fail(ERR_NO_COMMENT);
		Comment c = new Comment();
		c.id = d.nextComment++;
		c.type = type;
		c.paramId = paramId;
		c.root = root == null ? 0 : root.root > 0 ? root.root : root.id;
		c.userId = me.id;
		c.content = content;
		c.time = time;
		d.comments.add(c);
		if (root != null)
			notice(root.userId, 3, type == 2 ? paramId : 0, me.id, "回复了你的评论：" + content).time = time;
		else if (w != null)
			notice(w.userId, 2, w.idx, me.id, "评论了你的作品《" + w.songName + "》：" + content).time = time;
		else
			notice(paramId, 9, 0, me.id, "给你留言：" + content).time = time;
		return c;
	}

	/** {type, paramId, msgId "1,2,"}: the caller's own comments, or any on the caller's work */
	static Object deleteComment(Req r) throws Exception {
		User me = r.needUser();
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (String s : r.p("msgId").split(","))
			if (s.trim().matches("\\d+"))
				ids.add(Integer.valueOf(s.trim()));
		Work w = r.pi("type", 0) == 2 ? work(r.pi("paramId", -1)) : null;
		boolean owner = w != null ? w.userId == me.id : r.pi("paramId", -1) == me.id;
		Set<Integer> gone = new LinkedHashSet<Integer>();
		for (Comment c : data().comments)
			if (ids.contains(c.id) && c.paramId == r.pi("paramId", -1) && (owner || c.userId == me.id))
				gone.add(c.id);
		if (gone.isEmpty())
			throw new Fail(ERR_NO_COMMENT);
		for (Iterator<Comment> it = data().comments.iterator(); it.hasNext();) {
			Comment c = it.next();
			if (gone.contains(c.id) || gone.contains(c.root))
				it.remove();
		}
		return BackendServer.ok();
	}

	/** Sends a notice to user to (0: everyone); type 1 system, 2-8/10 about work owner, 9 from a user. */
	public static Notice notice(long to, int type, int owner, long from, String content) {
		Data d = data();
		Notice n = new Notice();
		n.id = d.nextNotice++;
		n.to = to;
		n.type = type;
		n.owner = owner;
		n.from = from;
		n.content = content;
		n.time = now();
		if (to == 0 || to != from)
			d.notices.add(n);
		return n;
	}

	static List<Notice> noticesOf(User u) {
		Integer cleared = data().sysCleared.get(u.id);
		List<Notice> l = new ArrayList<Notice>();
		for (Notice n : data().notices)
			if (n.to == u.id || n.to == 0 && n.id > (cleared == null ? 0 : cleared))
				l.add(n);
		return sorted(l, (a, b) -> a.time != b.time ? b.time - a.time : b.id - a.id);
	}

	static Object notices(Req r) throws Exception {
		return page(noticesOf(r.needUser()), r, (n, q) -> {
			User f = State.user(n.from);
			JSONObject o = new JSONObject();
			o.put("id", n.id);
			o.put("type", n.type);
			o.put("owner", n.owner);
			o.put("fromUserId", n.from);
			o.put("fromNickName", f == null ? "" : f.nickName);
			o.put("content", n.content);
			o.put("time", n.time);
			return o;
		});
	}

	static Object clearNotices(Req r) throws Exception {
		User me = r.needUser();
		Data d = data();
		for (Iterator<Notice> it = d.notices.iterator(); it.hasNext();)
			if (it.next().to == me.id)
				it.remove();
		d.sysCleared.put(me.id, d.nextNotice - 1);
		return BackendServer.ok();
	}

	// ---------------------------------------------------------------- campaigns, singers

	static List<Cmp> cmps(boolean ongoing) {
		List<Cmp> l = new ArrayList<Cmp>();
		for (Cmp c : data().cmps)
			if (ongoing ? c.start <= now() && now() < c.end : c.end <= now())
				l.add(c);
		return sorted(l, (a, b) -> ongoing ? a.end - b.end : b.end - a.end);
	}

	static Object cmpList(Req r) throws Exception {
		int type = r.pi("type", 0);
		if (type < 1 || type > 3)
			throw new Fail(BackendServer.ERR_BAD_PARAM);
		return page(cmps(type != 3), r, (c, q) -> {
			Set<Long> users = new LinkedHashSet<Long>();
			int songs = 0;
			for (Work w : data().works)
				if (w.cmpType == c.rankType && w.cmpId == c.rankId) {
					songs++;
					users.add(w.userId);
				}
			JSONObject o = new JSONObject();
			o.put("rankType", c.rankType);
			o.put("rankId", c.rankId);
			o.put("rankName", c.name);
			o.put("songTotal", songs);
			o.put("userTotal", users.size());
			o.put("startTime", c.start);
			o.put("endTime", c.end);
			o.put("picUrl", c.pic);
			o.put("picMd5", c.picMd5);
			o.put("smallImgUrl", c.small);
			o.put("smallImgMd5", c.smallMd5);
			o.put("tips", c.tips);
			return o;
		});
	}

	static Object hotSingers(Req r) throws Exception {
		List<User> l = new ArrayList<User>();
		for (User u : State.users.values())
			if (u.shareSongCount > 0)
				l.add(u);
		l = sorted(l, (a, b) -> {
			int fa = State.fansOf(a.id).size(), fb = State.fansOf(b.id).size();
			return fa != fb ? fb - fa : b.flowers - a.flowers;
		});
		return page(l, r, (u, q) -> UserApi.userJson(u, q.user));
	}

	// ---------------------------------------------------------------- files and the seed

	/** a w×h PNG of one colour */
	static byte[] png(int w, int h, int rgb) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) {
			z.write(0);
			for (int x = 0; x < w; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		new DataOutputStream(ihdr).write(new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
				(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", raw.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(DataOutputStream o, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(data);
		o.writeInt(data.length);
		o.writeBytes(type);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	/** a WAV (8 kHz, 8 bit, mono) of seconds of soft tones, with the LRC text in an "lrc " chunk */
	static byte[] wav(String lrc, int seconds, int seed) throws Exception {
		byte[] text = ("\n" + lrc + "\n").getBytes("UTF-8");
		if (text.length % 2 != 0)
			text = java.util.Arrays.copyOf(text, text.length + 1);
		int n = 8000 * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeLe(out, "RIFF", 4 + 24 + 8 + text.length + 8 + n);
		out.write("WAVEfmt ".getBytes("ISO-8859-1"));
		for (int v : new int[] { 16, 1 << 16 | 1, 8000, 8000, 8 << 16 | 1 })
			writeLe(out, null, v);
		writeLe(out, "lrc ", text.length);
		out.write(text);
		writeLe(out, "data", n);
		for (int i = 0; i < n; i++) {
			double f = 220 * Math.pow(2, ((i / 4000 + seed) % 8) / 12.0);
			out.write(128 + (int) (24 * Math.sin(2 * Math.PI * f * i / 8000)));
		}
		return out.toByteArray();
	}

	static void writeLe(ByteArrayOutputStream out, String tag, int v) throws Exception {
		if (tag != null)
			out.write(tag.getBytes("ISO-8859-1"));
		out.write(new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) });
	}

	static JSONArray tips(String... titleAndLines) throws Exception {
		JSONArray tips = new JSONArray();
		for (String t : titleAndLines) {
			String[] p = t.split("\\|");
			JSONArray content = new JSONArray();
			for (int i = 1; i < p.length; i++)
				content.put(p[i]);
			tips.put(new JSONObject().put("title", p[0]).put("content", content));
		}
		return tips;
	}

	/**
	 * The data set: 6 singers (mobile 13800138001..6, password 123456) who follow each other,
	 * 16 works (3 chorus invitations with their duets), 2 ongoing campaigns and 1 ended one,
	 * comments, collections, and the notices these make.
	 */
	static Data seed() {
		try {
			Data d = new Data();
			State.area("feed", () -> d); // so that addWork, notice ... below see this data
			int now = now();
			String[] users = { "林小鹿|0|1995-04-12|广州|1|820|e57373", "阿杰|1|1992-09-03|北京|0|560|4fc3f7",
					"晴天娃娃|0|1998-12-20|成都|0|300|ffb74d", "老周|1|1985-06-18|上海|1|1240|81c784",
					"米粒|0|2000-02-02|杭州|0|150|ba68c8", "大海|1|1990-07-30|青岛|0|410|4db6ac" };
			User[] u = new User[users.length];
			for (int i = 0; i < users.length; i++) {
				String[] f = users[i].split("\\|");
				u[i] = State.newUser();
				u[i].nickName = f[0];
				u[i].sex = Integer.parseInt(f[1]);
				u[i].birth = f[2];
				u[i].origen = f[3];
				u[i].vip = Integer.parseInt(f[4]);
				u[i].experience = Integer.parseInt(f[5]);
				u[i].mobile = "1380013800" + (i + 1);
				u[i].setPassword("123456");
				byte[] head = png(96, 96, Integer.parseInt(f[6], 16));
				u[i].photoUrl = State.storeFile(head, "head_" + u[i].id + ".png");
				u[i].photoMd5 = State.md5(head);
			}
			int[][] follows = { { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 }, { 5, 3 }, { 0, 3 }, { 2, 1 }, { 4, 2 } };
			for (int[] f : follows) {
				State.followsOf(u[f[0]].id).add(u[f[1]].id);
				notice(u[f[1]].id, 9, 0, u[f[0]].id, "关注了你").time = now - 5 * DAY;
			}
			String[] cmps = { "夏日好声音|-10|20|f06292|活动说明|上传任意歌曲的录音即可参赛|按投票数排名,奖励|第一名：三个月VIP会员|前十名：1000金币",
					"校园歌手大赛|-3|12|7986cb|活动说明|在校学生均可参加|唱出你的青春,奖励|前三名：定制麦克风一支",
					"春季K歌擂台|-60|-30|aed581|活动说明|春季擂台赛已经结束|感谢大家的参与,获奖名单|冠军：天边的云" };
			for (int i = 0; i < cmps.length; i++) {
				String[] f = cmps[i].split("\\|", 5);
				Cmp c = new Cmp();
				c.rankType = 1;
				c.rankId = i + 1;
				c.name = f[0];
				c.start = now + Integer.parseInt(f[1]) * DAY;
				c.end = now + Integer.parseInt(f[2]) * DAY;
				int rgb = Integer.parseInt(f[3], 16);
				byte[] pic = png(640, 300, rgb), small = png(320, 150, rgb);
				c.pic = State.storeFile(pic, "cmp_" + c.rankId + ".png");
				c.picMd5 = State.md5(pic);
				c.small = State.storeFile(small, "cmp_" + c.rankId + "_small.png");
				c.smallMd5 = State.md5(small);
				c.tips = tips(f[4].split(","));
				d.cmps.add(c);
				notice(0, 1, 0, 0, "活动「" + c.name + "」开始了，快来参赛吧").time = c.start;
			}
			notice(0, 1, 0, 0, "欢迎来到K歌社区，唱出你的声音").time = now - 90 * DAY;
			// user, song, score, flowers, plays, mv, duet, parent work, campaign, hours ago, votes, desc
			String[] works = { "0|10037|92|35|210|0|0|0|1|48|36|第一次录，请多指教", "1|10010|88|20|150|0|0|0|1|72|21|",
					"3|10013|95|48|320|1|0|0|0|288|0|老歌新唱", "2|10027|85|12|90|0|0|0|2|24|15|",
					"0|10029|90|26|180|0|1|0|0|120|0|求合唱，男声部分等你来", "5|10029|87|8|40|0|0|5|0|96|0|",
					"1|10029|84|5|33|0|0|5|0|48|0|", "3|10001|91|30|260|0|1|0|0|480|0|经典对唱，一起来",
					"4|10001|80|6|25|0|0|8|0|432|0|", "4|10042|78|4|60|0|0|0|0|5|0|给小朋友唱的",
					"5|10017|86|15|120|0|0|0|3|960|40|", "2|10017|89|18|140|0|0|0|3|912|55|",
					"0|10045|93|40|300|1|0|0|3|864|62|MV版", "1|10053|82|9|70|0|0|0|0|216|0|",
					"3|10049|90|22|190|0|0|0|2|12|28|", "2|10005|87|10|85|0|1|0|0|36|0|合唱走起" };
			for (String s : works) {
				String[] f = s.split("\\|", -1);
				int[] v = new int[11];
				for (int i = 0; i < 11; i++)
					v[i] = Integer.parseInt(f[i]);
				Work w = work(addWork(u[v[0]], v[1], v[2], "", v[5], v[6], v[7], v[8] > 0 ? 1 : 0, v[8], f[11]));
				w.flowers = v[3];
				w.plays = v[4];
				w.time = now - v[9] * 3600;
				w.votes = v[10];
				if (v[7] > 0) // the "joined your chorus" notice just made
					d.notices.get(d.notices.size() - 1).time = w.time;
			}
			for (User x : u)
				recount(x.id);
			// work, user, reply to (comment id, 0 = top level), hours ago, text
			String[] comments = { "1|1|0|30|唱得真好听！", "1|3|0|20|高音很稳", "1|0|1|18|谢谢支持～", "3|0|0|200|经典永流传",
					"3|4|0|150|听哭了", "5|5|0|100|我来接唱啦", "13|2|0|800|MV拍得好美" };
			for (String s : comments) {
				String[] f = s.split("\\|");
				addComment(u[Integer.parseInt(f[1])], 2, Integer.parseInt(f[0]), Integer.parseInt(f[2]), f[4],
						now - Integer.parseInt(f[3]) * 3600);
			}
			int[][] collects = { { 0, 3 }, { 0, 11 }, { 1, 1 }, { 4, 3 }, { 4, 13 } };
			for (int[] c : collects)
				collectsOf(u[c[0]].id).add(c[1]);
			return d;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
