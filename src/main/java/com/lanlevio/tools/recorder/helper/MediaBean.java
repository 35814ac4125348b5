/*
 * Immutable record of one recording, built by ScreenFileUtils from a file. It is Serializable so
 * it can travel to the player as an intent extra.
 */
package com.lanlevio.tools.recorder.helper;

import java.io.Serializable;

/**
 * A recording: its file, name, time made, date text and length text.
 */
public class MediaBean implements Serializable {
    private final String path;
    private final String mediaName;
    /**
     * Last-modified time in milliseconds. createData holds the same time as yyyy-MM-dd HH:mm text.
     */
    private final long createTime;
    private final String createData;
    /**
     * For example, 75 seconds shows as 01:15.
     */
    private final String videoTime;

    public MediaBean(String path, String mediaName, long createTime, String createData, String videoTime) {
        this.path = path;
        this.mediaName = mediaName;
        this.createTime = createTime;
        this.createData = createData;
        this.videoTime = videoTime;
    }

    public String getPath() {
        return path;
    }

    public String getMediaName() {
        return mediaName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreateData() {
        return createData;
    }

    public String getVideoTime() {
        return videoTime;
    }
}
