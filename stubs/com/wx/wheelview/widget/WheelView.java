/*
 * Stand-in for the WheelView library (com.wx.wheelview), which no registry here serves: a list
 * that shows wheelSize rows, scrolls its items, keeps the row that comes to rest in the middle (or
 * the tapped row) as the selection, and reports it to the listener.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView extends ListView {
    private BaseWheelAdapter adapter;
    private WheelViewStyle style = new WheelViewStyle();
    private OnWheelItemSelectedListener listener;
    private int wheelSize = 3;
    private int currentPosition;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        setClipToPadding(false);
        setOnItemClickListener((parent, view, position, id) -> select(position));
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    select(middlePosition());
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
    }

    public void setSkin(Skin skin) {
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    public void setWheelAdapter(BaseWheelAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public void setWheelData(List data) {
        adapter.setData(data);
        setSelection(currentPosition);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Puts the item in the middle row without reporting it. */
    @Override
    public void setSelection(int position) {
        currentPosition = Math.max(position, 0);
        setSelectionFromTop(currentPosition, rowHeight() * (wheelSize / 2));
        refreshColors();
    }

    private void select(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        setSelection(position);
        if (listener != null) {
            listener.onItemSelected(position, adapter.getItem(position));
        }
    }

    private int rowHeight() {
        return (int) (ArrayWheelAdapter.ROW_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    private int middlePosition() {
        int middle = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= middle && child.getBottom() > middle) {
                return getFirstVisiblePosition() + i;
            }
        }
        return currentPosition;
    }

    private void refreshColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                boolean selected = getFirstVisiblePosition() + i == currentPosition;
                ((TextView) child).setTextColor(selected ? style.selectedTextColor : style.textColor);
                ((TextView) child).setTextSize(style.textSize);
            }
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        refreshColors();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padding = rowHeight() * (wheelSize / 2);
        setPadding(0, padding, 0, padding);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight() * wheelSize, MeasureSpec.EXACTLY));
    }

    public static class WheelViewStyle {
        public int textSize = 16;
        public int textColor = 0xff93979a;
        public int selectedTextColor = 0xff3478f6;
    }

    public enum Skin { None }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object data);
    }
}
