/*
 * Checks UDP discovery on the TV side. A phone finds the TV on repeated searches. Stray one-byte
 * datagrams sent to the TV's port 10015 leave the process's open descriptor count unchanged. After
 * stopBroadCast the phone's device list is empty, and after openBroadCast findTv succeeds again.
 */
package com.orange.tv.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.orange.tv.Lan;
import com.orange.tv.client.TVcontrolClient;
import com.orange.tv.model.ServerDevice;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

	@Test
	public void phonesFindTheTvOnlyWhileItBroadcasts() throws Exception {
		Lan.startTv(false);
		Lan.findTv();
		// right after another search
		ServerDevice tv = Lan.findTv();
		// answers to the requests a phone sends when it hears no broadcast leave no socket open
		DatagramSocket phone = new DatagramSocket();
		// Counts the entries in /proc/self/fd, so this check runs only on Linux; the phone socket
		// is already open, so it is not part of the difference.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 3; i++) {
			phone.send(new DatagramPacket(new byte[] { 'p' }, 1, InetAddress.getByName(tv.getIp()), 10015));
		}
		// Gives the TV time to handle all three datagrams before the count is taken again.
		Thread.sleep(2500);
		assertEquals(open, new File("/proc/self/fd").list().length);
		phone.close();
		TVseverClient.stopBroadCast();
		assertTrue(TVcontrolClient.getDeviceList().isEmpty());
		TVseverClient.openBroadCast();
		Lan.findTv();
	}
}
