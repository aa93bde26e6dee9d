package com.orange.tv.tvcontrol.res;

import com.orange.res.MusicRes;

/**
 * 
 * 游戏可联网的音乐资源文件
 */
public class TVControlMusicRes {
	private static String musiceBasePath;
	
	/**
	 * 设置音乐文件的路径
	 * 
	 * @param basePath
	 *            音乐资源的相对路径
	 */
	public static void setBasePath(String basePath) {
	    musiceBasePath = basePath;
	}

	/**
	 * 加载音乐资源
	 * @param key
	 *            音乐实例化的key
	 * @param pMusicFilePath
	 *            音乐资源的相对路径
	 */
	public static void loadMusic( String key,String pMusicFilePath) {
	    MusicRes.loadMusicFromPath(key, getMusiResPath() + pMusicFilePath);
	}
	
	private static String getMusiResPath() {
        return TVControlResConstants.getControlResDirPath() + "/" +musiceBasePath;
    }
	
	
	/**
     * 加载音乐资源
     * @param key 音乐实例化的key即音乐的资源路径
     */
    public static void loadMusic(String key) {
        loadMusic(key, key);
    }
}
