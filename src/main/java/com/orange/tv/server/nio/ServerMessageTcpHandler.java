/*
 * Netty handler for the TCP side of the TV server, shared by every connection. A first-connection
 * message registers a ClientDevice with the ClientManager and in clientMap under the channel's
 * remote address string, then tells the server. Heartbeats and other messages find the device
 * through that key, and the other messages are forwarded to the server. Disconnects and exceptions
 * run the same cleanup: close the device, then drop it from the manager and notify the server if
 * close reports true, then forget the mapping. Every accepted channel joins the shared group so
 * the server can close all of them on shutdown.
 */
package com.orange.tv.server.nio;

import com.orange.tv.model.BaseMessage;
import com.orange.tv.model.ClientDevice;
import com.orange.tv.server.ClientManager;
import com.orange.tv.server.TVBaseServer;
import com.orange.tv.util.Constants;
import com.orange.tv.util.MessageHelper;

import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.group.ChannelGroup;

public class ServerMessageTcpHandler extends SimpleChannelHandler {

	private ClientManager manager = ClientManager.getInstance();
	/**
	 * IDs for TCP clients; incrementAndGet makes the first one 1001.
	 */
	private AtomicInteger count = new AtomicInteger(1000);

	private TVBaseServer server;
	private ChannelGroup channelGroup;
	/**
	 * Maps a remote address string to its device; it is concurrent because one instance serves all
	 * connections.
	 */
	private Map<String, ClientDevice> clientMap;

	public ServerMessageTcpHandler(TVBaseServer server, ChannelGroup channelGroup) {
		this.server = server;
		this.channelGroup = channelGroup;
		this.clientMap = new ConcurrentHashMap<String, ClientDevice>();
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		channelGroup.add(ctx.getChannel());
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {

		SocketAddress address = ctx.getChannel().getRemoteAddress();
		String key = address.toString();
		ClientDevice client = clientMap.get(key);
		if (client != null) {
			boolean close = client.close();
			if (close) {
				manager.removeClientByID(client.getId());
				System.out.println(client.getName() + " was closed");
				server.notifClose(client, true);
			}
			// Removed even when close returned false, so nothing from this address is routed to
			// the old device afterwards.
			clientMap.remove(key);
		}
		channelGroup.remove(ctx.getChannel());
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {

		SocketAddress address = ctx.getChannel().getRemoteAddress();
		String key = address.toString();
		ClientDevice client = clientMap.get(key);
		if (client != null) {
			boolean close = client.close();
			if (close) {
				manager.removeClientByID(client.getId());
				System.out.println(client.getName() + " was closed");
				server.notifClose(client, true);
			}
			clientMap.remove(key);
		}
		channelGroup.remove(ctx.getChannel());
		e.getCause().printStackTrace();
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {

		String msg = e.getMessage().toString();
		BaseMessage message = MessageHelper.decode(msg);
		if (message != null) {
			if (message.isFirstConn()) {
				int id = count.incrementAndGet();

				String clientIP = e.getRemoteAddress().toString();
				clientIP = clientIP.substring(1, clientIP.lastIndexOf(":"));

				ClientDevice client = manager.create(id, clientIP, ctx.getChannel(), e.getRemoteAddress(), message);
				SocketAddress address = ctx.getChannel().getRemoteAddress();
				// A repeated first-connection message from the same address replaces the earlier
				// map entry with the new device.
				clientMap.put(address.toString(), client);
				server.notifConnect(client, true);

			} else if (message.isHreatbeat()) {
				SocketAddress address = ctx.getChannel().getRemoteAddress();
				ClientDevice client = clientMap.get(address.toString());
				if (client != null) {
					// Only refreshes liveness; heartbeats from channels that never registered are
					// dropped silently.
					client.setLastHeartTime(System.currentTimeMillis());
				}
			} else {
				SocketAddress address = ctx.getChannel().getRemoteAddress();
				ClientDevice client = clientMap.get(address.toString());
				if (client != null) {
					server.notifMessage(client, message, true);
					// Any ordinary message also counts as a sign of life.
					client.setLastHeartTime(System.currentTimeMillis());

					if (Constants.isDebugModel()) {
						System.out.println("接收:" + msg);
					}
				}
			}
		}
	}

}
