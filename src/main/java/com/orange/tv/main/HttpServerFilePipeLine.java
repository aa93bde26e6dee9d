/*
 * Builds an HTTP pipeline in which every decoded message on a channel, whatever its path or
 * method, makes OgTVGame send its control package over that channel. Requests pass through
 * HttpRequestDecoder and replies through HttpResponseEncoder around the handler.
 */
package com.orange.tv.main;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;

/**
 * HttpFileServer的管道：每个请求都回复游戏的control资源包
 */
public class HttpServerFilePipeLine implements ChannelPipelineFactory {

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("decoder", new HttpRequestDecoder());
		pipeline.addLast("encoder", new HttpResponseEncoder());
		pipeline.addLast("handler", new SimpleChannelUpstreamHandler() {
			@Override
			public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
				// The request content is never read; what is sent depends only on the channel.
				OgTVGame.getOgTVGame().sendControlZipByHttp(e.getChannel());
			}
		});
		return pipeline;
	}
}
