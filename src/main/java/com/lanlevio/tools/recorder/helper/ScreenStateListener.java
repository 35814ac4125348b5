/*
 * Callbacks for recording state: recording, paused, stopped with a path, or failed.
 */
package com.lanlevio.tools.recorder.helper;

public interface ScreenStateListener {

    void recording();
    void pause();
    void stop(String path);
    void error(String err);
}
