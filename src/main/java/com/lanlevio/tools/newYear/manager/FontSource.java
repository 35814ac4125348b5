/*
 * Scans the app's private files/fonts directory and wraps each .ttf file as a FontModel holding
 * its file name and absolute path. Two fonts are excluded by exact name. If the directory does not
 * exist, the list comes back empty.
 */
package com.lanlevio.tools.newYear.manager;

import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.newYear.model.FontModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontSource {

    private List<FontModel> fonts = new ArrayList<>();

    /**
     * Results are appended to the field, so a second call on the same instance would add every
     * font again.
     */
    public  List<FontModel> getFonts(){

        File file = new File(getFontsDir());
        if(file.exists()){
            File[] files = file.listFiles();
            if(files.length != 0){
                for (int i = 0;i<files.length;i++){
                    File f = files[i];
                    if(f.getAbsolutePath().endsWith(".ttf")){
                        if(!f.getName().equals("思源黑体.ttf") && !f.getName().equals("思源宋体.ttf"))
                        fonts.add(new FontModel(f.getName(),f.getAbsolutePath()));
                    }
                }
            }
        }
        return fonts;
    }

    public static String getFontsDir(){
        return ToolApp.toolApp.getFilesDir().getAbsolutePath() + "/fonts";
    }
}
