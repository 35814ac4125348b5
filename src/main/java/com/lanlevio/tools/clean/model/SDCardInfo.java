/*
 * Holds a total and a free size for an SD card.
 */
package com.lanlevio.tools.clean.model;

public class SDCardInfo {
    public long total;
    public long free;
}
