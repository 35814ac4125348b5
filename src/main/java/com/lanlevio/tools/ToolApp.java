/*
 * Sets up process-wide services when the app starts. It publishes itself in a static field and
 * prepares the QbSdk X5 web environment. It starts the analytics SDK only when the stored
 * "commit_private" preference is true, then configures the video and file downloaders with a cache
 * folder under the app's external files. It also holds two static executors that other classes can
 * reach: a ten-thread pool and a single-thread executor whose tasks run one at a time in
 * submission order.
 */
package com.lanlevio.tools;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lanlevio.tools.recorder.screenrecorder.utils.SharedPreferencesUtils;
import com.lanlevio.tools.utils.MateUtils;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jeffmony.downloader.VideoDownloadConfig;
import com.jeffmony.downloader.VideoDownloadManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.helper.utils.VLog;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ToolApp extends Application {
    public static ToolApp toolApp;
    public static Executor MAIN_EXECUTOR = Executors.newFixedThreadPool(10);
    public static Executor FILE_SENDER_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Becomes true only inside the success callback of TTAdSdk.init; a failed init leaves it
     * false.
     */
    public boolean initAd;
    VirtualCore virtualCore;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i("xiaoxiao", "123");
        // Turns on VLog output in attachBaseContext, which runs before onCreate.
        VLog.OPEN_LOG = true;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so any code reading the static instance during the rest
        // of startup already sees it.
        toolApp = this;
        super.onCreate();
        initXH5();
        // Analytics starts only when commit_private is stored as true; with no stored value the
        // default false skips initSdk.
        if (SharedPreferencesUtils.getInstance().getBoolean("commit_private", false))
        initSdk(this);
        initDownload();
    }

    private void initXH5() {
        // Lets the X5 core download over networks other than Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        // Both callbacks are empty, so the outcome of X5 initialization is not acted on here.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean b) {

            }

            @Override
            public void onCoreInitFinished() {

            }
        });

    }

    private void initDownload() {
        // The download cache lives in a "browser" folder under getExternalFilesDir(null); mkdir
        // creates only that last level.
        File file = new File(getExternalFilesDir(null), "browser");
        if (!file.exists()) {
            file.mkdir();
        }
        // Both timeouts are 2 * 60 * 1000 = 120000 ms, at most 3 downloads run at once,
        // certificate errors are not ignored and M3U8 downloads are set to be merged.
        VideoDownloadConfig config = new VideoDownloadManager.Build(this)
                .setCacheRoot(file.getAbsolutePath())
                .setTimeOut(2 * 60 * 1000, 2 * 60 * 1000)
                .setConcurrentCount(3)
                .setIgnoreCertErrors(false)
                .setShouldM3U8Merged(true)
                .buildConfig();
        VideoDownloadManager.getInstance().initConfig(config);
        // FileDownloader's setup method is meant for Application.onCreate, which is where this
        // runs.
        FileDownloader.setupOnApplicationOnCreate(this);
    }

    private void initAd() {
        // Success sets initAd; failure only logs the code and message.
        TTAdSdk.init(this, buildConfig(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                initAd = true;
                Log.i("xiaoxiao", "初始化成功");
            }

            @Override
            public void fail(int i, String s) {
                Log.i("xiaoxiao1", i + "    " + s);
            }
        });
    }

    /**
     * Builds the TTAdConfig that initAd passes to TTAdSdk.init, with TextureView playback,
     * notifications, debug mode, direct-download network type 4 and multi-process support.
     */
    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .useTextureView(true)                          //使用TextureView控件播放视频
                .allowShowNotify(true)                         //允许sdk展示通知栏提示
                .debug(true)                                   //开启debug，方便定位错误
                .directDownloadNetworkType(4)                  //允许直接下载的网络状态集合
                .supportMultiProcess(true)                     //支持多进程
                .needClearTaskReset()
                .build();
    }

    /**
     * Pre-initializes and then initializes UMConfigure with the channel read from the
     * UMENG_CHANNEL app metadata, then switches page collection to automatic. It is public and
     * static, so it works with any Context.
     */
    public static void initSdk(Context context) {
        // 友盟预初始化
        UMConfigure.preInit(context, "YOUR_UMENG_APPKEY", MateUtils.getAPPMetaData("UMENG_CHANNEL"));
        // 友盟统计分析 SDK
        UMConfigure.init(context, "YOUR_UMENG_APPKEY", MateUtils.getAPPMetaData("UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
