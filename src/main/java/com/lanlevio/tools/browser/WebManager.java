/*
 * Holds the browser's tabs, bookmarks and visit history, and persists each of them. Tabs are two
 * parallel lists kept aligned by index: tabs holds each title and icon, and widgets holds the web
 * views. currentIndex picks the active pair; newWebWidget appends to both lists and deleteTab
 * removes from both. Tab state is saved to a Bundle file and rebuilt by reStoreBundle. Bookmarks
 * are one JSON list in preferences, newest first and capped at 100, while history stores one JSON
 * entry per URL in a separate preferences file, capped at 300.
 */
package com.lanlevio.tools.browser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lanlevio.tools.R;
import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.browser.inter.WebInter;
import com.lanlevio.tools.browser.model.HistoryInfo;
import com.lanlevio.tools.browser.model.ShuqianInfo;
import com.lanlevio.tools.browser.model.WebInfo;
import com.lanlevio.tools.widget.WebWidgetIn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebManager {

    /**
     * Tab i is stored under these prefixes plus its index. For example, tab 2 uses "WEBVIEW_2",
     * "TITLE_KEY2" and "IMAGE_KEY2".
     */
    private String BUNDLE_KEY = "WEBVIEW_";
    private String TAB_TITLE_KEY = "TITLE_KEY";
    private String TAB_IMAGE_KEY = "IMAGE_KEY";
    private String BUNDLE_STORAGE = "SAVED_TABS.parcel";
    private String SHUQIAN = "shu_qian";
    private String HISTORY = "pre_browser_history";

    List<WebInfo> tabs = new ArrayList<>();
    List<WebInter> widgets = new ArrayList<>();
    /**
     * Entries are inserted at the front and trimmed from the end.
     */
    List<HistoryInfo> sortHistory = new LinkedList<>();
    List<ShuqianInfo> shuqians = new ArrayList<>();

    /**
     * Indexes both tabs and widgets at the same time.
     */
    private int currentIndex = 0;

    public void addWebWidget(WebInter webWidget) {
        widgets.add(webWidget);
    }

    public WebInter getCurrentWebWidget() {
        // Needs at least one widget and a currentIndex within range; otherwise get throws.
        return widgets.get(currentIndex);
    }

    public List<WebInfo> getTabs() {
        return tabs;
    }

    public void upDataCurrentTab() {
        // addWebWidget grows only widgets, so the two lists can differ in size. When they do, no
        // tab is updated.
        if (tabs.size() != widgets.size()) {
            return;
        }
        tabs.get(currentIndex).title = widgets.get(currentIndex).getTitle();
        tabs.get(currentIndex).imgSource = widgets.get(currentIndex).getIcon();
    }

    public void saveWebBundle() {
        Bundle bundle = new Bundle();
        for (int i = 0; i < widgets.size(); i++) {
            // Each widget writes into a fresh Bundle. The keys are numbered by position, so a
            // restore rebuilds the tabs in the same order.
            bundle.putBundle(BUNDLE_KEY + i, widgets.get(i).saveData(new Bundle(ClassLoader.getSystemClassLoader())));
            bundle.putString(TAB_TITLE_KEY + i, widgets.get(i).getTitle());
            bundle.putInt(TAB_IMAGE_KEY + i, widgets.get(i).getIcon());
        }
        // The old file is deleted first, so the file written next holds only the current tabs.
        BundleUtils.deleteBundleInStorage(ToolApp.toolApp, BUNDLE_STORAGE);
        BundleUtils.writeBundleToStorage(ToolApp.toolApp, bundle, BUNDLE_STORAGE);

    }

    public void changeTab(int index) {
        currentIndex = index;
    }

    public void changeNewTab() {
        // Selects the last tab, which is the one newWebWidget just appended.
        currentIndex = tabs.size() - 1;
    }

    public boolean reStoreBundle() {
        Bundle bundle = BundleUtils.readBundleFromStorage(ToolApp.toolApp, BUNDLE_STORAGE);
        if (bundle == null) {
            return false;
        }
        // The tab count comes from the key count divided by three. For example, 9 keys give tabs
        // 0, 1 and 2.
        Set<String> keys = bundle.keySet();
        boolean has = false;
        // each tab is stored under three keys: bundle, title and image
        for (int i = 0; i < keys.size() / 3; i++) {
            Bundle childBundle = bundle.getBundle(BUNDLE_KEY + i);
            String title = bundle.getString(TAB_TITLE_KEY + i);
            int img = bundle.getInt(TAB_IMAGE_KEY + i);
            WebInfo info = new WebInfo();
            info.title = title;
            info.imgSource = img;
            // newWebWidget appends to both lists, so restored tabs follow any tabs already
            // present.
            WebInter webWidget = newWebWidget(info);
            if (childBundle != null) {
                webWidget.restoreData(childBundle);
            }
            currentIndex++;
            has = true;
        }
        // The index is incremented once per tab and decremented once at the end. Starting from 0
        // with 3 tabs it ends at 2, the last restored tab; with none restored it ends at -1.
        currentIndex--;
        return has;
    }

    /**
     * Empties both lists and deletes the saved file; currentIndex is left unchanged.
     */
    public void clearWindow() {
        widgets.clear();
        tabs.clear();
        BundleUtils.deleteBundleInStorage(ToolApp.toolApp, BUNDLE_STORAGE);
    }

    public void deleteTab(int index) {
        // The same index is removed from both lists to keep them aligned. The current tab stays
        // current when one before it closes; when it closes itself, the tab after it (or, for the
        // last, the one before) becomes current. With no tab left this gives -1.
        tabs.remove(index);
        widgets.remove(index);
        if (index < currentIndex || currentIndex >= widgets.size()) {
            currentIndex--;
        }
    }

    public WebInter newWebWidget(WebInfo info) {
        WebInter webWidget = new WebWidgetIn(ToolApp.toolApp);
        ((View) webWidget).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addWebWidget(webWidget);
        WebInfo webInfo = new WebInfo();
        // A null info means a blank tab, titled with the new_window string and using the widget's
        // own icon.
        if (info == null) {
            webInfo.title = ToolApp.toolApp.getString(R.string.new_window);
            webInfo.imgSource = webWidget.getIcon();
        } else {
            webInfo.title = info.title;
            webInfo.imgSource = info.imgSource;
        }
        tabs.add(webInfo);
        return webWidget;
    }

    public void loadShuQian() {
        // The whole list is one JSON string under "shuqian". If nothing is stored, the in-memory
        // list is left as it is.
        String shuqians = ToolApp.toolApp.getSharedPreferences(SHUQIAN, Context.MODE_PRIVATE).getString("shuqian", "");
        if (!TextUtils.isEmpty(shuqians)) {
            List<ShuqianInfo> shuqianInfos = new Gson().fromJson(shuqians, new TypeToken<ArrayList<ShuqianInfo>>() {}.getType());
            this.shuqians.clear();
            this.shuqians.addAll(shuqianInfos);
        }
    }

    boolean hasThisShuQian() {
        String currentUrl = getCurrentWebWidget().getCurrentUrl();
        String title = getCurrentWebWidget().getTitle();
        // A probe built from the current page's URL and title, with icon 0, is matched using
        // List.contains.
        if (shuqians.contains(new ShuqianInfo(currentUrl, title, 0))) {
            return true;
        }
        return false;
    }

    public void saveShuQian(ShuqianInfo shuqian) {
        // An equal entry is moved to the front instead of being duplicated. A new entry when 100
        // are stored evicts the last one, so the list stays at 100.
        if (shuqians.contains(shuqian)) {
            shuqians.remove(shuqian);
        } else {
            if (shuqians.size() >= 100) {
                shuqians.remove(shuqians.size() - 1);
            }
        }
        shuqians.add(0, shuqian);
        // The whole list is rewritten on every change.
        ToolApp.toolApp.getSharedPreferences(SHUQIAN, Context.MODE_PRIVATE).edit().putString("shuqian",
                new Gson().toJson(shuqians)).commit();
    }

    public void deleteShuQian(ShuqianInfo shuqian) {
        shuqians.remove(shuqian);
        ToolApp.toolApp.getSharedPreferences(SHUQIAN, Context.MODE_PRIVATE).edit().putString("shuqian",
                new Gson().toJson(shuqians)).commit();
    }

    public void loadHistory() {

        // Each value is one JSON HistoryInfo keyed by its URL. Entries are appended without
        // clearing sortHistory first.
        Map<String, ?> all = ToolApp.toolApp.getSharedPreferences(HISTORY, Context.MODE_PRIVATE).getAll();
        Set<String> keys = all.keySet();
        for (Object key : keys) {
            String historyString = (String) all.get(key);
            HistoryInfo value = new Gson().fromJson(historyString, HistoryInfo.class);
            sortHistory.add(value);
        }
        // Comparing a2 to a1 sorts by time in descending order, newest first, whatever order
        // getAll returned.
        Collections.sort(sortHistory, (a1, a2) -> Long.compare(a2.time, a1.time));
    }

    public void saveHistory() {
        WebInter currentWebWidget = getCurrentWebWidget();
        HistoryInfo info = new HistoryInfo(currentWebWidget.getTitle(), currentWebWidget.getCurrentUrl(), currentWebWidget.getIcon(),
                System.currentTimeMillis());
        // A repeat visit moves the entry to the front with the new time, and the stored value
        // under the same URL key is replaced.
        if (sortHistory.contains(info)) {
            sortHistory.remove(info);
            sortHistory.add(0, info);
            ToolApp.toolApp.getSharedPreferences(HISTORY, Context.MODE_PRIVATE).edit().remove(info.url).commit();
            ToolApp.toolApp.getSharedPreferences(HISTORY, Context.MODE_PRIVATE).edit().putString(info.url,
                    new Gson().toJson(info)).commit();
        } else {
            // With 300 entries, the last one in the list is dropped from both memory and storage
            // before the new one is added.
            if (sortHistory.size() >= 300) {
                HistoryInfo removeInfo = sortHistory.remove(sortHistory.size() - 1);
                ToolApp.toolApp.getSharedPreferences(HISTORY, Context.MODE_PRIVATE).edit().remove(removeInfo.url).commit();
            }
            sortHistory.add(0, info);
            ToolApp.toolApp.getSharedPreferences(HISTORY, Context.MODE_PRIVATE).edit().putString(info.url,
                    new Gson().toJson(info)).commit();
        }

    }

    public void clearHistory() {
        // Clears every key in the history preferences file, then empties the list.
        ToolApp.toolApp.getSharedPreferences(HISTORY, Context.MODE_PRIVATE).edit().clear().commit();
        sortHistory.clear();
    }

    public void deleteHistory(HistoryInfo info) {
        // The entry is removed from the list by equals and from storage by its URL key.
        sortHistory.remove(info);
        ToolApp.toolApp.getSharedPreferences(HISTORY, Context.MODE_PRIVATE).edit().remove(info.url).commit();
    }
}
