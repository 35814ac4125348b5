/*
 * Shows the support screen with a back button and title, and lets the user save a rendered region
 * of the layout into the gallery as an image.
 */
package com.lanlevio.tools.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.scanner.utils.ImageUtils;
import com.lanlevio.tools.transfer.core.utils.ToastUtils;

public class SupportsActivity extends BaseActivity {

    ImageView qrIv;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_layout);
        showBack();
        setTitle(R.string.friends_support);

        qrIv = findViewById(R.id.qr_img);
        TextView nameTv = findViewById(R.id.name);

        View saveView = findViewById(R.id.save_view);
        // With the drawing cache on, getDrawingCache in the click handler can return a bitmap of
        // this view as it looks when the button is tapped.
        saveView.setDrawingCacheEnabled(true);
        findViewById(R.id.save_gallery).setOnClickListener(v -> {
            ImageUtils.saveImageToGallery(SupportsActivity.this, saveView.getDrawingCache());
            // The toast appears right after the save call, and the save call's outcome is never
            // checked.
            ToastUtils.show(this, getString(R.string.save_success));
        });
    }
}
