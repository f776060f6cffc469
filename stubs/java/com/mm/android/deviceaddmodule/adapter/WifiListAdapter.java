package com.mm.android.deviceaddmodule.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.entity.WlanInfo;

import java.util.List;

/**
 * Stand-in (device-add module, not in the tree): the rows of a Wi-Fi list, one network each, its name shown in
 * the row layout's android.R.id.text1.
 */
public class WifiListAdapter extends ArrayAdapter<WlanInfo> {

    private final int layout;

    public WifiListAdapter(int layout, List<WlanInfo> networks, Activity activity) {
        super(activity, layout, networks);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = ((Activity) getContext()).getLayoutInflater().inflate(layout, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getWlanSSID());
        return row;
    }
}
