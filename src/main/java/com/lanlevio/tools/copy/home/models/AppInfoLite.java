/*
 * Keeps three fields of an AppInfo and writes them to a Parcel so the value can move between
 * screens. writeToParcel and createFromParcel must keep the same order: packageName, path,
 * fastOpen.
 */
package com.lanlevio.tools.copy.home.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the copier needs of an app to install a copy of it, passed between screens.
 */
public class AppInfoLite implements Parcelable {
    public final String packageName;
    public final String path;
    public final boolean fastOpen;

    /**
     * info must be non-null; its fields are copied as they are.
     */
    public AppInfoLite(AppInfo info) {
        this(info.packageName, info.path, info.fastOpen);
    }

    private AppInfoLite(String packageName, String path, boolean fastOpen) {
        this.packageName = packageName;
        this.path = path;
        this.fastOpen = fastOpen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(path);
        // The boolean goes in as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (fastOpen ? 1 : 0));
    }

    public static final Creator<AppInfoLite> CREATOR = new Creator<AppInfoLite>() {
        @Override
        public AppInfoLite createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the order of the writes.
            return new AppInfoLite(in.readString(), in.readString(), in.readByte() != 0);
        }

        @Override
        public AppInfoLite[] newArray(int size) {
            return new AppInfoLite[size];
        }
    };
}
