package com.lanlevio.tools.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lanlevio.tools.scanner.utils.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Writes the bitmap to filePath (PNG for a .png name, JPEG otherwise) and adds it to the
     * gallery. A failed write leaves no file and throws an unchecked exception.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String filePath, String fileName) {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        Bitmap.CompressFormat format = fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            file.delete();
            throw new UncheckedIOException(e);
        }
        ImageUtils.saveImageToGallery(context, bitmap);
    }

    /**
     * The media store's content address of an image file, or the app's FileProvider address for
     * a file that the store does not hold.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String path = imageFile.getAbsolutePath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getLong(0)));
            }
        }
        return FileProvider.getUriForFile(context, "com.lanlevio.tools.fileProvider", imageFile);
    }

    /**
     * Copies an asset to outFilePath; a missing asset copies nothing.
     */
    public static void copyBigDataToSD(Context context, String outFilePath, String assetName) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(outFilePath)) {
            copy(in, out);
        } catch (IOException e) {
            new File(outFilePath).delete();
        }
    }

    /**
     * Extracts every entry of the zip file into outDir.
     */
    public static void unzip(String zipFile, String outDir) throws IOException {
        File root = new File(outDir);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(zip, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
