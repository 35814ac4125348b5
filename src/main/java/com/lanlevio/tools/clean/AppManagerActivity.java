/*
 * Hosts the app-management screen: it sets the layout, adds a SoftwareManageFragment to the
 * container only on first creation, then shows a back control and sets the title.
 */
package com.lanlevio.tools.clean;

import android.os.Bundle;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.clean.fragment.SoftwareManageFragment;

public class AppManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager_layout);
        // A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SoftwareManageFragment()).commit();
        }
        showBack();
        setTitle(R.string.app_manager);
    }


}
