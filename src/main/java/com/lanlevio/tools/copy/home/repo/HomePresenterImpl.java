/*
 * Presenter for the copy host's home grid, which registers itself with its view when constructed.
 * start loads one AppData for each user that each copied package is installed in, off the main
 * thread, and hands the list or the failure to the view. addApp installs a package into a new user
 * and passes the new tile straight to the view. dataChanged reloads everything through start.
 */
package com.lanlevio.tools.copy.home.repo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanlevio.tools.copy.abs.ui.VUiKit;
import com.lanlevio.tools.copy.home.HomeContract;
import com.lanlevio.tools.copy.home.models.AppData;
import com.lanlevio.tools.copy.home.models.AppInfoLite;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;
import com.lody.virtual.remote.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the home grid with the copies installed in the copy host, launches them, and installs new
 * ones.
 */
public class HomePresenterImpl implements HomeContract.HomePresenter {
    private final HomeContract.HomeView view;

    public HomePresenterImpl(HomeContract.HomeView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.showLoading();
        // The context is read on the calling thread and captured for the background load.
        Context context = view.getContext();
        VUiKit.defer().when(() -> loadCopies(context))
                .done(list -> {
                    view.hideLoading();
                    view.loadFinish(list);
                })
                .fail(view::loadError);
    }

    /**
     * A package installed in users 0 and 2 yields two entries, one for each user.
     */
    private static List<AppData> loadCopies(Context context) {
        List<AppData> copies = new ArrayList<>();
        for (InstalledAppInfo info : VirtualCore.get().getInstalledApps(0)) {
            for (int userId : info.getInstalledUsers()) {
                copies.add(appData(context, info.packageName, userId));
            }
        }
        return copies;
    }

    public static AppData appData(Context context, String packageName, int userId) {
        PackageManager pm = context.getPackageManager();
        // The label and icon come from the phone's own package manager. A package it does not know
        // falls back to its package name and the default activity icon.
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            return new AppData(packageName, userId, appInfo.loadLabel(pm).toString(), appInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            return new AppData(packageName, userId, packageName, pm.getDefaultActivityIcon());
        }
    }

    @Override
    public void launchApp(AppData data) {
        VActivityManager.get().launchApp(view.getContext(), data.getPackageName(), data.getUserId());
    }

    @Override
    public void dataChanged() {
        start();
    }

    /**
     * Installs the copy into the lowest user the package is not yet in, the user that the make
     * screen keeps the copy's name and icon under.
     */
    @Override
    public void addApp(AppInfoLite info) {
        InstalledAppInfo installed = VirtualCore.get().getInstalledAppInfo(info.packageName, 0);
        // With no existing install, the copy goes to user 0.
        int userId = 0;
        if (installed != null) {
            // With users {0, 1, 3}, index 2 holds 3, so the copy goes to user 2. With {0, 1, 2} no
            // gap is found, and it goes to user 3. The scan relies on the users coming in
            // ascending order.
            int[] users = installed.getInstalledUsers();
            userId = users.length;
            for (int i = 0; i < users.length; i++) {
                if (users[i] != i) {
                    userId = i;
                    break;
                }
            }
        }
        VirtualCore.get().installPackageAsUser(userId, info.packageName);
        AppData data = appData(view.getContext(), info.packageName, userId);
        data.isFirstOpen = true;
        view.addAppToLauncher(data);
    }
}
