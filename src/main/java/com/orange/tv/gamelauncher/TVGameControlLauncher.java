/*
 * Game launcher whose Destroy prints a trace line, tears down the static TVcontrolClient and only
 * then runs GameLauncher's own Destroy.
 */
package com.orange.tv.gamelauncher;

import com.orange.tv.client.TVcontrolClient;
import com.orange.ui.launcher.GameLauncher;

/**
 * 类说明  远控游戏（卷轴游戏）<br>
 */
public abstract class TVGameControlLauncher extends GameLauncher{
    
    @Override
    public void Destroy() {
    	System.out.println("TVGameControlLauncher.destory");
        TVcontrolClient.destory();//youxikongzhi
        super.Destroy();
    }
}
