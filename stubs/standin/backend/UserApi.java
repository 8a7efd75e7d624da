package standin.backend;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

import standin.backend.BackendServer.Fail;
import standin.backend.State.User;

/*
 * Part of the backend stand-in (see BackendServer): m=User account calls — device uuid,
 * register, login (also the QQ login of the second base), heartbeat, logout — and getUserInfo
 * type 1 (a user's profile). userJson() is the 23-key user object other lists reuse.
 */
public class UserApi {
	public static final String ERR_LOGIN = "1001";
	public static final String ERR_TAKEN = "1002";
	public static final String ERR_NO_USER = "1005";

	private static final SecureRandom random = new SecureRandom();

	public static void install() {
		State.defineError(ERR_LOGIN, "用户名或密码错误");
		State.defineError(ERR_TAKEN, "该账号已被注册");
		State.defineError(ERR_NO_USER, "用户不存在");
		BackendServer.register("User", "getUuid", UserApi::getUuid);
		BackendServer.register("User", "getUserInfoByUuid", UserApi::getUserInfoByUuid);
		BackendServer.register("User", "register", UserApi::register);
		BackendServer.register("User", "login", UserApi::login);
		BackendServer.register("User", "qqlogin", UserApi::qqLogin);
		BackendServer.register("User", "updateLogin", UserApi::updateLogin);
		BackendServer.register("User", "logout", UserApi::logout);
		BackendServer.register("User", "getUserInfo#1", UserApi::getUserInfo);
	}

	/** plain text: a new device uuid */
	static Object getUuid(Req r) {
		String uuid = UUID.randomUUID().toString();
		State.uuids.add(uuid);
		return uuid;
	}

	/** {uuid} -> the account made for that device by a silent register: {uid, pwd} */
	static Object getUserInfoByUuid(Req r) throws Exception {
		String uuid = r.p("uuid");
		for (User u : State.users.values())
			if (uuid.length() > 0 && uuid.equals(u.uuid)) {
				JSONObject o = BackendServer.ok();
				o.put("uid", String.valueOf(u.id));
				o.put("pwd", u.pwd);
				return o;
			}
		throw new Fail(ERR_NO_USER);
	}

	/**
	 * {email, mobile, pwd (as typed), uuid, dev, channel} -> {uid, pwd}. With neither e-mail nor
	 * mobile it is a silent register of the device (uuid): the server picks the password.
	 */
	static Object register(Req r) throws Exception {
		String email = r.p("email").trim(), mobile = r.p("mobile").trim(), pwd = r.p("pwd");
		boolean silent = email.length() == 0 && mobile.length() == 0;
		if (silent ? r.p("uuid").length() == 0 : pwd.length() == 0)
			throw new Fail(BackendServer.ERR_BAD_PARAM);
		if ((email.length() > 0 && State.userByAccount(email) != null)
				|| (mobile.length() > 0 && State.userByAccount(mobile) != null))
			throw new Fail(ERR_TAKEN);
		User u = State.newUser();
		u.email = email;
		u.mobile = mobile;
		if (silent) {
			u.uuid = r.p("uuid");
			pwd = String.valueOf(100000 + random.nextInt(900000));
		}
		u.setPassword(pwd);
		String name = email.length() > 0 ? email : mobile;
		u.nickName = name.length() == 0 ? "用户" + u.id : name.indexOf('@') > 0 ? name.substring(0, name.indexOf('@')) : name;
		JSONObject o = BackendServer.ok();
		o.put("uid", String.valueOf(u.id));
		o.put("pwd", u.pwd);
		return o;
	}

	/** {uid (user id, e-mail or mobile), pwd (MD5 of the password), uuid, dev} -> {token, userid} */
	static Object login(Req r) throws Exception {
		User u = State.userByAccount(r.p("uid"));
		if (u == null || !u.pwdMd5.equalsIgnoreCase(r.p("pwd").trim()))
			throw new Fail(ERR_LOGIN);
		JSONObject o = BackendServer.ok();
		o.put("token", State.newToken(u));
		o.put("userid", String.valueOf(u.id));
		return o;
	}

