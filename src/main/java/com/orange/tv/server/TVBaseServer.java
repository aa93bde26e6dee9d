/*
 * Base class for the TV servers. The constructor resolves the gateway and local IP, reserves free
 * TCP and/or UDP ports for the socket type, and checks the broadcast port, throwing on any
 * failure. startCommonThread launches the gateway checker, device broadcast, file sender and
 * client-activity threads. Listeners are kept in separate TCP and UDP lists plus a file list, and
 * the notif* methods fan events out to them. A gateway that fails three consecutive checks shuts
 * the server down and reports onDorp.
 */
package com.orange.tv.server;

import com.orange.tv.core.SocketType;
import com.orange.tv.exception.BindException;
import com.orange.tv.exception.ConnectException;
import com.orange.tv.exception.PortException;
import com.orange.tv.model.BaseMessage;
import com.orange.tv.model.ClientDevice;
import com.orange.tv.model.Progress;
import com.orange.tv.notification.ServerFileNotification;
import com.orange.tv.notification.ServerNotification;
import com.orange.tv.notification.ServerSystemNotification;
import com.orange.tv.notification.ServerUserNotification;
import com.orange.tv.server.http.HttpHandler;
import com.orange.tv.util.Constants;
import com.orange.tv.util.IPUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TVBaseServer implements TVServer {
	protected String name;
	protected boolean supportUdp;

	protected volatile boolean running;
	protected String ip;
	private String gateWayIP;
	protected SocketType socketType;
	/**
	 * -1 means no port was reserved for that protocol; the constructor replaces it only for the
	 * protocols the socket type needs.
	 */
	protected int tcpPort = -1;
	protected int udpPort = -1;
	protected CheckClientActiveThread checkClientThread;
	protected ClientManager manager;
	protected ServerFileSender fileSender;
	protected ServerDeviceBroadcastThread deviceBroadcast;

	protected static final int DEFAULT_SEND_FILE_THREAD_NUM = 2;
	private int sendFileThreadNum;
	private List<ServerNotification> tcpNotifList;
	private List<ServerNotification> udpNotifList;
	private List<ServerFileNotification> fileNotifList;
	/**
	 * Counts consecutive failed gateway checks; CheckAvailableThread resets it to 0 after any
	 * successful check.
	 */
	private int dropCount;

	public TVBaseServer(String severName, int sendFileThreadNum, SocketType socketType, boolean supportUdp,
			boolean isDebugModel) throws Exception {
		this.name = severName;
		manager = ClientManager.getInstance();
		this.sendFileThreadNum = sendFileThreadNum;
		this.socketType = socketType;
		this.supportUdp = supportUdp;
		Constants.setDebugModel(isDebugModel);
		// The gateway is resolved first because the local address is chosen relative to it.
		gateWayIP = IPUtil.getGateWayIP();
		if (gateWayIP == null) {
			throw new ConnectException("获取网关信息失败");
		}
		ip = IPUtil.getLocalIpAddress(true, gateWayIP);
		if (ip == null) {
			throw new ConnectException("本机未连接网络或者相关防火墙设置开启导致网络异常");
		}
		if (socketType == SocketType.TCP) {
			tcpPort = IPUtil.getCanUsePort();
			// getCanUsePort returning 0 is treated as no free port.
			if (tcpPort == 0) {
				throw new PortException("本机端口已耗尽");
			}
		}
		// Example: TCP with supportUdp false leaves udpPort at -1; UDP leaves tcpPort at -1; TCP
		// with supportUdp true reserves both ports.
		if ((socketType == SocketType.TCP && supportUdp) || socketType == SocketType.UDP) {
			udpPort = IPUtil.getCanUsePort();
			if (udpPort == 0) {
				throw new PortException("本机端口已耗尽");
			}
		}
		// A false result means the fixed broadcast port is already bound, so construction fails
		// before any thread starts.
		boolean check = IPUtil.checkPort(Constants.SERVER_BROADCAST_PORT);
		if (!check) {
			throw new BindException("端口被占用：" + Constants.SERVER_BROADCAST_PORT);
		}
		// Copy-on-write lists let listeners be added or removed while a notif* loop iterates,
		// because each iterator walks a snapshot.
		tcpNotifList = new CopyOnWriteArrayList<ServerNotification>();
		udpNotifList = new CopyOnWriteArrayList<ServerNotification>();
		fileNotifList = new CopyOnWriteArrayList<ServerFileNotification>();
	}

	/**
	 * deviceBroadcast and fileSender are assigned only here, so startBroadcast, stopBroadcast and
	 * sendFile need this to have run. CheckAvailableThread loops only while running is true, so
	 * running must be set before the call.
	 */
	protected void startCommonThread() {
		CheckAvailableThread available = new CheckAvailableThread();
		available.start();
		deviceBroadcast = new ServerDeviceBroadcastThread(name, tcpPort, udpPort);
		deviceBroadcast.start();
		fileSender = new ServerFileSender(this, sendFileThreadNum);
		fileSender.start();
		checkClientThread = new CheckClientActiveThread(this);
		checkClientThread.start();
	}

	@Override
	public void startBroadcast() {
		deviceBroadcast.startBroadcast();
	}

	@Override
	public void stopBroadcast() {
		deviceBroadcast.stopBroadcast();
	}

	@Override
	public void sendFile(int deviceID, File file) {
		// Requests made after the server stops are dropped without notice.
		if (!isStop()) {
			fileSender.sendFile(deviceID, file);
		}
	}

	@Override
	public void sendFile(int deviceID, String name, InputStream is) {
		if (!isStop()) {
			fileSender.sendFile(deviceID, name, is);
		}
	}

	public void registerHandler(String path, HttpHandler handler) {
	}

	@Override
	public void addSystemListener(ServerSystemNotification notif) {
		// System listeners always go into the TCP list, so they see only TCP events.
		addListener(notif, true);
	}

	@Override
	public void addUserListener(ServerUserNotification notif, boolean tcp) {
		addListener(notif, tcp);
	}

	private void addListener(ServerNotification notif, boolean tcp) {
		if (tcp) {
			tcpNotifList.add(notif);
		} else {
			udpNotifList.add(notif);
		}
	}

	@Override
	public void addFileListener(ServerFileNotification notif) {
		fileNotifList.add(notif);
	}

	public void notifFileFinish(String fileName) {
		// With no file listeners the debug print is skipped as well.
		if (fileNotifList.size() != 0) {
			if (Constants.isDebugModel()) {
				System.out.println(fileName + " 发送结束");
			}
			Iterator<ServerFileNotification> it = fileNotifList.iterator();
			while (it.hasNext()) {
				ServerFileNotification notif = it.next();
				notif.onFinish(fileName);
			}
		}
	}

	public void notifFileProgress(Progress progress) {
		if (fileNotifList.size() != 0) {
			if (Constants.isDebugModel()) {
				System.out.println(progress.getFileName() + " 发送进度：" + progress.getCurProgress());
			}
			Iterator<ServerFileNotification> it = fileNotifList.iterator();
			while (it.hasNext()) {
				ServerFileNotification notif = it.next();
				notif.onProgress(progress.getFileName(), progress.getCurProgress());
			}
		}
	}

	public void notifMessage(ClientDevice client, BaseMessage message, boolean tcp) {
		List<ServerNotification> notifList;
		if (tcp) {
			notifList = tcpNotifList;
		} else {
			notifList = udpNotifList;
		}
		if (notifList.size() != 0) {
			// System messages reach only ServerSystemNotification listeners and user messages
			// reach only the others; toMessage is called once per matching listener.
			boolean system = message.isSystem();
			Iterator<ServerNotification> it = notifList.iterator();
			while (it.hasNext()) {
				ServerNotification n = it.next();
				boolean isSystem = n instanceof ServerSystemNotification;
				if (system && isSystem) {
					n.onReceive(client, message.toMessage());
				} else if (!system && !isSystem) {
					n.onReceive(client, message.toMessage());
				}
			}
		}
	}

	public void notifClose(ClientDevice device, boolean tcp) {
		List<ServerNotification> notifList;
		if (tcp) {
			notifList = tcpNotifList;
		} else {
			notifList = udpNotifList;
		}
		if (notifList.size() != 0) {
			if (Constants.isDebugModel()) {
				System.out.println(device.getName() + " 掉线");
			}
			Iterator<ServerNotification> it = notifList.iterator();
			while (it.hasNext()) {
				ServerNotification notif = it.next();
				notif.onClose(device);
			}
		}
	}

	private void notifDrop(boolean tcp) {
		List<ServerNotification> notifList;
		if (tcp) {
			notifList = tcpNotifList;
		} else {
			notifList = udpNotifList;
		}
		// The count rises even when the list is empty, but shutdown then never happens. Example:
		// three failed checks a second apart bring dropCount to 3, so the third check shuts down.
		dropCount++;
		// the server is shut down only after three consecutive failed gateway checks
		if (notifList.size() != 0 && dropCount >= 3) {
			if (Constants.isDebugModel()) {
				System.out.println(name + " 断网");
			}
			// The server is shut down before the listeners hear onDorp.
			shutdown();
			Iterator<ServerNotification> it = notifList.iterator();
			while (it.hasNext()) {
				ServerNotification notif = it.next();
				notif.onDorp();
			}
		}
	}

	public void notifConnect(ClientDevice client, boolean tcp) {
		List<ServerNotification> notifList;
		if (tcp) {
			notifList = tcpNotifList;
		} else {
			notifList = udpNotifList;
		}
		if (notifList.size() != 0) {
			if (Constants.isDebugModel()) {
				System.out.println(client.getName() + " 已连接");
			}
			Iterator<ServerNotification> it = notifList.iterator();
			while (it.hasNext()) {
				ServerNotification notif = it.next();
				notif.onConnect(client);
			}
		}
	}

	@Override
	public void clearListener(boolean tcp) {
		if (tcp) {
			tcpNotifList.clear();
		} else {
			udpNotifList.clear();
		}
	}

	@Override
	public void removeListener(ServerNotification notification, boolean tcp) {
		if (tcp) {
			tcpNotifList.remove(notification);
		} else {
			udpNotifList.remove(notification);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setSeverName(String severName) {
		this.name = severName;
	}

	@Override
	public List<ClientDevice> getConnectList() {
		// Client state comes from the ClientManager singleton, which is shared by every server
		// instance.
		return manager.getAllClient();
	}

	@Override
	public boolean isStop() {
		return !running;
	}

	@Override
	public String getLocalIP() {
		return ip;
	}

	@Override
	public String getGateWayIP() {
		return gateWayIP;
	}

	@Override
	abstract public void start() throws Exception;

	@Override
	abstract public void shutdown();

	@Override
	abstract public void sendMessage4Tcp(int deviceID, String message, boolean system);

	@Override
	abstract public void sendMessage4Udp(int deviceID, String message, boolean system);

	private class CheckAvailableThread extends Thread {
		public CheckAvailableThread() {
			setName("CheckAvailableThread");
		}

		@Override
		public void run() {
			try {
				// Checks the gateway once a second; an exception, including an interrupt during
				// sleep, ends the thread.
				while (running) {
					if (IPUtil.isAvailable(gateWayIP)) {
						dropCount = 0;
					} else {
						// The drop is reported to the TCP list for TCP servers and to the UDP list
						// otherwise.
						notifDrop(socketType == SocketType.TCP);
					}
					sleep(1000L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
