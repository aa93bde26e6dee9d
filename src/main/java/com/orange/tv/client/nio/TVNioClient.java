/*
 * Netty-based client that connects to a TV server device over TCP, UDP or both, runs a firstConn
 * handshake on each channel, and sends commands as encoded BaseMessages. connect builds the
 * channels, waits for the TCP connect and for a UDP confirmation that ClientMessageHandler reports
 * through setConnectedUdp, then starts file acceptance and calls init. reconnect repeats the
 * handshake with the address and ports connect saved. The connected flag, set by the UDP bind or
 * by the TCP heartbeat check, gates TCP sends, and clear resets it when a channel fails.
 */
package com.orange.tv.client.nio;

import com.orange.tv.client.ClientFileReceiver;
import com.orange.tv.client.TVBaseClient;
import com.orange.tv.core.SocketType;
import com.orange.tv.exception.ConnectException;
import com.orange.tv.exception.PortException;
import com.orange.tv.model.BaseMessage;
import com.orange.tv.model.ServerDevice;
import com.orange.tv.util.Constants;
import com.orange.tv.util.IPUtil;
import com.orange.tv.util.MessageHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.bootstrap.ConnectionlessBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioDatagramChannelFactory;

/**
 * 客户端，底层为netty实现
 * 
 */
public class TVNioClient extends TVBaseClient {
    /**
     * Bound on extra UDP handshake resends; with the <= test in connect it allows four resends
     * after the first send, each followed by a TIME_OUT wait.
     */
    private static final int UDP_CONNECT_COUNT = 3;
    /**
     * Milliseconds each handshake waits on the latch for a UDP confirmation.
     */
    private static final int TIME_OUT = 500;
    private Channel tcpChannel;
    private Channel udpChannel;
    private ChannelFactory tcpFactory;
    private ChannelFactory udpFactory;
    private InetSocketAddress udpServerAddress;
    private boolean connectedUdp;
    private boolean supportUdp;
    /**
     * Last TCP connect future, shared with checkFutureState, which attaches its heartbeat listener
     * to it.
     */
    private ChannelFuture future;
    /**
     * Counted down once by setConnectedUdp; connect and reconnect create a fresh latch before
     * sending firstConn over UDP.
     */
    private CountDownLatch latch;

    /**
     * 构造函数,使用默认socket类型
     * 
     * @param clientName 自定义客户名,唯一标识客户
     * @throws Exception
     */
    public TVNioClient(String clientName) throws Exception {
        this(clientName, false, Constants.DEFAULT_SOCKET_TYPE);
    }

    /**
     * 构造函数,使用默认socket类型
     * 
     * @param clientName 自定义客户名,唯一标识客户
     * @param debugModel 是否调试模式
     * @throws Exception
     */
    public TVNioClient(String clientName, boolean debugModel) throws Exception {
        this(clientName, debugModel, Constants.DEFAULT_SOCKET_TYPE);
    }

    /**
     * 构造函数
     * 
     * @param clientName 自定义客户名,唯一标识客户
     * @param socketType socket类型
     * @throws Exception
     */
    public TVNioClient(String clientName, SocketType socketType) throws Exception {
        this(clientName, false, socketType);
    }

    /**
     * 构造函数
     * 
     * @param clientName 自定义客户名,唯一标识客户
     * @param debugModel 是否调试模式
     * @param socketType socket类型
     * @throws Exception
     */
    public TVNioClient(String clientName, boolean debugModel, SocketType socketType) throws Exception {
        super(clientName, socketType, debugModel);
        // The local port picked here is the UDP bind port and is also sent in every firstConn
        // payload; 0 means none was found.
        port = IPUtil.getCanUsePort();
        if (port == 0) {
            // 没有可用端口
            throw new PortException("本机端口已耗尽");
        }
    }

