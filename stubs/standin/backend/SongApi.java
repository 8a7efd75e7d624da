package standin.backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import standin.backend.BackendServer.Fail;
import standin.backend.State.User;

/*
 * Part of the backend stand-in (see BackendServer): the song catalogue's server side.
 *   - Song&a=getSongList type 1 (new songs: the catalogue's newest), 2 (hot songs: the most sung
 *     here), 3 (recommended songs), paged by from/count; items carry songIndex, songName, singerName.
 *   - song files: GET http://cdnsong.ktvmirror.example/song1/mus/<nn>/<songIndex>.MUS
 *     (UrlControl.GetMusUrl) -> the song as LRC text ("[mm:ss.xx]line", "[length:mm:ss]"),
 *     which is what the player stand-in reads; lyrics() also gives works their lyrics.
 *   - Song&a=sing type 11 {songIndex, score}: keeps the score and answers data = the percentage
 *     of the song's earlier scores (its shared works and earlier sings) below it.
 *   - Song&a=getSongInfo type 1 {songIndex}: the song's highest score {score, userid, userName}.
 *   - Sharerecord&a=searchDute {index, songids "1,2,", from, count}: chorus invitations of the
 *     given songs. The first request of a search sends songids with index -1; the reply's index
 *     names the search, and later pages send that index with songids "".
 * The songs are those of src/main/assets/Res/skym.db (same indexes, names and singers).
 */
public class SongApi {
	public static final String ERR_NO_SONG = "2101";

	private static final String CATALOGUE = "10001|夏日晚风|林子航;10002|城市灯火|林子航;10003|远方的信|林子航;"
			+ "10004|旧时光|林子航;10005|月光小路|陈望舒;10006|一个人的旅行|陈望舒;10007|回声|陈望舒;10008|影子英雄|陈望舒;"
			+ "10009|北方的雪|赵北辰;10010|追风少年|赵北辰;10011|老街|赵北辰;10012|光荣的道路|赵北辰;10013|时间的河|王一鸣;"
			+ "10014|晴天约定|王一鸣;10015|心跳|王一鸣;10016|向着太阳走|王一鸣;10017|海边的歌|孙晓峰;10018|不说再见|孙晓峰;"
			+ "10019|山歌唱给你听|孙晓峰;10020|花园相会|孙晓峰;10021|冬日暖阳|韩冬;10022|梦想起航|韩冬;10023|军号响起来|韩冬;"
			+ "10024|那年的歌|韩冬;10025|溪水长流|李若溪;10026|花开的声音|李若溪;10027|雨后彩虹|李若溪;10028|青山绿水谣|李若溪;"
			+ "10029|桐花落|周雨桐;10030|温柔的夜|周雨桐;10031|小幸运星|周雨桐;10032|电影里的夏天|周雨桐;10033|安静的角落|许静怡;"
			+ "10034|蝴蝶飞过|许静怡;10035|月下弹琴|许静怡;10036|老唱片|许静怡;10037|晴空万里|苏晴;10038|甜蜜时光|苏晴;"
			+ "10039|微笑|苏晴;10040|家乡的小河|苏晴;10041|彩色气球|杨小米;10042|小兔子跳跳|杨小米;10043|彩虹桥|杨小米;"
			+ "10044|小小蜜蜂|杨小米;10045|天边的云|何佳音;10046|月亮船|何佳音;10047|梨园春晓|何佳音;10048|银幕之恋|何佳音;"
			+ "10049|银河列车|星河乐队;10050|摇滚青春|星河乐队;10051|燃烧吧|星河乐队;10052|青柠檬|青柠组合;10053|夏天的汽水|青柠组合;"
			+ "10054|追梦人|青柠组合;10055|晚风吹过|晚风乐团;10056|灯塔|晚风乐团;10057|长路漫漫|晚风乐团";
	private static final String[] LINES = { "风吹过窗前的街角", "我把心事轻轻唱给你听", "那些走过的路都还记得", "你的笑像夏天一样明亮",
			"就让这首歌陪你到天亮", "远方的灯火一直在闪烁", "我们一起慢慢长大", "别担心明天会怎样", "听见心跳的声音", "把思念写进旋律里",
			"再唱一遍我们的歌", "时间啊请你慢些走" };
	/** getSongList type 3: the recommended songs (editorial, seeded) */
	private static final int[] RECOMMENDED = { 10001, 10005, 10009, 10013, 10017, 10021, 10025, 10029, 10033, 10037,
		10041, 10045, 10049, 10052, 10055 };
	/** how many songs the new (type 1) and hot (type 2) lists hold */
	private static final int NEW_SONGS = 24, HOT_SONGS = 18;
	private static final Map<Integer, String[]> songs = new TreeMap<Integer, String[]>();

	static {
		for (String s : CATALOGUE.split(";")) {
			String[] f = s.split("\\|");
			songs.put(Integer.valueOf(f[0]), new String[] { f[1], f[2] });
		}
	}

	/** what the server keeps: every sing (songIndex -> {score, userId}), the chorus searches */
	static class Data {
		final Map<Integer, List<long[]>> sings = new HashMap<Integer, List<long[]>>();
		final Map<Integer, Set<Integer>> searches = new HashMap<Integer, Set<Integer>>();
		int nextSearch = 1;
	}

	public static void install() {
		State.defineError(ERR_NO_SONG, "歌曲不存在");
		BackendServer.registerPath("/song1/mus/", SongApi::musFile);
		BackendServer.register("Song", "getSongList", SongApi::songList);
		BackendServer.register("Song", "sing", SongApi::sing);
		BackendServer.register("Song", "getSongInfo", SongApi::songInfo);
		BackendServer.register("Sharerecord", "searchDute", SongApi::searchDuet);
	}

