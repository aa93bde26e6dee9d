/*
 * Checks that OgTVGame rejects a null activity or null supplier at construction, and that create
 * fails on a game without the control package without leaving any server running.
 */
package com.orange.tv.main;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.orange.tv.Lan;
import com.orange.tv.server.TVseverClient;
import com.orange.tv.util.IPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OgTVGameInitTest {

	/** A game whose assets hold no control/control.zip. */
	public static class NoControlActivity extends Lan.TvActivity {
		@Override
		public AssetManager getAssets() {
			// An empty AssetManager, so opening control/control.zip fails.
			return new AssetManager();
		}
	}

	@Test
	public void createRefusesMissingPartsBeforeAnyServerStarts() throws Exception {
		Lan.TvActivity activity = Robolectric.buildActivity(Lan.TvActivity.class).setup().get();
		assertThrows(OgTVGameInitException.class, () -> new OgTVGame(null, () -> 1));
		assertThrows(OgTVGameInitException.class, () -> new OgTVGame(activity, null));

		NoControlActivity noControl = Robolectric.buildActivity(NoControlActivity.class).setup().get();
		assertThrows(OgTVGameInitException.class, () -> new OgTVGame(noControl, () -> 1).create());
		// After the failed create the TV server must report stopped and the HTTP file server port
		// must still be free to bind.
		assertTrue(TVseverClient.isStop());
		assertTrue(IPUtil.bindPort("0.0.0.0", HttpFileServer.HTTP_FILE_SERVER_PORT));
	}
}
