/*
 * Shows the panel communicator menu, where each of six rows opens its own settings screen through
 * the host's openScreen. refreshStatus decides which rows are visible from the protocol version,
 * the current user's type and noCfg, and which system sections (lan, wifi, gsm, cloud) exist. It
 * also writes each visible row's status subtitle and colour. It runs from onCreateView and
 * onViewCreated with the new view, and from onResume with null, which makes it search the
 * activity's decor view. The host activity must implement OnPanelCommunicatorEventListener.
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

public class PanelCommunicatorFragment extends Fragment {
	/**
	 * Assigned in onAttach, and used by the row clicks and by refreshStatus to clear the host
	 * message.
	 */
	private OnPanelCommunicatorEventListener listener;

	public interface OnPanelCommunicatorEventListener {
		void openScreen(Screen n, Bundle b);
		
		void setMessage(String s);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			try {
				listener = (OnPanelCommunicatorEventListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement OnPanelCommunicatorEventListener");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.panel_communicator_fragment, container, false);
			// Each row opens its matching screen with no arguments.
			view.findViewById(R.id.commDest).setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				listener.openScreen(Screen.COMM_RECIPIENTS, null);
			}
		});
		
		view.findViewById(R.id.commSurv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.openScreen(Screen.COMM_SURV_STATUS, null);
			}
		});
		view.findViewById(R.id.commLAN).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.openScreen(Screen.COMM_LAN, null);
			}
		});
		view.findViewById(R.id.commCloud).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.openScreen(Screen.COMM_CLOUD, null);
			}
		});
		view.findViewById(R.id.commGSM).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.openScreen(Screen.COMM_GSM, null);
			}
		});
		view.findViewById(R.id.commWIFI).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.openScreen(Screen.COMM_WIFI, null);
			}
		});
		
		// Fills the rows before the view is returned, so they never show unfiltered.
		refreshStatus(view);
		
		return view;
	}

	public void refreshStatus(View view) {
		// Nothing is done unless the fragment is added, which also keeps listener and getResources
		// usable.
		if (!isAdded()) {
			return;
		}

		// Any host message is cleared on each refresh.
		listener.setMessage("");

		if (view == null) {
			if (getActivity() == null) {
				return;
			}
			// A null view makes the lookup search the whole window, which finds the rows only
			// while this fragment's view is attached.
			view = getActivity().getWindow().getDecorView();
		}

		LinearLayout l = (LinearLayout) view.findViewById(R.id.llcommSurv);
		// Surveillance row: protocol 11 only, for a user with no type (as the GSM row below), an ADM
		// user with noCfg 0 or any INST user.
		if (TaskFragment.connection.protoVersion == 11 &&
				(TaskFragment.deviceData.getCurrentUser().type == null
				|| (TaskFragment.deviceData.getCurrentUser().type.equals("ADM")
						&& TaskFragment.deviceData.getCurrentUser().noCfg != null
						&& TaskFragment.deviceData.getCurrentUser().noCfg == 0)
				|| TaskFragment.deviceData.getCurrentUser().type.equals("INST"))
				) {
			l.setVisibility(View.VISIBLE);
		} else {
			l.setVisibility(View.GONE);
		}
		
		l = (LinearLayout) view.findViewById(R.id.llcommDest);
		// The recipients row shows only on protocol 11 and when at least one phone entry exists.
		if (TaskFragment.connection.protoVersion == 11 && TaskFragment.deviceData.phone != null
				&& TaskFragment.deviceData.phone.size() > 0) {
			l.setVisibility(View.VISIBLE);
		} else {
			l.setVisibility(View.GONE);
		}
		
		l = (LinearLayout) view.findViewById(R.id.llcommLAN);
		// The LAN row needs a lan section and a user type that is null, ADM or INST; any other
		// type hides it.
		if (TaskFragment.deviceData.system.lan != null &&
				(TaskFragment.deviceData.getCurrentUser().type == null ||
				TaskFragment.deviceData.getCurrentUser().type.equals("ADM") ||
				TaskFragment.deviceData.getCurrentUser().type.equals("INST"))) {
			l.setVisibility(View.VISIBLE);
			TextView t = (TextView) view.findViewById(R.id.subTvLAN);

			// While wifi is enabled, the LAN subtitle reads "not active" whatever lanWifi says.
			if (TaskFragment.deviceData.system.wifi != null && TaskFragment.deviceData.system.wifi.enabled == 1) {
				t.setText(R.string.notActive);
			} else {
				// Only "ok" and "active" count as good (green); any other lanWifi value shows an
				// error in red.
				if (TaskFragment.deviceData.system.lan.lanWifi.equals("ok") || 
						TaskFragment.deviceData.system.lan.lanWifi.equals("active")) {
					t.setText(R.string.ok);
					t.setTextColor(getResources().getColor(R.color.status_green));
				} else {
					t.setText(R.string.error);
					t.setTextColor(getResources().getColor(R.color.status_red));
				}
			}
		} else {
			l.setVisibility(View.GONE);
		}
		
		l = (LinearLayout) view.findViewById(R.id.llcommWIFI);
		if (TaskFragment.deviceData.system.wifi != null &&
				(TaskFragment.deviceData.getCurrentUser().type == null ||
				TaskFragment.deviceData.getCurrentUser().type.equals("ADM") ||
				TaskFragment.deviceData.getCurrentUser().type.equals("INST"))) {
			l.setVisibility(View.VISIBLE);
			TextView t = (TextView) view.findViewById(R.id.subTvWIFI);
			// A null or empty wifi status shows "-".
			if (TaskFragment.deviceData.system.wifi.status == null || TaskFragment.deviceData.system.wifi.status.length() == 0) {
				t.setText("-");
			} else {
				// The status is shown through resolveStringOrKey. Only "connected" and "none" are
				// green; for example, "disconnected" is red.
				t.setText(ZoneDetailFragment.resolveStringOrKey(getActivity(), TaskFragment.deviceData.system.wifi.status));
				t.setTextColor(
						!(TaskFragment.deviceData.system.wifi.status.equals("connected") ||
								TaskFragment.deviceData.system.wifi.status.equals("none")) ?
						getResources().getColor(R.color.status_red) :
						getResources().getColor(R.color.status_green));
			}
		} else {
			l.setVisibility(View.GONE);
		}
		
		l = (LinearLayout) view.findViewById(R.id.llcommGSM);
		// The GSM row shows for a null type, INST, ADM on protocol 10, or ADM with noCfg 0 on
		// protocol 11; ADM with noCfg 1 on protocol 11 is hidden.
		if (TaskFragment.deviceData.getCurrentUser().type == null || 
				((TaskFragment.connection.protoVersion == 11 && TaskFragment.deviceData.getCurrentUser().type.equals("ADM")
				&& TaskFragment.deviceData.getCurrentUser().noCfg != null
				&& TaskFragment.deviceData.getCurrentUser().noCfg == 0)
				|| (TaskFragment.connection.protoVersion == 10 && TaskFragment.deviceData.getCurrentUser().type.equals("ADM"))
				|| TaskFragment.deviceData.getCurrentUser().type.equals("INST"))
				) {
			l.setVisibility(View.VISIBLE);
			TextView t = (TextView) view.findViewById(R.id.subTvGSM);
			// Protocol 10 shows the row with an empty subtitle.
			if (TaskFragment.connection.protoVersion == 10) {
				t.setText("");
			} else {
				if (TaskFragment.deviceData.system.gsm.enabled == 0) {
					t.setText(R.string.disabledM);
				} else {
					// A missing gsm status shows no status, as on the GSM screen.
					t.setText(getString(R.string.enabledM) + (TaskFragment.deviceData.system.gsm.gsm == null ? "" :
							" - " + getString(R.string.status1) + " " +
							ZoneDetailFragment.resolveStringOrKey(getActivity(), TaskFragment.deviceData.system.gsm.gsm)));
					// Only "offline" is red, so a null gsm status is coloured green.
					t.setTextColor(!"offline".equals(TaskFragment.deviceData.system.gsm.gsm) ?
							getResources().getColor(R.color.status_green) : getResources().getColor(R.color.status_red));
				}
			}
		} else {
			l.setVisibility(View.GONE);
		}
		
		l = (LinearLayout) view.findViewById(R.id.llcommCloud);
		// The cloud row depends only on the cloud section existing, with no user-type check, and
		// its status is appended as-is.
		if (TaskFragment.deviceData.system.cloud != null) {
			l.setVisibility(View.VISIBLE);
			TextView t = (TextView) view.findViewById(R.id.subTvCloud);
			if (TaskFragment.deviceData.system.cloud.enabled == 0) {
				t.setText(R.string.disabledM);
			} else {
				t.setText(getString(R.string.enabledM) +
								" - " + getString(R.string.status1) + " " +
										TaskFragment.deviceData.system.cloud.status);
			}
		} else {
			l.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Refreshes again once the view is fully created.
		refreshStatus(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		TaskFragment.currentScreen = Screen.PANEL_COMMUNICATOR;
		// Passing null makes refreshStatus find the rows through the activity's decor view.
		refreshStatus(null);
	}
}
