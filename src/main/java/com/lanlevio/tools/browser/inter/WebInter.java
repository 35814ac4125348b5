/*
 * Contract for a browser page component: title and icon, URL loading and refresh, back and forward
 * queries, keyword search, Bundle-based state save and restore, and a listener for search-bar
 * events. getQueue exposes a thread-safe LinkedBlockingQueue of DetectedVideoInfo, so items can be
 * passed between threads.
 */
package com.lanlevio.tools.browser.inter;

import android.os.Bundle;

import com.lanlevio.tools.browser.entity.DetectedVideoInfo;

import java.util.concurrent.LinkedBlockingQueue;

public interface WebInter {

    public String getTitle();

    public int getIcon();

    public void loadUrl(String url);

    public boolean canBack();

    public boolean canNext();

    public void goNext();

    public boolean canDealOnBackPress();

   public String getCurrentUrl();

    public void setClickSearchListener(ClickSearchListener listener);

    public void searchKeyWord(String keyword);

    public Bundle saveData(Bundle bundle);

    public void restoreData(Bundle bundle);

    public void refreshUrl();

    public LinkedBlockingQueue<DetectedVideoInfo> getQueue();
}
