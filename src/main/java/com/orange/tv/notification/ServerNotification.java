/*
 * Listener for a client connecting, sending a message or closing, and for the server connection
 * dropping; OgTVGame registers one through OgTVGameSystemListener.
 */
package com.orange.tv.notification;

import com.orange.tv.model.ClientDevice;
import com.orange.tv.model.Message;

public interface ServerNotification {

	public void onConnect(ClientDevice client);
	
	public void onReceive(ClientDevice client,Message message);
	
	public void onClose(ClientDevice client);
	
	/**
	 * 服务端已经断开连接
	 */
	public void onDorp();
}
