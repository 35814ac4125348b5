/*
 * Reads and writes booleans and strings in the "all_sp" file through ToolApp.toolApp, so that
 * field must hold the application before any call; apply() updates memory at once and writes the
 * file in the background.
 */
package com.lanlevio.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevio.tools.ToolApp;

/**
 * The app's general settings, kept in one preferences file.
 */
public class AllSp {

    private static SharedPreferences sp() {
        return ToolApp.toolApp.getSharedPreferences("all_sp", Context.MODE_PRIVATE);
    }

    public static void saveBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * A key never saved reads as false.
     */
    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public static void saveString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /**
     * A key never saved reads as an empty string.
     */
    public static String getString(String key) {
        return sp().getString(key, "");
    }
}
