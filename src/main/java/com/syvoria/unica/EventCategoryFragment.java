/*
 * Lists the panel's event categories and opens the events screen for the tapped one, passing the
 * matching PanelConfig.EventGroup as the argument.
 */
package com.syvoria.unica;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig;

/**
 * The panel's event categories (Screen.EVENT_CATEGORY_LIST); a category opens its events
 * (Screen.PANEL_EVENTS, argument "curr_event_category").
 */
public class EventCategoryFragment extends ListFragment {

    /**
     * Must be implemented by the host activity; onListItemClick casts to it, so any other host
     * throws ClassCastException.
     */
    public interface EventCategoryListener {
        void openPanel(Screen panel, Bundle data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One label per PanelConfig.EventGroup, in the enum's order.
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.catSystemEmerg), getString(R.string.catAlarmAreas), getString(R.string.catArmingAreas),
                getString(R.string.catOtherEventsAreas), getString(R.string.cmdEvProg)}));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as current each time it comes back to the front.
        TaskFragment.currentScreen = Screen.EVENT_CATEGORY_LIST;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle args = new Bundle();
        // The row position indexes EventGroup.values() directly. The label array and the enum must
        // match in count and order, or a tap opens the wrong group or throws
        // ArrayIndexOutOfBoundsException.
        args.putSerializable("curr_event_category", PanelConfig.EventGroup.values()[position]);
        ((EventCategoryListener) requireActivity()).openPanel(Screen.PANEL_EVENTS, args);
    }
}
