package com.belnolia.HappyKTVM.jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native engine's "recencoder" module (the engine's encoder that mixes a recorded
 * take with the accompaniment into an mp3/aac file; the native encoder can't be had here).
 * "create" takes the staged params (recpath = the take, outfile = the file to produce) and answers
 * an encoder id (0 = failure: no take to read or no outfile). The encoder then fires "play-&lt;id&gt;",
 * and each {@link #update} moves it on by copying the next part of the take into outfile;
 * "getpercent" follows the bytes written (0..100). When the whole take is written it fires
 * "stopped-&lt;id&gt;" with 1 (0 if writing failed, or after "stop"). "pause"/"resume" fire
 * "paused-&lt;id&gt;"/"resumed-&lt;id&gt;". stop, pause, resume and destroy answer 0 for a known id, -1 otherwise.
 * A take recorded under the other of the engine's two names (x.AAC / x.REC) is found under either.
 */
public class RecEncoderModule implements JNIService.Module, JNIService.Updatable {

	/** Parts of the take written per update (update runs about once a second). */
	private static final int STEPS = 5;

	private static class Encoder {
		final int id;
		final File take;
		final File out;
		long written;
		boolean paused;
		boolean done;
		FileInputStream in;
		FileOutputStream os;

		Encoder(int id, File take, File out) {
			this.id = id;
			this.take = take;
			this.out = out;
		}

		void close() {
			try {
				if (in != null)
					in.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				// ignore
			}
			in = null;
			os = null;
		}
	}

	private final Map<Integer, Encoder> m_encoders = new HashMap<Integer, Encoder>();
	private int m_nextId = 1;

	@Override
	public synchronized int exec(JNIService s, String cmd, String arg) {
		if ("init".equals(cmd) || "deinit".equals(cmd))
			return 0;
		if ("create".equals(cmd))
			return create(s);
		Encoder e = m_encoders.get(id(arg));
		if (e == null)
			return "getpercent".equals(cmd) ? 100 : -1;
		if ("getpercent".equals(cmd))
			return percent(e);
		if ("destroy".equals(cmd)) {
			e.close();
			m_encoders.remove(e.id);
			return 0;
		}
		if (e.done)
			return "stop".equals(cmd) ? 0 : -1;
		if ("pause".equals(cmd)) {
			e.paused = true;
			s.postEvent("paused-" + e.id, 1);
			return 0;
		} else if ("resume".equals(cmd)) {
			e.paused = false;
			s.postEvent("resumed-" + e.id, 1);
			return 0;
		} else if ("stop".equals(cmd)) {
			finish(s, e, 0);
			return 0;
		}
		return -1;
	}

	private static int id(String arg) {
		try {
			return arg == null ? 0 : Integer.parseInt(arg.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private int create(JNIService s) {
		File take = take(s.getCmdParaValue("create", "recpath"));
		String outFile = s.getCmdParaValue("create", "outfile");
		if (take == null || outFile == null || outFile.length() == 0)
			return 0;
		File out = new File(outFile);
		if (out.getParentFile() != null)
			out.getParentFile().mkdirs();
		Encoder e = new Encoder(m_nextId++, take, out);
		try {
			e.in = new FileInputStream(take);
			e.os = new FileOutputStream(out);
		} catch (IOException ex) {
			e.close();
			return 0;
		}
		m_encoders.put(e.id, e);
		s.postEvent("play-" + e.id, 1);
		return e.id;
	}

	private static File take(String recPath) {
		if (recPath == null || recPath.length() == 0)
			return null;
		File f = new File(recPath);
		if (f.isFile())
			return f;
		String lower = recPath.toLowerCase();
		if (lower.endsWith(".rec") || lower.endsWith(".aac")) {
			String base = recPath.substring(0, recPath.length() - 4);
			for (String ext : new String[] { ".AAC", ".REC", ".aac", ".rec" }) {
				f = new File(base + ext);
				if (f.isFile())
					return f;
			}
		}
		return null;
	}

	private static int percent(Encoder e) {
		long total = e.take.length();
		if (e.done || total <= 0)
			return 100;
		return (int) Math.min(99, e.written * 100 / total);
	}

	@Override
	public synchronized void update(JNIService s) {
		for (Encoder e : m_encoders.values()) {
			if (e.done || e.paused)
				continue;
			long step = Math.max(64 * 1024, e.take.length() / STEPS);
			try {
				byte[] buf = new byte[64 * 1024];
				long n = 0;
				int r = 0;
				while (n < step && (r = e.in.read(buf)) > 0) {
					e.os.write(buf, 0, r);
					n += r;
				}
				e.written += n;
				if (r < 0 || e.written >= e.take.length())
					finish(s, e, 1);
			} catch (IOException ex) {
				finish(s, e, 0);
			}
		}
	}

	private static void finish(JNIService s, Encoder e, int ok) {
		e.close();
		e.done = true;
		s.postEvent("stopped-" + e.id, ok);
	}
}
