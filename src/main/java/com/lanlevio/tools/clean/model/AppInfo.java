/*
 * A plain holder for one installed app. SoftwareAdapter reads its icon, name, version, install
 * time and selected flag, and writes selected from the row's check box.
 */
package com.lanlevio.tools.clean.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the app manager lists it; selected marks it for uninstalling.
 */
public class AppInfo {
    private Drawable appIcon;
    private String appName;
    /**
     * Has both a getter and a setter, but nothing in this class uses it.
     */
    private String packname;
    private String version;
    /**
     * In milliseconds, as SoftwareAdapter formats it with DateFormat.
     */
    private long installTime;
    /**
     * uid and inRom have setters but no getters, so nothing in this class reads them back.
     */
    private int uid;
    private boolean userApp;
    private boolean inRom;
    /**
     * Starts false; the adapter's check box changes it.
     */
    private boolean selected;

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isUserApp() {
        return userApp;
    }

    public void setUserApp(boolean userApp) {
        this.userApp = userApp;
    }

    public void setInRom(boolean inRom) {
        this.inRom = inRom;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
