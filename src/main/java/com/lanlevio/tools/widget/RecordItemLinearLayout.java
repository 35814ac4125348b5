/*
 * Holds item views inside a RecordItemScrollView and tracks which item is at the top of the
 * scrolled area. setScrollParent must be called before any scrolling or scrollToPosition. It keeps
 * the scroll view and registers as its only scroll listener, forwarding each change to this
 * layout's ScrollListener and then updating firstVisibleItemCount. The height field is the running
 * bottom edge of that first visible item. Each child added through any addView overload gets a
 * gesture detector, which reports single taps, double taps and long presses, with the child's
 * current index, to the ActionListener.
 */
package com.lanlevio.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecordItemLinearLayout extends LinearLayout {
    private RecordItemScrollView parent;
    private int height = 0;
    List<View> cacheViews = new ArrayList<>();

    public RecordItemLinearLayout(Context context) {
        super(context);
    }

    public RecordItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordItemLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollParent(RecordItemScrollView parent) {
        this.parent = parent;
        parent.setScrollChangeListener((scrollView, x, y, oldx, oldy) -> {
            if (scrollListener != null)
                scrollListener.scrollChange(scrollView, x, y, oldx, oldy);

            // Computed on the first scroll event from child 0, so at least one child must exist by
            // then.
            if (height == 0) {
                height = getChildAt(0).getHeight();
            }

            // Content scrolling further down: while y is past the first visible item's bottom
            // edge, the next item becomes first and its height extends the edge. With items 100
            // tall each, scrolling from 0 to 250 moves the edge to 100, 200 and then 300, and
            // leaves index 2, the item spanning 200 to 300.
            if (y > oldy) {//向上
                for (int i = firstVisibleItemCount; i < getChildCount(); i++) {
                    if (y > height) {
                        if (firstVisibleItemCount + 1 < getChildCount()) {
                            height += getChildAt(firstVisibleItemCount + 1).getHeight();
                            firstVisibleItemCount = firstVisibleItemCount + 1;
                        }

                    }
                }
            } else {//向下
                // Scrolling back: while y is above the first visible item's top edge, that item's
                // height is removed and the previous item becomes first. From index 2 with edge
                // 300, y = 50 steps back to index 0 with edge 100.
                for (int i = firstVisibleItemCount; i > 0; i--) {
                    if (y < height - getChildAt(firstVisibleItemCount).getHeight()) {
                        if (firstVisibleItemCount - 1 >= 0) {
                            height -= getChildAt(firstVisibleItemCount).getHeight();
                            firstVisibleItemCount = firstVisibleItemCount - 1;
                        }
                    }
                }
            }

        });
    }

    private int firstVisibleItemCount;

    public int getFirstVisibleItemCount() {
        return firstVisibleItemCount;
    }

    /**
     * Scrolls to the sum of the heights of the children before target, so the children must
     * already be laid out. A target of 0 or below scrolls to the top, and a target past the end
     * scrolls to the total height of all children.
     */
    public void scrollToPosition(int target) {
        int y = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (i < target) {
                y += getChildAt(i).getHeight();
            }
        }

        parent.scrollTo(0, y);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private ScrollListener scrollListener;

    @Override
    public void addView(View child) {
        super.addView(child);
        addChildActionListener(child);
    }


    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        addChildActionListener(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        addChildActionListener(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        addChildActionListener(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        addChildActionListener(child);
    }

    /**
     * Making the child clickable lets its own onTouchEvent consume ACTION_DOWN when the detector
     * returns false, so the rest of the gesture still arrives. A single tap is reported only after
     * GestureDetector has ruled out a double tap.
     */
    private void addChildActionListener(View child) {
        child.setClickable(true);
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (actionListener != null)
                    actionListener.clickItem(RecordItemLinearLayout.this, child, getChildViewPosition(child));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (actionListener != null)
                    actionListener.clickDoubleItem(RecordItemLinearLayout.this, child, getChildViewPosition(child));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (actionListener != null)
                    actionListener.longClick(RecordItemLinearLayout.this, child, getChildViewPosition(child));
            }
        });


        // A view holds one touch listener, so attaching again replaces the earlier detector rather
        // than adding a second one.
        child.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
    }

    private ActionListener actionListener;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }


    /**
     * The index is looked up at event time, so it reflects children added or removed since. A view
     * no longer in the layout reports 0.
     */
    private int getChildViewPosition(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            if (view == getChildAt(i)) return i;
        }
        return 0;
    }

    public interface ActionListener {
        void clickItem(View parent, View view, int position);

        void clickDoubleItem(View parent, View view, int position);

        void longClick(View parent, View view, int position);
    }

    public interface ScrollListener {
        void scrollChange(ScrollView parent, int x, int y, int oldx, int oldy);
    }
}
