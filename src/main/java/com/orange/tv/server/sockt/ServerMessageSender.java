/*
 * Decouples callers from socket writes: sendMessage puts a BaseMessage on a bounded queue, and
 * this thread takes each one. It looks up the target ClientDevice by the ID carried in "from",
 * rewrites "from" to the server's name and writes the message to that client's socket. A failed
 * write closes that client and removes it from ClientManager.
 */
package com.orange.tv.server.sockt;

import com.orange.tv.model.BaseMessage;
import com.orange.tv.model.ClientDevice;
import com.orange.tv.server.ClientManager;
import com.orange.tv.util.Constants;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 
 * 消息发送者
 * 
 */
public class ServerMessageSender extends Thread{
	/**
	 * 消息发送队列
	 */
	private LinkedBlockingQueue<BaseMessage> senderQueen  ;
	/**
	 * 是否运行
	 */
	private boolean running;
	
	private ClientManager manager = ClientManager.getInstance();
	
	private TVSocketServer server;
	
	private String serverName;
	
	public ServerMessageSender( TVSocketServer server) {
		// Holds at most 128 pending messages across all clients.
		this.senderQueen = new LinkedBlockingQueue<BaseMessage>(128);
		this.server = server;
		this.running = true;
		serverName = server.getName();
		setName("ServerMessageSender");
	}
	

	public void shutdown(){
		running  = false;
		this.interrupt();
	}
	
	public void sendMessage(int deviceID,String msg,boolean isSystem){
		// the target device ID travels in "from" until the sender thread resolves the client
		BaseMessage message = new BaseMessage(String.valueOf(deviceID), msg,isSystem);
		boolean offer = senderQueen.offer(message);
		// When the queue is full, offer is retried in a tight loop until the sender thread frees a
		// slot.
		while(!offer){
			offer =  senderQueen.offer(message);
		}
	}
	
	@Override
	public void run() {
		BaseMessage message = null;
		ClientDevice client = null;
		while(running){
			try {
				client = null;
				message = senderQueen.take();
				if(message!=null){
					if(Constants.isDebugModel()){
						if(!message.isHreatbeat()){
							System.out.println("send:"+message);		
						}
					}
					client = manager.getClientByID(Integer.valueOf(message.getFrom()));
					// Messages for an ID no longer in ClientManager are dropped without notice.
					if(client!=null){
						message.setFrom(serverName);
						client.sendMessage4Socket(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(client!=null){
					boolean close = client.close();
					if(close){
						manager.removeClientByID(client.getId());
						System.out.println(client.getName()+" was closed");
						server.notifClose(client, true);
					}
				}
			}
		}
	}
}
