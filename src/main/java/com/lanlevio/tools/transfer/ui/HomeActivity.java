/*
 * An activity with no behaviour beyond BaseActivity; it only declares a log tag.
 */
package com.lanlevio.tools.transfer.ui;

import com.lanlevio.tools.BaseActivity;

public class HomeActivity extends BaseActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();
}
