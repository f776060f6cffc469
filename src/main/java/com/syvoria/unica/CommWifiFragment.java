package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.syvoria.common.CheckBoxCustomView;
import com.syvoria.common.EditPasswordCustomView;
import com.syvoria.proto.PanelConfig;
import com.syvoria.proto.SystemConfig;

/**
 * The communicator's Wi-Fi screen (Screen.COMM_WIFI), opened from PanelCommunicatorFragment: Wi-Fi on or off, the
 * network (picked from the phone's Wi-Fi list, Screen.COMM_WIFI_SELECT), its pass phrase and the panel's status. The
 * draft holds only the fields changed here; nothing is sent until saveWifi, asked on Back (MainActivity).
 */
public class CommWifiFragment extends Fragment {

    private OnCommWifiEventListener listener;
    /**
     * A null field means unchanged here. saveWifi sends the draft as it stands.
     */
    SystemConfig.WifiSettings wifiDraft;

    public interface OnCommWifiEventListener {
        void openScreen(Screen screen, Bundle args);
    }

    /** True while a field changed here differs from the panel's, or a pass phrase was entered. */
    public boolean hasPendingChanges() {
        PanelConfig.Wifi wifi = TaskFragment.deviceData.system.wifi;
        // && binds tighter than ||, so each line is one separate test. Any entered phrase counts
        // as pending, even one cleared back to "".
        return wifiDraft.enabled != null && !wifiDraft.enabled.equals(wifi.enabled)
                || wifiDraft.ssid != null && !wifiDraft.ssid.equals(wifi.ssid)
                || wifiDraft.phrase != null;
    }

    /** Sends only the wifi block of the system settings, with the fields changed here. */
    public void saveWifi() {
        // Only the wifi block is filled; the other system settings are left null.
        SystemConfig reqSys = new SystemConfig();
        reqSys.system = new SystemConfig.SystemSettings();
        reqSys.system.wifi = wifiDraft;
        Connect.createAndSendJson(reqSys, (MainActivity) getActivity(), true);
    }

    /** Asked on Back while changes are pending (MainActivity). */
    public void showDiscardDialog() {
        SaveChangesDialog.show(this, this::saveWifi);
    }

    /**
     * Binds the views; Connect calls it with null when the panel's "wifi" state changes, and the fields not changed
     * here show the panel's values.
     */
    public void refresh(View view) {
        // Connect may call this after the fragment is detached. Without a view, the window's decor
        // view is searched for the same ids.
        if (!isAdded()) return;
        if (view == null) {
            if (getActivity() == null) return;
            view = getActivity().getWindow().getDecorView();
        }
        PanelConfig.Wifi wifi = TaskFragment.deviceData.system.wifi;

        CheckBoxCustomView enabled = view.findViewById(R.id.rlWifiEnabled);
        // Only 1 shows as on. The draft value, when set, wins over the panel's value.
        enabled.setChecked((wifiDraft.enabled != null ? wifiDraft.enabled : wifi.enabled) == 1);
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton check, boolean checked) {
                // Only a user's tap changes the draft, not the setChecked above.
                if (check.isPressed()) {
                    wifiDraft.enabled = checked ? 1 : 0;
                }
            }
        });

        TextView ssid = view.findViewById(R.id.subtvWifiSsid);
        ssid.setText(wifiDraft.ssid != null ? wifiDraft.ssid : wifi.ssid);
        view.findViewById(R.id.rlWifiSsid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openScreen(Screen.COMM_WIFI_SELECT, null);
            }
        });

        EditPasswordCustomView phrase = view.findViewById(R.id.rlWifiPhrase);
        // The panel's phrase itself is never shown. Eight asterisks stand for it only when
        // phraseSet is 1; otherwise the field is empty.
        if (wifiDraft.phrase != null)
            phrase.setSubTitleObfuscated(wifiDraft.phrase);
        else
            phrase.setSubTitle(wifi.phraseSet != null && wifi.phraseSet == 1 ? "********" : "");
        phrase.setOnTextChangedListener(new EditPasswordCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String value) {
                wifiDraft.phrase = value;
            }
        });

        TextView status = view.findViewById(R.id.subtvWifiStatus);
        // The status may be a string key and is shown through resolveStringOrKey. A null status
        // shows "-".
        status.setText(wifi.status == null ? "-" : ZoneDetailFragment.resolveStringOrKey(getActivity(), wifi.status));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the fragment is attached to an Activity. An activity
        // without the interface fails here, at attach.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                listener = (OnCommWifiEventListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnCommWifiEventListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept while the Wi-Fi list is shown: the network tapped there comes back as the "select_ssid" result.
        wifiDraft = new SystemConfig.WifiSettings();
        // The listener is tied to this fragment's lifecycle. The draft is made new in each
        // onCreate, so a recreated fragment starts with no changes.
        getParentFragmentManager().setFragmentResultListener("select_ssid", this, (key, result) -> {
            // The chosen network changes only the draft. It reaches the panel only through
            // saveWifi.
            wifiDraft.ssid = result.getString("SSID");
            refresh(getView());
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comm_wifi_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        refresh(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.COMM_WIFI;
    }
}
