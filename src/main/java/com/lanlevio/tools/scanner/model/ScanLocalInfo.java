/*
 * Serializable record of one scan result: its clip list, output PDF path, thumbnail path, page
 * count, a time value, and an ID-card flag.
 */
package com.lanlevio.tools.scanner.model;

import com.lanlevio.tools.scanner.scanlibrary.EditScanActivity;

import java.io.Serializable;
import java.util.List;

public class ScanLocalInfo implements Serializable {
    public String pdfPath, thumbPath;
    public int pageCount;
    public long time;
    public boolean isIdCard;
    public List<EditScanActivity.ClipInfo> infos;

    /**
     * Stores the given list itself, not a copy. thumbPath is not set here and stays null until it
     * is assigned.
     */
    public ScanLocalInfo(List<EditScanActivity.ClipInfo> infos, String pdfPath, int pageCount, long time, boolean isIdCard) {
        this.infos = infos;
        this.pdfPath = pdfPath;
        this.pageCount = pageCount;
        this.time = time;
        this.isIdCard = isIdCard;
    }

}
