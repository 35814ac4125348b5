/*
 * Loads the app list for a ListAppView. start() signals loading, then asks AppRepository for
 * installed apps when from is null, or for the apps found through the from file otherwise. The
 * result goes to the view's loadFinish through done.
 */
package com.lanlevio.tools.copy.home;

import android.app.Activity;

import com.lanlevio.tools.copy.home.repo.AppDataSource;
import com.lanlevio.tools.copy.home.repo.AppRepository;

import java.io.File;

class ListAppPresenterImpl implements ListAppContract.ListAppPresenter {



    private Activity mActivity;
    private ListAppContract.ListAppView mView;

    private AppDataSource mRepository;

    private File from;

    ListAppPresenterImpl(Activity mActivity, ListAppContract.ListAppView mView , File from) {
        this.mActivity = mActivity;
        this.mView = mView;
        mRepository = new AppRepository(mActivity);

        // The presenter also registers itself again in start, so the view receives it twice.
        this.mView.setPresenter(this);
        this.from = from;
    }

    @Override
    public void start() {
        mView.setPresenter(this);
        mView.startLoading();
        if(from == null){
        	mRepository.getInstalledApps(mActivity).done(mView::loadFinish);
		}else {
        	mRepository.getStorageApps(mActivity, from).done(mView::loadFinish);
		}


    }


}
