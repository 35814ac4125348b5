/*
 * Stand-in for Tencent's X5 web renderer SDK (com.tencent.smtt), which is not served: only the
 * members the app calls. There is no X5 core here, so initialisation reports that the system web
 * view is used.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {
    private static boolean downloadWithoutWifi;
    private static final Map<String, Object> settings = new HashMap<>();

    public static void setDownloadWithoutWifi(boolean allowed) {
        downloadWithoutWifi = allowed;
    }

    public static void initTbsSettings(Map<String, Object> map) {
        settings.putAll(map);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }
}
