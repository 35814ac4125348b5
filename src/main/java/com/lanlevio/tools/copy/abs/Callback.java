/*
 * Single-method listener that receives an asynchronous result of type T.
 */
package com.lanlevio.tools.copy.abs;

public interface Callback<T> {
    void callback(T result);
}
