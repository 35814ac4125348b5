/*
 * Holds a saved page as a URL, a title and an image resource int. Equality and hashing combine URL
 * and title and ignore the image, so the same page with a different image counts as a duplicate.
 */
package com.lanlevio.tools.browser.model;

import java.util.Objects;

public class ShuqianInfo {
    public String url;
    public String title;
    public int imgResource;

    public ShuqianInfo(String url,String title,int imgResource){
        this.url = url;
        this.title = title;
        this.imgResource = imgResource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShuqianInfo that = (ShuqianInfo) o;
        return Objects.equals(url, that.url) &&
                Objects.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, title);
    }
}
