/*
 * A mutable holder that VideoSniffer fills through its setters, one per media file it confirms.
 */
package com.lanlevio.tools.browser.entity;

import java.util.Objects;

/**
 * A media file found on a page: its address, format, length in bytes and the page's title.
 * Equal by address, since the download list matches entries by it.
 */
public class VideoInfo {
    private String url;
    private String sourcePageUrl;
    private String sourcePageTitle;
    /**
     * Set from VideoFormatUtil.detect; the sniffer only creates entries whose format is non-null.
     */
    private VideoFormat videoFormat;
    /**
     * Bytes from the server's Content-Length; the sniffer stores 0 when the length is unknown.
     */
    private long size;
    /**
     * Starts false and changes only through setHasSelected.
     */
    private boolean hasSelected;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSourcePageUrl() {
        return sourcePageUrl;
    }

    public void setSourcePageUrl(String sourcePageUrl) {
        this.sourcePageUrl = sourcePageUrl;
    }

    public String getSourcePageTitle() {
        return sourcePageTitle;
    }

    public void setSourcePageTitle(String sourcePageTitle) {
        this.sourcePageTitle = sourcePageTitle;
    }

    public VideoFormat getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(VideoFormat videoFormat) {
        this.videoFormat = videoFormat;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isHasSelected() {
        return hasSelected;
    }

    public void setHasSelected(boolean hasSelected) {
        this.hasSelected = hasSelected;
    }

    @Override
    public boolean equals(Object o) {
        // Only url is compared, so entries with the same url but a different format or size are
        // equal, and two null urls are equal too; hashCode uses the same field.
        return o instanceof VideoInfo && Objects.equals(url, ((VideoInfo) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }
}
