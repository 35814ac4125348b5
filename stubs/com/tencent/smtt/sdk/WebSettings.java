/*
 * Stand-in for Tencent's X5 web renderer (com.tencent.smtt), which is not served: the settings
 * the app gives its web views, kept as given.
 */
package com.tencent.smtt.sdk;

public class WebSettings {
    boolean domStorageEnabled;
    boolean javaScriptEnabled;
    boolean allowFileAccess;
    boolean supportZoom;

    public void setDomStorageEnabled(boolean enabled) {
        domStorageEnabled = enabled;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        javaScriptEnabled = enabled;
    }

    public void setAllowFileAccess(boolean allow) {
        allowFileAccess = allow;
    }

    public void setSupportZoom(boolean support) {
        supportZoom = support;
    }
}
