package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Part of the backend stand-in (see BackendServer): the song lists of the phone's song picking
 * screens. m=Song&a=getSongList with type 1 (new songs), 2 (hot songs) or 3 (recommended songs),
 * paged by from/count; items carry songIndex, songName, singerName. The songs are those of the
 * catalogue shipped in src/main/assets/Res/skym.db (same song indexes), so the phone can sing them.
 */
public class SongsApi {

	private static final String[][] NEW_SONGS = {
		{ "10057", "长路漫漫", "晚风乐团" },
		{ "10056", "灯塔", "晚风乐团" },
		{ "10055", "晚风吹过", "晚风乐团" },
		{ "10054", "追梦人", "青柠组合" },
		{ "10053", "夏天的汽水", "青柠组合" },
		{ "10052", "青柠檬", "青柠组合" },
		{ "10051", "燃烧吧", "星河乐队" },
		{ "10050", "摇滚青春", "星河乐队" },
		{ "10049", "银河列车", "星河乐队" },
		{ "10048", "银幕之恋", "何佳音" },
		{ "10047", "梨园春晓", "何佳音" },
		{ "10046", "月亮船", "何佳音" },
		{ "10045", "天边的云", "何佳音" },
		{ "10044", "小小蜜蜂", "杨小米" },
		{ "10043", "彩虹桥", "杨小米" },
		{ "10042", "小兔子跳跳", "杨小米" },
		{ "10041", "彩色气球", "杨小米" },
		{ "10040", "家乡的小河", "苏晴" },
		{ "10039", "微笑", "苏晴" },
		{ "10038", "甜蜜时光", "苏晴" },
		{ "10037", "晴空万里", "苏晴" },
		{ "10036", "老唱片", "许静怡" },
		{ "10035", "月下弹琴", "许静怡" },
		{ "10034", "蝴蝶飞过", "许静怡" }
	};
	private static final String[][] HOT_SONGS = {
		{ "10001", "夏日晚风", "林子航" },
		{ "10013", "时间的河", "王一鸣" },
		{ "10025", "溪水长流", "李若溪" },
		{ "10029", "桐花落", "周雨桐" },
		{ "10049", "银河列车", "星河乐队" },
		{ "10005", "月光小路", "陈望舒" },
		{ "10033", "安静的角落", "许静怡" },
		{ "10017", "海边的歌", "孙晓峰" },
		{ "10021", "冬日暖阳", "韩冬" },
		{ "10053", "夏天的汽水", "青柠组合" },
		{ "10009", "北方的雪", "赵北辰" },
		{ "10037", "晴空万里", "苏晴" },
		{ "10041", "彩色气球", "杨小米" },
		{ "10045", "天边的云", "何佳音" },
		{ "10002", "城市灯火", "林子航" },
		{ "10026", "花开的声音", "李若溪" },
		{ "10050", "摇滚青春", "星河乐队" },
		{ "10014", "晴天约定", "王一鸣" }
	};
	private static final String[][] RECOMMEND_SONGS = {
		{ "10001", "夏日晚风", "林子航" },
		{ "10005", "月光小路", "陈望舒" },
		{ "10009", "北方的雪", "赵北辰" },
		{ "10013", "时间的河", "王一鸣" },
		{ "10017", "海边的歌", "孙晓峰" },
		{ "10021", "冬日暖阳", "韩冬" },
		{ "10025", "溪水长流", "李若溪" },
		{ "10029", "桐花落", "周雨桐" },
		{ "10033", "安静的角落", "许静怡" },
		{ "10037", "晴空万里", "苏晴" },
		{ "10041", "彩色气球", "杨小米" },
		{ "10045", "天边的云", "何佳音" },
		{ "10049", "银河列车", "星河乐队" },
		{ "10052", "青柠檬", "青柠组合" },
		{ "10055", "晚风吹过", "晚风乐团" }
	};

	public static void install() {
		BackendServer.register("Song", "getSongList", new BackendServer.Handler() {
			public Object handle(Req r) throws Exception {
				String[][] songs;
				switch (r.pi("type", 0)) {
				case 1:
					songs = NEW_SONGS;
					break;
				case 2:
					songs = HOT_SONGS;
					break;
				case 3:
					songs = RECOMMEND_SONGS;
					break;
				default:
					throw new BackendServer.Fail(BackendServer.ERR_BAD_PARAM);
				}
				// "count" answers how many items this reply holds: NetSongQuery reads its cache
				// window as [from, from + count).
				int from = Math.max(0, r.pi("from", 0));
				JSONArray items = new JSONArray();
				for (int i = from; i < songs.length && i < from + r.pi("count", 20); i++) {
					JSONObject o = new JSONObject();
					o.put("songIndex", songs[i][0]);
					o.put("songName", songs[i][1]);
					o.put("singerName", songs[i][2]);
					items.put(o);
				}
				JSONObject reply = BackendServer.ok();
				reply.put("total", songs.length);
				reply.put("from", from);
				reply.put("count", items.length());
				reply.put("items", items);
				return reply;
			}
		});
	}
}
