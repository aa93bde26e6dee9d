/*
 * Pushes files from the TV to a connected phone and checks the file events on both sides. A whole
 * stream gives start, then finish with the full content, on the phone, and finish on the TV. A
 * stream cut short gives start and progress but no finish. An empty stream gives no event at all.
 */
package com.orange.tv.server;

import static com.orange.tv.Lan.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.orange.tv.Lan;
import com.orange.tv.client.TVcontrolClient;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilePushTest {

	@Test
	public void aStreamArrivesWholeAndACutOrEmptyOneIsNotFinished() throws Exception {
		Lan.startTv(false);
		Lan.TvUser tv = new Lan.TvUser();
		Lan.Files tvFiles = new Lan.Files();
		TVseverClient.addListener(tv);
		TVseverClient.addFileListener(tvFiles);
		TVcontrolClient.connectDevice(Lan.findTv(), "uid1", "phone");
		Lan.Files phoneFiles = new Lan.Files();
		TVcontrolClient.addFileListener(phoneFiles);
		assertEquals("connect", next(tv.events));
		int id = TVseverClient.getConnectList().get(0).getId();

		// 2500 copies of a 10-character string make 25000 bytes, the size the start event must
		// report.
		String text = "0123456789".repeat(2500);
		TVseverClient.sendFile(id, "level.txt", new ByteArrayInputStream(text.getBytes()));
		assertEquals("start level.txt 25000", next(phoneFiles.events));
		assertEquals("finish level.txt " + text, Lan.finish(phoneFiles.events));
		assertEquals("finish level.txt", Lan.finish(tvFiles.events));

		// a sender that stops 90 bytes short: no finish
		Socket cut = TVseverClient.getConnectList().get(0).getFileSocket();
		// Writes a transfer header by hand on the file socket: two UTF strings, then the announced
		// length 100 as a long, followed by only 10 data bytes.
		DataOutputStream out = new DataOutputStream(cut.getOutputStream());
		out.writeUTF("tv");
		out.writeUTF("cut.txt");
		out.writeLong(100);
		out.write(new byte[10]);
		cut.close();
		assertEquals("start cut.txt 100", next(phoneFiles.events));
		assertEquals("progress 10", next(phoneFiles.events));

		TVseverClient.sendFile(id, "empty.txt", new ByteArrayInputStream(new byte[0]));
		// Waits so that any late event from the empty transfer would already be queued before the
		// polls.
		Thread.sleep(2000);
		assertNull(phoneFiles.events.poll());
		assertNull(tvFiles.events.poll());
	}
}
