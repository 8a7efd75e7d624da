/*
 * Sends a UdpMessage to the host in its receiveIp on a given port, starting one new thread per
 * call so the caller never blocks. Every send binds the same local port kept in
 * Constant.UDP_SEND_PORT, which is chosen once by Tools.checkPort() while it is 0. When that port
 * is -1, nothing is sent. Errors are printed and the caller gets no result.
 */
package com.belnolia.servercase.udp;

import android.util.Log;

import com.belnolia.servercase.tool.Constant;
import com.belnolia.servercase.tool.Tools;
import com.belnolia.servercase.udp.domain.UdpMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpSend {
	private static final String TAG = "UdpSend";

	private static UdpSend m_UdpSend;

	private UdpSend() {
	}

	public static UdpSend getInstance() {
		if (m_UdpSend == null) {
			m_UdpSend = new UdpSend();
		}
		return m_UdpSend;
	}

	public void sendMsg(UdpMessage msg,int receivePort) {
		new Send(msg,receivePort).start();
	}

	/**
	 * Synchronized because each send binds the same local port. Two overlapping sends would make
	 * the second bind fail, and closing in finally frees the port for the next one.
	 */
	private synchronized void _sendMsg(UdpMessage msg,int receivePort) {

		try {
			if (Constant.UDP_SEND_PORT == 0) {
				Constant.UDP_SEND_PORT = Tools.checkPort();	
			}
			if(Constant.UDP_SEND_PORT != -1){
				Log.i(TAG, "send msg port = " + Constant.UDP_SEND_PORT);
				byte[] data = Tools.toByteArray(msg);
				DatagramSocket ds = new DatagramSocket(Constant.UDP_SEND_PORT);
				try {
					DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(msg.getReceiveIp()), receivePort);
					packet.setData(data);
					ds.send(packet);
				} finally {
					ds.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class Send extends Thread {

		private UdpMessage msg;
		private int receivePort;

		public Send(UdpMessage msg,int receivePort) {
			this.msg = msg;
			this.receivePort = receivePort;
		}

		@Override
		public void run() {
			_sendMsg(msg,receivePort);
		}
	}

}
