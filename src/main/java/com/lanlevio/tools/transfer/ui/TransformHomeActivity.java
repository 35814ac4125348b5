/*
 * Entry screen for file transfer. onCreate wires the connection and history rows to onClick, and
 * the right icon opens the QR scanner. onClick tracks each choice through UmengUtils. It opens
 * HistoryActivity directly, or goes through clickConnect, which asks for fine location permission
 * before opening ConnectionScanActivity.
 */
package com.lanlevio.tools.transfer.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.scan.MipcaActivityCapture;
import com.lanlevio.tools.transfer.core.utils.WifiMgr;
import com.lanlevio.tools.utils.UmengUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class TransformHomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transform_home_layout);
        // Calls the overridden showRightIcon below, so a hotspot address is logged during
        // onCreate.
        showRightIcon(R.drawable.scan_icon);
        setTitle(R.string.fun_transfer);
        findViewById(R.id.start_connection_ll).setOnClickListener(this);
        findViewById(R.id.history_ll).setOnClickListener(this);
        showBack();
    }

    @Override
    public void clickRightIcon(View v) {
        UmengUtils.track("click_trans_qr");
        startActivity(new Intent(this,MipcaActivityCapture.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates. No request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the scan icon, and logs the hotspot address.
     */
    @Override
    public void showRightIcon(int res) {
        super.showRightIcon(res);
        Log.i("xiaoxiao", WifiMgr.getInstance(getContext()).getIpAddressFromHotspot());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids not listed fall through with nothing done beyond super.onClick.
        switch (v.getId()) {
            case R.id.start_connection_ll:
                // clickConnect only starts the permission request, so the event below is tracked
                // before the user has answered.
                clickConnect();
                UmengUtils.track("click_trans_make_connection");
                break;
            case R.id.history_ll:
                UmengUtils.track("click_trans_history");
                startActivity(new Intent(this,HistoryActivity.class));
                break;
        }
    }

    private void clickConnect() {
        RxPermissions rxPermission = new RxPermissions(this);
        // A new request is made on each tap. If the permission is denied nothing happens, and the
        // user stays on this screen with no message.
        rxPermission.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
            if (granted) {
                startActivity(new Intent(this, ConnectionScanActivity.class));
            }
        });
    }

}
