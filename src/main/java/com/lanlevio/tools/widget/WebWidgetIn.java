/*
 * Shows a grid of shortcut entries and a web view in one frame, and swaps between them: tapping an
 * entry loads its address and hides the grid, while a back press steps through web history before
 * it brings the grid back. The web view here comes from the imported com.tencent.smtt SDK, not
 * from android.webkit. WebViewClient callbacks record every resource the page loads into a queue
 * that is cleared at each page start; getQueue hands that queue out. canDealOnBackPress stores the
 * current icon in preIcon, and goNext reads it back when it reopens the page.
 */
package com.lanlevio.tools.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.browser.entity.DetectedVideoInfo;
import com.lanlevio.tools.browser.inter.ClickSearchListener;
import com.lanlevio.tools.browser.inter.WebInter;
import com.lanlevio.tools.browser.util.VideoFormatUtil;
import com.lanlevio.tools.utils.UmengUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.concurrent.LinkedBlockingQueue;

public class WebWidgetIn extends FrameLayout implements WebInter {
    /**
     * names, images and urls are parallel arrays indexed by grid position and must keep the same
     * length: GridAdapter counts names but reads images, and the click handler reads urls. The
     * last two urls are markers that go to the listener instead of being loaded.
     */
    private int[] names = new int[]{R.string.baidu, R.string.tx_video, R.string.b_zhan, R.string.toutiao, R.string.weibo, R.string.zhihu, R.string.shuqian, R.string.history_cn};
    private int[] images = new int[]{R.drawable.baidu_icon, R.drawable.tx_video_icon, R.drawable.bzhan_icon, R.drawable.toutiao_icon, R.drawable.weibo_icon, R.drawable.zhihu_icon, R.drawable.shuqian_icon, R.drawable.history_cn_icon};
    private String[] urls = new String[]{"https://www.baidu.com", "https://v.qq.com", "https://www.bilibili.com", "https://m.toutiao.com", "https://www.weibo.com", "https://www.zhihu.com", "shuqian", "history"};
    GridView gridView;
    WebView webView;
    /**
     * Reported by getIcon. It holds the browser drawable while the grid shows and the tapped
     * entry's image while a page shows.
     */
    int icon = R.drawable.browser_small_icon;
    // 用于获取源列表的集合
    private LinkedBlockingQueue<DetectedVideoInfo> detectedTaskUrlQueue = new LinkedBlockingQueue<>();
    /**
     * currentUrl and currentTitle are copied into each DetectedVideoInfo as its page context.
     * currentTitle is set only by onReceivedTitle, so resources loaded before the title arrives
     * carry null or the previous page's title.
     */
    String currentUrl = "";
    String currentTitle;
    View mainLl;
    private ClickSearchListener listener;

    /**
     * Set only by canDealOnBackPress when it returns to the grid. goNext restores it, so before
     * any such back press it is 0.
     */
    int preIcon;

    public WebWidgetIn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public WebWidgetIn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WebWidgetIn(Context context) {
        super(context);
        initView();
    }

    @Override
    public LinkedBlockingQueue<DetectedVideoInfo> getQueue() {
        // Returns the live queue itself, so callers see entries added and cleared later.
        return detectedTaskUrlQueue;
    }

