/*
 * Builds the control panel menu as rows that each open one panel screen, and shows or hides each
 * row from the connection and device data that TaskFragment holds in static fields. onAttach
 * captures the host Activity as the listener. Every row's click handler passes a Screen value and
 * a null Bundle to that listener, so the Activity does the navigation. Visibility is decided once
 * for each inflation in onCreateView. onResume records CONTROL_PANEL as the current screen in
 * TaskFragment's shared state.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

// Rappresenta la raggruppa di pulsanti per l'accesso alle varie schermate del pannello (principali funzioni di pannello).
// A seconda del Service a cui ci si è loggati popola l'interfaccia con le icone/testi di accesso.
public class ControlPanelFragment extends Fragment {

    // implementato dal parent Activity della schermata
    public interface OnControlPanelFragmentListener {
        /**
         * The click handlers in onCreateView call this with the target Screen and always pass null
         * as the arguments.
         */
        void onPanelSelected(Screen screen, Bundle args);
    }

    // Parent Activity
    private OnControlPanelFragmentListener listener;

    /**
     * The fragment framework needs this empty public no-argument constructor to recreate the
     * fragment.
     */
    public ControlPanelFragment() {

    }

    // Assegna il parent Activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is checked. For any other Context the listener keeps its
        // previous value, and the click handlers use it without a null check.
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            try {
                // The cast fails for an Activity that does not implement the interface. The
                // exception is rethrown with a message naming that Activity, so the problem shows
                // when the fragment attaches rather than on the first click.
                listener = (OnControlPanelFragmentListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement OnControlPanelFragmentListener");
            }
        }
    }

    // Popola l'interfaccia della schermata
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.control_panel_fragment, container, false);

        // For protocol version 10 the partitions and events rows are both hidden. The events row
        // is set again further down from the event list, so only the partitions row stays hidden
        // because of this check.
        if (TaskFragment.connection.protoVersion == 10)
        {
            LinearLayout llPanelPartitions = root.findViewById(R.id.ll_panelPartitions);
            llPanelPartitions.setVisibility(View.GONE);

            LinearLayout llPanelEvents = root.findViewById(R.id.ll_panelEvents);
            llPanelEvents.setVisibility(View.GONE);
        }

        LinearLayout llFirmWare = root.findViewById(R.id.llFirmWare);

        // The model and firmware lines appear only for protocol version 11. The stored model code
        // is turned into display text by Connect.modelName, and the version is shown as stored.
        if (TaskFragment.connection.protoVersion == 11)
        {
            llFirmWare.setVisibility(View.VISIBLE);
            TextView tvModel = root.findViewById(R.id.tvModel);
            tvModel.setText(getString(R.string.titModel) + ": " +  Connect.modelName(TaskFragment.deviceData.model));
            TextView tvVersion = root.findViewById(R.id.tvFirmWare);
            tvVersion.setText( getString(R.string.titFirmwareVersion)+ ": " +  TaskFragment.deviceData.version);
        } else {
            llFirmWare.setVisibility(View.GONE);
        }

        // il pannello generale è sempre visibile
        ((LinearLayout) root.findViewById(R.id.ll_panelGeneral)).setVisibility(View.VISIBLE);
        // The general row is shown and wired for every protocol version and every user.
        TextView panelGeneral = root.findViewById(R.id.panelGeneral);
        panelGeneral.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onPanelSelected(Screen.PANEL_GENERAL, null);
            }
        });

        // partizioni
        TextView panelPartitions = root.findViewById(R.id.panelPartitions);
        // The partitions handler is always attached. The row's visibility changes only through the
        // protocol-version check above.
        panelPartitions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onPanelSelected(Screen.PANEL_PARTITIONS, null);
            }
        });

        // utenti
        LinearLayout llPanelUsers = root.findViewById(R.id.ll_panelUsers);
        // The users row is shown only when the device reports at least one user. With an empty
        // list the row is hidden and gets no click handler.
        if(TaskFragment.deviceData.users.size() != 0) {
            llPanelUsers.setVisibility(View.VISIBLE);
            TextView panelUsers = root.findViewById(R.id.panelUsers);
            panelUsers.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onPanelSelected(Screen.PANEL_USERS, null);
                }
            });
        } else
            llPanelUsers.setVisibility(View.GONE);

        // communicator
        LinearLayout llPanelCommunicator = root.findViewById(R.id.ll_panelCommunicator);
        // The communicator row needs a current user whose type is null, "ADM" or "INST". Any other
        // type string, or no current user at all, hides the row.
        if(TaskFragment.deviceData.getCurrentUser() != null
                && (TaskFragment.deviceData.getCurrentUser().type == null
                    ||TaskFragment.deviceData.getCurrentUser().type.equals("ADM")
                    || TaskFragment.deviceData.getCurrentUser().type.equals("INST"))) {
            llPanelCommunicator.setVisibility(View.VISIBLE);
            TextView panelCommunicator = root.findViewById(R.id.panelCommunicator);
            panelCommunicator.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onPanelSelected(Screen.PANEL_COMMUNICATOR, null);
                }
            });
        } else
            llPanelCommunicator.setVisibility(View.GONE);

        // pannello eventi
        LinearLayout llPanelEvents = root.findViewById(R.id.ll_panelEvents);
        // The events row depends only on the event list, even after protocol version 10 hid it
        // above. A null or empty list hides it, and one or more events show it and link it to the
        // event category list.
        if (TaskFragment.deviceData.events != null && TaskFragment.deviceData.events.size() > 0) {
            llPanelEvents.setVisibility(View.VISIBLE);
            TextView panelEvents = root.findViewById(R.id.panelEvents);
            panelEvents.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onPanelSelected(Screen.EVENT_CATEGORY_LIST, null);
                }
            });
        } else
            llPanelEvents.setVisibility(View.GONE);

        return root;
    }

    // Imposta la schermata corrente
    @Override
    public void onResume() {
        super.onResume();

        // Runs each time the fragment returns to the foreground, not only when it is first
        // created, so TaskFragment's shared current-screen value is correct after returning from a
        // panel.
        TaskFragment.currentScreen = Screen.CONTROL_PANEL;
    }
}
