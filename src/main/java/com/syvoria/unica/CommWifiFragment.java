package com.syvoria.unica;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

/**
 * The communicator's Wi-Fi screen (Screen.COMM_WIFI), opened from PanelCommunicatorFragment. It
 * edits nothing yet, so it never has changes to discard.
 */
public class CommWifiFragment extends Fragment {

    public interface OnCommWifiEventListener {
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