    @Override
    public void setClickSearchListener(ClickSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Every constructor calls this. The inflated layout must provide grid_view, web_view, main_ll
     * and start_search_tv, or the later calls on these views fail with a NullPointerException.
     */
    private void initView() {
        LayoutInflater from = LayoutInflater.from(getContext());
        View inflate = from.inflate(R.layout.web_widget_layout, this, true);
        gridView = inflate.findViewById(R.id.grid_view);
        gridView.setAdapter(new GridAdapter());
        webView = inflate.findViewById(R.id.web_view);
        mainLl = inflate.findViewById(R.id.main_ll);
        inflate.findViewById(R.id.start_search_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is tracked and forwarded only when a listener is set, so taps before
                // setClickSearchListener do nothing.
                if (listener != null) {
                    UmengUtils.track("click_browser_search");
                    listener.clickSearchTv();
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes urls directly. For example, position 1 loads urls[1], sets
                // icon to images[1] and shows the web view, while the two marker entries only call
                // the listener and change neither icon nor visibility.
                String url = urls[i];
                if ("shuqian".equals(url)) {
                    if (listener != null) {
                        listener.openShuQian();
                    }
                } else if ("history".equals(url)) {
                    if (listener != null) {
                        listener.openHistory();
                    }
                } else {
                    dealUmengClick(url);
                    webView.loadUrl(url);
                    icon = images[i];
                    showWeb();
                }
            }
        });
        // JavaScript and DOM storage are enabled so that script-driven pages render.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.startLoad(url);
                }
                currentUrl = url;
                // The queue is cleared after currentUrl is updated, so resources from the page
                // being left are dropped before the new page starts adding its own.
                detectedTaskUrlQueue.clear();
                UmengUtils.track("open_browser_web");
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
                // Every resource URL is queued, not only video. The contains check uses
                // DetectedVideoInfo equality to skip repeats within a page.
                DetectedVideoInfo detectedVideoInfo = new DetectedVideoInfo(url, currentUrl, currentTitle);
                if (!detectedTaskUrlQueue.contains(detectedVideoInfo)) {
                    detectedTaskUrlQueue.add(detectedVideoInfo);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that do not start with http are consumed by returning true, so the view
                // neither loads nor hands them off.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }
                // A link whose extension VideoFormatUtil counts as video is queued and not loaded,
                // so the page stays put. Unlike onLoadResource, this path adds without a contains
                // check.
                String extensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
                boolean containsVideoExtension = VideoFormatUtil.containsVideoExtension(extensionFromUrl);
                if (containsVideoExtension) {
                    detectedTaskUrlQueue.add(new DetectedVideoInfo(url, currentUrl, currentTitle));
                    Log.d("MainActivity", "shouldOverrideUrlLoading detectTaskUrlList.add(url):" + url);
                    return true;
                }
                // Other http links are loaded into this same view, and returning true stops the
                // default handling from running as well.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.loadFinidh(url);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Kept for the DetectedVideoInfo entries built after this point.
                currentTitle = title;
            }
        });
    }

    /**
     * Maps an entry address to its analytics event. A string that matches no case sends nothing,
     * and the switch needs a non-null string.
     */
    private void dealUmengClick(String url) {
        switch (url) {
            case "https://www.baidu.com":
                UmengUtils.track("click_browser_baidu");
                break;
            case "https://v.qq.com":
                UmengUtils.track("click_browser_tenxun");
                break;
            case "https://www.bilibili.com":
                UmengUtils.track("click_browser_bili");
                break;
            case "https://m.toutiao.com":
                UmengUtils.track("click_browser_zhifu");
                break;
            case "https://www.weibo.com":
                UmengUtils.track("click_browser_toutiao");
                break;
            case "https://www.zhihu.com":
                UmengUtils.track("click_browser_weibo");
                break;
            case "shuqian":
                UmengUtils.track("click_browser_shuqian");
                break;
            case "history":
                UmengUtils.track("click_browser_history");
                break;
        }
    }

    @Override
    public void searchKeyWord(String url) {
        // The caller passes an address that is ready to load. The icon becomes the first entry's
        // image whatever the address.
        webView.loadUrl(url);
        showWeb();
        icon = images[0];
    }

    @Override
    public String getCurrentUrl() {
        // The web view keeps its URL after the grid is shown again, so this can return the last
        // page while the grid is visible.
        return webView.getUrl();
    }

    @Override
    public String getTitle() {
        // While the grid is visible, the title is the new-window string instead of the stale page
        // title.
        if (webView.getVisibility() == GONE) {
            return ToolApp.toolApp.getString(R.string.new_window);
        } else {
            return webView.getTitle();
        }
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public void refreshUrl() {
        webView.reload();
    }

    @Override
    public void loadUrl(String data) {
        showWeb();
        webView.loadUrl(data);
    }

    /**
     * Changes only visibility and notifies the listener. Callers set icon themselves.
     */
    public void showWeb() {
        webView.setVisibility(VISIBLE);
        mainLl.setVisibility(GONE);
        if (listener != null) {
            listener.showWeb();
        }
    }

    @Override
    public boolean canBack() {
        // True whenever a page shows, because canDealOnBackPress can then always consume the
        // press, either through history or by returning to the grid.
        return webView.getVisibility() == VISIBLE;
    }

    @Override
    public boolean canNext() {
        // Forward is possible through web history, or, while the grid is visible, when the web
        // view still holds a URL that goNext can show again.
        return webView.canGoForward() || (webView.getVisibility() == GONE && !TextUtils.isEmpty(webView.getUrl()));
    }

    @Override
    public boolean canDealOnBackPress() {
        // Order matters. A history step comes first; only once history is exhausted does the press
        // return to the grid. A false return with the grid already showing leaves the press to the
        // caller.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (mainLl.getVisibility() == GONE) {
            mainLl.setVisibility(VISIBLE);
            webView.setVisibility(GONE);
            preIcon = icon;
            icon = R.drawable.browser_small_icon;
            if (listener != null) {
                listener.showMain();
            }
            webView.clearView();
            return true;
        }
        return false;
    }

    @Override
    public void goNext() {
        // Undoes the grid return from canDealOnBackPress by showing the kept page and its saved
        // icon. Otherwise it steps forward in history.
        if (webView.getVisibility() == GONE) {
            showWeb();
            icon = preIcon;
        } else {
            webView.goForward();
        }
    }

    @Override
    public Bundle saveData(Bundle outState) {
        // State is written only while a page shows. A null result means nothing was saved, and
        // restoreData ignores null, so the grid comes back as the default view.
        if (webView.getVisibility() != GONE) {
            webView.saveState(outState);
            return outState;
        } else {
            return null;
        }
    }

    @Override
    public void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A non-null bundle is assumed to hold page state, so the web view is shown right
            // after restoring.
            webView.restoreState(savedInstanceState);
            showWeb();
        }
    }

    /**
     * Builds one cell per entry in names and inflates a new view on every getView call. Positions
     * double as item ids, and getItem always returns null.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater from = LayoutInflater.from(getContext());
            View inflate = from.inflate(R.layout.browser_enter_item_layout, viewGroup, false);
            TextView tv = inflate.findViewById(R.id.tv);
            tv.setText(names[i]);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, images[i], 0, 0);
            return inflate;
        }
    }
}
