/*
 * Socket implementation of TVBaseServer over TCP. start binds a non-blocking ServerSocketChannel
 * and runs an accept thread that spawns a ServerMessageReceiver per connection, plus one shared
 * ServerMessageSender for outgoing messages. Both loops depend on the inherited running flag.
 * shutdown stops the worker threads, closes the channel and interrupts every listed receiver.
 */
package com.orange.tv.server.sockt;

import com.orange.tv.core.SocketType;
import com.orange.tv.server.ServerMessageBroadcastReceiver;
import com.orange.tv.server.TVBaseServer;
import com.orange.tv.util.Constants;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TVSocketServer extends TVBaseServer{

	private List<ServerMessageReceiver> receiverList;
	private ServerSocketChannel server;
	/**
	 * Connection IDs come from incrementAndGet, so the first client gets 1001 and the second 1002.
	 */
	private AtomicInteger count = new AtomicInteger(1000);
	private ServerMessageSender sender;
	private ServerMessageBroadcastReceiver broadcast;
	
	public TVSocketServer(String name) throws Exception{
		this(name,DEFAULT_SEND_FILE_THREAD_NUM,SocketType.TCP,false);
	}
	
	public TVSocketServer(String name, int sendFileThreadNum) throws Exception {
		this(name,sendFileThreadNum,SocketType.TCP,false);
	}
	
	public TVSocketServer(String name,boolean debugModel) throws Exception{
		this(name,DEFAULT_SEND_FILE_THREAD_NUM, SocketType.TCP,debugModel);
	}
	
	public TVSocketServer(String name,int sendFileThreadNum,SocketType type,boolean debugModel) throws Exception{
		super(name,sendFileThreadNum,type,false,debugModel);
	}
	
	@Override
	public void start() throws Exception {
		running = true;
		receiverList = new CopyOnWriteArrayList<ServerMessageReceiver>();
		server = ServerSocketChannel.open();
		server.socket().bind(new InetSocketAddress(tcpPort));
		// Non-blocking mode makes accept return null when no connection is waiting, and the accept
		// thread handles that by sleeping.
		server.configureBlocking(false);
		super.startCommonThread();
		broadcast = new ServerMessageBroadcastReceiver(this);
		new AcceptThread(this).start();
		sender = new ServerMessageSender(this);
		sender.start();
		System.out.println("socket server start...");
	}
	
	@Override
	public void shutdown() {
		// The running check makes a second call do nothing.
		if(running){
			System.out.println("shutdown");
			running = false;
			sender.shutdown();
			broadcast.shutdown();
			fileSender.shutdown();
			deviceBroadcast.shutdown();
			checkClientThread.shutdown();
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			for(ServerMessageReceiver receiver:receiverList){
				receiver.shutdown();
			}
			try {
				Thread.sleep(Constants.SOCKET_CLOSE_WAIT_TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void sendMessage4Tcp(int deviceID,String sendMessage,boolean isSystem){
		if(!isStop()){
			sender.sendMessage(deviceID,sendMessage,isSystem);
		}
	}
	
	@Override
	public void sendMessage4Udp(int deviceID,String sendMessage ,boolean isSystem){
		// Throws only while isStop() reports false; once the server is stopped the call does
		// nothing.
		if(!isStop()){
			throw new UnsupportedOperationException("socket server not support udp");		
		}
	}

	private class AcceptThread extends Thread{
		private TVSocketServer tvServer;
		
		public AcceptThread(TVSocketServer tvServer) {
			this.tvServer = tvServer;
			setName("AcceptThread");
		}
		
		@Override
		public void run() {
			SocketChannel socketChannel=null;
			ServerMessageReceiver receiver=null;
			while(running){
				try {
					socketChannel = server.accept();
					if(socketChannel==null){
						// With no pending connection the loop sleeps 500 ms per pass, so a cleared
						// running flag is noticed within about that time.
						Thread.sleep(500);
					}else{
						receiver = new ServerMessageReceiver(tvServer, broadcast, socketChannel.socket(), count.incrementAndGet());	
						receiver.start();
						// Receivers are kept in this list so that shutdown can interrupt each of
						// them.
						receiverList.add(receiver);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
