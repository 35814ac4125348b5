package com.lanlevio.tools.copy.home.models;

import android.graphics.drawable.Drawable;

/**
 * An app on the phone that can be copied.
 */
public class AppInfo {
    public String packageName;
    public String path;
    public boolean fastOpen;
    public CharSequence name;
    public Drawable icon;
    public String firstLetter;
}
