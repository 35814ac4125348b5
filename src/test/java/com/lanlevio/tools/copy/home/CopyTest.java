/*
 * Robolectric tests for the app-copy screens: the splash, the grid of copies, the app list with
 * its letter index, and the make, settings and back-home screens. setUp installs two launchable
 * packages into the shadow package manager. It also empties the map in VirtualCore's "installed"
 * field, because the VirtualCore singleton outlives each test. Robolectric does not deliver
 * activity results on its own, so helpers such as makeCopy drive each step by hand. They click,
 * read the started intent, build the next activity from it, and pass results back with
 * receiveResult. waitFor polls conditions that may not yet hold right after a screen is set up.
 */
package com.lanlevio.tools.copy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanlevio.tools.R;
import com.lanlevio.tools.copy.home.models.AppData;
import com.lanlevio.tools.copy.splash.CopySplashActivity;
import com.lody.virtual.client.core.VirtualCore;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CopyTest {
    private Application app;

    /**
     * Registers the package with a label and version, then adds a launcher ResolveInfo for an
     * ACTION_MAIN/CATEGORY_LAUNCHER intent limited to that package. A launcher query for the
     * package therefore resolves to an activity named packageName + ".Main". Both entries share
     * one ApplicationInfo, so the label and source path match whichever lookup a screen uses.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The apk path is only a string held by the shadow package manager; no file is written
        // there.
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((Map<?, ?>) ReflectionHelpers.getField(VirtualCore.get(), "installed")).clear();
        // Two apps mean the list screen should show exactly 2 rows; makeCopy waits for that count.
        // Once sorted, row 1 is the zebra package.
        install("com.example.zebra", "Zebra Notes");
        install("com.example.cloud", "阿里云");
    }

    /**
     * Checks up to 200 times, sleeping 20 ms and draining the main looper between checks. It gives
     * up after about 4 seconds (200 × 20 ms) and then fails the final assertion.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static CopyAppActivity openCopier() throws InterruptedException {
        CopyAppActivity copier = Robolectric.buildActivity(CopyAppActivity.class).setup().get();
        // The presenter field may still be null when setup() returns, so the test polls for it
        // before touching the screen. The extra idle runs anything posted alongside it.
        waitFor(() -> ReflectionHelpers.getField(copier, "mPresenter") != null);
        shadowOf(Looper.getMainLooper()).idle();
        return copier;
    }

    /** The tiles of the grid's first page. */
    private static GridView grid(CopyAppActivity copier) {
        ViewPager pager = copier.findViewById(R.id.pager);
        // ViewPager builds its page views while it is measured, so it gets a fixed 1080×1600 size
        // first. The first GridView child found is returned, or null if there is none.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1600);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof GridView) {
                GridView grid = (GridView) pager.getChildAt(i);
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 1600);
                return grid;
            }
        }
        return null;
    }

    private static String tileName(GridView grid, int position) {
        // Builds a fresh tile through the adapter with no recycled view, so the name reflects the
        // adapter's data at call time.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.app_name_tv)).getText().toString();
    }

    /** From the copier's "add": picks the app at the row, names the copy, and makes it. */
    private static void makeCopy(CopyAppActivity copier, int row, String name) throws InterruptedException {
        // An empty copier shows empty_add and a non-empty one shows add_more_app, so the button is
        // chosen from the list size.
        copier.findViewById(copier.appDataList.isEmpty() ? R.id.empty_add : R.id.add_more_app).performClick();
        Intent toList = shadowOf(copier).getNextStartedActivityForResult().intent;
        ActivityController<ListAppActivity> listController = Robolectric.buildActivity(ListAppActivity.class, toList).setup();
        ListAppActivity list = listController.get();
        RecyclerView rows = list.findViewById(R.id.recycle_view);
        // Waits until both installed apps are listed; measure and layout then create view holders,
        // so row can be looked up by position.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1600);
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.copy_add).performClick();
        Intent toMake = shadowOf(list).getNextStartedActivityForResult().intent;
        MakeAppActivity make = Robolectric.buildActivity(MakeAppActivity.class, toMake).setup().get();
        ((EditText) make.findViewById(R.id.name_et)).setText(name);
        make.findViewById(R.id.install).performClick();
        // Each screen must finish itself on success. The results are then carried back by hand:
        // first into the list, then the list's own result intent into the copier.
        assertTrue(make.isFinishing());
        shadowOf(list).receiveResult(toMake, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        shadowOf(copier).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // Destroying the list screen means no list activity stays alive into the next copy.
        listController.pause().stop().destroy();
    }

    @Test
    public void splashLeadsToTheCopies() {
        CopySplashActivity splash = Robolectric.setupActivity(CopySplashActivity.class);
        // The splash starts the copier directly and finishes itself.
        assertEquals(CopyAppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void listMakesCopiesThatJoinTheGridAndLaunch() throws Exception {
        CopyAppActivity copier = openCopier();
        assertEquals(View.VISIBLE, copier.findViewById(R.id.empty_add).getVisibility());

        // The list shows the phone's apps by their pinyin initials: 阿里云 (A) before Zebra.
        copier.findViewById(R.id.empty_add).performClick();
        ListAppActivity list = Robolectric.buildActivity(ListAppActivity.class, shadowOf(copier).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycle_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1600);
        assertEquals("阿里云", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_info_tv)).getText().toString());
        assertEquals("Zebra Notes", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.app_info_tv)).getText().toString());
        // Its letter index moves the list, one row high, to the apps under the letter touched.
        int rowHeight = rows.findViewHolderForAdapterPosition(0).itemView.getHeight();
        View letters = list.findViewById(R.id.letter_view);
        letters.layout(0, 0, 40, 270);
        long now = SystemClock.uptimeMillis();
        // A touch at y=255 of the 270-pixel strip, near its bottom, must bring row 1 (the zebra
        // app) to the top.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 255, 0));
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, rowHeight);
        assertEquals(1, ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition());
        // The list moved back by hand, a new touch on the same letter moves it again.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 255, 0));
        rows.scrollToPosition(0);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, rowHeight);
        assertEquals(0, ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition());
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 255, 0));
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, rowHeight);
        assertEquals(1, ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition());

        makeCopy(copier, 1, "Work notes");
        assertEquals("Work notes", tileName(grid(copier), 0));
        makeCopy(copier, 1, "Home notes");
        assertEquals(2, copier.appDataList.size());
        // Copies of one package get successive user ids: the first is user 0, the second user 1.
        // The host then lists two installed users for the zebra package.
        assertEquals(1, copier.appDataList.get(1).getUserId());
        assertEquals("Home notes", tileName(grid(copier), 1));
        assertEquals(2, VirtualCore.get().getInstalledAppInfo("com.example.zebra", 0).getInstalledUsers().length);

        // A tap launches the copy, that is the app's launch intent.
        GridView grid = grid(copier);
        // Clicking the tile view itself launches the copy; the started intent names the zebra
        // package.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent launch = shadowOf(copier).getNextStartedActivity();
        assertEquals("com.example.zebra", launch.getComponent().getPackageName());

        // With 13 copies the grid has two pages; a new copy's tile tapped on page 2 stays there.
        for (int i = 2; i < 13; i++) {
            makeCopy(copier, 1, "Copy " + i);
        }
        ViewPager pager = copier.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // ViewPager's child order need not follow page order. The second page is therefore found
        // as the grid whose adapter holds one tile, starting from the last child.
        GridView second = (GridView) pager.getChildAt(pager.getChildCount() - 1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((GridView) pager.getChildAt(i)).getAdapter().getCount() == 1) {
                second = (GridView) pager.getChildAt(i);
            }
        }
        assertEquals(1, second.getAdapter().getCount());
        second.getAdapter().getView(0, null, second).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void makeRefusesAnEmptyName() throws Exception {
        // The screen is started without an intent, so the app to copy is put in this static first.
        // It is cleared at the end to keep it out of other tests.
        ListAppFragment.makeAppInfo = new com.lanlevio.tools.copy.home.models.AppInfo();
        ListAppFragment.makeAppInfo.name = "Zebra Notes";
        ListAppFragment.makeAppInfo.packageName = "com.example.zebra";
        MakeAppActivity make = Robolectric.setupActivity(MakeAppActivity.class);
        ((EditText) make.findViewById(R.id.name_et)).setText("  ");
        make.findViewById(R.id.install).performClick();
        assertEquals(make.getString(R.string.can_not_empty_name), ShadowToast.getTextOfLatestToast());
        assertFalse(make.isFinishing());
        ListAppFragment.makeAppInfo = null;
    }

    private static AppSettingActivity openSettings(CopyAppActivity copier, int tile) {
        GridView grid = grid(copier);
        // The tile's "more" button, not the tile itself, opens that copy's settings.
        grid.getAdapter().getView(tile, null, grid).findViewById(R.id.more).performClick();
        Intent intent = shadowOf(copier).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AppSettingActivity.class, intent).setup().get();
    }

    @Test
    public void settingsRenameCleanReconditionAndUninstall() throws Exception {
        CopyAppActivity copier = openCopier();
        makeCopy(copier, 1, "Work notes");
        makeCopy(copier, 1, "Home notes");

        // Rename the second copy (user 1): only its tile changes.
        AppSettingActivity settings = openSettings(copier, 1);
        settings.findViewById(R.id.app_info).performClick();
        Intent rename = shadowOf(settings).getNextStartedActivityForResult().intent;
        MakeAppActivity make = Robolectric.buildActivity(MakeAppActivity.class, rename).setup().get();
        ((EditText) make.findViewById(R.id.name_et)).setText("Side notes");
        make.findViewById(R.id.install).performClick();
        shadowOf(settings).receiveResult(rename, Activity.RESULT_OK, null);
        // The copier gets RESULT_OK as if from the settings screen it started. After that, user
        // 1's tile shows the new name and user 0's keeps its own.
        shadowOf(copier).receiveResult(new Intent(copier, AppSettingActivity.class), Activity.RESULT_OK, null);
        assertEquals("Work notes", tileName(grid(copier), 0));
        assertEquals("Side notes", tileName(grid(copier), 1));

        // Clean its data.
        settings = openSettings(copier, 1);
        settings.findViewById(R.id.app_clean).performClick();
        // Cleaning runs only after the dialog's confirm button and reports success by toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(settings.getString(R.string.clean_success), ShadowToast.getTextOfLatestToast());

        // Recondition the first copy (user 0): uninstalled, then installed again in user 0.
        settings = openSettings(copier, 0);
        settings.findViewById(R.id.app_recondition).performClick();
        // Recondition opens the make screen prefilled with the copy's current name.
        Intent recondition = shadowOf(settings).getNextStartedActivityForResult().intent;
        make = Robolectric.buildActivity(MakeAppActivity.class, recondition).setup().get();
        assertEquals("Work notes", ((EditText) make.findViewById(R.id.name_et)).getText().toString());
        make.findViewById(R.id.install).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after install, the copy is gone from the copier's list, leaving 1. It returns as
        // user 0 at index 0 only after the results pass through the settings screen and then the
        // copier.
        assertEquals(1, copier.appDataList.size());
        shadowOf(settings).receiveResult(recondition, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
        shadowOf(copier).receiveResult(new Intent(copier, AppSettingActivity.class), Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(2, copier.appDataList.size());
        assertEquals(0, copier.appDataList.get(0).getUserId());
        // It keeps the name it showed.
        assertEquals("Work notes", tileName(grid(copier), 0));

        // Uninstall the second copy: gone from the host and from the grid.
        settings = openSettings(copier, 1);
        // Deleting also needs the dialog's confirm. Afterwards only user 0 remains, both in the
        // copier and in the host's installed users.
        settings.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, copier.appDataList.size());
        assertEquals(new AppData("com.example.zebra", 0, "", null), copier.appDataList.get(0));
        assertEquals(1, VirtualCore.get().getInstalledAppInfo("com.example.zebra", 0).getInstalledUsers().length);
        // Its name and icon go with it: a copy made again into that user shows the name proposed.
        assertFalse(app.getSharedPreferences("copy_app", 0).contains("com.example.zebra@1name"));
        makeCopy(copier, 1, "Zebra Notes");
        assertEquals("Zebra Notes", tileName(grid(copier), 1));
    }

    @Test
    public void settingsSurviveRecreationAndARestoredProcessAndTheCopierLeavesTheBus() throws Exception {
        // The controller is kept so the copier can be destroyed at the end.
        ActivityController<CopyAppActivity> controller = Robolectric.buildActivity(CopyAppActivity.class).setup();
        CopyAppActivity copier = controller.get();
        waitFor(() -> ReflectionHelpers.getField(copier, "mPresenter") != null);
        makeCopy(copier, 1, "Work notes");
        GridView grid = grid(copier);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.more).performClick();
        Intent intent = shadowOf(copier).getNextStartedActivityForResult().intent;
        ActivityController<AppSettingActivity> settings = Robolectric.buildActivity(AppSettingActivity.class, intent).setup();
        // recreate() rebuilds the settings screen from saved state, and the copy's name must still
        // show.
        settings.recreate();
        assertEquals("Work notes", ((TextView) settings.get().findViewById(R.id.app_name)).getText().toString());

        // A restored process has no current copy: the screen finds it from its intent.
        CopyAppActivity.currentApp = null;
        AppSettingActivity restored = Robolectric.buildActivity(AppSettingActivity.class, intent).setup().get();
        assertEquals("Work notes", ((TextView) restored.findViewById(R.id.app_name)).getText().toString());

        controller.pause().stop().destroy();
        // Destroying the copier must unregister it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(copier));
    }

    @Test
    public void backHomeBringsTheCopierToTheFront() {
        ActivityController<BackHomeActivity> controller = Robolectric.buildActivity(BackHomeActivity.class).setup();
        Intent home = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CopyAppActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // Exactly one activity is started; a second read finds none.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
