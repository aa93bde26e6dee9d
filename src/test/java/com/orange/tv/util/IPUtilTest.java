/*
 * Starts a perl process that listens on a free port under a separate user id. getPid must report
 * exactly that process, by pid and name, and not a second process under a similar id. It must
 * report nothing for a port no one holds.
 */
package com.orange.tv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.orange.tv.model.ProcessInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.Test;

public class IPUtilTest {

	@Test
	public void getPidFindsTheAppHoldingAPort() throws Exception {
		int port = IPUtil.getCanUsePort();
		Process app = new ProcessBuilder("setpriv", "--reuid=10057", "--regid=10057", "--clear-groups", "perl",
				"-MIO::Socket::INET", "-e", "$|=1; my $s = IO::Socket::INET->new(LocalPort=>" + port
						+ ", Listen=>1) or die; print \"ok\\n\"; sleep 60").start();
		// another app whose id starts with the same digits
		Process other = new ProcessBuilder("setpriv", "--reuid=10570", "--regid=10570", "--clear-groups", "sleep", "60").start();
		try {
			// Perl prints ok only after its socket is listening, and its output is unbuffered, so
			// reading this line waits until the port is held.
			assertEquals("ok", new BufferedReader(new InputStreamReader(app.getInputStream())).readLine());
			List<ProcessInfo> list = IPUtil.getPid(port);
			assertEquals(1, list.size());
			assertEquals(app.pid(), list.get(0).getPid());
			assertEquals("perl", list.get(0).getProcessName());
		} finally {
			app.destroy();
			other.destroy();
		}
		assertTrue(IPUtil.getPid(IPUtil.getCanUsePort()).isEmpty());
	}
}
