/*
 * Describes a server: name, IP, TCP and UDP ports and a server flag. It is filled either by the
 * constructor or by decoder, which parses a '#'-separated string. A port of -1 marks that
 * transport as absent, which isUdpServer and isDoubleServer test.
 */
package com.orange.tv.model;

public class ServerDevice {

	private String name;
	private String ip;
	private int tcpPort;
	private int udpPort;
	private boolean server;

	public ServerDevice() {
	}

	public ServerDevice(String name, String ip, int tcpPort, int udpPort,
			boolean server) {
		super();
		this.name = name;
		this.ip = ip;
		this.tcpPort = tcpPort;
		this.server = server;
		this.udpPort = udpPort;
	}

	public boolean decoder(String msg) {
		String[] strs = msg.split("#");

		//目前一共有5个参数
		if (strs.length != 5) {
			return false;
		}

		try{
			this.name = strs[0];
			// Boolean.valueOf yields false for any text other than "true", ignoring case, so this
			// never throws.
			this.server = Boolean.valueOf(strs[1]);
			this.tcpPort = Integer.valueOf(strs[2]);
			this.udpPort = Integer.valueOf(strs[3]);
			this.ip = strs[4];
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isServer() {
		return server;
	}

	public void setServer(boolean server) {
		this.server = server;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}

	public boolean isUdpServer() {
		return udpPort != -1;
	}
	
	/**
	 * True only when neither port is -1.
	 */
	public boolean isDoubleServer() {
		return tcpPort != -1 && udpPort != -1;
	}

	@Override
	public String toString() {
		return "ServerDevice [name=" + name + ", ip=" + ip + ", tcpPort="
				+ tcpPort + ", udpPort=" + udpPort + ", server=" + server + "]";
	}
	
	

}
