/*
 * Declares a public class with no fields and no methods of its own.
 */
package com.lanlevio.tools.widget;

public class InstallingView {
}
