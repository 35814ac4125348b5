/*
 * Tracks video downloads run through FileDownloader and reports their progress and outcome to
 * registered listeners. addToDownload records each VideoInfo and builds one task per entry, tagged
 * with the source page title, the start time and the format, then starts them all through a queue
 * set that shares the queueTarget listener. When a task completes or fails, queueTarget removes it
 * from the in-memory lists and stores a JSON DownloadInfo record in the "browser_download"
 * preferences with type 1 or 2. It then calls downloadComplete on every listener with that same
 * code. The single instance is reached through getDonwloadManager.
 */
package com.lanlevio.tools.browser;

import android.content.Context;

import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.browser.entity.VideoFormat;
import com.lanlevio.tools.browser.entity.VideoInfo;
import com.lanlevio.tools.browser.model.DownloadInfo;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    /**
     * Created eagerly when the class loads, and the private constructor below allows no other
     * instance.
     */
    private static DownloadManager downloadManager = new DownloadManager();

    /**
     * These listeners get progress and completion callbacks. Registration keeps at most one equal
     * entry for each listener.
     */
    List<DownloadListener> downloadListeners = new ArrayList<>();
    /**
     * Holds the entries queued by addToDownload until their task completes or fails;
     * hasInDownloading checks against this list.
     */
    public List<VideoInfo> downloadInfos = new ArrayList<>();
    /**
     * Holds the tasks created by addToDownload. Each one is removed again in completed or error.
     */
    public List<BaseDownloadTask> downloadTasks = new ArrayList<>();

    private DownloadManager() {
    }

    /**
     * Checks for an equal entry first, so registering the same listener twice does not produce
     * duplicate callbacks.
     */
    public void registerDownloadListener(DownloadListener downloadListener) {
        if (!downloadListeners.contains(downloadListener)) {
            downloadListeners.add(downloadListener);
        }
    }

    public void unregisterDownloadListener(DownloadListener downloadListener) {
        downloadListeners.remove(downloadListener);
    }

    interface DownloadListener {
        void downloadComplete(BaseDownloadTask task, int status);

        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);
    }

    /**
     * One listener is shared by every queue set. Only progress, completed and error do any work,
     * and every other callback is ignored.
     */
    final FileDownloadListener queueTarget = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Each progress report is passed unchanged to every registered listener.
            for (DownloadListener listener : downloadListeners) {
                listener.progress(task, soFarBytes, totalBytes);
            }
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // This VideoInfo is built only to carry the task URL, so that remove can match the
            // queued entry.
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setUrl(task.getUrl());
            downloadInfos.remove(videoInfo);
            downloadTasks.remove(task);
            // Type 1 marks a successful download, and the same value is passed as the status to
            // downloadComplete.
            DownloadInfo info = getInfo(task, 1);
            String s = new Gson().toJson(info);
            // The key is the URL's hash code as a string, so a later record for the same URL
            // overwrites the earlier one. commit writes synchronously, so the record is stored
            // before any listener runs.
            ToolApp.toolApp.getSharedPreferences("browser_download", Context.MODE_PRIVATE).edit().putString(String.valueOf(task.getUrl().hashCode()), s).commit();
            for (DownloadListener listener : downloadListeners) {
                listener.downloadComplete(task, 1);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setUrl(task.getUrl());
            // VideoInfo equality is by URL, so this removes the queued entry.
            downloadInfos.remove(videoInfo);
            downloadTasks.remove(task);
            // Type 2 marks a failure. It uses the same key as success, so a failure replaces an
            // earlier record for that URL.
            DownloadInfo info = getInfo(task, 2);
            String s = new Gson().toJson(info);
            ToolApp.toolApp.getSharedPreferences("browser_download", Context.MODE_PRIVATE).edit().putString(String.valueOf(task.getUrl().hashCode()), s).commit();
            for (DownloadListener listener : downloadListeners) {
                listener.downloadComplete(task, 2);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };

    public static DownloadManager getDonwloadManager() {
        return downloadManager;
    }

    /**
     * Membership uses VideoInfo.equals through List.contains.
     */
    public boolean hasInDownloading(VideoInfo downloadInfo) {
        return downloadInfos.contains(downloadInfo);
    }

    public void addToDownload(List<VideoInfo> newDownloadInfos) {
        // The entries are recorded before any task exists, so hasInDownloading reports them at
        // once.
        downloadInfos.addAll(newDownloadInfos);
        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(queueTarget);
        List<BaseDownloadTask> tasks = new ArrayList<>();
        for (VideoInfo info : newDownloadInfos) {
            // The tag order matters: getInfo reads index 0 as the title String, index 1 as the
            // Long start time and index 2 as the VideoFormat.
            Object[] tags = new Object[]{info.getSourcePageTitle(), System.currentTimeMillis(), info.getVideoFormat()};
            // The file name is the URL's hash code plus the format name, placed under the app's
            // external files directory. For example, hash 12345 with format name mp4 gives
            // ".../browser/12345.mp4".
            BaseDownloadTask fileTask = FileDownloader.getImpl().create(info.getUrl())
                    .setPath(ToolApp.toolApp.getExternalFilesDir(null).getAbsolutePath()
                            + "/browser/" + info.getUrl().hashCode() + "." + info.getVideoFormat().getName()).setTag(tags);

            tasks.add(fileTask);
            downloadTasks.add(fileTask);
        }
        // Automatic retries are turned off, so a failed connection goes straight to error.
        queueSet.setAutoRetryTimes(0);
        // downloadTogether runs the tasks in parallel rather than one after another.
        queueSet.downloadTogether(tasks);
        queueSet.start();
    }

    /**
     * Builds a record from the task URL, an empty second field, getLargeFileTotalBytes, the type
     * and the three tag values. The casts throw if the tag was not set by addToDownload.
     */
    public static DownloadInfo getInfo(BaseDownloadTask task, int type) {
        Object[] tags = (Object[]) task.getTag();
        return new DownloadInfo(task.getUrl(), "", task.getLargeFileTotalBytes(), type, (Long) tags[1], (String) tags[0], (VideoFormat) (tags[2]));
    }
}
