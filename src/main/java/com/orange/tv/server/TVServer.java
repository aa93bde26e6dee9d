/*
 * Contract for a TV server: its lifecycle, device discovery broadcast, message and file sending to
 * a device ID, and listener registration. A tcp flag chooses between the TCP and UDP listener
 * lists, and a system flag marks system messages as opposed to user messages.
 */
package com.orange.tv.server;

import com.orange.tv.model.ClientDevice;
import com.orange.tv.notification.ServerFileNotification;
import com.orange.tv.notification.ServerNotification;
import com.orange.tv.notification.ServerSystemNotification;
import com.orange.tv.notification.ServerUserNotification;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public interface TVServer {
	void start() throws Exception;

	void shutdown();

	boolean isStop();

	String getName();

	void setSeverName(String severName);

	List<ClientDevice> getConnectList();

	void startBroadcast();

	void stopBroadcast();

	/**
	 * system selects whether the message is treated as a system message or a user message.
	 */
	void sendMessage4Tcp(int deviceID, String message, boolean system);

	void sendMessage4Udp(int deviceID, String message, boolean system);

	void sendFile(int deviceID, File file);

	void sendFile(int deviceID, String name, InputStream is);

	void addSystemListener(ServerSystemNotification notif);

	void addUserListener(ServerUserNotification notif, boolean tcp);

	void addFileListener(ServerFileNotification notif);

	void clearListener(boolean tcp);

	/**
	 * Removes the listener only from the list picked by tcp.
	 */
	void removeListener(ServerNotification notification, boolean tcp);

	String getLocalIP();

	String getGateWayIP();
}
