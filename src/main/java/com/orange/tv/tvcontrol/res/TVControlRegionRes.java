/*
 * Loads texture atlases by name, resolving them against the control assets directory.
 */
package com.orange.tv.tvcontrol.res;

import com.orange.res.RegionRes;

/**
 * 图集资源
 * 
 * 
 */
public class TVControlRegionRes {
	
	public static void loadTextures(String ...path){
	    RegionRes.loadTexturesFromPath(path , TVControlResConstants.getControlResDirPath());
	}
}
