/*
 * Robolectric tests for the new-year scroll editor and its search, background, font and history
 * screens, using native graphics so saved cards hold real pixels. All screens share the
 * NewYearScrollsManager singleton. Before each test, setUp unpacks the bundled fonts and installs
 * a fresh manager through reflection, so choices made in one test do not leak into the next.
 * Screens started for a result are built by hand from the started intent, and results are passed
 * back with receiveResult. Several tests set the manager's current text, background or font
 * directly before sending RESULT_OK, then check that the editor shows it.
 */
package com.lanlevio.tools.newYear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.FileProviderReset;
import com.lanlevio.tools.R;
import com.lanlevio.tools.newYear.manager.FontSource;
import com.lanlevio.tools.newYear.manager.NewYearScrollsManager;
import com.lanlevio.tools.newYear.model.FontModel;
import com.lanlevio.tools.utils.FileUtils;
import com.wx.wheelview.widget.WheelView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewYearTest {
    @Rule
    public final FileProviderReset fileProviderReset = new FileProviderReset();

    private NewYearScrollsManager manager;

    /** Unpacks the bundled fonts as the launcher does, then loads a fresh catalogue from them. */
    @Before
    public void setUp() throws Exception {
        // The zip is written into the app's files directory, then unpacked into the font directory
        // FontSource names.
        String zip = RuntimeEnvironment.getApplication().getFilesDir() + "/fonts.zip";
        FileUtils.copyBigDataToSD(RuntimeEnvironment.getApplication(), zip, "fonts.zip");
        FileUtils.unzip(zip, FontSource.getFontsDir());
        loadCatalogue();
    }

    private void loadCatalogue() throws Exception {
        // The constructor is private, so it is opened through reflection. The new instance is
        // stored in the static newYearScrollsManager field, so the screens and this test's manager
        // field use the same object.
        Constructor<NewYearScrollsManager> constructor = NewYearScrollsManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field field = NewYearScrollsManager.class.getDeclaredField("newYearScrollsManager");
        field.setAccessible(true);
        manager = constructor.newInstance();
        field.set(null, manager);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void layout(RecyclerView list) {
        // measure(0,0) plus a fixed layout makes the RecyclerView bind its rows, so view holders
        // can be fetched by position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void editModeChangesTheCoupletAndHeaderThenPreviews() throws Exception {
        ActivityController<NewYearActivity> controller = Robolectric.buildActivity(NewYearActivity.class).setup();
        NewYearActivity activity = controller.get();
        assertEquals(manager.getCurrentText().getTopText(), text(activity, R.id.top_tv));

        // 取消 beside the search field leaves the search without a choice.
        activity.findViewById(R.id.change_text_tv).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChangeTextActivity searchScreen = Robolectric.buildActivity(ChangeTextActivity.class, search).setup().get();
        searchScreen.findViewById(R.id.cancel_tv).performClick();
        assertTrue(searchScreen.isFinishing());
        shadowOf(activity).receiveResult(search, shadowOf(searchScreen).getResultCode(), shadowOf(searchScreen).getResultIntent());
        assertEquals(manager.getCurrentText().getTopText(), text(activity, R.id.top_tv));

        activity.findViewById(R.id.change_text_tv).performClick();
        Intent change = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChangeTextActivity.class.getName(), change.getComponent().getClassName());
        // The choice is made in the manager directly. The editor picks it up when RESULT_OK
        // arrives, which shows as text 5's top line.
        manager.setCurrentText(manager.getTexts().get(5));
        shadowOf(activity).receiveResult(change, Activity.RESULT_OK, null);
        assertEquals(manager.getTexts().get(5).getTopText(), text(activity, R.id.top_tv));

        // The upload button needs write-storage permission before it starts the photo picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.up_load).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(activity.getCacheDir(), "me.jpg");
        // A real 40×40 JPEG is written, so the path returned under "select_result" points at a
        // readable file.
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(photo));
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        paths.add(photo.getPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output URI must come from the app's file provider authority.
        Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lanlevio.tools.fileProvider", output.getAuthority());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        // In edit mode, save_tv switches the editor to preview, changing both the title and the
        // button text.
        activity.findViewById(R.id.save_tv).performClick();
        assertEquals(activity.getString(R.string.new_year_scrolls_preview), text(activity, R.id.title_tv));
        assertEquals(activity.getString(R.string.pre_bt), text(activity, R.id.save_tv));
    }

    @Test
    public void previewSavesAndSharesTheCardThenHistoryEditRestoresIt() throws Exception {
        ActivityController<NewYearActivity> controller = Robolectric.buildActivity(NewYearActivity.class).setup().visible();
        NewYearActivity activity = controller.get();
        // This click only enters preview; later clicks on save_tv save the card.
        activity.findViewById(R.id.save_tv).performClick();

        activity.findViewById(R.id.dao_fu_tv).performClick();
        // The upside-down option turns the banner background 180 degrees and the normal option
        // turns it back to 0. It is left upside down so the history edit can be checked to restore
        // it.
        assertEquals(180f, activity.findViewById(R.id.fu_bg_ll).getRotation(), 0f);
        activity.findViewById(R.id.normal_fu_tv).performClick();
        assertEquals(0f, activity.findViewById(R.id.fu_bg_ll).getRotation(), 0f);
        activity.findViewById(R.id.dao_fu_tv).performClick();

        activity.findViewById(R.id.change_style_tv).performClick();
        Intent style = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChangeBgActivity.class.getName(), style.getComponent().getClassName());
        manager.setCurrentBg(manager.getBgs().get(8));
        shadowOf(activity).receiveResult(style, Activity.RESULT_OK, null);

        // The style's dark text colour reaches the texts.
        TextView top = activity.findViewById(R.id.top_tv);
        // Style 8's colour string is parsed and must become the text colour.
        int dark = Color.parseColor(manager.getBgs().get(8).getColor());
        assertEquals(dark, top.getCurrentTextColor());

        // The wheel offers every font and applies the one the user stops on, at its size;
        // cancel brings back the font from before, with its size.
        float sizeBefore = top.getTextSize();
        FontModel before = manager.getCurrentFont();
        // The wheel count asserts exactly two fonts, so 1 minus the current index picks the other
        // one: index 0 gives 1, index 1 gives 0.
        int other = 1 - manager.getFontModels().indexOf(before);
        // Cancel runs first and then confirm, so the same wheel pick is checked both undone and
        // kept.
        for (int button : new int[]{R.id.cancel_bt, R.id.confirm_bt}) {
            activity.findViewById(R.id.change_font_tv).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            WheelView wheel = sheet.findViewById(R.id.wheelview);
            assertEquals(2, wheel.getAdapter().getCount());
            // Half a second of main-looper time runs what the sheet has posted before the wheel
            // item is clicked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            wheel.performItemClick(null, other, other);
            // Stopping on a font applies it at once, at a size more than 0.5 pixels away from the
            // old one.
            assertNotEquals(sizeBefore, top.getTextSize(), 0.5f);
            sheet.findViewById(button).performClick();
            if (button == R.id.cancel_bt) {
                assertEquals(before, manager.getCurrentFont());
                assertEquals(sizeBefore, top.getTextSize(), 0.01f);
            }
        }
        FontModel chosen = manager.getFontModels().get(other);
        assertEquals(chosen, manager.getCurrentFont());
        float savedSize = top.getTextSize();
        assertNotEquals(sizeBefore, savedSize, 0.5f);
        String couplet = manager.getCurrentText().getLeftText();

        // In preview, save_tv writes the card and starts a chooser. The inner send intent's
        // EXTRA_STREAM ends with the file's name in the "newyear" external files folder.
        activity.findViewById(R.id.save_tv).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        File card = new File(activity.getExternalFilesDir(null), "newyear/" + stream.getLastPathSegment());
        assertTrue(BitmapFactory.decodeFile(card.getPath()).getWidth() > 0);
        // The saved banner's text is dark.
        Bitmap saved = BitmapFactory.decodeFile(card.getPath());
        // The card's pixels are taken to line up with content_rl, so top_tv's window offset from
        // content_rl gives its rectangle in the bitmap. A pixel counts as dark when red is below
        // 90 and green and blue are below 60.
        int[] at = new int[2], origin = new int[2];
        top.getLocationInWindow(at);
        activity.findViewById(R.id.content_rl).getLocationInWindow(origin);
        int darkPixels = 0;
        for (int y = at[1] - origin[1]; y < at[1] - origin[1] + top.getHeight(); y++) {
            for (int x = at[0] - origin[0]; x < at[0] - origin[0] + top.getWidth(); x++) {
                int p = saved.getPixel(x, y);
                darkPixels += Color.red(p) < 90 && Color.green(p) < 60 && Color.blue(p) < 60 ? 1 : 0;
            }
        }
        assertTrue(darkPixels > 0);

        // History: the saved card, then "edit" brings the same card back in preview.
        MyNewYearScrollsActivity history = Robolectric.setupActivity(MyNewYearScrollsActivity.class);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The editor is switched to normal and the manager emptied with destory(), so whatever
        // edit brings back can only come from the saved card.
        activity.findViewById(R.id.normal_fu_tv).performClick();
        manager.destory();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_iv).performClick();
        // The edit intent reaches the already open editor through newIntent.
        controller.newIntent(shadowOf(history).getNextStartedActivity());

        assertEquals(activity.getString(R.string.new_year_scrolls_preview), text(activity, R.id.title_tv));
        assertEquals(180f, activity.findViewById(R.id.fu_bg_ll).getRotation(), 0f);
        assertEquals(couplet, manager.getCurrentText().getLeftText());
        assertEquals(manager.getBgs().get(8).getFuBg(), manager.getCurrentBg().getFuBg());
        assertEquals(other, manager.getFontModels().indexOf(manager.getCurrentFont()));
        assertEquals(savedSize, top.getTextSize(), 0.01f);
        assertEquals(dark, top.getCurrentTextColor());
    }

    @Test
    public void changeTextFiltersAndPicksACouplet() {
        ChangeTextActivity activity = Robolectric.setupActivity(ChangeTextActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        EditText input = activity.findViewById(R.id.input_et);
        assertEquals(139, list.getAdapter().getItemCount());

        input.setText("迎春");
        int matches = list.getAdapter().getItemCount();
        // Filtering narrows only the shown list; the manager keeps all 139 texts, and an empty
        // query shows them all again.
        assertTrue(matches > 0 && matches < 139);
        assertEquals(139, manager.getTexts().size());
        input.setText("");
        assertEquals(139, list.getAdapter().getItemCount());

        input.setText("迎春");
        layout(list);
        // Picking the first match makes it the current text, which must start with the query in
        // one of its three lines. The screen then finishes with RESULT_OK.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_tv).performClick();
        assertTrue(manager.getCurrentText().getTopText().startsWith("迎春")
                || manager.getCurrentText().getLeftText().startsWith("迎春")
                || manager.getCurrentText().getRightText().startsWith("迎春"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeBgPicksOneOfTwentyStyles() {
        manager.getRandomText();
        ChangeBgActivity activity = Robolectric.setupActivity(ChangeBgActivity.class);
        GridView grid = activity.findViewById(R.id.grid_view);
        assertEquals(20, grid.getAdapter().getCount());
        // Style 13's select button makes it the manager's current background.
        grid.getAdapter().getView(13, null, grid).findViewById(R.id.select_this).performClick();
        assertEquals(manager.getBgs().get(13), manager.getCurrentBg());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void historySharesDeletesAndClears() {
        ActivityController<NewYearActivity> controller = Robolectric.buildActivity(NewYearActivity.class).setup().visible();
        NewYearActivity editor = controller.get();
        editor.findViewById(R.id.save_tv).performClick();
        // The first click only entered preview, so these two clicks and the title button make
        // three cards. The clock moves by a millisecond before each so no two saves share a time.
        for (int i = 0; i < 2; i++) {
            android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + i);
            editor.findViewById(R.id.save_tv).performClick();
        }
        // The title button saves too, and opens the history once.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 2);
        // Earlier starts from the saves are cleared, so the history start is the next one read. A
        // second read returning null shows it opened once.
        shadowOf(editor).clearNextStartedActivities();
        editor.findViewById(R.id.right_tv).performClick();
        assertEquals(MyNewYearScrollsActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
        MyNewYearScrollsActivity history = Robolectric.setupActivity(MyNewYearScrollsActivity.class);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        File[] cards = new File(editor.getExternalFilesDir(null), "newyear").listFiles();
        // Each history row is backed by one file in the "newyear" folder.
        assertEquals(3, cards.length);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share_iv).performClick();
        Intent share = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        // After confirm, delete drops both the row and its file: 3 becomes 2.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, new File(editor.getExternalFilesDir(null), "newyear").list().length);

        // After confirm, the history's title button removes every card, the files and the
        // "my_new_year" preferences key.
        history.findViewById(R.id.right_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, new File(editor.getExternalFilesDir(null), "newyear").list().length);
        assertFalse(history.getSharedPreferences("my_new_year", 0).contains("my_new_year"));
    }

    @Test
    public void withNoFontUnpackedTheEditorOpensAndSaves() throws Exception {
        // With every unpacked font deleted and the catalogue reloaded there is no current font,
        // yet the editor must still open, show text and save.
        for (File font : new File(FontSource.getFontsDir()).listFiles()) {
            font.delete();
        }
        loadCatalogue();
        NewYearActivity activity = Robolectric.buildActivity(NewYearActivity.class).setup().visible().get();
        assertNull(manager.getCurrentFont());
        assertEquals(manager.getCurrentText().getTopText(), text(activity, R.id.top_tv));
        // The first click enters preview and the second saves, giving one history entry.
        activity.findViewById(R.id.save_tv).performClick();
        activity.findViewById(R.id.save_tv).performClick();
        assertEquals(1, Robolectric.setupActivity(MyNewYearScrollsActivity.class).<RecyclerView>findViewById(R.id.recycler_view).getAdapter().getItemCount());
    }
}
