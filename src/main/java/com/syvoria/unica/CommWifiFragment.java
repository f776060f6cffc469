package com.syvoria.unica;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvoria.proto.PanelConfig;

import androidx.fragment.app.Fragment;

/**
 * The communicator's Wi-Fi screen (Screen.COMM_WIFI), opened from PanelCommunicatorFragment. It
 * shows the panel's Wi-Fi state, refreshed by Connect when the panel reports it, and edits
 * nothing, so it never has changes to discard.
 */
public class CommWifiFragment extends Fragment {

    public interface OnCommWifiEventListener {
    }

    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        status = new TextView(requireContext());
        status.setPadding(32, 32, 32, 32);
        refresh(status);
        return status;
    }

    // Connect calls it with null when the panel's "wifi" state changes.
    public void refresh(View view) {
        PanelConfig.Wifi wifi = TaskFragment.deviceData != null && TaskFragment.deviceData.system != null
                ? TaskFragment.deviceData.system.wifi : null;
        if (status != null && wifi != null) {
            status.setText(wifi.ssid + "\n" + wifi.status);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.COMM_WIFI;
    }

    public boolean hasPendingChanges() {
        return false;
    }

    // Asked on Back while changes are pending: leaving drops them.
    public void showDiscardDialog() {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.confirm_ignore_change)
                .setPositiveButton(R.string.confirm_action_yes, (dialog, which) -> getParentFragmentManager().popBackStack())
                .setNegativeButton(R.string.confirm_action_no, null)
                .show();
    }
}
