/*
 * Socket client for a game terminal that binds a local non-blocking listening port and dials the
 * controlling device over TCP, sending a handshake through a ClientMessageSender. It then waits in
 * AcceptThread for the device to connect back, wrapping each inbound connection in a
 * ClientMessageReceiver. When their stream fails, the sender and receiver call clear(), which
 * closes both of them and the socket once and raises a notification unless autoReConnect is set.
 * connect() stores the target and dials it, throwing ConnectException on failure; reconnect()
 * dials the stored target again and returns whether that worked.
 */
package com.orange.tv.client.socket;

import com.orange.tv.client.ClientBroadcastMessageReceiver;
import com.orange.tv.client.ClientFileReceiver;
import com.orange.tv.client.TVBaseClient;
import com.orange.tv.core.SocketType;
import com.orange.tv.exception.ConnectException;
import com.orange.tv.exception.PortException;
import com.orange.tv.model.ServerDevice;
import com.orange.tv.util.Constants;
import com.orange.tv.util.IPUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * 类说明      游戏终端SOCKET 客户端<br>
 */
public class TVSocketClient extends TVBaseClient
{

    /**
     * AcceptThread replaces this on each accepted connection; clear() and destroy() close only the
     * latest one.
     */
    private ClientMessageReceiver receiver;

    private ClientMessageSender sender;

    private Socket socket;

    /**
     * udp 广播和组播接收器
     */
    private ClientBroadcastMessageReceiver broadcastMessage;

    /**
     * Outbound channel to the device; connect() and reconnect() close and reopen it before each
     * dial.
     */
    private SocketChannel socketChannel ;
    
    /**
     * Non-blocking listener on the local port, so AcceptThread's accept() returns null instead of
     * waiting.
     */
    private ServerSocketChannel server ;

    /**
     * 构造函数 <br>
     */
    public TVSocketClient(String deviceName) throws Exception {
        this(deviceName, SocketType.TCP, false);
    }

    /**
     * 构造函数 <br>
     */
    public TVSocketClient(String deviceName, boolean debugModel) throws Exception {
        this(deviceName, SocketType.TCP, debugModel);
    }

    /**
     * 构造函数 <br>
     */
    public TVSocketClient(String deviceName,SocketType type,boolean debugModel) throws Exception {
    	super(deviceName, type, debugModel);
    	port = IPUtil.getCanUsePort();
        // A result of 0 counts as no usable port and aborts construction with PortException.
        if (port==0)
        {
            throw new PortException("本机端口已耗尽");
        }

         socketChannel = SocketChannel.open();
         server = ServerSocketChannel.open();
         server.socket().bind(new InetSocketAddress(port));
         server.configureBlocking(false);
        
         broadcastMessage = new ClientBroadcastMessageReceiver(this);

    }

    @Override
	public boolean reconnect() {
    	connecting = true;
    	try {

            socketChannel.close();
            socketChannel = SocketChannel.open();
            socketChannel.connect(new InetSocketAddress(connectIP, connectTcpPort));
    	
            socket = socketChannel.socket();

            //建立发送通道
            String suffix = Constants.getFirstConnectSuffix(uid, uname, port, filePort, true, true);
            // The suffix is built from uid, uname, the listening port and filePort, and the sender
            // sends it as its first object.
            sender = new ClientMessageSender(this,name, socket,suffix);
            sender.start();

            //建立接收通道
            new AcceptThread(this,server).start();
            //建立文件传输监听
            new AcceptFileThread(fileServer).start();
            
            // connected is set before init() runs; if init() throws, the catch resets it and
            // reconnect returns false.
            connected = true;
            connecting = false;
            init();
    	} catch (Exception e) {
            connected = false;
            System.err.println("try to reconnect " + connectIP);
} finally{
    		connecting = false;
    	}
    	return connected;
    }
    
