/*
 * Runs a UDP command channel and a TCP file receiver on one port number for a single peer.
 * startServer binds both sockets and starts daemon threads: receiveLoop parses each datagram as
 * JSON for handle, and fileLoop gives each accepted connection its own receiveFile thread. m_Peer,
 * set by a connect message, is the shared state: send targets only it, and other commands and
 * files are accepted only from its IP address. sendDownloadRecord adds an id to m_RequestedIds and
 * receiveFile consumes it, so each request admits one file. Outgoing datagrams go through one
 * sender thread, and callbacks are posted to the main looper.
 */
package com.belnolia.HappyKTVM.udp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belnolia.HappyKTVM.module.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 局域网内与另一设备/应用（音网）的连接：对方连上来后，本机可以分页查询对方的录音列表，
 * 并把某条录音取到本机录音目录。
 *
 * 协议（本应用自定，端口 PORT，可用系统属性 mkudp.port 设置）：UDP 报文为 UTF-8 的 JSON 对象，
 * 以 "cmd" 区分：
 * <ul>
 * <li>对方 → 本机 {"cmd":"connect"}：本机记下对方地址，回 {"cmd":"allow"}，回调 onAllowConnect；
 * 对方 → 本机 {"cmd":"disconnect"}：忘掉对方。</li>
 * <li>本机 → 对方 {"cmd":"reqrecord","offset":n,"count":m}；对方回
 * {"cmd":"record","records":[{"id":..,"name":..,"singer":..,"time":秒,"length":..},...]}，
 * 回调 onReceiveRecord（每条录音的各值都转成字符串）。</li>
 * <li>本机 → 对方 {"cmd":"download","id":..,"port":PORT}；对方用 TCP 连本机同一端口，先发一行
 * JSON 头 {"id":..,"name":文件名,"size":字节数} 加换行，再发文件内容。本机存到录音目录，
 * 收全后回调 onRecordOver(文件路径)。只接受已连接的对方、且是本机请求过的 id。</li>
 * </ul>
 * 回调都在主线程。
 */
public class MKUdpService {
	private static final String TAG = "MKUdpService";

	/**
	 * Read once at class load from the system property mkudp.port, falling back to 9530 when it is
	 * unset or not a number; both sockets bind this port and download requests announce it.
	 */
	public static final int PORT = Integer.getInteger("mkudp.port", 9530);

	public interface ConnectListener {
		void onAllowConnect();
	}

	public interface RecordListener {
		void onReceiveRecord(List<Map<String, String>> records);
	}

	public interface RecordOverListener {
		void onRecordOver(String filePath);
	}

	private static MKUdpService instance;

