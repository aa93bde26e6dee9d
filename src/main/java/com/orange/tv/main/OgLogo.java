/*
 * Shows a full-screen dialog holding the logo.png asset for a set time, 6000 ms by default. show
 * posts the dialog's creation to the main looper and schedules close for the given delay. The
 * dialog forwards key events to the activity, and close dismisses and clears the one static dialog
 * field.
 */
package com.orange.tv.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;

class OgLogo {
    private static final int DEFAULT_DURATION = 6000;
	private static Dialog logoDialog;

	static void show(Activity androidActivity) {
		show(DEFAULT_DURATION, androidActivity);
	}

	static void show(int durationShowTime, final Activity androidActivity) {
		// Posting through the main looper lets any thread call show, since the dialog is then
		// built and dismissed on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				showlogo(androidActivity);
			}
		});

		// The delay counts from this post, not from when the dialog appears.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				close();
			}
		}, durationShowTime);
	}

	private static void showlogo(final Activity androidActivity) {
		// Key presses go on to the activity, so its key handling keeps working while the logo
		// covers the screen.
		logoDialog = new Dialog(androidActivity) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return androidActivity.onKeyDown(keyCode, event);
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				return androidActivity.onKeyUp(keyCode, event);
			}
		};
		logoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		logoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ImageView imgView = new ImageView(androidActivity);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT));

		// If the asset cannot be read, the error is printed and the dialog still opens with an
		// empty image.
		Bitmap logo = null;
		try {
			logo = OgQRCoder.decodeAsset(androidActivity, "logo.png");
			imgView.setImageBitmap(logo);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		logoDialog.setContentView(imgView);
		Window dialogWindow = logoDialog.getWindow();

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		DisplayMetrics dm = androidActivity.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		p.height = screenHeight;// 高度设置为屏幕高度

		p.width = screenWidth;// 宽度设置为屏幕宽度
		dialogWindow.setAttributes(p);
		logoDialog.show();
	}

	private static void close() {
		if (logoDialog != null) {
			// The field is cleared after dismiss so that a second close does nothing.
			logoDialog.dismiss();
			logoDialog = null;
		}
	}

}
