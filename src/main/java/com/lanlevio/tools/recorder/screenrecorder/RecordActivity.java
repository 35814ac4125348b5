/*
 * Runs screen recording from one screen: it asks for microphone and storage permissions, builds a
 * ScreenRecorderBuild recorder once they are granted, and routes button clicks, activity results
 * and EventBus MessageBus messages to start, pause, resume and stop it. Pause, resume and stop go
 * to the recorder and also, when it is set, to the static ScreenService. The static recordState
 * holds PLAYING, PAUSE or STOP for the play button and the back key. The recorder reports back
 * through ScreenStateListener, and its recording() callback starts ScreenService and swaps the
 * start button for the recording controls, which stopRecord swaps back.
 */
package com.lanlevio.tools.recorder.screenrecorder;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.recorder.helper.ScreenStateListener;
import com.lanlevio.tools.recorder.screenrecorder.model.MessageBus;
import com.lanlevio.tools.utils.DensityUtil;
import com.lanlevio.tools.utils.UmengUtils;
import com.android.screenrecorder.helper.ScreenRecorderBuild;
import com.demo.screenrecorder.ScreenService;
import com.demo.screenrecorder.utils.Utils;
import com.lody.virtual.client.stub.InstallerSetting;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordActivity extends BaseActivity implements ScreenStateListener {

    TextView recordTime;
    TextView playTv;
    ImageView playIv;
    /**
     * Stays null until every requested permission is granted, so each use checks for null first.
     */
    ScreenRecorderBuild screenRecorderBuild;
    View startRecord;
    TextView titleRightTv;
    View recordIngLl;
    public static final int PLAYING = 0;
    public static final int PAUSE = 1;
    public static final int STOP = 2;
    /**
     * Static, so the value outlives this screen instance; it is set to PLAYING only in
     * recording(), to PAUSE in pauseRecord, and to STOP in stopRecord and onDestroy.
     */
    public static int recordState = STOP;
    /**
     * Static and possibly null; every use here checks for null, and onDestroy stops it and clears
     * the field.
     */
    public static ScreenService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        setTitle(R.string.record_main_title);
        titleRightTv = findViewById(R.id.right_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText(R.string.record_history);
        titleRightTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.white_more_icon, 0);
        titleRightTv.setCompoundDrawablePadding(DensityUtil.dp2px(5));
        titleRightTv.setOnClickListener(this);

        recordIngLl = findViewById(R.id.recording_ll);
        recordTime = findViewById(R.id.record_time);
        playTv = findViewById(R.id.play_tv);
        playIv = findViewById(R.id.play_iv);
        playIv.setOnClickListener(this);
        findViewById(R.id.stop_iv).setOnClickListener(this);
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        showBack();
        initScreenRecorderBuild();
        startRecord = findViewById(R.id.start_record);
        startRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.start_record:
                UmengUtils.track("click_record_start");
                // Drawing over other apps is needed before a start; request code 0 brings the user
                // back to onActivityResult, which checks again and starts there.
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "当前无权限，请授权", Toast.LENGTH_SHORT).show();
                    startActivityForResult(
                            new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName())), 0);
                } else {
                    startRecord();
                }
                break;
            case R.id.play_iv:
                // The button toggles: PLAYING pauses, while PAUSE or STOP both resume.
                if (recordState == PLAYING) {
                    UmengUtils.track("click_record_pause");
                    pauseRecord();
                } else {
                    resumeRecord();
                }
                break;
            case R.id.stop_iv:
                // stopRecord already calls service.stopRecord; the timer is stopped separately
                // after it.
                stopRecord();
                if (service != null) {
                    service.stopTimer();
                }
                break;
            case R.id.right_tv:
                UmengUtils.track("click_record_history");
                startActivity(new Intent(this, RecordHistoryActivity.class));
        }
    }

    private void initScreenRecorderBuild() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits a single true only when both permissions are granted, so one refusal
        // leaves the recorder unbuilt until initScreenRecorderBuild runs again.
        rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            ScreenRecorderBuild.Builder builder = new ScreenRecorderBuild.Builder();
                            builder.setActivity(RecordActivity.this);
                            // Frame rate and bit rate come from the stored settings in Utils; an
                            // INIT message reapplies them later to the built recorder.
                            builder.setFps(Utils.INSTANCE.getFps());
                            builder.setBitRate(Utils.INSTANCE.getBitRate());
                            screenRecorderBuild = builder.setStateListener(RecordActivity.this).build();

                        }
                    }
                });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != screenRecorderBuild) {
            // Screen capture results reach the recorder only when the builder exists, the user accepted
            // and data is present; a refusal, which brings no data, shows a toast.
            if (requestCode == ScreenRecorderBuild.REQUEST_CODE) {
                if (resultCode == RESULT_OK && null != data) {
                    screenRecorderBuild.onActivityResult(requestCode, resultCode, data);
                } else {
                    InstallerSetting.showToast(this, getString(R.string.open_layer), Toast.LENGTH_LONG);
                }
            }
        }


        // Request code 0 is the overlay settings request; the permission itself is checked again
        // because that screen's result code is not used.
        if (requestCode == 0) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                startRecord();
            }
        }
    }

    /**
     * Delivered on the main thread, so the handlers may update views; every message is dropped
     * while no recorder exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessages(MessageBus messageBus) {
        if (null == screenRecorderBuild) {
            return;
        }
        if (messageBus.getMsg() == MessageBus.START)
            startRecord();
        if (messageBus.getMsg() == MessageBus.STOP) {
            stopRecord();
        }
        if (messageBus.getMsg() == MessageBus.PAUSE) {
            pauseRecord();
        }
        if (messageBus.getMsg() == MessageBus.TIME) {
            // TIME carries elapsed seconds as a string, parsed with Integer.valueOf and formatted
            // by secToTime; a non-numeric value throws NumberFormatException.
            recordTime.setText(Utils.INSTANCE.secToTime(Integer.valueOf(messageBus.getData())));
        }
        if (messageBus.getMsg() == MessageBus.CONTINUES) {
            resumeRecord();
        }
        if (messageBus.getMsg() == MessageBus.INIT) {
            screenRecorderBuild.setBitRate(Utils.INSTANCE.getBitRate());
            screenRecorderBuild.setFps(Utils.INSTANCE.getFps());
            screenRecorderBuild.setAudioVoice(Utils.INSTANCE.getMicrophone());

        }
    }

    /**
     * Without a recorder, because a permission was refused, the permissions are asked for again;
     * recording starts once they are all granted.
     */
    private void startRecord() {
        if (screenRecorderBuild == null) {
            initScreenRecorderBuild();
            if (screenRecorderBuild == null) {
                return;
            }
        }
        // The counter is reset right away, but the recording controls appear only when the
        // recorder calls recording().
        screenRecorderBuild.startRecord();
        recordTime.setText("00:00");

    }

    private void pauseRecord() {
        playIv.setImageResource(R.drawable.icon_puase);
        playTv.setText(R.string.continue_record);
        // Below Android N the recorder is not paused and recordState keeps its value, although the
        // button and the service still change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && screenRecorderBuild != null) {
            recordState = PAUSE;
            screenRecorderBuild.pause();
        }
        if (service != null) {
            service.pauseRecord();
        }
    }

    private void stopRecord() {
        // The start button and history entry come back before the recorder is checked, so the
        // screen resets even without a recorder.
        recordIngLl.setVisibility(View.GONE);
        startRecord.setVisibility(View.VISIBLE);
        titleRightTv.setVisibility(View.VISIBLE);
        if (screenRecorderBuild != null) {
            recordState = STOP;
            screenRecorderBuild.stopRecord();
        }
        if (service != null) {
            service.stopRecord();
        }
    }

    private void resumeRecord() {
        playIv.setImageResource(R.drawable.icon_play);
        playTv.setText(R.string.record_pause);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && screenRecorderBuild != null) {
            recordState = PLAYING;
            screenRecorderBuild.resume();
        }
        if (service != null) {
            service.resumeRecord();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenRecorderBuild != null) {
            screenRecorderBuild.cancelAll();
        }
        // The recording ends with the screen, so the next one starts from STOP.
        recordState = STOP;
        if (service != null) {
            service.stopSelf();
            service = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void recording() {
        Log.i("xiaoxiao", "recording");
        // Called by the recorder once capture is running; recordState becomes PLAYING only here,
        // not when startRecord is called.
        startService(new Intent(this, ScreenService.class));
        titleRightTv.setVisibility(View.GONE);
        recordIngLl.setVisibility(View.VISIBLE);
        startRecord.setVisibility(View.GONE);
        recordState = PLAYING;
        Utils.INSTANCE.isForeground(this);
    }

    @Override
    public void onBackPressed() {
        // While recording or paused, the user is sent to the home screen instead, because
        // finishing would run onDestroy, which cancels the recorder and stops the service.
        if (recordState == STOP) {
            super.onBackPressed();
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    @Override
    public void pause() {
        Log.i("xiaoxiao", "pause");
    }

    @Override
    public void stop(String path) {
        Log.i("xiaoxiao", "stop");

    }

    @Override
    public void error(String e) {
        Log.i("xiaoxiao", "error: " + e);
    }


}
