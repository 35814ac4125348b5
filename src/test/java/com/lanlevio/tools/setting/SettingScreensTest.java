/*
 * Checks three settings screens under Robolectric. The support screen saves its card into the
 * gallery through MediaProvider, registered under the media store authority. The permission screen
 * shows each permission's state, opens the system settings pages and refreshes when it gets their
 * result back. The web screen loads the URL and the title it is given.
 */
package com.lanlevio.tools.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lanlevio.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /** The system's media store, as far as the gallery writes go: each image lands in a file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can reach the written file after the activity has finished writing;
         * each openFile replaces it.
         */
        static File lastFile;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Asserts that the row is declared a JPEG image before a Uri is handed back.
            assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
            // Appends id 1 to the collection Uri; the screen then opens that address for writing.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Each open makes a new temp file, so lastFile holds only the latest write.
                lastFile = File.createTempFile("gallery", ".jpg");
                // parseMode turns a mode string such as "w" into the matching ParcelFileDescriptor
                // flags.
                return ParcelFileDescriptor.open(lastFile, ParcelFileDescriptor.parseMode(mode));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void supportCardIsSavedToTheGallery() {
        // Registered under MediaStore.AUTHORITY, so the screen's media store calls reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.setupActivity(SupportsActivity.class);
        assertEquals(activity.getString(R.string.friends_support),
                ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());

        activity.findViewById(R.id.save_gallery).performClick();

        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // Decoding gives a bitmap only if real image bytes were written to the file.
        assertNotNull(BitmapFactory.decodeFile(MediaProvider.lastFile.getPath()));
    }

    private static String status(LinearLayout container, int row) {
        // Reads the status text at the right of one permission row.
        return ((TextView) container.getChildAt(row).findViewById(R.id.right_tv)).getText().toString();
    }

    @Test
    public void permissionRowsShowStateAndOpenTheSystemSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the camera is granted, so row 0 must read as going to settings and row 2 as open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.setupActivity(SystemPermissionActivity.class);
        LinearLayout container = activity.findViewById(R.id.container);
        String open = activity.getString(R.string.has_open);
        String closed = activity.getString(R.string.go_setting);

        assertEquals(5, container.getChildCount());
        assertEquals(closed, status(container, 0));
        assertEquals(open, status(container, 2));

        container.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page is aimed at this app through a package: Uri.
        assertEquals("package:com.lanlevio.tools", details.getData().toString());

        container.getChildAt(4).performClick();
        // Row 4 opens the overlay permission page instead of the app details page.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // Coming back from the settings page shows what the user changed there.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage grant happens while the user is away. Handing back the details request, even
        // as RESULT_CANCELED, makes the screen show it.
        shadowOf(activity).receiveResult(details, Activity.RESULT_CANCELED, null);
        // Still five rows, so the refresh replaced the rows rather than adding more.
        assertEquals(5, container.getChildCount());
        assertEquals(open, status(container, 0));
    }

    @Test
    public void webViewShowsTheGivenPage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("title", R.string.permission_manager)
                .putExtra("url", "https://docs.example/doc/privacy-policy");
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.web_view);
        // The shadow records the last URL loaded, which shows that the "url" extra reached the
        // WebView.
        assertEquals("https://docs.example/doc/privacy-policy", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The "title" extra is a string resource id, and it is shown as its text.
        assertEquals(activity.getString(R.string.permission_manager),
                ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
    }
}
