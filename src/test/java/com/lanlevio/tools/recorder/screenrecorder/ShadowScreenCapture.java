/*
 * Shadows the media-projection calls for Robolectric tests. The manager shadow hands out a
 * projection only for an accepted result. The projection shadow records, in static fields shared
 * by every projection, the surface it was last given and whether it was stopped, so a test can
 * read both after driving the recorder.
 */
package com.lanlevio.tools.recorder.screenrecorder;

import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The system's screen capture, which Robolectric lacks: an accepted request gives a projection
 * that records what the app asks of it and mirrors the screen onto no display.
 */
public class ShadowScreenCapture {

    @Implements(MediaProjectionManager.class)
    public static class Manager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Any result code other than RESULT_OK, for example RESULT_CANCELED, yields null
            // instead of a projection.
            return resultCode == android.app.Activity.RESULT_OK ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        /**
         * Static, so there is one value for all projections: the surface passed to the latest
         * createVirtualDisplay call.
         */
        public static Surface lastSurface;
        public static boolean stopped;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            lastSurface = surface;
            // No display is made and null comes back, so a caller holding the result has nothing
            // to release.
            return null;
        }

        @Implementation
        protected void stop() {
            // Only sets the flag; nothing else is torn down.
            stopped = true;
        }
    }
}
