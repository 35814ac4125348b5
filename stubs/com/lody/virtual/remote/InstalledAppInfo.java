/*
 * Stand-in for VirtualApp (com.lody.virtual), which cannot be had here: a package in the copy
 * host and the virtual users it is installed in.
 */
package com.lody.virtual.remote;

import java.util.Collection;

public class InstalledAppInfo {
    public final String packageName;
    private final int[] installedUsers;

    public InstalledAppInfo(String packageName, Collection<Integer> users) {
        this.packageName = packageName;
        installedUsers = users.stream().mapToInt(Integer::intValue).sorted().toArray();
    }

    /** The users, lowest first. */
    public int[] getInstalledUsers() {
        return installedUsers.clone();
    }
}
