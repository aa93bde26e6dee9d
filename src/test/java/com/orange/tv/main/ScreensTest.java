/*
 * Checks the dialogs drawn for the game: the logo shown on create and closed after six seconds of
 * main-looper time, and the promotion picture, which draws a user image over a background. The
 * shown helper asserts a dialog is visible and returns the bitmap of its image view.
 */
package com.orange.tv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.orange.tv.Lan;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static Bitmap shown(Dialog dialog) {
		assertTrue(dialog.isShowing());
		// Expects the dialog's content view to hold the image as its first child, with a
		// BitmapDrawable.
		ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void createShowsTheLogoForSixSeconds() throws Exception {
		Lan.startTv(false);
		// Runs posted work on the main looper so the logo dialog is shown.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog logo = ShadowDialog.getLatestDialog();
		assertEquals(64, shown(logo).getWidth());
		// At 5.9 s the logo is still up and at 6.1 s it is gone, pinning the close time between
		// them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
		assertTrue(logo.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(logo.isShowing());
	}

	@Test
	public void promotionDrawsTheUserImageOverTheBackground() throws Exception {
		Lan.TvActivity activity = Robolectric.buildActivity(Lan.TvActivity.class).setup().get();
		OgQRCoder.showPromotion(activity);
		Bitmap promotion = shown(ShadowDialog.getLatestDialog());
		assertEquals(1280, promotion.getWidth());
		// White at (819, 619) and navy at (820, 0) mark where the drawn user area ends on the
		// 1280-wide picture.
		assertEquals(Color.WHITE, promotion.getPixel(819, 619));
		assertEquals(Color.rgb(0, 0, 128), promotion.getPixel(820, 0));
		OgQRCoder.closePromotion();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Stderr is captured briefly because a failed setUserBitMap is reported there with a
		// message containing 设置失败.
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true));
		OgQRCoder.setUserBitMap(activity, "logo.png");
		System.setErr(stderr);
		assertTrue(err.toString().contains("设置失败"));
		OgQRCoder.showPromotion(activity);
		// After the failed set, the promotion still draws, white at the top-left corner.
		assertEquals(Color.WHITE, shown(ShadowDialog.getLatestDialog()).getPixel(0, 0));

		Dialog first = ShadowDialog.getLatestDialog();
		// A second showPromotion after a valid image replaces the first dialog, and one
		// closePromotion then leaves neither showing.
		OgQRCoder.setUserBitMap(activity, "user820x620.png");
		OgQRCoder.showPromotion(activity);
		assertEquals(Color.rgb(0, 160, 0), shown(ShadowDialog.getLatestDialog()).getPixel(0, 0));
		OgQRCoder.closePromotion();
		assertFalse(first.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
