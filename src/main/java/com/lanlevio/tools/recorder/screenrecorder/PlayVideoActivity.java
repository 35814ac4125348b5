/*
 * Shows one recording with the platform VideoView and starts playing it at once.
 */
package com.lanlevio.tools.recorder.screenrecorder;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanlevio.tools.BaseActivity;
import com.lanlevio.tools.R;
import com.lanlevio.tools.recorder.helper.MediaBean;

/**
 * Plays the recording given as the "data" extra.
 */
public class PlayVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video_layout);
        showBack();
        // The caller must put a MediaBean under "data". Both the title and the video path come
        // from it.
        MediaBean mediaBean = (MediaBean) getIntent().getSerializableExtra("data");
        setTitle(mediaBean.getMediaName());
        VideoView videoView = findViewById(R.id.video_view);
        // The controller gives the user play, pause and seeking over the video.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(mediaBean.getPath());
        videoView.start();
    }
}
