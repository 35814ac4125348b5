/*
 * Saves a Bundle by flattening it into a Parcel and writing the bytes to a file in the app's files
 * folder, and reads it back the same way. Write, read and delete all resolve the name against that
 * folder, so they must use the same name.
 */
package com.lanlevio.tools.browser;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Keeps a bundle in a file of the app's files folder.
 */
public class BundleUtils {

    public static void writeBundleToStorage(Context context, Bundle bundle, String fileName) {
        // The Parcel comes from the platform's pool and is recycled in finally on every path.
        Parcel parcel = Parcel.obtain();
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            bundle.writeToParcel(parcel, 0);
            out.write(parcel.marshall());
        } catch (IOException e) {
            // A failed write deletes the file, so a later read finds nothing instead of partial
            // bytes.
            deleteBundleInStorage(context, fileName);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The stored bundle, or null when there is none or it cannot be read.
     */
    public static Bundle readBundleFromStorage(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end, so it is rewound before reading.
            parcel.setDataPosition(0);
            // This class's loader is used to rebuild Parcelable values held in the bundle.
            return parcel.readBundle(BundleUtils.class.getClassLoader());
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public static void deleteBundleInStorage(Context context, String fileName) {
        new File(context.getFilesDir(), fileName).delete();
    }
}
