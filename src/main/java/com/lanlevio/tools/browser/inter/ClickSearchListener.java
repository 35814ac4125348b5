/*
 * Callbacks for search taps, opening ShuQian or history, switching between web and main views, and
 * page load start and finish.
 */
package com.lanlevio.tools.browser.inter;

public interface ClickSearchListener {
    public void clickSearchTv();

    public void openShuQian();

    public void openHistory();

    public void showWeb();

    public void showMain();

    public void loadFinidh(String url);

    public void startLoad(String url);
}
