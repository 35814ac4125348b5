/*
 * A ScrollView that passes every scroll change, after its own handling, to a single
 * ScrollChangeListener. RecordItemLinearLayout.setScrollParent installs that listener, and any
 * later setScrollChangeListener call replaces it.
 */
package com.lanlevio.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class RecordItemScrollView extends ScrollView {
    public RecordItemScrollView(Context context) {
        super(context);
    }

    public RecordItemScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordItemScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scroll changes go through the default ScrollView handling only.
        if (scrollChangeListener != null) scrollChangeListener.scrollChange(this, l, t, oldl, oldt);
    }


    public void setScrollChangeListener(ScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    private ScrollChangeListener scrollChangeListener;

    public interface ScrollChangeListener {

        void scrollChange(ScrollView scrollView, int x, int y, int oldx, int oldy);


    }

}
