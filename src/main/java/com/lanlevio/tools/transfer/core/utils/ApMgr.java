/*
 * Turns the device's Wi-Fi hotspot off and on and reports whether it is on. From API 26,
 * configApState starts a local-only hotspot and keeps its reservation in a static field, which
 * disableAp closes later. Below API 26, both methods switch the regular hotspot through hidden
 * WifiManager methods called by reflection. configApState always calls disableAp first.
 */
package com.lanlevio.tools.transfer.core.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

public class ApMgr {

    /**
     * Set in onStarted and read by disableAp; nothing here sets it back to null.
     */
    static WifiManager.LocalOnlyHotspotReservation mReservation;

    /**
     * Any failure, such as a missing method, a refused call or a null result, ends in false, so
     * false means either off or unknown; getDeclaredMethod only finds a method declared on the
     * runtime class itself.
     */
    public static boolean isApOn(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifimanager);
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static void disableAp(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            // On API 26 and above, the held reservation is closed, followed by a 300 ms pause, and
            // the local-only hotspot is stopped; the reservation is closed first so that a stop
            // method that is absent or refused does not leave it held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mReservation != null) {
                    mReservation.close();
                    Thread.sleep(300);
                }
                Method method = wifimanager.getClass().getDeclaredMethod("stopLocalOnlyHotspot");
                method.setAccessible(true);
                method.invoke(wifimanager);
            } else {
                // The current hotspot configuration is fetched and handed back with false, so the
                // hotspot is switched off with its settings unchanged.
                Method method = wifimanager.getClass().getMethod("getWifiApConfiguration");
                method.setAccessible(true);
                WifiConfiguration configuration = (WifiConfiguration) method.invoke(wifimanager);
                Method setApEnabled = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                setApEnabled.invoke(wifimanager, configuration, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true only means the request was issued without an exception; on API 26 and above,
     * success or failure arrives later through the listener.
     */
    public static boolean configApState(Context context, WiFiHotListener listener) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            disableAp(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // new Handler() binds the callbacks to the calling thread's Looper; on a thread
                // without one it throws, and the catch below turns that into false.
                wifimanager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {

                    @Override
                    public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                        // The reservation is stored before the listener runs, so a disableAp call
                        // made from success can close it.
                        mReservation = reservation;
                        WifiConfiguration config = reservation.getWifiConfiguration();
                        String password = config.preSharedKey;
                        String brand = config.providerFriendlyName;
                        String ssid = config.SSID;
                        Log.i("ApMgr",brand+"   "+ssid);
                        if (listener != null) {
                            listener.success(ssid, password);
                        }
                        super.onStarted(reservation);
                    }

                    @Override
                    public void onFailed(int reason) {
                        super.onFailed(reason);
                        if (listener != null) {
                            listener.fail();
                        }
                    }

                }, new Handler());
            } else {
                Method method = wifimanager.getClass().getMethod("getWifiApConfiguration");
                method.setAccessible(true);
                WifiConfiguration configuration = (WifiConfiguration) method.invoke(wifimanager);
                Method setApEnabled = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                // Because disableAp ran first, isApOn is normally false and the hotspot is turned
                // on; if the hotspot is still on, false is passed and it goes off. The listener is
                // never called on this branch.
                setApEnabled.invoke(wifimanager, configuration, !isApOn(context));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * success carries the hotspot SSID and passphrase; fail carries no reason.
     */
    public interface WiFiHotListener {

        void success(String ssid, String password);

        void fail();
    }
}
