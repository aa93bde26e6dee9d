/*
 * Builds the HTTP pipeline for each accepted connection: requests are decoded, handed through the
 * shared ExecutionHandler to a worker thread, and answered with an empty response whose status
 * only says whether a handler is registered for the request path. Every opened channel is added to
 * a shared ChannelGroup, and each connection is closed after its one response is written.
 */
package com.orange.tv.server.http;

import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;
import org.jboss.netty.handler.execution.ExecutionHandler;

/**
 * WebServer的管道：请求路径登记了HttpHandler的回复200，其他回复404
 */
public class HttpServerPipelineFactory implements ChannelPipelineFactory {

	private ExecutionHandler executionHandler;
	private HandlerManager handlerManager;
	private ChannelGroup allChannels;

	public HttpServerPipelineFactory(ExecutionHandler executionHandler, HandlerManager handlerManager,
			ChannelGroup allChannels) {
		this.executionHandler = executionHandler;
		this.handlerManager = handlerManager;
		this.allChannels = allChannels;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("decoder", new HttpRequestDecoder());
		pipeline.addLast("encoder", new HttpResponseEncoder());
		// Placed after the codecs so decoding stays on the I/O thread while the lookup below runs
		// on the executor's threads; one instance is shared by all pipelines.
		pipeline.addLast("executionHandler", executionHandler);
		pipeline.addLast("handler", new SimpleChannelUpstreamHandler() {
			@Override
			public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
				// Adds the channel to the shared group so all open connections can be reached
				// together.
				allChannels.add(e.getChannel());
			}

			@Override
			public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
				// Only the path counts: for /status?x=1 the lookup key is /status, so query
				// parameters never change the status.
				String path = new QueryStringDecoder(((HttpRequest) e.getMessage()).getUri()).getPath();
				HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1,
						handlerManager.getHandler(path) != null ? HttpResponseStatus.OK : HttpResponseStatus.NOT_FOUND);
				// No body is sent, so Content-Length 0 tells the client the response ends here.
				response.setHeader("Content-Length", 0);
				// The CLOSE listener closes the connection once the write completes, so each
				// connection serves one request.
				e.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
			}
		});
		return pipeline;
	}
}
