package com.belnolia.HappyKTVM.jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the native engine's "system" module (resource path, render and screen sizes, the
 * screen background picture, and file copy/remove helpers). Nothing is drawn; it keeps the state
 * the commands set and does the file work for real.
 */
public class SystemModule implements JNIService.Module {

	private boolean m_inited;
	private boolean m_glInited;
	private String m_bgPic;

	@Override
	public int exec(JNIService s, String cmd, String arg) {
		if ("init".equals(cmd)) {
			String res = s.getCmdParaValue(cmd, "respath");
			if (res == null || !new File(res).isDirectory())
				return -1;
			m_inited = true;
			return 0;
		} else if ("deinit".equals(cmd)) {
			m_inited = false;
			m_glInited = false;
			return 0;
		} else if ("initGL".equals(cmd)) {
			if (!m_inited)
				return -1;
			m_glInited = true;
			return 0;
		} else if ("deinitGL".equals(cmd)) {
			m_glInited = false;
			return 0;
		} else if ("clearscreen".equals(cmd) || "setscreen".equals(cmd) || "autofreetex".equals(cmd)) {
			return m_glInited ? 0 : -1;
		} else if ("showscreenbg".equals(cmd)) {
			if (arg == null || !new File(arg).isFile())
				return -1;
			m_bgPic = arg;
			return 0;
		} else if ("hidescreenbg".equals(cmd)) {
			m_bgPic = null;
			return 0;
		} else if ("renderscreenbg".equals(cmd)) {
			return m_glInited && m_bgPic != null ? 0 : -1;
		} else if ("xcopy".equals(cmd)) {
			String dst = s.getCmdParaValue(cmd, "dst");
			String src = s.getCmdParaValue(cmd, "src");
			if (dst == null || src == null || !new File(src).isFile())
				return -1;
			File dir = new File(dst);
			dir.mkdirs();
			return copy(new File(src), new File(dir, new File(src).getName())) ? 0 : -1;
		} else if ("xremove".equals(cmd)) {
			return arg != null && new File(arg).delete() ? 0 : -1;
		}
		return -1;
	}

	private static boolean copy(File src, File dst) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(src);
			os = new FileOutputStream(dst);
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = is.read(buf)) > 0)
				os.write(buf, 0, n);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
