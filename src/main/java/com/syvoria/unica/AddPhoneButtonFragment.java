/*
 * Backs a preference screen whose three fields mirror TaskFragment.cloudClient: the button name
 * goes to its code field, the mail number to detail, and the zone number to name. onCreate fills
 * the widgets from cloudClient, or blanks them when TaskFragment.retryCount is -1, and sizes the
 * mail-number list by the device model. While the fragment is resumed, it listens to the screen's
 * shared preferences, copies each changed value into cloudClient and redraws the summaries from
 * cloudClient. validateInputs reads the same shared cloudClient, so it sees whatever was entered
 * before it is called.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syvoria.common.BaseFragment;

/**
 * Preference screen for the name, mail number and zone number of a phone button. Edits are copied
 * into TaskFragment.cloudClient as they happen.
 */
public class AddPhoneButtonFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Host activity cast in onAttach; the interface declares no methods, so it is only held here
     * and cleared on detach.
     */
    private AddPhoneButtonListener listener;

    public interface AddPhoneButtonListener {

    }

    public AddPhoneButtonFragment() {

    }

    /**
     * A host Activity must implement AddPhoneButtonListener, or the cast failure is rethrown with
     * a message; a non-Activity context leaves the listener null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                this.listener = (AddPhoneButtonListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_add_phone_button);
        // Each key string must name a preference of the matching type in the XML, or these casts
        // fail.
        final EditTextPreference buttonNamePref = (EditTextPreference) findPreference(getString(R.string.keyButtonName));
        final ListPreference buttonNumberPref = (ListPreference) findPreference(getString(R.string.keyButtonMailNumber));
        final EditTextPreference zoneNumberPref = (EditTextPreference) findPreference(getString(R.string.keyButtonZoneNumber));
        // This reads from the per-device file keyed by TaskFragment.connectedDeviceId, not from the
        // default preferences file that the change listener watches.
        final SharedPreferences prefs = getActivity().getSharedPreferences("device_data_" + TaskFragment.connectedDeviceId, Context.MODE_PRIVATE);
        // The "One" model offers four choices, the others eight
        final CharSequence[] PHONE_CHOICES = prefs.getString(getString(R.string.keyModel), "").equals("One") ? new CharSequence[]{"1", "2", "3", "4"} : new CharSequence[]{"1", "2", "3", "4", "5", "6", "7", "8"};
        // Entries and values are the same strings, so the stored value is the visible digit, for
        // example "3".
        buttonNumberPref.setEntries(PHONE_CHOICES);
        buttonNumberPref.setEntryValues(PHONE_CHOICES);
        // setText and setValue persist to preference storage. The change listener is only
        // registered in onResume, so these writes do not reach cloudClient.
        if (TaskFragment.retryCount != -1) {
            buttonNamePref.setText(TaskFragment.cloudClient.code);
            buttonNumberPref.setValue(TaskFragment.cloudClient.detail);
            zoneNumberPref.setText(TaskFragment.cloudClient.name);
        } else {
            buttonNamePref.setText("");
            buttonNumberPref.setValue("");
            zoneNumberPref.setText("");
        }
    }

    /**
     * The superclass may return null, so the background is only set on a real view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            view.setBackgroundResource(R.drawable.back_shape);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Unregistering here pairs with registering in onResume, so edits are copied into cloudClient
     * only while the screen is in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.ADD_PHOTO_BUTTON;
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Each key is compared with all three key strings. An unrelated key leaves cloudClient
     * unchanged but still refreshes the summaries.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.keyButtonName))) {
            TaskFragment.cloudClient.code = sharedPreferences.getString(key, "");
        }
        if (key.equals(getString(R.string.keyButtonMailNumber))) {
            TaskFragment.cloudClient.detail = sharedPreferences.getString(key, "");
        }
        if (key.equals(getString(R.string.keyButtonZoneNumber))) {
            TaskFragment.cloudClient.name = sharedPreferences.getString(key, "");
        }
        updateSummaries();
    }

    @Override
    public void onStart() {
        // Shows the values loaded in onCreate as summaries before the listener is active.
        super.onStart();
        updateSummaries();
    }

    /**
     * Shows each cloudClient value as its preference summary and falls back to the hint string
     * when the value is empty. The fields are read with length(), so cloudClient's strings must
     * not be null.
     */
    private void updateSummaries() {
        Preference nameButtonPref = findPreference(getString(R.string.keyButtonName));
        Preference mailButtonPref = findPreference(getString(R.string.keyButtonMailNumber));
        Preference zoneButtonPref = findPreference(getString(R.string.keyButtonZoneNumber));
        if (TaskFragment.cloudClient.code.length() > 0) {
            nameButtonPref.setSummary(TaskFragment.cloudClient.code);
        } else {
            nameButtonPref.setSummary(getString(R.string.sumButtonName));
        }

        if (TaskFragment.cloudClient.detail.length() > 0) {
            mailButtonPref.setSummary(TaskFragment.cloudClient.detail);
        } else {
            mailButtonPref.setSummary(getString(R.string.sumButtonMailNumber));
        }

        if (TaskFragment.cloudClient.name.length() > 0) {
            zoneButtonPref.setSummary(TaskFragment.cloudClient.name);
        } else {
            zoneButtonPref.setSummary(getString(R.string.sumButtonZoneNumber));
        }

    }

    /**
     * Returns false and shows one long toast per missing field when the zone number
     * (cloudClient.name) or the mail number (cloudClient.detail) is empty. Both checks run, so two
     * toasts can appear, and the button name is not checked.
     */
    public boolean validateInputs() {
        boolean success = true;
        if (TaskFragment.cloudClient.name.length() == 0) {
            success = false;
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.sumButtonZoneNumber), Toast.LENGTH_LONG).show();
        }
        if (TaskFragment.cloudClient.detail.length() == 0) {
            success = false;
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.sumButtonMailNumber), Toast.LENGTH_LONG).show();
        }
        return success;
    }
}
