/*
 * Shows the system menu, whose six entries each call the host activity's SystemListener.openScreen
 * with a fixed Screen and a null bundle. onCreateView inflates the layout, keeps the activity's
 * screen on, wires the click handlers and sets row visibility. The IPC, HS485 and RS485 rows are
 * shown or hidden from the protocol version, the device model, the firmware major version and the
 * current user's type and noCfg flag, all read from static TaskFragment state. onResume records
 * this as the current screen.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class SystemFragment extends Fragment{

    private SystemListener systemListener;

    /**
     * The host activity implements this; every handler here passes null for the bundle.
     */
    public interface SystemListener {
        void openScreen(Screen screen, Bundle bundle);
    }

    private void onPanelClick(View v) {
        systemListener.openScreen(Screen.CONTROL_PANEL , null);
    }

    private void onZonesClick(View v) {
        systemListener.openScreen(Screen.ZONES , null);
    }

    private void onIpCamerasClick(View v) {
        systemListener.openScreen(Screen.IP_CAMERAS , null);
    }

    private void onRfDevicesClick(View v) {
        systemListener.openScreen(Screen.RF_DEVICES , null);
    }
    private void onRs485DevicesClick(View v) {
        systemListener.openScreen(Screen.RS485_DEVICES , null);
    }
   private void onHs485DevicesClick(View v) {
        systemListener.openScreen(Screen.HS485_DEVICES , null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is cast; an activity lacking the interface makes attach fail
        // with a ClassCastException.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                systemListener = (SystemListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnSystemListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate( R.layout.system_fragment, container, false);

        // Sets FLAG_KEEP_SCREEN_ON on the whole activity window, and nothing in this class clears
        // it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ((View) rootView.findViewById(R.id.sys_panel)).setOnClickListener(v -> onPanelClick(v));
        ((View) rootView.findViewById(R.id.sys_zones)).setOnClickListener(v -> onZonesClick(v));
        ((View) rootView.findViewById(R.id.sys_IPC_devices)).setOnClickListener(v -> onIpCamerasClick(v));
        ((View) rootView.findViewById(R.id.sys_rf_devices)).setOnClickListener(v -> onRfDevicesClick(v));
        ((View) rootView.findViewById(R.id.sys_RS485_devices)).setOnClickListener(v -> onRs485DevicesClick(v));
        ((View) rootView.findViewById(R.id.sys_HS485_devices)).setOnClickListener(v -> onHs485DevicesClick(v));


        // Hidden by default; it is shown only under protocol 11, a version string containing a
        // dot, and a matching model and major version.
        LinearLayout ipcView = (LinearLayout) rootView.findViewById(R.id.ll_sys_IPC_devices);
        ipcView.setVisibility(View.GONE);
        if(TaskFragment.connection.protoVersion == 11)
        {
            // The major version is the text before the first dot: "3.12" gives 3, so IC464 shows
            // the row (3 > 2), while DG432 at "4.9" gives 4 and stays hidden. A non-numeric prefix
            // throws NumberFormatException.
            int pos = TaskFragment.deviceData.version.indexOf(".");
            if(pos!=-1)
            {
                int versionNumber = Integer.valueOf(TaskFragment.deviceData.version.substring(0, pos));
                if(TaskFragment.deviceData.model.equals("IC488") ||
                      ( TaskFragment.deviceData.model.equals("IC464") && versionNumber >2) ||  
                         (TaskFragment.deviceData.model.equals("DG432") &&  versionNumber >4) )
                {    
                    ipcView.setVisibility(View.VISIBLE);
                    new StringBuilder( "Systemfragment onCreateView set ipc visible versionNumber=" +versionNumber);
                }
            }
        }

        // The RF row is always shown.
        LinearLayout rfView = (LinearLayout) rootView.findViewById(R.id.ll_sys_rf_devices);
        rfView.setVisibility(View.VISIBLE);
        
        LinearLayout Hs485View = (LinearLayout) rootView.findViewById(R.id.ll_sys_HS485_devices);
        // HS485 is hidden under protocol 10 or for models IC464, IC488 and DG432. Otherwise, for
        // USR users or ADM users with noCfg 1, it is hidden only when the hs485 list exists and is
        // empty, and a null list shows it; all other users see it.
        if (TaskFragment.connection.protoVersion == 10 || TaskFragment.deviceData.model.equals("IC464") || TaskFragment.deviceData.model.equals("IC488") || TaskFragment.deviceData.model.equals("DG432") )
            Hs485View.setVisibility(View.GONE);
        else 
        {   if (TaskFragment.deviceData.getCurrentUser().type.equals("USR") || (TaskFragment.deviceData.getCurrentUser().type.equals("ADM")  && TaskFragment.deviceData.getCurrentUser().noCfg!= null && TaskFragment.deviceData.getCurrentUser().noCfg.intValue()==1))
            {    
              if (TaskFragment.deviceData.hs485!=null && TaskFragment.deviceData.hs485.size()==0) Hs485View.setVisibility(View.GONE);
              else Hs485View.setVisibility(View.VISIBLE);
            }else  Hs485View.setVisibility(View.VISIBLE);
        }  

        LinearLayout rs485View = (LinearLayout) rootView.findViewById(R.id.ll_sys_RS485_devices);

        // Same rules as HS485, except only DG432 is excluded by model, so IC464 and IC488 can show
        // RS485 while HS485 stays hidden.
        if (TaskFragment.connection.protoVersion == 10 || TaskFragment.deviceData.model.equals("DG432") )
            rs485View.setVisibility(View.GONE);
        else 
        {	if (TaskFragment.deviceData.getCurrentUser().type.equals("USR") || (TaskFragment.deviceData.getCurrentUser().type.equals("ADM")  && TaskFragment.deviceData.getCurrentUser().noCfg!= null && TaskFragment.deviceData.getCurrentUser().noCfg.intValue()==1))
            {    
              if (TaskFragment.deviceData.rs485!=null && TaskFragment.deviceData.rs485.size()==0) rs485View.setVisibility(View.GONE);
              else rs485View.setVisibility(View.VISIBLE);
            }else  rs485View.setVisibility(View.VISIBLE);
        }	


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this as the current screen each time the fragment resumes.
        TaskFragment.currentScreen = Screen.SYSTEM;
    }
}
