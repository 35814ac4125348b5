/*
 * Stand-in for VirtualApp (com.lody.virtual), a host that runs copies of apps and cannot be had
 * here. It keeps one table of the packages installed in each virtual user, so that installing,
 * looking up, cleaning and uninstalling agree; it runs no copy itself.
 */
package com.lody.virtual.client.core;

import com.lody.virtual.remote.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class VirtualCore {
    private static final VirtualCore INSTANCE = new VirtualCore();
    private final Map<String, TreeSet<Integer>> installed = new TreeMap<>();

    public static VirtualCore get() {
        return INSTANCE;
    }

    public synchronized boolean installPackageAsUser(int userId, String packageName) {
        return installed.computeIfAbsent(packageName, p -> new TreeSet<>()).add(userId);
    }

    /** The package with the users it is installed in, or null when it is in none. */
    public synchronized InstalledAppInfo getInstalledAppInfo(String packageName, int flags) {
        TreeSet<Integer> users = installed.get(packageName);
        return users == null || users.isEmpty() ? null : new InstalledAppInfo(packageName, users);
    }

    public synchronized List<InstalledAppInfo> getInstalledApps(int flags) {
        List<InstalledAppInfo> apps = new ArrayList<>();
        for (String packageName : installed.keySet()) {
            InstalledAppInfo info = getInstalledAppInfo(packageName, flags);
            if (info != null) {
                apps.add(info);
            }
        }
        return apps;
    }

    public synchronized boolean uninstallPackageAsUser(String packageName, int userId) {
        TreeSet<Integer> users = installed.get(packageName);
        return users != null && users.remove(userId);
    }

    /** A copy's data is cleared; there is a copy to clean only where the package is installed. */
    public synchronized boolean cleanPackageData(String packageName, int userId) {
        TreeSet<Integer> users = installed.get(packageName);
        return users != null && users.contains(userId);
    }
}
