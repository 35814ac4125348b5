package com.lanlevio.tools.scanner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.scanner.model.ScanLocalInfo;
import com.lanlevio.tools.scanner.scanlibrary.Cropper;
import com.lanlevio.tools.scanner.scanlibrary.EditScanActivity;
import com.lanlevio.tools.utils.DensityUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Objects;

public class PdfUtils {

    /**
     * Renders clips into a PDF, records it in scan history and returns its path, or "" if no file
     * was created.
     */
    public static String toPDF(List<EditScanActivity.ClipInfo> clipInfos, boolean twoSided){
        // 根据屏幕宽度确定页面大小
        WindowManager wm = (WindowManager) ToolApp.toolApp.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Pages are 2:3 portrait sized from the screen width, e.g. 1080 px wide gives 1620 px
        // high.
        int height = (int) (width * 3 / 2d);
        // In two-sided mode two clips share one page and an odd trailing clip is dropped, e.g. 5
        // clips give 2 pages.
        int count = clipInfos.size() / (twoSided ? 2 : 1);

        PdfDocument pdfDocument = new PdfDocument();


        File file = null;
        File thumbFile = null;
        String path = "";
        try {
            file = new File(ToolApp.toolApp.getExternalFilesDir(null), "scan/pdf/" + System.currentTimeMillis() +".pdf");
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }

            thumbFile = new File(ToolApp.toolApp.getExternalFilesDir(null), "scan/" + System.currentTimeMillis() + ".jpeg");

            FileOutputStream fos = new FileOutputStream(file);
            Bitmap bitmap1, bitmap2;
            Bitmap bitmap11, bitmap22;
            int i = 0;
            while (i < count) {
                int index1, index2;
                if (twoSided) {
                    index1 = i * 2;
                    index2 = i * 2 + 1;
                } else {
                    index1 = i;
                    index2 = -1;
                }
                bitmap2 = null;
                bitmap22 = null;
                try {
                    EditScanActivity.ClipInfo clipInfo1 = clipInfos.get(index1);
                    // A page that does not decode fails here, before its PDF page is started.
                    Bitmap bitmap = Objects.requireNonNull(getBitmap(clipInfo1), "page not decoded");
                    bitmap11 = bitmap;
                    bitmap1 = bitmap11;
                    // Without clip points the decoded bitmap is drawn as is, so bitmap1 and
                    // bitmap11 are the same object.
                    if (clipInfo1.clipPoints != null){
                        bitmap1 = Cropper.crop(bitmap11, clipInfo1.clipPoints);
                    }
                    if (index2 != -1){
                        EditScanActivity.ClipInfo clipInfo2 = clipInfos.get(index2);
                        bitmap = Objects.requireNonNull(getBitmap(clipInfo2), "page not decoded");
                        bitmap22 = bitmap;
                        bitmap2 = bitmap22;
                        if (clipInfo2.clipPoints != null){
                            bitmap2 = Cropper.crop(bitmap22, clipInfo2.clipPoints);
                        }
                    }
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, count).create();
                    PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                    Canvas canvas = page.getCanvas();

                    int bitmapWidth = bitmap1.getWidth();
                    int bitmapHeight = bitmap1.getHeight();

                    Paint textPaint = new Paint();
                    textPaint.setTextSize(DensityUtil.dp2px(14));
                    if (twoSided){
                        canvas.drawBitmap(bitmap1, (width - bitmapWidth) / 2, ((height - bitmapHeight * 2) / 2 - DensityUtil.dp2px(100)), textPaint);

                    }else{
                        canvas.drawBitmap(bitmap1, (width - bitmapWidth) / 2, (height - bitmapHeight) / 2, textPaint);
                    }
                    if (bitmap2 != null){
                        float bitmapWidth2 = bitmap2.getWidth();
                        canvas.drawBitmap(bitmap2, ((float) ((width - bitmapWidth2) / 2d)), ((height - bitmap2.getHeight() * 2) / 2 + bitmapHeight), textPaint);
                    }

                    String text = (i + 1) + "/" + count;
                    float textWidth = textPaint.measureText(text);
                    float x = (width - textWidth) / 2f;
                    int y = height - DensityUtil.dp2px(40);
                    canvas.drawText(text, x, y, textPaint);

                    pdfDocument.finishPage(page);

                    // A crop is a separate bitmap, so both are freed; otherwise the shared one is
                    // freed once.
                    if (bitmap11 != bitmap1){
                        bitmap11.recycle();
                        bitmap1.recycle();
                    }else{
                        bitmap11.recycle();
                    }

                    if (bitmap22 != null){
                        if (bitmap22 != bitmap2){
                            bitmap22.recycle();
                            bitmap2.recycle();
                        }else{
                            bitmap22.recycle();
                        }
                    }

                    i++;
                } catch (Exception e) {
                    Log.i("xiaoxiao", e.getMessage());
                    // A page that fails fails the export: no partial PDF is kept or recorded.
                    file.delete();
                    break;
                }
            }

            // The document is written once, with all its pages.
            pdfDocument.writeTo(fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.i("xiaoxiao", e.getMessage());
        } finally {
            // The path is kept whenever the file exists, so a PDF written with every page is
            // recorded in history.
            if (file != null && file.exists()){
                path = file.getAbsolutePath();
            }

            pdfDocument.close();

            if (!TextUtils.isEmpty(path)){
                // Same page arithmetic as count above.
                int fileSize = clipInfos.size();
                if (twoSided){
                    fileSize = fileSize / 2;
                }
                ScanLocalInfo info = new ScanLocalInfo(clipInfos, path, fileSize, System.currentTimeMillis(), twoSided);

                try
                {
                    // Reopens the written PDF to render page 0 as the thumbnail.
                    ParcelFileDescriptor fileDescriptor = ToolApp.toolApp.getContentResolver().openFileDescriptor(Uri.fromFile(new File(path)), "r");

                    PdfRenderer mPdfRenderer = new PdfRenderer(fileDescriptor);

                    // 用第一页生成缩略图
                    Bitmap thumbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    PdfRenderer.Page page = mPdfRenderer.openPage(0);
                    page.render(thumbBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                    try (FileOutputStream thumbOut = new FileOutputStream(thumbFile)) {
                        thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 75, thumbOut);
                    }
                    page.close();
                    mPdfRenderer.close();
                    fileDescriptor.close();

                    info.thumbPath = thumbFile.getAbsolutePath();
                }
                catch (Exception e)
                {
                    // 缩略图生成失败时不记录缩略图路径
                }

                // History is keyed by the PDF's absolute path with the info stored as JSON; commit
                // writes synchronously.
                ToolApp.toolApp.getSharedPreferences("scan_history", Context.MODE_PRIVATE)
                        .edit().putString(path, new Gson().toJson(info)).commit();
            }
        }

        return path;
    }

    /**
     * Prefers the clip file over the source; RGB_565 uses 2 bytes per pixel instead of 4 for
     * ARGB_8888. Returns null when decoding fails.
     */
    public static Bitmap getBitmap(EditScanActivity.ClipInfo clipInfo){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        String sourcePath = clipInfo.sourceFilePath;
        return BitmapFactory.decodeFile(!TextUtils.isEmpty(clipInfo.clipFilePath) ? clipInfo.clipFilePath : sourcePath, options);
    }

    public static Bitmap getBitmap(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(path, options);
    }

}
