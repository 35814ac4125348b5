/*
 * Stand-in for VirtualApp's logger (com.lody.virtual), which cannot be had here.
 */
package com.lody.virtual.helper.utils;

public class VLog {
    public static boolean OPEN_LOG = false;
}
