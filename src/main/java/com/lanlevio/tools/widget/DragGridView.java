/*
 * A long press stores the pressed position in dragPosition; while it is set, onTouchEvent consumes
 * every touch event instead of letting the grid scroll, reports each entry into a new cell to the
 * listener, and clears the position on release or cancel. Any reordering of the data and views is
 * left to the listener.
 */
package com.lanlevio.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid whose items are reordered by dragging: a long press picks an item up, and each time it
 * is moved over another item the two swap places and the listener is told.
 */
public class DragGridView extends GridView {
    /**
     * INVALID_POSITION means no drag is under way.
     */
    private int dragPosition = INVALID_POSITION;
    private OnChanageListener onChangeListener;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> {
            dragPosition = position;
            return true;
        });
    }

    public void setOnChangeListener(OnChanageListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int over = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Moving inside the same cell or over a gap reports nothing; after a report
                // dragPosition follows the item, so dragging from 2 over 3 and then 4 reports
                // (2,3) and then (3,4).
                if (over != INVALID_POSITION && over != dragPosition) {
                    if (onChangeListener != null) {
                        onChangeListener.onChange(dragPosition, over);
                    }
                    dragPosition = over;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                return true;
        }
        // Other actions during a drag, such as a second finger going down, are consumed as well.
        return true;
    }

    public interface OnChanageListener {
        void onChange(int from, int to);
    }
}
