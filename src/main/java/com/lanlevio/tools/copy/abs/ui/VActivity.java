/*
 * Base activity that gives subclasses the shared deferred-task manager from VUiKit and shortcuts
 * to the support fragment manager. It also returns itself as both activity and context, matching
 * the methods BaseView declares.
 */
package com.lanlevio.tools.copy.abs.ui;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.jdeferred.android.AndroidDeferredManager;

public class VActivity extends AppCompatActivity {
    protected AndroidDeferredManager defer() {
        return VUiKit.defer();
    }

    public Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    public void replaceFragment(@IdRes int id, Fragment fragment) {
        // commit() is applied asynchronously, so findFragmentById called right after this may not
        // yet return the new fragment.
        getSupportFragmentManager().beginTransaction().replace(id, fragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public Activity getActivity(){
        return VActivity.this;
    }

    public Context getContext(){return VActivity.this;}

}
