package com.lanlevio.tools.transfer.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lanlevio.tools.transfer.core.entity.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    /**
     * Every file on the external storage whose name ends in one of the extensions, marked with
     * the given file type.
     */
    public static List<FileInfo> getSpecificTypeFiles(Context context, int fileType, String[] extensions) {
        List<FileInfo> found = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), fileType, extensions, found);
        return found;
    }

    private static void collect(File dir, int fileType, String[] extensions, List<FileInfo> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, fileType, extensions, found);
                continue;
            }
            for (String extension : extensions) {
                if (file.getName().toLowerCase(Locale.ROOT).endsWith(extension)) {
                    FileInfo info = new FileInfo();
                    info.setFilePath(file.getAbsolutePath());
                    info.setFileSize(file.length());
                    info.setFileType(fileType);
                    found.add(info);
                    break;
                }
            }
        }
    }

    /**
     * The name, icon, version and package of an APK file; a file that is no readable APK keeps
     * its file name.
     */
    public static ApkInfos getApkInfo(Context context, String apkPath) {
        ApkInfos apkInfos = new ApkInfos();
        apkInfos.name = new File(apkPath).getName();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            apkInfos.name = appInfo.loadLabel(pm).toString();
            apkInfos.icon = appInfo.loadIcon(pm);
            apkInfos.version = packageInfo.versionName;
            apkInfos.packageName = packageInfo.packageName;
        }
        return apkInfos;
    }

    /**
     * A byte count for people to read, such as "1.5 MB".
     */
    public static String getFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
