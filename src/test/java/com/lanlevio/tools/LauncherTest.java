/*
 * Robolectric tests of the app's start and home screen. launch() starts whatever activity the
 * manifest names for the launcher, and tiles() forces the home grid through measure and layout so
 * that its view holders exist. The tests cover font unpacking, fragment restoration after
 * recreation, the consent dialog's links and buttons, each tile's target and the settings rows. A
 * fresh launch shows the consent dialog in every test, so tests that need the home screen press
 * its confirm button first.
 */
package com.lanlevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.browser.BrowserActivity;
import com.lanlevio.tools.newYear.NewYearActivity;
import com.lanlevio.tools.newYear.manager.FontSource;
import com.lanlevio.tools.qrcode.QRCodeActivity;
import com.lanlevio.tools.recorder.screenrecorder.utils.SharedPreferencesUtils;
import com.lanlevio.tools.setting.SupportsActivity;
import com.lanlevio.tools.setting.SystemPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Starts the app as the launcher does: the package's launch intent. */
    static Activity launch() throws ClassNotFoundException {
        // The intent comes from the manifest's launcher entry, so the test follows whichever
        // activity that entry names instead of naming MainActivity itself.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible, so the consent
        // dialog is already showing when this returns.
        return Robolectric.buildActivity(main, intent).setup().get();
    }

    static RecyclerView tiles(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.recycle_view);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        return grid;
    }

    private static String tileText(RecyclerView grid, int position) {
        // This works only for positions that tiles() has laid out; an unbound position gives a
        // null holder and throws.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_view)).getText().toString();
    }

    @Test
    public void startShowsTheHomeGridAndUnpacksTheFonts() throws Exception {
        Activity main = launch();
        assertEquals(MainActivity.class, main.getClass());
        // The fonts unpack off the main thread; the copied archive is gone once they are all out.
        File zip = new File(main.getFilesDir(), "fonts.zip");
        File[] fonts = {};
        // Polls every 25 ms for at most 400 tries, about 10 seconds, until exactly two .ttf files
        // exist and the zip has been deleted.
        for (int i = 0; i < 400 && (fonts.length != 2 || zip.exists()); i++) {
            Thread.sleep(25);
            fonts = new File(FontSource.getFontsDir()).listFiles((dir, name) -> name.endsWith(".ttf"));
            // listFiles returns null while the fonts folder does not exist yet.
            fonts = fonts == null ? new File[0] : fonts;
        }
        assertEquals(2, fonts.length);
        assertFalse(zip.exists());
        RecyclerView grid = tiles(main);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.fun_new_year), tileText(grid, 0));
        assertEquals(main.getString(R.string.fun_browser), tileText(grid, 1));
        assertEquals(main.getString(R.string.fun_barcode), tileText(grid, 2));
    }

    @Test
    public void recreatedHomeKeepsOneFragmentForEachTabAndShowsTheMainOne() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Switching to settings before recreating checks that the restore shows the main tab and
        // not the last tab chosen.
        controller.get().findViewById(R.id.setting_tab).performClick();
        // recreate() destroys the activity and rebuilds it from its saved state, and the fragment
        // manager restores its fragments.
        controller.recreate();
        MainActivity main = controller.get();
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertEquals(R.id.container, fragment.getId());
            if (!fragment.isHidden()) {
                shown.add(fragment);
            }
        }
        // Two fragments in total means the rebuilt activity added no duplicates on top of the
        // restored ones.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof MainTabFragment);
        assertTrue(((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(0).isSelected());
    }

    @Test
    public void consentLinksOpenTheTermsAndAgreeingStartsAnalytics() throws Exception {
        Activity main = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        Spanned desc = (Spanned) ((TextView) consent.findViewById(R.id.desc_tv)).getText();
        ClickableSpan[] links = desc.getSpans(0, desc.length(), ClickableSpan.class);
        // The span order matters: the first link must cover the first title and the second link
        // the second, as the clicks below then check.
        assertEquals("《用户服务协议》", desc.subSequence(desc.getSpanStart(links[0]), desc.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", desc.subSequence(desc.getSpanStart(links[1]), desc.getSpanEnd(links[1])).toString());
        links[0].onClick(consent.findViewById(R.id.desc_tv));
        // Each link starts a view intent for its page; getNextStartedActivity removes that intent,
        // so each assert sees only its own click.
        assertEquals("https://docs.example/doc/service-terms", shadowOf(main).getNextStartedActivity().getDataString());
        links[1].onClick(consent.findViewById(R.id.desc_tv));
        assertEquals("https://docs.example/doc/privacy-policy", shadowOf(main).getNextStartedActivity().getDataString());

        consent.findViewById(R.id.confirm_button).performClick();
        assertTrue(SharedPreferencesUtils.getInstance().getBoolean("commit_private", false));
        // Agreeing initialises the analytics SDK, which shows as a log line starting with "init "
        // under the UMConfigure tag.
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").stream().anyMatch(log -> log.msg.startsWith("init ")));
        // Agreeing keeps the app open, unlike the refusal case below.
        assertFalse(main.isFinishing());

        // Once agreed, the next start asks no more.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The second launch in the same test finds the saved flag, so the number of shown dialogs
        // must not grow.
        launch();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusingTheConsentClosesTheApp() throws Exception {
        Activity main = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // Refusing finishes the activity and leaves the consent flag unset.
        assertTrue(main.isFinishing());
        assertFalse(SharedPreferencesUtils.getInstance().getBoolean("commit_private", false));
    }

    @Test
    public void eachTileOpensItsPart() throws Exception {
        Activity main = launch();
        // Consent is accepted first, as a user would do, before the tiles are clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        RecyclerView grid = tiles(main);
        // The expected targets, indexed by tile position in the order the start test checks.
        Class<?>[] parts = {NewYearActivity.class, BrowserActivity.class, QRCodeActivity.class};
        for (int i = 0; i < parts.length; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(parts[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsTabShowsItsRowsAndEachOpensItsPage() throws Exception {
        Activity main = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        main.findViewById(R.id.setting_tab).performClick();
        TextView title = main.findViewById(R.id.home_title);
        assertEquals(main.getString(R.string.setting), title.getText().toString());
        assertTrue(((ViewGroup) main.findViewById(R.id.setting_tab)).getChildAt(0).isSelected());
        assertFalse(((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(0).isSelected());

        LinearLayout rows = main.findViewById(R.id.setting_container);
        // Expected targets of the clickable rows in screen order: a URL where a row opens a page,
        // a class name where it starts an activity.
        String[] expected = {"https://support.example/kf/feedback", SystemPermissionActivity.class.getName(),
                "https://docs.example/doc/service-terms", "https://docs.example/doc/privacy-policy",
                "https://docs.example/doc/third-party-info"};
        int next = 0;
        for (int i = 0; i < rows.getChildCount() && next < expected.length; i++) {
            View row = rows.getChildAt(i);
            // Rows without left_tv, such as section headings, are skipped and use up no expected
            // entry.
            if (row.findViewById(R.id.left_tv) == null) {
                continue;
            }
            row.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // An explicit intent is compared by its class name and an implicit one by its data
            // URL.
            String target = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
            assertEquals(expected[next++], target);
        }
        // Each of the five targets must have been matched, so a missing clickable row fails here.
        assertEquals(expected.length, next);
        // The last child of the container is the version row, whose right_tv shows the app
        // version.
        View version = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("1.1", ((TextView) version.findViewById(R.id.right_tv)).getText().toString());

        // The support entry lies outside the rows container, so it is clicked separately.
        main.findViewById(R.id.friends_support).performClick();
        assertEquals(SupportsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Going back to the main tab must put the home title back.
        main.findViewById(R.id.main_tab).performClick();
        assertEquals(main.getString(R.string.main_title), title.getText().toString());
    }
}
