/*
 * Shows the surveillance communication settings held in TaskFragment.deviceData.system.surv:
 * primary and secondary addresses, CID and SMS data phones, and a coloured square for each link
 * test. bindStatusViews does all the drawing and wiring. It runs in onViewCreated on the new view
 * and again in onResume with null, when it finds its views through the Activity window. Each test
 * label sends a SystemConfig through Connect.createAndSendJson with only system.surv.cmd set. The
 * set label asks the host Activity, captured in onAttach, to open the surveillance settings
 * screen.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvoria.proto.SystemConfig;
import com.syvoria.proto.SystemConfig.SurvSettings;
import com.syvoria.proto.SystemConfig.SystemSettings;

public class CommSurvStatusFragment extends Fragment {

	// Container Activity must implement this interface
	public interface CommSurvStatusListener {
		/**
		 * This is the only callback, and only the set label uses it to switch screens.
		 */
		public void showScreen(Screen screen, Bundle args);
	}

	/**
	 * Set in onAttach only when the context is an Activity; otherwise it stays null, and tapping
	 * the set label then fails.
	 */
	private CommSurvStatusListener listener;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		if (activity instanceof Activity) {
			Activity act = (Activity)activity;
			try {
				// The cast is the check: a host without the interface throws ClassCastException
				// here, and it is rethrown with the Activity's name.
				listener = (CommSurvStatusListener)act;
			}
			catch (ClassCastException e) {
				throw new ClassCastException(act.toString()
						+ " must implement OnCommSurvStatusFragmentEventListener");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.comm_surv_status_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Binds against the freshly inflated view passed in, not the window, since the view is not
		// yet attached.
		bindStatusViews(view);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		TaskFragment.currentScreen = Screen.COMM_SURV_STATUS;
		// Passing null makes bindStatusViews search the Activity's decor view, so values that
		// changed while the screen was paused are redrawn and every click listener is set again.
		bindStatusViews(null);
	}

	/**
	 * Maps a test status to a square colour: "error" is red, "tx" yellow, "rx" green, and "idle"
	 * or any other value gray. A null status throws, as a switch on a null String does.
	 */
	private void setStatusColor(View v, String status) {
		switch( status ) {
			case "error":
				v.setBackgroundColor(getResources().getColor(R.color.rgb_red));
				break;
			case "tx":
				v.setBackgroundColor(getResources().getColor(R.color.rgb_yellow));
				break;
			case "rx":
				v.setBackgroundColor(getResources().getColor(R.color.rgb_green));
				break;
			case "idle":
			default:
				v.setBackgroundColor(getResources().getColor(R.color.rgb_gray));
				break;
		}
	}

	/**
	 * Returns "-" for null or empty text, so a missing setting still shows as "label: -".
	 */
	String valueOrDash(String value) {
		if (value == null || value.length() == 0) return "-";
		return value;
	}

	public void bindStatusViews(View parent) {
		// Returns without drawing when the fragment is not attached, because getString and
		// getResources need an attached fragment.
		if (!isAdded()) return;
		View root = parent;
		// With no view given, views are looked up in the Activity's window; if there is no
		// Activity, nothing is drawn.
		if (root == null) {
			if (getActivity() == null) return;
			root = getActivity().getWindow().getDecorView();
		}

		((TextView)root.findViewById(R.id.tvPrimaryIP)).setText(getString(R.string.primaryIP) + ": " + valueOrDash(TaskFragment.deviceData.system.surv.primaryAddr));
		((TextView)root.findViewById(R.id.tvSecondaryIP)).setText            (getString(R.string.secondaryIP)            + ": " + valueOrDash(TaskFragment.deviceData.system.surv.secondaryAddr));
		((TextView)root.findViewById(R.id.tvCidPhone)).setText               (getString(R.string.cidPhone)               + ": " + valueOrDash(TaskFragment.deviceData.system.surv.cidPhone));
		((TextView)root.findViewById(R.id.tvSmsDataPhone)).setText           (getString(R.string.smsDataPhone)           + ": " + valueOrDash(TaskFragment.deviceData.system.surv.smsDataPhone));
		// The text rows above each read "<label>: <value>", e.g. an empty primary address shows
		// "<primaryIP>: -". Each square is then coloured from its test status, and the label
		// beside it is wired to start that test, replacing any listener from an earlier bind.
		setStatusColor(root.findViewById(R.id.vSquareLanPrimary),    TaskFragment.deviceData.system.surv.priLanTest);
		((TextView)root.findViewById(R.id.tvTestPrimaryLan)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh SystemConfig carries only the command, so the message requests nothing
				// but this test; the other test labels differ only in the command string.
				SystemConfig systemParam = new SystemConfig();
				systemParam.system = new SystemSettings();
				systemParam.system.surv = new SurvSettings();
				systemParam.system.surv.cmd = "pri_lan_test";
				Connect.createAndSendJson( systemParam, (MainActivity)getActivity(), true );
			}
		});
		setStatusColor(root.findViewById(R.id.vSquareLanSecondary),  TaskFragment.deviceData.system.surv.secLanTest);
		((TextView)root.findViewById(R.id.tvTestSecondaryLan)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemConfig systemParam = new SystemConfig();
				systemParam.system = new SystemSettings();
				systemParam.system.surv = new SurvSettings();
				systemParam.system.surv.cmd = "sec_lan_test";
				Connect.createAndSendJson( systemParam, (MainActivity)getActivity(), true );
			}
		});
		setStatusColor(root.findViewById(R.id.vSquareGprsPrimary),   TaskFragment.deviceData.system.surv.priGprsTest);
		((TextView)root.findViewById(R.id.tvTestPrimaryGprs)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemConfig systemParam = new SystemConfig();
				systemParam.system = new SystemSettings();
				systemParam.system.surv = new SurvSettings();
				systemParam.system.surv.cmd = "pri_gprs_test";
				Connect.createAndSendJson( systemParam, (MainActivity)getActivity(), true );
			}
		});
		setStatusColor(root.findViewById(R.id.vSquareGprsSecondary), TaskFragment.deviceData.system.surv.secGprsTest);
		((TextView)root.findViewById(R.id.tvTestSecondaryGprs)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemConfig systemParam = new SystemConfig();
				systemParam.system = new SystemSettings();
				systemParam.system.surv = new SurvSettings();
				systemParam.system.surv.cmd = "sec_gprs_test";
				Connect.createAndSendJson( systemParam, (MainActivity)getActivity(), true );
			}
		});

		// cidPhone is hidden on Dogma, Icon and Icon488
		RelativeLayout rltv = root.findViewById(R.id.rlCidPhone);
		// On these models the CID row is hidden and gets no click listener; the compare throws if
		// deviceModel is null.
		if(TaskFragment.deviceModel.equals("Dogma") ||
				TaskFragment.deviceModel.equals("Icon") ||
				TaskFragment.deviceModel.equals("Icon488")) {
			rltv.setVisibility(View.GONE);
		} else {
			// On every other model the CID row is shown, its square is coloured and its test label
			// is wired.
			rltv.setVisibility(View.VISIBLE);

			setStatusColor(root.findViewById(R.id.vSquareCidPhone),      TaskFragment.deviceData.system.surv.cidTest);
			((TextView)root.findViewById(R.id.tvTestCidPhone)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SystemConfig systemParam = new SystemConfig();
					systemParam.system = new SystemSettings();
					systemParam.system.surv = new SurvSettings();
					systemParam.system.surv.cmd = "cid_test";
					Connect.createAndSendJson( systemParam, (MainActivity)getActivity(), true );
				}
			});
		}
		setStatusColor(root.findViewById(R.id.vSquareSmsDataPhone),  TaskFragment.deviceData.system.surv.smsDataTest);
		((TextView)root.findViewById(R.id.tvTestSmsDataPhone)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemConfig systemParam = new SystemConfig();
				systemParam.system = new SystemSettings();
				systemParam.system.surv = new SurvSettings();
				systemParam.system.surv.cmd = "sms_data_test";
				Connect.createAndSendJson( systemParam, (MainActivity)getActivity(), true );
			}
		});

		((TextView)root.findViewById(R.id.tvSet)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the surveillance settings screen with no arguments; this needs listener to
				// have been set in onAttach.
				listener.showScreen(Screen.COMM_SURVEILLANCE, null);
			}
		});
	}
}
