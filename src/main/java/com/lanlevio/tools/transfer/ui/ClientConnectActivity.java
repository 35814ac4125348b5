/*
 * Joins the Wi-Fi hotspot named by the "ssid" and "key" extras, then sends the user to
 * ChooseFileActivity as the client side. onCreate shows a progress dialog and runs a retry loop on
 * ToolApp.MAIN_EXECUTOR, away from the main thread. Each attempt adds a WPA configuration, waits,
 * and reads the address WifiMgr reports. Results return to the UI thread through runOnUiThread,
 * which dismisses the dialog and then either opens file selection or shows a failure toast and
 * finishes.
 */
package com.lanlevio.tools.transfer.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.transfer.core.utils.ToastUtils;
import com.lanlevio.tools.transfer.core.utils.WifiMgr;

public class ClientConnectActivity extends BaseActivity {
    Handler handler;
    ProgressDialog progressDialog;

    /**
     * Counts failed attempts. It starts at 0 for each instance and is only changed by the
     * background loop.
     */
    int tryCount;
    /**
     * Static, so every instance shares it and other classes can read it without the Intent. Each
     * launch overwrites it.
     */
    public static String ssid;
    public String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_layout);
        ssid = getIntent().getStringExtra("ssid");
        key  = getIntent().getStringExtra("key");
        Log.i("xiaoxiao----",ssid+"   "+key);
        handler = new Handler();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.tip_is_waitting_connect);
        progressDialog.show();
        ToolApp.MAIN_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Retry joining the hotspot until an address is obtained or attempts run out
                // It stops once the user leaves the screen.
                while (tryCount < 30 && !isFinishing()) {
                    // The network is added again on every attempt, not once. The result is kept
                    // for the success test below.
                    boolean addRet = WifiMgr.getInstance(getContext()).addNetwork(WifiMgr.createWifiCfg(ssid,key,WifiMgr.WIFICIPHER_WPA));
                    try {
                        // Gives the join three seconds before the address is read. In the worst
                        // case, 30 attempts × 3 s is about 90 seconds before failure is shown. An
                        // interrupt is only logged, and the loop goes on.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i("xiaoxiao",WifiMgr.getInstance(getContext()).getIpAddressFromHotspot());
                    if (addRet && !"0.0.0.0".equals(WifiMgr.getInstance(getContext()).getIpAddressFromHotspot())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the user may leave between posting this
                                // Runnable and its run. In that case the dialog and navigation are
                                // skipped.
                                if (isFinishing()) {
                                    return;
                                }
                                progressDialog.dismiss();
                                Intent intent = new Intent(ClientConnectActivity.this,ChooseFileActivity.class);
                                // Marks this side as the client, so ChooseFileActivity knows which
                                // role it has.
                                intent.putExtra("person_type",ChooseFileActivity.PERSON_CLIENT);
                                startActivity(intent);
                                finish();
                            }
                        });
                        // Leaving here stops the loop before tryCount grows, so the failure path
                        // below is never reached after a success.
                        return;
                    }
                    tryCount++;
                }
                // This is reached only after all 30 attempts have failed, or the user left.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ToastUtils.show(ClientConnectActivity.this,getString(R.string.connection_fail));
                        finish();
                    }
                });
            }
        });
    }
}
