/*
 * Defines the one object exchanged in both directions over UDP. UdpSend turns it into bytes with
 * Tools.toByteArray, and UdpReceive casts the result of Tools.toObject back to this class. Both
 * sides therefore need this exact class and serialVersionUID. The msgType field holds one of the
 * MSG_TYPE_ constants, and the receiver copies it into Message.what for dispatch. That is why the
 * codes must stay distinct; as listed, all of them are. The codes fall into numeric groups: 1–3
 * connection, 11–13 sync, 21–26 playback, 31–33 volume, 41–47 ordered songs, 51–54 online list,
 * 61–63 interaction, 71–73 file transfer, and 91–93 history.
 */
package com.belnolia.servercase.udp.domain;

import java.io.Serializable;

/**
 * UDP发送接收消息都是此实体
 */
public class UdpMessage implements Serializable{

	/**
	 * Changing this value makes objects serialized by peers on the old value fail to deserialize,
	 * so every device must match.
	 */
	private static final long serialVersionUID = 4107937899593170225L;
	/**
	 * 请求连接
	 */
	public final static int MSG_TYPE_ASK_CONNECT = 1;
	/**
	 * 允许连接
	 */
	public final static int MSG_TYPE_ALLOW_CONNECT = 2;
	/**
	 * 不允许连接
	 */
	public final static int MSG_TYPE_NOT_ALLOW_CONNECT = 3;
	/**
	 * 请求同步
	 */
	public final static int MSG_TYPE_ASK_SYNC = 11;
	/**
	 * 允许同步
	 */
	public final static int MSG_TYPE_ALLOW_SYNC = 12;
	/**
	 * 不允许同步
	 */
	public final static int MSG_TYPE_NOT_ALLOW_SYNC = 13;
	/**
	 * 发送TCP监听端口信息
	 */
	public final static int MSG_TYPE_DBFILE = 0;
	/**
	 * 开始/暂停
	 */
	public final static int MSG_TYPE_PLAY_PAUSE = 21;
	/**
	 * 播放下一首
	 */
	public final static int MSG_TYPE_PLAY_NEXT = 22;
	/**
	 * 整场换歌手
	 */
	public final static int MSG_TYPE_CHANGE_SINGER = 23;
	/**
	 * 重唱
	 */
	public final static int MSG_TYPE_REPEAT_SING = 24;
	/**
	 * 置顶
	 */
	public final static int MSG_TYPE_TOP_ORDER = 25;
	/**
	 * 调整歌曲播放位置
	 */
	public final static int MSG_TYPE_PLAY_SONG = 26;
	/**
	 * 删除客户端点的歌
	 */
	public final static int MSG_TYPE_DELETE_DUPLICATESONG = 81;
	/**
	 * 收到客户端点的歌发送给别的客户端 接收来自其他客户端的点歌发给客户端 0-点歌
	 */
	public final static int MSG_TYPE_ORDER_SONG = 41;
	/**
	 * 收到客户端点的歌发送给别的客户端 接收来自其他客户端的删除点歌，发给客户端 0-删除
	 */
	public final static int MSG_TYPE_DELETE_ORDER_SONG = 45;
	/**
	 * 客户端向服务器请求已点歌单
	 */
	public final static int MSG_TYPE_GET_ORDER_SONG_LIST = 42;
	/**
	 * 已点列表发送发送给客户端
	 */
	public final static int MSG_TYPE_ORDER_SONG_LIST = 43;
	/**
	 * 已点列表有新增
	 */
	public final static int MSG_TYPE_ORDER_SONG_LIST_CHANGE = 44;
	/**
	 * 客户端向server请求已点歌数 接收来自客户端的点歌数，接受给别的客户端 Body=总点歌数，收到总点歌数后，客户端自行调整总点歌数、未唱歌数
	 */
	public final static int MSG_TYPE_GET_ORDER_SONG_COUNT = 47;
	/**
	 * 点歌总数已发给客户端 收到总数点歌，服务器更改最新的总点歌数，再发给所有客户端
	 */
	public final static int MSG_TYPE_ORDER_SONG_COUNT = 46;
	/**
	 * 音量调整
	 */
	public final static int MSG_TYPE_CHANGE_ACCOMPANY_VOL = 32;
	/**
	 * 麦克风调整
	 */
	public final static int MSG_TYPE_CHANGE_MIC_VOL = 31;

