package com.lanlevio.tools.utils;

import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.recorder.screenrecorder.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Reports analytics events; nothing is sent before the user has agreed to the privacy terms.
 */
public class UmengUtils {

    public static void track(String eventId) {
        if (ToolApp.toolApp == null || !SharedPreferencesUtils.getInstance().getBoolean("commit_private", false)) {
            return;
        }
        MobclickAgent.onEvent(ToolApp.toolApp, eventId);
    }
}
