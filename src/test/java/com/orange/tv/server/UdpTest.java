/*
 * Checks that UDP traffic stays on the UDP path in both directions. A phone's UDP command reaches
 * the TV's UDP listener, and a TV UDP message reaches the phone's UDP listener. Neither side's TCP
 * listener receives anything.
 */
package com.orange.tv.server;

import static com.orange.tv.Lan.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.orange.tv.Lan;
import com.orange.tv.client.TVcontrolClient;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UdpTest {

	@Test
	public void udpMessagesReachOnlyUdpListeners() throws Exception {
		Lan.startTv(true);
		Lan.TvUser tcp = new Lan.TvUser();
		Lan.TvUser udp = new Lan.TvUser();
		TVseverClient.addListener(tcp);
		TVseverClient.addUdpListener(udp);
		TVcontrolClient.connectDevice(Lan.findTv(), "uid1", "phone");
		Lan.PhoneUser phoneTcp = new Lan.PhoneUser();
		Lan.PhoneUser phoneUdp = new Lan.PhoneUser();
		TVcontrolClient.addListener(phoneTcp);
		TVcontrolClient.addUdpListener(phoneUdp);
		assertEquals("connect", next(tcp.events));

		TVcontrolClient.sendUdpCommond("left");
		assertEquals("left", next(udp.events));

		// The TVServer is held in a private static field of TVseverClient, so reflection with
		// setAccessible reads it; get(null) works because the field is static.
		Field field = TVseverClient.class.getDeclaredField("tvServer");
		field.setAccessible(true);
		TVServer server = (TVServer) field.get(null);
		server.sendMessage4Udp(TVseverClient.getConnectList().get(0).getId(), "shake", false);
		assertEquals("shake", next(phoneUdp.events));

		// Leaves a second for any stray copy to reach the TCP listeners before the polls.
		Thread.sleep(1000);
		assertNull(tcp.events.poll());
		assertNull(phoneTcp.events.poll());
	}
}
