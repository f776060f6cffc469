/*
 * Shows the panel's wired zones as a list whose rows are bound directly to the shared
 * TaskFragment.deviceData.zones list, which is sorted by zone index on resume and in refreshList.
 * The host activity must implement OnZonesListListener. onAttach casts the activity to it, and
 * clicks, updateZone and refreshList call back through it to check interactivity, reload zones or
 * open the zone detail screen. ZoneAdapter turns each zone's func, enabled, open and active values
 * into icons and a status line. It also stores the row position in the enable icon's tag so a
 * click can find its zone again. The from* helpers and getZoneItems flatten wired, RF and IPC
 * devices into one ZoneItem list.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ZonesFragment extends ListFragment {
    /**
     * Callbacks the host activity must provide; onAttach throws ClassCastException when the
     * activity does not implement them.
     */
    public static interface OnZonesListListener {
        void refreshZones();
        boolean isInteractive();
        void showScreen(Screen screen, Bundle args);
    }

    /**
     * Assigned only in onAttach, and only when the context is an Activity; onListItemClick,
     * updateZone and refreshList dereference it, so they must run after attach.
     */
    private OnZonesListListener listener;

    /**
     * Recreated on every onResume; removeZone and updateZone use it directly, so they rely on
     * onResume having run at least once.
     */
    private ZoneAdapter zoneAdapter;

    /**
     * Device-neutral record for one wired zone, RF device or IPC device, with type set to "wired",
     * "RF" or "ipc" by the matching converter.
     */
    public static class ZoneItem {
        String type;
        int index;
        ArrayList partitions;
        Integer enabled;
        Integer open;
        Integer active;
        String desc;
        Integer camera;
    }

    public ZonesFragment() {

    }

    /**
     * Copies the IPC device's fields into a new ZoneItem; camera is left null because only fromRf
     * fills it.
     */
    public static ZoneItem fromIpc(PanelConfig.IpcDevice ipcDevice) {
        ZoneItem zoneItem = new ZoneItem();
        zoneItem.type = "ipc";
        zoneItem.active = ipcDevice.active;
        zoneItem.open = ipcDevice.open;
        zoneItem.index = ipcDevice.index;
        // This assigns a reference, so the item and the device share one partitions list object,
        // and a change through either is seen by both.
        zoneItem.partitions = ipcDevice.partitionsList;
        zoneItem.enabled = ipcDevice.enabled;
        zoneItem.desc = ipcDevice.desc;
        return zoneItem;
    }

    /**
     * The only converter that fills camera, taken from the RF device.
     */
    public static ZoneItem fromRf(PanelConfig.RfDevice rfDevice) {
        ZoneItem zoneItem = new ZoneItem();
        zoneItem.type = "RF";
        zoneItem.active = rfDevice.active;
        zoneItem.open = rfDevice.open;
        zoneItem.index = rfDevice.index;
        zoneItem.partitions = rfDevice.partitionsList;
        zoneItem.enabled = rfDevice.enabled;
        zoneItem.desc = rfDevice.desc;
        zoneItem.camera = rfDevice.camera;
        return zoneItem;
    }

    public static ZoneItem fromWired(PanelConfig.Zone wiredZone) {
        ZoneItem zoneItem = new ZoneItem();
        zoneItem.type = "wired";
        zoneItem.active = wiredZone.active;
        zoneItem.open = wiredZone.open;
        zoneItem.index = wiredZone.index;
        zoneItem.partitions = wiredZone.partitionsList;
        zoneItem.enabled = wiredZone.enabled;
        zoneItem.desc = wiredZone.desc;
        return zoneItem;
    }

    /**
     * Builds a new list in a fixed order: all wired zones, then RF devices, then IPC devices, each
     * in the order deviceData holds them. For example, 2 wired zones, 1 RF device and 1 IPC device
     * give 4 items, with the RF item at position 2.
     */
    public static ArrayList getZoneItems() {
        ArrayList arr = new ArrayList();
        for (PanelConfig.Zone zone : TaskFragment.deviceData.zones) {
            arr.add(ZonesFragment.fromWired(zone));
        }
        for (PanelConfig.RfDevice rfDevice : TaskFragment.deviceData.rfDev) {
            arr.add(ZonesFragment.fromRf(rfDevice));
        }
        for (PanelConfig.IpcDevice ipcDevice : TaskFragment.deviceData.ipc) {
            new StringBuilder().append("Zonelistfragment getInputArray() adding ").append(ipcDevice.desc);
            arr.add(ZonesFragment.fromIpc(ipcDevice));
        }
        return arr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.zones_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records ZONES in the shared TaskFragment field each time this fragment comes to the
        // foreground.
        TaskFragment.currentScreen =Screen.ZONES;

        // Sorts the shared list in place by ascending zone index, so other readers of
        // deviceData.zones see the new order too; indexes 5, 2, 9 become 2, 5, 9.
        Collections.sort(TaskFragment.deviceData.zones, new Comparator<PanelConfig.Zone>() {
            @Override
            public int compare(PanelConfig.Zone r1, PanelConfig.Zone r2) {
                return r1.index-r2.index;
            }
        });

        // The adapter is given the store's own zones list, not a copy, so sorting or editing
        // TaskFragment.deviceData.zones changes the rows shown once notifyDataSetChanged is called.
        zoneAdapter = new ZoneAdapter(getActivity(), R.layout.zones_list_item_new, TaskFragment.deviceData.zones);
        this.setListAdapter(zoneAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        // Clicks are ignored unless the host reports that the screen is interactive.
        if(listener.isInteractive()) {
            ImageView enableIndicator = (ImageView) v.findViewById(R.id.zoneEnable);
            // The tag is the row's position in the adapter list, set by getView on every bind, so
            // it indexes TaskFragment.deviceData.zones only because that same list backs the adapter.
            int arrIndex = (int) enableIndicator.getTag();

            PanelConfig.Zone zm = TaskFragment.deviceData.zones.get(arrIndex);
            Bundle args = new Bundle();
            // The detail screen receives the zone's own index, not its list position; row 0
            // holding the zone with index 3 sends curr_zone 3.
            args.putInt("curr_zone", zm.index);
            args.putString("curr_dev", "zone");
            listener.showScreen(Screen.ZONE_DETAIL, args);
        }
    }
    /**
     * Passing the list to ArrayAdapter makes it use that list object, and this class keeps the
     * same reference in zones. Edits made through zones therefore change what the base adapter
     * counts and shows.
     */
    public class ZoneAdapter extends ArrayAdapter {
        int layoutId;
        ArrayList zones;
        Context context;
        ZoneAdapter(Context context, int layoutId, ArrayList zones) {
            super(context, layoutId, zones);
            this.layoutId = layoutId;
            this.context = context;
            this.zones = zones;
        }

        /**
         * Builds or reuses a row and fills it from the zone at position. A recycled view brings
         * its cached ViewHolder, so findViewById runs only when the row view is first inflated.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The cast holds because onResume builds the adapter with getActivity().
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                convertView = inflater.inflate(layoutId, parent, false);
                holder = new ViewHolder();
                holder.openIcon = (ImageView)convertView.findViewById(R.id.zoneOpen);
                holder.armedIcon = (ImageView)convertView.findViewById(R.id.zoneArmed);
                holder.enableIcon = (ImageView)convertView.findViewById(R.id.zoneEnable);
                holder.nameText = (TextView)convertView.findViewById(R.id.zoneName);
                holder.statusText = (TextView)convertView.findViewById(R.id.zoneStatus);
                holder.typeText = (TextView) convertView.findViewById(R.id.zoneType);
                // The ViewHolder is the tag of the row view itself. The position tag set at the
                // end of this method lives on the enable icon instead.
                convertView.setTag(holder);
            } else
                holder = (ViewHolder)convertView.getTag();

            // zone description
            new StringBuilder().append("zoneList getView position=").append(position).append(" desc=").append(((PanelConfig.Zone) zones.get(position)).desc).append(" open=").append(((PanelConfig.Zone) zones.get(position)).open);
            holder.nameText.setText(((PanelConfig.Zone) zones.get(position)).desc);

            // zone type
            if(((PanelConfig.Zone) zones.get(position)).func != null) {
                holder.typeText.setVisibility(View.VISIBLE);
                // A return of -1 means the function value is not in PanelConfig.ZONE_FUNC_VALUES; any
                // other result indexes the zoneFuncNames string array, which must therefore line
                // up with those values.
                int funcIndex = TaskFragment.deviceData.getIndexZoneFuncFromValue((((PanelConfig.Zone) zones.get(position)).func), PanelConfig.ZONE_FUNC_VALUES);
                if(funcIndex == -1){
                    holder.typeText.setText(R.string.device_type_other);
                }else{
                    // getResources and getString go through the enclosing fragment, so binding
                    // rows needs the fragment to be attached.
                    String typeString = getResources().getStringArray(R.array.zoneFuncNames)[funcIndex];
                    holder.typeText.setText(typeString);
                }
            } else {
                holder.typeText.setVisibility(View.GONE);
            }

            // Clearing first keeps a recycled row from showing the status text of the zone it
            // displayed before.
            holder.statusText.setText("");

            // details are hidden for zones whose function is "none" or "other"
            if( ((PanelConfig.Zone) zones.get(position)).func != null && (((PanelConfig.Zone) zones.get(position)).func.equals("none") || ((PanelConfig.Zone) zones.get(position)).func.equals("other"))){
                // Resets the icon images, though all three icons are hidden, so a later rebind of
                // this view starts from known drawables.
                holder.openIcon.setImageResource(R.drawable.ic_porta_aperta);
                holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_verde_aperto);
                holder.openIcon.setVisibility(View.INVISIBLE);
                holder.armedIcon.setVisibility(View.INVISIBLE);
                holder.enableIcon.setVisibility(View.INVISIBLE);
            }else{
                // Only an enabled value of exactly 1 counts as enabled; null or any other number
                // takes the disabled branch below.
                if(((PanelConfig.Zone) zones.get(position)).enabled != null && ((PanelConfig.Zone) zones.get(position)).enabled==1) {
                    // openness status icon
                    if(((PanelConfig.Zone) zones.get(position)).open != null) {
                        // Unboxes open. Cases 0 and 1 show closed and open door icons, and 2 and 3
                        // share the warning icon.
                        switch (((PanelConfig.Zone) zones.get(position)).open) {
                            case 0: //ZONE_OPEN_CLOSED
                                holder.openIcon.setImageResource(R.drawable.ic_porta_chiusa);
                                holder.openIcon.setVisibility(View.VISIBLE);
                                break;
                            case 1: //ZONE_OPEN_OPEN
                                holder.openIcon.setImageResource(R.drawable.ic_porta_aperta);
                                holder.openIcon.setVisibility(View.VISIBLE);
                                break;
                            case 2: //ZONE_OPEN_SABOTAGED
                            case 3: //ZONE_OPEN_MASKED
                                holder.openIcon.setImageResource(R.drawable.ic_warning);
                                holder.openIcon.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else {
                        holder.openIcon.setImageResource(R.drawable.ic_porta_aperta);
                        holder.openIcon.setVisibility(View.INVISIBLE);
                    }

                    // active status icon
                    if(((PanelConfig.Zone) zones.get(position)).active != null) {
                        // An active value of 1 shows the red closed lock and 0 the green open
                        // lock; other values leave the icon as it was.
                        if (((PanelConfig.Zone) zones.get(position)).active == 1) {
                            holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_rosso_chiuso);
                            holder.armedIcon.setVisibility(View.VISIBLE);
                        } else if (((PanelConfig.Zone) zones.get(position)).active == 0) {
                            holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_verde_aperto);
                            holder.armedIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_rosso_chiuso);
                        holder.armedIcon.setVisibility(View.INVISIBLE);
                    }

                    // enabled status icon
                    holder.enableIcon.setImageResource(R.drawable.ic_stato_zona_chiuso);
                    holder.enableIcon.setVisibility(View.VISIBLE);
                    holder.openIcon.setVisibility(View.VISIBLE);
                } else { // zone not enabled
                    // In a disabled zone only the enable icon stays visible; the open and armed
                    // icons are hidden.
                    holder.openIcon.setVisibility(View.INVISIBLE);
                    holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_verde_aperto);
                    holder.armedIcon.setVisibility(View.INVISIBLE);
                    holder.enableIcon.setImageResource(R.drawable.ic_stato_zona_aperto);
                    holder.enableIcon.setVisibility(View.VISIBLE);
                }
                // status text
                if(((PanelConfig.Zone) zones.get(position)).open != null) {
                    // When open is null or outside 0..3 the status text stays empty, as cleared
                    // above.
                    switch (((PanelConfig.Zone) zones.get(position)).open) {
                        // Closed and open both count as a normal state, so both show the same OK
                        // text.
                        case 0: //ZONE_OPEN_CLOSED
                        case 1: //ZONE_OPEN_OPEN
                            holder.statusText.setText(getString(R.string.status_ok));
                            break;
                        case 2: //ZONE_OPEN_SABOTAGED
                        case 3: //ZONE_OPEN_MASKED
                            // Sabotaged (2) and masked (3) share the red text color and differ
                            // only in their message.
                            holder.statusText.setTextColor(getResources().getColor(R.color.status_light_red));
                            if (((PanelConfig.Zone) zones.get(position)).open == 2) {
                                holder.statusText.setText(getString(R.string.status_sabotaged));
                            } else {
                                holder.statusText.setText(getString(R.string.status_masked));
                            }
                            break;
                    }
                }
            }

            // The tag is rewritten on every bind, so a recycled view always carries its current
            // position for onListItemClick.
            holder.enableIcon.setTag(position);
            return convertView;
        }

        /**
         * Caches the six child views of one row so rebinding needs no view lookups.
         */
        class ViewHolder {
            ImageView openIcon;
            ImageView armedIcon;
            ImageView enableIcon;
            TextView nameText;
            TextView statusText;
            TextView typeText;
        }
    }

    /**
     * Because zoneAdapter.zones is the list that deviceData.zones held at the last onResume,
     * removing a matching entry here also removes the zone from the shared store.
     */
    public void removeZone(int zoneIndex) {
        PanelConfig.Zone mod = TaskFragment.deviceData.getZoneFromIndex(zoneIndex);
        for(int c=0;c<zoneAdapter.zones.size();++c) {
            if(((PanelConfig.Zone)zoneAdapter.zones.get(c)).index == zoneIndex) {
                zoneAdapter.zones.remove(c);
            }
        }
        // Redraws the list after the removal so the row disappears from the screen.
        zoneAdapter.notifyDataSetChanged();
    }
    /**
     * Asks the host to refresh zones first. It then puts the object returned by getZoneFromIndex
     * into every row whose index matches, so the row shows that object's current values.
     */
    public void updateZone(int zoneIndex) {
        listener.refreshZones();
        PanelConfig.Zone mod = TaskFragment.deviceData.getZoneFromIndex(zoneIndex);
        for(int c=0;c<zoneAdapter.zones.size();++c) {
            if(((PanelConfig.Zone)zoneAdapter.zones.get(c)).index == zoneIndex) {
                zoneAdapter.zones.set(c, mod);
            }
        }
        zoneAdapter.notifyDataSetChanged();
    }
    /**
     * Does nothing while the fragment is not added to an activity.
     */
    public void refreshList() {
        if(!isAdded())
            return;
        Collections.sort(TaskFragment.deviceData.zones, new Comparator<PanelConfig.Zone>() {
            @Override
            public int compare(PanelConfig.Zone m1, PanelConfig.Zone m2) {
                return m1.index-m2.index;
            }
        });
        // Redraws the rows from the re-sorted list before asking the host to refresh zone data.
        zoneAdapter.notifyDataSetChanged();
        listener.refreshZones();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the context is not an Activity, listener stays unset.
        if (context instanceof Activity){
            Activity activity = (Activity) context;

            // This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception.
            try {
                listener = (OnZonesListListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnZonesListListener");
            }

        }
    }
}
