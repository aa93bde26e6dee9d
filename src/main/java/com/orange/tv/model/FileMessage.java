package com.orange.tv.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file queued for sending: a File or a stream. From carries the target device id until
 * ServerFileSender puts the server name there.
 */
public class FileMessage extends BaseMessage {
	private static final long serialVersionUID = 1L;
	private transient File file;
	private transient InputStream input;

	public FileMessage(String from, String fileName) {
		super(from, fileName, false);
	}

	public String getFileName() {
		return getBody();
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public InputStream getInput() {
		return input;
	}

	public void setInput(InputStream input) {
		this.input = input;
	}

	/**
	 * The file's length, or for a stream the bytes it has available.
	 */
	public long getFileLength() throws IOException {
		if (file != null) {
			return file.length();
		}
		return input != null ? input.available() : 0;
	}
}
