package com.orange.tv.server;

import com.orange.tv.util.Constants;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class ServerDeviceBroadcastThread {

	/**
	 * Shared read-only by both threads once the constructor finishes.
	 */
	private byte[] data;

	private volatile boolean running;

	/**
	 * Pauses advertising without stopping the threads; the receiver still drains packets while it
	 * is false.
	 */
	private volatile boolean broadcast;

	/**
	 * With name "TV" and ports 8000 and 8001 the payload is "TV#true#8000#8001".
	 */
	public ServerDeviceBroadcastThread(String serverName, int tcpPort,
			int udpPort) {
		boolean isServer = true;

		// payload: name#isServer#tcpPort#udpPort
		StringBuilder sb = new StringBuilder();
		sb.append(serverName).append("#");
		sb.append(isServer).append("#");
		sb.append(tcpPort).append("#");
		sb.append(udpPort);
		System.out.println(sb);

		try {
			// UTF-8 is always supported by the platform, so data is set here in practice.
			data = sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void start() {
		this.running = true;
		this.broadcast = true;
		new SendBroadcastThread().start();
		new ReceiveBroadcastThread().start();
	}

	/**
	 * The sender stops within about a second; the receiver may wait out its two-second timeout
	 * plus a 500 ms sleep first.
	 */
	public void shutdown() {
		this.running = false;
	}

	public void startBroadcast() {
		broadcast = true;
	}

	public void stopBroadcast() {
		broadcast = false;
	}

	private class ReceiveBroadcastThread extends Thread {

		private DatagramSocket socket;

		public ReceiveBroadcastThread() {
			setName("ReceiveBroadcastThread");
		}

		@Override
		public void run() {

			try {
				socket = new DatagramSocket(Constants.SERVER_BROADCAST_PORT);
				// The timeout makes receive return regularly so the loop can re-check running.
				socket.setSoTimeout(2000);

				while (running) {

					// Packets longer than 1024 bytes are cut to the buffer size.
					byte[] buffer = new byte[1024];
					DatagramPacket receivePacket = new DatagramPacket(buffer,
							buffer.length);

					try {

						socket.receive(receivePacket);

						// Packets that arrive while paused are still read and then dropped, so
						// none build up.
						if (!broadcast) {
							continue;
						}

						String msg = new String(buffer, 0,
								receivePacket.getLength());

						try {
							// strip the leading '/' and the port, plus any host name prefix
							String clientIP = receivePacket.getSocketAddress()
									.toString();

							clientIP = clientIP.substring(1,
									clientIP.indexOf(":"));
							int index = clientIP.indexOf("/");
							if (index != -1) {
								clientIP = clientIP.substring(index + 1,
										clientIP.length());
							}

							// A new socket on a free local port is used for each reply and closed
							// right after.
							DatagramSocket clientSocket = new DatagramSocket();
							DatagramPacket sendPacket = new DatagramPacket(
									data, data.length,
									InetAddress.getByName(clientIP),
									Constants.CLIENT_BROADCAST_PORT);
							clientSocket.send(sendPacket);
							clientSocket.close();

							if (Constants.isDebugModel()) {
								System.out.println("Broadcast receive:" + msg);
							}

						} catch (SocketTimeoutException ste) {

						}
					} catch (SocketTimeoutException e) {
					}

					// Limits replies to about two per second, even under a flood of requests.
					Thread.sleep(500);
				}
			} catch (Exception e) {
				// Any failure, including an interrupt during sleep, ends the thread; finally still
				// closes the socket.
				e.printStackTrace();
			} finally {
				if(socket != null) {
					socket.close();
				}
			}
		}
	}

	private class SendBroadcastThread extends Thread {

		private DatagramSocket socket;

		public SendBroadcastThread() {
			setName("SendBroadcastThread");
		}

		@Override
		public void run() {

			try {

				socket = new DatagramSocket();
				socket.setSoTimeout(500);
				// Required before sending to the limited broadcast address below.
				socket.setBroadcast(true);
				InetAddress address = InetAddress.getByName("255.255.255.255");

				// Built once and reused, since the payload and target never change.
				DatagramPacket sendPacket = new DatagramPacket(data,
						data.length, address, Constants.CLIENT_BROADCAST_PORT);

				while (running) {
					if (broadcast) {
						socket.send(sendPacket);

						if (Constants.isDebugModel()) {
							System.out.println("Broadcast send");
						}
					}
					// Sleeps even while paused, so resuming takes effect within a second.
					Thread.sleep(1000);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(socket != null) {
					socket.close();
				}
			}
		}
	}
}