	/**
	 * Creates the single shared instance on first use; synchronized so concurrent first calls get
	 * the same object.
	 */
	public static synchronized MKUdpService getInstance(Context context) {
		if (instance == null)
			instance = new MKUdpService();
		return instance;
	}

	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	/**
	 * One daemon thread sends every datagram, so sends keep their call order and network I/O stays
	 * off the calling thread, which may be the main thread.
	 */
	private final ExecutorService m_Sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "MKUdpService-send");
			t.setDaemon(true);
			return t;
		}
	});
	private DatagramSocket m_Socket;
	private ServerSocket m_FileServer;
	/**
	 * volatile because startServer and handle write these on different threads, while the receive
	 * and send threads read them without a lock.
	 */
	private volatile String m_RecDir;
	private volatile InetSocketAddress m_Peer;
	/**
	 * Ids asked for by sendDownloadRecord and not yet received; guarded by its own monitor because
	 * the caller's thread adds ids and receive threads remove them.
	 */
	private final Set<String> m_RequestedIds = new HashSet<String>();

	private ConnectListener m_ConnectListener;
	private RecordListener m_RecordListener;
	private RecordOverListener m_RecordOverListener;

	private MKUdpService() {
	}

	/** 开始监听；recDir 为取来的录音存放目录。已在监听时只更新目录。 */
	public synchronized void startServer(String recDir) {
		m_RecDir = recDir;
		// The directory is created even when already listening, so a new directory exists before
		// any file lands in it.
		if (recDir != null)
			new File(recDir).mkdirs();
		// When already listening only the directory changes; the running threads keep their
		// sockets and read m_RecDir on the next file.
		if (m_Socket != null)
			return;
		try {
			m_Socket = new DatagramSocket(PORT);
			m_FileServer = new ServerSocket(PORT);
		} catch (IOException e) {
			MyLog.e(TAG, "cannot listen on port " + PORT + ": " + e);
			// If the UDP socket bound but the TCP server failed, close it and reset m_Socket so
			// the service stays stopped and a later call tries again.
			if (m_Socket != null)
				m_Socket.close();
			m_Socket = null;
			return;
		}
		startThread("MKUdpService-udp", new Runnable() {
			@Override
			public void run() {
				receiveLoop();
			}
		});
		startThread("MKUdpService-file", new Runnable() {
			@Override
			public void run() {
				fileLoop();
			}
		});
		MyLog.i(TAG, "listening on udp/tcp " + PORT + ", records to " + recDir);
	}

	public void registerConnectListener(ConnectListener l) {
		m_ConnectListener = l;
	}

	public void registerRecordListener(RecordListener l) {
		m_RecordListener = l;
	}

	public void registerRecordOverListener(RecordOverListener l) {
		m_RecordOverListener = l;
	}

	/** 向对方要录音列表中从 offset 起的 count 条 */
	public void sendRequestRecord(int offset, int count) {
		JSONObject msg = new JSONObject();
		try {
			msg.put("cmd", "reqrecord");
			msg.put("offset", offset);
			msg.put("count", count);
		} catch (JSONException e) {
			return;
		}
		send(msg);
	}

	/** 请对方把录音 id 传过来 */
	public void sendDownloadRecord(String id) {
		// Added before the request goes out, so a peer that connects back quickly finds the id; it
		// stays in the set until a matching file arrives.
		synchronized (m_RequestedIds) {
			m_RequestedIds.add(id);
		}
		JSONObject msg = new JSONObject();
		try {
			msg.put("cmd", "download");
			msg.put("id", id);
			msg.put("port", PORT);
		} catch (JSONException e) {
			return;
		}
		send(msg);
	}

	private void send(final JSONObject msg) {
		// The peer and socket are snapshotted now, so the queued task sends to the peer current at
		// call time even if m_Peer changes before it runs; with neither set the message is logged
		// and dropped.
		final InetSocketAddress peer = m_Peer;
		final DatagramSocket socket = m_Socket;
		if (peer == null || socket == null) {
			MyLog.w(TAG, "no peer connected, dropped " + msg);
			return;
		}
		m_Sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = msg.toString().getBytes("UTF-8");
					socket.send(new DatagramPacket(data, data.length, peer));
				} catch (IOException e) {
					MyLog.e(TAG, "send failed: " + e);
				}
			}
		});
	}

	private void receiveLoop() {
		byte[] buf = new byte[64 * 1024];
		while (true) {
			// A fresh packet each time, because receive shrinks a packet's length to the last
			// datagram and a reused one would cut off a longer next message.
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				m_Socket.receive(packet);
			} catch (IOException e) {
				// Any I/O error, including the socket being closed, ends this thread for good.
				MyLog.e(TAG, "udp receive stopped: " + e);
				return;
			}
			try {
				JSONObject msg = new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
				handle(msg, (InetSocketAddress) packet.getSocketAddress());
			} catch (Exception e) {
				// A parse or handling error for one packet is logged and skipped, so the loop
				// keeps listening.
				MyLog.w(TAG, "bad packet from " + packet.getSocketAddress() + ": " + e);
			}
		}
	}

	private void handle(JSONObject msg, InetSocketAddress from) throws JSONException {
		String cmd = msg.getString("cmd");
		if ("connect".equals(cmd)) {
			// A connect message from any address becomes the new peer, replacing the old one;
			// m_Peer is set before replying so send addresses the allow to the new peer.
			m_Peer = from;
			send(new JSONObject().put("cmd", "allow"));
			final ConnectListener l = m_ConnectListener;
			if (l != null) {
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						l.onAllowConnect();
					}
				});
			}
			return;
		}
		// Only the IP address is compared, not the port, so later commands from the peer's host
		// may come from any port.
		if (m_Peer == null || !m_Peer.getAddress().equals(from.getAddress()))
			return;
		if ("disconnect".equals(cmd)) {
			m_Peer = null;
		} else if ("record".equals(cmd)) {
			JSONArray arr = msg.getJSONArray("records");
			final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				for (Iterator<String> keys = o.keys(); keys.hasNext();) {
					String key = keys.next();
					// Every value becomes its string form, for example {"time":125} gives "125"; a
					// JSON null becomes a Java null.
					map.put(key, o.isNull(key) ? null : String.valueOf(o.get(key)));
				}
				records.add(map);
			}
			final RecordListener l = m_RecordListener;
			if (l != null) {
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						l.onReceiveRecord(records);
					}
				});
			}
		}
	}

	private void fileLoop() {
		while (true) {
			final Socket s;
			try {
				// Blocks until a peer connects; each connection gets its own thread so a slow
				// transfer does not hold up later ones.
				s = m_FileServer.accept();
			} catch (IOException e) {
				MyLog.e(TAG, "file server stopped: " + e);
				return;
			}
			startThread("MKUdpService-recv", new Runnable() {
				@Override
				public void run() {
					receiveFile(s);
				}
			});
		}
	}

	private void receiveFile(Socket s) {
		File out = null;
		try {
			// m_Peer is read once so the check uses one value; a connection from any other address
			// is closed without reading.
			InetSocketAddress peer = m_Peer;
			if (peer == null || !peer.getAddress().equals(s.getInetAddress()))
				return;
			InputStream is = new BufferedInputStream(s.getInputStream());
			JSONObject head = new JSONObject(readLine(is));
			String id = head.getString("id");
			long size = head.getLong("size");
			synchronized (m_RequestedIds) {
				// remove both checks and consumes the id, so an unrequested or repeated id is
				// refused and each request accepts one file.
				if (!m_RequestedIds.remove(id))
					return;
			}
			// getName drops any directory parts of the sent name; an empty name falls back to the
			// id plus ".rec".
			String name = new File(head.optString("name", "")).getName();
			if (name.length() == 0)
				name = new File(id).getName() + ".rec";
			File f = new File(m_RecDir, name);
			// The counter goes before the last dot, so "song.mp3" becomes "song(1).mp3", then
			// "song(2).mp3"; with no dot, or only a leading one, it is appended at the end.
			int dot = name.lastIndexOf('.');
			if (dot <= 0)
				dot = name.length();
			// createNewFile reserves a name atomically, so two transfers with the same name get
			// separate files.
			for (int i = 1; !f.createNewFile(); i++)
				f = new File(m_RecDir, name.substring(0, dot) + "(" + i + ")" + name.substring(dot));
			// From here on a failure deletes the partial file in the catch block.
			out = f;
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buf = new byte[64 * 1024];
				long left = size;
				while (left > 0) {
					// Reads at most the bytes still owed, so nothing past size is consumed; the
					// int cast is in range because the value is at most the buffer length.
					int n = is.read(buf, 0, (int) Math.min(buf.length, left));
					// An early end of stream counts as failure, so a short file is deleted and no
					// callback is made.
					if (n < 0)
						throw new IOException("peer closed after " + (size - left) + " of " + size + " bytes");
					os.write(buf, 0, n);
					left -= n;
				}
			} finally {
				os.close();
			}
			final String path = out.getAbsolutePath();
			// Cleared once the file is complete, so a later exception does not delete it.
			out = null;
			MyLog.i(TAG, "record " + id + " saved to " + path);
			final RecordOverListener l = m_RecordOverListener;
			if (l != null) {
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						l.onRecordOver(path);
					}
				});
			}
		} catch (Exception e) {
			MyLog.e(TAG, "receive record failed: " + e);
			if (out != null)
				out.delete();
		} finally {
			try {
				// The socket is closed on every path, including refused and failed transfers.
				s.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static String readLine(InputStream is) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		// Collects raw bytes and decodes only at the end, so multibyte UTF-8 characters are not
		// split; the buffered stream keeps single-byte reads cheap.
		while ((c = is.read()) != '\n') {
			// End of stream before a newline, or a header past 64 KiB, is rejected.
			if (c < 0 || line.size() > 64 * 1024)
				throw new IOException("bad header");
			line.write(c);
		}
		return line.toString("UTF-8");
	}

	private static void startThread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		// Daemon threads do not keep the process alive on their own.
		t.setDaemon(true);
		t.start();
	}
}
