/*
 * Keeps a sorted copy of the shared RS485 device list and draws each device as a row with its
 * description, type label, status text and state icons. refreshList() refills that copy from
 * TaskFragment.deviceData and then notifies the host listener and the adapter. onResume calls it,
 * so the list is rebuilt each time the screen returns. The host Activity, captured in onAttach as
 * Rs485ListListener, decides whether taps open a device and handles screen changes. selectDevice()
 * scrolls to a device by its index and highlights it for half a second through the Handler made in
 * onCreate, so it must only be called after onCreate.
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

import com.syvoria.proto.PanelConfig.Rs485Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the RS485 devices from TaskFragment.deviceData.rs485, sorted by index, and lets ADM and INST
 * users open one in the zone detail screen.
 */
public class AlarmFragment extends ListFragment {
    /**
     * Holds the sorted list the adapter draws, so it is refilled in place by refreshList() and never
     * replaced; a new list would leave the adapter showing the old one.
     */
    private ArrayList zones = new ArrayList();
    /**
     * Built once in onCreate over the zones list, so the adapter and the fragment share one
     * backing list.
     */
    private Rs485Adapter adapter;
    /**
     * Set in onAttach from the host Activity and null until then.
     */
    private Rs485ListListener listener;
    /**
     * Created in onCreate on the calling thread's Looper; selectDevice posts its highlight reset
     * here.
     */
    public Handler handler;

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ZoneViewHolder {
        ImageView openIcon;
        ImageView armedIcon;
        ImageView enableIcon;
        TextView nameView;
        TextView statusView;
        TextView typeView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Both checks must pass: the host must allow opening zones, and the current user type must
        // be exactly "ADM" or "INST". Any other user type makes the tap do nothing.
        if (listener.canOpenZones() &&
                (TaskFragment.deviceData.getCurrentUser().type.equals("ADM") ||
                        TaskFragment.deviceData.getCurrentUser().type.equals("INST"))) {

            ImageView enableIcon = (ImageView) v.findViewById(R.id.zoneEnable);
            // The row position comes from the tag getView stored on the enable icon. It indexes
            // zones directly because the adapter draws that same list.
            int p = ((Integer) enableIcon.getTag()).intValue();
            final Rs485Device rs485Device = (Rs485Device) zones.get(p);
            Bundle args = new Bundle();
            // The device's own index is passed, not its list position; after sorting the two can
            // differ, e.g. device index 7 may sit at position 2.
            args.putInt("curr_zone", rs485Device.index);
            args.putString("curr_dev", "rs485");
            listener.showScreen(Screen.ZONE_DETAIL, args);
        }
    }

    public interface Rs485ListListener {

        void showScreen(Screen screen, Bundle args);

        /**
         * Checked on every tap; returning false blocks opening devices for all users.
         */
        boolean canOpenZones();

        /**
         * Called by refreshList after zones is refilled and sorted, before the adapter redraws.
         */
        void onZonesChanged();
    }

    public class Rs485Adapter extends ArrayAdapter {
        int itemLayout;
        Context context;
        ArrayList items;

        /**
         * -1 means no row is highlighted; selectDevice sets a row position and later resets it to
         * -1.
         */
        private int selectedPosition = -1;

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
        }

