/*
 * Connects one phone to a TV and checks that user and system messages each reach only their own
 * listener in both directions, with nothing extra delivered.
 */
package com.orange.tv.main;

import static com.orange.tv.Lan.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.orange.tv.Lan;
import com.orange.tv.client.TVcontrolClient;
import com.orange.tv.server.TVseverClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OgTVGameTest {

	@Test
	public void phoneAndTvTradeUserAndSystemMessages() throws Exception {
		Lan.startTv(false);
		Lan.TvUser tvUser = new Lan.TvUser();
		Lan.TvSystem tvSystem = new Lan.TvSystem();
		TVseverClient.addListener(tvUser);
		TVseverClient.setSystemListener(tvSystem);

		TVcontrolClient.connectDevice(Lan.findTv(), "uid1", "phone");
		Lan.PhoneUser phoneUser = new Lan.PhoneUser();
		Lan.PhoneSystem phoneSystem = new Lan.PhoneSystem();
		TVcontrolClient.addListener(phoneUser);
		TVcontrolClient.setSystemListener(phoneSystem);
		// Connecting is reported to both the user and the system listener on the TV.
		assertEquals("connect", next(tvUser.events));
		assertEquals("connect", next(tvSystem.events));

		TVcontrolClient.sendCommond("jump");
		TVcontrolClient.sendSystemCommond("pause");
		assertEquals("jump", next(tvUser.events));
		assertEquals("pause", next(tvSystem.events));

		// The only connected phone is first in the list; its id addresses the replies.
		int id = TVseverClient.getConnectList().get(0).getId();
		TVseverClient.sendMessage(id, "score");
		TVseverClient.sendSystemMessage(id, "over");
		assertEquals("score", next(phoneUser.events));
		assertEquals("over", next(phoneSystem.events));

		// Waits a second after the expected events so any duplicate or misrouted message would
		// have arrived before the queues are checked empty.
		Thread.sleep(1000);
		assertNull(tvUser.events.poll());
		assertNull(tvSystem.events.poll());
		assertNull(phoneUser.events.poll());
		assertNull(phoneSystem.events.poll());
		// This TV was started with udp false, and the phone then refuses UDP commands with
		// UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class, () -> TVcontrolClient.sendUdpCommond("left"));
	}
}
