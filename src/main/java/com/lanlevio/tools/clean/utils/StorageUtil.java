package com.lanlevio.tools.clean.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.lanlevio.tools.clean.model.SDCardInfo;

/**
 * Total and free space of the phone's data partition and of the SD card.
 */
public class StorageUtil {

    /**
     * The SD card's space, or null when none is mounted.
     */
    public static SDCardInfo getSDCardInfo() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return spaceOf(Environment.getExternalStorageDirectory().getPath());
    }

    public static SDCardInfo getSystemSpaceInfo(Context context) {
        return spaceOf(Environment.getDataDirectory().getPath());
    }

    private static SDCardInfo spaceOf(String path) {
        StatFs stat = new StatFs(path);
        SDCardInfo info = new SDCardInfo();
        info.total = stat.getTotalBytes();
        info.free = stat.getAvailableBytes();
        return info;
    }
}
