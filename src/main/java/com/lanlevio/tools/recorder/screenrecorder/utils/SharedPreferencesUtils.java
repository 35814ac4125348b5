/*
 * A single shared instance reads and writes boolean flags in the app's private "tool_sp"
 * preferences.
 */
package com.lanlevio.tools.recorder.screenrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevio.tools.ToolApp;

public class SharedPreferencesUtils {
    private static final SharedPreferencesUtils INSTANCE = new SharedPreferencesUtils();

    public static SharedPreferencesUtils getInstance() {
        return INSTANCE;
    }

    /** The app's preferences file, looked up through the running application each time. */
    private SharedPreferences sp() {
        return ToolApp.toolApp.getSharedPreferences("tool_sp", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after it sees the new value.
        sp().edit().putBoolean(key, value).apply();
    }
}
