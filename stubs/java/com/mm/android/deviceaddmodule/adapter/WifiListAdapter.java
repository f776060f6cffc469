package com.mm.android.deviceaddmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.entity.WlanInfo;

import java.util.List;

/**
 * Stand-in for the device-add module's Wi-Fi list adapter (the module can't be had): one row per
 * network from the given row layout, whose first TextView shows the SSID and signal quality.
 */
public class WifiListAdapter extends BaseAdapter {
    private final int layoutRes;
    private final List<WlanInfo> list;
    private final Context context;

    public WifiListAdapter(int layoutRes, List<WlanInfo> list, Context context) {
        this.layoutRes = layoutRes;
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() { return list.size(); }

    @Override
    public Object getItem(int position) { return list.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        WlanInfo wlan = list.get(position);
        TextView text = row instanceof TextView ? (TextView) row : findText(row);
        text.setText(wlan.getWlanSSID() + "  " + wlan.getWlanQuality() + "%" + (wlan.getWlanEncry() != 0 ? " *" : ""));
        return row;
    }

    private static TextView findText(View v) {
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
