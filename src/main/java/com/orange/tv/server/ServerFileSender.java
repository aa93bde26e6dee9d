/*
 * Sends files to connected devices through a queue and a worker pool. sendFile queues a
 * FileMessage whose "from" field holds the target device id. This thread's run loop resolves the
 * device, replaces the field with the server name, and hands the message to the pool. Each
 * transfer writes a header and the file bytes to the device's file socket. It also posts progress
 * values and the finished file name to a second queue that SenderThread turns into server
 * notifications. SenderThread starts in the constructor, but this thread runs only after start is
 * called.
 */
package com.orange.tv.server;

import com.orange.tv.model.ClientDevice;
import com.orange.tv.model.FileMessage;
import com.orange.tv.model.Progress;
import com.orange.tv.util.Constants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class ServerFileSender extends Thread {

	private ClientManager manager = ClientManager.getInstance();

	/**
	 * Holds at most 50 pending transfers.
	 */
	private LinkedBlockingQueue<FileMessage> senderQueen;
	/**
	 * Carries Progress objects and finished file names as String; offer drops entries when 1024
	 * are waiting.
	 */
	private LinkedBlockingQueue<Object> progressQueen;

	private TVBaseServer server;
	private ExecutorService pool;
	private SenderThread sender;
	private String serverName;
	private boolean running;

	public ServerFileSender(TVBaseServer server, int sendFileThreadNum) {
		this.server = server;
		this.running = true;
		serverName = server.getName();
		senderQueen = new LinkedBlockingQueue<FileMessage>(50);
		progressQueen = new LinkedBlockingQueue<Object>(1024);
		pool = Executors.newFixedThreadPool(sendFileThreadNum);

		sender = new SenderThread();
		sender.start();
	}

	/**
	 * Retries offer in a loop without blocking, so while 50 transfers are pending the caller's
	 * thread spins until one is taken.
	 */
	public void sendFile(int deviceID, File file) {
		FileMessage msg = new FileMessage(deviceID + "", file.getName());
		msg.setFile(file);

		boolean success = senderQueen.offer(msg);
		while (!success) {
			success = senderQueen.offer(msg);
		}
	}

	public void sendFile(int deviceID, String fileName, InputStream input) {
		FileMessage msg = new FileMessage(deviceID + "", fileName);
		msg.setInput(input);

		boolean success = senderQueen.offer(msg);
		while (!success) {
			success = senderQueen.offer(msg);
		}
	}

	/**
	 * Interrupting this thread breaks it out of take. pool.shutdown accepts no new transfers but
	 * lets started ones finish.
	 */
	public void shutdown() {
		this.running = false;
		sender.shutdown();
		this.interrupt();
		pool.shutdown();
	}

	@Override
	public void run() {
		ClientDevice client = null;
		try {
			while (running) {
				// Blocks until a transfer is queued; non-numeric device ids cause a
				// NumberFormatException in the next line, which ends the loop through the general
				// catch.
				FileMessage message = senderQueen.take();
				// the queued message carries the target device id in its "from" field
				client = manager.getClientByID(Integer.valueOf(message
						.getFrom()));
				// Transfers for unknown or removed devices are dropped without notice.
				if (client != null) {
					// The header written by send uses this field, so the receiver sees the server
					// name rather than its own id.
					message.setFrom(serverName);
					pool.execute(new FileSender(message, client.getFileSocket()));
				}
			}
		} catch (InterruptedException ie) {

		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure ends this dispatcher for good and drops the device last looked up,
			// even if the fault came from another transfer.
			if (client != null) {
				client.close();
				manager.removeClientByID(client.getId());
				System.out.println(client.getName() + " was closed");
				server.notifClose(client, true);
			}
		}
	}

	private class FileSender extends Thread {

		private FileMessage message;
		private Socket socket;

		public FileSender(FileMessage message, Socket socket) {
			setName("ServerFileSender-----FileSender");
			this.message = message;
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				send(message, socket);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Delivers queued events on one thread. A Progress goes to notifFileProgress and a String to
	 * notifFileFinish. Any exception, including an interrupt from shutdown, ends the loop.
	 */
	private class SenderThread extends Thread {

		public SenderThread() {
			setName("ServerFileSender-----SenderThread");
		}
		
		public void shutdown() {
			interrupt();
		}

		@Override
		public void run() {
			try {
				while (running) {
					Object obj = progressQueen.take();
					if (obj instanceof Progress) {
						Progress p = (Progress)obj;
						server.notifFileProgress(p);
					} else if (obj instanceof String) {
						server.notifFileFinish(obj.toString());
					}				
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Wire order: sender name and file name as writeUTF strings, the size as an 8-byte long, then
	 * the raw bytes. Exceptions are printed and not passed on, so a failed transfer posts no
	 * finish event.
	 */
	private void send(FileMessage message, Socket fileSocket) {

		try {
			DataInputStream fis = null;

			long size = message.getFileLength();

			// Sizes above Integer.MAX_VALUE and zero sizes return before anything is written, so
			// the receiver gets nothing and no finish event is posted.
			if (size > Integer.MAX_VALUE) {
				System.out.println("文件过大");
				return;
			}

			if (size == 0) {
				System.out.println("文件出错");
				return;
			}

			File file = message.getFile();
			if (file != null) {
				// A File takes priority over an input stream when both are set.
				fis = new DataInputStream(new FileInputStream(file));
			} else if (message.getInput() != null) {
				fis = new DataInputStream(message.getInput());
			}

			String fileName = message.getFileName();

			DataOutputStream out = new DataOutputStream(fileSocket
					.getOutputStream());
			// Each field is flushed separately before the data follows.
			out.writeUTF(message.getFrom());
			out.flush();

			out.writeUTF(fileName);
			out.flush();

			out.writeLong(size);
			out.flush();

			byte[] buf = new byte[Constants.SEND_FILE_SIZE];

			int curProgress = 0;

			Double progress = 0.0;
			double curLen = 0;
			while (true) {
				int read = 0;
				if (fis != null) {
					read = fis.read(buf);
				}

				if (read == -1) {
					break;
				}

				curLen += read;
				out.write(buf, 0, read);

				// For size 1000, after 250 bytes curLen/size*100 is 25.0. A Progress is queued
				// only when the whole percentage changes, so at most about 100 per file.
				progress = (curLen / size) * 100;
				if (curProgress != progress.intValue()) {
					
					Progress p = new Progress(fileName, progress.intValue());
					// offer drops this update silently if the event queue is full.
					progressQueen.offer(p);
				}
				curProgress = progress.intValue();
			}

			out.flush();

			if (message.getInput() != null) {
				message.getInput().close();
			}

			fis.close();

			// The device's file socket is closed after a single file.
			fileSocket.close();

			// The file name is posted as a plain String, which SenderThread tells apart from
			// Progress by type.
			progressQueen.offer(fileName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
