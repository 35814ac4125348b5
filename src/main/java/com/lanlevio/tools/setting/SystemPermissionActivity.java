/*
 * Lists five permission rows (storage, audio recording, camera, fine location and drawing over
 * other apps). Each row shows either an "opened" label or a prompt to go to settings. Tapping a
 * row opens the matching system settings screen. When that screen returns, onActivityResult calls
 * initView again, so the labels reflect whatever the user changed there.
 */
package com.lanlevio.tools.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.widget.SettingItemView;

public class SystemPermissionActivity extends BaseActivity implements SettingItemView.ItemCLickListener {

    LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_permission_layout);
        showBack();
        setTitle(R.string.permission_manager);

        container = findViewById(R.id.container);

        initView();
    }

    private void initView(){
        // initView runs again after every settings visit, so the old rows are cleared first;
        // without this each return would append a second set of five rows.
        container.removeAllViews();
        container.addView(SettingItemView.getSettingView(this,
                0, R.string.storage,
                getStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE),this));
        container.addView(SettingItemView.getSettingView(this,
                0, R.string.record,
                getStatus(Manifest.permission.RECORD_AUDIO),this));
        container.addView(SettingItemView.getSettingView(this,
                0, R.string.camera,
                getStatus(Manifest.permission.CAMERA),this));
        container.addView(SettingItemView.getSettingView(this,
                0, R.string.location,
                getStatus(Manifest.permission.ACCESS_FINE_LOCATION),this));

        // Drawing over other apps is a special access rather than a runtime permission, so
        // checkSelfPermission does not report it and Settings.canDrawOverlays is queried instead.
        container.addView(SettingItemView.getSettingView(this,
                0, R.string.float_app,
                Settings.canDrawOverlays(this)? getString(R.string.has_open) : getString(R.string.go_setting),this));

    }

    /**
     * A granted permission maps to the has_open text; anything else, including denied, maps to
     * go_setting.
     */
    private String getStatus(String permission){
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? getString(R.string.has_open) : getString(R.string.go_setting);
    }


    @Override
    public void onChange(boolean checked, int titleId) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void clickItem(int title) {


        // Only the row created with the R.string.float_app title goes to the overlay screen; every
        // other title opens this app's details page, where runtime permissions are toggled.
        if(R.string.float_app == title){
            startActivityForResult(new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 0);
        }else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launches use request code 0, and neither the code nor the result is checked here;
        // returning from either screen simply re-reads every status.
        initView();
    }
}
