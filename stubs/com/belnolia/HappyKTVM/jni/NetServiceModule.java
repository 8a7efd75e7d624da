package com.belnolia.HappyKTVM.jni;

/**
 * Stand-in for the native engine's "netservice" module (the engine's own link to the app server:
 * online state and login; its upload half is unused by the app, which uploads through Qiniu).
 * It keeps the state the commands set: init, setconn (state string such as "online"), login
 * (uid, uuid, token), and cancelupload (no upload ever runs, so nothing to cancel).
 */
public class NetServiceModule implements JNIService.Module {

	private boolean m_inited;

	@Override
	public int exec(JNIService s, String cmd, String arg) {
		if ("init".equals(cmd)) {
			m_inited = true;
			s.setEventPara("getstate", "conn", "offline");
			s.setEventPara("getstate", "login", 0);
			return 0;
		}
		if (!m_inited)
			return -1;
		if ("deinit".equals(cmd)) {
			m_inited = false;
			return 0;
		} else if ("setconn".equals(cmd)) {
			if (arg == null)
				return -1;
			s.setEventPara("getstate", "conn", arg);
			return 0;
		} else if ("login".equals(cmd)) {
			String uid = s.getCmdParaValue(cmd, "uid");
			String token = s.getCmdParaValue(cmd, "token");
			if (uid == null || token == null)
				return -1;
			s.setEventPara("getstate", "uid", uid);
			s.setEventPara("getstate", "login", 1);
			return 0;
		} else if ("cancelupload".equals(cmd)) {
			return -1;
		}
		return -1;
	}
}
