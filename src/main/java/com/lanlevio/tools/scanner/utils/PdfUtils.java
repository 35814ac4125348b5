/*
 * Builds a scanned-document PDF from clip images, one page per image or per front/back pair, on
 * pages as wide as the screen and one and a half times as tall. toPDF decodes each image through
 * getBitmap, crops it with its clip points, and draws it with a page counter. It then writes the
 * document to the app's external files. When that file exists afterwards, it renders the first
 * page into a JPEG thumbnail and stores the clip list, path, page count, time and mode as JSON in
 * the "scan_history" preferences, keyed by path. The result is that path, or an empty string.
 */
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
     * In two-sided mode entries are paired in order, with entry 2k as the front and 2k+1 as the
     * back. The finally block closes the document whether the export succeeds or fails.
     */
    public static String toPDF(List<EditScanActivity.ClipInfo> clipInfos, boolean twoSided){
        // 根据屏幕宽度确定页面大小
        WindowManager wm = (WindowManager) ToolApp.toolApp.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Portrait ratio: a 1080-pixel-wide screen gives 1080 x 1620 pages.
        int height = (int) (width * 3 / 2d);
        // Integer division, so five entries in two-sided mode give two pages and the fifth is not
        // used.
        int count = clipInfos.size() / (twoSided ? 2 : 1);

        PdfDocument pdfDocument = new PdfDocument();


        File file = null;
        File thumbFile = null;
        String path = "";
        try {
            // The name comes from the current time in milliseconds; the scan/pdf folder is created
            // below on first use.
            file = new File(ToolApp.toolApp.getExternalFilesDir(null), "scan/pdf/" + System.currentTimeMillis() +".pdf");
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }

            // Takes its own timestamp, so its name need not match the PDF's.
            thumbFile = new File(ToolApp.toolApp.getExternalFilesDir(null), "scan/" + System.currentTimeMillis() + ".jpeg");

            // Opening the stream creates the file empty; content arrives only through writeTo
            // after the loop.
            FileOutputStream fos = new FileOutputStream(file);
            Bitmap front, back;
            Bitmap frontDecoded, backDecoded;
            int i = 0;
            while (i < count) {
                int frontIndex, backIndex;
                if (twoSided) {
                    frontIndex = i * 2;
                    backIndex = i * 2 + 1;
                } else {
                    frontIndex = i;
                    backIndex = -1;
                }
                // Reset each pass so that on one-sided pages the back check below sees null.
                back = null;
                backDecoded = null;
                try {
                    EditScanActivity.ClipInfo frontInfo = clipInfos.get(frontIndex);
                    // A page that does not decode fails here, before its PDF page is started.
                    frontDecoded = Objects.requireNonNull(getBitmap(frontInfo), "page not decoded");
                    front = frontDecoded;
                    // Without clip points the decoded bitmap is drawn as is, so front and
                    // frontDecoded are the same object.
                    if (frontInfo.clipPoints != null){
                        front = Cropper.crop(frontDecoded, frontInfo.clipPoints);
                    }
                    if (backIndex != -1){
                        EditScanActivity.ClipInfo backInfo = clipInfos.get(backIndex);
                        backDecoded = Objects.requireNonNull(getBitmap(backInfo), "page not decoded");
                        back = backDecoded;
                        if (backInfo.clipPoints != null){
                            back = Cropper.crop(backDecoded, backInfo.clipPoints);
                        }
                    }
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, count).create();
                    PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                    Canvas canvas = page.getCanvas();

                    int bitmapWidth = front.getWidth();
                    int bitmapHeight = front.getHeight();

                    Paint textPaint = new Paint();
                    textPaint.setTextSize(DensityUtil.dp2px(14));
                    if (twoSided){
                        // Both halves are centred horizontally, and the front sits 100dp above the
                        // vertically centred pair: with 1080 x 1620 pages and a 1000 x 600 front,
                        // it starts at x 40 and y 210 minus 100dp.
                        canvas.drawBitmap(front, (width - bitmapWidth) / 2, ((height - bitmapHeight * 2) / 2 - DensityUtil.dp2px(100)), textPaint);

                    }else{
                        canvas.drawBitmap(front, (width - bitmapWidth) / 2, (height - bitmapHeight) / 2, textPaint);
                    }
                    if (back != null){
                        float backWidth = back.getWidth();
                        // The back starts where the unshifted front would end. A 600-pixel-tall
                        // back on that page starts at y (1620 - 1200) / 2 + 600 = 810, leaving a
                        // 100dp gap below a front of the same height.
                        canvas.drawBitmap(back, ((float) ((width - backWidth) / 2d)), ((height - back.getHeight() * 2) / 2 + bitmapHeight), textPaint);
                    }

                    // Counter text such as "2/5", centred horizontally with its baseline 40dp
                    // above the page bottom.
                    String text = (i + 1) + "/" + count;
                    float textWidth = textPaint.measureText(text);
                    float x = (width - textWidth) / 2f;
                    int y = height - DensityUtil.dp2px(40);
                    canvas.drawText(text, x, y, textPaint);

                    pdfDocument.finishPage(page);

                    // When crop returned a new bitmap, both the decoded source and the crop are
                    // freed; when they are one object, it is recycled only once.
                    if (frontDecoded != front){
                        frontDecoded.recycle();
                        front.recycle();
                    }else{
                        frontDecoded.recycle();
                    }

                    if (backDecoded != null){
                        if (backDecoded != back){
                            backDecoded.recycle();
                            back.recycle();
                        }else{
                            backDecoded.recycle();
                        }
                    }

                    // Advances only after a page is finished; a failure leaves the loop through
                    // break instead.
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
                // Halved the same way as count, so an odd last entry is not counted in two-sided
                // mode.
                int pageCount = clipInfos.size();
                if (twoSided){
                    pageCount = pageCount / 2;
                }
                ScanLocalInfo info = new ScanLocalInfo(clipInfos, path, pageCount, System.currentTimeMillis(), twoSided);

                try
                {
                    // The written PDF is reopened read-only so that its first page can be rendered
                    // for the thumbnail.
                    ParcelFileDescriptor fileDescriptor = ToolApp.toolApp.getContentResolver().openFileDescriptor(Uri.fromFile(new File(path)), "r");

                    PdfRenderer renderer = new PdfRenderer(fileDescriptor);

                    // 用第一页生成缩略图
                    Bitmap thumbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // The first page is rendered at full page size onto an ARGB_8888 bitmap, then
                    // saved as a JPEG at quality 75.
                    PdfRenderer.Page page = renderer.openPage(0);
                    page.render(thumbBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                    try (FileOutputStream thumbOut = new FileOutputStream(thumbFile)) {
                        thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 75, thumbOut);
                    }
                    page.close();
                    renderer.close();
                    fileDescriptor.close();

                    info.thumbPath = thumbFile.getAbsolutePath();
                }
                catch (Exception e)
                {
                    // 缩略图生成失败时不记录缩略图路径
                }

                // commit writes synchronously, and a later export to the same path would replace
                // this entry.
                ToolApp.toolApp.getSharedPreferences("scan_history", Context.MODE_PRIVATE)
                        .edit().putString(path, new Gson().toJson(info)).commit();
            }
        }

        return path;
    }

    /**
     * Decodes the cropped file when its path is set, otherwise the source file. RGB_565 uses two
     * bytes per pixel, half of ARGB_8888, and a failed decode returns null, which toPDF treats as
     * a page failure.
     */
    public static Bitmap getBitmap(EditScanActivity.ClipInfo clipInfo){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        String sourcePath = clipInfo.sourceFilePath;
        return BitmapFactory.decodeFile(!TextUtils.isEmpty(clipInfo.clipFilePath) ? clipInfo.clipFilePath : sourcePath, options);
    }

    /**
     * Same decode for a bare path; returns null when the file cannot be decoded.
     */
    public static Bitmap getBitmap(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(path, options);
    }

}
