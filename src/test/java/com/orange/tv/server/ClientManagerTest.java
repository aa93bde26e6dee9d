/*
 * Checks how ClientManager registers phones from their first-connection message, and that listing
 * clients while another thread adds them does not throw.
 */
package com.orange.tv.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.orange.tv.model.BaseMessage;
import com.orange.tv.model.ClientDevice;

import org.junit.Test;

public class ClientManagerTest {

	private static ClientDevice register(int id, String body) {
		return ClientManager.getInstance().create(id, "192.168.77.2", null, null, new BaseMessage("phone", body, true));
	}

	@Test
	public void registrationRules() {
		// Five fields are too few and port 70000 is out of range, both IllegalArgumentException; a
		// non-numeric port fails parsing.
		assertThrows(IllegalArgumentException.class, () -> register(1, "firstConn&u&n&1&2"));
		assertThrows(IllegalArgumentException.class, () -> register(1, "firstConn&u&n&70000&2&true"));
		assertThrows(NumberFormatException.class, () -> register(1, "firstConn&u&n&x&2&true"));

		// A second registration with the same address and ports returns the existing device,
		// keeping id 1001 instead of the new 1002.
		ClientDevice first = register(1001, "firstConn&u&n&5000&5001&true&true");
		ClientDevice again = register(1002, "firstConn&u&n&5000&5001&false&false");
		assertEquals(first, again);
		assertEquals(1001, again.getId());

		// close is true only the first time; after removal, registering again still yields id
		// 1001.
		assertTrue(first.close());
		assertFalse(first.close());
		ClientManager.getInstance().removeClientByID(first.getId());
		assertEquals(1001, register(1003, "firstConn&u&n&5000&5001&true&true").getId());
	}

	@Test
	public void listingWhilePhonesRegister() throws Exception {
		Thread registering = new Thread(() -> {
			for (int id = 100000; id < 120000; id++) {
				ClientManager.getInstance().addClient(new ClientDevice(id, "p" + id));
			}
		});
		registering.start();
		// Keeps listing until the writer thread ends, so any exception from concurrent access
		// fails the test.
		while (registering.isAlive()) {
			ClientManager.getInstance().getAllClient();
		}
	}
}
