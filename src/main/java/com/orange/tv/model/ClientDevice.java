/*
 * Keeps one phone's connection state on the TV: its identity, addresses and ports, the Netty
 * channels it talks over, an object socket opened on first use, and the time of its last
 * heartbeat. Messages go out as encoded strings on the TCP channel or the shared UDP channel, or
 * as serialized objects on that socket. close shuts the TCP channel and the socket once and leaves
 * the UDP channel open.
 */
package com.orange.tv.model;

import com.orange.tv.core.SocketType;
import com.orange.tv.util.MessageHelper;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;

/**
 * 电视端记录的一个已连接手机
 */
public class ClientDevice {
	/**
	 * 超过这个时间没有心跳或消息即视为掉线（手机每2.5秒一次心跳）
	 */
	private static final long DEAD_TIME = 10000;

	private int id;
	private String name;
	private String ip;
	private String uid;
	private String uname;
	private int port;
	private int filePort;
	private Channel tcpChannel;
	private Channel udpChannel;
	private SocketAddress udpClientAddress;
	private Socket socket;
	private ObjectOutputStream objOut;
	/**
	 * Volatile so a heartbeat set on one thread is seen by isDead on another; it starts at
	 * creation, so a new device counts as alive for its first ten seconds.
	 */
	private volatile long lastHeartTime = System.currentTimeMillis();
	private boolean closed;

	public ClientDevice(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public ClientDevice(int id, String name, String ip, int port) {
		this(id, name);
		this.ip = ip;
		this.port = port;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setFilePort(int filePort) {
		this.filePort = filePort;
	}

	public void setTcpChannel(Channel tcpChannel) {
		this.tcpChannel = tcpChannel;
	}

	public void setUdpChannel(Channel udpChannel) {
		this.udpChannel = udpChannel;
	}

	public void setUdpClientAddress(SocketAddress udpClientAddress) {
		this.udpClientAddress = udpClientAddress;
	}

	public void setLastHeartTime(long lastHeartTime) {
		this.lastHeartTime = lastHeartTime;
	}

	public boolean isDead() {
		// For example, a last heartbeat at t=0 makes the device dead from t=10001 ms on; exactly
		// 10000 ms still counts as alive.
		return System.currentTimeMillis() - lastHeartTime > DEAD_TIME;
	}

	public void sendMessage4Nio(BaseMessage message, SocketType type) {
		String encoded = MessageHelper.encode(message);
		// Any type other than TCP goes over UDP, addressed to udpClientAddress because the UDP
		// channel is shared.
		if (type == SocketType.TCP) {
			tcpChannel.write(encoded);
		} else {
			udpChannel.write(encoded, udpClientAddress);
		}
	}

	/**
	 * 第一次发送时连接手机的消息端口
	 */
	public synchronized void sendMessage4Socket(BaseMessage message) throws IOException {
		// The socket and stream are created together on the first call and reused afterwards;
		// synchronized so two first sends cannot each open a socket.
		if (objOut == null) {
			socket = new Socket(ip, port);
			objOut = new ObjectOutputStream(socket.getOutputStream());
		}
		objOut.writeObject(message);
		objOut.flush();
	}

	/**
	 * 每个文件一个新连接，发送完由ServerFileSender关闭
	 */
	public Socket getFileSocket() throws IOException {
		// Each call opens a new connection to filePort; the caller owns it and must close it.
		return new Socket(ip, filePort);
	}

	/**
	 * 关闭自己的连接；udp通道是服务端共用的，不关闭
	 */
	public synchronized boolean close() {
		// The closed flag makes close idempotent: only the first call returns true and releases
		// anything.
		if (closed) {
			return false;
		}
		closed = true;
		if (tcpChannel != null) {
			tcpChannel.close();
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
}
