/*
 * Tests the phone-cleaning screens with two shadowed system services. One is a package manager
 * that records the cache-freeing request and reports it done at once; the other gives storage
 * figures that can be refused or held until a latch opens. Each test starts with two installed
 * apps holding 3,000,000 and 1,500,000 bytes of cache, and with APK files of 40,000, 20,000 and
 * 10,000 bytes on external storage. A full scan therefore finds 4,500,000 bytes of cache and
 * 70,000 bytes of APKs. Background work is awaited with waitFor, which sleeps and then drains the
 * main looper.
 */
package com.lanlevio.tools.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.clean.fragment.QingLiFragment;
import com.lanlevio.tools.widget.ArcProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CleanTest.RecordingPackageManager.class, CleanTest.GuardedStorageStats.class})
public class CleanTest {

    /** The package manager, recording the cache cleaning that the app asks of it and reporting it done. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class RecordingPackageManager extends ShadowApplicationPackageManager {
        /**
         * The size asked for in the last cleaning request; static, so the test can reset and read
         * it without reaching the shadow instance.
         */
        static long freedRequest;

        @Override
        @Implementation
        protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
            freedRequest = freeStorageSize;
            try {
                // The observer hears at once, on the calling thread, that removal succeeded; a
                // RemoteException becomes a test failure.
                observer.onRemoveCompleted(null, true);
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Package storage figures that can be refused, as without usage access, or held until let go. */
    @Implements(StorageStatsManager.class)
    public static class GuardedStorageStats extends ShadowStorageStatsManager {
        /**
         * When true, every query throws, as it does on a device without usage access.
         */
        static boolean refused;
        /**
         * When set, each query blocks on it until it is counted down, which holds the scan
         * mid-way; setUp resets both fields before each test.
         */
        static CountDownLatch hold;

        @Override
        @Implementation
        protected StorageStats queryStatsForPackage(UUID storageUuid, String packageName, UserHandle user)
                throws PackageManager.NameNotFoundException, IOException {
            if (refused) {
                throw new SecurityException("no usage access");
            }
            if (hold != null) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // Otherwise the figures are the ones added by install through addStorageStats.
            return super.queryStatsForPackage(storageUuid, packageName, user);
        }
    }

    private Application app;

    // Installs a package with the given label and gives it cacheBytes of cache on the default
    // volume for the current user; the storage-stats shadow then reports that amount.
    private void install(String packageName, String label, long cacheBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.cacheBytes = cacheBytes;
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
    }

    // Creates the parent folders, then uses setLength to make a file of exactly size bytes without
    // writing any content.
    private static void apk(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
    }

    // Up to 200 rounds, about 5 s, of a 25 ms sleep followed by running the tasks already due on
    // the main looper, without moving its clock; after that the condition must hold.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        // The shadows' static switches outlive each test, so they are reset here.
        app = RuntimeEnvironment.getApplication();
        GuardedStorageStats.refused = false;
        GuardedStorageStats.hold = null;
        install("com.example.camera", "Camera Plus", 3_000_000);
        install("com.example.notes", "Quick Notes", 1_500_000);
        File storage = Environment.getExternalStorageDirectory();
        apk(new File(storage, "Download/old.apk"), 40_000);
        apk(new File(storage, "backup/tools/older.apk"), 20_000);
        apk(new File(storage, "Download/newer.apk"), 10_000);
    }

