/*
 * Runs one thread per accepted socket and reads serialized objects until the stream fails. The
 * first object is expected to be an "&"-separated String handshake, which builds the ClientDevice
 * and registers it with ClientManager and the broadcast receiver. Every later BaseMessage relies
 * on that client already being set. Heartbeats only refresh the client's last-heart time, and
 * other messages are wrapped in a BroadcastMessage and forwarded.
 */
package com.orange.tv.server.sockt;

import com.orange.tv.model.BaseMessage;
import com.orange.tv.model.BroadcastMessage;
import com.orange.tv.model.ClientDevice;
import com.orange.tv.server.ClientManager;
import com.orange.tv.server.ServerMessageBroadcastReceiver;
import com.orange.tv.util.Constants;
import com.orange.tv.util.MessageHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;

/**
 * 
 * 消息接收者
 * 
 */
public class ServerMessageReceiver extends Thread{

	private ClientManager manager = ClientManager.getInstance();
	private ClientDevice client;
	
	private ServerMessageBroadcastReceiver receiver;

	private ObjectInputStream objIn;
	
	private TVSocketServer server;
	
	private Socket socket;
	
	/**
	 * Starts as the ID assigned by the accept thread. It is replaced by the ID already stored for
	 * the same name, so a reconnecting device keeps its earlier ID.
	 */
	private int id;
	
	private String name;
	
	public ServerMessageReceiver(TVSocketServer server,ServerMessageBroadcastReceiver receiver,Socket socket,int id) throws Exception {
		this.id = id;
		this.server=server;
		this.socket = socket;
		this.receiver = receiver;
		setName("ServerMessageReceiver");
	}


	public void shutdown() {
       this.interrupt();
	}

	@Override
	public void run() {
		try {
			// 在本线程读流头，不卡住接收连接的线程
			objIn = MessageHelper.newObjectInput(socket.getInputStream());
			while(true){
				Object obj = objIn.readObject();
				if(obj==null){
					return;
				}
				if(obj instanceof String){
					// The fields by position are name, uid, uname, TCP port and file port; for
					// "tv&u1&n1&9000&9001" the client gets port 9000 and file port 9001.
					String[] names = obj.toString().split("&");
					name = names[0];
					Integer oldID = manager.getClientIDByName(name);
					if(oldID!=null){
						id = oldID;
					}
					client= new ClientDevice(id,name,
							socket.getInetAddress().getHostAddress(),Integer.valueOf(names[3]));
					client.setUid(names[1]);
					client.setUname(names[2]);
					client.setPort(Integer.valueOf(names[3]));
					client.setFilePort(Integer.valueOf(names[4]));
					manager.addClient(client);
					System.out.println(name+" connects to server.");
					receiver.firstConnect(client);
				}else{
					BaseMessage msg = (BaseMessage)obj;
					if(msg.isHreatbeat()){
						client.setLastHeartTime(System.currentTimeMillis());
					}else{
						BroadcastMessage bm = new BroadcastMessage(client, msg);
						receiver.receiveMessage(bm);
						client.setLastHeartTime(System.currentTimeMillis());
						if(Constants.isDebugModel()){
							System.out.println("receive:"+msg);	
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read error, including the peer closing the stream, ends the loop; the client is
			// removed and the server notified only when client.close() returns true.
			try {
				if(objIn!=null){
					objIn.close();
				}
				socket.close();
				if(client!=null){
					boolean close = client.close();
					if(close){
						manager.removeClientByID(client.getId());
						System.out.println(name+" was closed");
						server.notifClose(client, true);
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
