/*
 * Singleton wrapper that vibrates the phone through Android's Vibrator service.
 * initAndroidVibratorHelper must run first, taking the device's context as an Activity, before
 * Helper or getInstent are used.
 */
package com.orange.tv.tools;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

import com.orange.engine.device.Device;
import com.orange.util.file.AndroidFileManage;

/**
 * Android手机震动
 * 
 */
public class AndroidVibratorHelper {
	private Vibrator vib;
	private Activity mainActivity;
	private static AndroidVibratorHelper mAndroidVibratorHelper;

	public static AndroidVibratorHelper getInstent() {
		return mAndroidVibratorHelper;
	}

	public static void initAndroidVibratorHelper() {
		mAndroidVibratorHelper = new AndroidVibratorHelper();

		mAndroidVibratorHelper.mainActivity = (Activity) ((AndroidFileManage) Device.getDevice()
				.getFileManage()).getContext();
	}

	private AndroidVibratorHelper() {

	}

	public static void Helper(long[] pattern, boolean isRepeat) {
		mAndroidVibratorHelper.vib = (Vibrator) mAndroidVibratorHelper.mainActivity
				.getSystemService(Service.VIBRATOR_SERVICE);

		// A repeat index of 1 makes Android loop the pattern from its second entry, while -1 plays
		// it once.
		mAndroidVibratorHelper.vib.vibrate(pattern, isRepeat ? 1 : -1);
	}
}
