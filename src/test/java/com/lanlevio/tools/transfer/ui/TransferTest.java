/*
 * Runs the file-transfer feature end to end in one process. The host's MyServerService and a
 * joining phone's TransferClient talk over real sockets on this machine, while shadows and a test
 * provider supply the hotspot, the DHCP gateway and the contacts. Tests cover screen navigation,
 * framing of messages on the host's text port, file batches both ways and the history they leave,
 * a phone leaving mid-batch, and joining by scanning the host's QR code. Work runs on background
 * threads, so waitFor polls a condition while idling the main looper. After each test, tearDown
 * closes the client and destroys the server.
 */
package com.lanlevio.tools.transfer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tools.FileProviderReset;
import com.lanlevio.tools.R;
import com.lanlevio.tools.SystemPermissionDialog;
import com.lanlevio.tools.scan.MipcaActivityCapture;
import com.lanlevio.tools.transfer.core.TransferClient;
import com.lanlevio.tools.transfer.core.entity.DeviceInfo;
import com.lanlevio.tools.transfer.core.entity.FileInfo;
import com.lanlevio.tools.transfer.core.receiver.WifiAPBroadcastReceiver;
import com.lanlevio.tools.transfer.micro_server.MyServerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TransferTest.Hotspot.class)
public class TransferTest {
    @Rule
    public final FileProviderReset fileProviderReset = new FileProviderReset();

    /** The phone's Wi-Fi, with a local-only hotspot that starts at once. */
    @Implements(WifiManager.class)
    public static class Hotspot extends ShadowWifiManager {
        /**
         * The WifiManager this shadow stands for, needed because the reservation is an inner class
         * of it.
         */
        @RealObject
        WifiManager wifiManager;

        @Implementation
        protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            // A fixed SSID and passphrase; the scan test later expects both back from the decoded
            // QR code.
            SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid("AndroidShare_2046")
                    .setPassphrase("k3y-2046-share", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
            // LocalOnlyHotspotReservation is an inner class, so it is created through the
            // wifiManager instance.
            WifiManager.LocalOnlyHotspotReservation reservation = wifiManager.new LocalOnlyHotspotReservation(config);
            // Posted to the caller's handler, so onStarted runs only when that looper is idled.
            handler.post(() -> callback.onStarted(reservation));
        }
    }

    /** The phone's contacts provider, listing two contacts with their numbers, and one number without a name. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the display name and number columns. The rows are two named contacts, then a
            // number whose name is null.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"张三", "13800000001"});
            cursor.addRow(new Object[]{"Bob", "5550100"});
            cursor.addRow(new Object[]{null, "5550199"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Application app;
    /**
     * Set only by tests that start the server, so tearDown knows whether to destroy it.
     */
    private ServiceController<MyServerService> server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Location and camera are granted before each test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // The joined network's gateway, that is the host, is this machine.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() {
        // TransferClient.get() returns the one client kept for the process; closing it keeps its
        // connection from reaching the next test.
        if (TransferClient.get() != null) {
            TransferClient.get().close();
        }
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * Polls every 50 ms until the condition holds or millis have passed, idling the main looper
     * each round so results posted from background threads are delivered. The final assert fails
     * the test on timeout. For example, 3000 ms allows at most about 60 rounds.
     */
    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void homeOpensTheConnectionAndTheHistory() {
        TransformHomeActivity home = Robolectric.setupActivity(TransformHomeActivity.class);
        home.findViewById(R.id.start_connection_ll).performClick();
        assertEquals(ConnectionScanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.history_ll).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.right_icon).performClick();
        assertEquals(MipcaActivityCapture.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheJoinScreenStopsItsAttempts() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // An empty DhcpInfo at first, so the join screen starts with no gateway to reach.
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        Intent joined = new Intent(app, ClientConnectActivity.class).putExtra("ssid", "AndroidShare_2046").putExtra("key", "k3y");
        ActivityController<ClientConnectActivity> connect = Robolectric.buildActivity(ClientConnectActivity.class, joined).setup();
        connect.get().finish();
        // The screen is fully torn down before the network appears.
        connect.pause().stop().destroy();
        // The network comes up after the user left: nothing opens.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Sleeps 3.5 seconds, then idles the looper, so any attempt still scheduled would have run
        // and started an activity.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(connect.get()).getNextStartedActivity());
    }

