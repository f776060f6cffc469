/*
 * Edits the panel's LAN settings on a local draft and sends them to the device as a system
 * configuration request. onCreate copies the device's LAN values from TaskFragment.deviceData into
 * lanDraft, and updateViews binds each view to that draft. Each text listener writes its field
 * back to the draft and refreshes its own subtitle. isLanChanged compares the draft with the
 * device values, and applyLanSettings builds a request from the draft and hands it to Connect. The
 * DHCP checkbox rebinds the views, so IP, gateway and netmask are editable only while the DHCP
 * value is 0.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.syvoria.common.CheckBoxCustomView;
import com.syvoria.common.EditTextCustomView;
import com.syvoria.proto.PanelConfig;
import com.syvoria.proto.SystemConfig;

public class LanSettingsFragment extends Fragment {

    /**
     * Set in onAttach from the host activity; updateViews calls it before anything else, so the
     * fragment must be attached before any bind.
     */
    private LanSettingsListener listener;
    /**
     * Working copy built in onCreate; every edit listener writes here, and applyLanSettings reads
     * it to build the request.
     */
    SystemConfig.LanSettings lanDraft;
    CheckBoxCustomView dhcpCheckBox;

    /**
     * True if any draft field differs from the device values. Each draft field is dereferenced, so
     * a field set to null throws here.
     */
    public boolean isLanChanged() {
        // Any one differing field is enough; the chain stops at the first difference.
        return !lanDraft.host.equals(TaskFragment.deviceData.system.lan.host) ||
                !lanDraft.mask.equals(TaskFragment.deviceData.system.lan.mask) ||
                !lanDraft.gw.equals(TaskFragment.deviceData.system.lan.gw) ||
                !lanDraft.ip.equals(TaskFragment.deviceData.system.lan.ip) ||
                !lanDraft.dhcp.equals(TaskFragment.deviceData.system.lan.dhcp) ||
                !lanDraft.dns1.equals(TaskFragment.deviceData.system.lan.dns1) ||
                !lanDraft.dns2.equals(TaskFragment.deviceData.system.lan.dns2)
                ;
    }

    /**
     * Copies the draft into a new LanSettings object, so clearing fields for DHCP below leaves the
     * draft untouched. Only the system.lan part of the SystemConfig is filled in.
     */
    public void applyLanSettings() {
        SystemConfig.LanSettings reqLan = new SystemConfig.LanSettings();
        reqLan.host = lanDraft.host;
        reqLan.mask = lanDraft.mask;
        reqLan.gw = lanDraft.gw;
        reqLan.ip = lanDraft.ip;
        reqLan.dhcp = lanDraft.dhcp;
        reqLan.dns1 = lanDraft.dns1;
        reqLan.dns2 = lanDraft.dns2;
        // With DHCP on (1), gateway, IP and netmask are set to null in the request only. The draft
        // keeps the typed values, so turning DHCP off again shows them.
        if (reqLan.dhcp == 1) {
            reqLan.gw = null;
            reqLan.ip = null;
            reqLan.mask = null;
        }

        SystemConfig reqSys = new SystemConfig();
        reqSys.system = new SystemConfig.SystemSettings();
        reqSys.system.lan = reqLan;
        // A host activity that is not a MainActivity makes this cast throw ClassCastException.
        Connect.createAndSendJson(reqSys, (MainActivity) getActivity(), true);
    }

    /** Asked on Back while the draft differs from the panel (MainActivity). */
    public void showDiscardDialog() {
        // Passes applyLanSettings to the dialog as its callback, so that path sends the current
        // draft.
        SaveChangesDialog.show(this, this::applyLanSettings);
    }

    /**
     * Binds every LAN view to the draft. nuovoDhcp sets the checkbox state and whether the address
     * fields are enabled. onViewCreated passes the device value, while onResume and the checkbox
     * pass the draft value. A null contentView makes the views be looked up in the activity's
     * decor view. The host's error message is cleared first, even when the fragment is not added.
     */
    public void updateViews(View contentView, Integer nuovoDhcp) {
            listener.setErrorMessage("");
        // Stops before any view lookup while the fragment is detached.
        if (!isAdded()) return;
        if (contentView == null) {
            if (getActivity() == null) return;
            contentView = getActivity().getWindow().getDecorView();
        }

        dhcpCheckBox = contentView.findViewById(R.id.rlDhcpEnabled);
        // nuovoDhcp must not be null, because the comparison with 1 unboxes it.
        dhcpCheckBox.setChecked(nuovoDhcp == 1 ? true : false);
        dhcpCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean boo) {
                // isPressed separates a user tap from programmatic setChecked calls, such as the
                // one on each rebind. Only a tap changes the draft and rebinds, so a rebind does
                // not trigger another rebind.
                if (compoundButton.isPressed()) {
                    lanDraft.dhcp = boo ? 1 : 0;
                    // Checking the box sets the draft dhcp to 1, and the rebind then disables IP,
                    // gateway and netmask.
                    updateViews(null, lanDraft.dhcp);
                }
            }
        });

        TextView tvLanStatus = contentView.findViewById(R.id.subtvLanStatus);
        // Wi-Fi enabled (1) shows notActive regardless of the LAN state. Otherwise lanWifi "ok" or
        // "active" shows ok, and any other value shows error. For example, enabled 0 and lanWifi
        // "active" gives ok.
        tvLanStatus.setText(TaskFragment.deviceData.system.wifi.enabled == 1 ? R.string.notActive : (TaskFragment.deviceData.system.lan.lanWifi.equals("ok") ||TaskFragment.deviceData.system.lan.lanWifi.equals("active")) ? R.string.ok : R.string.error);

        EditTextCustomView tvLanHost = contentView.findViewById(R.id.rlLanHost);
        // Subtitles show the draft values, so a rebind after a DHCP toggle keeps typed text in
        // view.
        tvLanHost.setSubTitle(lanDraft.host);
        // Each text field follows the same steps: store the new value in the draft, then show it
        // as the subtitle.
        tvLanHost.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String newVal) {
                lanDraft.host = newVal;
                tvLanHost.setSubTitle(lanDraft.host);
            }
        });

        EditTextCustomView tvLanIp = contentView.findViewById(R.id.rlLanIp);
        tvLanIp.setSubTitle(lanDraft.ip);
        // Enabled only when nuovoDhcp is exactly 0; any other value disables the field.
        tvLanIp.setEnabled(nuovoDhcp == 0);
        tvLanIp.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String newVal) {
                lanDraft.ip = newVal;
                tvLanIp.setSubTitle(lanDraft.ip);
            }
        });

        EditTextCustomView tvLanGW = contentView.findViewById(R.id.rlLanGW);
        tvLanGW.setSubTitle(lanDraft.gw);
        tvLanGW.setEnabled(nuovoDhcp == 0);
        tvLanGW.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String newVal) {
                lanDraft.gw = newVal;
                tvLanGW.setSubTitle(lanDraft.gw);
            }
        });

        EditTextCustomView tvLanNetmask = contentView.findViewById(R.id.rlLanNetmask);
        tvLanNetmask.setSubTitle(lanDraft.mask);
        tvLanNetmask.setEnabled(nuovoDhcp == 0);
        tvLanNetmask.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String newVal) {
                lanDraft.mask = newVal;
                tvLanNetmask.setSubTitle(lanDraft.mask);
            }
        });

        EditTextCustomView tvLanDNS1 = contentView.findViewById(R.id.rlLanDNS1);
        tvLanDNS1.setSubTitle(lanDraft.dns1);
        tvLanDNS1.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String newVal) {
                lanDraft.dns1 = newVal;
                tvLanDNS1.setSubTitle(lanDraft.dns1);
            }
        });

        EditTextCustomView tvLanDNS2 = contentView.findViewById(R.id.rlLanDNS2);
        tvLanDNS2.setSubTitle(lanDraft.dns2);
        tvLanDNS2.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String newVal) {
                lanDraft.dns2 = newVal;
                tvLanDNS2.setSubTitle(lanDraft.dns2);
            }
        });

        LinearLayout llWarning = contentView.findViewById(R.id.llWarning);
        // The warning is only ever made visible here, never hidden, so once shown for protocol 11
        // it stays visible for this view.
        if (TaskFragment.connection.protoVersion == 11)
            llWarning.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen in TaskFragment's static field each time the fragment comes back to
        // the front.
        TaskFragment.currentScreen = Screen.COMM_LAN;
        // Rebinds from the draft DHCP value, so a toggled but unapplied draft flag is reflected on
        // return.
        updateViews(null, lanDraft.dhcp);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A context that is not an Activity leaves listener unset.
        if (activity instanceof Activity) {
            Activity a = (Activity) activity;
            try {
                listener = (LanSettingsListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement OnUserDetailEventListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The draft is a field-by-field copy, so edits never touch TaskFragment until a request is
        // sent.
        lanDraft = new SystemConfig.LanSettings();
        // Reads TaskFragment.deviceData directly, so the device data must be loaded before this
        // fragment is created.
        PanelConfig.Lan deviceLan = TaskFragment.deviceData.system.lan;

        lanDraft.host = deviceLan.host;
        lanDraft.mask = deviceLan.mask;
        lanDraft.gw = deviceLan.gw;
        lanDraft.ip = deviceLan.ip;
        lanDraft.dhcp = deviceLan.dhcp;
        lanDraft.dns1 = deviceLan.dns1;
        lanDraft.dns2 = deviceLan.dns2;

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.comm_lan_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing from the draft is saved. After recreation, onCreate rebuilds the draft from the
        // device values.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The first bind uses the device DHCP value. onResume then rebinds with the draft value.
        updateViews(view, TaskFragment.deviceData.system.lan.dhcp);
    }

    /**
     * Implemented by the host activity; updateViews calls setErrorMessage with an empty string on
     * each bind.
     */
    public interface LanSettingsListener {
        void setErrorMessage(String error);
    }

}
