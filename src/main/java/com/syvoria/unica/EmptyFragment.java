/*
 * Shows a placeholder screen: onStart sets its message from TaskFragment.eventList and onResume
 * records EMPTY as the current screen.
 */
package com.syvoria.unica;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {
    public EmptyFragment() {
    }

    public void refreshEmptyState() {
         // The text view is looked up in the activity's view tree, not this fragment's own view,
         // so the activity must be attached and its layout must hold idNoDevices.
         TextView noDevicesTxt = (TextView) getActivity().findViewById(R.id.idNoDevices);

        // With at least one event the user is prompted to select a device; with none the message
        // is blanked.
        if (TaskFragment.eventList.size() > 0) {
            noDevicesTxt.setText(R.string.selectDevice);
        } else noDevicesTxt.setText("");
     }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.empty_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.EMPTY;

    }

    @Override
    public void onStart() {
        super.onStart();
        refreshEmptyState();
    }

}
