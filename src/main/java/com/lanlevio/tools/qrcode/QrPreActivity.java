/*
 * Shows a QR code for the text in the "data" extra, lets the user choose a 300, 500 or 1000 pixel
 * side and an optional cropped logo, and saves the code in all three sizes. Every drawing goes
 * through createQr, which reads the shared data and logoPath fields; bitmap holds the preview and
 * size holds its side. A logo takes two steps: the picker returns to request 5, which starts a
 * crop into clipFile, and the crop returns to request 12, which sets logoPath and redraws.
 * Confirming writes JPEG files on a background task and then opens the history screen.
 */
package com.lanlevio.tools.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.transfer.core.utils.ToastUtils;
import com.lanlevio.tools.utils.FileUtils;
import com.king.zxing.util.CodeUtils;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.List;

public class QrPreActivity extends BaseActivity {

    /**
     * Text encoded into the code, read once from the launching intent in onCreate.
     */
    String data;
    ImageView qrIv;
    /**
     * Absolute path of the cropped logo; while it is empty or null, createQr draws a plain code
     * without a logo.
     */
    String logoPath;
    TextView qrSizeTv;
    View sizeLl;
    TextView size300;
    TextView size500;
    TextView size1000;
    /**
     * Holds the options in the same order as the positions passed to selectedSize: 0 is 300, 1 is
     * 500 and 2 is 1000.
     */
    TextView[] sizeViews;
    /**
     * Current preview; it is recycled and replaced whenever the size or the logo changes.
     */
    Bitmap bitmap;
    /**
     * Side in pixels of the current preview. It starts at 500 to match the first preview drawn in
     * onCreate, and is reused when a logo is added.
     */
    int size = 500;
    /**
     * Crop destination, kept from request 5 until request 12 so that the logo path can be read
     * once the crop returns.
     */
    File clipFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_pre_layout);
        data = getIntent().getStringExtra("data");
        showBack();
        setTitle(R.string.qr_pre);
        findViewById(R.id.confirm_tv).setOnClickListener(this);
        findViewById(R.id.qr_size_tv).setOnClickListener(this);
        qrIv = findViewById(R.id.img);
        qrSizeTv = findViewById(R.id.qr_size_tv);
        sizeLl = findViewById(R.id.show_size_ll);
        size300 = findViewById(R.id.size_300);
        size500 = findViewById(R.id.size_500);
        size1000 = findViewById(R.id.size_1000);
        size300.setOnClickListener(this);
        size500.setOnClickListener(this);
        size1000.setOnClickListener(this);
        findViewById(R.id.add_logo).setOnClickListener(this);
        sizeViews = new TextView[]{
                size300,
                size500,
                size1000
        };
        // The first preview is drawn at 500, matching the size field and the label set next.
        bitmap = createQr(500, true);
        String qrSize = this.getString(R.string.qr_size_data, "500 * 500");
        qrSizeTv.setText(qrSize);
        showTitleRightTv(R.string.qr_history);
    }

    @Override
    public void clickRightTv(View v) {
        startActivity(new Intent(this, QrHistoryActivity.class));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.size_300:
                qrSizeTv.setText(this.getString(R.string.qr_size_data, "300 * 300"));
                selectedSize(0);
                // The old preview is recycled before a new one is drawn at the tapped side;
                // createQr with true also puts the new bitmap on the image view.
                bitmap.recycle();
                bitmap = createQr(300, true);
                size = 300;
                break;
            case R.id.size_500:
                qrSizeTv.setText(this.getString(R.string.qr_size_data, "500 * 500"));
                selectedSize(1);
                bitmap.recycle();
                bitmap = createQr(500, true);
                size = 500;
                break;
            case R.id.size_1000:
                qrSizeTv.setText(this.getString(R.string.qr_size_data, "1000 * 1000"));
                selectedSize(2);
                bitmap.recycle();
                bitmap = createQr(1000, true);
                size = 1000;
                break;
            case R.id.qr_size_tv:
                // Only opens the size list; selectedSize hides it again after a choice.
                if (sizeLl.getVisibility() == View.GONE) {
                    sizeLl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.add_logo:
                // If storage permission is denied, the picker is simply not opened.
                Consumer<Boolean> consumer = permission -> {
                    if (permission) {
                        PhotoPickerIntent intent = new PhotoPickerIntent(QrPreActivity.this);
                        intent.setMaxTotal(1);
                        intent.setSelectModel(SelectModel.SINGLE);
                        intent.setShowCarema(false);
                        // Request code 5 is handled in onActivityResult, which starts the crop.
                        startActivityForResult(intent, 5);
                    }
                };
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(consumer);
                break;
            case R.id.confirm_tv:
                // Guard before any save; the preview is normally created in onCreate.
                if (bitmap == null) {
                    ToastUtils.show(this, this.getString(R.string.please_create_qr));
                    return;
                }
                // Saving runs off the main thread. The chosen size is written from a copy of the
                // preview bitmap and the other two are regenerated.
                new AsyncTask<Void, Void, Boolean>() {

                    // One name is used in all three size directories, so a save yields
                    // QR/300/<millis>.jpeg, QR/500/<millis>.jpeg and QR/1000/<millis>.jpeg, and a
                    // failed save can delete them by that same name.
                    String fileName = System.currentTimeMillis() + ".jpeg";
                    // The task keeps the size and its own copy of the preview as they are now, so
                    // a size tapped meanwhile, which recycles and replaces the preview, or a second
                    // save, does not reach them, and the preview stays drawable.
                    final int saveSize = size;
                    final Bitmap saveBitmap = bitmap.copy(bitmap.getConfig(), false);

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        try {
                            // Files go to the app-specific external files directory, one
                            // subdirectory per side.
                            File dir = new File(QrPreActivity.this.getExternalFilesDir(null), "QR/" + saveSize);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // The copy is recycled right after writing; success finishes the
                            // activity. Each file is closed once written.
                            try (FileOutputStream out = new FileOutputStream(new File(QrPreActivity.this.getExternalFilesDir(null), "QR/" + saveSize + "/" + fileName))) {
                                saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            }
                            saveBitmap.recycle();
                            // The chosen side was already written from the copy, so it is skipped
                            // here. The other sides are drawn with showQr false because this runs
                            // off the main thread and must not touch the image view.
                            if (saveSize != 300) {
                                dir = new File(QrPreActivity.this.getExternalFilesDir(null), "QR/300");
                                Bitmap qrBitmap = createQr(300, false);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                try (FileOutputStream out = new FileOutputStream(new File(QrPreActivity.this.getExternalFilesDir(null), "QR/300/" + fileName))) {
                                    qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                }
                                qrBitmap.recycle();
                            }
                            if (saveSize != 500) {
                                dir = new File(QrPreActivity.this.getExternalFilesDir(null), "QR/500");
                                Bitmap qrBitmap = createQr(500, false);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                try (FileOutputStream out = new FileOutputStream(new File(QrPreActivity.this.getExternalFilesDir(null), "QR/500/" + fileName))) {
                                    qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                }
                                qrBitmap.recycle();
                            }
                            if (saveSize != 1000) {
                                dir = new File(QrPreActivity.this.getExternalFilesDir(null), "QR/1000");
                                Bitmap qrBitmap = createQr(1000, false);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                try (FileOutputStream out = new FileOutputStream(new File(QrPreActivity.this.getExternalFilesDir(null), "QR/1000/" + fileName))) {
                                    qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                }
                                qrBitmap.recycle();
                            }
                        } catch (IOException e) {
                            // Any IOException stops the remaining sizes and reports failure to
                            // onPostExecute, which removes whatever files were already written.
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Success opens the history and closes this screen. Failure deletes all
                        // three possible files, including ones never created, and shows a toast.
                        if (result) {
                            Intent intent = new Intent(QrPreActivity.this, QrHistoryActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            new File(QrPreActivity.this.getExternalFilesDir(null), "QR/300/" + fileName).delete();
                            new File(QrPreActivity.this.getExternalFilesDir(null), "QR/500/" + fileName).delete();
                            new File(QrPreActivity.this.getExternalFilesDir(null), "QR/1000/" + fileName).delete();
                            ToastUtils.show(QrPreActivity.this, getString(R.string.save_qr_fail));
                        }
                    }
                }.execute();
                break;
        }
    }

    /**
     * Marks the option at position with a check icon on its right, clears the icon on the others
     * and hides the size list; it neither changes size nor redraws.
     */
    private void selectedSize(int position) {
        for (int i = 0; i < sizeViews.length; i++) {
            TextView textView = sizeViews[i];
            if (i == position) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qr_size_check_icon, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        sizeLl.setVisibility(View.GONE);
    }

    /**
     * Draws a square code of the given side from data, with the logo at logoPath in the middle
     * when one is set. showQr puts the result on the preview, so it may only be true on the main
     * thread.
     */
    private Bitmap createQr(int size, boolean showQr) {
        Bitmap bitmap;
        if (TextUtils.isEmpty(logoPath)) {
            bitmap = CodeUtils.createQRCode(data, size);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the logo's dimensions, so the sample size can be chosen
            // before any pixels are loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(logoPath, options);
            int width = options.outWidth;
            options.inJustDecodeBounds = false;
            // Shrinks the logo towards about a third of the code's side. A 900-pixel-wide logo at
            // side 300 gives 900 / 100 = 9, which the decoder may round down to a power of two; a
            // result of 0 or 1 loads it at full size.
            options.inSampleSize = width / (size / 3);
            Bitmap logoBitmap = BitmapFactory.decodeFile(logoPath, options);
            bitmap = CodeUtils.createQRCode(data, size, logoBitmap);
            // The decoded logo is only needed while createQRCode draws, and is recycled right
            // after.
            logoBitmap.recycle();
        }
        if (showQr) {
            qrIv.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 is the photo picker. Its first selected path is sent to the system crop action
        // with a 1:1 aspect ratio and JPEG output written to clipFile.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra("select_result");
            Intent intent = new Intent("com.android.camera.action.CROP");
            // The crop output goes to the Pictures directory, and request 12 reads that path.
            clipFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), System.currentTimeMillis() + ".jpg");
            File file = new File(paths.get(0));
            // The crop app receives the source as a content URI and the output through the
            // FileProvider authority; the flags let it read and write those URIs.
            intent.setDataAndType(FileUtils.getImageContentUri(this, file), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.lanlevio.tools.fileProvider", clipFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            //图片保存到Uri中
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("return-data", false);
            startActivityForResult(intent, 12);
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // Once logoPath is set, every later createQr call embeds the logo, saves included; the
            // preview is redrawn at the current side.
            logoPath = clipFile.getAbsolutePath();
            bitmap.recycle();
            bitmap = createQr(size, true);
        }
    }
}
