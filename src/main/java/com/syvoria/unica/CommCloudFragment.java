/*
 * Shows the cloud section of the communication screen. The section is hidden when cloud is
 * disabled in the shared device data. Otherwise it displays the cloud status and wires a button
 * that asks the panel to send a test notification. The hosting activity must implement
 * OnCommCloudEventListener. refreshCloudStatus clears the status message on every refresh, and
 * runs both when the view is created and on each resume.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvoria.proto.SystemConfig;

public class CommCloudFragment extends Fragment {
	private OnCommCloudEventListener listener;
    /**
     *  Interface to the CommCloudFragment listener.
     */
    public interface OnCommCloudEventListener {

        /**
         * Receives status text for the cloud screen; refreshCloudStatus sends an empty string to
         * clear it.
         */
        public void onCloudStatusMessage(String text);

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.comm_cloud_fragment, container, false);
		return v;
	}

    @Override
	public void onResume() {
		super.onResume();
        TaskFragment.currentScreen = Screen.COMM_CLOUD;
		// With a null view, the refresh falls back to the activity's decor view and finds the same
		// ids through the whole window.
		refreshCloudStatus(null);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		refreshCloudStatus(v);
	}
	
    /** 
     * Aggiorna gli elementi relativi al cloud.
	 * Se il cloud non è abilitato la sezione non viene visualizzata.
	 */
	public void refreshCloudStatus(View v) {
        // Checked first because the listener and the activity are only usable while the fragment
        // is attached.
        if (!isAdded())
            return; // We are already gone!
		listener.onCloudStatusMessage("");
		if (v == null) {
			if (getActivity() == null)
                return;
			v = getActivity().getWindow().getDecorView();
		}
		LinearLayout restingPart = (LinearLayout) v.findViewById(R.id.llRestingPart);
		// Se il cloud non è abilitato, sparisce tutta la sezione relativa.
		if (TaskFragment.deviceData.system.cloud.enabled == 0) {
			restingPart.setVisibility(View.GONE);
		} else {
			restingPart.setVisibility(View.VISIBLE);
			TextView value = (TextView) v.findViewById(R.id.subtvCloudStatus);
			value.setText(TaskFragment.deviceData.system.cloud.status);
			((RelativeLayout) v.findViewById(R.id.rlNotifTest)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Only notifTest is set, to "1", inside the nested system and cloud objects;
					// every other field of the request stays unset.
					SystemConfig request = new SystemConfig();
					request.system = new SystemConfig.SystemSettings();
					request.system.cloud = new SystemConfig.CloudSettings();
					request.system.cloud.notifTest = "1";
					Connect.createAndSendJson(request, (MainActivity) getActivity(), true);
				}
				
			});
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
		// A host context that is not an Activity leaves listener unset.
		if (activity instanceof Activity) {
			Activity a = (Activity) activity;
			try {
                listener = (OnCommCloudEventListener) a;
			} catch (ClassCastException e) {
				throw new ClassCastException((a.toString() + " must implement OnCommCloudEventListener"));
			}
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
