/*
 * Receives select-all and download actions; XiuVideoOrMusicFragment implements both over its item
 * list.
 */
package com.lanlevio.tools.browser.inter;

public interface XiuTanDialogActionListener {

    public void clickAllSelected();

    public void clickDownload();
}
