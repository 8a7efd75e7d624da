package com.belnolia.servercase.tool;

/**
 * 端口与地址常量
 */
public class Constant {
	/**
	 * 手机端UDP发送端口 0-未分配 -1-没有可用端口
	 */
	public static int UDP_SEND_PORT = 0;
	/**
	 * 手机端UDP监听端口(被占用时UdpReceive会换一个空闲端口并写回这里)
	 */
	public static int UDP_SERVER_PORT = Integer.getInteger("ktv.phone.udpport", 20001);
	/**
	 * 电视端UDP监听端口, 搜索电视时发往此端口
	 */
	public static int TV_UDP_PORT = Integer.getInteger("ktv.tv.udpport", 20000);
	/**
	 * 搜索电视时发往的地址, 默认广播; 系统属性ktv.tv.host可指向某台主机
	 */
	public static String TV_SEARCH_IP = System.getProperty("ktv.tv.host", "255.255.255.255");
}
