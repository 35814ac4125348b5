package com.lanlevio.tools.transfer.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the hotspot's state and tells when it is on.
 */
public abstract class WifiAPBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "WifiAPBroadcastReceiver";
    public static final String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /** The hotspot state extra's value for "enabled". */
    public static final int WIFI_AP_STATE_ENABLED = 13;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_WIFI_AP_STATE_CHANGED.equals(intent.getAction())
                && intent.getIntExtra("wifi_state", 0) == WIFI_AP_STATE_ENABLED) {
            onWifiApEnabled();
        }
    }

    public abstract void onWifiApEnabled();
}
