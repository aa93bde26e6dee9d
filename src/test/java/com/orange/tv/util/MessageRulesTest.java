/*
 * Checks the wire formats. A BaseMessage keeps its sender, body and flags through encode and
 * decode, and decode returns null when the from or body field is missing. A discovery answer needs
 * five '#'-separated fields with a numeric port. The gateway and local address follow the live
 * route table, which the last test changes with the ip command.
 */
package com.orange.tv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.orange.tv.model.BaseMessage;
import com.orange.tv.model.ServerDevice;

import org.junit.Test;

public class MessageRulesTest {

	@Test
	public void messagesSurviveTheWireFormat() {
		BaseMessage message = MessageHelper.decode(MessageHelper.encode(new BaseMessage("tv", "firstConn&u&n&1&2&true&true", true)));
		assertEquals("tv", message.getFrom());
		assertEquals("firstConn&u&n&1&2&true&true", message.getBody());
		assertTrue(message.isSystem());
		assertTrue(message.isFirstConn());
		assertFalse(message.isHreatbeat());
		assertNull(MessageHelper.decode("body=x&isSystem=true"));
		assertNull(MessageHelper.decode("from=tv&isSystem=true"));
	}

	@Test
	public void discoveryAnswersNeedFiveValidFields() {
		ServerDevice device = new ServerDevice();
		// With -1 in the fourth field, isUdpServer comes out false.
		assertTrue(device.decoder("tv#true#9000#-1#192.168.77.1"));
		assertEquals(9000, device.getTcpPort());
		assertFalse(device.isUdpServer());
		assertEquals("192.168.77.1", device.getIp());
		assertFalse(new ServerDevice().decoder("tv#true#9000#-1"));
		// Only four fields, or a port that is not a number, make decoder return false.
		assertFalse(new ServerDevice().decoder("tv#true#port#-1#192.168.77.1"));
	}

	@Test
	public void theGatewayComesFromTheRouteTable() throws Exception {
		assertEquals("192.168.77.1", IPUtil.getGateWayIP());
		assertTrue(IPUtil.getLocalIpAddress(true, IPUtil.getGateWayIP()).startsWith("192.168.77."));
		assertFalse(IPUtil.isAvailable("192.168.78.1"));

		// Replacing the default route must change what getGateWayIP returns, and the route is put
		// back before going on.
		ip("route replace default via 192.168.77.254");
		assertEquals("192.168.77.254", IPUtil.getGateWayIP());
		ip("route replace default via 192.168.77.1");
		// an address listed first whose own gateway (10.77.0.1) does not answer
		ip("addr add 10.77.0.2/24 dev veth0");
		assertTrue(IPUtil.getLocalIpAddress(true, null).startsWith("192.168.77."));
		ip("addr del 10.77.0.2/24 dev veth0");
	}

	private static void ip(String args) throws Exception {
		// Runs ip with the words of args and fails unless it exits with 0; changing routes and
		// addresses needs the rights to do so.
		assertEquals(0, new ProcessBuilder(("ip " + args).split(" ")).inheritIO().start().waitFor());
	}
}
