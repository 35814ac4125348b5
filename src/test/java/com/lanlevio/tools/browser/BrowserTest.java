package com.lanlevio.tools.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final byte[] VIDEO = new byte[3 * 1024 * 1024];
    private static final byte[] MUSIC = new byte[200 * 1024];
    private static final byte[] IMAGE = new byte[5 * 1024];

    private HttpServer server;
    private String base;

    /** A page that links a video, a music file, an image and a style sheet, each served with its type and length. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type;
            switch (path) {
                case "/page.html":
                    type = "text/html; charset=utf-8";
                    body = ("<html><head><title>Media page</title><link rel=\"stylesheet\" href=\"/style.css\"></head><body>"
                            + "<video src=\"/v.mp4\"></video><audio src='m.mp3'></audio><img src=\"/i.jpg\"></body></html>")
                            .getBytes(StandardCharsets.UTF_8);
                    break;
                case "/v.mp4": type = "video/mp4"; body = VIDEO; break;
                case "/m.mp3": type = "audio/mpeg"; body = MUSIC; break;
                case "/i.jpg": type = "image/jpeg"; body = IMAGE; break;
                case "/style.css": type = "text/css"; body = "p{}".getBytes(StandardCharsets.UTF_8); break;
                default:
                    // The search engine, reached through the proxy setting below.
                    type = "text/html";
                    body = "<title>Results</title>".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The search address the code builds points at a public host: a proxy setting sends
        // plain HTTP to this machine instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "127.0.0.1|localhost");
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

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
        activity.findViewById(R.id.search_iv).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BrowserSearchActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("key_world", words));
    }

    private BrowserActivity openPage(ActivityController<BrowserActivity> controller) throws InterruptedException {
        BrowserActivity activity = controller.get();
        search(activity, base + "/page.html");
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
        assertEquals("http://www.baidu.com/s?&ie=utf-8&oe=UTF-8&wd=hello+world", searchUrl);
        waitFor(() -> "Results".equals(activity.webManager.getCurrentWebWidget().getTitle()));

        activity.findViewById(R.id.go_pre).performClick();
        assertEquals(base + "/page.html", activity.webManager.getCurrentWebWidget().getCurrentUrl());
        assertTrue(activity.findViewById(R.id.go_next).isEnabled());
        activity.findViewById(R.id.go_next).performClick();
        assertEquals(searchUrl, activity.webManager.getCurrentWebWidget().getCurrentUrl());
        activity.findViewById(R.id.refresh_iv).performClick();
        waitFor(() -> "Results".equals(activity.webManager.getCurrentWebWidget().getTitle()));

        // Tabs: add one, switch back to the first, close the new one; the count follows.
        activity.findViewById(R.id.add_window_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_window).performClick();
        assertEquals("2", text(activity, R.id.window_count));
        activity.findViewById(R.id.add_window_ll).performClick();
        ListView tabs = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        tabs.performItemClick(null, 0, 0);
        assertEquals(searchUrl, activity.webManager.getCurrentWebWidget().getCurrentUrl());
        activity.findViewById(R.id.add_window_ll).performClick();
        tabs = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        View row = tabs.getAdapter().getView(1, null, tabs);
        row.findViewById(R.id.close_iv).performClick();
        assertEquals("1", text(activity, R.id.window_count));

        // The tabs are stored when the screen pauses and come back in a new one.
        controller.pause().stop().destroy();
        BrowserActivity restored = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(1, restored.webManager.getTabs().size());
        assertEquals(searchUrl, restored.webManager.getCurrentWebWidget().getCurrentUrl());

        // Closing all windows leaves one new, empty tab.
        restored.findViewById(R.id.add_window_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("1", text(restored, R.id.window_count));
        assertNull(restored.webManager.getCurrentWebWidget().getCurrentUrl());
    }

    @Test
    public void searchScreenKeepsDeletesAndClearsItsHistory() {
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
        activity.findViewById(R.id.shuqian_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        assertEquals(R.drawable.shuqian_added, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.shuqian_iv)).getDrawable()).getCreatedFromResId());

        // The grid's bookmark tile opens the list, from the tab's start page.
        activity.findViewById(R.id.go_pre).performClick();
        android.widget.GridView grid = activity.findViewById(R.id.grid_view);
        grid.performItemClick(null, 6, 6);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<ShuQianHistoryActivity> bookmarks = Robolectric.buildActivity(ShuQianHistoryActivity.class, open).setup();
        RecyclerView list = bookmarks.get().findViewById(R.id.recycle_view);
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_iv).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_et)).setText("My page");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("My page", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_tv)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(View.VISIBLE, bookmarks.get().findViewById(R.id.empty_view).getVisibility());
        // The browser reloads its bookmarks on return, so the page is no longer marked.
        assertEquals(Activity.RESULT_OK, shadowOf(bookmarks.get()).getResultCode());
        bookmarks.get().finish();
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(activity.webManager.shuqians.isEmpty());

        PreHistoryActivity history = Robolectric.setupActivity(PreHistoryActivity.class);
        RecyclerView visited = history.findViewById(R.id.recycle_view);
        layout(visited);
        assertEquals(1, visited.getAdapter().getItemCount());
        assertEquals(base + "/page.html", ((TextView) visited.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.site_tv)).getText().toString());
        visited.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_iv).performClick();
        assertEquals(0, visited.getAdapter().getItemCount());
    }

    private static void layout(ViewGroup view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void sniffFindsThePageMediaAndDownloadsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(FileDownloadService.SeparateProcessService.class)
                .onBind(new Intent(app, FileDownloadService.SeparateProcessService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);

        BrowserActivity activity = openPage(Robolectric.buildActivity(BrowserActivity.class).setup().visible());
        for (int round = 0; round < 2; round++) {
            activity.findViewById(R.id.xiutan_dialog_ll).setVisibility(View.GONE);
            activity.findViewById(R.id.hu_xiu_iv).performClick();
            waitFor(() -> activity.findViewById(R.id.xiutan_dialog_ll).getVisibility() == View.VISIBLE);
        }
        assertEquals(1, activity.videoList.size());
        assertEquals(1, activity.musicList.size());
        assertEquals(1, activity.imageList.size());
        assertEquals(VIDEO.length, activity.videoList.get(0).getSize());
        assertEquals("Media page", activity.videoList.get(0).getSourcePageTitle());

        HuXiuDialogView panel = activity.findViewById(R.id.xiutan_dialog_view);
        ViewPager pager = panel.findViewById(R.id.xiutan_pager);
        assertEquals(activity.getString(R.string.video_tab, "1"), pager.getAdapter().getPageTitle(0));
        layout(panel);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView videos = (RecyclerView) ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.recycle_view);
        layout(videos);
        assertEquals("3.0 MB", ((TextView) videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.size_tv)).getText().toString());

        // Select all on the second sniff's panel, then download the video.
        panel.findViewById(R.id.select_all).performClick();
        panel.findViewById(R.id.start_download).performClick();
        assertEquals(activity.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.download).performClick();
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView rows = downloads.findViewById(R.id.recycle_view);
        File file = new File(app.getExternalFilesDir(null), "browser/" + (base + "/v.mp4").hashCode() + ".mp4");
        waitFor(() -> file.length() == VIDEO.length && downloads.list.get(0).status == 1);
        layout(rows);
        assertEquals(downloads.getString(R.string.download_completed),
                ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status_tv)).getText().toString());

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_iv).performClick();
        assertEquals(0, downloads.list.size());
    }
}