	static Data data() {
		return State.area("songs", Data::new);
	}

	/** {name, singer} of a catalogue song, or null */
	public static String[] song(int songIndex) {
		return songs.get(songIndex);
	}

	/** the song's length in seconds (30-48) */
	public static int length(int songIndex) {
		return 30 + songIndex % 10 * 2;
	}

	/** The song's LRC text: title, singer, length and timed lines (a line every 4 s from 5 s, after the intro). */
	public static String lyrics(int songIndex) {
		String[] s = song(songIndex);
		int length = length(songIndex);
		StringBuilder sb = new StringBuilder();
		sb.append("[ti:").append(s[0]).append("]\n[ar:").append(s[1]).append("]\n");
		sb.append(String.format("[length:%02d:%02d]\n", length / 60, length % 60));
		for (int t = 5, i = 0; t + 4 <= length; t += 4, i++)
			sb.append(String.format("[%02d:%02d.00]", t / 60, t % 60)).append(LINES[(songIndex + i) % LINES.length])
					.append("\n");
		return sb.toString();
	}

	/** GET .../song1/mus/<nn>/<songIndex>.MUS */
	static Object musFile(Req r) throws Exception {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		if (!name.toUpperCase().endsWith(".MUS"))
			return null;
		try {
			int idx = Integer.parseInt(name.substring(0, name.length() - 4));
			return song(idx) == null ? null : lyrics(idx).getBytes("UTF-8");
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * type 1: the catalogue's newest songs (highest index first); type 2: the songs sung most
	 * often here (by the sings kept, the catalogue's order among equals); type 3: the recommended.
	 */
	static Object songList(Req r) throws Exception {
		int type = r.pi("type", 0);
		List<Integer> ids = new ArrayList<Integer>(songs.keySet());
		if (type == 1) {
			Collections.reverse(ids);
			ids = ids.subList(0, NEW_SONGS);
		} else if (type == 2) {
			Map<Integer, List<long[]>> sings = data().sings;
			ids.sort(Comparator.comparingInt(i -> sings.containsKey(i) ? -sings.get(i).size() : 0));
			ids = ids.subList(0, HOT_SONGS);
		} else if (type == 3) {
			ids.clear();
			for (int idx : RECOMMENDED)
				ids.add(idx);
		} else
			throw new Fail(BackendServer.ERR_BAD_PARAM);
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int idx : ids)
			all.add(new JSONObject().put("songIndex", String.valueOf(idx)).put("songName", song(idx)[0])
					.put("singerName", song(idx)[1]));
		return BackendServer.list(all, r.pi("from", 0), r.pi("count", 20));
	}

	/** the scores a song has had: its shared works and the sings sent here, as {score, userId} */
	static List<long[]> scores(int songIndex) {
		List<long[]> all = new ArrayList<long[]>();
		for (FeedApi.Work w : FeedApi.data().works)
			if (w.songIndex == songIndex)
				all.add(new long[] { w.score, w.userId });
		List<long[]> sung = data().sings.get(songIndex);
		if (sung != null)
			all.addAll(sung);
		return all;
	}

	/** type 11 {songIndex, score} -> data: percentage of earlier scores lower than this one */
	static Object sing(Req r) throws Exception {
		int idx = r.pi("songIndex", -1), score = r.pi("score", -1);
		if (r.pi("type", 0) != 11 || score < 0)
			throw new Fail(BackendServer.ERR_BAD_PARAM);
		if (song(idx) == null)
			throw new Fail(ERR_NO_SONG);
		List<long[]> before = scores(idx);
		int lower = 0;
		for (long[] s : before)
			if (s[0] < score)
				lower++;
		List<long[]> sung = data().sings.get(idx);
		if (sung == null)
			data().sings.put(idx, sung = new ArrayList<long[]>());
		sung.add(new long[] { score, r.user == null ? 0 : r.user.id });
		JSONObject o = BackendServer.ok();
		o.put("data", String.valueOf(before.isEmpty() ? (score > 0 ? 100 : 0) : lower * 100 / before.size()));
		return o;
	}

	/** type 1 {songIndex} -> the highest score: score, userid, userName (0, 0, "" when none) */
	static Object songInfo(Req r) throws Exception {
		int idx = r.pi("songIndex", -1);
		if (song(idx) == null)
			throw new Fail(ERR_NO_SONG);
		long[] best = { 0, 0 };
		for (long[] s : scores(idx))
			if (s[1] != 0 && s[0] > best[0])
				best = s;
		User u = State.user(best[1]);
		JSONObject o = BackendServer.ok();
		o.put("score", best[0]);
		o.put("userid", u == null ? 0 : u.id);
		o.put("userName", u == null ? "" : u.nickName);
		return o;
	}

	static Object searchDuet(Req r) throws Exception {
		Data d = data();
		int index = r.pi("index", -1);
		Set<Integer> ids = d.searches.get(index);
		if (ids == null || r.p("songids").length() > 0) {
			ids = new LinkedHashSet<Integer>();
			for (String s : r.p("songids").split(","))
				if (s.trim().length() > 0)
					ids.add(Integer.valueOf(s.trim()));
			index = d.nextSearch++;
			d.searches.put(index, ids);
		}
		List<FeedApi.Work> found = new ArrayList<FeedApi.Work>();
		for (FeedApi.Work w : FeedApi.newest(FeedApi.data().works))
			if (w.duet == 1 && ids.contains(w.songIndex))
				found.add(w);
		JSONObject o = FeedApi.page(found, r, FeedApi::workJson);
		o.put("index", index);
		return o;
	}
}
