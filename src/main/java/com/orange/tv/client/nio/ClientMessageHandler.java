/*
 * Netty channel handler that turns each incoming text message into a BaseMessage and hands it to
 * the owning TVNioClient, with one instance per TCP or UDP pipeline. On the UDP channel, a
 * confirmation reply only marks the UDP handshake done, releasing connect or reconnect from their
 * wait. All other messages go to the client's notification dispatch. An exception on either
 * channel tears down the client's TCP connection through clear.
 */
package com.orange.tv.client.nio;

import com.orange.tv.model.BaseMessage;
import com.orange.tv.util.Constants;
import com.orange.tv.util.MessageHelper;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

/***
 * 处理消息的handler
 * 
 */
public class ClientMessageHandler extends SimpleChannelHandler {
    private TVNioClient client;
    private boolean tcp;

    public ClientMessageHandler(TVNioClient client, boolean tcp) {
        this.client = client;
        this.tcp = tcp;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        e.getCause().printStackTrace();
        client.clear();
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        String message = e.getMessage().toString();
        BaseMessage baseMessage = MessageHelper.decode(message);
        if (Constants.isDebugModel()) {
            System.out.println("接收：" + message);
        }
        if (!tcp && baseMessage.isConfirmUdp()) {
            client.setConnectedUdp(true);
        } else {
            client.onNotification(baseMessage, tcp);
        }
    }

}
