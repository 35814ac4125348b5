/*
 * Stand-in for VirtualApp's installer settings (com.lody.virtual), which cannot be had here: the
 * toast helper the app calls.
 */
package com.lody.virtual.client.stub;

import android.content.Context;
import android.widget.Toast;

public class InstallerSetting {

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
