/*
 * Runs a TV game and a phone controller in one JVM: the TV registers a listener that prints each
 * received command and answers the sender, then the phone finds the first TV, connects, listens
 * for replies and sends one command. It waits two seconds for the exchange and shuts both sides
 * down, asserting nothing.
 */
package com.orange.tv.example;

import com.orange.tv.client.TVcontrolClient;
import com.orange.tv.gamelauncher.TVGameLauncher;
import com.orange.tv.main.OgTVGame;
import com.orange.tv.model.ClientDevice;
import com.orange.tv.model.Message;
import com.orange.tv.model.ServerDevice;
import com.orange.tv.notification.ClientUserNotification;
import com.orange.tv.notification.ServerUserNotification;
import com.orange.tv.server.TVseverClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example (mvn test -Dtest=TVGameExample): a TV game starts the TV side, a phone finds it,
 * connects and sends a command, the TV answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TVGameExample {

	public static class GameActivity extends TVGameLauncher {
	}

	@Test
	public void run() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		new OgTVGame(game, () -> 1).create();
		TVseverClient.addListener(new ServerUserNotification() {
			public void onConnect(ClientDevice client) {
			}

			public void onReceive(ClientDevice client, Message message) {
				System.out.println("TV received: " + message.getBody());
				// Replies by the id of the device that sent the message.
				TVseverClient.sendMessage(client.getId(), "welcome");
			}

			public void onClose(ClientDevice client) {
			}

			public void onDorp() {
			}
		});

		TVcontrolClient.init("example");
		// Takes the first TV found; an empty list throws here.
		ServerDevice tv = TVcontrolClient.getDeviceList().get(0);
		TVcontrolClient.connectDevice(tv, "uid1", "player");
		TVcontrolClient.addListener(new ClientUserNotification() {
			public void onReceive(Message message) {
				System.out.println("Phone received: " + message.getBody());
			}

			public void onDorp() {
			}
		});
		TVcontrolClient.sendCommond("hello");
		// The exchange runs on other threads, so the test sleeps long enough for the reply to
		// print.
		Thread.sleep(2000);

		// The phone side is closed before the TV server.
		TVcontrolClient.destory();
		TVseverClient.shutdown();
	}
}
