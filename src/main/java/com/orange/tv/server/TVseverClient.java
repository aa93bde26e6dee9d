/*
 * Static facade over one process-wide TVServer, built as a TCP NIO server with optional UDP, plus
 * an HTTP file server. init must succeed before most methods are used, because only start, isStop
 * and shutdown check tvServer for null. shutdown stops both servers but keeps the instances, so a
 * later init does nothing, while start restarts the existing server.
 */
package com.orange.tv.server;

import com.orange.tv.core.SocketType;
import com.orange.tv.main.HttpFileServer;
import com.orange.tv.model.ClientDevice;
import com.orange.tv.notification.ServerFileNotification;
import com.orange.tv.notification.ServerNotification;
import com.orange.tv.notification.ServerSystemNotification;
import com.orange.tv.notification.ServerUserNotification;
import com.orange.tv.server.nio.TVNioServer;

import java.io.InputStream;
import java.util.List;

public class TVseverClient {
	private static TVServer tvServer;
	private static HttpFileServer httpFileServer;
	private static boolean initServer = false;

	public static void init(String severName, int sendFileThreadNum, boolean supportUdp) throws Exception {
		if (!initServer) {
			// The socket type is fixed to TCP; only UDP support depends on the caller.
			tvServer = new TVNioServer(severName, sendFileThreadNum, true, SocketType.TCP, supportUdp);
			tvServer.start();
			initFileServer();
		}
		// Reached only when nothing above threw, so a failed init leaves the flag false and can be
		// retried.
		initServer = true;
	}

	private static void initFileServer() throws Exception {
		httpFileServer = new HttpFileServer();
		httpFileServer.start();
	}

	public static void start() throws Exception {
		if (tvServer != null) {
			// Restarts the existing instance and creates nothing new; it does nothing before init.
			tvServer.start();
		}
	}
	public static boolean isStop() {
		if (tvServer != null) {
			return tvServer.isStop();
		}
		// Reports stopped when init has not run yet.
		return true;
	}

	public static List<ClientDevice> getConnectList() {
		// Before init, tvServer is null and this throws NullPointerException, as do the other
		// unguarded methods.
		return tvServer.getConnectList();
	}

	public static void addListener(ServerUserNotification notif) {
		tvServer.addUserListener(notif, true);
	}

	public static void addUdpListener(ServerUserNotification notif) {
		tvServer.addUserListener(notif, false);
	}

	public static void removeListener(ServerNotification notification) {
		tvServer.removeListener(notification, true);
	}

	public static void removeUdpListener(ServerNotification notification) {
		tvServer.removeListener(notification, false);
	}

	public static void clearListener() {
		tvServer.clearListener(true);
	}

	public static void clearUdpListener() {
		tvServer.clearListener(false);
	}

	public static void openBroadCast() {
		tvServer.startBroadcast();
	}

	public static void stopBroadCast() {
		tvServer.stopBroadcast();
	}

	public static void sendMessage(int deviceID, String message) {
		tvServer.sendMessage4Tcp(deviceID, message, false);
	}

	public static void sendSystemMessage(int deviceID, String message) {
		tvServer.sendMessage4Tcp(deviceID, message, true);
	}

	public static void addFileListener(ServerFileNotification notif) {
		tvServer.addFileListener(notif);
	}

	public static void setSystemListener(ServerSystemNotification serverSystemNotification) {
		// Adds a further system listener alongside any registered before; earlier ones are not
		// replaced.
		tvServer.addSystemListener(serverSystemNotification);
	}

	public static void sendFile(int deviceID, String filePath, InputStream is) {
		// filePath is passed on as the file name argument of sendFile.
		tvServer.sendFile(deviceID, filePath, is);
	}

	public static String getLocalIP() {
		return tvServer.getLocalIP();
	}

	public static void shutdown() {
		if (tvServer != null) {
			// tvServer and initServer are left as they are, so init after shutdown does not build
			// a new server.
			tvServer.shutdown();
		}
		if (httpFileServer != null) {
			httpFileServer.shutdown();
		}
	}
}
