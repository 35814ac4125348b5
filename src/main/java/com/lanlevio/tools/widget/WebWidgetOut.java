/*
 * Shows a grid of shortcut entries and a platform android.webkit WebView in one frame, and toggles
 * which one is visible. A grid tap loads the entry's address and hides the grid; a back press
 * walks web history before it returns to the grid. Resources the page loads are gathered into a
 * queue that each page start empties, and getQueue exposes that queue. canDealOnBackPress stores
 * the active icon in preIcon, and goNext restores it when it shows the page again.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import java.util.concurrent.LinkedBlockingQueue;

public class WebWidgetOut extends FrameLayout implements WebInter {
    /**
     * Parallel arrays indexed by grid position: GridAdapter counts names and reads images, and
     * clicks read urls, so all three must keep the same length. The last two urls are markers
     * handled by the listener.
     */
    private int[] names = new int[]{R.string.google, R.string.Youtube, R.string.Wikipedia, R.string.Yahoo, R.string.Reddit, R.string.Shein, R.string.Bookmark, R.string.History};
    private int[] images = new int[]{R.drawable.google_icon, R.drawable.youtube_icon, R.drawable.wikipedia_icon, R.drawable.yahoo_icon, R.drawable.reddit_icon, R.drawable.shein_icon, R.drawable.shuqian_icon, R.drawable.history_cn_icon};
    private String[] urls = new String[]{"https://www.google.com", "https://www.youtube.com", "https://en.m.wikipedia.org/w/index.php?search", "https://www.yahoo.com", "https://www.reddit.com", "https://www.shein.com", "shuqian", "history"};
    GridView gridView;
    WebView webView;
    /**
     * Returned by getIcon. It is the browser drawable while the grid shows and the chosen entry's
     * image once a page is opened.
     */
    int icon = R.drawable.browser_small_icon;
    // 用于获取源列表的集合
    private LinkedBlockingQueue<DetectedVideoInfo> detectedTaskUrlQueue = new LinkedBlockingQueue<>();
    /**
     * Both are stamped into each DetectedVideoInfo. The title lags until onReceivedTitle fires, so
     * early entries may carry null or the previous title.
     */
    String currentUrl = "";
    String currentTitle;
    View mainLl;
    private ClickSearchListener listener;

    /**
     * Written only when a back press returns to the grid, and read by goNext. It stays 0 until
     * that happens.
     */
    int preIcon;

    public WebWidgetOut(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public WebWidgetOut(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WebWidgetOut(Context context) {
        super(context);
        initView();
    }

    @Override
    public LinkedBlockingQueue<DetectedVideoInfo> getQueue() {
        // The live queue is returned, not a snapshot.
        return detectedTaskUrlQueue;
    }

    @Override
    public void setClickSearchListener(ClickSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Called from each constructor. If grid_view, web_view, main_ll or start_search_tv are absent
     * from the layout, the calls below throw NullPointerException.
     */
    private void initView() {
        LayoutInflater from = LayoutInflater.from(getContext());
        View inflate = from.inflate(R.layout.web_widget_layout_out, this, true);
        gridView = inflate.findViewById(R.id.grid_view);
        gridView.setAdapter(new GridAdapter());
        webView = inflate.findViewById(R.id.web_view);
        mainLl = inflate.findViewById(R.id.main_ll);
        inflate.findViewById(R.id.start_search_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    UmengUtils.track("click_browser_search");
                    listener.clickSearchTv();
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, tapping position 0 loads urls[0], sets icon to images[0] and hides
                // the grid. The marker positions only notify the listener.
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
        // JavaScript and DOM storage are switched on so that script-built pages work.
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
                // Emptying the queue here keeps entries from the previous page out of the new one.
                detectedTaskUrlQueue.clear();
                UmengUtils.track("open_browser_web");
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
                // All resource URLs are queued. The contains check relies on DetectedVideoInfo
                // equality to skip duplicates.
                DetectedVideoInfo detectedVideoInfo = new DetectedVideoInfo(url, currentUrl, currentTitle);
                if (!detectedTaskUrlQueue.contains(detectedVideoInfo)) {
                    detectedTaskUrlQueue.add(detectedVideoInfo);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link without an http prefix is swallowed: returning true stops loading, and
                // nothing else happens.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }
                // A link whose extension VideoFormatUtil accepts is queued with no duplicate check
                // and not navigated to.
                String extensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
                boolean containsVideoExtension = VideoFormatUtil.containsVideoExtension(extensionFromUrl);
                if (containsVideoExtension) {
                    detectedTaskUrlQueue.add(new DetectedVideoInfo(url, currentUrl, currentTitle));
                    Log.d("MainActivity", "shouldOverrideUrlLoading detectTaskUrlList.add(url):" + url);
                    return true;
                }
                // Other http links load in this same view, and returning true keeps the default
                // handler from loading them a second time.
                view.loadUrl(url);
                return true;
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
                // Stored for entries queued later on this page.
                currentTitle = title;
            }
        });
    }

    /**
     * Turns an entry address into an analytics event name. An unmatched string sends nothing, and
     * a null string would throw.
     */
    private void dealUmengClick(String url) {
        switch (url) {
            case "https://www.google.com":
                UmengUtils.track("click_browser_google");
                break;
            case "https://www.youtube.com":
                UmengUtils.track("click_browser_youtube");
                break;
            case "https://en.m.wikipedia.org/w/index.php?search":
                UmengUtils.track("click_browser_wikipedia");
                break;
            case "https://www.yahoo.com":
                UmengUtils.track("click_browser_yahoo");
                break;
            case "https://www.reddit.com":
                UmengUtils.track("click_browser_reddit");
                break;
            case "https://www.shein.com":
                UmengUtils.track("click_browser_shein");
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
        // The first entry's image becomes the icon for any searched address.
        webView.loadUrl(url);
        showWeb();
        icon = images[0];
    }

    @Override
    public String getCurrentUrl() {
        // The URL survives a return to the grid, so this may report the hidden page.
        return webView.getUrl();
    }

    @Override
    public String getTitle() {
        // The new-window string is shown while the grid is visible.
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
     * Touches only visibility and the listener. Callers adjust icon.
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
        // While a page is visible, canDealOnBackPress always consumes the press.
        return webView.getVisibility() == VISIBLE;
    }

    @Override
    public boolean canNext() {
        // Also true on the grid when the web view still holds a URL, because goNext can bring that
        // page back.
        return webView.canGoForward() || (webView.getVisibility() == GONE && !TextUtils.isEmpty(webView.getUrl()));
    }

    @Override
    public boolean canDealOnBackPress() {
        // History is consumed first. The grid return follows, and a false return with the grid
        // already showing passes the press on.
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
        // Reverses the grid return by reusing preIcon. Otherwise it moves forward in history.
        if (webView.getVisibility() == GONE) {
            showWeb();
            icon = preIcon;
        } else {
            webView.goForward();
        }
    }

    @Override
    public Bundle saveData(Bundle outState) {
        // Returns null while the grid shows. restoreData skips null, so the grid stays the default
        // view after recreation.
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
            // Restoring always switches to the web view.
            webView.restoreState(savedInstanceState);
            showWeb();
        }
    }

    /**
     * One cell per names entry, inflated anew on each getView call. Positions serve as ids, and
     * getItem yields null.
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
