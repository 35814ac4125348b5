/*
 * View contract that receives its presenter and exposes its activity and context.
 */
package com.lanlevio.tools.copy.abs;

import android.app.Activity;
import android.content.Context;

public interface BaseView<T> {

    void setPresenter(T presenter);

    Activity getActivity();

    Context getContext();
}
