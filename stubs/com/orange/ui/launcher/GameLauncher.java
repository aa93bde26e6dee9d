package com.orange.ui.launcher;

import android.app.Activity;
import android.os.Bundle;

import com.orange.engine.device.Device;

/**
 * Stand-in for the game engine's launcher (the engine is not rebuilt): the game's Activity. When
 * created it becomes the context of the engine's file manager; Destroy() finishes it.
 */
public abstract class GameLauncher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Device.getDevice().getFileManage().setContext(this);
	}

	public void Destroy() {
		finish();
	}
}
