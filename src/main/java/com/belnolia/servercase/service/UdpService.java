/*
 * Runs the phone's side of the link to the TV. Commands go out through UdpSend. Incoming UDP
 * messages reach a main-thread Handler, which updates the connection state before passing most of
 * them to UdpEventCallBack. Files move over TCP. ALLOW_CONNECT stores the TV's IP and ports, which
 * send and sendFile need. startTcpServer should run first, so that outgoing messages carry the
 * local TCP port and the TV can push its song database. A received database reaches fileOver only
 * after both the TCP transfer and the SENDFILEOVER message have arrived, in either order.
 */
package com.belnolia.servercase.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belnolia.servercase.impl.UdpEventCallBack;
import com.belnolia.servercase.tool.Constant;
import com.belnolia.servercase.udp.UdpReceive;
import com.belnolia.servercase.udp.UdpSend;
import com.belnolia.servercase.udp.domain.UdpMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;

/**
 * 手机端与电视的通讯: UDP发命令(UdpSend), UDP收消息(UdpReceive)交给UdpEventCallBack,
 * TCP收电视的歌库文件, TCP发涂鸦文件. TCP数据格式: writeUTF(文件名) + writeLong(长度) + 文件内容.
 * 未连接电视时(没收到允许连接)控制命令不发送.
 */
public class UdpService {

	private static final String TAG = "UdpService";

	private Context m_Context;
	private UdpEventCallBack m_CallBack;
	private UdpSend m_UdpSend;
	// 已连接的电视
	private String m_TvIp;
	private int m_TvUdpPort;
	private int m_TvTcpPort;
	// 本机TCP监听
	private ServerSocket m_ServerSocket;
	private File m_SaveDir;
	// 电视歌库文件: TCP收完的路径, 以及是否已收到"全部发送"消息, 两者都到才算结束
	private String m_ReceivedFile;
	private boolean m_SendFileOver;

	/**
	 * These codes are checked first in handleMessage; every other what is taken to be a UdpMessage
	 * type, with the UdpMessage in obj.
	 */
	private static final int MSG_TCP_FILE = -100;
	private static final int MSG_SEND_FILE_OVER = -101;

