/*
 * Background loop that checks every two seconds for clients whose isDead reports true. It tells
 * the server about each one, closes it and removes it from ClientManager, until shutdown clears
 * the flag.
 */
package com.orange.tv.server;

import com.orange.tv.model.ClientDevice;

import java.util.List;

public class CheckClientActiveThread extends Thread {

	private ClientManager manager = ClientManager.getInstance();

	private TVBaseServer server;
	private volatile boolean running = true;

	public CheckClientActiveThread(TVBaseServer server) {
		this.server = server;
	}

	@Override
	public void run() {

		while (running) {
			// getAllClient returns a fresh list, so removing clients inside this loop does not
			// disturb the iteration.
			List<ClientDevice> list = manager.getAllClient();
			for (ClientDevice cd : list) {
				if (cd.isDead()) {
					// The server is notified before the client is closed and removed, so the
					// handler still sees an open, registered device.
					server.notifClose(cd, true);
					cd.close();
					manager.removeClientByID(cd.getId());
				}
			}

			try {
				// An interrupt only prints a trace and keeps looping; stopping requires shutdown.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes effect after the current sleep, so the loop may run for up to about two more seconds.
	 */
	public void shutdown() {
		this.running = false;
	}
}
