/*
 * Checks that the TV keeps a phone that sends heartbeats but drops a raw socket that registers and
 * then goes quiet. Destroying the control client removes its connection with one close event and
 * nothing after it.
 */
package com.orange.tv.server;

import static com.orange.tv.Lan.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.orange.tv.Lan;
import com.orange.tv.client.TVcontrolClient;
import com.orange.tv.model.ServerDevice;

import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

	@Test
	public void heartbeatsKeepAPhoneWhileSilentAndDestroyedOnesAreDropped() throws Exception {
		Lan.startTv(false);
		Lan.TvUser tv = new Lan.TvUser();
		TVseverClient.addListener(tv);
		ServerDevice device = Lan.findTv();
		TVcontrolClient.connectDevice(device, "uid1", "phone");
		assertEquals("connect", next(tv.events));

		// a phone that registers, sends half a line and then says nothing
		Socket silent = new Socket(device.getIp(), device.getTcpPort());
		// The first line registers with a system first-connect message. The second line has no
		// newline, so it never completes a message.
		silent.getOutputStream().write("from=silent&body=firstConn&u&n&1&2&true&true&isSystem=true\nfrom=silent&body=ju".getBytes());
		assertEquals("connect", next(tv.events));
		TVcontrolClient.sendCommond("again");
		assertEquals("again", next(tv.events));
		// This close is the silent socket being dropped, since the one connection left below is
		// the control client's.
		assertEquals("close", next(tv.events));
		Thread.sleep(500);
		assertEquals(1, TVseverClient.getConnectList().size());
		assertTrue(TVseverClient.getConnectList().get(0).getName().startsWith("oge-control:"));

		TVcontrolClient.destory();
		assertEquals("close", next(tv.events));
		// Waits long enough for a second close event or a leftover connection to show up.
		Thread.sleep(3000);
		assertTrue(TVseverClient.getConnectList().isEmpty());
		assertNull(tv.events.poll());
		silent.close();
	}
}
