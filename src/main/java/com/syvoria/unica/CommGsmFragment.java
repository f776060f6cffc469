/*
 * Shows and edits a device's GSM settings. A draft copy of the enable flag and APN is taken from
 * the shared device data when the view is created, then bound into the layout together with
 * read-only status rows. The draft is compared with the device values in hasGsmChanges or sent to
 * the panel as a partial SystemConfig in saveGsm. For the models IC464, IC488 and DG432, each
 * checkbox or APN edit is sent to the panel at once; for other models it only changes the draft,
 * which saveGsm sends later. Layout choices depend on the connection's protoVersion, 10 or 11.
 * loadGsmDraft must run before bindViews, hasGsmChanges or saveGsm, since they all read the draft.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvoria.common.CheckBoxCustomView;
import com.syvoria.common.EditTextCustomView;
import com.syvoria.proto.SystemConfig;

public class CommGsmFragment extends Fragment {
	/**
	 * Set in onAttach from the host activity; bindViews calls it before anything else.
	 */
	private OnCommGsmEventListener listener;
	/**
	 * Draft being edited. Only apn and enabled are copied into it, and each onCreateView replaces
	 * it.
	 */
	SystemConfig.GsmSettings gsm;
	
	public interface OnCommGsmEventListener {
		void onGsmMessage(String msg);
	}
	
	/**
	 * A null draft APN never counts as a change, so an APN that saveGsm cleared to null is not
	 * reported. enabled is compared with equals, so a boxed 1 against 1 is no change.
	 */
	public boolean hasGsmChanges() {
		if (gsm.apn != null && !gsm.apn.equals(TaskFragment.deviceData.system.gsm.apn))
			return true;
		
		if (!gsm.enabled.equals(TaskFragment.deviceData.system.gsm.enabled))
			return true;
		
		return false;
	}
	
	/**
	 * Builds a fresh draft from the device's current enabled flag and APN, discarding any earlier
	 * edits.
	 */
	public void loadGsmDraft() {
		gsm = new SystemConfig.GsmSettings();
		gsm.apn = TaskFragment.deviceData.system.gsm.apn;
		gsm.enabled = TaskFragment.deviceData.system.gsm.enabled;
	}
	
	/**
	 * Sends a SystemConfig whose system.gsm is the draft itself; the trailing true is passed to
	 * Connect unchanged. When the draft has enabled 0, its APN is set to null first, which also
	 * changes the draft. Always returns true.
	 */
	public boolean saveGsm() {
		SystemConfig cfg = new SystemConfig();
		SystemConfig.SystemSettings sys = new SystemConfig.SystemSettings();

		if (gsm.enabled == 0)
			gsm.apn = null;
		sys.gsm = gsm;
		cfg.system = sys;

		Connect.createAndSendJson(cfg, (MainActivity)getActivity(), true);

		return true;
	}

	/** Asked on Back while the draft differs from the panel (MainActivity). */
	public void showDiscardDialog() {
		// Passes saveGsm as the save action to the shared dialog helper.
		SaveChangesDialog.show(this, this::saveGsm);
	}
	
	public void bindViews(View v) {
		// Clears the host's message before the checks below, so this runs even when the method
		// returns early.
		listener.onGsmMessage("");
		
		View view = v;

		if (!isAdded())
			return;

		// With no view given, falls back to the activity's decor view, so callers may pass null.
		if (view == null) {
			if (getActivity() == null)
				return;
			view = getActivity().getWindow().getDecorView();
		}
		
		LinearLayout llWarning = (LinearLayout)view.findViewById(R.id.llWarning);
		llWarning.setVisibility(View.GONE);
		
		// The warning row shows only on protocol 11 for models other than IC464, IC488 and DG432;
		// on any other protocol it stays hidden.
		if (TaskFragment.connection.protoVersion == 11) {
			if (TaskFragment.deviceData.model.equals("IC464") || TaskFragment.deviceData.model.equals("IC488") || TaskFragment.deviceData.model.equals("DG432"))
				llWarning.setVisibility(View.GONE);
			else
				llWarning.setVisibility(View.VISIBLE);
		}
		
		///// GSM:
		
		CheckBoxCustomView gsmEnabled = (CheckBoxCustomView)view.findViewById(R.id.llEnabled);
		// On protocol 10 the enable checkbox is hidden and no listener is attached to it.
		if (TaskFragment.connection.protoVersion == 10)
			gsmEnabled.setVisibility(View.GONE);
		else
		{
			if (gsm.enabled == 1)
				gsmEnabled.setChecked(true);
			else
				gsmEnabled.setChecked(false);
			
			final View rootView = view;
			gsmEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton check, boolean checked) {
					// isPressed filters out changes made by setChecked in code, so rebinding does
					// not resend the value or recurse.
					if (check.isPressed()) {
						// For these models a fresh GsmSettings with only enabled assigned is sent;
						// the draft is left untouched, so hasGsmChanges still compares the old
						// draft.
						if (TaskFragment.deviceData.model.equals("IC464") || TaskFragment.deviceData.model.equals("IC488") || TaskFragment.deviceData.model.equals("DG432")) {
							SystemConfig configChanges = new SystemConfig();
							SystemConfig.SystemSettings settings = new SystemConfig.SystemSettings();
							SystemConfig.GsmSettings gsmSettings = new SystemConfig.GsmSettings();
							gsmSettings.enabled = checked ? 1:0;
							settings.gsm = gsmSettings;
							configChanges.system = settings; 
							Connect.createAndSendJson(configChanges, (MainActivity)getActivity(), true);
						}
						else
						{
							gsm.enabled = checked ? 1:0;
							// Rebinding re-evaluates the rows below, for example hiding the status
							// section when GSM is turned off on protocol 11. Each rebind also
							// attaches fresh listeners.
							bindViews(rootView);
						}
					}
				
				}
			});
		}
		
		LinearLayout llRestingPart2 = (LinearLayout) view.findViewById(R.id.llRestingPart2);
		if (TaskFragment.connection.protoVersion == 10)
			llRestingPart2.setVisibility(View.GONE);
		else
			llRestingPart2.setVisibility(View.VISIBLE);
		
		LinearLayout llRestingPart = (LinearLayout) view.findViewById(R.id.llRestingPart);
		// The section hides only when the draft is disabled on protocol 11. On protocol 10 it
		// always shows, whatever enabled holds.
		if ((gsm.enabled == 0) && (TaskFragment.connection.protoVersion == 11))
		{
			llRestingPart.setVisibility(View.GONE);
		}
		else
		{
			llRestingPart.setVisibility(View.VISIBLE);
			
			LinearLayout gsmStatus = (LinearLayout)view.findViewById(R.id.rlGSMStatus);
			if (TaskFragment.deviceData.system.gsm.gsm != null)
			{
				gsmStatus.setVisibility(View.VISIBLE);
				TextView subtvGSMStatus = (TextView)view.findViewById(R.id.subtvGSMStatus);
				subtvGSMStatus.setText(ZoneDetailFragment.resolveStringOrKey(getActivity(), TaskFragment.deviceData.system.gsm.gsm));
				// Red only for exactly "offline"; any other status is green.
				if (TaskFragment.deviceData.system.gsm.gsm.equals("offline")) {
					subtvGSMStatus.setTextColor(getResources().getColor(R.color.status_red));
				} else
				{
					subtvGSMStatus.setTextColor(getResources().getColor(R.color.status_green));
				}
			}
			else
				gsmStatus.setVisibility(View.GONE);

			LinearLayout rlLteStatus = (LinearLayout)view.findViewById(R.id.rlLteStatus);
			if (TaskFragment.deviceData.system.gsm.gprsLte != null)
			{
				rlLteStatus.setVisibility(View.VISIBLE);
				TextView subtvLteStatus = (TextView)view.findViewById(R.id.subtvLteStatus);
				subtvLteStatus.setText(ZoneDetailFragment.resolveStringOrKey(getActivity(), TaskFragment.deviceData.system.gsm.gprsLte));
				// Green only for ok or connected; any other value is red.
				if (TaskFragment.deviceData.system.gsm.gprsLte.equals("ok") || TaskFragment.deviceData.system.gsm.gprsLte.equals("connected")) {
					subtvLteStatus.setTextColor(getResources().getColor(R.color.status_green));
				} else
					subtvLteStatus.setTextColor(getResources().getColor(R.color.status_red));
			}
			else
				rlLteStatus.setVisibility(View.GONE);
			
			LinearLayout rlSimStatus = (LinearLayout)view.findViewById(R.id.rlSimStatus);
			if (TaskFragment.deviceData.system.gsm.pinState != null)
			{
				rlSimStatus.setVisibility(View.VISIBLE);
				TextView subtvSimStatus = (TextView)view.findViewById(R.id.subtvSimStatus);
				// Only puk_error, pin_error and ok go through resolveStringOrKey; other values are
				// shown as received. Red for the two error states, green otherwise.
				subtvSimStatus.setText((TaskFragment.deviceData.system.gsm.pinState.equals("puk_error") || TaskFragment.deviceData.system.gsm.pinState.equals("pin_error") || TaskFragment.deviceData.system.gsm.pinState.equals("ok")) ? ZoneDetailFragment.resolveStringOrKey(getActivity(), TaskFragment.deviceData.system.gsm.pinState) : TaskFragment.deviceData.system.gsm.pinState);
				if (TaskFragment.deviceData.system.gsm.pinState.equals("puk_error") || TaskFragment.deviceData.system.gsm.pinState.equals("pin_error"))
					subtvSimStatus.setTextColor(getResources().getColor(R.color.status_red));
				else
					subtvSimStatus.setTextColor(getResources().getColor(R.color.status_green));
			}
			else
				rlSimStatus.setVisibility(View.GONE);
			
			final EditTextCustomView rlSimApn = (EditTextCustomView)view.findViewById(R.id.rlSimApn);
			rlSimApn.setSubTitle(gsm.apn);
	
			// For the three listed models each text change is sent at once. Otherwise the draft
			// APN and the subtitle are updated, and saveGsm sends the APN later.
			rlSimApn.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
				@Override
				public void onTextChanged(String newText) {
					if (TaskFragment.deviceData.model.equals("IC464") || TaskFragment.deviceData.model.equals("IC488") || TaskFragment.deviceData.model.equals("DG432")) {
						SystemConfig configChanges = new SystemConfig();
						SystemConfig.SystemSettings settings = new SystemConfig.SystemSettings();
						SystemConfig.GsmSettings gsmSettings = new SystemConfig.GsmSettings();
						gsmSettings.apn = newText;
						settings.gsm = gsmSettings;
						configChanges.system = settings; 
						Connect.createAndSendJson(configChanges, (MainActivity)getActivity(), true);
					}
					else
					{
						gsm.apn = newText;
						rlSimApn.setSubTitle(gsm.apn);
					}
				}
			});
			
			LinearLayout llCredit = (LinearLayout)view.findViewById(R.id.rlCredit);
			TextView idRemainingCredit = (TextView)view.findViewById(R.id.idRemainingCredit);
			// Credit and days are shown as the received text and hidden when null.
			if (TaskFragment.deviceData.system.gsm.credit != null)
			{
				llCredit.setVisibility(View.VISIBLE);
				idRemainingCredit.setText((TaskFragment.deviceData.system.gsm.credit));
			}
			else
			{
				llCredit.setVisibility(View.GONE);
			}
			
			LinearLayout llCreditDay = (LinearLayout)view.findViewById(R.id.rlCreditDays);
			TextView idDaysAfter = (TextView)view.findViewById(R.id.idDaysAfter);
			if (TaskFragment.deviceData.system.gsm.days != null)
			{
				llCreditDay.setVisibility(View.VISIBLE);
				idDaysAfter.setText((TaskFragment.deviceData.system.gsm.days));
			}
			else
			{
				llCreditDay.setVisibility(View.GONE);
			}
			
			ImageView idGSMStatus = (ImageView)view.findViewById(R.id.idSignalLevels);
			if (TaskFragment.deviceData.system.gsm.level != null)
			{
				idGSMStatus.setVisibility(View.VISIBLE);
				// Picks a drawable by name built from the level: for example, level 3 gives
				// ic_gsm2_lev3, which getDrawableId resolves to a resource id.
				String levSignalDRW = "ic_gsm2_lev"+TaskFragment.deviceData.system.gsm.level;
				idGSMStatus.setImageResource(ZoneDetailFragment.getDrawableId(getContext(),levSignalDRW));
			}
			else
			{
				idGSMStatus.setVisibility(View.GONE);
			}
			
			
			ImageView idSignalLTE = (ImageView)view.findViewById(R.id.idSignalLTE);
			ImageView idSignalAntenna = (ImageView)view.findViewById(R.id.idSignalAntenna);
			if (TaskFragment.connection.protoVersion == 11)
			{
				idSignalLTE.setVisibility(View.VISIBLE);
				idSignalAntenna.setVisibility(View.VISIBLE);
				// Uses the device values, not the draft. A missing gsm or gprsLte value counts as
				// neither offline nor ok. If neither offline nor ok applies, the icon
				// keeps whatever it showed before and is made invisible.
				if (TaskFragment.deviceData.system.gsm.enabled == 1) {
					if ("offline".equals(TaskFragment.deviceData.system.gsm.gsm))
						idSignalLTE.setImageResource(R.drawable.ic_gsm2_no_sign);
					else
						if ("ok".equals(TaskFragment.deviceData.system.gsm.gprsLte))
							idSignalLTE.setImageResource(R.drawable.ic_gsm2_data);
						else
							idSignalLTE.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				// On any protocol other than 11, both signal icons become invisible but keep their
				// space in the layout.
				idSignalLTE.setVisibility(View.INVISIBLE);
				idSignalAntenna.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A non-Activity context leaves the listener unset. An Activity that lacks the interface
		// fails here with a ClassCastException that names it.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			try {
				listener = (OnCommGsmEventListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement OnCommGsmEventListener");
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The draft is reloaded on every view creation, so edits do not survive view recreation.
		// bindViews in onViewCreated reads this new draft.
		loadGsmDraft();
		return inflater.inflate(R.layout.comm_gsm_fragment, container, false);
	}
	
	@Override
	public void onResume(){
        super.onResume();
        // Records this screen in the shared currentScreen field.
        TaskFragment.currentScreen = Screen.COMM_GSM;
	}

	@Override
	public void onViewCreated(View v, Bundle inst) {
		bindViews(v);
	}
}
