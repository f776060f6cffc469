/*
 * Lists the three sections as plain text rows on a white background. A tap goes through
 * selectItem, which closes the drawer only once setUp has supplied it, then hands the chosen
 * section to the host activity. The host activity must implement NavigationDrawerCallbacks, or the
 * cast in selectItem throws ClassCastException.
 */
package com.syvoria.unica;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.ListFragment;

/**
 * The side drawer of main_activity: one row per section that MainActivity.replaceFragment opens.
 * Choosing a row closes the drawer and has the activity open that section.
 */
public class NavigationDrawerFragment extends ListFragment {

    public interface NavigationDrawerCallbacks {
        void clearBackStackAndOpen(MainSection section);
    }

    /**
     * Row positions index this array, so its order must match the order of the adapter's labels.
     */
    private static final MainSection[] SECTIONS = {MainSection.HOME, MainSection.SETTINGS, MainSection.ABOUT};

    private DrawerLayout drawerLayout;
    private View fragmentContainerView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        // One label per entry of SECTIONS, in its order.
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.titDeviceList), getString(R.string.titSetup), getString(R.string.aboutTitle)}));
    }

    /**
     * Call this before any selection is meant to close the drawer; without it, selectItem still
     * opens the section but leaves the drawer open.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.fragmentContainerView = requireActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
    }

    /**
     * The activity may also call this directly. Position 0 is HOME and 2 is ABOUT; any index
     * outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public void selectItem(int position) {
        if (drawerLayout != null && fragmentContainerView != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        ((NavigationDrawerCallbacks) requireActivity()).clearBackStackAndOpen(SECTIONS[position]);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        selectItem(position);
    }
}
