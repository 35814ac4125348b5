/*
 * A list adapter over a list the caller owns: getView reuses row views and fills each one from an
 * AppInfo. The check box writes straight into that AppInfo's selected flag, and
 * checkChangeListener hears each toggle the user makes.
 */
package com.lanlevio.tools.clean.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.clean.model.AppInfo;

import java.util.List;

/**
 * Rows of installed apps, each with a check box that marks it for uninstalling. It shows the list
 * it is given, so the caller can refill that list and notify.
 */
public class SoftwareAdapter extends BaseAdapter {
    private final Context context;
    private final List<AppInfo> list;
    /**
     * Public and set by the caller; while it is null, toggles still update selected.
     */
    public CheckChangeListener checkChangeListener;

    public SoftwareAdapter(Context context, List<AppInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_software_layout, parent, false);
        }
        AppInfo appInfo = list.get(position);
        ((ImageView) convertView.findViewById(R.id.icon_iv)).setImageDrawable(appInfo.getAppIcon());
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(appInfo.getAppName());
        ((TextView) convertView.findViewById(R.id.desc_tv)).setText(context.getString(R.string.app_version_time,
                appInfo.getVersion(), DateFormat.format("yyyy-MM-dd", appInfo.getInstallTime())));
        CheckBox checkBox = convertView.findViewById(R.id.check_view);
        // A reused row still carries its previous listener; removing it first keeps setChecked
        // from writing this row's state into the previous app and firing change.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(appInfo.isSelected());
        // The lambda captures this row's AppInfo, so a toggle updates the app the row shows now.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            appInfo.setSelected(isChecked);
            if (checkChangeListener != null) {
                checkChangeListener.change();
            }
        });
        return convertView;
    }

    public interface CheckChangeListener {
        void change();
    }
}
