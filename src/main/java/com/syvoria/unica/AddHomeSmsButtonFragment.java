/*
 * Edits the label, detail and items of the static TaskFragment.videoMapper through a preference
 * screen. onCreate inflates the preferences, drops the areas entry when the device model is "One",
 * and fills the three preferences from the mapper when retryCount is not -1, otherwise blanks
 * them. While the fragment is resumed, each shared-preference change is copied into the matching
 * mapper field and the summaries are rebuilt; onStart rebuilds them too. Summaries read straight
 * from the mapper, so its label, detail and items must be non-null before onStart.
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
 * Preference screen that edits TaskFragment.videoMapper. Edits are written back through the
 * shared-preference listener, and the summaries are then rebuilt from the mapper.
 */
public class AddHomeSmsButtonFragment extends BaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Declares no methods; onAttach only checks that the host activity implements it.
     */
    public interface AddHomeSmsListener {

    }

    private AddHomeSmsListener listener;

    private EditTextPreference namePreference;
    private ListPreference typePreference;
    private MultiSelectListPreference areasPreference;

    public AddHomeSmsButtonFragment() {
    }

    public boolean isReady()
    {
        return (true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs only for an Activity context, so another context leaves listener null; an
        // activity lacking the interface makes attach fail with a ClassCastException.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                listener = (AddHomeSmsListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource( R.xml.fragment_add_home_sms_button);
        namePreference = (EditTextPreference) findPreference(getString(R.string.keyHomeSmsButtonName));
        typePreference = (ListPreference) findPreference(getString(R.string.keyHomeSmsButtonType));
        areasPreference = (MultiSelectListPreference) findPreference(getString(R.string.keyHomeSmsButtonAreas));


        // Checking for null first keeps equals from throwing. The removed areasPreference is still
        // held by the field, so updateSummaries can keep setting its summary.
        if(TaskFragment.deviceModel!= null && TaskFragment.deviceModel.equals("One"))
        {
            PreferenceScreen p = (PreferenceScreen) findPreference("screen_add_button_home_sms");
            p.removePreference(areasPreference);
        }
        
        // A retryCount other than -1 loads the existing mapper values, the areas included.
        if (TaskFragment.retryCount!=-1)
        {
            namePreference.setText(TaskFragment.videoMapper.label);
            typePreference.setValue(TaskFragment.videoMapper.detail);
            areasPreference.setValues(TaskFragment.videoMapper.items);
        }
        else
        {
            // These writes land in shared preferences before onResume registers the listener, so
            // they do not reach the mapper.
            namePreference.setText("");
            Set<String> set = new HashSet<String>();
            areasPreference.setValues(set);
            typePreference.setValue("");            
        }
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

    /**
     * Unregistering here pairs with registering in onResume, so the mapper only follows edits made
     * while the screen is in front.
     */
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onResume() {
        super.onResume();
        // Records this screen as the current one in shared TaskFragment state each time it
        // resumes.
        TaskFragment.currentScreen = Screen.ADD_HOME_SMS_BUTTON;
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * Only the matching key updates a mapper field, but summaries are rebuilt for any key,
     * unrelated ones included. A missing areas key yields an empty set.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.keyHomeSmsButtonName))) TaskFragment.videoMapper.label = sharedPreferences.getString(key, "");
        if (key.equals(getString(R.string.keyHomeSmsButtonType))) TaskFragment.videoMapper.detail = sharedPreferences.getString(key, "");
        if (key.equals(getString(R.string.keyHomeSmsButtonAreas))) TaskFragment.videoMapper.items = sharedPreferences.getStringSet(key, new HashSet<String>());
        updateSummaries();
    }

    public void onStart() {
        super.onStart();
        updateSummaries();
    }
    
    private void updateSummaries()
    {
        // An empty label or detail falls back to a hint string; the type summary shows the
        // selected entry's display text rather than the raw detail value.
        namePreference.setSummary(TaskFragment.videoMapper.label.length() > 0 ? TaskFragment.videoMapper.label : getString(R.string.sumButtonName));
        typePreference.setSummary(TaskFragment.videoMapper.detail.length() > 0 ? typePreference.getEntry() : getString(R.string.sumHomeSmsButtonType));
        if (TaskFragment.videoMapper.items.size() > 0)
        {
            StringBuilder sb = new StringBuilder();
            Iterator<? extends CharSequence> iterator = TaskFragment.videoMapper.items.iterator();
            while (iterator.hasNext())
            {
                // Each item is parsed as an int, so a non-numeric item throws
                // NumberFormatException, and "07" is shown as "7". Order follows the set's
                // iteration order.
                sb.append(Integer.parseInt(iterator.next().toString()));
                sb.append(", ");
            }
            // Drops the trailing separator: items {"3","5"} give "3, 5, " and then "3, 5".
            sb.setLength(sb.length() - 2);
            areasPreference.setSummary(sb.toString());
        }
        else
        {
            areasPreference.setSummary(getString(R.string.textSelectArea));
        }
    }
}
