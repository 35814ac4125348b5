/*
 * Stand-in for the WheelView library (com.wx.wheelview), which no registry here serves: shows
 * each item's text in a row.
 */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

public class ArrayWheelAdapter<T> extends BaseWheelAdapter<T> {
    public static final int ROW_HEIGHT_DP = 44;
    private final Context context;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new AbsListView.LayoutParams(-1,
                (int) (ROW_HEIGHT_DP * context.getResources().getDisplayMetrics().density)));
        view.setText(String.valueOf(getItem(position)));
        return view;
    }
}
