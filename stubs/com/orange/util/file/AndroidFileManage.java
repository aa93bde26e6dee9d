package com.orange.util.file;

import android.content.Context;

/**
 * Stand-in for the game engine's Android file manager (the engine is not rebuilt): holds the
 * launcher Activity as its context.
 */
public class AndroidFileManage {

	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
