/*
 * Shared keys for intent extras and saved flags, plus request codes for the permission and
 * app-selection results. The request codes must stay distinct so the returned results can be told
 * apart.
 */
package com.lanlevio.tools.copy;

public class VCommends {
    public static final String TAG_ASK_INSTALL_GMS = "va.extra.ASK_INSTALL_GMS";
    public static final String EXTRA_APP_INFO_LIST = "va.extra.APP_INFO_LIST";
    public static final String TAG_NEW_VERSION = "First launch new Version";
    public static final String TAG_SHOW_ADD_APP_GUIDE = "Should show add app guide";

    public static final int REQUEST_PERMISSION = 6;
    public static final int REQUEST_SELECT_APP = 7 ;
}
