/*
 * Helpers for the UDP layer: checking UDP ports by briefly binding them, and converting objects to
 * and from Java serialization bytes, where reading accepts only UdpMessage.
 */
package com.belnolia.servercase.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramSocket;

import com.belnolia.servercase.udp.domain.UdpMessage;

public class Tools {

	/**
	 * 取一个空闲的UDP端口
	 * @return 端口号, 没有可用端口时返回-1
	 */
	public static int checkPort() {
		try {
			// Binding port 0 lets the system pick a free port; the socket is released at once, so
			// the port is only known to be free at the moment of the call.
			DatagramSocket ds = new DatagramSocket(0);
			int port = ds.getLocalPort();
			ds.close();
			return port;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 检查UDP端口是否空闲
	 */
	public static boolean checkPort(int port) {
		try {
			// The bind succeeds only if no other socket holds the port, and the socket is closed
			// immediately.
			new DatagramSocket(port).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 对象序列化为字节数组
	 */
	public static byte[] toByteArray(Object obj) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.close();
		return bos.toByteArray();
	}

	/**
	 * 字节数组反序列化为对象；只读 UdpMessage，其他类一概拒绝
	 */
	public static Object toObject(byte[] bytes) throws Exception {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Any other class named in the stream makes readObject throw
				// InvalidClassException.
				if (!UdpMessage.class.getName().equals(desc.getName()))
					throw new InvalidClassException(desc.getName(), "not a UdpMessage");
				return super.resolveClass(desc);
			}
		};
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
