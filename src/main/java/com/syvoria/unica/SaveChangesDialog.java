package com.syvoria.unica;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

/**
 * Asked on Back from a screen that edits a draft of panel settings (LAN, GSM, surveillance): the
 * draft is sent to the panel only from here. Save sends it and leaves, Discard leaves, Cancel stays.
 */
class SaveChangesDialog {
    /**
     * Cancel only dismisses the dialog. Both other buttons leave by popping the parent's back
     * stack.
     */
    static void show(final Fragment fragment, final Runnable save) {
        new AlertDialog.Builder(fragment.requireContext())
                .setMessage(R.string.save_changes_ask)
                .setPositiveButton(R.string.save_changes, (dialog, which) -> {
                    // The save runs before the pop, while the editing screen is still on the back
                    // stack.
                    save.run();
                    fragment.getParentFragmentManager().popBackStack();
                })
                .setNegativeButton(R.string.discard_changes, (dialog, which) -> fragment.getParentFragmentManager().popBackStack())
                .setNeutralButton(R.string.cancel, null)
                .show();
    }
}
