/*
 * Drives the scanner's screens under Robolectric with native graphics. The camera screen takes
 * photos through hand-answered capture requests. The editor crops, rotates, reorders, deletes and
 * exports pages to a PDF. The history lists, shares and deletes the scans. Exported pages are
 * captured as bitmaps by the PdfDocument shadow, whose static page list is cleared before each
 * test, so index 0 is always the current test's first drawn page. Test pages are JPEG files
 * written under the app's external files directory. The drag, box and idle helpers turn bitmap
 * points, pixel colours and queued main-looper work into checks.
 */
package com.lanlevio.tools.scanner.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.FileProviderReset;
import com.lanlevio.tools.R;
import com.lanlevio.tools.scanner.CameraActivity;
import com.lanlevio.tools.scanner.ShadowPdfDocument;
import com.lanlevio.tools.scanner.ShadowPdfRenderer;
import com.lanlevio.tools.scanner.model.IdInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfDocument.class, ShadowPdfRenderer.class})
public class ScannerTest {
    @Rule
    public final FileProviderReset fileProviderReset = new FileProviderReset();

    @Before
    public void grantCamera() {
        // Grants the camera permission before each test, so capture clicks run with it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The shadow's page list is static and filled by every document, so without this clear a
        // test would see pages drawn in earlier tests.
        ShadowPdfDocument.pages.clear();
    }

