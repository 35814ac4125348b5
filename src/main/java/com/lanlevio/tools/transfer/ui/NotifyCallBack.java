/*
 * Callback asking a listener to refresh its file-info adapter.
 */
package com.lanlevio.tools.transfer.ui;

public interface NotifyCallBack {
    public void updateFileInfoAdapter();
}
