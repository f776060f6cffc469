/*
 * Lists nearby Wi-Fi networks from a system scan and returns the tapped network's SSID to the
 * activity. onCreate registers scanReceiver and starts a scan. onCreateView builds the list view
 * and an adapter over wifiList. When results arrive, the receiver converts each named network into
 * a WlanInfo and replaces the list contents through updateWifiList. A tap posts that SSID as the
 * fragment result "select_ssid" and goes back.
 */
package com.syvoria.unica;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mm.android.deviceaddmodule.adapter.WifiListAdapter;
import com.mm.android.deviceaddmodule.entity.WlanInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiListFragment extends Fragment {


    private ImageView wifiIcon;
    private TextView wifiNameView;
    ListView wifiListView;
    private WifiListAdapter adapter;
    /**
     * Backing list shared with the adapter. updateWifiList clears and refills this same object, so
     * the adapter sees the change after notifyDataSetChanged.
     */
    private List wifiList;
    private WifiManager wifiManager;


    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // This local list hides the field; updateWifiList copies its entries into the
                // field.
                List<WlanInfo> wifiList = new ArrayList<>();
                for ( ScanResult  result : wifiManager.getScanResults()) {
                    // Networks with an empty SSID are skipped.
                    if(result.SSID.length() > 0) {
                        //available wifi networks found
                        WlanInfo curNetwork = new WlanInfo();
                        // Maps the RSSI in dBm onto 100 levels, 0 to 99.
                        curNetwork.setWlanQuality(WifiManager.calculateSignalLevel(result.level ,100) );
                        curNetwork.setWlanSSID(result.SSID);
                        // Encryption and auth mode both get the same 0 or 1 flag.
                        curNetwork.setWlanEncry(getSecurityType(result));
                        curNetwork.setWlanAuthMode(getSecurityType(result));
                        wifiList.add(curNetwork);
                    }

                }
                updateWifiList(wifiList);
            }
        }
    };

    public static WifiListFragment newInstance() {
        return new WifiListFragment();
    }


    /**
     * Returns 1 if the capabilities string mentions WEP, PSK or EAP, else 0. For example,
     * "[WPA2-PSK-CCMP]" gives 1, and "[ESS]" alone gives 0.
     */
    int getSecurityType(ScanResult scanResult)
    {
        if (scanResult.capabilities.contains("WEP")) {
            return 1;
        } else if (scanResult.capabilities.contains("PSK")) {
            return 1;
        } else if (scanResult.capabilities.contains("EAP")) {
            return 1;
        } else {
            return 0;
        }
    }

    protected void initData() {
        wifiList = new ArrayList();
        adapter = new WifiListAdapter(R.layout.device_add_wifi_list_item, wifiList, getActivity());
        wifiListView.setAdapter(adapter);

    }

    void initView(View view) {
        wifiNameView = view.findViewById(R.id.dev_wifi_name);
        wifiIcon = view.findViewById(R.id.iv_wifi);
        wifiListView = (ListView) view.findViewById(R.id.wifi_list);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle result = new Bundle();
                // Position i indexes wifiList directly; it matches the adapter's rows because both
                // use the same list.
                result.putString("SSID", ((WlanInfo)wifiList.get(i)).getWlanSSID());
                // Posted on the activity's fragment manager, so a listener there must use the same
                // "select_ssid" key to receive it.
                getActivity().getSupportFragmentManager().setFragmentResult("select_ssid", result);
                getActivity().onBackPressed();
            }
        });



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment.
        getActivity().registerReceiver(scanReceiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Results arrive later through scanReceiver; the list stays empty until then.
        wifiManager.startScan();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_wifi_list, container, false);
        // initView must run first, because initData sets the adapter on wifiListView.
        initView(view);
        initData();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.COMM_WIFI_SELECT;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Makes the list visible and replaces its contents. A null argument just empties it.
     */
    public void updateWifiList(List wifiList) {
        wifiListView.setVisibility(View.VISIBLE);
        this.wifiList.clear();
        if(wifiList != null)
            this.wifiList.addAll(wifiList);
        adapter.notifyDataSetChanged();
    }

}
