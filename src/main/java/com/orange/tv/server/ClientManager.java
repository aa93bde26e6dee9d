/*
 * Registry of connected devices shared across the server. Devices are keyed by numeric id, with a
 * second map from device name to id. create registers or updates a device from a registration
 * message, filling in its address, ports and TCP or UDP channel. The other classes read and remove
 * devices through the id-based methods.
 */
package com.orange.tv.server;

import com.orange.tv.model.BaseMessage;
import com.orange.tv.model.ClientDevice;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.channel.Channel;

public class ClientManager {

	private static ClientManager manager;

	/**
	 * Static and concurrent, so every instance and thread sees the same devices.
	 */
	private static Map<Integer, ClientDevice> clients = new ConcurrentHashMap<Integer, ClientDevice>();
	/**
	 * Keyed by the message's "from" name. Removal never clears it, so a device that returns under
	 * the same name reuses its earlier id.
	 */
	private static Map<String, Integer> clientMap = new ConcurrentHashMap<String, Integer>();

	public static ClientManager getInstance() {
		if (manager == null) {
			manager = new ClientManager();
		}
		return manager;
	}

	public void addClient(ClientDevice client) {
		clients.put(client.getId(), client);
		clientMap.put(client.getName(), client.getId());
	}

	public ClientDevice getClientByID(int clientID) {
		return clients.get(clientID);
	}

	/**
	 * Removes only the id entry; the name-to-id entry stays.
	 */
	public void removeClientByID(int clientID) {
		clients.remove(clientID);
	}

	/**
	 * Copies the current values into a new list that callers can change or iterate while devices
	 * are removed.
	 */
	public List<ClientDevice> getAllClient() {
		List<ClientDevice> retList = new ArrayList<ClientDevice>();
		for (Map.Entry<Integer, ClientDevice> entry : clients.entrySet()) {
			retList.add(entry.getValue());
		}

		return retList;
	}

	public Integer getClientIDByName(String clientName) {
		return clientMap.get(clientName);
	}

	public ClientDevice getClientByName(String clientName) {
		Integer clientID = getClientIDByName(clientName);
		if (clientID != null) {
			return getClientByID(clientID);
		}
		return null;
	}

	/**
	 * Synchronized so that two registrations under the same name cannot both create a device. When
	 * the name is known, the stored id replaces the given one. If that id was removed, a new
	 * device is built under the old id.
	 */
	public synchronized ClientDevice create(int id, String clientIP,
			Channel channel, SocketAddress clientAddress, BaseMessage message) {

		// body fields separated by '&': uid, name, port, file port, tcp flag (from index 1)
		String[] str = message.getBody().split("&");
		// Field 0 is never read, so a body needs at least six parts, e.g.
		// "x&u1&Bob&8000&8001&true".
		if (str.length < 6) {
			throw new IllegalArgumentException("Malformed client registration body");
		}
		String uid = str[1];
		String name = str[2];
		int port = parsePort(str[3]);
		int filePort = parsePort(str[4]);
		// Boolean.valueOf gives true only for "true" in any case; any other text selects the UDP
		// branch.
		boolean tcp = Boolean.valueOf(str[5]);

		ClientDevice client = null;
		// The lookup uses the message sender name, not the name field from the body, which only
		// becomes the uname.
		Integer oldID = getClientIDByName(message.getFrom());
		if (oldID != null) {
			id = oldID;
			client = getClientByID(oldID);
		}

		if (client == null) {
			client = new ClientDevice(id, message.getFrom());
			addClient(client);
		}

		client.setIp(clientIP);
		client.setUid(uid);
		client.setUname(name);
		client.setPort(port);
		client.setFilePort(filePort);

		// Only one channel is set per call, so the other channel keeps whatever an earlier
		// registration stored.
		if (tcp) {
			client.setTcpChannel(channel);
		} else {
			client.setUdpChannel(channel);
			client.setUdpClientAddress(clientAddress);
		}
		return client;
	}

	/**
	 * Surrounding spaces are allowed; non-numeric text throws NumberFormatException, and values
	 * outside 0 to 65535 throw IllegalArgumentException.
	 */
	private static int parsePort(String value) {
		int port = Integer.parseInt(value.trim());
		if (port < 0 || port > 65535) {
			throw new IllegalArgumentException("Port out of range: " + port);
		}
		return port;
	}
}
