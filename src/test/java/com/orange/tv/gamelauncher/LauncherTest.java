/*
 * Checks two launcher behaviours: destroying a control-game activity disconnects its phone from
 * the TV, which the TV's listener sees as a close, and the vibrator helper passes its pattern to
 * the Android vibrator, repeating from index 1 or not at all.
 */
package com.orange.tv.gamelauncher;

import static com.orange.tv.Lan.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.orange.tv.Lan;
import com.orange.tv.client.TVcontrolClient;
import com.orange.tv.server.TVseverClient;
import com.orange.tv.tools.AndroidVibratorHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	public static class ControlActivity extends TVGameControlLauncher {
	}

	@Test
	public void destroyingAControlGameClosesItsPhone() throws Exception {
		Lan.startTv(false);
		Lan.TvUser tv = new Lan.TvUser();
		TVseverClient.addListener(tv);
		ControlActivity game = Robolectric.buildActivity(ControlActivity.class).setup().get();
		TVcontrolClient.connectDevice(Lan.findTv(), "uid1", "phone");
		assertEquals("connect", next(tv.events));

		// Destroy must both close the phone's connection, seen by the TV as close, and finish the
		// activity.
		game.Destroy();
		assertEquals("close", next(tv.events));
		assertTrue(game.isFinishing());
	}

	@Test
	public void vibrationRunsThePatternRepeatingFromIndexOne() {
		Lan.TvActivity game = Robolectric.buildActivity(Lan.TvActivity.class).setup().get();
		AndroidVibratorHelper.initAndroidVibratorHelper();
		ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
		long[] pattern = {0, 200, 100, 200};
		// With repeat true the shadow records repeat index 1, so after the first run the pattern
		// loops from its 200 ms entry; with false it records -1, meaning no repeat.
		AndroidVibratorHelper.Helper(pattern, true);
		assertArrayEquals(pattern, vibrator.getPattern());
		assertEquals(1, vibrator.getRepeat());
		AndroidVibratorHelper.Helper(pattern, false);
		assertEquals(-1, vibrator.getRepeat());
	}
}
