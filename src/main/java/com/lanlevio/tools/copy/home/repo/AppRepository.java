/*
 * Builds AppInfo lists for the copier from two sources: the packages installed on the phone and
 * the APK archives in one folder. Each public query runs its scan through VUiKit's deferred
 * manager and returns a promise. Both queries end in convertPackageInfoToAppData, which filters
 * the packages and fills the entries.
 */
package com.lanlevio.tools.copy.home.repo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanlevio.tools.copy.abs.ui.VUiKit;
import com.lanlevio.tools.copy.home.models.AppInfo;

import org.jdeferred.Promise;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps on the phone, or in APK files of a folder, as the copier lists them.
 */
public class AppRepository implements AppDataSource {
    private final Context context;

    public AppRepository(Context context) {
        this.context = context;
    }

    /** The user's apps, without the system's and without this one. */
    @Override
    public Promise<List<AppInfo>, Throwable, Void> getInstalledApps(Context context) {
        // Flags 0 asks for bare PackageInfo. Installed apps are marked fastOpen, and system apps
        // and this app are filtered out.
        return VUiKit.defer().when(() -> convertPackageInfoToAppData(context,
                context.getPackageManager().getInstalledPackages(0), true, false));
    }

    @Override
    public Promise<List<AppInfo>, Throwable, Void> getStorageApps(Context context, File from) {
        return VUiKit.defer().when(() -> {
            List<PackageInfo> packages = new ArrayList<>();
            // Only names ending in .apk are read. listFiles gives null for a folder that is
            // missing or unreadable, and that case is treated as an empty folder.
            File[] files = from.listFiles((dir, name) -> name.endsWith(".apk"));
            for (File file : files == null ? new File[0] : files) {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                // Archives the package manager cannot parse come back null and are skipped.
                if (info != null && info.applicationInfo != null) {
                    // Pointing both source paths at the archive lets loadLabel and loadIcon read
                    // its resources, and it makes the entry's path the APK file itself.
                    info.applicationInfo.sourceDir = file.getPath();
                    info.applicationInfo.publicSourceDir = file.getPath();
                    packages.add(info);
                }
            }
            // Archive entries are kept even when flagged as system apps, and they are not
            // fastOpen.
            return convertPackageInfoToAppData(context, packages, false, true);
        });
    }

    /**
     * Apps for the packages given. System apps and this app are left out unless includeSystem is
     * set; fastOpen marks copies that run from the host's own install.
     */
    public static List<AppInfo> convertPackageInfoToAppData(Context context, List<PackageInfo> packages,
                                                            boolean fastOpen, boolean includeSystem) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo packageInfo : packages) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // The skip comes before any label or icon is loaded, so filtered packages cost no
            // further work.
            if (!includeSystem && (context.getPackageName().equals(packageInfo.packageName)
                    || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.packageName = packageInfo.packageName;
            info.path = appInfo.sourceDir;
            info.fastOpen = fastOpen;
            info.name = appInfo.loadLabel(pm);
            info.icon = appInfo.loadIcon(pm);
            apps.add(info);
        }
        return apps;
    }
}
