/*
 * Robolectric tests of the screen recorder: RecordActivity starts and controls a recording,
 * ScreenService counts its time and can show a floating control, and RecordHistoryActivity lists,
 * plays, shares and deletes saved videos. Screen capture is replaced by the ShadowScreenCapture
 * classes. RecordActivity keeps its state and service in static fields, so setUp resets them and
 * allows overlays before each test. The helpers open the activity with its permission dialog
 * allowed, start a recording by answering the capture request, and build the service from the
 * intent the activity started.
 */
package com.lanlevio.tools.recorder.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.screenrecorder.helper.ScreenFileUtils;
import com.demo.screenrecorder.ScreenService;
import com.lanlevio.tools.FileProviderReset;
import com.lanlevio.tools.R;
import com.lanlevio.tools.SystemPermissionDialog;
import com.lanlevio.tools.recorder.helper.MediaBean;
import com.lanlevio.tools.utils.AllSp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowScreenCapture.Manager.class, ShadowScreenCapture.Projection.class})
public class RecorderTest {
    @Rule
    public final FileProviderReset fileProviderReset = new FileProviderReset();

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        RecordActivity.recordState = RecordActivity.STOP;
        RecordActivity.service = null;
    }

    // Loops in real time, sleeping 50 ms and idling the main looper each round until the given
    // span has passed, so timed work, such as the service's per-second count, can advance.
    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the recorder from its intent, the user allowing the system's permission dialog. */
    private static RecordActivity open() {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        SystemPermissionDialog.allow(activity);
        return activity;
    }

    /** Starts a recording as the user does, the system granting the screen capture. */
    private static ServiceController<ScreenService> start(RecordActivity activity) {
        activity.findViewById(R.id.start_record).performClick();
        // Clicking start asks the system for screen capture with request code 100; answering
        // RESULT_OK makes the activity start ScreenService.
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, capture.requestCode);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        Intent serviceIntent = shadowOf(activity).getNextStartedService();
        assertEquals(ScreenService.class.getName(), serviceIntent.getComponent().getClassName());
        // Robolectric only records the started service, so the test builds it from that intent and
        // sends a start command (flags 0, start id 1).
        return Robolectric.buildService(ScreenService.class, serviceIntent).create().startCommand(0, 1);
    }

    private static MediaRecorder recorder(RecordActivity activity) {
        // The MediaRecorder is read by reflection from the recorder builder's "recorder" field.
        return ReflectionHelpers.getField(activity.screenRecorderBuild, "recorder");
    }

    @Test
    public void recordingStartsPausesResumesAndStops() throws Exception {
        RecordActivity activity = open();
        ServiceController<ScreenService> service = start(activity);

        MediaRecorder recorder = recorder(activity);
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        // The output file lies directly in the app's video folder.
        assertEquals(new File(ScreenFileUtils.INSTANCE.getVIDEO_URL()).getPath(), new File(shadow.getOutputPath()).getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_ll).getVisibility());

        // The service counts the seconds and the screen follows.
        idleFor(2300);
        // After about 2.3 seconds, two whole seconds have been counted, shown as minutes and
        // seconds.
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.record_time)).getText().toString());

        // Each click on play_iv toggles between pause and play, and the static state and the
        // service's play state change together.
        activity.findViewById(R.id.play_iv).performClick();
        assertEquals(RecordActivity.PAUSE, RecordActivity.recordState);
        assertEquals("pause", service.get().getPlayState());
        activity.findViewById(R.id.play_iv).performClick();
        assertEquals(RecordActivity.PLAYING, RecordActivity.recordState);
        assertEquals("start", service.get().getPlayState());

        // A second start while recording changes nothing.
        activity.screenRecorderBuild.startRecord();
        // The repeated start leaves no new capture request pending.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        // Stopping releases the recorder and brings the start button back.
        activity.findViewById(R.id.stop_iv).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(RecordActivity.STOP, RecordActivity.recordState);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_record).getVisibility());
    }

    @Test
    public void refusedPermissionsAreAskedAgainOnStart() throws Exception {
        // Built without open, so the permission dialog is not allowed here.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // The user refuses the permissions; start asks for them again, and once they are allowed it records.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Consumes the pending start-for-result so that start later reads the capture request as
        // the next one.
        shadowOf(activity).getNextStartedActivityForResult();
        // One DENIED entry per requested permission simulates the user refusing all of them.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        // Start asks again; once the dialog is allowed, the normal start succeeds.
        activity.findViewById(R.id.start_record).performClick();
        SystemPermissionDialog.allow(activity);
        start(activity);
        assertEquals(RecordActivity.PLAYING, RecordActivity.recordState);
        activity.findViewById(R.id.stop_iv).performClick();
        assertEquals(RecordActivity.STOP, RecordActivity.recordState);
    }

    @Test
    public void serviceShowsTheFloatingControlAndStopsAtAnHour() throws Exception {
        // With the "record_flow" preference on, the service adds a floating control window.
        AllSp.saveBoolean("record_flow", true);
        RecordActivity activity = open();
        start(activity);
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View floating = floating(windowManager);
        assertTrue(floating != null);

        // Its stop button ends the recording once, and the control goes away.
        floating.findViewById(R.id.stop).performClick();
        // The control's removal is posted, so the looper must run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecordActivity.STOP, RecordActivity.recordState);
        assertEquals(null, floating(windowManager));

        // A recording reaching an hour is stopped by the service.
        RecordActivity second = open();
        // The preference is turned off for the second recording.
        AllSp.saveBoolean("record_flow", false);
        ServiceController<ScreenService> again = start(second);
        MediaRecorder recorder = recorder(second);
        // Setting the counted time to 3599 seconds means the next tick, within 1.3 seconds,
        // reaches 3600, one hour, and the service stops and releases the recorder.
        ReflectionHelpers.setField(again.get(), "time", 3599);
        idleFor(1300);
        assertEquals(RecordActivity.STOP, RecordActivity.recordState);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    /** The service's floating control among the windows shown, or null. */
    private static View floating(WindowManager windowManager) {
        // Searches the windows added through the window manager; the floating control is the one
        // containing expend_ll.
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.expend_ll) != null) {
                return view;
            }
        }
        return null;
    }

    // Creates the video folder if needed, writes a 64-byte file of zeros, and sets its
    // modification time.
    private static File video(String name, long modified) throws Exception {
        File dir = new File(ScreenFileUtils.INSTANCE.getVIDEO_URL());
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void historyListsPlaysSharesAndDeletes() throws Exception {
        // The older video is one hour behind the newer one.
        File older = video("a.mp4", System.currentTimeMillis() - 3_600_000);
        File newer = video("b.mp4", System.currentTimeMillis());
        // Deleting all before the file scan has answered leaves the files and the screen as they are.
        TestScheduler scan = new TestScheduler();
        // Every io scheduler becomes the TestScheduler, so the file scan waits until
        // triggerActions runs it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> scan);
        RecordHistoryActivity activity;
        try {
            activity = Robolectric.buildActivity(RecordHistoryActivity.class).setup().get();
            activity.findViewById(R.id.right_tv).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            assertTrue(older.exists());
            scan.triggerActions();
        } finally {
            // Resetting inside finally gives later code the real schedulers, even when an assert
            // above fails.
            RxJavaPlugins.reset();
        }
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // Idling delivers the scan results to the list on the main thread.
        idleFor(300);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        View top = list.findViewHolderForAdapterPosition(0).itemView;
        // The newer video is listed first.
        assertEquals("b.mp4", ((TextView) top.findViewById(R.id.record_name_tv)).getText().toString());

        top.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The clicked item travels as a MediaBean in the "data" extra, and the player hands its
        // path to its VideoView.
        assertEquals(newer.getPath(), ((MediaBean) play.getSerializableExtra("data")).getPath());
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertEquals(newer.getPath(), shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoPath());

        top.findViewById(R.id.share_view).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());

        top.findViewById(R.id.delete_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(newer.exists());

        activity.findViewById(R.id.right_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(older.exists());
        // Clearing all removes the files but keeps the video folder itself.
        assertTrue(new File(ScreenFileUtils.INSTANCE.getVIDEO_URL()).isDirectory());
    }
}
