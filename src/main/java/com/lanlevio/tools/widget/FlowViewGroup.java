/*
 * setAdapter links the adapter back to this group, so the adapter's notifyDataSetChanged rebuilds
 * every child. onMeasure and onLayout apply the same wrapping rule to each child's measured size
 * plus margins: a child starts a new line when the current line already holds one and it would
 * pass the right edge. So a child wider than the line still gets a line of its own. The casts to
 * MarginLayoutParams hold because the layout-params overrides below produce only that type.
 */
package com.lanlevio.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping onto a new line when one is full (a tag cloud).
 * The children come from a TagFlowAdapter and are rebuilt when it changes.
 */
public class FlowViewGroup extends ViewGroup {
    private TagFlowAdapter adapter;

    public FlowViewGroup(Context context) {
        super(context);
    }

    public FlowViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter must not be null, since it is used at once.
     */
    public void setAdapter(TagFlowAdapter adapter) {
        this.adapter = adapter;
        adapter.flowViewGroup = this;
        rebuild();
    }

    /**
     * Every child is discarded and asked for again from the adapter, so no view is reused between
     * rebuilds.
     */
    void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The line limit is the inner width; with an UNSPECIFIED width there is no limit and every
        // child stays on one line.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int lineWidth = 0, lineHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example: inner width 300 and children 120, 120 and 100 wide; the third would make
            // 340, so it opens a second line and the first line's height is added.
            if (bounded && lineWidth > 0 && lineWidth + w > maxWidth) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            width = Math.max(width, lineWidth);
        }
        // The last line's height is added here, because the loop adds a line's height only when a
        // following line starts.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize takes the exact size under EXACTLY and caps the wanted size under AT_MOST.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is in the group's own coordinates, so the layout wraps at the same point
        // as onMeasure when the given width matches the measured one.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x past the left padding stands for a line that already holds a child, mirroring
            // lineWidth > 0 in onMeasure.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Each slot's width includes the margins, and the child sits inside it offset by its
            // left and top margins.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Together with the two generateLayoutParams overrides, this makes addView turn any other
     * params into MarginLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Supplies the group's children; getView is called once for each position on every rebuild,
     * and the group itself never calls getItem or getItemId.
     */
    public static abstract class TagFlowAdapter {
        FlowViewGroup flowViewGroup;

        public abstract int getCount();

        public abstract View getView(int position);

        public abstract Object getItem(int position);

        public abstract long getItemId(int position);

        /**
         * Before setAdapter has linked the adapter, this does nothing.
         */
        public void notifyDataSetChanged() {
            if (flowViewGroup != null) {
                flowViewGroup.rebuild();
            }
        }
    }
}
