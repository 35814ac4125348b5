/*
 * Forwards log calls to android.util.Log at the matching level, or drops them all while DEBUG is
 * false.
 */
package com.lanlevio.tools.transfer.micro_server;

import android.util.Log;

/**
 * 打印日志
 */
public class SLog {
    /**
     * Public and not final, so other code can turn all SLog output on or off at run time.
     */
    public static boolean DEBUG = true;

    public static void v(String tag, String msg) {
        if (!DEBUG) return;
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (!DEBUG) return;
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!DEBUG) return;
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (!DEBUG) return;
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (!DEBUG) return;
        Log.e(tag, msg);
    }
}
