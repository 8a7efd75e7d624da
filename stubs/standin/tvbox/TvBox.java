package standin.tvbox;

import com.belnolia.servercase.udp.domain.UdpMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the karaoke TV box that the phone's remote (MainActivity and com.belnolia.servercase)
 * drives. The real box is a device that can't be had here, so this is a plain box of its own that
 * speaks the app's protocol: Java-serialised UdpMessage datagrams with the message types UdpMessage
 * defines, bodies as the app's UdpService/UdpEventCallBack write and read them (JSON text or a
 * number), and files over TCP as writeUTF(name) + writeLong(length) + bytes.
 *
 * State it keeps: the connected phones, the ordered-song queue (each entry with a random id), the
 * play history (newest first), the song now playing, pause / original-singer flags, the three
 * volumes, flower and applause counts, the doodles received and the account synced to it.
 *
 * It answers discovery (51 -> 52), connect (1 -> 2, then the volumes, the queue count and the online
 * list), sync (11 -> 12/13), lists (42 -> 43, 91 -> 92) and counts (47 -> 46); it applies order,
 * top, delete, delete duplicates, play now, next, volumes; it pushes change events (44, 93, 53 and
 * the volumes) to the connected phones; on 0 (the phone's TCP port) it sends its song DB file over
 * TCP followed by 72, or 73 when it has no DB file. Only discovery, connect and sync are taken from
 * phones that are not connected.
 *
 * It listens on loopback only. The app finds it when started with -Dktv.tv.host=127.0.0.1 (and
 * -Dktv.tv.udpport=PORT if PORT is not the default 20000).
 *
 * Run: java -cp <app classes + android-all jar> standin.tvbox.TvBox [udpPort] [dbFile]
 * (also -Dtvbox.port, -Dtvbox.db, -Dtvbox.name, -Dtvbox.userid). From a test: new TvBox(...).start()
 * and stop().
 */
public class TvBox {

	public static final int DEFAULT_UDP_PORT = 20000;
	/** gap between two datagrams, so a burst (e.g. the answer to a connect) reaches the phone paced */
	private static final long SEND_GAP_MS = 40;

	public static class Song {
		public final String songId, name, singer;
		public final int random;

		Song(String songId, String name, String singer, int random) {
			this.songId = songId;
			this.name = name;
			this.singer = singer;
			this.random = random;
		}

		JSONObject toJson() throws Exception {
			return new JSONObject().put("songid", songId).put("name", name).put("singer", singer)
					.put("random", String.valueOf(random));
		}
	}

	private static class Phone {
		final String ip;
		final int udpPort;

		Phone(String ip, int udpPort) {
			this.ip = ip;
			this.udpPort = udpPort;
		}
	}

	private final int udpPortWanted;
	private final File dbFile;
	private final String devInfo;
	private final File doodleDir;
	private final Random random = new Random();

	private DatagramSocket udp;
	private ServerSocket tcp;
	private final LinkedBlockingQueue<Object[]> outbox = new LinkedBlockingQueue<Object[]>();
	private final List<Thread> threads = new ArrayList<Thread>();
	private volatile boolean running;

	// state
	private final Map<String, Phone> phones = new LinkedHashMap<String, Phone>();
	private final List<Song> queue = new ArrayList<Song>();
	private final List<Song> history = new ArrayList<Song>();
	private Song playing;
	private boolean paused, original;
	private int micVol = 50, accompanyVol = 50, echoVol = 50;
	private int flowers, applause, replays;
	private String userId;
	private final List<File> doodles = new ArrayList<File>();

	/**
	 * @param udpPort port to listen on (0 = any free port)
	 * @param dbFile song DB file sent to phones, or null when the box has none
	 */
	public TvBox(int udpPort, File dbFile, String devInfo, String userId) {
		this.udpPortWanted = udpPort;
		this.dbFile = dbFile;
		this.devInfo = devInfo;
		this.userId = userId;
		this.doodleDir = new File(System.getProperty("java.io.tmpdir"), "tvbox-doodles");
	}

	public TvBox(int udpPort, File dbFile) {
		this(udpPort, dbFile, "KTV TV box (stand-in)", "0");
	}

	public synchronized void start() throws IOException {
		if (running) {
			return;
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		udp = new DatagramSocket(new InetSocketAddress(loopback, udpPortWanted));
		tcp = new ServerSocket(0, 5, loopback);
		doodleDir.mkdirs();
		running = true;
		startThread("tvbox-udp-receive", new Runnable() {
			public void run() {
				receiveLoop();
			}
		});
		startThread("tvbox-udp-send", new Runnable() {
			public void run() {
				sendLoop();
			}
		});
		startThread("tvbox-tcp", new Runnable() {
			public void run() {
				tcpLoop();
			}
		});
	}

	/**
	 * Tells the connected phones the box is gone (empty online list), then closes its sockets.
	 */
	public void stop() {
		synchronized (this) {
			if (!running) {
				return;
			}
			for (Phone phone : phones.values()) {
				send(phone, UdpMessage.MSG_TYPE_UPDATE_OBLINE, "[]");
			}
			phones.clear();
		}
		long end = System.currentTimeMillis() + 1000;
		while (!outbox.isEmpty() && System.currentTimeMillis() < end) {
			sleep(10);
		}
		sleep(SEND_GAP_MS);
		running = false;
		udp.close();
		try {
			tcp.close();
		} catch (IOException e) {
		}
		for (Thread thread : threads) {
			thread.interrupt();
		}
		// a socket closed while a thread is blocked in it is freed only when that thread leaves it:
		// wait, so that a new box can bind the same port at once
		for (Thread thread : threads) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		threads.clear();
	}

	private void startThread(String name, Runnable r) {
		Thread thread = new Thread(r, name);
		thread.setDaemon(true);
		threads.add(thread);
		thread.start();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---------------------------------------------------------------- transport

	private void receiveLoop() {
		byte[] buf = new byte[64 * 1024];
		while (running) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				udp.receive(packet);
				ObjectInputStream in = new ObjectInputStream(
						new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
				UdpMessage msg = (UdpMessage) in.readObject();
				msg.setSendIp(packet.getAddress().getHostAddress());
				handle(msg);
			} catch (Exception e) {
				if (running) {
					log("bad datagram: " + e);
				}
			}
		}
	}

	private void sendLoop() {
		while (running) {
			try {
				Object[] item = outbox.take();
				UdpMessage msg = (UdpMessage) item[0];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(msg);
				out.close();
				byte[] data = bytes.toByteArray();
				udp.send(new DatagramPacket(data, data.length, InetAddress.getByName(msg.getReceiveIp()),
						(Integer) item[1]));
				sleep(SEND_GAP_MS);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				if (running) {
					log("send failed: " + e);
				}
			}
		}
	}

	private void send(String ip, int port, int type, String body) {
		outbox.add(new Object[] { new UdpMessage("", ip, type, body, udp.getLocalPort(), tcp.getLocalPort()), port });
	}

	private void send(Phone phone, int type, String body) {
		send(phone.ip, phone.udpPort, type, body);
	}

	private void pushAll(int type, String body) {
		for (Phone phone : phones.values()) {
			send(phone, type, body);
		}
	}

	/** doodles sent by phones: writeUTF(name) + writeLong(length) + bytes */
	private void tcpLoop() {
		while (running) {
			try {
				Socket socket = tcp.accept();
				try {
					DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					File file = new File(doodleDir, new File(in.readUTF()).getName());
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out, in.readLong());
					} finally {
						out.close();
					}
					log("file received: " + file);
				} finally {
					socket.close();
				}
			} catch (Exception e) {
				if (running) {
					log("tcp receive failed: " + e);
				}
			}
		}
	}

	private static void copy(InputStream in, OutputStream out, long length) throws IOException {
		byte[] buf = new byte[8192];
		while (length > 0) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, length));
			if (n < 0) {
				throw new IOException("stream ended early");
			}
			out.write(buf, 0, n);
			length -= n;
		}
	}

	private void sendDb(final String ip, final int tcpPort, final Phone phone) {
		if (dbFile == null || !dbFile.isFile() || tcpPort <= 0) {
			send(phone, UdpMessage.MSG_TYPE_LOADOLDDB, "");
			return;
		}
		new Thread("tvbox-send-db") {
			public void run() {
				try {
					Socket socket = new Socket(ip, tcpPort);
					try {
						DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
						out.writeUTF(dbFile.getName());
						out.writeLong(dbFile.length());
						InputStream in = new FileInputStream(dbFile);
						try {
							copy(in, out, dbFile.length());
						} finally {
							in.close();
						}
						out.flush();
					} finally {
						socket.close();
					}
					send(phone, UdpMessage.MSG_TYPE_SENDFILEOVER, dbFile.getName());
				} catch (Exception e) {
					log("db send failed: " + e);
					send(phone, UdpMessage.MSG_TYPE_LOADOLDDB, "");
				}
			}
		}.start();
	}

	// ---------------------------------------------------------------- protocol

	private synchronized void handle(UdpMessage msg) throws Exception {
		String ip = msg.getSendIp();
		int port = msg.getUdpPort();
		String body = msg.getBody() == null ? "" : msg.getBody().trim();
		String key = ip + ":" + port;
		Phone phone = phones.get(key);
		int type = msg.getMsgType();
		log("<- " + type + " " + body + " from " + key);
		switch (type) {
		case UdpMessage.MSG_TYPE_ASK_ONLINE:
			send(ip, port, UdpMessage.MSG_TYPE_ONLINE, new JSONObject().put("devinfo", devInfo).put("userid", userId).toString());
			return;
		case UdpMessage.MSG_TYPE_ASK_CONNECT:
			phone = new Phone(ip, port);
			phones.put(key, phone);
			send(phone, UdpMessage.MSG_TYPE_ALLOW_CONNECT, devInfo);
			send(phone, UdpMessage.MSG_TYPE_CHANGE_MIC_VOL, String.valueOf(micVol));
			send(phone, UdpMessage.MSG_TYPE_CHANGE_ACCOMPANY_VOL, String.valueOf(accompanyVol));
			send(phone, UdpMessage.MSG_TYPE_CHANGE_ECHO_VOL, String.valueOf(echoVol));
			send(phone, UdpMessage.MSG_TYPE_ORDER_SONG_COUNT, String.valueOf(queue.size()));
			pushOnline();
			return;
		case UdpMessage.MSG_TYPE_ASK_SYNC:
			JSONObject account = body.length() == 0 ? new JSONObject() : new JSONObject(body);
			String syncUser = account.optString("userid");
			if (syncUser.length() > 0 && !"0".equals(syncUser) && account.optString("pwd").length() > 0) {
				userId = syncUser;
				send(ip, port, UdpMessage.MSG_TYPE_ALLOW_SYNC, "");
			} else {
				send(ip, port, UdpMessage.MSG_TYPE_NOT_ALLOW_SYNC, "");
			}
			return;
		}
		if (phone == null) {
			log("ignored: phone " + key + " is not connected");
			return;
		}
		switch (type) {
		case UdpMessage.MSG_TYPE_DISCONNECT:
			phones.remove(key);
			pushOnline();
			break;
		case UdpMessage.MSG_TYPE_DBFILE:
			sendDb(ip, msg.getTcpPort(), phone);
			break;
		case UdpMessage.MSG_TYPE_PLAY_PAUSE:
			paused = !paused;
			break;
		case UdpMessage.MSG_TYPE_PLAY_NEXT:
			if (queue.isEmpty()) {
				playing = null;
			} else {
				play(queue.remove(0));
			}
			pushAll(UdpMessage.MSG_TYPE_ORDER_SONG_LIST_CHANGE, "");
			break;
		case UdpMessage.MSG_TYPE_CHANGE_SINGER:
			original = !original;
			break;
		case UdpMessage.MSG_TYPE_REPEAT_SING:
			replays++;
			paused = false;
			break;
		case UdpMessage.MSG_TYPE_TOP_ORDER: {
			JSONObject song = new JSONObject(body);
			int index = find(song.optString("songid"), song.optString("random"));
			if (index > 0) {
				queue.add(0, queue.remove(index));
				// the phone that asked moves the row itself (HasPointedFragment.PerformTop); the others reload
				for (Phone other : phones.values()) {
					if (other != phone) {
						send(other, UdpMessage.MSG_TYPE_ORDER_SONG_LIST_CHANGE, "");
					}
				}
			}
			break;
		}
		case UdpMessage.MSG_TYPE_PLAY_SONG: {
			JSONObject song = new JSONObject(body);
			int index = find(song.optString("songid"), song.optString("random"));
			if (index >= 0) {
				play(queue.remove(index));
				pushAll(UdpMessage.MSG_TYPE_ORDER_SONG_LIST_CHANGE, "");
			}
			break;
		}
		case UdpMessage.MSG_TYPE_CHANGE_MIC_VOL:
			micVol = setVolume(type, body, phone);
			break;
		case UdpMessage.MSG_TYPE_CHANGE_ACCOMPANY_VOL:
			accompanyVol = setVolume(type, body, phone);
			break;
		case UdpMessage.MSG_TYPE_CHANGE_ECHO_VOL:
			echoVol = setVolume(type, body, phone);
			break;
		case UdpMessage.MSG_TYPE_ORDER_SONG: {
			JSONObject song = new JSONObject(body);
			queue.add(new Song(song.optString("songid"), song.optString("name"), song.optString("singer"),
					random.nextInt(1000000)));
			pushAll(UdpMessage.MSG_TYPE_ORDER_SONG_LIST_CHANGE, "");
			break;
		}
		case UdpMessage.MSG_TYPE_GET_ORDER_SONG_LIST:
			send(phone, UdpMessage.MSG_TYPE_ORDER_SONG_LIST, page(queue, body));
			break;
		case UdpMessage.MSG_TYPE_GET_HISTORY_SONG_LIST:
			send(phone, UdpMessage.MSG_TYPE_HISTORY_SONG_LIST, page(history, body));
			break;
		case UdpMessage.MSG_TYPE_GET_ORDER_SONG_COUNT:
			send(phone, UdpMessage.MSG_TYPE_ORDER_SONG_COUNT, String.valueOf(queue.size()));
			break;
		case UdpMessage.MSG_TYPE_DELETE_ORDER_SONG: {
			JSONArray songs = new JSONArray(body);
			boolean changed = false;
			for (int i = 0; i < songs.length(); i++) {
				int index = find(songs.getJSONObject(i).optString("songid"), songs.getJSONObject(i).optString("random"));
				if (index >= 0) {
					queue.remove(index);
					changed = true;
				}
			}
			if (changed) {
				pushAll(UdpMessage.MSG_TYPE_ORDER_SONG_LIST_CHANGE, "");
			}
			break;
		}
		case UdpMessage.MSG_TYPE_DELETE_DUPLICATESONG: {
			Set<String> seen = new HashSet<String>();
			boolean changed = false;
			for (Iterator<Song> it = queue.iterator(); it.hasNext();) {
				if (!seen.add(it.next().songId)) {
					it.remove();
					changed = true;
				}
			}
			if (changed) {
				pushAll(UdpMessage.MSG_TYPE_ORDER_SONG_LIST_CHANGE, "");
			}
			break;
		}
		case UdpMessage.MSG_TYPE_FLOWER:
			flowers++;
			break;
		case UdpMessage.MSG_TYPE_APPLAUSE:
			applause++;
			break;
		case UdpMessage.MSG_TYPE_DRAW:
			doodles.add(new File(doodleDir, new File(body).getName()));
			break;
		default:
			log("unknown message type " + type);
			break;
		}
	}

	private int find(String songId, String randomId) {
		for (int i = 0; i < queue.size(); i++) {
			Song song = queue.get(i);
			if (song.songId.equals(songId) && String.valueOf(song.random).equals(randomId)) {
				return i;
			}
		}
		return -1;
	}

	private void play(Song song) {
		playing = song;
		paused = false;
		history.add(0, song);
		pushAll(UdpMessage.MSG_TYPE_HISTORY_SONG_LIST_CHANGE, "");
	}

	private int setVolume(int type, String body, Phone from) {
		int vol = Math.max(0, Math.min(100, Integer.parseInt(body)));
		for (Phone phone : phones.values()) {
			if (phone != from) {
				send(phone, type, String.valueOf(vol));
			}
		}
		return vol;
	}

	private String page(List<Song> songs, String body) throws Exception {
		JSONObject request = body.length() == 0 ? new JSONObject() : new JSONObject(body);
		int page = Math.max(0, request.optInt("page", 0));
		int size = Math.max(1, request.optInt("size", 10));
		JSONArray array = new JSONArray();
		for (int i = page * size; i < Math.min(songs.size(), (page + 1) * size); i++) {
			array.put(songs.get(i).toJson());
		}
		return new JSONObject().put("page", page).put("size", size).put("total", songs.size()).put("songs", array)
				.toString();
	}

	private void pushOnline() throws Exception {
		JSONArray list = new JSONArray();
		for (Phone phone : phones.values()) {
			list.put(new JSONObject().put("ip", phone.ip).put("udpport", phone.udpPort));
		}
		pushAll(UdpMessage.MSG_TYPE_UPDATE_OBLINE, list.toString());
	}

	private static void log(String text) {
		System.out.println("[tvbox] " + text);
	}

	// ---------------------------------------------------------------- state for tests

	public int getUdpPort() {
		return udp.getLocalPort();
	}

	public int getTcpPort() {
		return tcp.getLocalPort();
	}

	public synchronized int getConnectedCount() {
		return phones.size();
	}

	public synchronized List<Song> getQueue() {
		return new ArrayList<Song>(queue);
	}

	public synchronized List<Song> getHistory() {
		return new ArrayList<Song>(history);
	}

	public synchronized Song getPlaying() {
		return playing;
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	public synchronized boolean isOriginal() {
		return original;
	}

	/** mic, accompaniment, echo */
	public synchronized int[] getVolumes() {
		return new int[] { micVol, accompanyVol, echoVol };
	}

	public synchronized int getFlowers() {
		return flowers;
	}

	public synchronized int getApplause() {
		return applause;
	}

	public synchronized int getReplays() {
		return replays;
	}

	public synchronized String getUserId() {
		return userId;
	}

	/** doodles announced by phones (files under java.io.tmpdir/tvbox-doodles) */
	public synchronized List<File> getDoodles() {
		return new ArrayList<File>(doodles);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("tvbox.port", DEFAULT_UDP_PORT);
		String db = args.length > 1 ? args[1] : System.getProperty("tvbox.db");
		TvBox box = new TvBox(port, db == null ? null : new File(db),
				System.getProperty("tvbox.name", "KTV TV box (stand-in)"), System.getProperty("tvbox.userid", "0"));
		box.start();
		log("listening on 127.0.0.1 udp " + box.getUdpPort() + ", tcp " + box.getTcpPort()
				+ (db == null ? ", no song DB" : ", song DB " + db));
		Thread.currentThread().join();
	}
}
