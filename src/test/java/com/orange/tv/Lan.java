/*
 * Test helpers that start the TV side of the game inside a Robolectric activity, find that TV from
 * the phone side, and record every listener callback as a string in a blocking queue. Tests start
 * a TV with startTv, connect a phone to the device from findTv, then pull events in order with
 * next or finish, which fail the test when nothing arrives within 20 seconds. Each recording
 * listener keeps its own queue, so tests read each side and channel separately.
 */
package com.orange.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.orange.tv.client.TVcontrolClient;
import com.orange.tv.gamelauncher.TVGameLauncher;
import com.orange.tv.main.OgTVGame;
import com.orange.tv.model.ClientDevice;
import com.orange.tv.model.FileReceiver;
import com.orange.tv.model.Message;
import com.orange.tv.model.ServerDevice;
import com.orange.tv.notification.ClientFileNotification;
import com.orange.tv.notification.ClientSystemNotification;
import com.orange.tv.notification.ClientUserNotification;
import com.orange.tv.notification.ServerFileNotification;
import com.orange.tv.notification.ServerSystemNotification;
import com.orange.tv.notification.ServerUserNotification;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/** Starts the TV and a phone the way a game does, inside the LAN stand-in, and records what listeners get. */
public class Lan {

	/**
	 * An empty launcher subclass, so Robolectric can build a real activity for the TV side.
	 */
	public static class TvActivity extends TVGameLauncher {
	}

	public static TvActivity startTv(boolean udp) throws Exception {
		TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
		// The supplier handed to OgTVGame always returns 1; udp is passed straight to create.
		new OgTVGame(activity, () -> 1).create(udp);
		return activity;
	}

	public static ServerDevice findTv() throws Exception {
		// Initializes the phone side under the name test before asking for the device list; the
		// first device found is taken as the TV.
		TVcontrolClient.init("test");
		List<ServerDevice> list = TVcontrolClient.getDeviceList();
		assertFalse("no TV found", list.isEmpty());
		return list.get(0);
	}

	/** Waits for the next event, failing after 20 s. */
	public static String next(BlockingQueue<String> events) throws InterruptedException {
		String event = events.poll(20, TimeUnit.SECONDS);
		assertNotNull("no event", event);
		return event;
	}

	/** Takes progress events up to the finish event, checks they rise to 100, returns the finish event. */
	public static String finish(BlockingQueue<String> events) throws InterruptedException {
		// Each progress value must be strictly greater than the one before and the last must be
		// exactly 100; for example 30, 70, 100 then finish passes, while 30, 30 or a last value of
		// 90 fails.
		int last = 0;
		String event;
		while ((event = next(events)).startsWith("progress ")) {
			// Skips the nine characters of the progress prefix, so "progress 45" parses as 45.
			int progress = Integer.parseInt(event.substring(9));
			assertTrue(progress > last);
			last = progress;
		}
		assertEquals(100, last);
		return event;
	}

	/**
	 * Each TV-side recorder logs connect and close as fixed words, a received message as its body,
	 * and a drop as drop.
	 */
	public static class TvUser extends ServerUserNotification {
		public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		public void onConnect(ClientDevice client) { events.add("connect"); }
		public void onReceive(ClientDevice client, Message message) { events.add(message.getBody()); }
		public void onClose(ClientDevice client) { events.add("close"); }
		public void onDorp() { events.add("drop"); }
	}

	/**
	 * Records the same way as TvUser, for registration as the TV's system listener.
	 */
	public static class TvSystem extends ServerSystemNotification {
		public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		public void onConnect(ClientDevice client) { events.add("connect"); }
		public void onReceive(ClientDevice client, Message message) { events.add(message.getBody()); }
		public void onClose(ClientDevice client) { events.add("close"); }
		public void onDorp() { events.add("drop"); }
	}

	/**
	 * Phone-side listeners only get message bodies and drops, so these recorders log just those.
	 */
	public static class PhoneUser extends ClientUserNotification {
		public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		public void onReceive(Message message) { events.add(message.getBody()); }
		public void onDorp() { events.add("drop"); }
	}

	public static class PhoneSystem extends ClientSystemNotification {
		public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		public void onReceive(Message message) { events.add(message.getBody()); }
		public void onDorp() { events.add("drop"); }
	}

	/** Records file events on either side; a finished phone file is recorded with its bytes. */
	public static class Files implements ClientFileNotification, ServerFileNotification {
		public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		public void onStart(String fileName, long fileLength) { events.add("start " + fileName + " " + fileLength); }
		public void onProgress(String fileName, int progress) { events.add("progress " + progress); }
		public void onFinish(String filePath) { events.add("finish " + filePath); }
		/**
		 * Reads the whole received stream into a string, so the event holds the file name and its
		 * content; any failure is recorded as the exception text rather than thrown here.
		 */
		public void onFinish(FileReceiver receive) {
			try {
				events.add("finish " + receive.getFileName() + " " + new String(receive.getInput().readAllBytes()));
			} catch (Exception e) {
				events.add(e.toString());
			}
		}
	}
}