        Rs485Adapter(Context context, int itemLayout, ArrayList zones) {
            super(context, itemLayout, zones);
            this.itemLayout = itemLayout;
            this.context = context;
            // items is the same list object as the fragment's zones, so refills of zones show up
            // here without a new adapter.
            this.items = zones;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ZoneViewHolder holder;

            // A null convertView means a fresh row must be inflated; otherwise the holder saved in
            // its tag is reused. Every view in the holder is set again below because a recycled
            // row still carries the previous device's state.
            if (v == null) {
                LayoutInflater vi = ((Activity) context).getLayoutInflater();
                v = vi.inflate(itemLayout, parent, false);
                holder = new ZoneViewHolder();
                holder.openIcon = (ImageView) v.findViewById(R.id.zoneOpen);
                holder.armedIcon = (ImageView) v.findViewById(R.id.zoneArmed);
                holder.enableIcon = (ImageView) v.findViewById(R.id.zoneEnable);
                holder.nameView = (TextView) v.findViewById(R.id.zoneName);
                holder.statusView = (TextView) v.findViewById(R.id.zoneStatus);
                holder.typeView = (TextView) v.findViewById(R.id.zoneType);
                v.setTag(holder);
            } else {
                holder = (ZoneViewHolder) v.getTag();
            }

            // The highlighted row gets a light blue background and black text. Every other row is
            // made transparent again, which undoes a highlight left on a recycled row.
            if (position == selectedPosition) {
                v.setBackgroundColor(getResources().getColor(R.color.selection_light_blue));
                holder.statusView.setTextColor(getResources().getColor(R.color.background_black_color));
                holder.nameView.setTextColor(getResources().getColor(R.color.background_black_color));
                holder.typeView.setTextColor(getResources().getColor(R.color.background_black_color));
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
                holder.nameView.setTextColor(getResources().getColor(R.color.text_light_grey));
                holder.typeView.setTextColor(getResources().getColor(R.color.config_subtitle));
            }

            holder.nameView.setText(((Rs485Device) items.get(position)).desc);

            // Type + device_type
            if (((Rs485Device) items.get(position)).type != null) {
                // The label is resolved from the raw type, and then the raw type is appended, so a
                // type "x" shows as "<label for x> - x". A null type hides the line instead.
                String type = ZoneDetailFragment.getDeviceTypeLabel(AlarmFragment.this.getActivity(), ((Rs485Device) items.get(position)).type);
                type = type + " - " + ((Rs485Device) items.get(position)).type;
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText(type);
            } else {
                holder.typeView.setVisibility(View.GONE);
            }

            // stato in rosso se non è solo ["ok"]
            holder.statusView.setTextColor(getResources().getColor(R.color.config_subtitle));
            // A null status hides the line. Exactly one entry equal to "ok" shows "OK" in the
            // subtitle colour. Anything else is red: each entry becomes the key "status_" + entry,
            // which is resolved, and the results are joined with ", ", so ["a", "b"] shows
            // "<status_a>, <status_b>". An empty list shows red empty text.
            if (((Rs485Device) items.get(position)).status != null) {
                holder.statusView.setVisibility(View.VISIBLE);
                if (((Rs485Device) items.get(position)).status.size() == 1 && ((Rs485Device) items.get(position)).status.get(0).equals("ok")) {
                    holder.statusView.setText("OK");
                } else {
                    holder.statusView.setTextColor(getResources().getColor(R.color.status_light_red));
                    String statusText = "";
                    if (((Rs485Device) items.get(position)).status.size() > 0) {
                        String statusKey = "status_" + ((Rs485Device) items.get(position)).status.get(0);
                        statusText = ZoneDetailFragment.resolveStringOrKey(AlarmFragment.this.getActivity(), statusKey);
                        for (int i = 1; i < ((Rs485Device) items.get(position)).status.size(); i++) {
                            statusKey = "status_" + ((Rs485Device) items.get(position)).status.get(i);
                            statusText += ", " + ZoneDetailFragment.resolveStringOrKey(AlarmFragment.this.getActivity(), statusKey);
                        }
                    }
                    holder.statusView.setText(statusText);
                }
            } else {
                holder.statusView.setVisibility(View.GONE);
            }

            // ICONS
            if (((Rs485Device) items.get(position)).enabled.intValue() == 1) {
                // Reached when enabled equals 1, and enabled must be non-null because it is
                // unboxed: the open and armed icons are hidden and the closed-state icon is shown.
                holder.openIcon.setVisibility(View.INVISIBLE);
                holder.armedIcon.setVisibility(View.INVISIBLE);
                holder.enableIcon.setImageResource(R.drawable.ic_stato_zona_chiuso);
            } else {
                // Any enabled value other than 1 shows the disabled-zones icon and the open-state
                // icon. The armed icon gets an image but stays invisible.
                holder.openIcon.setImageResource(R.drawable.ic_disabled_zones);
                holder.openIcon.setVisibility(View.VISIBLE);
                holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_verde_aperto);
                holder.armedIcon.setVisibility(View.INVISIBLE);
                holder.enableIcon.setImageResource(R.drawable.ic_stato_zona_aperto);
            }
            // onListItemClick reads this tag to find the tapped device, so it must be set on every
            // bind, recycled rows included.
            holder.enableIcon.setTag(Integer.valueOf(position));

            return v;
        }
    }

    /**
     * Scans zones for the device whose index equals the argument and stops at the first match;
     * with no match nothing changes.
     */
    public void selectDevice(int index) {
        for (int temp = 0; temp < this.zones.size(); temp++) {
            if (index == ((Rs485Device) this.zones.get(temp)).index.intValue()) {
                getListView().smoothScrollToPosition(temp);
                adapter.setSelectedPosition(temp);
                adapter.notifyDataSetChanged();
                // Clears the highlight after 500 ms. If selectDevice is called again before then,
                // this earlier runnable clears the newer highlight early.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setSelectedPosition(-1);
                        adapter.notifyDataSetChanged();
                    }
                }, 500L);
                return;
            }
        }
    }

    public void refreshList() {
        // Returns early when the fragment is not attached to an Activity.
        if (!isAdded()) return;
        zones.clear();
        // Copies the shared list's elements, so the sort below reorders only this fragment's copy
        // and leaves TaskFragment.deviceData.rs485 in its own order.
        zones.addAll(TaskFragment.deviceData.rs485);
        // Sorts ascending by index using the difference of the two indexes: indexes 5, 2, 9 come
        // out as 2, 5, 9.
        Collections.sort(zones, new Comparator() {
            public int compare(Rs485Device z1, Rs485Device z2) {
                return z1.index.intValue() - z2.index.intValue();
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                // The raw Comparator's compare(Object, Object) casts both sides and delegates to
                // the typed overload, so every element must be an Rs485Device.
                return compare((Rs485Device) lhs, (Rs485Device) rhs);
            }
        });
        // The host is told first, then the adapter redraws from the sorted list.
        listener.onZonesChanged();
        adapter.notifyDataSetChanged();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zones_fragment, container, false);
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            Activity act = (Activity) activity;
            try {
                // Only an Activity context is checked; with another context the listener stays
                // null and a later tap or refreshList() fails.
                this.listener = (Rs485ListListener) act;
            } catch (ClassCastException e) {
                // Rethrows with the Activity's name, so a host that lacks the interface fails at
                // attach time rather than at its first use.
                throw new ClassCastException(new StringBuilder().append(act.toString()).append(" must implement OnRs485ListListener").toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is bound to zones here, and onResume fills it later, so the list starts
        // empty.
        adapter = new Rs485Adapter(getActivity(), R.layout.rs485_list_item, zones);
        setListAdapter(adapter);
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this as the current screen, then rebuilds the list from the latest device data.
        TaskFragment.currentScreen = Screen.RS485_DEVICES;
        refreshList();
    }
}
