/*
 * A LinearLayout subclass whose onLayout override only calls the parent implementation, so it
 * measures and lays out its children exactly as LinearLayout does.
 */
package com.lanlevio.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MesureView extends LinearLayout {
    public MesureView(Context context) {
        super(context);
    }

    public MesureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MesureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
