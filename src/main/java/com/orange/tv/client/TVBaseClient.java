/*
 * Shared client core for finding and talking to servers on the local network. search broadcasts
 * the client's name over UDP for a set number of seconds and turns the replies into ServerDevice
 * entries. File transfers arrive on a non-blocking server channel, and each connection gets a
 * ClientFileReceiver feeding broadcastFile. Subclasses do the connecting and sending, and call
 * onNotification to fan messages and drops out to the TCP or UDP listener lists. The heartbeat and
 * file-accept threads loop only while running is true, so it must be set before they start or they
 * exit at once.
 */
package com.orange.tv.client;

import com.orange.tv.core.SocketType;
import com.orange.tv.exception.BindException;
import com.orange.tv.exception.ConnectException;
import com.orange.tv.exception.PortException;
import com.orange.tv.model.BaseMessage;
import com.orange.tv.model.FileReceiver;
import com.orange.tv.model.Progress;
import com.orange.tv.model.ServerDevice;
import com.orange.tv.notification.ClientFileNotification;
import com.orange.tv.notification.ClientNotification;
import com.orange.tv.notification.ClientSystemNotification;
import com.orange.tv.notification.ClientUserNotification;
import com.orange.tv.util.Constants;
import com.orange.tv.util.IPUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TVBaseClient implements TVClient{
	
	protected boolean autoReConnect = false;
	protected boolean connected;
	protected boolean connecting;
	protected boolean running;
	protected String connectIP;
	protected int connectUdpPort;
	protected int connectTcpPort;
	protected int port;
	protected String uid;
	protected String name;
	protected String uname;
	/**
	 * Raw discovery replies with the sender's address appended; because this is a set, repeated
	 * replies from one server collapse to one entry.
	 */
	private Set<String> serverIpSet;
	private List<ServerDevice> serverList;
	private ReceiveBroadcastThread multicastBroadcast;
	private List<ClientNotification> tcpNotifList;
	private List<ClientNotification> udpNotifList;
	private List<ClientFileNotification> fileNotifList;
	protected List<ClientFileReceiver> fileReceiverList;
	protected SocketType socketType;
	private String ip;
	protected int filePort;
	protected ClientBroadcastFileReceiver broadcastFile;
	protected ServerSocketChannel fileServer;
	/**
	 * Discovery payload sent to SERVER_BROADCAST_PORT, built once as name + "#false".
	 */
	private byte[] data;
	
	public TVBaseClient(String name, SocketType socketType, boolean debugModel) throws Exception {
		this.name = name;
		serverIpSet = new HashSet<String>();
		serverList = new ArrayList<ServerDevice>();
		tcpNotifList = new CopyOnWriteArrayList<ClientNotification>();
		udpNotifList = new CopyOnWriteArrayList<ClientNotification>();
		fileNotifList = new CopyOnWriteArrayList<ClientFileNotification>();
		fileReceiverList = new ArrayList<ClientFileReceiver>();
		this.socketType = socketType;
		Constants.setDebugModel(debugModel);		
		ip = IPUtil.getLocalIpAddress(false, null);
		if(ip == null){
			throw new ConnectException("本机未连接网络");
		}
		
		// filePort is where file senders connect; CLIENT_BROADCAST_PORT is checked here because
		// search later binds it to receive replies.
		filePort = IPUtil.getCanUsePort();
		if(filePort == 0){
			throw new PortException("本机端口已耗尽");
		}else{
			boolean check = IPUtil.checkPort(Constants.CLIENT_BROADCAST_PORT);
			if(!check){
				throw new BindException("端口被占用：" + Constants.CLIENT_BROADCAST_PORT);
			}
		}
		
		broadcastFile = new ClientBroadcastFileReceiver(this);
		
		fileServer = ServerSocketChannel.open();
		fileServer.socket().bind(new InetSocketAddress(filePort));
		// Non-blocking, so AcceptFileThread's accept returns null when nobody is waiting and the
		// thread can recheck running.
		fileServer.configureBlocking(false);
		
		String str = this.name + "#" + false;
		System.out.println(str);
		data = str.getBytes();
		System.out.println("client init ......");
	}
	
	protected void init() {
		// Only TCP clients get the heartbeat and auto-reconnect loop.
		if(socketType == SocketType.TCP){
			new HreatbeatThread().start();
		}
	}
	
	@Override
	public void setAutoReconnect(boolean autoReConnect){
		this.autoReConnect = autoReConnect;
	}
	
	@Override
	public boolean isAutoReconnect(){
		return autoReConnect;
	}
	
	@Override
	public synchronized List<ServerDevice> search(){
		return search(5);
	}

	/**
	 * Synchronized so two searches never bind the reply port at the same time. It blocks the
	 * caller for searchSecond seconds, then waits for the discovery thread to close its sockets
	 * before decoding. The returned list is the same instance on each call, cleared and refilled.
	 */
	public synchronized List<ServerDevice> search(int searchSecond) {
		serverIpSet.clear();
		multicastBroadcast = new ReceiveBroadcastThread();
		multicastBroadcast.start();
		
		try {
			Thread.sleep(searchSecond*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		multicastBroadcast.finish();
		serverList.clear();
		for (String str : serverIpSet) {
			ServerDevice device = new ServerDevice();
			boolean flag = device.decoder(str);
			// Replies that fail to decode or are not servers are dropped.
			if(flag && device.isServer()){
				serverList.add(device);
			}
		}
		return serverList;
	}
	
	public void onNotification(BaseMessage message, boolean tcp){
		List<ClientNotification> notifList;
		
		if(tcp){
			notifList = tcpNotifList;	
		}else{
			notifList = udpNotifList;
		}
		
		if(notifList.size() == 0){
			return;
		}
		// System messages reach only ClientSystemNotification listeners and other messages reach
		// only the rest; the CopyOnWriteArrayList lets listeners be added or removed while this
		// runs on a receiver thread.
		boolean isSystem = message.isSystem();
		Iterator<ClientNotification> intIt = notifList.iterator();
		while (intIt.hasNext()) {
			ClientNotification notif = intIt.next();
			boolean notifSystem = notif instanceof ClientSystemNotification;
			
			if (isSystem && notifSystem) {
				notif.onReceive(message.toMessage());
			} else if (!isSystem && !notifSystem) {
				notif.onReceive(message.toMessage());
			}
		}
	}
	
	/**
	 * Drop signal: every listener in the chosen list gets onDorp, whatever its type.
	 */
	public void onNotification(boolean tcp){
		List<ClientNotification> notifList;
		
		if(tcp){
			notifList = tcpNotifList;	
		}else{
			notifList = udpNotifList;
		}
		
		if(notifList.size() == 0){
			return;
		}
		if(Constants.isDebugModel()){
			System.out.println(name+" 掉线");
		}
		Iterator<ClientNotification> intIt = notifList.iterator();
		while (intIt.hasNext()) {
			ClientNotification notif = intIt.next();
			notif.onDorp();
		}
	}
	
	/**
	 * System listeners always join the TCP list, so UDP dispatch never reaches listeners added
	 * through this method.
	 */
	public void addSystemListener(ClientSystemNotification notif){
		addListener(notif, true);
	}
	
	public void addUserListener(ClientUserNotification notif, boolean tcp){
		addListener(notif, tcp);
	}
	
	private void addListener(ClientNotification notif, boolean tcp){
		if(tcp){
			tcpNotifList.add(notif);	
		}else{
			udpNotifList.add(notif);
		}
	}
	
	public void removeListener(ClientNotification notif, boolean tcp){
		if(tcp){
			tcpNotifList.remove(notif);	
		}else{
			udpNotifList.remove(notif);
		}
	}
	
	public void addFileListener(ClientFileNotification notif){
		fileNotifList.add(notif);
	}
	
	/**
	 * 文件传送完毕
	 * @param file
	 */
	public void notifFileFinish(FileReceiver file){
		if(fileNotifList.size() == 0){
			return;
		}
		if(Constants.isDebugModel()){
			System.out.println(file.getFileName()+" 接受完成");
		}
		Iterator<ClientFileNotification> intIt = fileNotifList.iterator();
		while (intIt.hasNext()) {
			ClientFileNotification notif = intIt.next();
			notif.onFinish(file);
		}
	}
	
	/**
	 * 文件接收进度
	 * @param p
	 */
	public void notifFileProgress(Progress p){
		if(fileNotifList.size() == 0){
			return;
		}
		if(Constants.isDebugModel()){
			System.out.println(p.getFileName()+" 接收进度："+p.getCurProgress());
		}
		Iterator<ClientFileNotification> intIt = fileNotifList.iterator();
		while (intIt.hasNext()) {
			ClientFileNotification notif = intIt.next();
			notif.onProgress(p.getFileName(), p.getCurProgress());
		}
	}
	
	public void notifFileStart(String fileName, long size){
		if(fileNotifList.size() == 0){
			return;
		}
		if(Constants.isDebugModel()){
			System.out.println(" 开始接收："+fileName);
		}
		Iterator<ClientFileNotification> intIt = fileNotifList.iterator();
		while (intIt.hasNext()) {
			ClientFileNotification notif = intIt.next();
			notif.onStart(fileName, size);
		}
	}

	public abstract void connect(String uname, String uid, ServerDevice serverDevice) throws IOException;
	
	public abstract boolean reconnect();

	@Override
	public abstract void destroy();

	@Override
	public abstract void sendCommond4Tcp(String command, boolean isSystem);

	@Override
	public abstract void sendCommond4Udp(String command, boolean isSystem);

	@Override
	public String getConnectIp() {
		return connectIP;
	}
	
	@Override
	public boolean hasConnectIp(){
		return connectIP != null;
	}
	
	@Override
	public int getConnectState(){
		// connected outranks connecting when both are set.
		int state = TVcontrolClient.NO_CONNECT;
		if(connected){
			state = TVcontrolClient.HAS_CONNECT;
		}else if(connecting){
			state = TVcontrolClient.ING_CONNECT;
		}
		return state;
	}
	
	@Override
	public String getName(){
		return name;
	}
	


	/**
	 * 心跳 能发送 tcp 包
	 */
	private class HreatbeatThread extends Thread{
		
		public HreatbeatThread() {
			setName("HreatbeatThread");
		}

		@Override
		public void run() {
			// While connected, a system heartbeat goes out over TCP every 2.5 s. While
			// disconnected with auto-reconnect on, a known connectIP and no attempt in progress,
			// it calls reconnect and retries every 1 s. Errors are printed and the loop keeps
			// going.
			while (running) {
				
				try {
					if(connected){
						sendCommond4Tcp("hreatbeat", true);
					}else{
						if(autoReConnect && !connected && !connecting && connectIP != null){
							System.out.println("reconnected");
							reconnect();
						}
					}
					if(connected || !autoReConnect){
						Thread.sleep(2500);
					}else{
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private class ReceiveBroadcastThread extends Thread{
		private DatagramSocket sendSocket, receiveSocket;
		private boolean search = true;
		
		public ReceiveBroadcastThread() {
		}
		
		/**
		 * 等线程结束、端口10012释放后返回
		 */
		public void finish(){
			// The loop sees this only after its current receive and sleep finish, so finish can
			// take up to about 2.5 s.
			search = false;
			try {
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			DatagramPacket sendPacket;
			try {
				InetAddress adds = InetAddress.getByName("255.255.255.255");
				sendSocket = new DatagramSocket();
				receiveSocket = new DatagramSocket(Constants.CLIENT_BROADCAST_PORT);
				// The 2 s timeout drives sending: the broadcast goes out only when no reply
				// arrived within 2 s, so the first one leaves after 2 s of silence, and each pass
				// then pauses 500 ms.
				receiveSocket.setSoTimeout(2000);				
				
				sendPacket = new DatagramPacket(data, data.length, adds, Constants.SERVER_BROADCAST_PORT);
				while(search){
					byte[] b = new byte[1024];
					DatagramPacket receivePacket = new DatagramPacket(b,
							b.length);
					try {
						receiveSocket.receive(receivePacket);
						String entity = new String(b, 0, receivePacket.getLength());
						
						String address = receivePacket.getSocketAddress().toString();
						address = address.substring(1,address.indexOf(":"));
						int i = address.indexOf("/");
						if(i != -1){
							address = address.substring(i+1,address.length());
						}
						entity += "#" + address;
						
						serverIpSet.add(entity);
						if(Constants.isDebugModel()){
							System.out.println("Broadcast receive:" + entity);
						}

					} catch (SocketTimeoutException e) {
						sendSocket.send(sendPacket);
					}
					Thread.sleep(500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(sendSocket != null){
					sendSocket.close();
				}
				if(receiveSocket != null){
					receiveSocket.close();
				}
			}
		}
		
		
	}
	
	public class AcceptFileThread extends Thread{
		private ServerSocketChannel server;
		
		public AcceptFileThread(ServerSocketChannel server){
			this.server = server;
		}
		
		public void run(){
			while (running) {
				try {
					// Each connection gets its own receiver thread, and all of them share the one
					// broadcastFile queue, so events from several files reach listeners on a
					// single thread in arrival order.
					SocketChannel socket = server.accept();
					if (socket != null) {
						ClientFileReceiver receiver = new ClientFileReceiver(socket.socket(),broadcastFile);
						receiver.start();
						fileReceiverList.add(receiver);
					} else {
						// accept on the non-blocking channel returns null with no pending
						// connection, so the thread waits 500 ms instead of spinning.
						Thread.sleep(500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
