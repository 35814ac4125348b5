/*
 * Home screen that hosts two tab fragments in one container and switches between them with hide
 * and show. The selected state of each tab view's first child records which tab is active. A scan
 * view asks for the camera permission before it opens the capture screen. At creation it also
 * unpacks a bundled fonts archive into the font directory on a background thread when that
 * directory is empty. onDestroy disposes the kept permission subscription.
 */
package com.lanlevio.tools;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanlevio.tools.newYear.manager.FontSource;
import com.lanlevio.tools.scan.MipcaActivityCapture;
import com.lanlevio.tools.utils.FileUtils;
import com.lanlevio.tools.utils.UmengUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * This onClick overrides BaseActivity's, so right_tv and right_icon taps do not reach clickRightTv
 * or clickRightIcon here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout mainTabView;
    RelativeLayout settingTabView;

    Fragment mainTabFragment;
    Fragment settingTabFragment;
    TextView homeTitleTv;
    View scanIv;
    /**
     * Holds the camera permission subscription so onDestroy can dispose it.
     */
    Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        homeTitleTv = findViewById(R.id.home_title);
        mainTabView = findViewById(R.id.main_tab);
        settingTabView = findViewById(R.id.setting_tab);
        // A recreated activity gets its fragments back from the fragment manager; only a first
        // start makes and adds them.
        mainTabFragment = getSupportFragmentManager().findFragmentByTag("main");
        settingTabFragment = getSupportFragmentManager().findFragmentByTag("setting");
        if (mainTabFragment == null || settingTabFragment == null) {
            mainTabFragment = new MainTabFragment();
            settingTabFragment = new MainSettingFragment();
            // Both fragments share one container; main is added last, so it sits on top.
            getSupportFragmentManager().beginTransaction().add(R.id.container, settingTabFragment, "setting").add(R.id.container, mainTabFragment, "main").commit();
        }
        // The settings tab starts hidden so the main tab, selected below, is what shows first.
        getSupportFragmentManager().beginTransaction().hide(settingTabFragment).show(mainTabFragment).commit();

        mainTabView.setOnClickListener(this);
        settingTabView.setOnClickListener(this);

        scanIv = findViewById(R.id.scan_view);
        scanIv.setOnClickListener(this);
        // The scan view starts hidden, and each tab switch hides it again.
        scanIv.setVisibility(View.GONE);
        // ViewGroup.setSelected also marks its children as selected, so child 0 reads as selected
        // and a tap on the already active main tab returns early.
        mainTabView.setSelected(true);
        loadFontSource();
    }


    @Override
    public void onClick(View v) {

        if (v == mainTabView) {
            // A tap on the tab that is already active changes nothing.
            if (mainTabView.getChildAt(0).isSelected()) {
                return;
            }
            homeTitleTv.setText(R.string.main_title);
            mainTabView.getChildAt(0).setSelected(true);
            settingTabView.getChildAt(0).setSelected(false);
            scanIv.setVisibility(View.GONE);
            // Hide and show, rather than replace, keep both fragments and their views alive
            // between switches.
            getSupportFragmentManager().beginTransaction().hide(settingTabFragment).show(mainTabFragment).commit();
        } else if (v == settingTabView) {
            if (settingTabView.getChildAt(0).isSelected()) {
                return;
            }

            scanIv.setVisibility(View.GONE);
            homeTitleTv.setText(R.string.setting);

            mainTabView.getChildAt(0).setSelected(false);
            settingTabView.getChildAt(0).setSelected(true);
            getSupportFragmentManager().beginTransaction().hide(mainTabFragment).show(settingTabFragment).commit();

        } else if (v.getId() == R.id.scan_view) {
            clickCamera();
            UmengUtils.track("click_main_qr_scan");
        }
    }

    /**
     * The callback gets true only when the permission is granted; on a denial nothing happens.
     */
    private void clickCamera() {
        disposable = new RxPermissions(this).request(Manifest.permission.CAMERA
        ).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    startActivity(new Intent(MainActivity.this, MipcaActivityCapture.class));

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the permission callback from starting an activity after this one is gone.
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * Returns at once when the font directory already has at least one entry. Otherwise it copies
     * fonts.zip into the app's files directory, unzips it into the font directory and deletes the
     * zip.
     */
    private void loadFontSource() {

        String fontsDir = FontSource.getFontsDir();
        File dir = new File(fontsDir);
        // listFiles returns null when the path is not a readable directory, which this check
        // treats as empty.
        if (dir.exists() && dir.listFiles() != null && dir.listFiles().length != 0) {
            return;
        }
        // The copy and unzip run off the main thread, and nothing tells the UI when they finish.
        new Thread(() -> {
            String path = getFilesDir().getAbsolutePath() + "/fonts.zip";
            FileUtils.copyBigDataToSD(getApplicationContext(), path, "fonts.zip");
            try {
                FileUtils.unzip(path, fontsDir);
                // The zip is deleted only after a successful unzip.
                new File(path).delete();
            } catch (Exception e) {
                e.printStackTrace();
                // A partly filled directory would skip the extraction on every later start.
                File[] partial = dir.listFiles();
                if (partial != null) {
                    for (File file : partial) {
                        file.delete();
                    }
                }
            }
        }).start();
    }
}
