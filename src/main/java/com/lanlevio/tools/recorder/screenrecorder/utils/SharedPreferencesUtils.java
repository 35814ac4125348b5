package com.lanlevio.tools.recorder.screenrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevio.tools.ToolApp;

public class SharedPreferencesUtils {
    private static SharedPreferencesUtils instance;
    private final SharedPreferences sp;

    private SharedPreferencesUtils(Context context) {
        sp = context.getSharedPreferences("tool_sp", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtils(ToolApp.toolApp);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
