package com.orange.tv.gamelauncher;

import com.orange.ui.launcher.GameLauncher;

/**
 * 类说明 游戏发射器 Android端 <br>
 */
public abstract class TVGameLauncher extends GameLauncher{

}
