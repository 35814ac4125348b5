/*
 * Records the screen in two steps: startRecord opens the system's screen capture prompt, and the
 * host activity must forward its result to onActivityResult. That method creates the projection, a
 * MediaRecorder that writes to a new file in ScreenFileUtils' folder, and a virtual display that
 * mirrors the screen onto the recorder's surface. The recorder field doubles as the "recording
 * runs" flag: it is non-null only between a successful start and stopRecord or a failed setup. The
 * listener hears recording, pause, stop with the file path, and error messages. cancelAll also
 * ends the projection.
 */
package com.android.screenrecorder.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import com.demo.screenrecorder.utils.Utils;
import com.lanlevio.tools.recorder.helper.ScreenStateListener;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen into an MP4 file in ScreenFileUtils' folder: asks for screen capture, then
 * feeds the captured screen, and the microphone when asked, to a MediaRecorder.
 */
public class ScreenRecorderBuild {
    /**
     * onActivityResult ignores results with any other request code, so the host must pass this one
     * on unchanged.
     */
    public static final int REQUEST_CODE = 100;

    private final Activity activity;
    private final ScreenStateListener listener;
    private int fps;
    private int bitRate;
    /**
     * Starts from the Utils microphone setting and is read only when the next recording is set up.
     */
    private boolean audioVoice = Utils.INSTANCE.getMicrophone();
    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;
    private String outputPath;

    private ScreenRecorderBuild(Builder builder) {
        activity = builder.activity;
        listener = builder.listener;
        // A value left unset on the builder stays 0 and reaches MediaRecorder as is.
        fps = builder.fps;
        bitRate = builder.bitRate;
    }

    /**
     * These setters affect the next recording, not one that is already running.
     */
    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setAudioVoice(boolean audioVoice) {
        this.audioVoice = audioVoice;
    }

    /** Asks for screen capture; does nothing while a recording runs. */
    public void startRecord() {
        if (recorder != null) {
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A second result that arrives while a recording runs is dropped, so the running recorder
        // is never replaced.
        if (requestCode != REQUEST_CODE || recorder != null) {
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        // With no projection, nothing else is created and the recorder stays null.
        if (projection == null) {
            listener.error("no screen capture");
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        File dir = new File(ScreenFileUtils.INSTANCE.getVIDEO_URL());
        // The result of mkdirs is ignored; if the folder cannot be made, the failure surfaces when
        // the recorder prepares.
        dir.mkdirs();
        // The file name is "record_" plus the millisecond clock, so starts in different
        // milliseconds get different files.
        outputPath = new File(dir, "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs its sources set before setOutputFormat, its size and encoders
            // after it, and prepare last; reordering these calls makes them throw.
            if (audioVoice) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(outputPath);
            recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audioVoice) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setVideoEncodingBitRate(bitRate);
            recorder.setVideoFrameRate(fps);
            recorder.prepare();
            // The surface is valid only after prepare, so the display is created here and
            // recording starts only once the display feeds it.
            virtualDisplay = projection.createVirtualDisplay("screen_record", metrics.widthPixels, metrics.heightPixels,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            listener.recording();
        } catch (IOException | RuntimeException e) {
            release();
            listener.error(String.valueOf(e.getMessage()));
        }
    }

    public void pause() {
        if (recorder != null) {
            recorder.pause();
            // Only pause notifies the listener; resume below sends nothing.
            listener.pause();
        }
    }

    public void resume() {
        if (recorder != null) {
            recorder.resume();
        }
    }

    /** Ends the recording and hands its file to the listener. */
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        String path = outputPath;
        try {
            // stop throws when no usable data was recorded; the error is reported, yet release and
            // stop(path) still run.
            recorder.stop();
        } catch (RuntimeException e) {
            listener.error(String.valueOf(e.getMessage()));
        }
        release();
        listener.stop(path);
    }

    public void cancelAll() {
        // The file is finished first, then the projection ends, even when no recording was
        // running.
        stopRecord();
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    /**
     * The display is released before the recorder so it stops drawing into the recorder's surface
     * first; nulling recorder marks the object idle again.
     */
    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * build checks nothing; activity and listener are later used without null checks.
     */
    public static class Builder {
        private Activity activity;
        private ScreenStateListener listener;
        private int fps;
        private int bitRate;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public Builder setStateListener(ScreenStateListener listener) {
            this.listener = listener;
            return this;
        }

        public ScreenRecorderBuild build() {
            return new ScreenRecorderBuild(this);
        }
    }
}
