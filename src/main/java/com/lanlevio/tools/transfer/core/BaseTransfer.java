/*
 * Holds constants shared by transfer code: the UTF-8 charset name, a "::" separator, type codes
 * for file and message, and buffer sizes in bytes.
 */
package com.lanlevio.tools.transfer.core;

public abstract class BaseTransfer implements Transferable {
    public static final String UTF_8 = "UTF-8";
    public static final String SPERATOR = "::";
    public static final int TYPE_FILE = 1;
    public static final int TYPE_MSG = 2;
    /**
     * 10 * 1024 = 10240 bytes.
     */
    public static final int BYTE_SIZE_HEADER = 10 * 1024;
    public static final int BYTE_SIZE_DATA = 4 * 1024;
    public static final int BYTE_SIZE_SCREENSHOT = 40 * 1024;
}
