/*
 * Queues broadcast messages and first-connection events in a bounded queue of 2048 entries, and
 * delivers them on one background thread to the server's listener callbacks. The constructor
 * starts that thread at once. shutdown clears the running flag and then interrupts the thread, so
 * a blocked take returns and the loop sees the flag. Producers retry offer until the queue has
 * room.
 */
package com.orange.tv.server;

import com.orange.tv.model.BroadcastMessage;
import com.orange.tv.model.ClientDevice;

import java.util.concurrent.LinkedBlockingQueue;

public class ServerMessageBroadcastReceiver {
	/**
	 * Holds both BroadcastMessage and ClientDevice objects, which run() tells apart with
	 * instanceof; objects of any other type are taken and dropped.
	 */
	private LinkedBlockingQueue<Object> receiverQueen = new LinkedBlockingQueue<Object>(2048);
	private boolean running;
	private TVBaseServer server;
	private ReceiverThread receiver;

	private class ReceiverThread extends Thread {
		public ReceiverThread() {
			setName("BroadcastReceiver---->ReceiverThread");
		}

		public void shutdown() {
			interrupt();
		}

		@Override
		public void run() {
			while (running) {
				try {
					// Every event is dispatched as TCP. The interrupt from shutdown is swallowed, other
					// exceptions are printed, and the loop checks running again.
					Object obj = receiverQueen.take();
					if (obj instanceof BroadcastMessage) {
						BroadcastMessage broadcast = (BroadcastMessage) obj;
						server.notifMessage(broadcast.getClient(), broadcast.getMessage(), true);
					} else if (obj instanceof ClientDevice) {
						ClientDevice device = (ClientDevice) obj;
						server.notifConnect(device, true);
					}
				} catch (InterruptedException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public ServerMessageBroadcastReceiver(TVBaseServer server) {
		this.server = server;
		running = true;
		receiver = new ReceiverThread();
		receiver.start();
	}

	public void shutdown() {
		running = false;
		receiver.shutdown();
	}

	public void receiveMessage(BroadcastMessage message) {
		// offer returns false when all 2048 slots are full, so the loop keeps retrying until the
		// receiver thread frees a slot.
		boolean ret = receiverQueen.offer(message);
		while (!ret) {
			ret = receiverQueen.offer(message);
		}
	}

	public void firstConnect(ClientDevice device) {
		boolean ret = receiverQueen.offer(device);
		while (!ret) {
			ret = receiverQueen.offer(device);
		}
	}
}
