/*
 * A holder for one app's cache entry. Only packgeName and cacheSize can be read back; appName,
 * icon and checked have setters only.
 */
package com.lanlevio.tools.clean.model;

import android.graphics.drawable.Drawable;

/**
 * An app's cache as the cleaner counts it.
 */
public class CacheInfo {
    private String appName;
    private String packgeName;
    private Drawable icon;
    /**
     * The size as the caller sets it.
     */
    private long cacheSize;
    private boolean checked;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackgeName() {
        return packgeName;
    }

    public void setPackgeName(String packgeName) {
        this.packgeName = packgeName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