    /** Answers the camera request as the camera app would: a photo written to the given address. */
    private static void shoot(Activity activity, int width, int height, int color) throws Exception {
        activity.findViewById(R.id.take_photo).performClick();
        // The click must start a capture for result; if it did not, the call returns null and
        // reading its intent throws.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The screen names where the photo goes in EXTRA_OUTPUT, and the photo is written straight
        // to that Uri.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            // A single-colour JPEG at quality 95 decodes close to its colour, well inside box's
            // tolerance of 40 per channel.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // RESULT_OK with no data, since the image already sits at the output Uri.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void cameraTakesPagesAndHandsThemOn() throws Exception {
        CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
        // Two pages of different sizes and colours; the done click then hands both paths on
        // together.
        shoot(camera, 240, 360, Color.RED);
        shoot(camera, 200, 300, Color.BLUE);
        camera.findViewById(R.id.done).performClick();
        Intent edit = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(EditScanActivity.class.getName(), edit.getComponent().getClassName());
        // Page paths travel as a string list under the "data" extra.
        ArrayList<String> pages = edit.getStringArrayListExtra("data");
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).startsWith(camera.getExternalFilesDir(null).getPath()));
        // The default of true makes this fail both when the flag is missing and when it is set.
        assertFalse(edit.getBooleanExtra("is_id", true));

        // An ID card whose two sides share a page: "more" offers other cards, two shots go on.
        CameraActivity idCamera = Robolectric.setupActivity(CameraActivity.class);
        idCamera.findViewById(R.id.id_tab).performClick();
        GridView ids = idCamera.findViewById(R.id.id_grid);
        // Clicks the grid's last cell, the "more" entry that opens AddIdActivity.
        ids.performItemClick(null, ids.getCount() - 1, 0);
        Intent more = shadowOf(idCamera).getNextStartedActivityForResult().intent;
        assertEquals(AddIdActivity.class.getName(), more.getComponent().getClassName());
        IdInfo passport = new IdInfo("passport", IdInfo.DOUBLE_V_TYPE, 125, 88);
        // Answers as if the passport had been picked. After its two shots the camera opens the
        // editor on its own, with no done click.
        shadowOf(idCamera).receiveResult(more, Activity.RESULT_OK, new Intent().putExtra("data", passport));
        shoot(idCamera, 100, 70, Color.GREEN);
        shoot(idCamera, 100, 70, Color.BLUE);
        Intent idEdit = shadowOf(idCamera).getNextStartedActivityForResult().intent;
        assertEquals(2, idEdit.getStringArrayListExtra("data").size());
        assertTrue(idEdit.getBooleanExtra("is_id", false));
        // Its two sides share one PDF page, one above the other, both centred.
        EditScanActivity idEditor = Robolectric.buildActivity(EditScanActivity.class, idEdit).setup().get();
        // Built from the camera's own intent, so the editor gets the same two paths and the is_id
        // flag.
        idEditor.findViewById(R.id.preview).performClick();
        // One drawn page for two photos shows that the card's sides were put together.
        assertEquals(1, ShadowPdfDocument.pages.size());
        int[] front = box(ShadowPdfDocument.pages.get(0), Color.GREEN);
        int[] back = box(ShadowPdfDocument.pages.get(0), Color.BLUE);
        // box returns width, height, left and top. Both photos are 100 wide, so left edges within
        // 2 pixels of each other mean the same centre, and a larger top puts the blue back below
        // the green front.
        assertTrue(Math.abs(front[2] - back[2]) <= 2 && back[3] > front[3]);

        // From the editor, the new pages go back to it.
        Intent fromEdit = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("from", "edit");
        // The "from" extra set to "edit" makes done return the pages as a result and finish,
        // instead of opening a new editor.
        CameraActivity addPages = Robolectric.buildActivity(CameraActivity.class, fromEdit).setup().get();
        shoot(addPages, 100, 100, Color.RED);
        addPages.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(addPages).getResultCode());
        // Only the one page shot on this screen comes back.
        assertEquals(1, shadowOf(addPages).getResultIntent().getStringArrayListExtra("data").size());
        assertTrue(addPages.isFinishing());
    }

    // Writes a solid-colour JPEG into a "scanner" folder under external files and returns its
    // path. createTempFile picks a fresh name on each call, so pages never overwrite one another.
    private static String page(int width, int height, int color) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "scanner");
        // Returns false when the folder already exists; that is ignored, since createTempFile only
        // needs the folder to be there.
        dir.mkdirs();
        File file = File.createTempFile("page", ".jpg", dir);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    private static void idle() {
        // Runs all tasks queued on the main looper, so posted work is done before the test reads
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a corner handle of the page's crop view from one bitmap point to another. */
    private static void drag(CropOverlayView view, Point from, Point to) {
        // The image matrix maps bitmap pixels to view positions. mapPoints rewrites the array in
        // place, so a[0], a[1] become the start point and a[2], a[3] the end point.
        Matrix matrix = view.getImageMatrix();
        float[] a = {from.x, from.y, to.x, to.y};
        matrix.mapPoints(a);
        long now = SystemClock.uptimeMillis();
        // The mapped points are relative to the content area, so the padding is added to reach the
        // view's own touch coordinates.
        float left = view.getPaddingLeft(), top = view.getPaddingTop();
        // One down, move and up at the same timestamp, which the view sees as a single drag from
        // the start point to the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, a[0] + left, a[1] + top, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, a[2] + left, a[3] + top, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, a[2] + left, a[3] + top, 0));
    }

    /** The box around the pixels of one colour on a drawn page: width, height, left and top. */
    private static int[] box(Bitmap page, int color) {
        // If no pixel matches, the maximums stay at -1 and the width works out to -1 -
        // Integer.MAX_VALUE + 1, a large negative number, so any size check on it fails.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                int p = page.getPixel(x, y);
                // A pixel matches when each channel is within 39 of the target. For example, pure
                // red 255,0,0 matches 220,30,10, where the differences are 35, 30 and 10.
                if (Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // For example, matches spanning x 10..129 and y 5..204 give {120, 200, 10, 5}.
        return new int[]{maxX - minX + 1, maxY - minY + 1, minX, minY};
    }

    /** Opens the editor on three new pages, added to the list given: red 240 x 360, blue 200 x 120, green 100 x 100. */
    private static ActivityController<EditScanActivity> openEditor(ArrayList<String> pages) throws Exception {
        // Appended to the caller's list, so the test can later compare the editor's state with
        // these exact paths.
        pages.add(page(240, 360, Color.RED));
        pages.add(page(200, 120, Color.BLUE));
        pages.add(page(100, 100, Color.GREEN));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditScanActivity.class).putStringArrayListExtra("data", pages);
        // visible() attaches the window so the page fragments and their crop views get laid out;
        // idle then runs their posted work.
        ActivityController<EditScanActivity> controller = Robolectric.buildActivity(EditScanActivity.class, intent).setup().visible();
        idle();
        return controller;
    }

    @Test
    public void editorCropsRotatesReordersAndMakesThePdf() throws Exception {
        ArrayList<String> pages = new ArrayList<>();
        EditScanActivity editor = openEditor(pages).get();

        // The red page, first: each corner is dragged in, to a 120 x 200 area.
        CropOverlayView crop = editor.adapter.getFragment(0).getView().findViewById(R.id.crop);
        // Each corner of the 240 x 360 bitmap moves in by 60 across and 100 down or up. (0,0) goes
        // to (60,100) and (240,360) goes to (180,300), which leaves a 120 x 200 area.
        drag(crop, new Point(0, 0), new Point(60, 100));
        drag(crop, new Point(240, 0), new Point(180, 100));
        drag(crop, new Point(240, 360), new Point(180, 300));
        drag(crop, new Point(0, 360), new Point(60, 300));
        // Corners are stored in bitmap coordinates. Index 0 holds the top-left drag and index 2
        // the bottom-right drag.
        Point[] corners = editor.clipInfos.get(0).clipPoints;
        assertEquals(new Point(60, 100), corners[0]);
        assertEquals(new Point(180, 300), corners[2]);

        // The blue page, second, is turned a quarter: its new copy is 120 x 200.
        editor.findViewById(R.id.right).performClick();
        // Moves to the second page first; idle lets the page change settle before rotate acts on
        // it.
        idle();
        editor.findViewById(R.id.rotate).performClick();
        // Rotating writes a new file, whose path replaces clipFilePath. A quarter turn makes the
        // 200 x 120 page 120 x 200.
        String rotated = editor.clipInfos.get(1).clipFilePath;
        assertEquals(120, BitmapFactory.decodeFile(rotated).getWidth());
        assertEquals(200, BitmapFactory.decodeFile(rotated).getHeight());

        // Dragging the first page onto the second swaps them; the red page, rebuilt second, keeps its corners.
        editor.findViewById(R.id.sort).performClick();
        GridView grid = editor.findViewById(R.id.drag_view);
        // The grid is measured and laid out by hand at 600 x 800, so its cells have positions to
        // aim the touches at.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 800);
        // A long click on cell 0 picks it up. The move and the up land 5 pixels inside cell 1,
        // which drops it there.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        View second = grid.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, second.getLeft() + 5, second.getTop() + 5, 0));
        grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, second.getLeft() + 5, second.getTop() + 5, 0));
        // After the swap, entry 0 holds the blue page's source file.
        assertEquals(pages.get(1), editor.clipInfos.get(0).sourceFilePath);
        // Closing the sort view rebuilds the pages, and the red page's stored corners must survive
        // that rebuild.
        editor.findViewById(R.id.return_view).performClick();
        idle();
        editor.findViewById(R.id.right).performClick();
        idle();
        assertEquals(pages.get(0), editor.clipInfos.get(1).sourceFilePath);
        assertEquals(new Point(60, 100), editor.clipInfos.get(1).clipPoints[0]);
        assertEquals(new Point(180, 300), editor.clipInfos.get(1).clipPoints[2]);

        // The third page is deleted, with its file.
        editor.findViewById(R.id.right).performClick();
        // Moves on to the third page, the green one.
        idle();
        editor.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(2, editor.clipInfos.size());
        // Deleting also removes the image file, not only the list entry.
        assertFalse(new File(pages.get(2)).exists());

        // A page added from the camera joins at the end.
        editor.findViewById(R.id.back).performClick();
        // The back button opens the camera with from set to "edit", so new pages return as a
        // result.
        Intent more = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("edit", more.getStringExtra("from"));
        ArrayList<String> added = new ArrayList<>();
        added.add(page(80, 80, Color.GREEN));
        // The returned list is added to the editor's pages, which makes three.
        shadowOf(editor).receiveResult(more, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", added));
        assertEquals(3, editor.clipInfos.size());
        // Drops the added page from the list directly, so the export below holds exactly the two
        // pages checked.
        editor.clipInfos.remove(2);

        editor.findViewById(R.id.preview).performClick();
        Intent preview = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ScanPreActivity.class.getName(), preview.getComponent().getClassName());
        // The shadow writes plain ASCII, so the whole PDF reads back as a string.
        String pdf = new String(Files.readAllBytes(new File(preview.getStringExtra("pdf_path")).toPath()), StandardCharsets.US_ASCII);
        // "/Type /Page /" matches page objects only: the pages tree reads "/Type /Pages", where an
        // s follows instead of a space.
        Matcher pageObjects = Pattern.compile("/Type /Page /").matcher(pdf);
        int count = 0;
        while (pageObjects.find()) count++;
        assertEquals(2, count);
        // "%%EOF" plus its newline is 6 characters, so this holds only when the marker ends the
        // file.
        assertTrue(pdf.startsWith("%PDF") && pdf.indexOf("%%EOF") == pdf.length() - 6);
        // The pages carry the rotated page, upright and whole, then the cropped one, at their sizes.
        int[] first = box(ShadowPdfDocument.pages.get(0), Color.BLUE);
        int[] secondPage = box(ShadowPdfDocument.pages.get(1), Color.RED);
        // Both sizes must be within 2 pixels of 120 x 200: the blue page as turned, and the red
        // page at its crop.
        assertTrue(Math.abs(first[0] - 120) <= 2 && Math.abs(first[1] - 200) <= 2);
        assertTrue(Math.abs(secondPage[0] - 120) <= 2 && Math.abs(secondPage[1] - 200) <= 2);

        // Opened with the preview intent, so it is given the pdf_path just written.
        ScanPreActivity pre = Robolectric.buildActivity(ScanPreActivity.class, preview).setup().get();
        assertEquals(View.VISIBLE, pre.findViewById(R.id.pdfView).getVisibility());
        pre.findViewById(R.id.img).performClick();
        assertEquals(View.VISIBLE, pre.findViewById(R.id.img_list).getVisibility());
        pre.findViewById(R.id.right_tv).performClick();
        // The right-hand button leads on to the scan history.
        assertEquals(ScanHistoryActivity.class.getName(), shadowOf(pre).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        // Reads the text of a TextView on the given screen.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editorWorksWhenRecreatedDeletesAMiddlePageAndFailsAnExportWithALostPage() throws Exception {
        ArrayList<String> pages = new ArrayList<>();
        // The controller is kept, because recreate() needs it.
        ActivityController<EditScanActivity> controller = openEditor(pages);
        // Recreated, as on a rotation, the editor still turns the page it shows.
        controller.recreate();
        // recreate() destroys the activity and builds a new one, as a configuration change does.
        // get() returns the new instance, so the editor must be fetched after it.
        EditScanActivity editor = controller.get();
        idle();
        editor.findViewById(R.id.rotate).performClick();
        // The 240 x 360 red page turned a quarter is 360 wide.
        assertEquals(360, BitmapFactory.decodeFile(editor.clipInfos.get(0).clipFilePath).getWidth());

        // The middle page deleted, the third shows in its place, with its name and count.
        editor.findViewById(R.id.right).performClick();
        // Moves to the middle page, the blue one, which is deleted next.
        idle();
        editor.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle();
        // Two pages remain, and the second of them, the old third, is the one shown.
        assertEquals("2/2", text(editor, R.id.current_page));
        assertEquals(new File(pages.get(2)).getName(), text(editor, R.id.title_tv));
        // The fragment at index 1 carries the third file's path in its "file_path" argument.
        assertEquals(pages.get(2), editor.adapter.getFragment(1).getArguments().getString("file_path"));

        // A page whose image is gone fails the export, which is not kept in the history.
        new File(pages.get(2)).delete();
        // The third page's image was deleted just before, so the export must end in the
        // transform_fial toast.
        editor.findViewById(R.id.preview).performClick();
        assertEquals(editor.getString(R.string.transform_fial), ShadowToast.getTextOfLatestToast());
        // Nothing was written to the "scan_history" preferences, so the failed export left no
        // record.
        assertTrue(editor.getSharedPreferences("scan_history", 0).getAll().isEmpty());

        // So does a lost back side of a two-sided card, as a record reopened from the history edits it.
        ArrayList<String> card = new ArrayList<>();
        // Four 240 x 150 pages with is_id set, the layout the history reopens a two-sided card in;
        // the fourth file is deleted before export.
        for (int color : new int[]{Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW}) {
            card.add(page(240, 150, color));
        }
        Intent intent = new Intent(editor, EditScanActivity.class).putStringArrayListExtra("data", card).putExtra("is_id", true);
        EditScanActivity twoSided = Robolectric.buildActivity(EditScanActivity.class, intent).setup().get();
        idle();
        new File(card.get(3)).delete();
        // Cleared so that the toast checked below comes from this export, not from the earlier one
        // with the same text.
        ShadowToast.reset();
        twoSided.findViewById(R.id.preview).performClick();
        assertEquals(editor.getString(R.string.transform_fial), ShadowToast.getTextOfLatestToast());
        // Read through the first editor, which shares this app's preferences file.
        assertTrue(editor.getSharedPreferences("scan_history", 0).getAll().isEmpty());
    }

    @Test
    public void otherDocumentsOfferA4AsOneSheetAndAnEditorWithoutPagesCloses() {
        AddIdActivity more = Robolectric.setupActivity(AddIdActivity.class);
        ((android.widget.EditText) more.findViewById(R.id.input_et)).setText("A4");
        // Typing "A4" leaves one entry in the list.
        RecyclerView list = more.findViewById(R.id.recycle_view);
        // A measure spec of 0 means UNSPECIFIED. The layout at 1080 x 1920 creates the view
        // holders that findViewHolderForAdapterPosition reads.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        IdInfo a4 = (IdInfo) shadowOf(more).getResultIntent().getSerializableExtra("data");
        assertEquals(IdInfo.SINGLE_TYPE, a4.type);
        // A delta of 0 makes the float comparison exact.
        assertEquals(210, a4.width, 0);
        assertEquals(297, a4.height, 0);

        // Started with no "data" extra, so the editor has no pages, and back must finish it.
        EditScanActivity empty = Robolectric.setupActivity(EditScanActivity.class);
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void historyListsSharesAndDeletesScans() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditScanActivity.class);
        ArrayList<String> pages = new ArrayList<>();
        pages.add(page(100, 150, Color.RED));
        intent.putStringArrayListExtra("data", pages);
        EditScanActivity editor = Robolectric.buildActivity(EditScanActivity.class, intent).setup().get();
        // The export stores a history record, which ScanHistoryActivity reads next.
        editor.findViewById(R.id.preview).performClick();
        String pdfPath = shadowOf(editor).getNextStartedActivityForResult().intent.getStringExtra("pdf_path");

        ScanHistoryActivity history = Robolectric.setupActivity(ScanHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recycle_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(new File(pdfPath).getName(), ((android.widget.TextView) row.findViewById(R.id.record_name_tv)).getText().toString());

        row.findViewById(R.id.share_view).performClick();
        // The share goes out wrapped in a chooser, and EXTRA_INTENT holds the send intent inside
        // it.
        Intent share = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF is shared as a Uri under the app's file provider authority.
        assertEquals("com.lanlevio.tools.fileProvider", stream.getAuthority());
        assertEquals("application/pdf", share.getType());

        row.findViewById(R.id.edit_view).performClick();
        Intent edit = shadowOf(history).getNextStartedActivityForResult().intent;
        // Editing reopens the editor on the record's page paths.
        assertEquals(pages, edit.getStringArrayListExtra("data"));

        row.findViewById(R.id.delete_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Confirming the delete clears the row and removes both the PDF and the page image.
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(new File(pdfPath).exists());
        assertFalse(new File(pages.get(0)).exists());
    }
}
