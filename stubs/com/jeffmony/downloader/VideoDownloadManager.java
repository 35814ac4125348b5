/*
 * Stand-in for the JeffMony video downloader (com.jeffmony.downloader), which is not served: it
 * keeps the configuration it is given; the app downloads nothing through it.
 */
package com.jeffmony.downloader;

import android.content.Context;

public class VideoDownloadManager {
    private static final VideoDownloadManager INSTANCE = new VideoDownloadManager();
    private VideoDownloadConfig config;

    public static VideoDownloadManager getInstance() {
        return INSTANCE;
    }

    public void initConfig(VideoDownloadConfig config) {
        this.config = config;
    }

    public static class Build {
        private String cacheRoot;
        private int readTimeOut;
        private int connTimeOut;
        private int concurrentCount;
        private boolean ignoreCertErrors;
        private boolean shouldM3U8Merged;

        public Build(Context context) {
        }

        public Build setCacheRoot(String cacheRoot) {
            this.cacheRoot = cacheRoot;
            return this;
        }

        public Build setTimeOut(int readTimeOut, int connTimeOut) {
            this.readTimeOut = readTimeOut;
            this.connTimeOut = connTimeOut;
            return this;
        }

        public Build setConcurrentCount(int concurrentCount) {
            this.concurrentCount = concurrentCount;
            return this;
        }

        public Build setIgnoreCertErrors(boolean ignoreCertErrors) {
            this.ignoreCertErrors = ignoreCertErrors;
            return this;
        }

        public Build setShouldM3U8Merged(boolean shouldM3U8Merged) {
            this.shouldM3U8Merged = shouldM3U8Merged;
            return this;
        }

        public VideoDownloadConfig buildConfig() {
            return new VideoDownloadConfig(cacheRoot, readTimeOut, connTimeOut, concurrentCount,
                    ignoreCertErrors, shouldM3U8Merged);
        }
    }
}
