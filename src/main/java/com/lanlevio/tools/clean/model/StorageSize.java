/*
 * Pairs a numeric size with the unit suffix that is shown after it.
 */
package com.lanlevio.tools.clean.model;

public class StorageSize {
    public float value;
    public String suffix;
}
