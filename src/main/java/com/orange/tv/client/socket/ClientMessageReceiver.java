/*
 * Reads serialized BaseMessage objects from a socket on this thread and passes them through a
 * queue of at most 128 entries to an inner thread. The inner thread hands each message to
 * client.onNotification(msg, true), so reading goes on while messages are handled, until the queue
 * fills. The constructor starts only the inner thread, so the owner must call start() before any
 * reading happens. A read failure closes the stream and calls client.clear(), and close() clears
 * the shared flag and interrupts both threads.
 */
package com.orange.tv.client.socket;

import com.orange.tv.model.BaseMessage;
import com.orange.tv.util.Constants;
import com.orange.tv.util.MessageHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 类说明      接收消息<br>
 */
public class ClientMessageReceiver extends Thread
{
    /**
     * 缓存对列
     */
    private LinkedBlockingQueue<BaseMessage> receiverQueen = new LinkedBlockingQueue<BaseMessage>(128);

    private ObjectInputStream objIn = null;

    private TVSocketClient client;

    /**
     * Read by the inner thread's loop; only close() sets it to false.
     */
    private boolean running = true;

    private ReceiverThread receiver;

    /**
     * 构造函数 <br>
     */
    public ClientMessageReceiver(TVSocketClient client, Socket socket) throws Exception {
        this.client = client;

        objIn = MessageHelper.newObjectInput(socket.getInputStream());
        
        setName("ClientMessageReceiver");

        receiver = new ReceiverThread();
        receiver.start();
    }

    /**
     * The flag is cleared before the interrupt so that the inner thread, woken out of take(), sees
     * false and leaves its loop instead of blocking again.
     */
    public void close() {
        running = false;
        this.interrupt();
        receiver.shutdown();
    }

    @Override
    public void run() {

        while (true)
        {
            try
            {
            	Object obj = objIn.readObject();
            	if (obj == null) {
            		return;
				}
            	BaseMessage msg = (BaseMessage) obj;
        		// When the queue already holds 128 messages, offer returns false and is retried at
        		// once until the inner thread frees a slot.
        		boolean add = receiverQueen.offer(msg);
        		while(!add){
        			add = receiverQueen.offer(msg);
        		}
            }
            catch (Exception e)
            {
                e.printStackTrace();
                try
                {
                    if (objIn != null)
                    {
                        objIn.close();
                    }
                }
                catch (IOException e1)
                {
                }
                // Any failure ends reading and tears down the whole client, including an object
                // that is not a BaseMessage.
                client.clear();
                return;
            }
        }
    }

    private class ReceiverThread extends Thread
    {

        public ReceiverThread() {
            setName("ClientMessageReceiver------->ReceiverThread");
        }

        public void shutdown() {
            this.interrupt();
        }

        @Override
        public void run() {
            while (running)
            {
                try
                {
                    // Blocks until a message arrives; an interrupt lands in the empty catch below,
                    // and the loop then re-checks running.
                    BaseMessage msg = receiverQueen.take();
                    if (null != msg)
                    {
                        
                        if (Constants.isDebugModel()) {
                        	System.out.println("receive:" + msg);
						}
                        client.onNotification(msg,true);
                    }

                }
                catch (InterruptedException e)
                {
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

}
