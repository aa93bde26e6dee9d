/*
 * Netty 3 implementation of the TV server that listens on TCP, UDP or both, depending on the
 * socket type and supportUdp flag held by the base class. Every constructor delegates to the
 * five-argument one, filling in the default send-file thread count, debug off, the default socket
 * type and no UDP. start builds and binds the listeners, marks the server running and starts the
 * base class's common threads; shutdown undoes this once. Incoming lines go to the TCP or UDP
 * message handler. Outgoing text is wrapped in a BaseMessage and handed to the target
 * ClientDevice.
 */
package com.orange.tv.server.nio;

import com.orange.tv.core.SocketType;
import com.orange.tv.model.BaseMessage;
import com.orange.tv.model.ClientDevice;
import com.orange.tv.server.TVBaseServer;
import com.orange.tv.util.Constants;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ConnectionlessBootstrap;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioDatagramChannelFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.Delimiters;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;
import org.jboss.netty.util.CharsetUtil;

public class TVNioServer extends TVBaseServer {

	private ChannelFactory tcpFactory;
	private ServerBootstrap tcpServer;
	private ChannelFactory udpFactory;
	private ConnectionlessBootstrap udpServer;

	/**
	 * Holds the bound server channels and, through the TCP handler, every accepted connection, so
	 * shutdown closes them together.
	 */
	private ChannelGroup allChannels = new DefaultChannelGroup("NIOServer");

	public TVNioServer(String name) throws Exception {
		this(name, DEFAULT_SEND_FILE_THREAD_NUM, false, Constants.DEFAULT_SOCKET_TYPE, false);
	}

	public TVNioServer(String name, int sendFileThreadNum) throws Exception {
		this(name, sendFileThreadNum, false, Constants.DEFAULT_SOCKET_TYPE, false);
	}

	public TVNioServer(String name, boolean debugModel) throws Exception {
		this(name, DEFAULT_SEND_FILE_THREAD_NUM, debugModel, Constants.DEFAULT_SOCKET_TYPE, false);
	}

	public TVNioServer(String name, boolean debugModel, SocketType type) throws Exception {
		this(name, DEFAULT_SEND_FILE_THREAD_NUM, debugModel, type, false);
	}

	public TVNioServer(String name, boolean debugModel, SocketType type, boolean supportUdp) throws Exception {
		this(name, DEFAULT_SEND_FILE_THREAD_NUM, debugModel, type, supportUdp);
	}

	public TVNioServer(String name, int sendFileThreadNum, boolean debugModel) throws Exception {
		this(name, sendFileThreadNum, debugModel, Constants.DEFAULT_SOCKET_TYPE, false);
	}

	public TVNioServer(String name, SocketType type, boolean supportUdp) throws Exception {
		this(name, DEFAULT_SEND_FILE_THREAD_NUM, false, type, supportUdp);
	}

	public TVNioServer(String name, int sendFileThreadNum, boolean debugModel, SocketType type, boolean supportUdp)
			throws Exception {
		// The base constructor takes debugModel last, after the socket type and the UDP flag.
		super(name, sendFileThreadNum, type, supportUdp, debugModel);
	}

	private void init() throws Exception {

		if (socketType == SocketType.TCP) {
			tcpFactory = new NioServerSocketChannelFactory(Executors.newCachedThreadPool(),
					Executors.newCachedThreadPool());
			tcpServer = new ServerBootstrap(tcpFactory);
			// Moves handler work off the NIO worker threads onto 8 threads, keeping each channel's
			// events in order and capping queued memory at 1 MiB per channel and 1 MiB in total.
			final ExecutionHandler executionHandler = new ExecutionHandler(
					new OrderedMemoryAwareThreadPoolExecutor(8, 1048576L, 1048576L));
			// One handler instance is shared by all connections, so its client map covers all of
			// them.
			final ServerMessageTcpHandler handler = new ServerMessageTcpHandler(this, allChannels);
			// 帧解码器有状态，每个连接一个；其他处理器共用
			tcpServer.setPipelineFactory(new ChannelPipelineFactory() {
				@Override
				public ChannelPipeline getPipeline() throws Exception {
					ChannelPipeline pipeline = Channels.pipeline();

					// Splits the stream on \n or \r\n and strips the delimiter; a line longer than
					// 2048 bytes raises a TooLongFrameException, which reaches the handler's
					// exceptionCaught cleanup.
					pipeline.addLast("frameDecoder",
							new DelimiterBasedFrameDecoder(2048, Delimiters.lineDelimiter()));

					// Turns each frame into a UTF-8 String, so e.getMessage() in the handlers is a
					// String.
					pipeline.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
					// Encodes outgoing Strings as UTF-8 without appending any line delimiter.
					pipeline.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));

					pipeline.addLast("executionHandler", executionHandler);

					pipeline.addLast("handler", handler);
					return pipeline;
				}
			});

