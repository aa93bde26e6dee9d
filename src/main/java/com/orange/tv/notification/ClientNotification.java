package com.orange.tv.notification;

import com.orange.tv.model.Message;

/**
 * 监听服务端接收到信息
 */
public interface  ClientNotification {  
	
	/**
	 * 接收到消息
	 * @param message
	 */
	public void onReceive(Message message);
	
	/**
	 * 已经失去连接
	 */
	public void onDorp();
}
