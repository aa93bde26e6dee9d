/*
 * Builds resource paths from a root folder and a per-game folder that initControlPath sets; every
 * getter reads the latest values.
 */
package com.orange.tv.tvcontrol.res;

public class TVControlResConstants {
    
    public static final String TV_CONTROL_PATH = "oge-tv";
    
    /**
     * 资源的顶层路径
     * 即：\media\emulated\0
     *     \sdcard
     *     \assets   等
     */
    private static String rootPath = "";
    
    
    private static String controlPath = "";
    
    
    /**
     * 初始化TVControlResConstant这一层的路径
     * 
     * @param controlPath
     *            该游戏的图片、字体、音乐等资源的相对路径<br>
     *            例如：<br>
     *            "mygame/"
     * @param rootPath
     *            该游戏资源的顶层路径
     * 
     */
    public static void initControlPath(String controlPath,String rootPath){
        TVControlResConstants.controlPath = controlPath;
        TVControlResConstants.rootPath = rootPath;
    }
    
    /**
     * 游戏下Assets文件夹的绝对路径，手机上加载图片、字体和音乐都使用此路径
     * @return 绝对路径
     */
    public static String getControlResDirPath(){
        return getControlDirPath() + "assets/";
    }

    /**
     * 获取TV-Control这一层的路径名：
     * @return  rootPath/oge-tv/controlPath/
     */
    public static String getControlDirPath()
    {
        // With rootPath "/sdcard" and controlPath "game", this yields "/sdcard/oge-tv/game/", and
        // getControlResDirPath then returns "/sdcard/oge-tv/game/assets/". A controlPath that
        // already ends in "/" produces a doubled slash.
        return rootPath + "/" + TV_CONTROL_PATH + "/" + controlPath + "/";
    }

}
