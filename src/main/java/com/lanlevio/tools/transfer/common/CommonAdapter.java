/*
 * Adapts a list for a ListView: count, item and id come from the list's positions, and each row is
 * built by the subclass's convertView, which gets the position and the view to reuse.
 */
package com.lanlevio.tools.transfer.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items, whose rows the subclass builds.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> list;

    public CommonAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getDataList() {
        return list;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent is not passed on, so convertView builds rows from the position and the reused
        // view alone.
        return convertView(position, convertView);
    }

    public abstract View convertView(int position, View convertView);
}
