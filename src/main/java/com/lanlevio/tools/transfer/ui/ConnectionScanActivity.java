/*
 * Makes this device the hotspot host and shows a QR code that carries the hotspot's credentials.
 * init turns off any running hotspot and registers a receiver for WIFI_AP_STATE_CHANGED that
 * starts MyServerService once the hotspot is on. It then asks ApMgr.configApState to create the
 * hotspot. On success the SSID and key are packed as JSON into a QR bitmap posted to the image
 * view, which also sets canShare so the share button can open ChooseFileActivity. The receiver is
 * unregistered in onDestroy.
 */
package com.lanlevio.tools.transfer.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.transfer.core.receiver.WifiAPBroadcastReceiver;
import com.lanlevio.tools.transfer.core.utils.ApMgr;
import com.lanlevio.tools.transfer.core.utils.ToastUtils;
import com.lanlevio.tools.transfer.micro_server.MyServerService;
import com.lanlevio.tools.utils.DensityUtil;
import com.king.zxing.util.CodeUtils;

import java.util.HashMap;
import java.util.Map;

public class ConnectionScanActivity extends BaseActivity {
    ImageView qrIv;
    WifiAPBroadcastReceiver mWifiAPBroadcastReceiver;
    /**
     * Guards against starting the server more than once. It stays false if startService throws, so
     * a later enable broadcast tries again.
     */
    boolean mIsInitialized = false;
    View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_scan_layout);
        showBack();
        qrIv = findViewById(R.id.qr_img);
        container = findViewById(R.id.iv_ll);
        container.setDrawingCacheEnabled(true);
        findViewById(R.id.share).setOnClickListener(this);
        setTitle(R.string.connection_divice);
        init();
    }
    private void init() {

        // Any hotspot already running is switched off before the receiver is registered and a new
        // one is configured.
        if (ApMgr.isApOn(getContext())) {
            ApMgr.disableAp(getContext());
        }
        mWifiAPBroadcastReceiver = new WifiAPBroadcastReceiver() {
            @Override
            public void onWifiApEnabled() {
                Log.i(TAG, "======>>>onWifiApEnabled !!!");
                if (!mIsInitialized) {
                    try {
                        startService(new Intent(ConnectionScanActivity.this, MyServerService.class));
                        mIsInitialized = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        mIsInitialized = false;
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // Registering before configApState lets an enable broadcast caused by that call reach the
        // receiver.
        registerReceiver(mWifiAPBroadcastReceiver, intentFilter);
        ApMgr.configApState(getContext(), new ApMgr.WiFiHotListener() {
            @Override
            public void success(String ssid,String key) {
                Map<String,Object> map = new HashMap<>();
                // Example payload: "connect_device@" followed by JSON such as
                // {"deviceType":2,"account":"<ssid>","password":"<key>"}. Key order follows the
                // HashMap and is not fixed.
                map.put("deviceType",2);
                map.put("account",ssid);
                map.put("password",key);
                // The code image is 200 dp converted to pixels for this screen.
                final Bitmap bitmap = CodeUtils.createQRCode("connect_device@"+JSON.toJSONString(map), DensityUtil.dp2px(200));
                // Posting to the view runs the bitmap update and the canShare write on the UI
                // thread, whatever thread success is called on.
                qrIv.post(new Runnable() {
                    @Override
                    public void run() {
                        canShare = true;
                        qrIv.setImageBitmap(bitmap);
                    }
                });
            }
            @Override
            public void fail() {
                // Failure only shows a toast. The QR image stays empty and canShare stays false,
                // so the share button does nothing.
                ToastUtils.show(getContext(),getString(R.string.create_hot_fail));
            }
        });
    }
    /**
     * False until the QR bitmap has been set. onClick reads it to ignore share taps before then.
     */
    boolean canShare ;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWifiAPBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.share) {
            if (!canShare) {
                return;
            }
            // Opened with no extras, unlike the client path, which sets "person_type".
            startActivity(new Intent(this,ChooseFileActivity.class));
        }
    }

}
