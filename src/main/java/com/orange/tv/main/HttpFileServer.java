package com.orange.tv.main;

import com.orange.tv.exception.BindException;
import com.orange.tv.util.IPUtil;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.socket.ServerSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public class HttpFileServer {

	public static final int HTTP_FILE_SERVER_PORT = 10079;
	Channel serverChannel;

	private ServerSocketChannelFactory factory;

	private void init() {

		InetSocketAddress addr = new InetSocketAddress(HTTP_FILE_SERVER_PORT);

		// setup the factory: here using a mostly default implementation
		factory = new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());

		// setup the bootstrap
		ServerBootstrap bootstrap = new ServerBootstrap(factory);

		ChannelPipelineFactory pipelineFactory = new HttpServerFilePipeLine();
		bootstrap.setPipelineFactory(pipelineFactory);
		bootstrap.setOption("reuseAddress", true);
		// note that here we do binding for startup
		// this method will return, but the binding
		// will remain active in the server loops
		serverChannel = bootstrap.bind(addr);
		System.out.println("web server was init...");
	}

	public void start() throws Exception {

		boolean check = IPUtil.checkPort(HTTP_FILE_SERVER_PORT);
		if (!check) {
			throw new BindException("端口被占用：" + HTTP_FILE_SERVER_PORT);
		} else {
			init();
		}

	}

	public void shutdown() {
		// close the server socket asynchronously
		ChannelFuture future = serverChannel.close();

		// wait until the asynchronous event has completed
		future.awaitUninterruptibly();

		// release external resources to free up memory
		factory.releaseExternalResources();
	}
}
