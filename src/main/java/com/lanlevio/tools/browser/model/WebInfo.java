/*
 * Plain holder of a title and an image source int, compared by identity.
 */
package com.lanlevio.tools.browser.model;

public class WebInfo {
    public String title;
    public int imgSource;
}
