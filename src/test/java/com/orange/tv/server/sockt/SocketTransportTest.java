/*
 * Exercises the socket transport directly. Before each test a TVSocketServer is started and found
 * through the phone's search, and the phone connects. The setup then waits for the connect event
 * on both the TV's user and system listeners. Messages are routed by their system flag, a silent
 * or unreachable peer must not delay the others, files must arrive intact, and shutdown must
 * release the TCP and UDP ports.
 */
package com.orange.tv.server.sockt;

import static com.orange.tv.Lan.next;
import static org.junit.Assert.assertEquals;

import com.orange.tv.Lan;
import com.orange.tv.client.socket.TVSocketClient;
import com.orange.tv.model.ServerDevice;
import com.orange.tv.server.ClientManager;
import com.orange.tv.util.Constants;
import com.orange.tv.util.IPUtil;

import java.io.ByteArrayInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocketTransportTest {

	private TVSocketServer tv;
	private TVSocketClient phone;
	private ServerDevice device;
	private Lan.TvUser tvUser = new Lan.TvUser();
	private Lan.TvSystem tvSystem = new Lan.TvSystem();

	@Before
	public void connect() throws Exception {
		tv = new TVSocketServer("tv");
		tv.start();
		tv.addUserListener(tvUser, true);
		tv.addSystemListener(tvSystem);
		phone = new TVSocketClient("phone");
		device = phone.search().get(0);
		phone.connect("player", "uid1", device);
		assertEquals("connect", next(tvUser.events));
		assertEquals("connect", next(tvSystem.events));
	}

	/**
	 * Also runs after destroyClosesThePhoneAndShutdownFreesThePorts, so destroy and shutdown must
	 * accept a second call.
	 */
	@After
	public void shutdown() {
		phone.destroy();
		tv.shutdown();
	}

	@Test
	public void messagesGoBothWaysUserAndSystemApart() throws Exception {
		Lan.PhoneUser phoneUser = new Lan.PhoneUser();
		Lan.PhoneSystem phoneSystem = new Lan.PhoneSystem();
		phone.addUserListener(phoneUser, true);
		phone.addSystemListener(phoneSystem);

		// The second argument marks a system message: false goes to the user listener and true to
		// the system listener, in both directions.
		phone.sendCommond4Tcp("jump", false);
		phone.sendCommond4Tcp("pause", true);
		assertEquals("jump", next(tvUser.events));
		assertEquals("pause", next(tvSystem.events));

		int id = tv.getConnectList().get(0).getId();
		tv.sendMessage4Tcp(id, "score", false);
		tv.sendMessage4Tcp(id, "over", true);
		assertEquals("score", next(phoneUser.events));
		assertEquals("over", next(phoneSystem.events));
	}

	@Test
	public void aSilentOrUnreachablePhoneHoldsUpNoOther() throws Exception {
		// one phone connects and says nothing yet, another registers a message port nobody listens on
		Socket silent = new Socket(device.getIp(), device.getTcpPort());
		// ghost registers with a serialized String: its name followed by the first-connect suffix,
		// which carries a freshly found free port with no listener behind it.
		Socket ghost = new Socket(device.getIp(), device.getTcpPort());
		new ObjectOutputStream(ghost.getOutputStream())
				.writeObject("ghost" + Constants.getFirstConnectSuffix("u", "n", IPUtil.getCanUsePort(), 1, true, true));
		assertEquals("connect", next(tvUser.events));

		Lan.PhoneUser phoneUser = new Lan.PhoneUser();
		phone.addUserListener(phoneUser, true);
		// The message for ghost cannot be delivered, yet the phone's message sent right after it
		// must still arrive.
		tv.sendMessage4Tcp(ClientManager.getInstance().getClientIDByName("ghost"), "lost", false);
		tv.sendMessage4Tcp(ClientManager.getInstance().getClientIDByName("phone"), "score", false);
		assertEquals("score", next(phoneUser.events));
		silent.close();
		ghost.close();
	}

	@Test
	public void aFileArrivesWhole() throws Exception {
		Lan.Files files = new Lan.Files();
		phone.addFileListener(files);
		String text = "abcdefghij".repeat(3000);
		// 3000 copies of ten characters make the 30000 bytes that the start event must report.
		tv.sendFile(tv.getConnectList().get(0).getId(), "map.txt", new ByteArrayInputStream(text.getBytes()));
		assertEquals("start map.txt 30000", next(files.events));
		assertEquals("finish map.txt " + text, Lan.finish(files.events));
	}

	@Test
	public void destroyClosesThePhoneAndShutdownFreesThePorts() throws Exception {
		phone.destroy();
		assertEquals("close", next(tvUser.events));
		assertEquals("close", next(tvSystem.events));
		tv.shutdown();
		// Binding the TCP port and UDP port 10015 again would throw if shutdown had left either
		// socket open.
		new ServerSocket(device.getTcpPort()).close();
		new DatagramSocket(10015).close();
	}
}
