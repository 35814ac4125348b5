/*
 * Hosts the junk-cleaning screen: it sets the layout, adds a QingLiFragment to the container only
 * on first creation, then shows a back control and sets the title.
 */
package com.lanlevio.tools.clean;

import android.os.Bundle;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.clean.fragment.QingLiFragment;

public class CleanCacheActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_cache_layout);
        // A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new QingLiFragment()).commit();
        }
        showBack();
        setTitle(R.string.rubish_clean);
    }

}
