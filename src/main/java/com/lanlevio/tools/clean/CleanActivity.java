/*
 * Shows how full the device's storage is as an arc that counts up, and links to the cache-cleaning
 * and app-management screens. Each time the screen resumes, loadSpace sums free and total space,
 * works out the used percentage and starts a Timer. The Timer's task steps the arc by one on the
 * UI thread until it reaches that percentage. onDestroy stops the timer.
 */
package com.lanlevio.tools.clean;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.clean.model.SDCardInfo;
import com.lanlevio.tools.clean.utils.StorageUtil;
import com.lanlevio.tools.widget.ArcProgress;

import java.util.Timer;
import java.util.TimerTask;

public class CleanActivity extends BaseActivity {

    ArcProgress progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_layout);
        showBack();
        setTitle(R.string.clean_phone);
        progress = findViewById(R.id.progress);
        findViewById(R.id.clean_bt).setOnClickListener(this);
        findViewById(R.id.app_manager_ll).setOnClickListener(this);
    }

    /**
     * SD card and system space are added together when StorageUtil returns SD card info; otherwise
     * only system space counts. Example: 20 GB free of 64 GB gives (64 - 20) / 64 * 100 = 68.75,
     * and the arc stops at (int) 68.75 = 68.
     */
    private void loadSpace() {
        long freeSize;
        long totalSize;
        SDCardInfo sdCardInfo = StorageUtil.getSDCardInfo();
        SDCardInfo systemSpaceInfo = StorageUtil.getSystemSpaceInfo(this);
        if (sdCardInfo != null) {
            freeSize = sdCardInfo.free + systemSpaceInfo.free;
            totalSize = sdCardInfo.total + systemSpaceInfo.total;
        } else {
            freeSize = systemSpaceInfo.free;
            totalSize = systemSpaceInfo.total;
        }
        double percentStore = (double) (totalSize - freeSize) / totalSize * 100;
        // A resume while an earlier count is still running cancels that timer first, so the old
        // timer schedules no further steps.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // First step after 50 ms, then one every 20 ms. Each step is posted to the UI thread
        // because the view may only be touched there. The arc never counts down: if it already
        // shows at least the target, the timer is cancelled on the first step.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress.getProgress() >= (int) percentStore) {
                            timer.cancel();
                        } else {
                            progress.setProgress(progress.getProgress() + 1);
                        }
                    }
                });

            }
        }, 50, 20);
    }

    private Timer timer;

    @Override
    protected void onResume() {
        super.onResume();
        loadSpace();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.app_manager_ll:
                startActivity(new Intent(CleanActivity.this, AppManagerActivity.class));
                break;
            case R.id.clean_bt:
                startActivity(new Intent(CleanActivity.this, CleanCacheActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