			// The "child." prefix applies these options to accepted connections instead of the
			// listening socket.
			tcpServer.setOption("child.tcpNoDelay", true);
			tcpServer.setOption("child.keepAlive", true);

			Channel channel = tcpServer.bind(new InetSocketAddress(tcpPort));
			allChannels.add(channel);
		}

		// UDP is bound either as the only transport or alongside TCP when supportUdp is set.
		if (socketType == SocketType.UDP || (socketType == SocketType.TCP && supportUdp)) {

			udpFactory = new NioDatagramChannelFactory(Executors.newCachedThreadPool());
			udpServer = new ConnectionlessBootstrap(udpFactory);
			// A connectionless bootstrap has one pipeline for its single channel, so handlers are
			// added to it directly instead of through a factory.
			ChannelPipeline pipeline = udpServer.getPipeline();

			pipeline.addLast("frameDecoder",
					new DelimiterBasedFrameDecoder(2048, Delimiters.lineDelimiter()));
			pipeline.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
			pipeline.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
			pipeline.addLast("executionHandler", new ExecutionHandler(
					new OrderedMemoryAwareThreadPoolExecutor(8, 1048576L, 1048576L)));
			pipeline.addLast("handler", new ServerMessageUdpHandler(this));

			Channel channel = udpServer.bind(new InetSocketAddress(udpPort));
			allChannels.add(channel);
		}

	}

	@Override
	public void start() throws Exception {
		// Binding happens before running is set, so if a bind throws, the server is never marked
		// running and shutdown does nothing.
		init();

		running = true;
		super.startCommonThread();

		System.out.println("nio server init ...");
	}

	@Override
	public void shutdown() {
		// Guards against a second shutdown and against shutting down a server that never started.
		if (running) {
			System.out.println("shutdown");
			running = false;
			fileSender.shutdown();
			deviceBroadcast.shutdown();
			checkClientThread.shutdown();
			ChannelGroupFuture future = allChannels.close();
			future.awaitUninterruptibly();
			// Each factory stays null when its transport was not configured.
			if (tcpFactory != null) {
				tcpFactory.releaseExternalResources();
			}
			if (udpFactory != null) {
				udpFactory.releaseExternalResources();
			}
			try {
				Thread.sleep(Constants.SOCKET_CLOSE_WAIT_TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void sendMessage4Tcp(int deviceID, String sendMessage, boolean isSystem) {

		// When isStop() reports true, the call returns silently.
		if (!isStop()) {

			if (this.socketType == SocketType.UDP) {
				throw new UnsupportedOperationException("nio server not support tcp");
			}

			BaseMessage message = new BaseMessage(name, sendMessage, isSystem);
			ClientDevice device = manager.getClientByID(deviceID);
			// A message to an unknown device ID is dropped without error.
			if (device != null) {
				device.sendMessage4Nio(message, SocketType.TCP);
			}
		}

	}

	@Override
	public void sendMessage4Udp(int deviceID, String sendMessage, boolean isSystem) {

		if (!isStop()) {

			// A TCP server accepts UDP sends only when it was created with supportUdp.
			if (this.socketType == SocketType.TCP && !supportUdp) {
				throw new UnsupportedOperationException("nio server not support udp");
			}

			BaseMessage message = new BaseMessage(name, sendMessage, isSystem);
			ClientDevice device = manager.getClientByID(deviceID);
			if (device != null) {

				device.sendMessage4Nio(message, SocketType.UDP);
			}
		}
	}
}