    /**
     * 用服务器设备和uid,uname连接
     */
    @Override
    public void connect(String uniqueName, String uid, ServerDevice serverDevice) throws ConnectException {
        this.connectIP = serverDevice.getIp();
        this.uid = uid;
        this.uname = uniqueName;
        connecting = true;
        connectTcpPort = serverDevice.getTcpPort();
        connectUdpPort = serverDevice.getUdpPort();
        supportUdp = serverDevice.isUdpServer();
        try {
            // UDP is set up in pure UDP mode, and in TCP mode when the server device reports UDP
            // support.
            if (socketType == SocketType.UDP || (socketType == SocketType.TCP && supportUdp)) {
                latch = new CountDownLatch(1);
                udpServerAddress = new InetSocketAddress(connectIP, connectUdpPort);
                udpFactory = new NioDatagramChannelFactory(Executors.newCachedThreadPool());
                ConnectionlessBootstrap bootstrap = new ConnectionlessBootstrap(udpFactory);
                bootstrap.setPipelineFactory(new ClientMessageInitializer(this, false));
                // Binding is local and needs no server reply, so connected becomes true here
                // before any handshake; in UDP-only mode this is the only place connect sets it.
                udpChannel = bootstrap.bind(new InetSocketAddress(port));
                connected = true;
            }
            if (socketType == SocketType.TCP) {
                tcpFactory = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());
                ClientBootstrap bootstrap = new ClientBootstrap(tcpFactory);
                bootstrap.setPipelineFactory(new ClientMessageInitializer(this, true));
                bootstrap.setOption("tcpNoDelay", true);
                bootstrap.setOption("keepAlive", true);
                bootstrap.setOption("reuseAddress", true);
                future = bootstrap.connect(new InetSocketAddress(connectIP, connectTcpPort));
                // Blocks until the TCP connect attempt finishes, so the channel and success flag
                // read next are final.
                future.awaitUninterruptibly();
                tcpChannel = future.getChannel();
                // The future is already complete, so Netty runs the listener at once on this
                // thread; the heartbeat write and one-second sleep happen before isSuccess is
                // checked.
                checkFutureState();
                if (!future.isSuccess()) {
                    throw new ConnectException("can not connect tcp server", future.getCause());
                }
            }
            running = true;
            // For TCP without UDP, connected is true only if checkFutureState found the channel
            // still connected after the heartbeat.
            if (connected) {
                (new AcceptFileThread(fileServer)).start();
                // 第一次连接
                if (socketType == SocketType.TCP) {
                    sendCommond4Tcp("firstConn"
                            + Constants.getFirstConnectSuffix(uid, uniqueName, port, filePort, true, true), true);
                }
                if (socketType == SocketType.UDP || (socketType == SocketType.TCP && supportUdp)) {
                    // 用udp发送
                    sendCommond4Udp("firstConn"
                            + Constants.getFirstConnectSuffix(uid, uniqueName, port, filePort, false, false), true);
                    // Returns as soon as setConnectedUdp counts down, or after 500 ms.
                    latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
                    // 再尝试连接几次
                    int connectCount = 0;
                    // connectCount runs 0 to 3, so at most four more sends, five in total, with up
                    // to about 2.5 s of waiting before giving up.
                    while (!connectedUdp && connectCount <= UDP_CONNECT_COUNT) {
                        sendCommond4Udp("firstConn"
                                + Constants.getFirstConnectSuffix(uid, uniqueName, port, filePort, false, false), true);
                        latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
                        connectCount++;
                    }
                    // destroy runs here and again in the catch block below, because this
                    // ConnectException is caught there and rethrown wrapped as connect error.
                    if (!connectedUdp) {
                        connected = false;
                        destroy();
                        throw new ConnectException("can not connect udp server");
                    }
                }
            }
            connecting = false;
            // Inherited init runs only after every required handshake has succeeded.
            init();
        } catch (Exception e) {
            e.printStackTrace();
            destroy();
            throw new ConnectException("connect error", e);
        } finally {
            connecting = false;
        }
    }

    /**
     * 重新连接
     */
    @Override
    public boolean reconnect() {
        connecting = true;
        try {
            // Only one UDP attempt here, unlike the retries in connect; without a confirmation
            // within 500 ms, reconnect returns false and never touches TCP.
            if (socketType == SocketType.UDP || (socketType == SocketType.TCP && supportUdp)) {
                latch = new CountDownLatch(1);
                connectedUdp = false;
                sendCommond4Udp("firstConn" + Constants.getFirstConnectSuffix(uid, uname, port, filePort, false, false), true);
                latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
                if (!connectedUdp) {
                    connecting = false;
                    return false;
                }
            }
            if (socketType == SocketType.TCP) {
                // A new TCP factory is built each time, because clear releases the previous
                // factory's thread pools after a channel failure.
                tcpFactory = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());
                ClientBootstrap bootstrap = new ClientBootstrap(tcpFactory);
                bootstrap.setPipelineFactory(new ClientMessageInitializer(this, true));
                bootstrap.setOption("tcpNoDelay", true);
                bootstrap.setOption("keepAlive", true);
                future = bootstrap.connect(new InetSocketAddress(connectIP, connectTcpPort));
                future.awaitUninterruptibly();
                tcpChannel = future.getChannel();
                checkFutureState();
                if (!future.isSuccess()) {
                    // On a failed connect, the fresh factory's threads are released at once; this
                    // branch leaves connected unchanged.
                    tcpFactory.releaseExternalResources();
                }
                if (connected) {
                    (new AcceptFileThread(fileServer)).start();
                    sendCommond4Tcp("firstConn"
                            + Constants.getFirstConnectSuffix(uid, uname, port, filePort, socketType == SocketType.TCP, true), true);
                }
            }
            connecting = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            connected = false;
            System.err.println("try to connect:" + connectIP);
        } finally {
            connecting = false;
        }
        // In UDP-only mode, the result is the connected flag left by earlier calls, since this
        // method checks only the UDP confirmation.
        return connected;
    }

    private boolean checkFutureState() {
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (future.isSuccess()) {
                    // Heartbeat probe: after writing it and sleeping one second, connected takes
                    // the channel's current connected state.
                    BaseMessage baseMessage = new BaseMessage(name, "hreatbeat", true);
                    tcpChannel.write(MessageHelper.encode(baseMessage));
                    Thread.sleep(1000);
                    connected = tcpChannel.isConnected();
                }
            }
        });
        return connected;
    }

    @Override
    public void sendCommond4Tcp(String commond, boolean isSystemCommond) {
        // Writes are skipped without error while not connected; pure UDP mode throws instead.
        if (connected) {
            if (socketType == SocketType.UDP) {
                // 纯udp模式,不支持发送tcp指令
                throw new UnsupportedOperationException("nio client not support tcp");
            }
            BaseMessage baseMessage = new BaseMessage(name, commond, isSystemCommond);
            tcpChannel.write(MessageHelper.encode(baseMessage));
        }
    }

    @Override
    public void sendCommond4Udp(String commond, boolean isSystemCommond) {
        // Unlike the TCP path there is no connected check, so handshakes can send before any
        // confirmation; it needs only the udpChannel bound by connect.
        if (socketType == SocketType.TCP && !supportUdp) {
            throw new UnsupportedOperationException("nio server not support udp");
        }
        BaseMessage baseMessage = new BaseMessage(name, commond, isSystemCommond);
        udpChannel.write(MessageHelper.encode(baseMessage), udpServerAddress);
    }

    /**
     * 清除连接
     */
    public void clear() {
        // The connected check makes a second call do nothing until connected is set again, so
        // errors on both channels tear down once.
        if (connected) {
            connected = false;
            if (tcpChannel != null) {
                tcpChannel.close();
            }
            if (tcpFactory != null) {
                // 在netty的I/O线程中调用，不能在这里释放自己的线程池
                final ChannelFactory factory = tcpFactory;
                new Thread() {
                    public void run() {
                        factory.releaseExternalResources();
                    }
                }.start();
            }
            // With auto reconnect off, listeners are told of the loss; with it on, no notification
            // is sent here.
            if (!autoReConnect) {
                onNotification(socketType == SocketType.TCP);
            }
        }
    }

    /**
     * 设置是否连接上udp
     * 
     * @param connectedUDP
     */
    public void setConnectedUdp(boolean connectedUDP) {
        this.connectedUdp = connectedUDP;
        if (connectedUDP) {
            // Wakes the thread waiting in connect or reconnect; a false value never counts down,
            // so that thread waits out its timeout.
            latch.countDown();
        }
    }

    /**
     * 销毁连接
     * 
     */
    @Override
    public void destroy() {
        // Clears running first, then closes the file broadcaster, the file receivers, the file
        // server, and the TCP and UDP channels with their thread pools.
        running = false;
        System.out.println("destroy");
        broadcastFile.close();
        for (ClientFileReceiver clientFileReceiver : fileReceiverList) {
            clientFileReceiver.close();
        }
        try {
            fileServer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tcpChannel != null) {
            tcpChannel.close();
        }
        if (tcpFactory != null) {
            tcpFactory.releaseExternalResources();
        }

        if (udpChannel != null) {
            udpChannel.close();
        }
        if (udpFactory != null) {
            udpFactory.releaseExternalResources();
        }
        // 等待关闭
        try {
            // Blocks the caller for Constants.SOCKET_CLOSE_WAIT_TIME milliseconds after all closes
            // are issued.
            Thread.sleep(Constants.SOCKET_CLOSE_WAIT_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
