/*
 * Shows a full-screen dialog whose image is bg1.png with an 820x620 foreground drawn over its
 * top-left corner. The foreground is a bitmap set through setUserBitMap or, when none is set, the
 * 820x620.png asset, cached after its first load. Each showPromotion first closes the previous
 * dialog, so the static field tracks only one; decodeAsset also serves OgLogo.
 */
package com.orange.tv.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class OgQRCoder {

	private static Dialog erWeiMaDialog;

	public static void showPromotion(final Activity androidActivity) {

		Bitmap bmp =null;

		// The old dialog is dismissed before its reference is replaced.
		closePromotion();
		erWeiMaDialog = new Dialog(androidActivity) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return androidActivity.onKeyDown(keyCode, event);
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				return androidActivity.onKeyUp(keyCode, event);
			}
		};
		erWeiMaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		erWeiMaDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ImageView imgView = new ImageView(androidActivity);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT));

		try {
			Bitmap bg1 = decodeAsset(androidActivity, "bg1.png");
			// The default foreground is loaded once and reused on later calls.
			if (userBitMap == null) {
				userBitMap = decodeAsset(androidActivity, "820x620.png");
			}
			// On an IOException bmp stays null, and a background that decodes to null also yields
			// null, so the dialog then opens with no image.
			bmp = toConformBitmap(bg1, userBitMap);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		imgView.setImageBitmap(bmp);

		erWeiMaDialog.setContentView(imgView);
		Window dialogWindow = erWeiMaDialog.getWindow();

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		DisplayMetrics dm = androidActivity.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		p.height = screenHeight;// 高度设置为屏幕高度

		p.width = screenWidth;// 宽度设置为屏幕宽度

		dialogWindow.setAttributes(p);
		erWeiMaDialog.show();

	}

	public static void closePromotion() {
		if (erWeiMaDialog != null) {
			erWeiMaDialog.dismiss();
			erWeiMaDialog = null;
		}
	}

	/**
	 * Foreground for showPromotion; setUserBitMap stores only bitmaps of exactly 820 by 620
	 * pixels.
	 */
	private static Bitmap userBitMap;

	public static void setUserBitMap(Activity androidActivity,String assetsPath) throws IOException {
		Bitmap bitMap = decodeAsset(androidActivity, assetsPath);
		// E.g. an 820x620 image replaces the foreground, while an 800x600 one is refused with a
		// message and the old foreground is kept.
		if (bitMap.getWidth() == 820 && bitMap.getHeight() == 620) {
			userBitMap = bitMap;
		}
		else {
			System.err.println("用户自定义图片不符合规范。设置失败！");
		}

	}

	// 读assets里的图片，读完关闭流
	static Bitmap decodeAsset(Activity androidActivity, String assetsPath) throws IOException {
		InputStream in = androidActivity.getAssets().open(assetsPath);
		// The finally block closes the asset stream whether decoding returns or throws.
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	// 合并两张图片
	private static Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
		if (background == null) {
			return null;
		}
		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		int fgWidth = foreground.getWidth();// 820
		int fgHeight = foreground.getHeight();// 620

		
		// The result takes the background's size, so any part of the 820x620 overlay past the
		// background's edges is cut off.
		Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newbmp);
		cv.drawBitmap(background, 0, 0, null);// 在 0，0坐标开始画入bg
		cv.drawBitmap(foreground, 0, 0, null);// 在 0，0坐标开始画入fg ，可以从任意位置画入
		// The save is restored at once, leaving the canvas state as it was.
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();
		return newbmp;
	}

}
