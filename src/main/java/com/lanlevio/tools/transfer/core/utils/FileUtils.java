package com.lanlevio.tools.transfer.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.transfer.core.entity.FileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    /** The files chosen to send, in the order chosen. */
    private static final List<FileInfo> SELECTED = new ArrayList<>();

    public static List<FileInfo> getFileInfoMap() {
        return SELECTED;
    }

    public static boolean isExist(FileInfo info) {
        return SELECTED.contains(info);
    }

    public static void addFileInfo(FileInfo info) {
        if (!SELECTED.contains(info)) {
            SELECTED.add(info);
        }
    }

    public static void delFileInfo(FileInfo info) {
        SELECTED.remove(info);
    }

    /**
     * Makes the file that a received file is written to, in the app's "transfer" folder under the
     * sender's file name, and points the info at it.
     */
    public static File gerateLocalFile(FileInfo info) {
        File dir = new File(ToolApp.toolApp.getExternalFilesDir(null), "transfer");
        dir.mkdirs();
        String name = info.getFileName() != null ? info.getFileName() : new File(info.getFilePath()).getName();
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, i + "_" + name);
        }
        info.setFilePath(file.getAbsolutePath());
        return file;
    }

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
                    info.setFileName(file.getName());
                    info.setFileSize(file.length());
                    info.setSizeDesc(getFileSize(file.length()));
                    info.setFileType(fileType);
                    info.setCreateTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(file.lastModified())));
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