	/** {openid, uuid, dev} -> {token, userid, pwd (MD5)}; the first QQ login makes the account */
	static Object qqLogin(Req r) throws Exception {
		String openid = r.p("openid");
		if (openid.length() == 0)
			throw new Fail(BackendServer.ERR_BAD_PARAM);
		User u = null;
		for (User x : State.users.values())
			if (openid.equals(x.openid))
				u = x;
		if (u == null) {
			u = State.newUser();
			u.openid = openid;
			u.nickName = "QQ用户" + u.id;
			u.setPassword(Long.toHexString(random.nextLong()));
		}
		JSONObject o = BackendServer.ok();
		o.put("token", State.newToken(u));
		o.put("userid", String.valueOf(u.id));
		o.put("pwd", u.pwdMd5);
		return o;
	}

	/** heartbeat {userid, uid} */
	static Object updateLogin(Req r) {
		User u = byParam(r, "userid");
		u.online = true;
		u.lastSeen = System.currentTimeMillis();
		return BackendServer.ok();
	}

	/** {userid, uid}: ends the user's sessions */
	static Object logout(Req r) {
		State.dropTokens(byParam(r, "userid"));
		return BackendServer.ok();
	}

	/** type 1 {paraUserId, encode}: the user object plus metals[] */
	static Object getUserInfo(Req r) throws Exception {
		User u = byParam(r, "paraUserId");
		JSONObject o = userJson(u, r.user);
		JSONObject reply = BackendServer.ok();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			reply.put(k, o.get(k));
		}
		reply.put("metals", u.metals);
		return reply;
	}

	/** The 23-key user object as seen by viewer (null: not logged in). */
	public static JSONObject userJson(User u, User viewer) throws Exception {
		boolean self = viewer != null && viewer.id == u.id;
		boolean followed = viewer != null && State.followsOf(viewer.id).contains(u.id);
		boolean back = viewer != null && State.followsOf(u.id).contains(viewer.id);
		JSONObject o = new JSONObject();
		o.put("userId", u.id);
		o.put("nickName", u.nickName);
		o.put("shareSongCount", u.shareSongCount);
		o.put("toBeDuetCount", u.toBeDuetCount);
		o.put("fangleFlag", u.fangleFlag);
		o.put("photoUrl", u.photoUrl);
		o.put("photoMd5", u.photoMd5);
		o.put("coins", u.coins);
		o.put("flowers", u.flowers);
		o.put("fans", State.fansOf(u.id).size());
		o.put("follows", State.followsOf(u.id).size());
		o.put("experience", u.experience);
		o.put("level", u.level());
		o.put("followed", followed ? 1 : 0);
		o.put("interFollowed", followed && back ? 1 : 0);
		o.put("origen", u.origen);
		o.put("age", age(u.birth));
		o.put("sex", u.sex);
		o.put("vip", u.vip);
		o.put("birth", u.birth);
		o.put("mobile", self ? u.mobile : "");
		o.put("email", self ? u.email : "");
		o.put("nextlevelexp", u.nextLevelExp());
		return o;
	}

	/** The user whose id is the decrypted parameter key; Fail 1005 when there is none. */
	static User byParam(Req r, String key) {
		try {
			User u = State.user(Long.parseLong(r.p(key).trim()));
			if (u != null)
				return u;
		} catch (NumberFormatException e) {
			// falls through
		}
		throw new Fail(ERR_NO_USER);
	}

	/** whole years since a "YYYY-MM-DD" birth date, or "" */
	static String age(String birth) {
		try {
			String[] p = birth.split("-");
			Calendar now = Calendar.getInstance();
			int y = now.get(Calendar.YEAR) - Integer.parseInt(p[0]);
			if (p.length > 2 && (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH)
					< Integer.parseInt(p[1]) * 100 + Integer.parseInt(p[2]))
				y--;
			return y >= 0 ? String.valueOf(y) : "";
		} catch (RuntimeException e) {
			return "";
		}
	}
}
