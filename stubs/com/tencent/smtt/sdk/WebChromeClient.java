/*
 * Stand-in for Tencent's X5 web renderer (com.tencent.smtt), which is not served: the page
 * callbacks a web view gives its chrome client, doing nothing by default.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebChromeClient {

    public void onReceivedIcon(WebView view, Bitmap icon) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
