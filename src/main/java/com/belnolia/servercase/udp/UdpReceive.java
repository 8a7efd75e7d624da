/*
 * Listens for UDP datagrams on a background thread, turns each one into a UdpMessage and passes it
 * to an Android Handler. startServer stores the handler and starts one UdpServer thread. That
 * thread loops over receiveMsg, which binds the shared m_Socket on its first pass, and doMsg. The
 * port really bound is published in Constant.UDP_SERVER_PORT, because it can differ from the one
 * requested.
 */
package com.belnolia.servercase.udp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnolia.servercase.tool.Constant;
import com.belnolia.servercase.tool.Tools;
import com.belnolia.servercase.udp.domain.UdpMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpReceive {

	private static UdpReceive m_Instance = null;

	private static final String TAG = "UdpReceive";

	private Handler m_HandleReceiveListener;

	private boolean m_ServerStart = false;

	private boolean m_IsFirstStartServer = true;

	private DatagramSocket m_Socket;

	private UdpReceive() {
	}

	/**
	 * Creates the single instance on first use; the context argument is never read.
	 */
	public static UdpReceive getInstance(Context mContext) {
		if (m_Instance == null) {
			m_Instance = new UdpReceive();
		}
		return m_Instance;
	}

	/**
	 * Takes effect only while no server is running, so later calls keep the first handler and
	 * port. After a bind failure the thread clears m_ServerStart, and the next call starts a new
	 * thread.
	 */
	public void startServer(Handler handleReceiveListener,int port) {
		if (!m_ServerStart) {
			m_ServerStart = true;
			m_HandleReceiveListener = handleReceiveListener;
			new UdpServer(port).start();
		}
	}

	/**
	 * With no handler set, the message is only logged and dropped. Setting what to the message
	 * type lets the handler switch on the MSG_TYPE_ constants.
	 */
	private void doMsg(UdpMessage receiveMsg) {
		Log.i(TAG, "receive msg :msgType=" + receiveMsg.getMsgType());
		if (m_HandleReceiveListener != null) {
			Message msg = Message.obtain();
			msg.what = receiveMsg.getMsgType();
			msg.obj = receiveMsg;
			m_HandleReceiveListener.sendMessage(msg);
		}
	}

	/**
	 * The port check runs once per instance, so a restart after a failed bind uses the given port
	 * unchecked.
	 */
	private UdpMessage receiveMsg(int port) throws Exception {
		if (m_IsFirstStartServer) {
			if (!Tools.checkPort(port)) {
				// The no-argument checkPort supplies a replacement port, with -1 meaning none is
				// free.
				port =  Tools.checkPort();
				if(port == -1){
					throw new Exception("no port can use");
				}
			}
			m_IsFirstStartServer = false;
		}
		// one socket for all datagrams: a datagram arriving while no socket is bound would be lost
		if (m_Socket == null) {
			Log.i(TAG, "----->updserver port = " + port);
			Constant.UDP_SERVER_PORT = port;
			m_Socket = new DatagramSocket(port);
		}
		DatagramSocket ds = m_Socket;
		// Bytes beyond 4096 are cut off by receive, so a serialized message must fit. Copying to
		// the exact length (a 300-byte datagram gives a 300-byte array) passes only real data to
		// Tools.toObject.
		byte[] receiveDataTmp = new byte[1024 * 4];
		DatagramPacket dp = new DatagramPacket(receiveDataTmp, receiveDataTmp.length);
		ds.receive(dp);
		byte[] receiveData = new byte[dp.getLength()];
		System.arraycopy(receiveDataTmp, 0, receiveData, 0, receiveData.length);
		UdpMessage msg = (UdpMessage) Tools.toObject(receiveData);
		// strip the leading '/' that InetAddress.toString() puts before the address
		String ip = "" + dp.getAddress();
		if (ip.charAt(0) == '/') {
			ip = ip.substring(1);
		}
		msg.setSendIp(ip);
		return msg;
	}

	private class UdpServer extends Thread {

		private int port;

		public UdpServer(int port) {
			this.port = port;
			this.setName("UdpServer");
		}

		@Override
		public void run() {
			while (true) {
				try {
					doMsg(receiveMsg(port));
				} catch (Exception e) {
					e.printStackTrace();
					// Errors on a bound socket, such as an undecodable datagram, are printed and
					// the loop keeps receiving.
					if (m_Socket == null) {
						// no socket could be bound: stop so a later startServer can try again
						m_ServerStart = false;
						return;
					}
				}
			}
		}

	}
}
