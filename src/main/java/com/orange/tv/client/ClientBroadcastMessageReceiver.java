/*
 * Hands incoming messages to the client on one background thread. receiveMessage queues them in a
 * 128-slot queue, and ReceiverThread takes each in arrival order and passes it to onNotification
 * as a TCP message.
 */
package com.orange.tv.client;

import com.orange.tv.model.BaseMessage;

import java.util.concurrent.LinkedBlockingQueue;

public class ClientBroadcastMessageReceiver{
	
	private LinkedBlockingQueue<BaseMessage> receiverQueen = new LinkedBlockingQueue<BaseMessage>(128);
	private TVBaseClient client;
	private ReceiverThread receiver;
	private boolean running = true;
	
	public ClientBroadcastMessageReceiver(TVBaseClient client) {
		this.client = client;
		receiver = new ReceiverThread();
		receiver.start();
	}
	
	public void receiveMessage(BaseMessage message) {
		boolean flag = receiverQueen.offer(message);
		while(!flag){
			flag = receiverQueen.offer(message);
		}
	}
	
	/**
	 * Interrupting makes the pending take throw; the exception is printed, and the loop then sees
	 * that running is false.
	 */
	public void close() {
		running = false;
		receiver.shutdown();
	}
	
	private class ReceiverThread extends Thread{
		
		public void shutdown(){
			this.interrupt();
		}

		@Override
		public void run() {
			while (running) {
				try {
					BaseMessage message = receiverQueen.take();
					System.out.println("receive:"+message);
					client.onNotification(message, true);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
