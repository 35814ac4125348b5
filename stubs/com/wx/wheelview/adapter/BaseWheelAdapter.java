/*
 * Stand-in for the WheelView library (com.wx.wheelview), which no registry here serves: the
 * adapter that the wheel fills with its data.
 */
package com.wx.wheelview.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWheelAdapter<T> extends BaseAdapter {
    protected List<T> list = new ArrayList<>();

    public void setData(List<T> data) {
        list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
