/*
 * Drives the browser screens end to end against a local HTTP server that each test starts and
 * stops. Pages are loaded by answering the search screen's result. The tests follow navigation,
 * tabs and their storage, search history, bookmarks and visited history, and finally media
 * sniffing and downloading. The server shares two latches with the download test: the video's
 * answer waits on one and the music's second part on the other, so the test decides when each
 * download can move on. Every wait for work off the main thread goes through waitFor.
 */
package com.lanlevio.tools.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanlevio.tools.R;
import com.lanlevio.tools.browser.entity.VideoInfo;
import com.lanlevio.tools.browser.inter.WebInter;
import com.lanlevio.tools.browser.model.DownloadInfo;
import com.lanlevio.tools.browser.view.HuXiuDialogView;
import com.lanlevio.tools.widget.FlowViewGroup;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Only the lengths of these bodies matter. The video is 3 × 1024 × 1024 = 3,145,728 bytes,
     * which the screens show as "3.0 MB"; the music is 204,800 bytes and each image 5,120.
     */
    private static final byte[] VIDEO = new byte[3 * 1024 * 1024];
    private static final byte[] MUSIC = new byte[200 * 1024];
    private static final byte[] IMAGE = new byte[5 * 1024];

    private HttpServer server;
    private String base;
    /** Holds the video's answers until the download screen is open. */
    private final CountDownLatch held = new CountDownLatch(1);
    /** Holds the music after its first part, until the test lets it go on. */
    private final CountDownLatch gate = new CountDownLatch(1);

    /** A page that links a video, a music file, two images and a style sheet, each served with its type and length, whole or in ranges. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to form base and the
        // proxy port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path: it picks body and type by path, then answers HEAD with
        // headers only and GET with the whole body or the requested byte range.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type;
            switch (path) {
                case "/page.html":
                    type = "text/html; charset=utf-8";
                    body = ("<html><head><title>Media page</title><link rel=\"stylesheet\" href=\"/style.css\"></head><body>"
                            + "<video src=\"/v.mp4\"></video><audio src='m.mp3'></audio><img src=\"/i.jpg\"><img src=\"/i2.jpg\"></body></html>")
                            .getBytes(StandardCharsets.UTF_8);
                    break;
                case "/v.mp4": type = "video/mp4"; body = VIDEO; break;
                case "/m.mp3": type = "audio/mpeg"; body = MUSIC; break;
                case "/i.jpg": case "/i2.jpg": type = "image/jpeg"; body = IMAGE; break;
                case "/style.css": type = "text/css"; body = "p{}".getBytes(StandardCharsets.UTF_8); break;
                default:
                    // The search engine, reached through the proxy setting below.
                    type = "text/html";
                    body = "<title>Results</title>".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            // A HEAD answer gives the length with no body (length -1) and never waits on either
            // latch, so a size lookup is answered at once even while the video's GET is held.
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = 0;
                int to = body.length - 1;
                if (range != null) {
                    // A header such as "bytes=65536-" splits into ["65536", ""], because the limit
                    // -1 keeps the empty trailing part; an empty end means up to the last byte, so
                    // for the music the Content-Range reads bytes 65536-204799/204800.
                    String[] ends = range.substring("bytes=".length()).split("-", -1);
                    from = Integer.parseInt(ends[0]);
                    to = ends[1].isEmpty() ? to : Integer.parseInt(ends[1]);
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                }
                try (OutputStream out = exchange.getResponseBody()) {
                    // Waiting before sendResponseHeaders keeps even the status and length from the
                    // client until the latch opens or 20 s pass.
                    if (body == VIDEO) {
                        held.await(20, TimeUnit.SECONDS);
                    }
                    // A range answer is 206 with just the range's length; a whole answer is 200
                    // with the full length.
                    exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
                    // The video comes slowly, in small parts over some 8 s, so progress keeps
                    // arriving and the test's delete lands before its end, even on a busy machine.
                    for (; body == VIDEO && from + 8192 <= to; from += 8192) {
                        // Each round sends 8192 bytes and sleeps 20 ms; 3,145,728 / 8192 = 384
                        // rounds, about 7.7 s. The loop stops with at most 8192 bytes left, which
                        // go out below as one part.
                        out.write(body, from, 8192);
                        out.flush();
                        Thread.sleep(20);
                    }
                    // The music sends at most its first 64 KiB now; every other body, and the
                    // video's tail, is sent whole here. For the full music, 65,536 bytes go out
                    // now and the other 139,264 only after gate opens.
                    int first = body == MUSIC ? Math.min(64 * 1024, to - from + 1) : to - from + 1;
                    out.write(body, from, first);
                    out.flush();
                    // Only the music can have bytes left here, since for every other body first
                    // already covers the whole range.
                    if (from + first <= to) {
                        gate.await(20, TimeUnit.SECONDS);
                        out.write(body, from + first, to - from + 1 - first);
                    }
                } catch (IOException | InterruptedException e) {
                    // The download was stopped by the app.
                }
            }
            // Closing ends the exchange in every case, including after a write failed because the
            // client went away.
            exchange.close();
        });
        // A thread pool serves requests in parallel, so a held video or music answer does not
        // block the page, the images or HEAD requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The search address the code builds points at a public host: a proxy setting sends
        // plain HTTP to this machine instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Local addresses bypass the proxy, so page and media requests reach the server directly;
        // other plain HTTP hosts, such as the search one, go through it and land in the default
        // branch.
        System.setProperty("http.nonProxyHosts", "127.0.0.1|localhost");
    }

    @After
    public void stopServer() {
        // Opening both latches first lets any handler still waiting finish, so no server thread
        // stays blocked for up to 20 s after the test; the proxy properties are cleared because
        // they are process-wide.
        held.countDown();
        gate.countDown();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

    /**
     * Checks the condition before each round. While it is false, each round sleeps 25 ms of real
     * time for background threads and runs 25 ms of main-looper time for posted work. After at
     * most 400 rounds, about 10 s, the condition must hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types an address or words into the search screen, as the user's answer to the browser. */
    private void search(BrowserActivity activity, String words) throws InterruptedException {
        // Clicking the address bar must start the search screen for a result; the test then
        // answers in that screen's place, with the words under key_world.
        activity.findViewById(R.id.search_iv).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BrowserSearchActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("key_world", words));
    }

    private BrowserActivity openPage(ActivityController<BrowserActivity> controller) throws InterruptedException {
        BrowserActivity activity = controller.get();
        search(activity, base + "/page.html");
        // The page has loaded once the current tab's title is the page's title element. The
        // following 1.1 s of main-looper time runs any work posted with a delay inside that span
        // before the test goes on.
        waitFor(() -> "Media page".equals(activity.webManager.getCurrentWebWidget().getTitle()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return activity;
    }

    @Test
    public void browserLoadsSearchesNavigatesAndKeepsItsTabs() throws Exception {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        BrowserActivity activity = openPage(controller);
        assertEquals("Media page", text(activity, R.id.search_iv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_ll).getVisibility());

        search(activity, "hello world");
        String searchUrl = activity.webManager.getCurrentWebWidget().getCurrentUrl();
        // The search words are put into the search address, with the space encoded as '+'.
        assertEquals("http://www.baidu.com/s?&ie=utf-8&oe=UTF-8&wd=hello+world", searchUrl);
        waitFor(() -> "Results".equals(activity.webManager.getCurrentWebWidget().getTitle()));

        // Back returns to the page and enables forward; forward and reload then bring back the
        // results page.
        activity.findViewById(R.id.go_pre).performClick();
        assertEquals(base + "/page.html", activity.webManager.getCurrentWebWidget().getCurrentUrl());
        assertTrue(activity.findViewById(R.id.go_next).isEnabled());
        activity.findViewById(R.id.go_next).performClick();
        assertEquals(searchUrl, activity.webManager.getCurrentWebWidget().getCurrentUrl());
        activity.findViewById(R.id.refresh_iv).performClick();
        waitFor(() -> "Results".equals(activity.webManager.getCurrentWebWidget().getTitle()));

        // Tabs: a second one opens the page; switching back shows the first tab's title and state.
        activity.findViewById(R.id.add_window_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_window).performClick();
        assertEquals("2", text(activity, R.id.window_count));
        // openPage loads the page in the second tab, which is now current, so this tab's history
        // is start page then page; going back leaves nothing earlier, hence back is disabled.
        openPage(controller);
        WebInter second = activity.webManager.getCurrentWebWidget();
        activity.findViewById(R.id.go_pre).performClick();
        assertFalse(activity.findViewById(R.id.go_pre).isEnabled());
        activity.findViewById(R.id.add_window_ll).performClick();
        ListView tabs = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Row 0 of the tab list is the first tab, which comes back with its results page and its
        // back history.
        tabs.performItemClick(null, 0, 0);
        assertEquals(searchUrl, activity.webManager.getCurrentWebWidget().getCurrentUrl());
        assertEquals("Results", text(activity, R.id.search_iv));
        assertTrue(activity.findViewById(R.id.go_pre).isEnabled());

        // A third tab; closing the first keeps the third current, closing the third shows the second.
        activity.findViewById(R.id.add_window_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_window).performClick();
        // The tabs are now first, second and third, with the third current.
        WebInter third = activity.webManager.getCurrentWebWidget();
        closeTab(activity, 0);
        assertSame(third, activity.webManager.getCurrentWebWidget());
        activity.findViewById(R.id.refresh_iv).performClick();
        // After the first closes, row 1 of the list is the third tab; closing that current tab
        // leaves the second, which becomes the container's view.
        closeTab(activity, 1);
        assertSame(second, activity.webManager.getCurrentWebWidget());
        assertSame(second, ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0));
        // The second tab went back from its page above, so forward is enabled and leads to the
        // page that the restored screen later shows.
        assertTrue(activity.findViewById(R.id.go_next).isEnabled());
        activity.findViewById(R.id.go_next).performClick();
        activity.findViewById(R.id.refresh_iv).performClick();
        assertEquals("1", text(activity, R.id.window_count));

        // The tabs are stored when the screen pauses and come back in a new one.
        controller.pause().stop().destroy();
        BrowserActivity restored = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(1, restored.webManager.getTabs().size());
        assertEquals(base + "/page.html", restored.webManager.getCurrentWebWidget().getCurrentUrl());

        // Closing all windows leaves one new, empty tab.
        restored.findViewById(R.id.add_window_ll).performClick();
        // Clear asks for confirmation; once confirmed, one tab remains and it has no address.
        ShadowDialog.getLatestDialog().findViewById(R.id.clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("1", text(restored, R.id.window_count));
        assertNull(restored.webManager.getCurrentWebWidget().getCurrentUrl());
    }

    /** Closes a tab from the tab list, as the user does with its cross. */
    private static void closeTab(BrowserActivity activity, int position) {
        activity.findViewById(R.id.add_window_ll).performClick();
        ListView tabs = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        tabs.getAdapter().getView(position, null, tabs).findViewById(R.id.close_iv).performClick();
    }

    @Test
    public void searchScreenKeepsDeletesAndClearsItsHistory() {
        // A whitespace-only entry is ignored and the screen stays open; the next entry is trimmed
        // and returned under key_world. Each finished screen's entry is kept for the next screen,
        // which gives the third one two history tags.
        ActivityController<BrowserSearchActivity> first = Robolectric.buildActivity(BrowserSearchActivity.class).setup();
        EditText input = first.get().findViewById(R.id.search_tv);
        input.setText("   ");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        assertFalse(first.get().isFinishing());
        input.setText("spring festival ");
        first.get().findViewById(R.id.go).performClick();
        assertEquals("spring festival", shadowOf(first.get()).getResultIntent().getStringExtra("key_world"));
        first.pause().stop().destroy();

        ActivityController<BrowserSearchActivity> second = Robolectric.buildActivity(BrowserSearchActivity.class).setup();
        ((EditText) second.get().findViewById(R.id.search_tv)).setText("lantern");
        second.get().findViewById(R.id.go).performClick();
        second.pause().stop().destroy();

        BrowserSearchActivity third = Robolectric.buildActivity(BrowserSearchActivity.class).setup().get();
        FlowViewGroup tags = third.findViewById(R.id.history_ll);
        assertEquals(2, tags.getChildCount());
        // Deleting a tag removes it at once; tapping the remaining tag returns it as a result;
        // clean_empty removes every tag.
        tags.getChildAt(0).findViewById(R.id.delete_iv).performClick();
        assertEquals(1, tags.getChildCount());
        tags.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
        third.findViewById(R.id.clean_empty).performClick();
        assertEquals(0, tags.getChildCount());
    }

    @Test
    public void bookmarksAndHistoryAreListedEditedAndDeleted() throws Exception {
        BrowserActivity activity = openPage(Robolectric.buildActivity(BrowserActivity.class).setup());
        // The visited page heads the browser's own history list, as well as the stored one.
        assertEquals(base + "/page.html", activity.webManager.sortHistory.get(0).url);
        // The bookmark icon asks for confirmation; once confirmed, the icon is drawn from
        // shuqian_added.
        activity.findViewById(R.id.shuqian_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        assertEquals(R.drawable.shuqian_added, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.shuqian_iv)).getDrawable()).getCreatedFromResId());

        // The grid's bookmark tile opens the list, from the tab's start page.
        activity.findViewById(R.id.go_pre).performClick();
        android.widget.GridView grid = activity.findViewById(R.id.grid_view);
        // Position 6 of the start page's grid is the bookmark tile. It starts the bookmark list
        // for a result, and the list is built here from that very intent.
        grid.performItemClick(null, 6, 6);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<ShuQianHistoryActivity> bookmarks = Robolectric.buildActivity(ShuQianHistoryActivity.class, open).setup();
        RecyclerView list = bookmarks.get().findViewById(R.id.recycle_view);
        // A RecyclerView makes its row holders only once measured and laid out, so
        // findViewHolderForAdapterPosition needs this after each change to the list.
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Editing renames the bookmark in place: the count stays 1 and the row shows the new name.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_iv).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_et)).setText("My page");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("My page", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_tv)).getText().toString());
        // Deleting asks for confirmation; then the empty view is shown.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(View.VISIBLE, bookmarks.get().findViewById(R.id.empty_view).getVisibility());
        // The browser reloads its bookmarks on return, so the page is no longer marked.
        assertEquals(Activity.RESULT_OK, shadowOf(bookmarks.get()).getResultCode());
        bookmarks.get().finish();
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(activity.webManager.shuqians.isEmpty());

        // The visited-history screen lists the page once, and its delete icon removes the entry
        // without a dialog.
        PreHistoryActivity history = Robolectric.setupActivity(PreHistoryActivity.class);
        RecyclerView visited = history.findViewById(R.id.recycle_view);
        layout(visited);
        assertEquals(1, visited.getAdapter().getItemCount());
        assertEquals(base + "/page.html", ((TextView) visited.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.site_tv)).getText().toString());
        visited.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_iv).performClick();
        assertEquals(0, visited.getAdapter().getItemCount());
    }

    /**
     * Gives the view an exact 1080 × 1920 size and lays it out, so list rows and pager pages are
     * created without a real window.
     */
    private static void layout(ViewGroup view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void sniffFindsThePageMediaAndDownloadsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The download service is created here, and its binder is handed to any bind to that
        // component, so downloads run inside the test process.
        IBinder binder = Robolectric.setupService(FileDownloadService.SeparateProcessService.class)
                .onBind(new Intent(app, FileDownloadService.SeparateProcessService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
        // The downloader checks the free space of a file whose size it knows.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1 << 20, 1 << 20, 1 << 20);

        BrowserActivity activity = openPage(Robolectric.buildActivity(BrowserActivity.class).setup().visible());
        // The sniff runs twice, each time hiding the panel and waiting for it to show again; the
        // counts below show that a second sniff of the same page adds no duplicates.
        for (int round = 0; round < 2; round++) {
            activity.findViewById(R.id.xiutan_dialog_ll).setVisibility(View.GONE);
            activity.findViewById(R.id.hu_xiu_iv).performClick();
            waitFor(() -> activity.findViewById(R.id.xiutan_dialog_ll).getVisibility() == View.VISIBLE);
        }
        assertEquals(1, activity.videoList.size());
        assertEquals(1, activity.musicList.size());
        assertEquals(2, activity.imageList.size());
        // The video's size is its Content-Length of 3,145,728 bytes, and the entry keeps the title
        // and address of the page it was found on.
        assertEquals(VIDEO.length, activity.videoList.get(0).getSize());
        assertEquals("Media page", activity.videoList.get(0).getSourcePageTitle());
        assertEquals(base + "/page.html", activity.videoList.get(0).getSourcePageUrl());

        HuXiuDialogView panel = activity.findViewById(R.id.xiutan_dialog_view);
        ViewPager pager = panel.findViewById(R.id.xiutan_pager);
        assertEquals(activity.getString(R.string.video_tab, "1"), pager.getAdapter().getPageTitle(0));
        layout(panel);
        // Idling lets the pager build its pages after the layout; page 0 holds the video list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView videos = (RecyclerView) ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.recycle_view);
        layout(videos);
        assertEquals("3.0 MB", ((TextView) videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.size_tv)).getText().toString());

        // On the second sniff's panel: the video chosen by its check mark, one image of two, all the music.
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_iv).performClick();
        assertTrue(activity.videoList.get(0).isHasSelected());
        // Starting with the video ticked shows the start_downloading toast.
        panel.findViewById(R.id.start_download).performClick();
        assertEquals(activity.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.GridView images = panel.findViewById(R.id.grid_view);
        VideoInfo chosen = activity.imageList.get(1);
        // Only row 1 of the image grid is ticked, so image 1 is queued and image 0 is not.
        images.getAdapter().getView(1, null, images).findViewById(R.id.checkmark).performClick();
        panel.findViewById(R.id.start_download).performClick();
        DownloadManager manager = DownloadManager.getDonwloadManager();
        assertTrue(manager.hasInDownloading(chosen));
        assertFalse(manager.hasInDownloading(activity.imageList.get(0)));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Select all ticks the one music file before it is queued, which makes three downloads:
        // the video, one image and the music.
        panel.findViewById(R.id.select_all).performClick();
        panel.findViewById(R.id.start_download).performClick();

        // The download button starts the download screen, which is built here from that started
        // intent.
        activity.findViewById(R.id.download).performClick();
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView rows = downloads.findViewById(R.id.recycle_view);
        assertEquals(3, downloads.list.size());
        // The running video shows its size once known; deleting it, with its progress still
        // queued for the screen, stops it for good, and the music goes on.
        DownloadInfo videoRow = new DownloadInfo(base + "/v.mp4", "", 0, 0, 0, null, null);
        // The row is located with indexOf on a DownloadInfo that carries just the video's address.
        int video = downloads.list.indexOf(videoRow);
        // Only now is the video answered. Its size becomes known while its body keeps arriving in
        // 8 KiB parts for about 7.7 s.
        held.countDown();
        waitFor(() -> downloads.list.get(video).allSize == VIDEO.length);
        layout(rows);
        assertEquals("3.0 MB", ((TextView) rows.findViewHolderForAdapterPosition(video).itemView.findViewById(R.id.size_tv)).getText().toString());
        // 300 ms lets several parts and their progress updates arrive, so the delete lands
        // mid-download with progress still pending.
        Thread.sleep(300);
        rows.findViewHolderForAdapterPosition(video).itemView.findViewById(R.id.delete_iv).performClick();
        // Opening gate sends the music's other 139,264 bytes. The file is named by the hash of its
        // address with the .mp3 ending, under browser/ in the external files dir.
        gate.countDown();
        File music = new File(app.getExternalFilesDir(null), "browser/" + (base + "/m.mp3").hashCode() + ".mp3");
        DownloadInfo musicRow = new DownloadInfo(base + "/m.mp3", "", 0, 0, 0, null, null);
        // The music must be whole on disk and its row's status must read 1 before the counts are
        // checked.
        waitFor(() -> music.length() == MUSIC.length && downloads.list.get(downloads.list.indexOf(musicRow)).status == 1);
        // Half a second of main-looper time runs any queued progress work before the deleted
        // video's absence is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, downloads.list.size());
        assertFalse(downloads.list.contains(videoRow));
        // Deleting also drops the video's stored entry, keyed by the hash of its address, and no
        // download task is left.
        assertFalse(app.getSharedPreferences("browser_download", 0).contains(String.valueOf(videoRow.url.hashCode())));
        assertTrue(manager.downloadTasks.isEmpty());
        // The finished music may be queued again.
        assertFalse(manager.hasInDownloading(activity.musicList.get(0)));
        layout(rows);
        int index = downloads.list.indexOf(musicRow);
        assertEquals(downloads.getString(R.string.download_completed),
                ((TextView) rows.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.status_tv)).getText().toString());
        // A finished row can be deleted too, leaving only the image.
        rows.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.delete_iv).performClick();
        assertEquals(1, downloads.list.size());
    }
}
