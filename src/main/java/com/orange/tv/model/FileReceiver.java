package com.orange.tv.model;

import java.io.InputStream;

/**
 * A file received from the TV: who sent it, its name and size, and its bytes once complete.
 */
public class FileReceiver {
	private String serverName;
	private String fileName;
	private long size;
	private InputStream input;

	public FileReceiver(String serverName, String fileName, long size) {
		this.serverName = serverName;
		this.fileName = fileName;
		this.size = size;
	}

	public String getFileName() {
		return fileName;
	}

	public InputStream getInput() {
		return input;
	}

	public void setInput(InputStream input) {
		this.input = input;
	}
}
