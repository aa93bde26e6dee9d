/*
 * Callbacks for receiving a file: start with its name and length, progress updates, and completion
 * with a FileReceiver.
 */
package com.orange.tv.notification;

import com.orange.tv.model.FileReceiver;

public interface ClientFileNotification {
	/**
	 * 开始接收文件
	 */
	public void onStart(String fileName,long fileLength);
	
	/**
	 * 文件接收进度
	 */
	public void onProgress(String fileName,int progress);
	
	/**
	 * 文件接收完成
	 */
	public void onFinish(FileReceiver receive);
}
