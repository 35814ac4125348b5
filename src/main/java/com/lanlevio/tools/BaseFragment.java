/*
 * Base fragment that inflates the layout from getLayoutId once and keeps that root view for the
 * fragment's lifetime. initData then initView run only on that first creation. Later onCreateView
 * calls detach the cached view from its old parent and return it again. Subclasses must override
 * getLayoutId, which defaults to 0.
 */
package com.lanlevio.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the cached view keeps both init hooks to one run per fragment instance.
        if (view == null) {
            view = inflater.inflate(getLayoutId(), container, false);
            initData();
            initView();
        }
        ViewParent viewParent = view.getParent();
        // A view can have only one parent, so returning it while it is still attached would fail
        // when the container adds it.
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup)viewParent).removeView(view);
        }
        return view;
    }

    View getRootView() {
        return view;
    }

    public int getLayoutId() {
        return 0;
    }

    public void initData() {

    }

    public void initView() {

    }

    /**
     * Only works after onCreateView; before that, view is null and the call throws
     * NullPointerException.
     */
    public <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }
}
