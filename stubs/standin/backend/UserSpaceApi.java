package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.backend.BackendServer.Fail;
import standin.backend.State.User;

/*
 * Part of the backend stand-in (see BackendServer): m=User calls of the user spaces — the photo
 * album (getUserInfo type 2, updateUserMV, delUserMV), follow / unfollow (getUserInfo type 21 /
 * 22), the profile update (updateUserInfo, multipart with the avatar) and the user lists
 * (getUserList type 1 follows, 2 fans, 4 search, 5 recommended; type 6 is FeedApi's).
 */
public class UserSpaceApi {
	public static final String ERR_SELF_FOLLOW = "3001";
	public static final String ERR_NO_FILE = "3002";

	/** one album photo; id is its slot (the "index" the app sends) */
	static class Photo {
		int id;
		String url, md5;
	}

	public static void install() {
		State.defineError(ERR_SELF_FOLLOW, "不能关注自己");
		State.defineError(ERR_NO_FILE, "没有收到图片");
		BackendServer.register("User", "getUserInfo#2", UserSpaceApi::photos);
		BackendServer.register("User", "getUserInfo#21", r -> follow(r, true));
		BackendServer.register("User", "getUserInfo#22", r -> follow(r, false));
		BackendServer.register("User", "updateUserInfo", UserSpaceApi::updateUserInfo);
		BackendServer.register("User", "updateUserMV", UserSpaceApi::updateUserMV);
		BackendServer.register("User", "delUserMV", UserSpaceApi::delUserMV);
		for (int type = 1; type <= 5; type++)
			if (type != 3)
				BackendServer.register("User", "getUserList#" + type, UserSpaceApi::userList);
	}

	/** user id -> album, by slot */
	static Map<Long, Map<Integer, Photo>> albums() {
		return State.area("userspace.albums", LinkedHashMap::new);
	}

	static Map<Integer, Photo> album(long userId) {
		return albums().computeIfAbsent(userId, k -> new LinkedHashMap<Integer, Photo>());
	}

	/** type 2 {paraUserId} -> {userid, count, items[{url, md5, id}]} */
	static Object photos(Req r) throws Exception {
		User u = UserApi.byParam(r, "paraUserId");
		JSONArray items = new JSONArray();
		for (Photo p : album(u.id).values())
			items.put(new JSONObject().put("url", p.url).put("md5", p.md5).put("id", p.id));
		JSONObject o = BackendServer.ok();
		o.put("userid", String.valueOf(u.id));
		o.put("count", items.length());
		o.put("items", items);
		return o;
	}

	/** type 21 / 22 {paraUserId} -> {total: the target's fans} */
	static Object follow(Req r, boolean on) throws Exception {
		User me = r.needUser();
		User u = UserApi.byParam(r, "paraUserId");
		if (u.id == me.id)
			throw new Fail(ERR_SELF_FOLLOW);
		Set<Long> mine = State.followsOf(me.id);
		if (on) {
			mine.add(u.id);
			FeedApi.notice(u.id, 9, 0, me.id, "关注了你");
		} else
			mine.remove(u.id);
		JSONObject o = BackendServer.ok();
		o.put("total", State.fansOf(u.id).size());
		return o;
	}

	/**
	 * multipart {nickName, sex, birth, city, [mobile, email, pwd], isUpload} + the avatar file
	 * when isUpload is "1". The city is kept as the profile's origen, which getUserInfo sends.
	 */
	static Object updateUserInfo(Req r) throws Exception {
		User me = r.needUser();
		if (r.params.containsKey("nickName") && r.p("nickName").trim().length() > 0)
			me.nickName = r.p("nickName").trim();
		if (r.params.containsKey("sex"))
			me.sex = r.pi("sex", me.sex);
		if (r.params.containsKey("birth"))
			me.birth = r.p("birth");
		if (r.params.containsKey("city"))
			me.origen = r.p("city");
		if (r.params.containsKey("mobile"))
			me.mobile = r.p("mobile");
		if (r.params.containsKey("email"))
			me.email = r.p("email");
		if (r.p("pwd").length() > 0)
			me.setPassword(r.p("pwd"));
		if ("1".equals(r.p("isUpload"))) {
			Req.Upload f = image(r);
			me.photoUrl = State.storeFile(f.data, f.filename);
			me.photoMd5 = State.md5(f.data);
		}
		return BackendServer.ok();
	}

	/** multipart {filePath (device path), index (slot)} + the image: puts it in that slot */
	static Object updateUserMV(Req r) throws Exception {
		User me = r.needUser();
		Req.Upload f = image(r);
		Photo p = new Photo();
		p.id = r.pi("index", album(me.id).size() + 1);
		p.url = State.storeFile(f.data, f.filename);
		p.md5 = State.md5(f.data);
		album(me.id).put(p.id, p);
		return BackendServer.ok();
	}

	/** {indexes: "id,id,"}: removes those photos of mine */
	static Object delUserMV(Req r) throws Exception {
		User me = r.needUser();
		for (String s : r.p("indexes").split(",")) {
			try {
				album(me.id).remove(Integer.parseInt(s.trim()));
			} catch (NumberFormatException e) {
				// empty piece after the trailing comma
			}
		}
		return BackendServer.ok();
	}

	/** {type, paraUserId, firstWord, from, count} -> the users, 23 keys each */
	static Object userList(Req r) throws Exception {
		int type = r.pi("type", 0);
		List<User> l = new ArrayList<User>();
		if (type == 1) {
			User u = UserApi.byParam(r, "paraUserId");
			for (Long id : State.followsOf(u.id))
				if (State.user(id) != null)
					l.add(State.user(id));
		} else if (type == 2) {
			User u = UserApi.byParam(r, "paraUserId");
			for (Long id : State.fansOf(u.id))
				l.add(State.user(id));
		} else if (type == 4) {
			String key = r.p("firstWord").trim().toLowerCase();
			if (key.length() > 0)
				for (User u : State.users.values())
					if (u.nickName.toLowerCase().contains(key) || String.valueOf(u.id).equals(key))
						l.add(u);
		} else {
			// recommended: the users I don't follow yet, most fans first
			for (User u : State.users.values())
				if (r.user == null || (u.id != r.user.id && !State.followsOf(r.user.id).contains(u.id)))
					l.add(u);
			l.sort((a, b) -> State.fansOf(b.id).size() - State.fansOf(a.id).size());
		}
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (User u : l)
			all.add(UserApi.userJson(u, r.user));
		return BackendServer.list(all, Math.max(r.pi("from", 0), 0), Math.max(r.pi("count", 10), 0));
	}

	/** the uploaded image; Fail 3002 when the request carries none */
	static Req.Upload image(Req r) {
		for (Req.Upload f : r.files)
			if (f.data.length > 0)
				return f;
		throw new Fail(ERR_NO_FILE);
	}
}
