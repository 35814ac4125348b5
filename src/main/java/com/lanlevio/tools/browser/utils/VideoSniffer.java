/*
 * startSniffer copies the page's queue, runs one HEAD check per address on a fixed pool of
 * threadCount threads, and starts a watcher thread that waits for the pool to drain and then sends
 * (null, null). Each find and the end signal arrive on those background threads, not the main
 * thread, and finds from different workers can arrive at the same time. setDetectedTaskUrlQueue
 * must be called before startSniffer, since copying a null queue throws. stopSniffer interrupts
 * the running checks.
 */
package com.lanlevio.tools.browser.utils;

import android.webkit.MimeTypeMap;

import com.lanlevio.tools.browser.entity.DetectedVideoInfo;
import com.lanlevio.tools.browser.entity.VideoFormat;
import com.lanlevio.tools.browser.entity.VideoInfo;
import com.lanlevio.tools.browser.util.VideoFormatUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks the server of each address a page loaded for its content type and length, and reports the
 * video, audio and image files among them; reports (null, null) once when all are checked.
 */
public class VideoSniffer {
    private final DetectSuccessCallBack callBack;
    /**
     * Must be at least 1; newFixedThreadPool throws for 0 or less.
     */
    private final int threadCount;
    /**
     * Each address gets up to retryCount + 1 tries; for example, 2 allows 3.
     */
    private final int retryCount;
    private LinkedBlockingQueue<DetectedVideoInfo> queue;
    private ExecutorService executor;

    public VideoSniffer(DetectSuccessCallBack callBack, int threadCount, int retryCount) {
        this.callBack = callBack;
        this.threadCount = threadCount;
        this.retryCount = retryCount;
    }

    public void setDetectedTaskUrlQueue(LinkedBlockingQueue<DetectedVideoInfo> queue) {
        this.queue = queue;
    }

    public void startSniffer() {
        // An earlier run is stopped first; its watcher still sends its own (null, null) once its
        // workers end.
        stopSniffer();
        // A snapshot, so the page's queue stays whole for the next sniff.
        List<DetectedVideoInfo> items = new ArrayList<>(queue);
        ExecutorService workers = Executors.newFixedThreadPool(threadCount);
        executor = workers;
        for (DetectedVideoInfo item : items) {
            workers.execute(() -> check(item));
        }
        // shutdown lets the queued checks run but accepts no more, which is what lets
        // awaitTermination return.
        workers.shutdown();
        new Thread(() -> {
            try {
                // The wait has no practical limit; if it is interrupted, the end is still
                // reported.
                workers.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
            callBack.detectSuccess(null, null);
        }).start();
    }

    public void stopSniffer() {
        if (executor != null) {
            // shutdownNow interrupts the running checks and drops the queued ones; a check blocked
            // on the network ends when its 10-second timeout runs out.
            executor.shutdownNow();
            executor = null;
        }
    }

    private void check(DetectedVideoInfo item) {
        for (int attempt = 0; attempt <= retryCount && !Thread.currentThread().isInterrupted(); attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(item.getUrl()).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Error statuses end this address without a retry; only exceptions lead to another
                // try.
                if (connection.getResponseCode() >= 400) {
                    return;
                }
                VideoFormat format = VideoFormatUtil.detect(connection.getContentType(),
                        MimeTypeMap.getFileExtensionFromUrl(item.getUrl()));
                // This is -1 when the server sends no length, which is stored as 0 below.
                long size = connection.getContentLengthLong();
                connection.disconnect();
                if (format != null) {
                    VideoInfo info = new VideoInfo();
                    info.setUrl(item.getUrl());
                    info.setSourcePageUrl(item.getSourcePageUrl());
                    info.setSourcePageTitle(item.getSourcePageTitle());
                    info.setVideoFormat(format);
                    info.setSize(Math.max(size, 0));
                    callBack.detectSuccess(item.getUrl(), info);
                }
                return;
            } catch (IOException | IllegalArgumentException e) {
                // Tried again up to retryCount times, then the address is skipped.
            }
        }
    }

    public interface DetectSuccessCallBack {
        void detectSuccess(String url, VideoInfo info);
    }
}