    /**
     * 连接主控端
     * 
     * @param uname
     * @param uid
     * @param serverDevice
     */
    @Override
	public void connect(String uname, String uid, ServerDevice serverDevice) throws ConnectException{

    	connectIP = serverDevice.getIp();
    	connectTcpPort = serverDevice.getTcpPort();
    	connecting = true;
        this.uid = uid;
        this.uname = uname;

        try
        {
            socketChannel.close();
            socketChannel = SocketChannel.open();
            socketChannel.connect(new InetSocketAddress(connectIP, connectTcpPort));
        	
            socket = socketChannel.socket();

            running = true;
            // This is set before the sender and listener start, so a failure they report already
            // passes clear()'s connected check.
            connected = true;

            //建立发送通道
            String suffix = Constants.getFirstConnectSuffix(uid, uname, port, filePort, true, true);
            sender = new ClientMessageSender(this,name, socket,suffix);
            sender.start();

            //建立接收通道
            new AcceptThread(this,server).start();
            //建立文件传输监听
            new AcceptFileThread(fileServer).start();
            
            init();
            //启动成功
            connecting = false;
        }
        catch (Exception e)
        {
            connecting = false;
            running = false;
            // The original exception stays attached as the cause.
            throw new ConnectException("can't connect to " + connectIP, e);
        }

    }

    /**
     * TCP断开时
     */
    public void clear() {
        // The connected check makes only the first call do the teardown, since the sender and
        // receiver both call clear() on failure and close() on one can lead to another call.
        if (connected)
        {
            connected = false;

            if (sender != null)
            {
                sender.close();
            }
            if (receiver != null)
            {
                receiver.close();
            }

            try
            {
                if (socket != null)
                {
                    socket.close();
                }
                if (socketChannel != null) {
                	socketChannel.close();
				}
                
            }
            catch (Exception e)
            {
            }
            
            
            // With autoReConnect set, no disconnect notification is raised here.
            if (!autoReConnect) {
				onNotification(true);
			}

        }

    }

    /**
     * 发布指令
     * 
     * @param commond
     * @param isSystem true:系统消息，false:游戏状态信息
     */
    @Override
	public void sendCommond4Tcp(String commond, boolean isSystem) {
        // Before the first connect, sender is null and the command is dropped.
        if (sender != null)
        {
            sender.sendCommond(commond,isSystem);
        }
    }

    @Override
	public void sendCommond4Udp(String commond, boolean isSystem) {
        throw new UnsupportedOperationException("socket client not support udp");
    }

    @Override
	public void destroy() {
        // Clearing running stops every AcceptThread loop at its next check.
        running = false;
		// A single try covers all of the closes, so an IOException from any of them skips the ones
		// after it.
		try {
			if (socket != null) {
				socket.close();
			}
			if (sender != null) {
				sender.close();
			}
			if (receiver != null) {
				receiver.close();
			}
			socketChannel.close();
			server.close();
			fileServer.close();
			for (ClientFileReceiver f : fileReceiverList) {
				f.close();
			}
			broadcastMessage.close();
			broadcastFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Holds the caller for Constants.SOCKET_CLOSE_WAIT_TIME milliseconds before returning.
			Thread.sleep(Constants.SOCKET_CLOSE_WAIT_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

        System.out.println("end");
    }

    private class AcceptThread extends Thread {

        private ServerSocketChannel server;
        private TVSocketClient client;
        
        /**
         * @param server
         */
        public AcceptThread(TVSocketClient client, ServerSocketChannel server) {
            super();
            this.server = server;
            this.client=client;
        }

        @Override
        public void run() {
            
            while(running){
                try {
                    // Because the listener is non-blocking, this returns null at once when no
                    // connection is pending.
                    SocketChannel clientChannel= server.accept();
                            
                    if (clientChannel != null) {
                        receiver = new ClientMessageReceiver(client, clientChannel.socket());
                        receiver.start();

                        // After an accept the loop goes straight back without sleeping, so pending
                        // connections are taken one after another.
                        continue;
                    }

                    // With nothing pending, the loop checks again every 500 ms; errors are printed
                    // and the loop goes on.
                    Thread.sleep(500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }

    }

}
