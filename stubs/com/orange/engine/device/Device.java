package com.orange.engine.device;

import com.orange.util.file.AndroidFileManage;

/**
 * Stand-in for the game engine's device (the engine is not rebuilt): one instance holding the
 * file manager.
 */
public class Device {

	private static final Device device = new Device();

	private AndroidFileManage fileManage = new AndroidFileManage();

	public static Device getDevice() {
		return device;
	}

	public AndroidFileManage getFileManage() {
		return fileManage;
	}
}
