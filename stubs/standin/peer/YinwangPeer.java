package standin.peer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the peer app on the LAN ("yinwang"): another program, which can't be had here,
 * that holds recordings and hands them to this app. It speaks the protocol of
 * com.belnolia.HappyKTVM.udp.MKUdpService over loopback:
 *   peer -> app (UDP, app port) {"cmd":"connect"}; the app answers {"cmd":"allow"}
 *   app -> peer {"cmd":"reqrecord","offset":n,"count":m}
 *       -> {"cmd":"record","records":[{"id","name","singer","time" (Unix s),"length" (s)}, ...]}
 *   app -> peer {"cmd":"download","id":..,"port":p}: the peer connects by TCP to the app's host
 *       and port p and sends the header line {"id","name","size"} + "\n", then the file.
 *   peer -> app {"cmd":"disconnect"} (stop()).
 * The recordings are WAV files (8 kHz, 8 bit, mono; a tone per recording) written into a
 * directory of its own when the peer starts; add(...) adds others.
 *
 * Use: new YinwangPeer(appPort).start() (tests: the app's MKUdpService must be listening, i.e.
 * HomeActivity has run), or main([appPort]). allowed() tells whether the app answered "allow".
 */
public class YinwangPeer {

	public static class Record {
		public final String id, name, singer;
		public final int time, length;
		public final File file;

		Record(String id, String name, String singer, int time, int length, File file) {
			this.id = id;
			this.name = name;
			this.singer = singer;
			this.time = time;
			this.length = length;
			this.file = file;
		}
	}

	private final InetSocketAddress m_App;
	private final List<Record> m_Records = new ArrayList<Record>();
	private final File m_Dir;
	private DatagramSocket m_Socket;
	private volatile boolean m_Allowed;
	private volatile int m_Downloads;

	public YinwangPeer(int appPort) throws IOException {
		m_App = new InetSocketAddress(InetAddress.getLoopbackAddress(), appPort);
		m_Dir = File.createTempFile("yinwang", "");
		m_Dir.delete();
		m_Dir.mkdirs();
		String[][] seed = { { "月亮代表我的心", "小王" }, { "童年", "小李" }, { "朋友", "小张" } };
		int now = (int) (System.currentTimeMillis() / 1000);
		for (int i = 0; i < seed.length; i++)
			add(seed[i][0], seed[i][1], now - (i + 1) * 3600, 20 + 10 * i);
	}

	/** Adds a recording of the given length (seconds), made as a WAV tone; returns it. */
	public synchronized Record add(String name, String singer, int time, int length) throws IOException {
		String id = "rec" + (m_Records.size() + 1);
		File f = new File(m_Dir, id + ".wav");
		writeWav(f, length, 220 + 110 * m_Records.size());
		Record r = new Record(id, name, singer, time, length, f);
		m_Records.add(r);
		return r;
	}

	public synchronized List<Record> records() {
		return new ArrayList<Record>(m_Records);
	}

	public boolean allowed() {
		return m_Allowed;
	}

	/** number of recordings sent to the app so far */
	public int downloads() {
		return m_Downloads;
	}

	/** Opens the peer's socket, starts answering and asks the app to connect. */
	public synchronized YinwangPeer start() throws IOException {
		if (m_Socket == null) {
			m_Socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					loop();
				}
			}, "yinwang-peer");
			t.setDaemon(true);
			t.start();
		}
		send(cmd("connect"));
		return this;
	}

	public synchronized void stop() {
		if (m_Socket == null)
			return;
		send(cmd("disconnect"));
		m_Socket.close();
		m_Socket = null;
		m_Allowed = false;
	}

	private static JSONObject cmd(String cmd) {
		try {
			return new JSONObject().put("cmd", cmd);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void send(JSONObject msg) {
		DatagramSocket s = m_Socket;
		if (s == null)
			return;
		try {
			byte[] data = msg.toString().getBytes("UTF-8");
			s.send(new DatagramPacket(data, data.length, m_App));
		} catch (IOException e) {
			System.err.println("yinwang peer: send failed: " + e);
		}
	}

	private void loop() {
		byte[] buf = new byte[64 * 1024];
		while (true) {
			DatagramSocket s = m_Socket;
			if (s == null)
				return;
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (IOException e) {
				return;
			}
			try {
				handle(new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8")));
			} catch (Exception e) {
				System.err.println("yinwang peer: bad message: " + e);
			}
		}
	}

	private void handle(JSONObject msg) throws Exception {
		String cmd = msg.optString("cmd");
		if ("allow".equals(cmd)) {
			m_Allowed = true;
		} else if ("reqrecord".equals(cmd)) {
			int offset = Math.max(0, msg.optInt("offset")), count = msg.optInt("count", 12);
			JSONArray arr = new JSONArray();
			List<Record> all = records();
			for (int i = offset; i < all.size() && i < offset + count; i++) {
				Record r = all.get(i);
				arr.put(new JSONObject().put("id", r.id).put("name", r.name).put("singer", r.singer)
						.put("time", r.time).put("length", r.length));
			}
			send(new JSONObject().put("cmd", "record").put("records", arr));
		} else if ("download".equals(cmd)) {
			final String id = msg.optString("id");
			final int port = msg.optInt("port", m_App.getPort());
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					sendFile(id, port);
				}
			}, "yinwang-peer-send");
			t.setDaemon(true);
			t.start();
		}
	}

	private void sendFile(String id, int port) {
		Record rec = null;
		for (Record r : records())
			if (r.id.equals(id))
				rec = r;
		if (rec == null) {
			System.err.println("yinwang peer: no recording " + id);
			return;
		}
		Socket s = null;
		InputStream in = null;
		try {
			s = new Socket(m_App.getAddress(), port);
			OutputStream os = s.getOutputStream();
			JSONObject head = new JSONObject().put("id", rec.id).put("name", rec.file.getName()).put("size",
					rec.file.length());
			os.write((head.toString() + "\n").getBytes("UTF-8"));
			in = new FileInputStream(rec.file);
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = in.read(buf)) > 0)
				os.write(buf, 0, n);
			os.flush();
			m_Downloads++;
		} catch (Exception e) {
			System.err.println("yinwang peer: sending " + id + " failed: " + e);
		} finally {
			try {
				if (in != null)
					in.close();
				if (s != null)
					s.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static void writeWav(File f, int seconds, int hz) throws IOException {
		int rate = 8000, n = rate * seconds;
		ByteArrayOutputStream b = new ByteArrayOutputStream(44 + n);
		b.write("RIFF".getBytes("US-ASCII"));
		le(b, 36 + n, 4);
		b.write("WAVEfmt ".getBytes("US-ASCII"));
		le(b, 16, 4);
		le(b, 1, 2);
		le(b, 1, 2);
		le(b, rate, 4);
		le(b, rate, 4);
		le(b, 1, 2);
		le(b, 8, 2);
		b.write("data".getBytes("US-ASCII"));
		le(b, n, 4);
		for (int i = 0; i < n; i++)
			b.write(128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate)));
		OutputStream os = new FileOutputStream(f);
		try {
			b.writeTo(os);
		} finally {
			os.close();
		}
	}

	private static void le(ByteArrayOutputStream b, int v, int bytes) {
		for (int i = 0; i < bytes; i++)
			b.write(v >> (8 * i) & 0xff);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("mkudp.port", 9530);
		YinwangPeer peer = new YinwangPeer(port).start();
		System.out.println("yinwang peer: " + peer.records().size() + " recordings, app at 127.0.0.1:" + port);
		Thread.sleep(Long.MAX_VALUE);
	}
}