    @Test
    public void hostReadsSplitAndJoinedMessagesOnEachConnection() throws Exception {
        // Creates the service, then starts it with flags 0 and start id 1.
        server = Robolectric.buildService(MyServerService.class).create().startCommand(0, 1);
        // The test does not connect until serverTextSocket is set.
        waitFor(() -> server.get().serverTextSocket != null, 3000);
        // Two connections at once on port 8002, each of which must be read on its own.
        try (Socket first = new Socket("127.0.0.1", 8002); Socket second = new Socket("127.0.0.1", 8002)) {
            OutputStream one = first.getOutputStream();
            // The first message is split across two writes 800 ms apart, so the host must put it
            // together from separate reads.
            one.write("{\"code\":1001,\"deviceNa".getBytes(StandardCharsets.UTF_8));
            one.flush();
            Thread.sleep(800);
            one.write("me\":\"first\"}".getBytes(StandardCharsets.UTF_8));
            second.getOutputStream().write("{\"code\":1001,\"deviceName\":\"second\"}".getBytes(StandardCharsets.UTF_8));
            // Two whole messages back to back in one write, which the host must split.
            one.write("{\"code\":1001,\"deviceName\":\"third\"}{\"code\":1001,\"deviceName\":\"fourth\"}".getBytes(StandardCharsets.UTF_8));
            // Four devices means each JSON object was parsed exactly once, whether it came split,
            // whole or joined.
            waitFor(() -> server.get().getDeviceInfos().size() == 4, 6000);
        }
        // Compared as sets, since the two connections are read in no fixed order.
        Set<String> names = new HashSet<>();
        for (DeviceInfo device : server.get().getDeviceInfos()) {
            names.add(device.getDeviceName());
        }
        assertEquals(new HashSet<>(Arrays.asList("first", "second", "third", "fourth")), names);
    }

