package com.orange.tv.client;

import com.orange.tv.model.ServerDevice;
import com.orange.tv.notification.ClientFileNotification;
import com.orange.tv.notification.ClientNotification;
import com.orange.tv.notification.ClientSystemNotification;
import com.orange.tv.notification.ClientUserNotification;

import java.io.IOException;
import java.util.List;

public interface TVClient {
	
	/**
	 * 是否自动重列试
	 */
	public void setAutoReconnect(boolean autoReConnect);
	
	/**
	 * 是否自动重列试
	 * @return
	 */
	public boolean isAutoReconnect();
	
	/**
	 * 搜索设备
	 * @return
	 */
	public List<ServerDevice> search();
	
	/**
	 * 连接ip
	 * @param uname String
	 * @param uid String
	 * @param serverDevice ServerDevice
	 * @throws IOException 
	 */
	public void connect(String uname, String uid, ServerDevice serverDevice) throws IOException;
	
	/**
	 * 重列试
	 * @return
	 */
	public boolean reconnect();
	
	/**
	 * 销毁
	 */
	public void destroy();
	
	/**
	 * udp 发送
	 * @param cmd String 指令
	 * @param isSystem
	 */
	public void sendCommond4Udp(String cmd , boolean isSystem);
	
	/**
	 * tcp 发送
	 * @param cmd String 指令
	 * @param isSystem
	 */
	public void sendCommond4Tcp(String cmd , boolean isSystem);
	
	public String getConnectIp();
	
	public boolean hasConnectIp();
	
	public int getConnectState();
	
	public void addSystemListener(ClientSystemNotification notif);
	
	public void addUserListener(ClientUserNotification notif, boolean tcp);
	
	public void removeListener(ClientNotification notif, boolean tcp);
	
	public void addFileListener(ClientFileNotification notif);
	
	public String getName();
	
}
