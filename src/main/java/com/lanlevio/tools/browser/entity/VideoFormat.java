package com.lanlevio.tools.browser.entity;

import java.util.List;

/**
 * A media format: its file extension, the content types it is served with, and its kind (1 video,
 * 2 audio, 3 image).
 */
public class VideoFormat {
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;
    public static final int IMAGE = 3;

    private String name;
    private List<String> mimeList;
    private int type;

    public VideoFormat(String name, List<String> mimeList, int type) {
        this.name = name;
        this.mimeList = mimeList;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public List<String> getMimeList() {
        return mimeList;
    }

    public int getType() {
        return type;
    }
}