    /** The state that the history shows for each file, in order. */
    private static List<String> historyStates() {
        // A new HistoryActivity reads the stored history. Each row is created and bound by hand,
        // because the list is never laid out here.
        HistoryActivity history = Robolectric.setupActivity(HistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.recycle_view);
        List<String> states = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(i));
            rows.getAdapter().bindViewHolder(holder, i);
            TextView state = holder.itemView.findViewById(R.id.states);
            // Rows without a states view are batch titles, and they are skipped.
            if (state != null) {
                states.add(state.getText().toString());
            }
        }
        return states;
    }

    @Test
    public void aPhoneThatLeavesMidBatchLeavesItsFileNotDoneAndTheNextPhoneGetsIt() throws Exception {
        // 8,000 bytes, seeded by the size, so the content is the same on every run.
        File e = file("Movies/e.mp4", 8_000);
        server = Robolectric.buildService(MyServerService.class).create().startCommand(0, 1);
        waitFor(() -> server.get().serverTextSocket != null, 3000);
        // A phone joins and is offered a file, which it never takes: the history shows it in progress.
        Socket text = new Socket("127.0.0.1", 8002);
        // A second socket, on 8003, opened alongside the text socket.
        Socket bytes = new Socket("127.0.0.1", 8003);
        // The introduction makes the host start its choose screen, which is built next from the
        // started intent.
        text.getOutputStream().write("{\"code\":1001,\"deviceName\":\"first\"}".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 3000);
        ChooseFileActivity host = Robolectric.buildActivity(ChooseFileActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        choose(host, R.id.tab_video, "e.mp4");
        host.findViewById(R.id.send_tv).performClick();
        // One file offered and never taken shows as going.
        assertEquals(Collections.singletonList(app.getString(R.string.going)), historyStates());

        // It leaves: the file stays not done.
        text.close();
        bytes.close();
        // Waits until the stored history text holds transformState 3, at which point the history
        // shows uncomplement.
        waitFor(() -> String.valueOf(app.getSharedPreferences("transform", 0).getAll()).contains("\"transformState\":3"), 5000);
        assertEquals(Collections.singletonList(app.getString(R.string.uncomplement)), historyStates());

        // The next phone to join is sent the file, which comes in whole.
        TransferClient.connect(app, "127.0.0.1", "next");
        // Counts two because the departed phone is still listed beside "next".
        waitFor(() -> server.get().getDeviceInfos().size() == 2, 3000);
        // Sending again goes to the new phone, and the not-done file is among what it receives.
        host.findViewById(R.id.send_tv).performClick();
        File inbox = new File(app.getExternalFilesDir(null), "transfer");
        // Both phones are this app, so the file lands in its external files "transfer" folder.
        waitFor(() -> new File(inbox, "e.mp4").length() == 8_000, 15000);
        assertArrayEquals(Files.readAllBytes(e.toPath()), Files.readAllBytes(new File(inbox, "e.mp4").toPath()));
    }

    /** The host shows its hotspot as a QR code; the joining phone scans it and joins. */
    @Test
    public void scanningTheHostsCodeJoinsItsHotspot() throws Exception {
        ActivityController<ConnectionScanActivity> hostScreen = Robolectric.buildActivity(ConnectionScanActivity.class).setup();
        ConnectionScanActivity host = hostScreen.get();
        // Lets the onStarted callback posted by Hotspot run, after which the QR code is on screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Kept so the joining phone can photograph it later.
        Bitmap code = ((BitmapDrawable) ((ImageView) host.findViewById(R.id.qr_img)).getDrawable()).getBitmap();
        host.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        shadowOf(Looper.getMainLooper()).idle();
        // After the hotspot state broadcast, the host screen has started MyServerService.
        assertEquals(MyServerService.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
        host.findViewById(R.id.share).performClick();
        assertEquals(ChooseFileActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Leaving the screen stops its listening for the hotspot.
        hostScreen.pause().stop().destroy();
        // No WifiAPBroadcastReceiver is still registered once the screen is destroyed.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(wrapper -> wrapper.broadcastReceiver instanceof WifiAPBroadcastReceiver));

        // The joining phone photographs the code.
        MipcaActivityCapture scanner = Robolectric.setupActivity(MipcaActivityCapture.class);
        scanner.findViewById(R.id.scan_take).performClick();
        Intent capture = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Written as lossless PNG to the capture's output Uri, so the scanner decodes the exact
        // code.
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scanner).receiveResult(capture, Activity.RESULT_OK, null);
        Intent join = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ClientConnectActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("k3y-2046-share", join.getStringExtra("key"));
        // The SSID is only checked to contain the name, not to equal it.
        assertTrue(join.getStringExtra("ssid").contains("AndroidShare_2046"));

        // Other text is shown as it is.
        MipcaActivityCapture other = Robolectric.setupActivity(MipcaActivityCapture.class);
        other.findViewById(R.id.scan_album).performClick();
        Intent pick = shadowOf(other).getNextStartedActivityForResult().intent;
        File plain = new File(app.getCacheDir(), "plain.png");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            // A 300-pixel QR code of plain text, from the same zxing utility library.
            com.king.zxing.util.CodeUtils.createQRCode("hello there", 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        paths.add(plain.getPath());
        // The album result is a path list under "select_result".
        shadowOf(other).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        assertEquals("hello there", ((TextView) other.findViewById(R.id.result_tv)).getText().toString());
    }

    /**
     * Writes size random bytes under external storage. Random seeded with the size gives the same
     * bytes for the same size on every run.
     */
    private static File file(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Ticks the rows of the tab whose names are given. */
    private static void choose(ChooseFileActivity activity, int tab, String... names) throws InterruptedException {
        ListView list = activity.findViewById(R.id.file_list);
        // The adapter is set later than setup, so the test waits for it before clicking a tab.
        waitFor(() -> list.getAdapter() != null, 3000);
        activity.findViewById(tab).performClick();
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // getView with no recycled view builds a fresh row for each position, so names are
                // read without a layout pass.
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                    // Ticks the row at that position. A name with no matching row is passed over
                    // silently.
                    list.performItemClick(row, i, i);
                }
            }
        }
    }

    /** The vCard that has come in, or null. */
    private static File vcard(File inbox) {
        File[] cards = inbox.listFiles((dir, name) -> name.endsWith(".vcf"));
        // Only the first .vcf is checked. A missing folder, no card or an empty file all give
        // null, so a card still at zero bytes counts as not yet here.
        return cards == null || cards.length == 0 || cards[0].length() == 0 ? null : cards[0];
    }

    @Test
    public void filesGoBothWaysAndTheHistoryShowsThem() throws Exception {
        // Files in Music, Movies and Download land on separate tabs. Their sizes differ, so a
        // length check tells each arrival apart.
        File a = file("Music/a.mp3", 70_000);
        File b = file("Music/b.mp3", 5_000);
        File c = file("Movies/c.mp4", 120_000);
        File d = file("Movies/d.mp4", 9_000);
        file("Download/tool.apk", 3_000);
        // Registered under the contacts authority, so the contact tab reads the Contacts rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        server = Robolectric.buildService(MyServerService.class).create().startCommand(0, 1);

        // The joining phone connects to the host that WifiMgr names.
        Intent joined = new Intent(app, ClientConnectActivity.class).putExtra("ssid", "AndroidShare_2046").putExtra("key", "k3y");
        // The join screen reaches the gateway set in setUp and finishes once it has connected.
        ClientConnectActivity connect = Robolectric.buildActivity(ClientConnectActivity.class, joined).setup().get();
        waitFor(connect::isFinishing, 6000);
        Intent chooseAsClient = shadowOf(connect).getNextStartedActivity();
        // The joining side's choose screen is opened with person_type 2.
        assertEquals(2, chooseAsClient.getIntExtra("person_type", 0));
        ChooseFileActivity client = Robolectric.buildActivity(ChooseFileActivity.class, chooseAsClient).setup().get();

        // Its introduction opens the choose screen on the host.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 3000);
        // The peek above waits without consuming; here the host's intent, started through the
        // application, is taken.
        Intent chooseAsHost = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseFileActivity.class.getName(), chooseAsHost.getComponent().getClassName());
        ChooseFileActivity host = Robolectric.buildActivity(ChooseFileActivity.class, chooseAsHost).setup().get();

        choose(client, R.id.tab_music, "a.mp3", "b.mp3");
        choose(client, R.id.tab_apk, "tool.apk");
        // Three ticks across two tabs are counted together.
        assertEquals(client.getString(R.string.selected_count, 3), ((TextView) client.findViewById(R.id.selected_tv)).getText().toString());
        client.findViewById(R.id.send_tv).performClick();
        File inbox = new File(app.getExternalFilesDir(null), "transfer");
        // Waits on the smaller files; a.mp3 is compared byte for byte below.
        waitFor(() -> new File(inbox, "b.mp3").length() == 5_000 && new File(inbox, "tool.apk").length() == 3_000, 15000);
        // The sender's own end of the batch clears its choice. Both phones share one process and
        // one event bus here, so the other phone's events reach this screen too: its progress may
        // hide before that end comes, which then clears the next batch's choice.
        waitFor(() -> !client.findViewById(R.id.send_tv).isEnabled(), 5000);
        // The progress bar is hidden once the batch is over.
        assertEquals(View.GONE, client.findViewById(R.id.progress_ll).getVisibility());
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(inbox, "a.mp3").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(inbox, "b.mp3").toPath()));

        // And back the other way.
        choose(host, R.id.tab_video, "c.mp4", "d.mp4");
        // The host now sends both videos to the joining phone.
        host.findViewById(R.id.send_tv).performClick();
        waitFor(() -> new File(inbox, "d.mp4").length() == 9_000, 15000);
        assertArrayEquals(Files.readAllBytes(c.toPath()), Files.readAllBytes(new File(inbox, "c.mp4").toPath()));
        assertArrayEquals(Files.readAllBytes(d.toPath()), Files.readAllBytes(new File(inbox, "d.mp4").toPath()));
        waitFor(() -> !host.findViewById(R.id.send_tv).isEnabled(), 5000);
        assertEquals(View.GONE, host.findViewById(R.id.progress_ll).getVisibility());
        // Waits until no record holds transformState 3, so the host's batch is stored as done
        // before the contacts step.
        waitFor(() -> !String.valueOf(app.getSharedPreferences("transform", 0).getAll()).contains("\"transformState\":3"), 5000);

        // The contacts show once allowed; select all and clear are counted, one contact alone is sent.
        client.findViewById(R.id.tab_contact).performClick();
        // Idling shows the permission dialog before it is answered.
        shadowOf(Looper.getMainLooper()).idle();
        SystemPermissionDialog.allow(client);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView contacts = client.findViewById(R.id.recycler_view);
        // All three contact rows, the nameless one included.
        assertEquals(3, contacts.getChildCount());
        client.findViewById(R.id.selected_all).performClick();
        assertEquals(client.getString(R.string.selected_count, 3), ((TextView) client.findViewById(R.id.selected_tv)).getText().toString());
        client.findViewById(R.id.clean).performClick();
        // After clear, nothing is ticked, so send is disabled.
        assertFalse(client.findViewById(R.id.send_tv).isEnabled());
        // The letter index moves the list, one row high, to the contacts under the letter.
        int rowHeight = contacts.getChildAt(0).getHeight();
        View letters = client.findViewById(R.id.letter_view);
        // The index is laid out 40 x 270, and the touch at y 255 falls near its bottom.
        letters.layout(0, 0, 40, 270);
        long now = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 255, 0));
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 255, 0));
        // The list is set to exactly one row high, so the first visible position is where the
        // index scrolled it.
        contacts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
        contacts.layout(0, 0, 1080, rowHeight);
        assertEquals(2, ((LinearLayoutManager) contacts.getLayoutManager()).findFirstVisibleItemPosition());
        // Back to full height and scrolled to the top, so all three rows are laid out and child 2
        // is the third position.
        contacts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        contacts.scrollToPosition(0);
        contacts.layout(0, 0, 1080, 1920);
        View zhang = contacts.getChildAt(2);
        assertEquals("张三", ((TextView) zhang.findViewById(R.id.name_tv)).getText().toString());
        zhang.findViewById(R.id.check_box).performClick();
        assertEquals(client.getString(R.string.selected_count, 1), ((TextView) client.findViewById(R.id.selected_tv)).getText().toString());
        client.findViewById(R.id.send_tv).performClick();
        // Waits for the progress to hide and for a non-empty vCard to be in the inbox.
        waitFor(() -> client.findViewById(R.id.progress_ll).getVisibility() == View.GONE && vcard(inbox) != null, 15000);
        String card = new String(Files.readAllBytes(vcard(inbox).toPath()), StandardCharsets.UTF_8);
        // vCard lines end in CRLF, and the name line is followed directly by its number. The
        // unticked contact must be absent.
        assertTrue(card.contains("FN:张三\r\nTEL:13800000001") && !card.contains("Bob"));
        // The host marks its last file done when the joining phone's receipt comes in.
        waitFor(() -> !String.valueOf(app.getSharedPreferences("transform", 0).getAll()).contains("\"transformState\":3"), 5000);

        // The history holds the batches of both phones, every file done.
        HistoryActivity history = Robolectric.setupActivity(HistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.recycle_view);
        rows.measure(0, 0);
        // Laid out 4000 high; the rows below are still created and bound by hand.
        rows.layout(0, 0, 1080, 4000);
        int titles = 0, done = 0;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(i));
            rows.getAdapter().bindViewHolder(holder, i);
            TextView state = holder.itemView.findViewById(R.id.states);
            // A row with no states view is a batch title.
            if (state == null) {
                titles++;
                continue;
            } else if (history.getString(R.string.complement).equals(state.getText().toString())) {
                done++;
            }
            // Only the contacts' vCard shows the contact badge.
            String name = ((TextView) holder.itemView.findViewById(R.id.file_name)).getText().toString();
            assertEquals(name.endsWith(".vcf"), holder.itemView.findViewById(R.id.contract_icon).getVisibility() == View.VISIBLE);
        }
        assertEquals(6, titles);
        // The three batches of 3, 2 and 1 files appear once for each phone, since both share this
        // app's history: 6 titles and 12 done files.
        assertEquals(12, done);
        // right_tv empties the whole history.
        history.findViewById(R.id.right_tv).performClick();
        assertEquals(0, rows.getAdapter().getItemCount());

        // The joining phone leaves; the next one to connect sends a file, which comes in whole.
        TransferClient.get().close();
        // Created after the old client has closed, for the next phone to send.
        File late = file("Music/late.mp3", 7_000);
        // Connects as "next"; the server then lists two devices, the closed one still counted.
        TransferClient next = TransferClient.connect(app, "127.0.0.1", "next");
        waitFor(() -> server.get().getDeviceInfos().size() == 2, 3000);
        FileInfo info = new FileInfo();
        info.setFilePath(late.getPath());
        info.setFileName(late.getName());
        info.setFileSize(late.length());
        info.setFileType(1);
        // send takes the FileInfo list directly, with no choose screen involved.
        next.send(Collections.singletonList(info));
        waitFor(() -> new File(inbox, "late.mp3").length() == 7_000, 15000);
        assertArrayEquals(Files.readAllBytes(late.toPath()), Files.readAllBytes(new File(inbox, "late.mp3").toPath()));
    }
}
