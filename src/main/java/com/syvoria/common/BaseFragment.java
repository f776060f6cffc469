package com.syvoria.common;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * An androidx Fragment that shows a screen of framework preferences (android.preference), as the
 * framework's PreferenceFragment does for framework fragments: the screens inflate their
 * preference XML with addPreferencesFromResource and look the items up with findPreference.
 */
public class BaseFragment extends Fragment {
    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView list;

    public PreferenceManager getPreferenceManager() {
        if (preferenceManager == null) {
            preferenceManager = new PreferenceManager(requireActivity(), 100);
        }
        return preferenceManager;
    }

    /** Inflates the preference XML into this screen (adding to what is there already). */
    public void addPreferencesFromResource(int resId) {
        preferenceScreen = getPreferenceManager().inflateFromResource(requireActivity(), resId, preferenceScreen);
        if (list != null) {
            preferenceScreen.bind(list);
        }
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        if (preferenceScreen != null) {
            preferenceScreen.bind(list);
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }
}
