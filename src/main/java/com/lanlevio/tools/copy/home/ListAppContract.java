/*
 * Pairs the app-picker presenter with its view, which is told when loading starts and then
 * receives the loaded AppInfo list.
 */
package com.lanlevio.tools.copy.home;

import com.lanlevio.tools.copy.abs.BasePresenter;
import com.lanlevio.tools.copy.abs.BaseView;
import com.lanlevio.tools.copy.home.models.AppInfo;

import java.util.List;

class ListAppContract {

    interface ListAppPresenter extends BasePresenter {
    }

    interface ListAppView extends BaseView<ListAppPresenter> {
        void startLoading();

        void loadFinish(List<AppInfo> appList);
    }
}
