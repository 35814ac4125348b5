package com.lanlevio.tools;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.robolectric.shadows.ShadowActivity;

/**
 * The system's permission dialog, which Robolectric does not show: the user allows what the
 * activity asked for last, and, as Android 13 and later do, the storage permissions are refused
 * without a dialog to an app that targets 33 or more.
 */
public final class SystemPermissionDialog {

    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        boolean scopedStorage = activity.getApplicationInfo().targetSdkVersion >= 33;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            boolean refused = scopedStorage && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission));
            if (!refused) {
                shadowOf(activity.getApplication()).grantPermissions(permission);
            }
            results[i] = refused ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // The dialog is an activity started for its result: it is answered here.
        ShadowActivity.IntentForResult dialog = shadowOf(activity).peekNextStartedActivityForResult();
        if (dialog != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.intent.getAction())) {
            shadowOf(activity).getNextStartedActivityForResult();
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
