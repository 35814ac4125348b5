/*
 * Lists Wi-Fi scan results, one row per network showing its SSID and BSSID. Each inflated row gets
 * a holder once and stores it in the view's tag, and later binds reuse it from there.
 */
package com.lanlevio.tools.transfer.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.tools.R;
import com.lanlevio.tools.transfer.common.CommonAdapter;

import java.util.List;

public class WifiScanResultAdapter extends CommonAdapter<ScanResult> {

    public WifiScanResultAdapter(Context context, List<ScanResult> list) {
        super(context, list);
    }

    @Override
    public View convertView(int position, View convertView) {
        ScanResultHolder holder = null;
        // A new row is inflated only when the list has no view to recycle; otherwise the cached
        // holder is read back from the tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wifi_scan_result,null);
            holder = new ScanResultHolder();
            holder.iv_device = convertView.findViewById(R.id.iv_device);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_mac = convertView.findViewById(R.id.tv_mac);
            convertView.setTag(holder);
        }else {
            holder = (ScanResultHolder) convertView.getTag();
        }

        ScanResult ds = getDataList().get(position);
        if (ds != null) {
            // SSID is the network name and BSSID the access point's hardware address, which is
            // shown in tv_mac.
            holder.tv_name.setText(ds.SSID);
            holder.tv_mac.setText(ds.BSSID);
        }

        return convertView;
    }

    static class ScanResultHolder{
        ImageView iv_device;
        TextView tv_name, tv_mac;
    }
}
