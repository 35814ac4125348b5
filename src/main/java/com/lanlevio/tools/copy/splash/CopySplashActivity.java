package com.lanlevio.tools.copy.splash;

import android.app.Activity;
import android.os.Bundle;

import com.lanlevio.tools.copy.home.CopyAppActivity;

/**
 * The copier's entry: it goes on to the copies' home grid.
 */
public class CopySplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CopyAppActivity.goHome(this);
        finish();
    }
}
