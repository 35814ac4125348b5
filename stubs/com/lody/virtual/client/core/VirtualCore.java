/*
 * Stand-in for VirtualApp (com.lody.virtual), a host that runs copies of apps and cannot be had
 * here: a plain stand-in with the members the app uses.
 */
package com.lody.virtual.client.core;

public class VirtualCore {
}
