/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served: there is no
 * ad service here, so init always answers with its fail callback.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        callback.fail(-1, "no ad service");
    }

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }
}
