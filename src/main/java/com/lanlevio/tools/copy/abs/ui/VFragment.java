package com.lanlevio.tools.copy.abs.ui;

import androidx.fragment.app.Fragment;

import com.lanlevio.tools.copy.abs.BasePresenter;

/**
 * A copier screen's fragment, paired with its presenter.
 */
public class VFragment<T extends BasePresenter> extends Fragment {
}
