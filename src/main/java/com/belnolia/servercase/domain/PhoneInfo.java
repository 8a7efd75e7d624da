/*
 * A serializable value pairing a phone's IP address with its UDP port; UdpEventCallBack builds
 * these from the online-list message.
 */
package com.belnolia.servercase.domain;

import java.io.Serializable;

/**
 * 电视端在线列表中的一台手机
 */
public class PhoneInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ip;
	private int udpPort;

	public PhoneInfo(String ip, int udpPort) {
		this.ip = ip;
		this.udpPort = udpPort;
	}

	public String getIp() {
		return ip;
	}

	public int getUdpPort() {
		return udpPort;
	}
}
