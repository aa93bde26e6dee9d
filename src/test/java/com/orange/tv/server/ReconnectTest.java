/*
 * Runs the phone's reconnect logic against a TV server that is shut down and restarted. With auto
 * reconnect on, the phone comes back by itself. With it off, the phone is told of the drop, and a
 * manual reconnect fails while the TV is down without piling up threads. It succeeds once the TV
 * is back. A fresh connect to a stopped TV throws ConnectException.
 */
package com.orange.tv.server;

import static com.orange.tv.Lan.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.orange.tv.Lan;
import com.orange.tv.client.TVcontrolClient;
import com.orange.tv.exception.ConnectException;
import com.orange.tv.model.ServerDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

	@Test
	public void phoneReconnectsWhenTheTvComesBack() throws Exception {
		Lan.startTv(false);
		Lan.TvUser tv = new Lan.TvUser();
		TVseverClient.addListener(tv);
		ServerDevice device = Lan.findTv();
		TVcontrolClient.connectDevice(device, "uid1", "phone");
		Lan.PhoneUser phone = new Lan.PhoneUser();
		TVcontrolClient.addListener(phone);
		assertEquals("connect", next(tv.events));

		TVcontrolClient.setAutoReconnect(true);
		TVseverClient.shutdown();
		assertEquals("close", next(tv.events));
		TVseverClient.start();
		assertEquals("connect", next(tv.events));
		TVcontrolClient.sendCommond("again");
		assertEquals("again", next(tv.events));

		TVcontrolClient.setAutoReconnect(false);
		TVseverClient.shutdown();
		assertEquals("close", next(tv.events));
		assertEquals("drop", next(phone.events));
		assertEquals(TVcontrolClient.NO_CONNECT, TVcontrolClient.getConnectState());
		// The thread count is sampled before the failed attempts; the two failures must not leave
		// three or more extra threads alive.
		int threads = Thread.getAllStackTraces().size();
		assertFalse(TVcontrolClient.reconnect());
		assertFalse(TVcontrolClient.reconnect());
		// released pool threads may take a moment to end
		for (int i = 0; i < 50 && Thread.getAllStackTraces().size() >= threads + 3; i++) {
			Thread.sleep(100);
		}
		assertTrue(Thread.getAllStackTraces().size() < threads + 3);
		TVseverClient.start();
		assertTrue(TVcontrolClient.reconnect());
		assertEquals("connect", next(tv.events));
		TVcontrolClient.sendCommond("manual");
		assertEquals("manual", next(tv.events));

		TVseverClient.shutdown();
		assertEquals("close", next(tv.events));
		// A new connectDevice with the same device fails because no server is listening now.
		assertThrows(ConnectException.class, () -> TVcontrolClient.connectDevice(device, "uid1", "phone"));
	}
}
