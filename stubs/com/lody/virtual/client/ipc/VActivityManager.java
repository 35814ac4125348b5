/*
 * Stand-in for VirtualApp's activity manager (com.lody.virtual), which cannot be had here: a copy
 * is launched by starting its host app's launch intent, since nothing runs copies here.
 */
package com.lody.virtual.client.ipc;

import android.content.Context;
import android.content.Intent;

public class VActivityManager {
    private static final VActivityManager INSTANCE = new VActivityManager();

    public static VActivityManager get() {
        return INSTANCE;
    }

    /** Starts the copy of the package; false when the host has no launch intent for it. */
    public boolean launchApp(Context context, String packageName, int userId) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Told when a copy goes home; the stand-in runs no copy to tell. */
    public void onBackHome() {
    }
}
