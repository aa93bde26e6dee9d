/*
 * Runs an HTTP server on the fixed port Constants.HTTP_SERVER_PORT using Netty 3. start first
 * checks that the port is free, then init builds the NIO bootstrap, wraps request handling in an
 * ordered thread-pool execution handler and binds. The pipeline factory receives the shared
 * HandlerManager and channel group, and handlers registered by name go into that HandlerManager.
 * shutdown closes every channel in the group, frees the NIO threads and then pauses so the socket
 * can be released.
 */
package com.orange.tv.server.http;

import com.orange.tv.exception.BindException;
import com.orange.tv.util.Constants;
import com.orange.tv.util.IPUtil;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.ServerSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;

public class WebServer {

	/**
	 * 1 MiB, used as both the per-channel and the total limit on queued event memory in the
	 * execution pool.
	 */
	private static final int MSG_SIZE = 1048576;
	/**
	 * Core thread count of that execution pool.
	 */
	private static final int POOL_SIZE = 48;
	
	private ServerSocketChannelFactory factory;
	private HandlerManager handlerManager = new HandlerManager();
	/**
	 * Holds the bound server channel so that shutdown can close it with one call.
	 */
	private ChannelGroup allChannels = new DefaultChannelGroup("WebServer");

	public WebServer() {

	}

	public void init() {
		
		InetSocketAddress addr = new InetSocketAddress(Constants.HTTP_SERVER_PORT);
		
		factory = new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());
		ServerBootstrap bootstrap = new ServerBootstrap(factory);

		ExecutionHandler executionHandler = new ExecutionHandler(
				new OrderedMemoryAwareThreadPoolExecutor(POOL_SIZE, MSG_SIZE, MSG_SIZE));

		ChannelPipelineFactory pipelineFactory = new HttpServerPipelineFactory(executionHandler, handlerManager,allChannels);
		bootstrap.setPipelineFactory(pipelineFactory);
		bootstrap.setOption("reuseAddress", true);
		// In Netty 3 bind blocks until the port is bound, and the resulting channel is kept in the
		// group for shutdown.
		Channel channel = bootstrap.bind(addr);
		allChannels.add(channel);
		
		System.out.println("web server was init...");
	}

	public void start() throws Exception {
		
		// Fails early with a BindException naming the port instead of binding an occupied one.
		boolean check = IPUtil.checkPort(Constants.HTTP_SERVER_PORT);
		if(!check){
			throw new BindException("端口被占用：" + Constants.HTTP_SERVER_PORT);
		}
		
		init();

	}

	public void shutdown() throws Exception {
		ChannelGroupFuture future = allChannels.close();
		future.awaitUninterruptibly();
		// Done only after the group close has completed, because the factory's boss and worker
		// pools still serve any open channel.
		factory.releaseExternalResources();
		try {
			Thread.sleep(Constants.SOCKET_CLOSE_WAIT_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void registerHandler(String name, HttpHandler handler) {
		handlerManager.registerHandler(name, handler);
	}

}