	private Handler m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TCP_FILE:
				m_ReceivedFile = (String) msg.obj;
				checkFileOver();
				return;
			case MSG_SEND_FILE_OVER:
				m_CallBack.sendFileOver((String) msg.obj);
				return;
			}
			UdpMessage udpMsg = (UdpMessage) msg.obj;
			switch (msg.what) {
			// The TV's address is recorded before the message reaches the callback, so
			// allowConnect overrides can send commands at once.
			case UdpMessage.MSG_TYPE_ALLOW_CONNECT:
				m_TvIp = udpMsg.getSendIp();
				m_TvUdpPort = udpMsg.getUdpPort();
				m_TvTcpPort = udpMsg.getTcpPort();
				// 告诉电视本机TCP端口, 电视据此发歌库文件
				if (m_ServerSocket != null) {
					// Sent only when a TCP server exists, because the message's TCP port would
					// otherwise be 0.
					send(UdpMessage.MSG_TYPE_DBFILE, "");
				}
				break;
			case UdpMessage.MSG_TYPE_UPDATE_OBLINE:
				// An empty online list means this side counts as disconnected; the message still
				// goes on to the callback.
				if ("[]".equals(udpMsg.getBody().trim())) {
					m_TvIp = null;
				}
				break;
			case UdpMessage.MSG_TYPE_SENDFILEOVER:
				// Handled here and not forwarded; it only completes the pending file through
				// checkFileOver.
				m_SendFileOver = true;
				checkFileOver();
				return;
			}
			m_CallBack.onReceive(udpMsg);
		}
	};

	public UdpService(Context context, UdpEventCallBack callBack) {
		m_Context = context;
		m_CallBack = callBack;
		m_UdpSend = UdpSend.getInstance();
		UdpReceive.getInstance(context).startServer(m_Handler, Constant.UDP_SERVER_PORT);
	}

	/**
	 * Fires fileOver once both halves are present, then clears both for the next transfer. For
	 * example, if the TCP file lands first, nothing happens until SENDFILEOVER sets the flag.
	 */
	private void checkFileOver() {
		if (m_ReceivedFile != null && m_SendFileOver) {
			String path = m_ReceivedFile;
			m_ReceivedFile = null;
			m_SendFileOver = false;
			m_CallBack.fileOver(path);
		}
	}

	private UdpMessage newMessage(String ip, int msgType, String body) {
		// The local TCP port, or 0 before startTcpServer, goes into every outgoing message.
		int tcpPort = m_ServerSocket == null ? 0 : m_ServerSocket.getLocalPort();
		return new UdpMessage("", ip, msgType, body, Constant.UDP_SERVER_PORT, tcpPort);
	}

	/**
	 * 发给已连接的电视
	 */
	private void send(int msgType, String body) {
		if (m_TvIp == null) {
			Log.i(TAG, "not connected, drop msgType=" + msgType);
			return;
		}
		m_UdpSend.sendMsg(newMessage(m_TvIp, msgType, body), m_TvUdpPort);
	}

	/**
	 * Builds a JSON object string from alternating key and value arguments; an exception from put
	 * is printed, and the pairs added before it are kept.
	 */
	private static String json(Object... keyValues) {
		JSONObject obj = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				obj.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 启动TCP监听, 接收电视发来的文件
	 * @param saveDir 保存目录, 空串为缓存目录
	 */
	public void startTcpServer(String saveDir) {
		// A second call keeps the first server and its save folder.
		if (m_ServerSocket != null) {
			return;
		}
		m_SaveDir = saveDir == null || "".equals(saveDir) ? m_Context.getCacheDir() : new File(saveDir);
		try {
			// Port 0 lets the system pick a free port.
			m_ServerSocket = new ServerSocket(0);
		} catch (Exception e) {
			Log.e(TAG, "startTcpServer", e);
			return;
		}
		Thread thread = new Thread("TcpServer") {
			@Override
			public void run() {
				while (true) {
					try {
						Socket socket = m_ServerSocket.accept();
						try {
							DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
							// Only the last path component of the sent name is used, so the file
							// always lands directly in m_SaveDir.
							File file = new File(m_SaveDir, new File(in.readUTF()).getName());
							long length = in.readLong();
							OutputStream out = new FileOutputStream(file);
							try {
								copy(in, out, length);
							} finally {
								out.close();
							}
							// The path is passed to the main thread, where m_ReceivedFile is read
							// and written.
							m_Handler.obtainMessage(MSG_TCP_FILE, file.getAbsolutePath()).sendToTarget();
						} finally {
							socket.close();
						}
					} catch (Exception e) {
						// A failed transfer is logged, and the loop goes on to accept the next
						// connection.
						Log.e(TAG, "tcp receive", e);
					}
				}
			}
		};
		// A daemon thread, so the accept loop does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Copies exactly length bytes, asking for at most 8192 at a time; 20000 bytes take reads of
	 * 8192, 8192 and 3616. A stream that ends early throws, so a cut-off file is never reported as
	 * received.
	 */
	private static void copy(InputStream in, OutputStream out, long length) throws Exception {
		byte[] buf = new byte[8192];
		while (length > 0) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, length));
			if (n < 0) {
				throw new Exception("file truncated");
			}
			out.write(buf, 0, n);
			length -= n;
		}
	}

	/**
	 * 搜索电视(广播, 电视以在线消息应答)
	 */
	public void findDevices() {
		// Not gated on a connection; the TV answers with an online message.
		m_UdpSend.sendMsg(newMessage(Constant.TV_SEARCH_IP, UdpMessage.MSG_TYPE_ASK_ONLINE, ""), Constant.TV_UDP_PORT);
	}

	public void askConnect(String ip, int port) {
		m_UdpSend.sendMsg(newMessage(ip, UdpMessage.MSG_TYPE_ASK_CONNECT, ""), port);
	}

	/**
	 * 请求电视同步账号
	 */
	public void askAsnc(String ip, String userId, String pwd, int port) {
		m_UdpSend.sendMsg(newMessage(ip, UdpMessage.MSG_TYPE_ASK_SYNC, json("userid", userId, "pwd", pwd)), port);
	}

	public void disconnect(String ip) {
		// Sent to the stored TV UDP port, then the local connection state is cleared whether or
		// not the TV gets the message.
		m_UdpSend.sendMsg(newMessage(ip, UdpMessage.MSG_TYPE_DISCONNECT, ""), m_TvUdpPort);
		m_TvIp = null;
	}

	public void playOrPause(String state) {
		send(UdpMessage.MSG_TYPE_PLAY_PAUSE, state);
	}

	public void repeatSing() {
		send(UdpMessage.MSG_TYPE_REPEAT_SING, "");
	}

	public void playNext() {
		send(UdpMessage.MSG_TYPE_PLAY_NEXT, "");
	}

	/**
	 * 原唱/伴唱切换
	 */
	public void changeSingerStatus() {
		send(UdpMessage.MSG_TYPE_CHANGE_SINGER, "");
	}

	public void sendFlower() {
		send(UdpMessage.MSG_TYPE_FLOWER, "");
	}

	public void applause() {
		send(UdpMessage.MSG_TYPE_APPLAUSE, "");
	}

	public void getOrderCount() {
		send(UdpMessage.MSG_TYPE_GET_ORDER_SONG_COUNT, "");
	}

	public void changeAccompanyVol(int vol) {
		send(UdpMessage.MSG_TYPE_CHANGE_ACCOMPANY_VOL, String.valueOf(vol));
	}

	public void changeMicVol(int vol) {
		send(UdpMessage.MSG_TYPE_CHANGE_MIC_VOL, String.valueOf(vol));
	}

	public void changeEchoVol(int vol) {
		send(UdpMessage.MSG_TYPE_CHANGE_ECHO_VOL, String.valueOf(vol));
	}

	public void getOrderSongList(int page, int size) {
		send(UdpMessage.MSG_TYPE_GET_ORDER_SONG_LIST, json("page", page, "size", size));
	}

	public void getHistorySongList(int page, int size) {
		send(UdpMessage.MSG_TYPE_GET_HISTORY_SONG_LIST, json("page", page, "size", size));
	}

	public void topSong(int songIndex, int random) {
		send(UdpMessage.MSG_TYPE_TOP_ORDER, json("songid", String.valueOf(songIndex), "random", String.valueOf(random)));
	}

	/**
	 * @param songs 每项含songid, random
	 */
	public void deleteOrderSong(List<Map<String, String>> songs) {
		JSONArray array = new JSONArray();
		for (Map<String, String> song : songs) {
			array.put(new JSONObject(song));
		}
		send(UdpMessage.MSG_TYPE_DELETE_ORDER_SONG, array.toString());
	}

	public void deleteDuplicateSong() {
		send(UdpMessage.MSG_TYPE_DELETE_DUPLICATESONG, "");
	}

	public void orderSong(String songId, String songName, String singerName) {
		send(UdpMessage.MSG_TYPE_ORDER_SONG, json("songid", songId, "name", songName, "singer", singerName));
	}

	/**
	 * 立即播放已点列表中的一首
	 */
	public void playSong(String songId, String songName, String singerName, String path, String random) {
		send(UdpMessage.MSG_TYPE_PLAY_SONG,
				json("songid", songId, "name", songName, "singer", singerName, "path", path, "random", random));
	}

	/**
	 * TCP发送文件(涂鸦)给电视, 发完后以涂鸦消息告诉电视文件名, 并回调sendFileOver
	 * @param fileName 电视端保存的文件名, null为原文件名
	 */
	public void sendFile(final String filePath, String fileName) {
		if (m_TvIp == null) {
			Log.i(TAG, "not connected, file not sent: " + filePath);
			return;
		}
		// The target is captured now, so a later disconnect does not redirect a transfer that has
		// already started.
		final String ip = m_TvIp;
		final int port = m_TvTcpPort;
		final String name = fileName == null ? new File(filePath).getName() : fileName;
		new Thread("SendFile") {
			@Override
			public void run() {
				try {
					File file = new File(filePath);
					Socket socket = new Socket(ip, port);
					try {
						DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
						// The header matches what the receiving loop reads: a UTF name, a long
						// length, then the bytes.
						out.writeUTF(name);
						out.writeLong(file.length());
						InputStream in = new FileInputStream(file);
						try {
							copy(in, out, file.length());
						} finally {
							in.close();
						}
						out.flush();
					} finally {
						socket.close();
					}
					// Announced only after the socket is closed; this send is dropped if the
					// connection ended in the meantime.
					send(UdpMessage.MSG_TYPE_DRAW, name);
					// Posted to the main thread so that sendFileOver runs there.
					m_Handler.obtainMessage(MSG_SEND_FILE_OVER, filePath).sendToTarget();
				} catch (Exception e) {
					Log.e(TAG, "sendFile", e);
				}
			}
		}.start();
	}
}
