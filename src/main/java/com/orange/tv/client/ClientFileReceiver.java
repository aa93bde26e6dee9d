/*
 * Reads one file from an accepted socket on its own thread: a header of server name, file name and
 * byte count, then exactly that many bytes, buffered in memory. Events go through the shared
 * ClientBroadcastFileReceiver queue in order: a start string, whole-percent Progress events, and
 * finally a FileReceiver holding the bytes.
 */
package com.orange.tv.client;

import com.orange.tv.model.FileReceiver;
import com.orange.tv.model.Progress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class ClientFileReceiver extends Thread {

	private DataInputStream dataIn = null;
	private ClientBroadcastFileReceiver broadcast;
	
	public ClientFileReceiver(Socket socket, ClientBroadcastFileReceiver broadcastFile) throws Exception {
		broadcast = broadcastFile;
		dataIn = new DataInputStream(socket.getInputStream());
		this.setName("ClientFileReceiver");
	}
	
	public void close() {
		this.interrupt();
	}
	
	public void run() {
		try {
			String serverName = dataIn.readUTF();
			String fileName = dataIn.readUTF();
			long size = dataIn.readLong();
			// The whole file is held in one byte array, so sizes beyond int range are refused
			// before anything is announced.
			if (size < 0 || size > Integer.MAX_VALUE) {
				throw new IOException("invalid file size: " + size);
			}
			broadcast.receiveMessage(fileName+"#"+size);
			FileReceiver file = new FileReceiver(serverName, fileName, size);
			byte[] buffer = new byte[1024*10];
			int c;
			int pre = 0;
			double length = 0;
			Double cur = 0.0;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			long remaining = size;
			// Reads at most the bytes still owed, so nothing past the declared size is consumed.
			while (remaining > 0 && (c = dataIn.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
				remaining -= c;
				length+=c;
				double p = length / size;
				cur = p*100;
				baos.write(buffer, 0, c);
				
				// Only emits when the whole percent changes: with size 100000, a first 10240-byte
				// read gives 10.24, so Progress 10 is sent.
				if(pre != cur.intValue()){
					Progress progress = new Progress(fileName, cur.intValue());
					broadcast.receiveMessage(progress);
				}
				pre = cur.intValue();
			}
			// A stream that ends early yields no FileReceiver, only the earlier start and progress
			// events.
			if (remaining > 0) {
				throw new IOException("file incomplete: " + fileName);
			}
			
			byte[] bs = baos.toByteArray();
			ByteArrayInputStream input = new ByteArrayInputStream(bs);
			
			file.setInput(input);
			broadcast.receiveMessage(file);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dataIn.close();
			} catch (IOException e) {
			}
		}
	}

}
