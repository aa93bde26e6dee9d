/*
 * Netty handler for the UDP side, which keeps no per-connection state. A first-connection datagram
 * registers a ClientDevice with the ClientManager and gets a "confirmUdp" reply sent back to its
 * sender. Later non-heartbeat datagrams locate their device by the sender name in the message and
 * are forwarded to the server. Exceptions are only printed.
 */
package com.orange.tv.server.nio;

import com.orange.tv.model.BaseMessage;
import com.orange.tv.model.ClientDevice;
import com.orange.tv.server.ClientManager;
import com.orange.tv.server.TVBaseServer;
import com.orange.tv.util.Constants;
import com.orange.tv.util.MessageHelper;

import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class ServerMessageUdpHandler extends SimpleChannelHandler {

	private ClientManager manager = ClientManager.getInstance();
	/**
	 * Starts at 10000, so UDP IDs begin at 10001 while TCP IDs begin at 1001.
	 */
	private AtomicInteger count = new AtomicInteger(10000);

	private TVBaseServer server;

	public ServerMessageUdpHandler(TVBaseServer server) {
		this.server = server;
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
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

				manager.create(id, clientIP, ctx.getChannel(), e.getRemoteAddress(), message);

				BaseMessage back = new BaseMessage(server.getName(), "confirmUdp", true);
				// The datagram channel is unconnected, so the reply must name the sender's address
				// explicitly.
				ctx.getChannel().write(MessageHelper.encode(back), e.getRemoteAddress());

			} else {
				if (message.isHreatbeat()) {
					// heartbeats need no handling over UDP
				} else {
					// Found by the message's sender name rather than by address, so this handler
					// needs no address map.
					ClientDevice client = manager.getClientByName(message.getFrom());
					if (client != null) {
						server.notifMessage(client, message, false);
						client.setLastHeartTime(System.currentTimeMillis());

						if (Constants.isDebugModel()) {
							System.out.println("接收:" + msg);
						}
					}
				}
			}
		}
	}

}
