/*
 * Edits the filterText, sortKey and selectedIds of the static TaskFragment.alarmController through
 * a preference screen. onCreate inflates the preferences, fills them from the controller when
 * retryCount is not -1 or blanks them otherwise, then shows or hides the ids entry based on
 * sortKey. While resumed, each shared-preference change is copied into the controller; a type
 * change also toggles the ids entry, and every change rebuilds the summaries. The controller's
 * three fields must be non-null, since onCreate and updateSummaries call methods on them.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvoria.common.BaseFragment;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;


/**
 * Preference screen that edits TaskFragment.alarmController: name, type, and for some types a set of
 * numeric ids.
 */
public class AddOutSmsButtonFragment extends BaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Declares no methods; onAttach only checks that the host activity implements it.
     */
    public interface AddOutSmsListener {
    }

    private AddOutSmsListener listener;

    private EditTextPreference namePreference;
    private ListPreference typePreference;
    private MultiSelectListPreference idsPreference;

    public AddOutSmsButtonFragment() {
    }

    public boolean isReady() {
        return (true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs only for an Activity context; an activity lacking the interface makes
        // attach fail with a ClassCastException.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                listener = (AddOutSmsListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_add_out_sms_button);
        namePreference = (EditTextPreference) findPreference(getString(R.string.keyOutSmsButtonName));
        typePreference = (ListPreference) findPreference(getString(R.string.keyOutSmsButtonType));
        idsPreference = (MultiSelectListPreference) findPreference(getString(R.string.keyOutSmsButtonId));

        // A retryCount other than -1 loads the existing controller, the ids included.
        if (TaskFragment.retryCount != -1) {
            namePreference.setText(TaskFragment.alarmController.filterText);
            typePreference.setValue(TaskFragment.alarmController.sortKey);
            idsPreference.setValues(TaskFragment.alarmController.selectedIds);
        } else {
            // The listener is not registered yet, so these blank values leave the controller
            // unchanged, and the sortKey check below still reads the controller's existing value.
            namePreference.setText("");
            typePreference.setValue("");
            Set<String> set = new HashSet<String>();
            idsPreference.setValues(set);
        }

        // The ids entry is shown only when sortKey is neither "out_query" nor empty; for example,
        // "" removes it and any other value adds it.
        PreferenceScreen p = (PreferenceScreen) findPreference("screen_add_button_out_sms");
        if (!TaskFragment.alarmController.sortKey.equals("out_query") && !TaskFragment.alarmController.sortKey.equals("")) p.addPreference(idsPreference);
        else p.removePreference(idsPreference);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            v.setBackgroundResource(R.drawable.back_shape);
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so edits only reach the controller while the
        // screen is in front.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onResume() {
        super.onResume();
        // Records this screen as the current one in shared TaskFragment state.
        TaskFragment.currentScreen = Screen.ADD_OUT_SMS_BUTTON;
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.keyOutSmsButtonName)))
            TaskFragment.alarmController.filterText = sharedPreferences.getString(key, "");
        // Here only "out_query" hides the ids entry, so switching to any other value, an empty one
        // included, adds it back to the screen.
        if (key.equals(getString(R.string.keyOutSmsButtonType))) {
            TaskFragment.alarmController.sortKey = sharedPreferences.getString(key, "");
            PreferenceScreen p = (PreferenceScreen) findPreference("screen_add_button_out_sms");
            if (TaskFragment.alarmController.sortKey.equals("out_query"))
                p.removePreference(idsPreference);
            else p.addPreference(idsPreference);
        }
        // A missing ids key yields an empty set, which later shows the numbers hint.
        if (key.equals(getString(R.string.keyOutSmsButtonId)))
            TaskFragment.alarmController.selectedIds = sharedPreferences.getStringSet(key, new HashSet<String>());
        updateSummaries();
    }

    public void onStart() {
        super.onStart();
        updateSummaries();
    }

    private void updateSummaries() {
        // Empty name or type fall back to hint strings; the type summary shows the selected
        // entry's display text.
        namePreference.setSummary(TaskFragment.alarmController.filterText.length() > 0 ? TaskFragment.alarmController.filterText : getString(R.string.sumButtonName));
        typePreference.setSummary(TaskFragment.alarmController.sortKey.length() > 0 ? typePreference.getEntry() : getString(R.string.sumHomeSmsButtonType));
        if (TaskFragment.alarmController.selectedIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Iterator<? extends CharSequence> iterator = TaskFragment.alarmController.selectedIds.iterator();
            while (iterator.hasNext()) {
                // Each id is parsed as an int, so a non-numeric id throws NumberFormatException,
                // and "012" is shown as "12".
                sb.append(Integer.parseInt(iterator.next().toString()));
                sb.append(", ");
            }
            // Removes the trailing ", ", so ids {"1","4"} become "1, 4".
            sb.setLength(sb.length() - 2);
            idsPreference.setSummary(sb.toString());
        } else idsPreference.setSummary(getString(R.string.sumButtonNumbers));

    }

}
