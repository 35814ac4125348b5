package com.lanlevio.tools.copy.home.models;

import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * A copy of an app: the package, the virtual user it lives in, and its label and icon. Two are
 * equal when package and user match.
 */
public class AppData {
    private final String packageName;
    private final int userId;
    private final String name;
    private final Drawable icon;
    public boolean isFirstOpen;

    public AppData(String packageName, int userId, String name, Drawable icon) {
        this.packageName = packageName;
        this.userId = userId;
        this.name = name;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppData)) return false;
        AppData that = (AppData) o;
        return userId == that.userId && Objects.equals(packageName, that.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, userId);
    }
}
