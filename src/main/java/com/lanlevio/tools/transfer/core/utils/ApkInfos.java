/*
 * Describes one app package by its path, icon, name, version, package name and size, with a
 * selection flag that starts true.
 */
package com.lanlevio.tools.transfer.core.utils;

import android.graphics.drawable.Drawable;

public class ApkInfos {
    public String path;
    public Drawable icon;
    public String name;
    public String version;
    public String packageName;
    public long size;
    public boolean isSelected =true;
}
