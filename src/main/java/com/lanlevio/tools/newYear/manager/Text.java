/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanlevio.tools.newYear.manager;

public class Text{
}
