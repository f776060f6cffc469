/*
 * Lists the alarm memory entries of one partition and wires the activity's cancel button to clear
 * them on the panel. currentArea comes from the saved state or the "currarea" argument. onStart
 * loads that partition's entries into areaItems and wraps them in a new adapter, and
 * updatePartition later switches partition and refreshes the same list. A click on cancel notifies
 * the host and sends command 251 with the partition index held in the button's tag.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

public class MemAlarmAreaFragment extends ListFragment {
    /**
     * Stays -1 until onCreate reads a saved or passed index, and remains -1 when there is neither
     * saved state nor arguments.
     */
    public int currentArea = -1;
    private OnMemAlarmAreaEventListener listener;
    /**
     * Shared with the adapter as its backing list, so clearing or refilling it changes what the
     * list shows.
     */
    private ArrayList areaItems = new ArrayList();

    /* Costruisce le descrizioni visibili nella lista */
    private void loadAreaItems(int partIdx) {
        if (this.getActivity() ==  null) {
            return;
        }
        // The cancel button belongs to the activity's layout, not to this fragment's view, and is
        // found there.
        TextView cancMemAl = (TextView)this.getActivity().findViewById(R.id.cancMemAl);
        this.areaItems.clear();
        com.syvoria.proto.PanelConfig.Partition part = TaskFragment.deviceData.getPartitionFromIndex(partIdx);
        this.areaItems.addAll(part.memAlarmList);
        // The partition index is stored on the button and read back on click, so each load for
        // another partition points the same button at that partition.
        cancMemAl.setTag(part.index);
        cancMemAl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMemAlarmCancelled();
                // Sends command 251 with the partition index both as text and as a number; the
                // host is told before the message goes out.
                TaskFragment.connection.sendMessageToPanel(251, Integer.toString((Integer) v.getTag()) , "", (Integer) v.getTag(), "mem_delete");
            }
        });
    }

    /* Carica l'elenco degli allarmi in memoria relativi all'area indicata */
    public void updatePartition(int idx) {
        if (!this.isAdded()) { return; }
        this.currentArea = idx;
        this.listener.onAreaSelectionChanged();
        ((ArrayAdapter)this.getListAdapter()).clear();
        this.loadAreaItems(idx);
        ((ArrayAdapter)this.getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                this.listener = (OnMemAlarmAreaEventListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnMemAlarmAreaEventListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = this.getArguments();
            if (args == null) {
                return;
            }
        }

        // A bundle without the key gives 0.
        this.currentArea = args.getInt("currarea", 0);
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = mInflater.inflate(R.layout.mem_alarm_area_list_fragment, container, false);
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.MEM_ALARM_AREA;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currarea", this.currentArea);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadAreaItems(currentArea);
        // A new adapter is created on each start, always over the same areaItems list.
        this.setListAdapter(new MemAlarmAreaAdapter(getActivity(), R.layout.mem_alarm_area_list_item, areaItems));
    }

    public interface OnMemAlarmAreaEventListener {
        public void onAreaSelectionChanged();
        public void onMemAlarmCancelled();
    }

    private class MemAlarmAreaAdapter extends ArrayAdapter {
        AreaItemHolder holder;
        int layoutRes;
        Context context;
        ArrayList items;

        MemAlarmAreaAdapter(Context context, int layoutResource, ArrayList list) {
            super(context, layoutResource, list);
            this.layoutRes = layoutResource;
            this.context = context;
            this.items = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and its label cached in the tag only when there is no row to
            // reuse; the holder field just points at the holder of the row being bound.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
                convertView = inflater.inflate(this.layoutRes, parent, false);
                this.holder = new AreaItemHolder();
                this.holder.label = (TextView)convertView.findViewById(R.id.mem_al_area_item);
                convertView.setTag(this.holder);
            } else {
                this.holder = (AreaItemHolder)convertView.getTag();
            }

            // Entries are cast to CharSequence, so memAlarmList must hold text values.
            this.holder.label.setText((CharSequence)this.items.get(position));
            return convertView;
        }

        class AreaItemHolder {
            TextView label;
        }
    }
}
