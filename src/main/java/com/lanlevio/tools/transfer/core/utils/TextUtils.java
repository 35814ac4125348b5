/*
 * True for null, empty or whitespace-only text.
 */
package com.lanlevio.tools.transfer.core.utils;

public class TextUtils {

    public static boolean isNullOrBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
