/*
 * Sets up the TV-side game server for an Android activity and later sends it the control package
 * stored in assets. The constructor only stores the activity and config. create() shows the logo,
 * checks that the control zip exists, collects the package name, device model and control version,
 * then starts TVseverClient with a joined identity string and registers a system listener. The
 * instance is stored in the static ogTVGame only after every step succeeds.
 */
package com.orange.tv.main;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.orange.tv.gamelauncher.TVConfig;
import com.orange.tv.server.TVseverClient;

import java.io.IOException;
import java.io.InputStream;

import org.jboss.netty.channel.Channel;

public class OgTVGame {
	private Activity androidActivity;
	private TVConfig tvConfig;

	private String packageName;
	private String deviceName;
	private String versionCode;

	/**
	 * Asset-relative path of the control package, opened both by the startup check and by every
	 * send.
	 */
	private static String CONTROL_ZIP_FILE_PATH = "control/control.zip";
	
	/**
	 * Name the zip is sent under, separate from its asset path.
	 */
	private static final String CONTROL_ZIP_FILE_NAME = "control.zip";

	/**
	 * Separator placed after each field of the identity string passed to TVseverClient.init.
	 */
	public static final String splitStr = "%~";

	private static final int FILE_THREAD_NUM = 2;

	/**
	 * Assigned only at the end of create(...), so getOgTVGame returns null until a create call has
	 * finished without throwing.
	 */
	static OgTVGame ogTVGame;


	static OgTVGame getOgTVGame() {
		return ogTVGame;
	}

	/**
	 * Order matters: the asset check fails with OgTVGameInitException before any server starts,
	 * and initAppInfo must fill the fields that initServer reads.
	 */
	public void create(int fileThreadNum, boolean startUdpServer)
			throws Exception {
		OgLogo.show(androidActivity);
		checkControlZipFile();
		initAppInfo();
		initServer(fileThreadNum, startUdpServer);
		ogTVGame = this;
		System.out.println("成功创建TV服务器");
	}

	/**
	 * Defaults to two file threads and no UDP server.
	 */
	public void create() throws Exception {
		create(FILE_THREAD_NUM, false);
	}

	public void create(boolean startUdpServer) throws Exception {
		create(FILE_THREAD_NUM, startUdpServer);
	}

	public OgTVGame(Activity androidActivity, TVConfig tvConfig)
			throws OgTVGameInitException {
		if (androidActivity == null)
			throw new OgTVGameInitException("传入的Activity对象为空");
		if (tvConfig == null)
			throw new OgTVGameInitException("传入的TVConfig对象为空");
		this.androidActivity = androidActivity;
		this.tvConfig = tvConfig;
	}

	private void initAppInfo() {
		packageName = androidActivity.getPackageName();
		deviceName = Build.MODEL;
		// Appending "" turns the numeric control version into a string.
		versionCode = tvConfig.getControlVersionCode() + "";
	}

	private void checkControlZipFile() throws OgTVGameInitException {
		try {
			// The stream is opened and closed at once, only to prove the asset exists.
			InputStream fis = androidActivity.getAssets().open(
					CONTROL_ZIP_FILE_PATH);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new OgTVGameInitException("control资源包初始化错误，路径指定为assets目录下"
					+ CONTROL_ZIP_FILE_PATH);
		}
	}

	private void initServer(int fileThreadNum, boolean startUdpServer)
			throws Exception {
		PackageInfo pi = androidActivity.getPackageManager().getPackageInfo(
				packageName, 0);
		String labelName = pi.applicationInfo.loadLabel(
				androidActivity.getPackageManager()).toString();

		// Example with model M, package p, version 3 and label L: "M%~p%~3%~L%~27459%~"; every
		// field, the last included, is followed by the separator.
		TVseverClient.init(deviceName + splitStr + packageName + splitStr
				+ versionCode + splitStr + labelName + splitStr
				+ OgTVSDKConfig.OGTVSDK_VERSION + splitStr, fileThreadNum, startUdpServer);
		
		// The listener gets this instance so it can reach the send methods.
		TVseverClient.setSystemListener(new OgTVGameSystemListener(this));
	}

	void sendControlZipFile(int deviceId) {
		sendFile(deviceId, CONTROL_ZIP_FILE_NAME, CONTROL_ZIP_FILE_PATH);
	}

	/**
	 * An IOException while opening the asset is printed and swallowed, so the caller sees no
	 * failure; this method does not close the stream it hands on.
	 */
	private void sendFile(int deviceId, String fileName, String filePath) {
		try {
			InputStream fis = androidActivity.getAssets().open(filePath);
			System.out.println("sendFile.deviceID=" + deviceId + ",filePath="
					+ filePath + ",fis=" + fis);
			TVseverClient.sendFile(deviceId, fileName, fis);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike sendFile, a failure to open the asset propagates to the caller.
	 */
	void sendControlZipByHttp(Channel channel) throws Exception {
		HttpFileManager.sendFile(channel, CONTROL_ZIP_FILE_NAME, androidActivity
				.getAssets().open(CONTROL_ZIP_FILE_PATH));
	}

	private void sendVersionMessage(int deviceID) {
		StringBuffer sb = new StringBuffer();
		// serverName carries the device model, not a server name.
		sb.append("TVGameLauncher,packageName=").append(packageName)
				.append(",serverName=").append(deviceName)
				.append(",versionCode=").append(versionCode);
		System.out.println("sendVersionMessage.body=" + sb);
		TVseverClient.sendMessage(deviceID, sb.toString());
	}
}
