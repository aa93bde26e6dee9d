package com.orange.tv.server;

import static org.junit.Assert.assertTrue;

import com.orange.tv.Lan;
import com.orange.tv.client.TVcontrolClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

	@Test
	public void phonesFindTheTvOnlyWhileItBroadcasts() throws Exception {
		Lan.startTv(false);
		Lan.findTv();
		TVseverClient.stopBroadCast();
		// a search's socket on port 10012 stays bound up to 2.5 s after it returns
		Thread.sleep(3000);
		assertTrue(TVcontrolClient.getDeviceList().isEmpty());
		TVseverClient.openBroadCast();
		Thread.sleep(3000);
		Lan.findTv();
	}
}
