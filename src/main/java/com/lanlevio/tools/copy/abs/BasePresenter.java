/*
 * Presenter contract whose start() begins the presenter's work.
 */
package com.lanlevio.tools.copy.abs;

public interface BasePresenter {

    void start();

}
