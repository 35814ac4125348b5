/*
 * The screen has two entries, a camera button and a gallery button. Both end in onActivityResult,
 * which decodes the image file and passes the text to handleResult. The camera shot goes to a
 * cache file, whose File is kept in a field across the round trip to the camera app.
 */
package com.lanlevio.tools.scan;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.king.zxing.util.CodeUtils;
import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.transfer.core.entity.ConnectInfo;
import com.lanlevio.tools.transfer.ui.ClientConnectActivity;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.List;

/**
 * Reads a QR code from a photo of it, taken with the camera or chosen from the gallery. A code
 * of another phone's transfer ("connect_device@" and its hotspot) joins that phone; any other
 * text is shown.
 */
public class MipcaActivityCapture extends BaseActivity {
    private static final String CONNECT_PREFIX = "connect_device@";
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_PICK = 2;

    private File photo;
    private TextView resultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_capture_layout);
        showBack();
        setTitle(R.string.scan_qr);
        resultTv = findViewById(R.id.result_tv);
        // The camera permission is asked for on each tap, and a refusal does nothing.
        findViewById(R.id.scan_take).setOnClickListener(v -> new RxPermissions(this)
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        capture();
                    }
                }));
        findViewById(R.id.scan_album).setOnClickListener(v -> {
            PhotoPickerIntent intent = new PhotoPickerIntent(this);
            intent.setSelectModel(SelectModel.SINGLE);
            intent.setMaxTotal(1);
            // The picker's own camera is hidden because the other button takes photos, and the
            // picker returns at most one photo.
            intent.setShowCarema(false);
            startActivityForResult(intent, REQUEST_PICK);
        });
    }

    private void capture() {
        // The time in the name keeps each shot's file distinct.
        photo = new File(getCacheDir(), "scan_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, "com.lanlevio.tools.fileProvider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant flags let the camera app write the shot through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves the screen as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAPTURE && photo != null) {
            handleResult(CodeUtils.parseCode(photo.getAbsolutePath()));
        } else if (requestCode == REQUEST_PICK && data != null) {
            // The picker returns paths under "select_result", and only the first one is decoded.
            List<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null && !paths.isEmpty()) {
                handleResult(CodeUtils.parseCode(paths.get(0)));
            }
        }
    }

    private void handleResult(String text) {
        // A null text means no code was read from the image.
        if (text == null) {
            resultTv.setText(R.string.scan_no_code);
            return;
        }
        if (text.startsWith(CONNECT_PREFIX)) {
            // Everything after the 15-character prefix is parsed as a ConnectInfo JSON object. Its
            // account and password are passed on as the hotspot's ssid and key.
            ConnectInfo info = JSON.parseObject(text.substring(CONNECT_PREFIX.length()), ConnectInfo.class);
            Intent intent = new Intent(this, ClientConnectActivity.class);
            intent.putExtra("ssid", info.account);
            intent.putExtra("key", info.password);
            startActivity(intent);
            // Finishing here means that backing out of the connect screen skips the scanner.
            finish();
        } else {
            // Any other decoded text, such as a link, is shown as it is.
            resultTv.setText(text);
        }
    }
}
