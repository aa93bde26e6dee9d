package com.orange.tv.tvcontrol.res;

import com.orange.res.SoundRes;

/**
 * 
 * 游戏可联网的音效音乐资源文件
 */
public class TVControlSoundRes {
	private static String soundBasePath;
	/**
	 * 设置音乐文件的路径
	 * @param basePath 音乐资源的相对路径
	 */
	public static void setBasePath(String basePath){
	    soundBasePath = basePath;
	}
	
	/**
	 * @param pKey 用此key来播放音乐
	 * @param pSoundFileName 音乐的资源路径
	 */
	public static void loadSound(String pKey, String pSoundFileName) {
	    SoundRes.loadSoundFromPath(pKey, getSoundResPath()+pSoundFileName);
	}
	
	/**
     * 音乐、音效的相对路径
     * @return    assets目录下的音效路径
     */
    private static String getSoundResPath(){
        return TVControlResConstants.getControlResDirPath()+"/"+soundBasePath;
    }
	
    
    /**
     * 加载音乐资源
     * @param key 音乐实例化的key即音乐的资源路径
     */
    public static void loadSound(String key){
        loadSound(key, key);
    }
}
