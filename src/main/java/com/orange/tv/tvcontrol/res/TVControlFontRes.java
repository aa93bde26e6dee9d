/*
 * Creates a FreeType font generator for a font file inside the control assets directory given by
 * TVControlResConstants.
 */
package com.orange.tv.tvcontrol.res;

import com.orange.freetype.FreeTypeFontGenerator;

public class TVControlFontRes {
    
    
    public static FreeTypeFontGenerator getFreeTypeFontGenerator(String fileName){
        return new FreeTypeFontGenerator(TVControlResConstants.getControlResDirPath()+fileName, false);
    }

}