    // Runs pending main-thread work first, so the adapter's latest data is used, then lays out the
    // list at 1080 × 1920 so its rows exist as children.
    private static void layout(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void gaugeShowsTheUsedShareOfPhoneAndCard() throws Exception {
        // 4 KiB blocks: the phone has 1000 of which 400 free, the card 1000 of which 200 free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 200, 200);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CleanActivity activity = Robolectric.setupActivity(CleanActivity.class);
        ArcProgress gauge = activity.findViewById(R.id.progress);
        // The used share is 600 of 1000 blocks on the phone and 800 of 1000 on the card, so 1400
        // of 2000 = 70. The second check, after 200 ms, confirms that the gauge stays at 70 rather
        // than passing through it.
        waitFor(() -> gauge.getProgress() == 70);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(70, gauge.getProgress());

        // The clean button opens the cache screen, and the app manager row opens the app manager.
        activity.findViewById(R.id.clean_bt).performClick();
        assertEquals(CleanCacheActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.app_manager_ll).performClick();
        assertEquals(AppManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cacheScreenCountsCachesAndApksAndCleans() throws Exception {
        CleanCacheActivity activity = Robolectric.setupActivity(CleanCacheActivity.class);
        ListView list = activity.findViewById(R.id.list);
        // The scan has finished once the list has its header.
        waitFor(() -> list.getHeaderViewsCount() == 1);

        View header = list.getAdapter().getView(0, null, list);
        // The header shows the two caches, 3,000,000 + 1,500,000 = 4,500,000 bytes; the total adds
        // the APKs, 4,500,000 + 70,000 = 4,570,000.
        assertEquals(Formatter.formatFileSize(activity, 4_500_000),
                ((CheckBox) header.findViewById(R.id.check_view)).getText().toString());
        assertEquals(Formatter.formatFileSize(activity, 4_570_000),
                ((TextView) activity.findViewById(R.id.total_size_tv)).getText().toString());
        // The title row, then the three APK files.
        assertEquals(1 + 1 + 3, list.getAdapter().getCount());
        // Position 2 is the first APK row, after the header and the title. The APKs come in no
        // fixed order, so any of the three names is accepted.
        View apkRow = list.getAdapter().getView(2, null, list);
        String name = ((TextView) apkRow.findViewById(R.id.name_tv)).getText().toString();
        assertTrue(name.equals("old.apk") || name.equals("older.apk") || name.equals("newer.apk"));
        assertEquals(activity.getString(R.string.un_install), ((TextView) apkRow.findViewById(R.id.desc_tv)).getText().toString());

        // older.apk is unticked on its shown row, and the rows are drawn again; cleaning frees the
        // caches and deletes the ticked old.apk and newer.apk.
        layout(list);
        // Only rows laid out as children are searched, and rows without name_tv are skipped.
        for (int child = 0; child < list.getChildCount(); child++) {
            View row = list.getChildAt(child);
            TextView rowName = row.findViewById(R.id.name_tv);
            if (rowName != null && rowName.getText().toString().equals("older.apk")) {
                row.findViewById(R.id.check_view).performClick();
            }
        }
        layout(list);
        // Reset, so the check below proves that this click asked for cache to be freed.
        RecordingPackageManager.freedRequest = 0;
        TextView clean = activity.findViewById(R.id.clean_tv);
        clean.performClick();
        assertTrue(RecordingPackageManager.freedRequest != 0);
        // Only older.apk, 20,000 bytes, is left: the caches were freed and the other two APKs
        // deleted.
        String left = Formatter.formatFileSize(activity, 20_000);
        waitFor(() -> clean.getText().toString().equals(activity.getString(R.string.clean_size, left)));
        assertEquals(left, ((TextView) activity.findViewById(R.id.total_size_tv)).getText().toString());
        assertEquals(left, ((TextView) activity.findViewById(R.id.selected_size_tv)).getText().toString());
        header = list.getAdapter().getView(0, null, list);
        assertEquals(Formatter.formatFileSize(activity, 0), ((CheckBox) header.findViewById(R.id.check_view)).getText().toString());
        File storage = Environment.getExternalStorageDirectory();
        assertFalse(new File(storage, "Download/old.apk").exists());
        assertFalse(new File(storage, "Download/newer.apk").exists());
        assertTrue(new File(storage, "backup/tools/older.apk").exists());
        // Header, title and the one remaining APK row.
        assertEquals(1 + 1 + 1, list.getAdapter().getCount());
    }

    @Test
    public void appManagerFindsAnAppAndAsksToUninstallIt() throws Exception {
        AppManagerActivity activity = Robolectric.setupActivity(AppManagerActivity.class);
        ListView list = activity.findViewById(R.id.listview);
        // The list gets its adapter once the app list has loaded.
        waitFor(() -> list.getAdapter() != null);
        int all = list.getAdapter().getCount();
        // At least the two installed apps are listed.
        assertTrue(all >= 2);

        ((EditText) activity.findViewById(R.id.search_et)).setText("quick");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Quick Notes", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        ((CheckBox) row.findViewById(R.id.check_view)).setChecked(true);
        TextView uninstall = activity.findViewById(R.id.uninstall_one_key);
        assertEquals(activity.getString(R.string.uninstall_one_key, "1"), uninstall.getText().toString());

        uninstall.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.notes", intent.getDataString());

        ((EditText) activity.findViewById(R.id.search_et)).setText("");
        assertEquals(all, list.getAdapter().getCount());
    }

    @Test
    public void withoutUsageAccessTheScanStillCountsTheApks() throws Exception {
        // Every cache query now throws SecurityException. The scan still ends and offers just the
        // APKs' 70,000 bytes, with the header, the title and three APK rows.
        GuardedStorageStats.refused = true;
        CleanCacheActivity activity = Robolectric.setupActivity(CleanCacheActivity.class);
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getHeaderViewsCount() == 1);
        assertEquals(activity.getString(R.string.clean_size, Formatter.formatFileSize(activity, 70_000)),
                ((TextView) activity.findViewById(R.id.clean_tv)).getText().toString());
        assertEquals(1 + 1 + 3, list.getAdapter().getCount());
    }

    @Test
    public void recreatedOrLeftMidScanTheScreensKeepOneFragmentAndDoNotCrash() throws Exception {
        // Exceptions thrown on any thread, including the scan's, are collected instead of ending
        // the run; the previous handler is restored in finally.
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // The latch holds the scan inside its first storage query while the screen is
            // recreated and then destroyed.
            GuardedStorageStats.hold = new CountDownLatch(1);
            ActivityController<CleanCacheActivity> cache = Robolectric.buildActivity(CleanCacheActivity.class).setup();
            cache.recreate();
            // Recreation must leave exactly one fragment, not a new one beside the restored one.
            assertEquals(1, cache.get().getSupportFragmentManager().getFragments().size());
            cache.pause().stop().destroy();
            // The scan is released after destroy, then the test waits until no thread runs code
            // whose class name starts with QingLiFragment's, which covers its nested classes.
            // Draining the main looper then runs anything the scan posted, and nothing may have
            // been thrown.
            GuardedStorageStats.hold.countDown();
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays.stream(thread.getStackTrace())
                    .anyMatch(frame -> frame.getClassName().startsWith(QingLiFragment.class.getName()))));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(new ArrayList<>(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        // The app manager screen must also keep a single fragment across recreation.
        ActivityController<AppManagerActivity> manager = Robolectric.buildActivity(AppManagerActivity.class).setup();
        manager.recreate();
        assertEquals(1, manager.get().getSupportFragmentManager().getFragments().size());
    }
}
