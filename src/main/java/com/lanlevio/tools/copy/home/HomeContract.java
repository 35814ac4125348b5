/*
 * Groups the two interfaces the copier's home screen is built on: HomeView takes results and
 * commands from the presenter, and HomePresenter takes the user's actions. HomeView extends
 * BaseView typed on HomePresenter, which ties the two together.
 */
package com.lanlevio.tools.copy.home;

import com.lanlevio.tools.copy.abs.BasePresenter;
import com.lanlevio.tools.copy.abs.BaseView;
import com.lanlevio.tools.copy.home.models.AppData;
import com.lanlevio.tools.copy.home.models.AppInfoLite;

import java.util.List;

/**
 * The copier's home grid and the presenter that feeds it.
 */
public class HomeContract {

    public interface HomeView extends BaseView<HomePresenter> {
        void showLoading();

        void hideLoading();

        void loadFinish(List<AppData> appList);

        void loadError(Throwable err);

        void refreshLauncherItem(AppData data);

        void showGuide();

        void showBottomAction();

        void hideBottomAction();

        void addAppToLauncher(AppData model);

        void removeAppToLauncher(AppData model);

        void askInstallGms();
    }

    public interface HomePresenter extends BasePresenter {
        void launchApp(AppData data);

        void dataChanged();

        /**
         * Takes the parcelable summary, so an app picked on another screen can be passed in.
         */
        void addApp(AppInfoLite info);
    }
}
