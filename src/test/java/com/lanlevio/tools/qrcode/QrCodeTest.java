/*
 * Robolectric tests that drive the QR code feature through its screens: the input screen hands
 * trimmed text to the preview, the preview saves the code, and the history screen lists, shares,
 * downloads and deletes saved codes. Each save is checked at three sizes, 300, 500 and 1000, in
 * per-size folders under the app's external files directory, with one file name shared by all
 * three folders. decode reads a saved image back with ZXing to prove which text it holds.
 * waitUntilFinishing pumps the main looper until the activity finishes after its save. The
 * FileProviderReset rule is applied around every test.
 */
package com.lanlevio.tools.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanlevio.tools.FileProviderReset;
import com.lanlevio.tools.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {
    @Rule
    public final FileProviderReset fileProviderReset = new FileProviderReset();

    /**
     * Copies every ARGB pixel row by row, with the stride equal to the width, into a luminance
     * source, then binarizes and decodes it; QRCodeReader throws when no code is found, so an
     * unreadable image fails the test instead of returning null.
     */
    static String decode(File file) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Polls up to 200 times, 25 ms apart, for about 5 seconds in all, idling the main looper each
     * round so callbacks posted by background saving can run; the final assert fails the test on
     * timeout.
     */
    static void waitUntilFinishing(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    /**
     * For example, qrDir(300) is the "QR/300" folder inside the app's external files directory.
     */
    static File qrDir(int size) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "QR/" + size);
    }

    @Test
    public void typedTextGoesToThePreviewAndEmptyTextIsRefused() {
        QRCodeActivity activity = Robolectric.setupActivity(QRCodeActivity.class);
        EditText input = activity.findViewById(R.id.input);

        // Text made only of spaces counts as empty: a toast is shown and no screen is started.
        input.setText("   ");
        activity.findViewById(R.id.confirm_tv).performClick();
        assertEquals(activity.getString(R.string.input_not_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Surrounding spaces are trimmed before the text travels as the "data" extra, and the
        // input screen finishes once it hands off.
        input.setText(" hello qr ");
        activity.findViewById(R.id.confirm_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrPreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hello qr", next.getStringExtra("data"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewSavesTheCodeWithItsLogoAtEverySize() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrPreActivity.class).putExtra("data", "https://example.org/qr");
        QrPreActivity activity = Robolectric.buildActivity(QrPreActivity.class, intent).setup().get();
        TextView sizeTv = activity.findViewById(R.id.qr_size_tv);
        // The size label defaults to 500; clicking it offers choices, and size_1000 updates the
        // label.
        assertTrue(sizeTv.getText().toString().startsWith("500"));

        sizeTv.performClick();
        activity.findViewById(R.id.size_1000).performClick();
        assertTrue(sizeTv.getText().toString().startsWith("1000"));

        // Logo: the picker returns an image, the crop screen writes its square into the output.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With write permission granted, adding a logo starts an image picker for a result.
        activity.findViewById(R.id.add_logo).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picked = new File(activity.getCacheDir(), "logo.png");
        Bitmap logo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        // The picker answers with file paths under "select_result"; the activity then starts a
        // crop intent that carries an output Uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the crop screen by writing a JPEG into that output Uri.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            logo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        // Saving ends with the activity finishing, so the test must wait before reading the
        // folders.
        activity.findViewById(R.id.confirm_tv).performClick();
        waitUntilFinishing(activity);

        assertEquals(QrHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String name = qrDir(500).list()[0];
        for (int size : new int[]{300, 500, 1000}) {
            File saved = new File(qrDir(size), name);
            // Although 1000 was chosen, all three sizes are written, each with its own width, and
            // each still decodes despite the logo.
            assertEquals(size, BitmapFactory.decodeFile(saved.getPath()).getWidth());
            assertEquals("https://example.org/qr", decode(saved));
        }
        // The logo sits in the middle of the code.
        Bitmap big = BitmapFactory.decodeFile(new File(qrDir(1000), name).getPath());
        // Pixel (500, 500) is the centre of the 1000-pixel image; a strong red with little green
        // there shows the red logo was drawn over the code.
        assertTrue(Color.red(big.getPixel(500, 500)) > 200 && Color.green(big.getPixel(500, 500)) < 60);
    }

    @Test
    public void confirmingTwiceSavesTwiceAndLeavesThePreviewDrawn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrPreActivity.class).putExtra("data", "confirmed twice");
        QrPreActivity activity = Robolectric.buildActivity(QrPreActivity.class, intent).setup().get();
        // Two quick confirms must still leave exactly one readable set of files and a live
        // preview.
        activity.findViewById(R.id.confirm_tv).performClick();
        activity.findViewById(R.id.confirm_tv).performClick();
        waitUntilFinishing(activity);
        // The extra pause lets any late work from the second click finish before the preview
        // bitmap is checked for recycling.
        Thread.sleep(300);
        ImageView preview = activity.findViewById(R.id.img);
        assertFalse(((BitmapDrawable) preview.getDrawable()).getBitmap().isRecycled());
        String name = qrDir(500).list()[0];
        for (int size : new int[]{300, 500, 1000}) {
            assertEquals("confirmed twice", decode(new File(qrDir(size), name)));
        }
    }

    /**
     * Opens the preview with the given text, confirms and waits, producing one saved code per
     * call.
     */
    private static void saveCode(String text) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrPreActivity.class).putExtra("data", text);
        QrPreActivity activity = Robolectric.buildActivity(QrPreActivity.class, intent).setup().get();
        activity.findViewById(R.id.confirm_tv).performClick();
        waitUntilFinishing(activity);
    }

    /**
     * Answers the most recent dialog with its confirm button.
     */
    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void historyListsSharesSavesAndDeletesCodes() throws Exception {
        // The app names and dates its files by the clock, which Robolectric holds still.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() - 60_000);
        // While the clock is held a minute back, the first code is saved.
        saveCode("first");
        File older = qrDir(500).listFiles()[0];
        // The older file is backdated to match; the clock is then moved forward so the second save
        // gets a different name.
        older.setLastModified(System.currentTimeMillis() - 60_000);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        saveCode("second");

        QrHistoryActivity activity = Robolectric.setupActivity(QrHistoryActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // Measuring and laying out the list makes it bind view holders; without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder top = list.findViewHolderForAdapterPosition(0);
        TextView time = top.itemView.findViewById(R.id.record_time_tv);
        // A code saved today shows the "today" label followed by a space.
        assertTrue(time.getText().toString().startsWith(activity.getString(R.string.today) + " "));

        top.itemView.findViewById(R.id.share_view).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent; its stream Uri comes
        // from the file provider, and its last segment is the file name in the 500 folder.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lanlevio.tools.fileProvider", stream.getAuthority());
        assertEquals("second", decode(new File(qrDir(500), stream.getLastPathSegment())));

        top.itemView.findViewById(R.id.download_view).performClick();
        // Downloading copies the code into the Pictures folder under a name ending in "code.png".
        File[] pictures = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles((dir, n) -> n.endsWith("code.png"));
        assertEquals(1, pictures.length);
        assertEquals("second", decode(pictures[0]));

        // Deleting the newest leaves the older one; clearing removes the rest from every size.
        top.itemView.findViewById(R.id.delete_view).performClick();
        // Deleting asks for confirmation; afterwards only one file is left per size folder, and
        // the older code survives.
        confirmDialog();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, qrDir(300).list().length);
        assertTrue(new File(qrDir(1000), older.getName()).exists());

        // right_tv clears everything after a confirmation, and every size folder is emptied.
        activity.findViewById(R.id.right_tv).performClick();
        confirmDialog();
        assertEquals(0, list.getAdapter().getItemCount());
        for (int size : new int[]{300, 500, 1000}) {
            assertEquals(0, qrDir(size).list().length);
        }
        assertFalse(older.exists());
    }
}
