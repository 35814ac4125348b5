/*
 * Mutable holder that lets a lambda or callback set a value.
 */
package com.lanlevio.tools.copy.abs;

public class Value<T> {
    public T val;
}
