/*
 * File transfer callbacks keyed by file path, reporting progress and completion.
 */
package com.orange.tv.notification;

public interface ServerFileNotification {

	public void onProgress(String filePath,int progress);
	
	public void onFinish(String filePath);
}
