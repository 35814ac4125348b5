package com.lanlevio.tools.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanlevio.tools.ToolApp;

public class MateUtils {

    /**
     * The value of the manifest's application meta-data entry, or null when it is absent.
     */
    public static String getAPPMetaData(String key) {
        try {
            ApplicationInfo info = ToolApp.toolApp.getPackageManager()
                    .getApplicationInfo(ToolApp.toolApp.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
