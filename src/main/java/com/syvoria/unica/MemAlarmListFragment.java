package com.syvoria.unica;

import androidx.fragment.app.Fragment;

/**
 * The memorised-alarm screen (Screen.MEM_ALARM), opened from the home screen. The host implements
 * its listener; nothing in the app calls a member of it yet.
 */
public class MemAlarmListFragment extends Fragment {

    public interface OnMemAlarmEventListener {
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.MEM_ALARM;
    }
}
