/*
 * Writes BaseMessage objects to a socket from a queue of at most 128 entries. The constructor
 * sends deviceName plus the given suffix as the first object, and callers queue commands through
 * sendCommond. run() drains the queue on this thread, writing and flushing each message, and a
 * write or wait failure closes the stream and calls client.clear().
 */
package com.orange.tv.client.socket;

import com.orange.tv.model.BaseMessage;
import com.orange.tv.util.Constants;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 类说明 发送消息<br>
 * 
 */
public class ClientMessageSender extends Thread
{
    /**
     * 缓存对列
     */
    private LinkedBlockingQueue<BaseMessage> senderQueen = new LinkedBlockingQueue<BaseMessage>(128);

    private ObjectOutputStream objOut = null;

    private TVSocketClient client;

    private boolean running = true;

    private String deviceName;

    /**
     * 构造函数
     * 
     */
    public ClientMessageSender(TVSocketClient client,String deviceName, Socket socket,String suffix) throws Exception {
        this.client = client;
        this.deviceName=deviceName;

        setName("ClientMessageSender");
        
        objOut = new ObjectOutputStream(socket.getOutputStream());
        // This String goes ahead of every BaseMessage on the stream, so the peer reads the name
        // and suffix first.
        objOut.writeObject(deviceName+suffix);

    }

    public void close() {
        running = false;
        this.interrupt();
    }

    /**
     * 发布指令
     * 
     * @param commond
     * @param isSystem
     */
    public void sendCommond(String commond,boolean isSystem) {
    	BaseMessage msg = new BaseMessage(deviceName, commond,isSystem);
        // A full queue makes offer return false; it is retried at once until run() takes a
        // message.
        boolean add = senderQueen.offer(msg);
		while(!add){
			add = senderQueen.offer(msg);
		}
    }

    @Override
    public void run() {
        try
        {
            while (running)
            {
                // The 2-second timeout lets the loop re-check running even when nothing is queued.
                BaseMessage msg = senderQueen.poll(2,TimeUnit.SECONDS);
                if (msg != null)
                {
                	if (!msg.isHreatbeat()&&Constants.isDebugModel()) {
                		 System.out.println("send:" + msg);
					}
                    objOut.writeObject(msg);
                    objOut.flush();
                }
            }
        }
        catch (Exception e)
        {
            // close() also ends up here, because its interrupt makes poll throw
            // InterruptedException; clear() does nothing if the client is already disconnected.
            e.printStackTrace();
            try
            {
                if (objOut != null)
                {
                    objOut.close();
                }
            }
            catch (IOException e1)
            {
            }
            client.clear();
            return;
        }
    }
    
   

}
