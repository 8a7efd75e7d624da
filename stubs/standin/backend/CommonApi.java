package standin.backend;

import org.json.JSONObject;

import java.net.URLEncoder;

/*
 * Part of the backend stand-in (see BackendServer): m=Common — error texts and the app update
 * check — and the texts of the server-wide error codes.
 */
public class CommonApi {

	public static void install() {
		State.defineError(BackendServer.ERR_NO_API, "服务器不支持该请求");
		State.defineError(BackendServer.ERR_NOT_LOGGED_IN, "请先登录");
		State.defineError(BackendServer.ERR_BAD_PARAM, "参数错误");
		State.defineError(BackendServer.ERR_DECRYPT, "请求内容无法解析");
		BackendServer.register("Common", "getErrorString", CommonApi::getErrorString);
		BackendServer.register("Common", "updateApp", CommonApi::updateApp);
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
}
