/*
 * Lists the HS485 devices held in TaskFragment.deviceData as rows sorted by index, each showing
 * name, type, status and an enabled icon. onResume marks the screen and calls refreshList, which
 * copies the devices into the zones list that the adapter also holds, sorts it, then tells the
 * host activity and the adapter. The host activity must implement OnHs485ListListener; it decides
 * whether clicks are allowed and performs navigation. selectDevice briefly highlights one row by
 * device index using the Handler made in onCreate.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig.Hs485Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Hs485ZoneListFragment extends ListFragment {
    /**
     * Created in onCreate over the same zones instance, so zones must be changed in place and
     * never replaced.
     */
    private ZoneListAdapter zoneAdapter;
    private ArrayList zones = new ArrayList();
    private OnHs485ListListener listener;
    /**
     * Only set in onCreate; selectDevice needs it and fails before that.
     */
    public Handler handler;

    public Hs485ZoneListFragment() {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // must be an admin user
        if (!listener.isAdminUser()) {
            // Both this check and the user type check below must pass before the detail screen
            // opens.
            return;
        }

        //must be admin or installer to modify the zone
        if (!(TaskFragment.deviceData.getCurrentUser().type.equals("ADM") || TaskFragment.deviceData.getCurrentUser().type.equals("INST"))) {
            return;
        }

        ImageView disabledIcon = (ImageView) v.findViewById(R.id.zoneEnable);
        // The row's list position is read from the tag getView stores on the enabled icon.
        int currPos = (Integer) disabledIcon.getTag();
                Hs485Device z = (Hs485Device) zones.get(currPos);
                Bundle b = new Bundle();
                // The detail screen gets the device's own index, not its list position; for
                // example, the row at position 0 holding a device with index 4 sends curr_zone 4.
                b.putInt("curr_zone", z.index);
                b.putString("curr_dev", "hs485");
                listener.onNavigate(Screen.ZONE_DETAIL, b);
    }

    /**
     * Looks for the first row whose device index equals the argument; if none matches, nothing
     * happens.
     */
    public void selectDevice(int index) {
        for (int i = 0; i < zones.size(); i++) {
            if (index == ((Hs485Device) zones.get(i)).index) {
                getListView().smoothScrollToPosition(i);
                zoneAdapter.setSelectedPosition(i);
                zoneAdapter.notifyDataSetChanged();

                // The highlight is removed after 500 ms by clearing the selected position and
                // redrawing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zoneAdapter.setSelectedPosition(-1);
                        zoneAdapter.notifyDataSetChanged();
                    }
                }, 500);
                break;
            }
        }

    }

    public void refreshList() {
        // Skipped while the fragment is not attached, since the adapter and host activity may not
        // be available.
        if (!this.isAdded())
            return;

        // Cleared and refilled in place so the adapter, which holds this same list, sees the new
        // contents.
        this.zones.clear();
        this.zones.addAll(TaskFragment.deviceData.hs485);

        // Sorts ascending by device index; for example, indexes 7, 2, 5 become 2, 5, 7.
        Collections.sort(this.zones, new Comparator() {
            public int compareByIndex(Hs485Device z1, Hs485Device z2) {
                return (z1.index - z2.index);
            }

            @Override
            public int compare(Object z1, Object z2) {
                return compareByIndex((Hs485Device) z1, (Hs485Device) z2);
            }
        });

        // The host activity is notified before the adapter redraws the rows.
        listener.onZoneListChanged();
        this.zoneAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The listener cast is only attempted when the context is an Activity; otherwise listener
        // stays unset.
        if (activity instanceof Activity) {
            Activity a = (Activity) activity;
            try {
                listener = (OnHs485ListListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString()
                        + " must implement OnHs485ListListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        zoneAdapter = new ZoneListAdapter(getActivity(), R.layout.hs485_list_item, zones);
        setListAdapter(zoneAdapter);

        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.zones_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.HS485_DEVICES;
        refreshList();


    }

    /**
     * Binds one Hs485Device per row and recycles rows through a ZoneViewHolder stored in each
     * row's tag.
     */
    public class ZoneListAdapter extends ArrayAdapter {
        Context context;
        int layoutResId;
        ArrayList zones;

        /**
         * Position of the highlighted row; -1 means no row is highlighted.
         */
        private int selectedPosition = -1;


        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        ZoneListAdapter(Context context, int layoutResourceId, ArrayList data) {
            super(context, layoutResourceId, data);
            this.layoutResId = layoutResourceId;
            this.context = context;
            this.zones = data;
        }

        @Override
        public View getView(int position, View currentView, ViewGroup parent) {
            View row = currentView;
            ZoneViewHolder holder = null;

            if (row == null) {
                // The context must be an Activity, since its inflater is used to build new rows.
                LayoutInflater layoutInflater = ((Activity) context)
                        .getLayoutInflater();
                row = layoutInflater.inflate(layoutResId, parent, false);

                holder = new ZoneViewHolder();
                holder.openIcon = (ImageView) row.findViewById(R.id.zoneOpen);
                holder.armedIcon = (ImageView) row
                        .findViewById(R.id.zoneArmed);
                holder.enabledIcon = (ImageView) row
                        .findViewById(R.id.zoneEnable);
                holder.nameView = (TextView) row.findViewById(R.id.zoneName);
                holder.statusView = (TextView) row.findViewById(R.id.zoneStatus);
                holder.typeView = (TextView) row.findViewById(R.id.zoneType);
                row.setTag(holder);
            } else {
                holder = (ZoneViewHolder) row.getTag();
            }

            // Recycled rows keep their old colours, so both branches set the background and text
            // colours again.
            if (position == selectedPosition) {
                row.setBackgroundColor(getResources().getColor(R.color.selection_light_blue));
                holder.statusView.setTextColor(getResources().getColor(R.color.background_black_color));
                holder.nameView.setTextColor(getResources().getColor(R.color.background_black_color));
                holder.typeView.setTextColor(getResources().getColor(R.color.background_black_color));
            } else {
                row.setBackgroundColor(Color.TRANSPARENT);
                holder.nameView.setTextColor(getResources().getColor(R.color.text_light_grey));
                holder.typeView.setTextColor(getResources().getColor(R.color.config_subtitle));
            }

            // name
            holder.nameView.setText(((Hs485Device) zones.get(position)).desc);

            //type
            if (((Hs485Device) zones.get(position)).type != null) {
                holder.typeView.setVisibility(View.VISIBLE);
                // Shows the readable label followed by the raw type code, separated by a dash.
                holder.typeView.setText(ZoneDetailFragment.getDeviceTypeLabel(getActivity(), ((Hs485Device) zones.get(position)).type)
                    + " - " + ((Hs485Device) zones.get(position)).type
                );
            } else {
                holder.typeView.setVisibility(View.GONE);
            }

            //status
            holder.statusView.setTextColor(getResources().getColor(R.color.config_subtitle));
            // A null status list hides the status line; an empty list shows it in red with no
            // text.
            if (((Hs485Device) zones.get(position)).status != null) {
                holder.statusView.setVisibility(View.VISIBLE);
                // Only a status list holding exactly the single entry "ok" is shown as OK in the
                // normal colour.
                if (((Hs485Device) zones.get(position)).status.size() == 1 && ((Hs485Device) zones.get(position)).status.get(0).equals("ok")) {
                    holder.statusView.setText("OK");
                } else {
                    holder.statusView.setTextColor(getResources().getColor(R.color.status_light_red));
                    String statusStr = "";
                    if (((Hs485Device) zones.get(position)).status.size() > 0) {
                        // Each status code is prefixed with status_ and resolved to text, then
                        // joined with commas; for example, codes a and b become the resolved text
                        // for status_a, then a comma, then the resolved text for status_b.
                        String key = "status_" + ((Hs485Device) zones.get(position)).status.get(0);
                        statusStr = ZoneDetailFragment.resolveStringOrKey(getActivity(), key);
                        for (int p = 1; p < ((Hs485Device) zones.get(position)).status.size(); p++) {
                            key = "status_" + ((Hs485Device) zones.get(position)).status.get(p);
                            statusStr += ", " + ZoneDetailFragment.resolveStringOrKey(getActivity(), key);
                        }
                    }
                    holder.statusView.setText(statusStr);
                }
            } else {
                holder.statusView.setVisibility(View.GONE);
            }

            // Enabled devices hide the open and armed icons and show the closed state; any other
            // value shows the disabled icon and the open state.
            if (((Hs485Device) zones.get(position)).enabled == 1) {
                holder.openIcon.setVisibility(View.INVISIBLE);
                holder.armedIcon.setVisibility(View.INVISIBLE);
                holder.enabledIcon.setImageResource(R.drawable.ic_stato_zona_chiuso);
            } else {
                holder.openIcon.setImageResource(R.drawable.ic_disabled_zones);
                holder.openIcon.setVisibility(View.VISIBLE);
                holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_verde_aperto);
                holder.armedIcon.setVisibility(View.INVISIBLE);
                holder.enabledIcon.setImageResource(R.drawable.ic_stato_zona_aperto);
            }
            // Stores the position that onListItemClick reads back to find the clicked device.
            holder.enabledIcon.setTag(position);

            return row;
        }

        class ZoneViewHolder {
            ImageView openIcon;
            ImageView armedIcon;
            ImageView enabledIcon;
            TextView nameView;
            TextView typeView;
            TextView statusView;
        }
    }

    /**
     * Callbacks the host activity provides: a notice after each refresh, the admin check that
     * gates clicks, and navigation to another screen.
     */
    public interface OnHs485ListListener {
        public void onZoneListChanged();

        public boolean isAdminUser();

        public void onNavigate(Screen s, Bundle b);
    }
}
