/*
 * Follows the same path as LauncherTest: launch, accept the consent, idle the main looper so that
 * posted work runs, then print each screen's texts and render the window's decor view to a PNG.
 * There are no asserts, so the run fails only on an exception, such as a missing view or a file
 * that cannot be written. The qualifiers fix a 411 by 891 dp screen at xhdpi, which is density 2,
 * so every screenshot is 822 by 1782 pixels; native graphics mode makes the drawing produce real
 * pixels.
 */
package com.lanlevio.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as the host (README: "Start"): the application from the
 * manifest, then the launcher's intent. It prints what the home screen and the settings tab show
 * and writes a screenshot of each to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity main = LauncherTest.launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        System.out.println("Consent: " + ((TextView) consent.findViewById(R.id.title_tv)).getText()
                + " - " + ((TextView) consent.findViewById(R.id.desc_tv)).getText());
        consent.findViewById(R.id.confirm_button).performClick();
        // Idling runs the tasks that the consent handling posted to the main looper, so the home
        // screen has settled before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Home: " + ((TextView) main.findViewById(R.id.home_title)).getText());
        RecyclerView grid = main.findViewById(R.id.recycle_view);
        // Only tiles attached as children are printed, which are those laid out on screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  tile: " + ((TextView) grid.getChildAt(i).findViewById(R.id.text_view)).getText());
        }
        screenshot(main, "home.png");

        main.findViewById(R.id.setting_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Settings: " + ((TextView) main.findViewById(R.id.home_title)).getText());
        LinearLayout rows = main.findViewById(R.id.setting_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView left = row.findViewById(R.id.left_tv);
            TextView heading = row.findViewById(R.id.title_tv);
            // A row with left_tv is a settings row; one with only title_tv is a section heading,
            // and a child with neither is not printed.
            if (left != null) {
                TextView right = row.findViewById(R.id.right_tv);
                // An empty right_tv prints the label alone; otherwise the right text follows in
                // brackets, as with the version row.
                System.out.println("  row: " + left.getText() + (right.length() > 0 ? " (" + right.getText() + ")" : ""));
            } else if (heading != null) {
                System.out.println("  section: " + heading.getText());
            }
        }
        screenshot(main, "settings.png");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out again at its current size so that changes since
        // the last pass, such as the tab switch, appear in the drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        File out = new File("target/start", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  screenshot: " + out.getPath());
    }
}
