/*
 * Runs file-transfer events on one worker thread. Producers call receiveMessage with a start
 * string, a Progress or a finished FileReceiver, and ReceiverThread takes them in order and
 * forwards each to the client's matching notifFile callback. close clears running and interrupts
 * the blocking take so the loop can end.
 */
package com.orange.tv.client;

import com.orange.tv.model.FileReceiver;
import com.orange.tv.model.Progress;

import java.util.concurrent.LinkedBlockingQueue;

public class ClientBroadcastFileReceiver{
	
	private LinkedBlockingQueue<Object> progressQueen = new LinkedBlockingQueue<Object>(1024);
	private TVBaseClient client;
	private ReceiverThread receiver;
	private boolean running = true;
	
	public ClientBroadcastFileReceiver(TVBaseClient client) {
		this.client = client;
		receiver = new ReceiverThread();
		receiver.start();
	}
	
	/**
	 * Retries offer until the 1024-slot queue has room, so the caller spins rather than dropping
	 * an event.
	 */
	public void receiveMessage(Object fileProgress) {
		boolean flag = progressQueen.offer(fileProgress);
		while(!flag){
			flag = progressQueen.offer(fileProgress);
		}
	}
	
	public void close() {
		running = false;
		receiver.shutdown();
	}
	
	/**
	 * 接收文件消息广播
	 * 只做广播方式
	 */
	private class ReceiverThread extends Thread{
		
		public ReceiverThread() {
			setName("ClientBroadcastFileReceiver------->"+"ReceiverThread");
		}
		
		public void shutdown(){
			this.interrupt();
		}

		@Override
		public void run() {
			while (running) {
				try {
					Object data = progressQueen.take();
					if (data instanceof Progress) {
						Progress progress = (Progress)data;
						client.notifFileProgress(progress);
					} else if(data instanceof FileReceiver){
						FileReceiver file = (FileReceiver)data;
						client.notifFileFinish(file);
						// The stream is closed as soon as the listeners return, so they must read
						// it inside onFinish.
						file.getInput().close();
					} else if(data instanceof String){
						String str = data.toString();
						// The last '#' separates name from size, so a '#' inside a name survives:
						// "a#b.txt#2048" gives "a#b.txt" and 2048.
						int split = str.lastIndexOf("#");
						String fileName = str.substring(0, split);
						long size = Long.valueOf(str.substring(split + 1));
						client.notifFileStart(fileName, size);
					}
				} catch (InterruptedException e) {
					
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
