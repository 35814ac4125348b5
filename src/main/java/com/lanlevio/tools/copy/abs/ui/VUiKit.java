package com.lanlevio.tools.copy.abs.ui;

import org.jdeferred.android.AndroidDeferredManager;

/**
 * Runs work off the main thread and hands its result back on it.
 */
public class VUiKit {
    private static final AndroidDeferredManager DEFERRED_MANAGER = new AndroidDeferredManager();

    public static AndroidDeferredManager defer() {
        return DEFERRED_MANAGER;
    }
}
