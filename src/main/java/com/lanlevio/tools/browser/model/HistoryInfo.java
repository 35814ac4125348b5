/*
 * Holds one visited page: title, URL, an image id, a timestamp and a display string for it.
 * Equality and hashing use title and URL only, so visits to the same page at different times are
 * equal. The constructor leaves showTime null.
 */
package com.lanlevio.tools.browser.model;

import java.util.Objects;

public class HistoryInfo {
    public String title;
    public String url;
    public int img;
    public long time;
    public String showTime;

    public HistoryInfo(String title,String url,int img,long time){
        this.title = title;
        this.url = url;
        this.img = img;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HistoryInfo that = (HistoryInfo) o;
        return Objects.equals(title, that.title) &&
                Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, url);
    }
}
