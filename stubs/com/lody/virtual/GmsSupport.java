/*
 * Stand-in for VirtualApp's Google services support (com.lody.virtual), which cannot be had here:
 * there are no Google services to copy into a virtual user.
 */
package com.lody.virtual;

public class GmsSupport {

    public static void installGApps(int userId) {
    }
}
