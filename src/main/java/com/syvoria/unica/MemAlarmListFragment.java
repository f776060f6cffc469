/*
 * Shows only the partitions whose alarm-memory list is non-empty and opens the memory screen for
 * the tapped one. Each onStart rebuilds the list and its labels from TaskFragment.deviceData. It
 * keeps the areas field in step with the adapter's rows, so a row position always maps to its
 * partition.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;

/**
 * The memorised-alarm screen (Screen.MEM_ALARM), opened from the home screen: the partitions that hold an alarm
 * memory (index 0, the panel's own area, under the 24-hour label); a row opens that partition's memory
 * (Screen.MEM_ALARM_AREA with "currarea", the partition's index).
 */
public class MemAlarmListFragment extends ListFragment {
    private OnMemAlarmEventListener listener;
    /**
     * Runs parallel to the adapter's names: row i shows areas.get(i).
     */
    private final ArrayList<PanelConfig.Partition> areas = new ArrayList<>();

    public interface OnMemAlarmEventListener {
        void navigate(Screen screen, Bundle args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            try {
                // The cast fails when the host does not implement the interface; the rethrow names
                // the host in its message.
                listener = (OnMemAlarmEventListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement OnMemAlarmEventListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_alarmed_zones_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared first so that returning to this screen does not append duplicate rows.
        areas.clear();
        ArrayList<String> names = new ArrayList<>();
        for (PanelConfig.Partition part : TaskFragment.deviceData.partitions) {
            // Skips partitions whose list is null as well as those whose list is empty.
            if (part.memAlarmList != null && part.memAlarmList.size() > 0) {
                areas.add(part);
                names.add(part.index > 0 ? part.desc : getString(R.string.memAlarm24));
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), R.layout.mem_alarm_area_list_item, R.id.mem_al_area_item, names));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle args = new Bundle();
        // Sends the partition's own index, not the row: if only partitions 0 and 3 hold memories,
        // the second row sends 3.
        args.putInt("currarea", areas.get(position).index);
        listener.navigate(Screen.MEM_ALARM_AREA, args);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as current each time it comes back to the front.
        TaskFragment.currentScreen = Screen.MEM_ALARM;
    }
}
