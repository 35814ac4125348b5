/*
 * Holds one download record: source URL, local file path, total and current size, a status code,
 * creation time with a display string, a title and a media format. Equality and hashing use only
 * the URL, so two records for the same URL with different paths or progress are equal and collapse
 * in sets or maps. The constructor leaves currentSize at 0 and showTime null.
 */
package com.lanlevio.tools.browser.model;

import com.lanlevio.tools.browser.entity.VideoFormat;

import java.util.Objects;

public class DownloadInfo {

    public String url;

    public String filePath;

    public long allSize;

    public int status;

    public long createTime;

    public String showTime;

    public String title;

    public long currentSize;

    public VideoFormat videoFormat;
    public DownloadInfo(String url,String filePath,long allSize,int status,long createTime,String title,VideoFormat videoFormat){
        this.url = url;
        this.filePath = filePath;
        this.allSize = allSize;
        this.status = status;
        this.createTime = createTime;
        this.title = title;
        this.videoFormat = videoFormat;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloadInfo that = (DownloadInfo) o;
        return Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url);
    }
}
