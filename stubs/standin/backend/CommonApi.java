package standin.backend;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

/*
 * Part of the backend stand-in (see BackendServer): m=Common — error texts, the app update
 * check, the song catalogue update (getDbInfo, the file served under /ktv_app/Db/) — and the
 * texts of the server-wide error codes.
 */
public class CommonApi {

	public static void install() {
		State.defineError(BackendServer.ERR_NO_API, "服务器不支持该请求");
		State.defineError(BackendServer.ERR_NOT_LOGGED_IN, "请先登录");
		State.defineError(BackendServer.ERR_BAD_PARAM, "参数错误");
		State.defineError(BackendServer.ERR_DECRYPT, "请求内容无法解析");
		BackendServer.register("Common", "getErrorString", CommonApi::getErrorString);
		BackendServer.register("Common", "updateApp", CommonApi::updateApp);
		BackendServer.register("Common", "getDbInfo", CommonApi::getDbInfo);
		BackendServer.registerPath("/ktv_app/Db/", r -> r.path.equals("/ktv_app/Db/skym.db") ? db() : null);
	}

	/** form code -> plain "code#URL-encoded text" */
	static Object getErrorString(Req r) throws Exception {
		String code = r.form("code").trim();
		String text = State.errors.get(code);
		if (text == null)
			text = "未知错误（" + code + "）";
		return code + "#" + URLEncoder.encode(text, "UTF-8");
	}

	/** the newest version the server offers: {version, url, md5[, name, desc]} */
	static Object updateApp(Req r) throws Exception {
		JSONObject o = BackendServer.ok();
		o.put("version", String.valueOf(State.appVersion));
		o.put("url", State.appUrl);
		o.put("md5", State.appMd5);
		if (State.appName.length() > 0)
			o.put("name", State.appName);
		if (State.appDesc.length() > 0)
			o.put("desc", State.appDesc);
		return o;
	}

	/**
	 * {channel, dev} -> the catalogue the server offers: {version (a float), url, md5 of the file}.
	 * MKDownloadDb fetches it when version is above the app's and installs it if the md5 matches.
	 * Without a file: version "0", so no client asks for it.
	 */
	static Object getDbInfo(Req r) throws Exception {
		byte[] db = db();
		JSONObject o = BackendServer.ok();
		o.put("version", db == null ? "0" : State.dbVersion);
		o.put("url", db == null ? "" : "http://www.ktvsite.example/ktv_app/Db/skym.db");
		o.put("md5", db == null ? "" : State.md5(db));
		return o;
	}

	private static byte[] db() throws Exception {
		File f = new File(State.dbFile);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}
}
