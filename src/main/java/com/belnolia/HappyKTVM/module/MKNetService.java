/*
 * Static wrapper over one JNIService handle named "netservice". Each method passes a command name
 * and argument to the engine, or registers a callback for one event name. setLogin stores uid,
 * uuid and token as parameters of the login command and then runs it.
 */
package com.belnolia.HappyKTVM.module;

import com.belnolia.HappyKTVM.jni.JNIService;
import com.belnolia.HappyKTVM.jni.JNIServiceCallback;

/**
 * 引擎的网络服务模块：在线状态、登录，以及（已不使用的）上传事件。
 */
public class MKNetService {
	private static String m_name = "netservice";
	/**
	 * Created when the class loads and shared by every static method.
	 */
	private static JNIService m_hdle = new JNIService(m_name);

	public static String m_cmdInit = "init";
	public static String m_cmdDeInit = "deinit";
	public static String m_cmdSetConn = "setconn";
	public static String m_cmdLogin = "login";
	public static String m_cmdCancelUpload = "cancelupload";

	public static String m_paraUid = "uid";
	public static String m_paraUuid = "uuid";
	public static String m_paraToken = "token";

	public static String m_paraValueOnline = "online";
	public static String m_paraValueOffline = "offline";

	public static String m_eventUpload = "upload";
	public static String m_eventUploadErrorCode = "errcode";
	public static String m_eventUploadPercent = "percent";

	public static int init() {
		// Sends the command with a null argument.
		return m_hdle.exec(m_cmdInit, null);
	}

	public static int deinit() {
		return m_hdle.exec(m_cmdDeInit, null);
	}

	/** 要定期调用：投递引擎排队的事件 */
	public static int updateSelf(int timeElapsed) {
		return m_hdle.update(timeElapsed);
	}

	public static int setConn(String conn) {
		return m_hdle.exec(m_cmdSetConn, conn);
	}

	public static int setLogin(String uid, String uuid, String token) {
		// The three parameters are stored on the login command before exec runs it.
		m_hdle.setCmdPara(m_cmdLogin, m_paraUid, uid);
		m_hdle.setCmdPara(m_cmdLogin, m_paraUuid, uuid);
		m_hdle.setCmdPara(m_cmdLogin, m_paraToken, token);
		return m_hdle.exec(m_cmdLogin, null);
	}

	public static int cancelUpload(int id) {
		// The id is sent as decimal text.
		return m_hdle.exec(m_cmdCancelUpload, String.valueOf(id));
	}

	public static String getEventParaValue(String event, String para) {
		return m_hdle.getEventParaValue(event, para);
	}

	/** 整数事件参数，没有或不是整数时为 0 */
	public static int getEventParaIntValue(String event, String para) {
		String value = m_hdle.getEventParaValue(event, para);
		try {
			// For example, " 42 " gives 42, while "abc" or a missing value gives 0.
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int setEventCallback(String eventName, JNIServiceCallback cb) {
		return m_hdle.setEventCallback(eventName, cb);
	}
}
