/*
 * Wraps the system WifiManager in one lazily made instance. createWifiCfg builds a configuration
 * from a network name, a password and a cipher type. addNetwork saves that configuration and
 * switches to it. getIpAddressFromHotspot reads the joined network's gateway as dotted text.
 */
package com.lanlevio.tools.transfer.core.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins the host's hotspot and tells the host's address.
 */
public class WifiMgr {
    /**
     * Cipher types for createWifiCfg; any other value is treated as WPA.
     */
    public static final int WIFICIPHER_NOPASS = 1;
    public static final int WIFICIPHER_WEP = 2;
    public static final int WIFICIPHER_WPA = 3;

    private static WifiMgr instance;
    private final WifiManager wifiManager;

    private WifiMgr(Context context) {
        // The application context is used so the singleton holds no activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Synchronized so two first callers cannot make two instances; later calls ignore their
     * context.
     */
    public static synchronized WifiMgr getInstance(Context context) {
        if (instance == null) {
            instance = new WifiMgr(context);
        }
        return instance;
    }

    /** The gateway of the network joined, that is the host, as a.b.c.d; "0.0.0.0" when none. */
    public String getIpAddressFromHotspot() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        int ip = dhcpInfo == null ? 0 : dhcpInfo.gateway;
        // The gateway int holds the first byte in its low bits, so 0x012BA8C0 gives 192.168.43.1.
        // Masking with 0xff keeps the sign of the top byte out of the last part.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /** Adds the network and connects to it; true when it was taken. */
    public boolean addNetwork(WifiConfiguration config) {
        int netId = wifiManager.addNetwork(config);
        // -1 means the network was refused. enableNetwork with true also disables the other saved
        // networks, so this one is joined.
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }

    public static WifiConfiguration createWifiCfg(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // The name and keys are wrapped in double quotes, the form WifiConfiguration expects for
        // text values.
        config.SSID = "\"" + ssid + "\"";
        if (type == WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WIFICIPHER_WEP) {
            // WEP uses key slot 0 with shared-key authentication.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }
}
