/*
 * Shows one scanned page in a CropOverlayView and carries out the edits that EditScanActivity asks
 * for, while the activity's ClipInfo for this page's position holds the state that outlives the
 * fragment. Crop corners are read from that ClipInfo on creation and written back on every change.
 * Rotation, filters and reset each save a new image in the scanner folder under the app's external
 * files directory. Each then points clipFilePath at that image and deletes the previous edited
 * copy, never the source file.
 */
package com.lanlevio.tools.scanner.scanlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lanlevio.tools.BaseFragment;
import com.lanlevio.tools.R;
import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.scanner.utils.ImageUtils;
import com.lanlevio.tools.scanner.utils.PdfUtils;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class EditFragment extends BaseFragment {

    ImageView imageView;
    CropOverlayView cropOverlayView;
    String filePath;
    int position;
    /**
     * Base image that filters and reset start from. It is loaded in onCreateView and replaced only
     * by a saved rotation, so a filtered result is shown and saved but never becomes the base.
     */
    Bitmap bitmap;

    boolean autoClip;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_edit_layout, container, false);
        imageView = view.findViewById(R.id.img);
        cropOverlayView = view.findViewById(R.id.crop);
        filePath = getArguments().getString("file_path");
        position = getArguments().getInt("position");
        autoClip = getArguments().getBoolean("autoClip");
        // A page rebuilt after a sort gets back the corners that its ClipInfo holds.
        Point[] clipPoints = ((EditScanActivity) getActivity()).getClipInfo(position).clipPoints;
        // Corners are stored under this fragment's fixed position, so the activity's list index
        // must still match it; that is why the activity rebuilds its adapter after sorting or
        // deleting.
        cropOverlayView.setClipPointListener(new CropOverlayView.ClipPointListener() {
            @Override
            public void clipChange(Point[] clipPoints) {
                ((EditScanActivity) getActivity()).upDataClipInfo(clipPoints, position);
            }
        });
        bitmap = PdfUtils.getBitmap(filePath);
        cropOverlayView.setImageToCrop(bitmap);
        if (!autoClip)
            cropOverlayView.setFullImgCrop();
        // Applied after any full-image crop so saved corners take precedence; null means this
        // page's corners were never changed.
        if (clipPoints != null)
            cropOverlayView.setCropPoints(clipPoints);
        return view;
    }

    /**
     * Rotates the latest edited copy, or the source when there is none. On the first rotation
     * clipFilePath is empty, so the source is read, file A is saved and nothing is deleted; the
     * second rotation reads A, saves B and deletes A.
     */
    public void rotateImage() {
        EditScanActivity.ClipInfo clipInfo = ((EditScanActivity) getActivity()).getClipInfo(position);
        String preFile = clipInfo.clipFilePath;
        if (TextUtils.isEmpty(preFile)) {
            preFile = clipInfo.sourceFilePath;
        }
        String newFile = saveToSDCard(preFile);
        if (!TextUtils.isEmpty(newFile) && new File(newFile).exists()) {
            // Re-read instead of reusing preFile, because preFile may hold the source path, which
            // must not be deleted.
            preFile = clipInfo.clipFilePath;
            clipInfo.clipFilePath = newFile;
            if (!TextUtils.isEmpty(preFile))
                new File(preFile).delete();
        }
    }

    /**
     * Rotates the image at the given path by 90 degrees and saves it to the scanner folder.
     *
     * @return the path of the saved file, or an empty string if nothing was saved.
     */
    public String saveToSDCard(String path) {
        Bitmap mBitmap = null;
        String strFileName = "";
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        mBitmap = BitmapFactory.decodeFile(path, options);
        if (mBitmap == null) return strFileName;
        Matrix matrix = new Matrix();
        // Turns the image about its centre; createBitmap fits the output to the rotated bounds, so
        // a 3000x4000 image comes out 4000x3000.
        matrix.setRotate(90, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);
        Bitmap rotatedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                matrix, false);
        try {
            String dir = ToolApp.toolApp.getExternalFilesDir(null).getAbsolutePath() + "/scanner";
            strFileName = ImageUtils.saveToFile(dir, true, rotatedBitmap, 100);
            // Later filters and resets start from the rotated image, once it is saved.
            bitmap = rotatedBitmap;
            cropOverlayView.setImageBitmap(rotatedBitmap);
            cropOverlayView.setFullImgCrop();
        } catch (Exception e) {
        }
        // A 90 degree matrix makes createBitmap return a new bitmap, so recycling the decoded one
        // leaves the new base intact.
        mBitmap.recycle();

        return strFileName;
    }

    /**
     * Saves the base bitmap again as a fresh edited copy, which drops any filter but keeps
     * rotations already applied to the base.
     */
    public void resetLvJing() {
        if (bitmap == null)return;
        EditScanActivity.ClipInfo clipInfo = ((EditScanActivity) getActivity()).getClipInfo(position);
        try {
            String dir = ToolApp.toolApp.getExternalFilesDir(null).getAbsolutePath() + "/scanner";
            String newFile = ImageUtils.saveToFile(dir, true, bitmap, 100);
            cropOverlayView.setImageBitmap(bitmap);
            String preFile = clipInfo.clipFilePath;
            clipInfo.clipFilePath = newFile;
            if (!TextUtils.isEmpty(preFile) && new File(preFile).exists())
                new File(preFile).delete();
        } catch (Exception e) {

        }
    }

    /**
     * Works from the base bitmap, not the image on screen, so filters do not stack: brightness
     * followed by grayscale gives a grayscale of the base.
     */
    public void lvjing(GPUImageFilter gpuImageFilter) {
        if (bitmap == null)return;
        EditScanActivity.ClipInfo clipInfo = ((EditScanActivity) getActivity()).getClipInfo(position);
        GPUImage gpuImage = new GPUImage(getActivity());
        gpuImage.setImage(bitmap);
        gpuImage.setFilter(gpuImageFilter);
        Bitmap newBit = gpuImage.getBitmapWithFilterApplied();
        try {
            String dir = ToolApp.toolApp.getExternalFilesDir(null).getAbsolutePath() + "/scanner";
            String newFile = ImageUtils.saveToFile(dir, true, newBit, 100);
            cropOverlayView.setImageBitmap(newBit);
            String preFile = clipInfo.clipFilePath;
            clipInfo.clipFilePath = newFile;
            if (!TextUtils.isEmpty(preFile) && new File(preFile).exists())
                new File(preFile).delete();
        } catch (Exception e) {

        }
    }

    /**
     * The local bitmap hides the field, so the cropped result is only displayed; the base, the
     * saved file and ClipInfo stay unchanged.
     */
    public void clip() {
        Bitmap bitmap = cropOverlayView.crop();
        cropOverlayView.setImageBitmap(bitmap);
    }
}