	/**
	 * Sits with the microphone (31) and accompaniment (32) volume codes. A new code must not reuse
	 * a value already taken here, or the receiver's handler could not tell the two apart.
	 */
	public final static int MSG_TYPE_CHANGE_ECHO_VOL = 33;
	/**
	 * 断开连接
	 */
	public final static int MSG_TYPE_DISCONNECT = 54;
	/**
	 * 更新在线列表
	 */
	public final static int MSG_TYPE_UPDATE_OBLINE = 53;
	/**
	 * 请求更新在线列表
	 */
	public final static int MSG_TYPE_ASK_ONLINE = 51;
	/**
	 * 在线列表
	 */
	public final static int MSG_TYPE_ONLINE = 52;
	/**
	 * 发送文件结束标记
	 */
	public final static int MSG_TYPE_FILEOVER = 71;
	/**
	 * 鼓掌
	 */
	public final static int MSG_TYPE_APPLAUSE = 61;
	/**
	 * server加载更新下来的数据库
	 */
	public final static int MSG_TYPE_LOADOLDDB = 73;
	/**
	 * 点花
	 */
	public final static int MSG_TYPE_FLOWER = 62;
	/**
	 * 涂鸦
	 */
	public final static int MSG_TYPE_DRAW = 63;
	/**
	 * 告诉客户端数据库文件已经全部发送
	 */
	public final static int MSG_TYPE_SENDFILEOVER = 72;
	/**
	 * 发送者IP
	 */
	private String sendIp;
	/**
	 * 接受者IP
	 */
	private String receiveIp;
	/**
	 * 消息类型
	 */
	private int msgType;
	/**
	 * 消息内容
	 */
	private String body;
	/**
	 * UDP监听端口
	 */
	private int udpPort;

	/**
	 * TCP监听端口
	 */
	private int tcpPort;
	/**
	 * 获取客户端历唱的歌
	 */
	public final static int MSG_TYPE_GET_HISTORY_SONG_LIST = 91;
	/**
	 * 接收客户端的历唱歌 发送给双方客户端
	 */
	public final static int MSG_TYPE_HISTORY_SONG_LIST = 92;
	/**
	 * 接收服务端的新增的历唱歌
	 */
	public final static int MSG_TYPE_HISTORY_SONG_LIST_CHANGE = 93;

	/**
	 * Deserialization does not need this no-argument constructor, because the class extends Object
	 * directly. Senders may use it and fill fields through the setters.
	 */
	public UdpMessage() {
		super();
	}

	/**
	 * Fields are stored as given with no checks, so a null body or receiveIp is sent as is.
	 */
	public UdpMessage(String sendIp, String receiveIp, int msgType, String body, int udpPort, int tcpPort) {
		super();
		this.sendIp = sendIp;
		this.receiveIp = receiveIp;
		this.msgType = msgType;
		this.body = body;
		this.udpPort = udpPort;
		this.tcpPort = tcpPort;
	}

	public String getSendIp() {
		return sendIp;
	}

	/**
	 * UdpReceive calls this with the datagram's source address. Whatever the sender put here is
	 * replaced on arrival.
	 */
	public void setSendIp(String sendIp) {
		this.sendIp = sendIp;
	}

	public String getReceiveIp() {
		return receiveIp;
	}

	/**
	 * UdpSend resolves this with InetAddress.getByName as the destination host, so it must be a
	 * name or address string that lookup accepts.
	 */
	public void setReceiveIp(String receiveIp) {
		this.receiveIp = receiveIp;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getUdpPort() {
		return udpPort;
	}

	/**
	 * The ports are carried as plain data for the receiver to use. The sending code takes its
	 * destination port from a separate argument, not from these fields.
	 */
	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

}
