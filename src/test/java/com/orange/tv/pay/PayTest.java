/*
 * Checks the TV's answers to payment system commands from a connected phone, each a provider tag
 * followed by the matching price point in brackets, and that TvPayControl hands a pay request to
 * the game's backend and passes its result back. A command names a provider and an amount; once
 * the Wimi price lists hold data, the same commands are answered with the Wimi tags instead.
 */
package com.orange.tv.pay;

import static com.orange.tv.Lan.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cmgame.homesdk.HomeSDK;
import com.orange.tv.Lan;
import com.orange.tv.client.TVcontrolClient;
import com.orange.tv.server.TVseverClient;

import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * Sends the body on the system channel and waits for the phone's next system event as the
	 * reply.
	 */
	private static String ask(BlockingQueue<String> answers, String body) throws Exception {
		TVcontrolClient.sendSystemCommond(body);
		return next(answers);
	}

	@Test
	public void theTvAnswersPaymentCommands() throws Exception {
		Lan.TvActivity activity = Lan.startTv(false);
		TVcontrolClient.connectDevice(Lan.findTv(), "uid1", "phone");
		Lan.PhoneSystem phone = new Lan.PhoneSystem();
		TVcontrolClient.setSystemListener(phone);

		TelecomData.getInstance().addTelecomData(new TelecomPayData("t1", "gold", "6"));
		assertEquals("telecom:[t1:gold:6]", ask(phone.events, "TELECOM_CONTENT:6"));
		// An amount with no price point still gets an answer, but only the opening of the list,
		// telecom:[.
		assertEquals("telecom:[", ask(phone.events, "TELECOM_CONTENT:9"));

		UnicomData.getInstance().init(activity);
		UnicomData.getInstance().addUnicomData(new UnicomPayData("vac", "6", "game", "props"));
		// The answer puts ogcode123 before the stored fields vac, game, props and 6.
		assertEquals("home_unicom:[ogcode123:vac:game:props:6]", ask(phone.events, "UNICOM_CONTENT:6"));

		String ip = TVseverClient.getLocalIP();
		MobileData.getInstance().initHomeSDK(new HomeSDK());
		MobileData.getInstance().addMobileData(new MobilePayData("6", "prop1", "1"));
		// The mobile command also carries an order and the TV's own IP; the answer for a known
		// amount holds 6 and a non-empty value, so only its shape is checked.
		String token = ask(phone.events, "MOBILE_CONTENT:6:order1:" + ip);
		assertTrue(token, token.matches("home_mobile:\\[6:.+\\]"));
		// The unknown amount 7 gives empty fields around the colon.
		assertEquals("home_mobile:[:]", ask(phone.events, "MOBILE_CONTENT:7:order1:" + ip));

		// too few parts: no answer
		TVcontrolClient.sendSystemCommond("TELECOM_CONTENT");
		TVcontrolClient.sendSystemCommond("MOBILE_CONTENT:6");
		// Waits 1.5 s so a late answer would show up before the queue is checked empty.
		Thread.sleep(1500);
		assertNull(phone.events.poll());

		// Now a mobile command without order and IP is answered, tagged weimi_mobile.
		WimiMobileData.getInstance().addWimiMobileData(new WimiMobilePayData("m1", "gem", "6"));
		assertEquals("weimi_mobile:[m1:gem:6]", ask(phone.events, "MOBILE_CONTENT:6"));
		WimiUnicomData.getInstance().addWimiUnicomData(new WimiUnicomPayData("u1", "gem", "6"));
		assertEquals("weimi_unicom:[u1:gem:6]", ask(phone.events, "UNICOM_CONTENT:6"));
	}

	@Test
	public void payReachesTheGamesBackendAndItsAnswerComesBack() {
		final StringBuilder calls = new StringBuilder();
		// The backend records its arguments and calls back at once with a failed, cancelled
		// result, so pay completes within the call.
		TvPayControl.getInstance().init((type, monney, orderInfo, productName, goodsdesc, callback) -> {
			calls.append(type + ":" + monney + ":" + orderInfo + ":" + productName + ":" + goodsdesc);
			callback.onPayServer(orderInfo, false, "cancelled");
		});
		TvPayControl.getInstance().pay("mobile", 6f, "order1", "gold", "100 gold",
				(orderInfo, payStatus, payInfo) -> calls.append(" -> " + orderInfo + ":" + payStatus + ":" + payInfo));
		// The amount 6f appears as 6.0 after string concatenation.
		assertEquals("mobile:6.0:order1:gold:100 gold -> order1:false:cancelled", calls.toString());
	}
}
