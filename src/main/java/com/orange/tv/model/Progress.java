/*
 * Mutable pair of a file name and an integer progress value. The constructor and setters store
 * values without any range check. toString prints both fields.
 */
package com.orange.tv.model;

public class Progress {
	private String fileName;
	private int curProgress;

	public Progress(String fileName, int curProgress) {
		super();
		this.fileName = fileName;
		this.curProgress = curProgress;
	}
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getCurProgress() {
		return curProgress;
	}

	public void setCurProgress(int curProgress) {
		this.curProgress = curProgress;
	}
	
	@Override
	public String toString() {
		return "Progress [fileName=" + fileName + ", curProgress="
				+ curProgress + "]";
	}
}
