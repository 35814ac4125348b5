/*
 * Colours the activity window's status bar with an ARGB int.
 */
package com.lanlevio.tools.utils;

import android.app.Activity;

public class StatusBarToolUtils {

    public static void setColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
