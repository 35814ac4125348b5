package com.lanlevio.tools.recorder.screenrecorder.model;

/**
 * An event between the recorder screen and its service: a message code and, for TIME, the
 * seconds recorded.
 */
public class MessageBus {
    public static final int START = 1;
    public static final int STOP = 2;
    public static final int PAUSE = 3;
    public static final int TIME = 4;
    public static final int CONTINUES = 5;
    public static final int INIT = 6;

    private final int msg;
    private final String data;

    public MessageBus(int msg) {
        this(msg, null);
    }

    public MessageBus(int msg, String data) {
        this.msg = msg;
        this.data = data;
    }

    public int getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
