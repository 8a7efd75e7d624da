package com.belnolia.HappyKTVM.jni;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the engine's native karaoke player (module "player"), which can't be had here. It
 * makes no sound: it keeps the play / pause / resume / stop state, a play time that follows the
 * clock (SystemClock.uptimeMillis), the lyric lines of the song, the countdown before the first
 * line, a running score, and fires the events the screens register (play, lyricloaded,
 * lyricpercent, drawhintball, savefile, testlatency, and stop at the natural end). It never fires
 * "error", whose handler deletes the song file.
 *
 * Lyrics come with the song data, as plain LRC text ("[mm:ss.xx]line", a timestamp with no text
 * ends the line before it, "[length:mm:ss]" gives the song length): from a file beside the song
 * with the same name and ".lrc" in place of its extension (or ".lrc" added), or else from the song
 * file itself, so a placeholder .mus file is simply LRC text. Without a length tag the song ends
 * 3 s after its last timestamp; real audio with no LRC lasts as long as its data takes at
 * 128 kbit/s. A song whose data can't be read ends at once.
 *
 * Singing (play mode "song" with "recon" on and a "recpath") writes the take to recpath: a WAV of
 * the sung time (8 kHz, 8 bit, mono; silence, as there is no mic here). Play mode "rec" mixes the
 * song with such a take and so lasts no longer than the take. An http "filepath" is fetched, and
 * saved to "savepath" when one is staged, then "savefile" is fired (1 = saved).
 *
 * The engine's authorisation is refused: "initaudio" answers 0, whatever it is given, so
 * MKPlayer.isAuthPassed() stays false and MKPlayer.play() never reaches this module. Only tests
 * begin behind that check (they set MKPlayer's flag themselves).
 */
public class PlayerModule implements JNIService.Module, JNIService.Updatable {

	private static final Pattern LRC_TIME = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
	private static final Pattern LRC_LENGTH = Pattern.compile("\\[length:\\s*(\\d+):(\\d+(?:\\.\\d+)?)\\]");
	private static final int MAX_LYRIC_BYTES = 256 * 1024;
	private static final int TAKE_RATE = 8000;
	private static final int MAX_TAKE_MS = 15 * 60 * 1000;

	private String m_state = "stopped";
	private String m_playerType = "mus";
	private int m_generation = 0;
	private long m_startClock;
	private long m_pausedClock;
	private boolean m_loaded;
	private int m_total;
	private final List<String> m_lineText = new ArrayList<String>();
	private final List<int[]> m_lineTime = new ArrayList<int[]>();
	private int m_lastHint;
	private int m_lastLine;
	private int m_lastPercent;
	private int m_nextScoredLine;
	private int m_scoreSum;
	private int m_scoredLines;
	private boolean m_recording;
	private String m_recPath;

	@Override
	public int exec(JNIService s, String cmd, String arg) {
		if ("play".equals(cmd))
			return play(s);
		synchronized (this) {
			if ("getstate".equals(cmd)) {
				s.setEventPara(cmd, "state", m_state);
				return 0;
			} else if ("getplaytime".equals(cmd)) {
				return playTime();
			} else if ("gettotaltime".equals(cmd)) {
				return m_total;
			} else if ("getscore".equals(cmd)) {
				return score();
			} else if ("getlyric".equals(cmd)) {
				int n = parseInt(arg, -1);
				if (!m_loaded || n < 0 || n >= m_lineText.size())
					return -1;
				s.setEventPara(cmd, "string", m_lineText.get(n));
				s.setEventPara(cmd, "starttime", m_lineTime.get(n)[0]);
				s.setEventPara(cmd, "endtime", m_lineTime.get(n)[1]);
				return 0;
			} else if ("pause".equals(cmd)) {
				if (!"playing".equals(m_state))
					return -1;
				m_pausedClock = SystemClock.uptimeMillis();
				m_state = "paused";
				return 0;
			} else if ("resume".equals(cmd)) {
				if (!"paused".equals(m_state))
					return -1;
				m_startClock += SystemClock.uptimeMillis() - m_pausedClock;
				m_state = "playing";
				return 0;
			} else if ("stop".equals(cmd) || "deinit".equals(cmd)) {
				// Stopped at once (0), so no "stop" event follows: that event means the natural end.
				finish(s);
				return 0;
			} else if ("seektime".equals(cmd)) {
				if (!"stopped".equals(m_state))
					seek(parseInt(arg, 0));
				return 0;
			} else if ("setplayertype".equals(cmd)) {
				m_playerType = "video".equals(arg) ? "video" : "mus";
				return 0;
			} else if ("getplayertype".equals(cmd)) {
				return "video".equals(m_playerType) ? 1 : 4;
			} else if ("initaudio".equals(cmd)) {
				// The engine's authorisation: always refused.
				return 0;
			} else if ("testlatency".equals(cmd)) {
				testLatency(s, arg);
				return 0;
			}
		}
		// init, views, volumes, mic, vocal, staff, lyric, audio IF, bgv...: accepted.
		return 0;
	}

	@Override
	public void update(JNIService s) {
		synchronized (this) {
			if (!"playing".equals(m_state))
				return;
			int t = playTime();
			if (m_loaded) {
				hintBall(s, t);
				lyricPercent(s, t);
				scoreLines(t);
				if (t >= m_total) {
					finish(s);
					s.postEvent("stop", 0);
				}
			}
		}
	}

	private int play(final JNIService s) {
		final String file = s.getCmdParaValue("play", "filepath");
		final String savePath = s.getCmdParaValue("play", "savepath");
		String recPath = s.getCmdParaValue("play", "recpath");
		boolean recMode = "rec".equals(s.getCmdParaValue("play", "playmode"));
		final int generation;
		synchronized (this) {
			finish(s);
			generation = ++m_generation;
			m_state = "playing";
			m_startClock = SystemClock.uptimeMillis();
			m_loaded = false;
			m_total = 0;
			m_lineText.clear();
			m_lineTime.clear();
			m_lastHint = 5;
			m_lastLine = -1;
			m_lastPercent = -1;
			m_nextScoredLine = 0;
			m_scoreSum = 0;
			m_scoredLines = 0;
			m_recording = !recMode && "on".equals(s.getCmdParaValue("play", "recon")) && recPath != null
					&& recPath.length() > 0;
			m_recPath = recPath;
			s.setEventPara("stop", "score", 0);
		}
		s.postEvent("play", 0);
		final int takeMs = recMode ? takeLength(recPath) : -1;
		if (file != null && file.startsWith("http")) {
			new Thread("player-fetch") {
				@Override
				public void run() {
					byte[] head = fetch(s, file, savePath);
					long size = savePath != null && savePath.length() > 0 ? new File(savePath).length() : -1;
					loaded(s, generation, file, head, size, takeMs);
				}
			}.start();
		} else {
			loaded(s, generation, file, readHead(file), file == null ? -1 : new File(file).length(), takeMs);
		}
		return 0;
	}

	/**
	 * Takes in the song's lyrics and length, unless another play or a stop came in between. A song
	 * with no LRC timing (real audio) is given the length of its data at 128 kbit/s.
	 */
	private void loaded(JNIService s, int generation, String file, byte[] songHead, long size, int takeMs) {
		byte[] lrc = null;
		if (file != null && !file.startsWith("http")) {
			int dot = file.lastIndexOf('.');
			if (dot > file.lastIndexOf('/'))
				lrc = readHead(file.substring(0, dot) + ".lrc");
			if (lrc == null)
				lrc = readHead(file + ".lrc");
		}
		synchronized (this) {
			if (generation != m_generation || "stopped".equals(m_state))
				return;
			parseLyrics(lrc != null ? lrc : songHead);
			if (songHead == null)
				m_total = 0;
			else if (m_total == 0)
				m_total = (int) Math.min(Integer.MAX_VALUE, (size > 0 ? size : songHead.length) / 16);
			if (takeMs >= 0 && takeMs < m_total)
				m_total = takeMs;
			m_loaded = true;
		}
		s.postEvent("lyricloaded", 0);
	}

	private void parseLyrics(byte[] data) {
		if (data == null)
			return;
		String text;
		try {
			text = new String(data, "UTF-8");
		} catch (Exception e) {
			return;
		}
		int last = -1;
		int length = -1;
		List<Object[]> stamps = new ArrayList<Object[]>();
		for (String line : text.split("\r?\n")) {
			Matcher len = LRC_LENGTH.matcher(line);
			if (len.find())
				length = toMs(len.group(1), len.group(2));
			Matcher m = LRC_TIME.matcher(line);
			int end = 0;
			List<Integer> times = new ArrayList<Integer>();
			while (m.find() && m.start() == end) {
				times.add(toMs(m.group(1), m.group(2)));
				end = m.end();
			}
			for (int time : times) {
				stamps.add(new Object[] { time, line.substring(end).trim() });
				last = Math.max(last, time);
			}
		}
		java.util.Collections.sort(stamps, new java.util.Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return (Integer) a[0] - (Integer) b[0];
			}
		});
		m_total = length >= 0 ? length : last >= 0 ? last + 3000 : 0;
		for (int i = 0; i < stamps.size(); i++) {
			String str = (String) stamps.get(i)[1];
			if (str.length() == 0)
				continue;
			int start = (Integer) stamps.get(i)[0];
			int stop = i + 1 < stamps.size() ? (Integer) stamps.get(i + 1)[0] : Math.max(m_total, start + 3000);
			m_lineText.add(str);
			m_lineTime.add(new int[] { start, Math.max(stop, start + 1) });
		}
	}

	/** Countdown before the first line: num 4, 3, 2 one second apart, then 1 as it starts. */
	private void hintBall(JNIService s, int t) {
		if (m_lineTime.isEmpty() || m_lineTime.get(0)[0] < 3000)
			return;
		int first = m_lineTime.get(0)[0];
		for (int n = 1; n <= 4; n++) {
			if (t >= first - (n - 1) * 1000) {
				if (n < m_lastHint) {
					m_lastHint = n;
					s.setEventPara("drawhintball", "num", n);
					s.postEvent("drawhintball", n);
				}
				return;
			}
		}
	}

	private void lyricPercent(JNIService s, int t) {
		int line = -1;
		for (int i = 0; i < m_lineTime.size() && m_lineTime.get(i)[0] <= t; i++)
			line = i;
		if (line < 0)
			return;
		int[] time = m_lineTime.get(line);
		int percent = (int) Math.min(100, (t - time[0]) * 100L / (time[1] - time[0]));
		if (line != m_lastLine || percent != m_lastPercent) {
			m_lastLine = line;
			m_lastPercent = percent;
			s.setEventPara("lyricpercent", "lineno", line);
			s.setEventPara("lyricpercent", "linepercent", percent);
			s.postEvent("lyricpercent", percent);
		}
	}

	/**
	 * Each line sung to its end gets a mark from 60 to 100 (no pitch can be heard here, so the
	 * mark follows from the line itself); the score is their average. Only a take being recorded
	 * is scored.
	 */
	private void scoreLines(int t) {
		while (m_nextScoredLine < m_lineTime.size() && m_lineTime.get(m_nextScoredLine)[1] <= t) {
			if (m_recording) {
				int[] time = m_lineTime.get(m_nextScoredLine);
				int h = (m_lineText.get(m_nextScoredLine).hashCode() * 31 + time[0]) & 0x7fffffff;
				m_scoreSum += 60 + h % 41;
				m_scoredLines++;
			}
			m_nextScoredLine++;
		}
	}

	private int score() {
		return m_scoredLines == 0 ? 0 : m_scoreSum / m_scoredLines;
	}

	private int playTime() {
		if ("stopped".equals(m_state))
			return 0;
		long now = "paused".equals(m_state) ? m_pausedClock : SystemClock.uptimeMillis();
		return (int) Math.max(0, now - m_startClock);
	}

	private void seek(int ms) {
		long now = "paused".equals(m_state) ? m_pausedClock : SystemClock.uptimeMillis();
		m_startClock = now - Math.max(0, ms);
		m_lastLine = -1;
		m_lastPercent = -1;
		// Lines skipped over are not sung, so they are not scored.
		m_nextScoredLine = 0;
		while (m_nextScoredLine < m_lineTime.size() && m_lineTime.get(m_nextScoredLine)[1] <= ms)
			m_nextScoredLine++;
	}

	/** Ends the current play (if any): the take is written and the score kept for "stop". */
	private void finish(JNIService s) {
		if ("stopped".equals(m_state))
			return;
		int t = playTime();
		m_state = "stopped";
		m_generation++;
		s.setEventPara("stop", "score", score());
		if (m_recording)
			writeTake(m_recPath, Math.min(t, MAX_TAKE_MS));
		m_recording = false;
	}

	private static void writeTake(String path, int ms) {
		int bytes = (int) ((long) ms * TAKE_RATE / 1000);
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write("RIFF".getBytes("US-ASCII"));
			writeLE(out, 36 + bytes, 4);
			out.write("WAVEfmt ".getBytes("US-ASCII"));
			writeLE(out, 16, 4);
			writeLE(out, 1, 2); // PCM
			writeLE(out, 1, 2); // mono
			writeLE(out, TAKE_RATE, 4);
			writeLE(out, TAKE_RATE, 4); // bytes per second
			writeLE(out, 1, 2); // block align
			writeLE(out, 8, 2); // bits
			out.write("data".getBytes("US-ASCII"));
			writeLE(out, bytes, 4);
			byte[] silence = new byte[TAKE_RATE];
			java.util.Arrays.fill(silence, (byte) 0x80);
			for (int left = bytes; left > 0; left -= silence.length)
				out.write(silence, 0, Math.min(left, silence.length));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static void writeLE(OutputStream out, int v, int n) throws java.io.IOException {
		for (int i = 0; i < n; i++)
			out.write((v >> (8 * i)) & 0xff);
	}

	/** Length in ms of a take written by writeTake, or -1 if it isn't one. */
	private static int takeLength(String path) {
		if (path == null)
			return -1;
		RandomAccessFile f = null;
		try {
			f = new RandomAccessFile(path, "r");
			byte[] h = new byte[4];
			f.readFully(h);
			if (!"RIFF".equals(new String(h, "US-ASCII")))
				return -1;
			return (int) ((f.length() - 44) * 1000 / TAKE_RATE);
		} catch (Exception e) {
			return -1;
		} finally {
			close(f);
		}
	}

	/**
	 * Fetches an http song; with a save path the whole file is saved there and "savefile" tells
	 * the result. Returns the start of the data (for its lyrics) or null.
	 */
	private static byte[] fetch(JNIService s, String url, String savePath) {
		boolean save = savePath != null && savePath.length() > 0;
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() == 200) {
				in = conn.getInputStream();
				if (save) {
					File f = new File(savePath);
					if (f.getParentFile() != null)
						f.getParentFile().mkdirs();
					out = new FileOutputStream(f);
				}
				byte[] buf = new byte[16384];
				int n;
				while ((n = in.read(buf)) != -1) {
					if (head.size() < MAX_LYRIC_BYTES)
						head.write(buf, 0, Math.min(n, MAX_LYRIC_BYTES - head.size()));
					if (out != null)
						out.write(buf, 0, n);
					else if (head.size() >= MAX_LYRIC_BYTES)
						break;
				}
				ok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
		if (save) {
			if (!ok)
				new File(savePath).delete();
			s.postEvent("savefile", ok ? 1 : 0);
		}
		return ok ? head.toByteArray() : null;
	}

	private static byte[] readHead(String path) {
		if (path == null || !new File(path).isFile())
			return null;
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[16384];
			int n;
			while (out.size() < MAX_LYRIC_BYTES && (n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * The latency of the sound path, from the smallest buffers the device's AudioTrack and
	 * AudioRecord accept at the rates initaudio was given (there is no loopback to time the test
	 * sound through). Answers with event "testlatency" (1 = measured) and param "latency" in ms.
	 */
	private void testLatency(JNIService s, String testFile) {
		int outRate = parseInt(s.getCmdParaValue("initaudio", "outrate"), 44100);
		int inRate = parseInt(s.getCmdParaValue("initaudio", "inrate"), 44100);
		int outCh = parseInt(s.getCmdParaValue("initaudio", "outchannel"), 2);
		int inCh = parseInt(s.getCmdParaValue("initaudio", "inchannel"), 1);
		int latency = -1;
		if (testFile != null && new File(testFile).isFile() && outRate > 0 && inRate > 0) {
			int outBuf = AudioTrack.getMinBufferSize(outRate,
					outCh == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);
			int inBuf = AudioRecord.getMinBufferSize(inRate,
					inCh == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			if (outBuf > 0 && inBuf > 0)
				latency = (int) (outBuf * 1000L / (2 * Math.max(1, outCh) * outRate)
						+ inBuf * 1000L / (2 * Math.max(1, inCh) * inRate));
		}
		if (latency > 0)
			s.setEventPara("testlatency", "latency", latency);
		s.postEvent("testlatency", latency > 0 ? 1 : 0);
	}

	private static int toMs(String min, String sec) {
		return (int) (Integer.parseInt(min) * 60000L + Math.round(Double.parseDouble(sec) * 1000));
	}

	private static int parseInt(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
		}
	}
}
