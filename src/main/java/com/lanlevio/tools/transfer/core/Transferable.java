package com.lanlevio.tools.transfer.core;

/**
 * Something that crosses between two phones.
 */
public interface Transferable {
}
