package com.lanlevio.tools.browser.entity;

import java.util.Objects;

/**
 * An address that a page loaded, with the page it came from. Equal by address, so a page's
 * queue holds each address once.
 */
public class DetectedVideoInfo {
    private final String url;
    private final String sourcePageUrl;
    private final String sourcePageTitle;

    public DetectedVideoInfo(String url, String sourcePageUrl, String sourcePageTitle) {
        this.url = url;
        this.sourcePageUrl = sourcePageUrl;
        this.sourcePageTitle = sourcePageTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getSourcePageUrl() {
        return sourcePageUrl;
    }

    public String getSourcePageTitle() {
        return sourcePageTitle;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DetectedVideoInfo && Objects.equals(url, ((DetectedVideoInfo) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }
}
