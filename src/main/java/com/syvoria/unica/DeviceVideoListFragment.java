/*
 * Shows the video devices of the chosen cloud account as a list and lets the user link alarm zones
 * to camera channels. loadDevices turns the account's device list into DeviceRow entries: one per
 * device, plus one per channel for the multi-channel device that is expanded. It then drops stored
 * mappings whose device is no longer listed. Tapping a header row toggles which device is
 * expanded, while tapping a channel or single-channel row opens a checkbox dialog of zones whose
 * buttons write through updateZoneMapping into the shared
 * TaskFragment.videoConfig.zone_video_mapping_array. The zones list must be filled before
 * loadDevices runs, because each row's zone names are looked up from it.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.video.openapi.entity.DeviceDetailListData;
import com.syvoria.proto.CloudRequest.VideoConfig.ZoneVideoMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lists the video devices of the selected account, expands one multi-channel device at a time into
 * its channels, and edits TaskFragment.videoConfig.zone_video_mapping_array with a zone check dialog.
 */
public class DeviceVideoListFragment extends ListFragment {

    /**
     * ZonesFragment.ZoneItem entries from ZonesFragment.getZoneItems(); the row zone-name text and
     * the dialog's choices both come from here, matched to mappings by index and type.
     */
    ArrayList zones = new ArrayList<>();
    /**
     * Serial of the multi-channel device whose channels are shown; an empty string means no device
     * is expanded.
     */
    String selectedDeviceSn;
    /**
     * Index into TaskFragment.cloudRequester's account list, read from the "selectedAccount"
     * argument, with -1 when the argument is absent.
     */
    public int selectedAccount;

    /**
     * DeviceRow objects in display order. The list is created once and refilled in place by
     * loadDevices, so the adapter, which holds this same list, sees each rebuild.
     */
    private List rows;
    DeviceListAdapter adapter;

    /**
     * EmptyMarker handed to the zone dialog's adapter; its constructor keeps nothing from the
     * list, and isEmpty reports true in every case.
     */
    private class ZoneListHolder implements EmptyMarker
    {
        ZoneListHolder(ArrayList list)
        {

        }

        public boolean isEmpty() {
            return true;
        }

    }

    /**
     * One list line: a device or, when isChannel is set, a channel of the expanded device.
     */
    private class DeviceRow {
        public int iconRes;  // Type of device
        public String subtitle;  // Device model name, or parent device name for channels
        public String name;  // Name of the video device or channel
        public String deviceSn; // Video device serial Number
        /**
         * Empty for a device with more than one channel, which makes the row an expand/collapse
         * header; "0" for a single-channel device; the channel's own id for a channel row. Callers
         * branch on the empty case before parsing it as an integer.
         */
        public String channelId;
        /**
         * Number of channels reported for the device; channel rows are given 1.
         */
        public int channelCount;
        public boolean isChannel;
        public boolean expanded;
        /**
         * Set from whether zoneNames is non-empty each time the names are recomputed.
         */
        public boolean hasZones;
        public String zoneNames;
    }

    /**
     * Binds DeviceRow entries to R.layout.video_device_list_item rows and reuses each row's views
     * through a ViewHolder stored as the view tag.
     */
    private class DeviceListAdapter extends ArrayAdapter {
        Context context;
        List items;

        int layoutResId;

        public DeviceListAdapter(Context context, int layoutResourceId, List items) {
            super(context, layoutResourceId, items);
            this.layoutResId= layoutResourceId;
            this.context= context;
            this.items= items;

        }

        @Override
        public int getCount() {
            // Counts the shared rows list directly, so after loadDevices refills it the next
            // layout pass shows the new size.
            return items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View row=convertView;
            ViewHolder holder;
            // Only a freshly inflated row looks up its child views; recycled rows take them from
            // the tag set below.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);

                holder = new ViewHolder();
                holder.lineLayout = (LinearLayout) row.findViewById(R.id.list_item);
                holder.divider = (View)row.findViewById(R.id.device_divider);
                holder.indentLine = (View)row.findViewById(R.id.line_indent);
                holder.imageLabel = (ImageView) row.findViewById(R.id.imageLabel);
                holder.firstLine = (TextView) row.findViewById(R.id.firstLine);
                holder.secondLine = (TextView) row.findViewById(R.id.secondLine);
                holder.thirdLine = (TextView) row.findViewById(R.id.thirdLine);
                holder.camSelectIcon = (ImageView) row.findViewById(R.id.cam_sel);
                holder.arrowIcon = (ImageView) row.findViewById(R.id.imageArrow);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DeviceRow drow = (DeviceRow) items.get(position);

            // Channel rows are indented and hide the subtitle and divider, while device rows show
            // the divider and the model name as subtitle. Both branches set every view they touch,
            // since a recycled row may have been the other kind.
            if (drow.isChannel) {
                holder.lineLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                holder.divider.setVisibility(View.INVISIBLE);
                holder.indentLine.setVisibility(View.VISIBLE);
                holder.secondLine.setVisibility(View.GONE);
            }
            else {
                holder.lineLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                holder.divider.setVisibility(View.VISIBLE);
                holder.indentLine.setVisibility(View.GONE);
                holder.secondLine.setVisibility(View.VISIBLE);
                holder.secondLine.setText(drow.subtitle);
            }

            // A header row for a multi-channel device shows no zones, only an arrow whose image
            // follows the expanded flag. Any other row shows its zone names, or shows the noZones
            // text with the selection icon hidden when there are none.
            if (drow.channelId.isEmpty()) {
                holder.camSelectIcon.setVisibility(View.INVISIBLE);
                holder.thirdLine.setText("");
                if (drow.expanded) holder.arrowIcon.setImageResource(R.drawable.ic_expand_arrow_top);
                else holder.arrowIcon.setImageResource(R.drawable.ic_expand_arrow);
            }
            else {
                if (drow.zoneNames.isEmpty()) {
                    holder.thirdLine.setText(R.string.noZones);
                    holder.camSelectIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.thirdLine.setText(drow.zoneNames);
                    holder.camSelectIcon.setVisibility(View.VISIBLE);
                }
            }
            holder.firstLine.setText(drow.name);
            holder.imageLabel.setImageResource(drow.iconRes);

            return row;
        }

        /**
         * Cached child views of one row, so getView need not search the layout again on reuse.
         */
        class ViewHolder {
            LinearLayout lineLayout;
            View divider;
            View indentLine;
            ImageView imageLabel;
            TextView firstLine;
            TextView secondLine;
            TextView thirdLine;
            ImageView camSelectIcon;
            ImageView arrowIcon;
        }
    }

    /**
     * One line of the zone dialog: a zone's description, id and type, with a checkbox state that
     * the dialog edits and the buttons later write to the mapping array.
     */
    public class ZoneCheckItem {
        private Boolean checked;
        private String zoneName;
        private int zoneId;
        private String zoneType;
        Boolean isChecked() {return checked;}
        int getZoneId() { return zoneId; }
        String getName() {return zoneName;}
        String getType() {return zoneType;}

        void setChecked(Boolean state)
        {
            checked = state;
        }

        public ZoneCheckItem(String name, int id, String type, Boolean state)
        {
            zoneName = name;
            zoneId = id;
            zoneType = type;
            checked = state;
        }
    }

    /**
     * Item taps in the zone dialog do nothing; a zone is toggled only through its checkbox.
     */
    private static void onDialogIgnored(DialogInterface dialog, int which) { }

    /**
     * Feeds the ZoneCheckItem list to the zone dialog as R.layout.zones_check_item rows.
     */
    private class ZoneCheckAdapter extends BaseAdapter
    {
        private ArrayList items;
        private Context context;
        private EmptyMarker listener;

        ZoneCheckAdapter(ArrayList items, Context context, EmptyMarker listener)
        {
            this.items = items;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v;
            if (convertView == null)
            {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v =  Objects.requireNonNull(vi).inflate(R.layout.zones_check_item, null);
            }
            else
            {
                v =  convertView;
            }

            TextView title = v.findViewById(R.id.zoneTitle);
            title.setText(((ZoneCheckItem)items.get(position)).getName());
            TextView itemType = v.findViewById(R.id.zoneType);
            // Type label: "RF" shows the RF-sensor text, "ipc" shows the IP-camera text in lower
            // case, and any other type shows the wired-zone text.
            if (((ZoneCheckItem)items.get(position)).getType().equals("RF"))
                itemType.setText(R.string.rfSensor);
            else if (((ZoneCheckItem)items.get(position)).getType().equals("ipc"))  // lowercase for IP cams
                itemType.setText(getString(R.string.barIPCameras).toLowerCase());
            else
                itemType.setText(R.string.wiredZone);

            CheckBox chkBox = v.findViewById(R.id.chkbox);
            chkBox.setChecked(((ZoneCheckItem)items.get(position)).isChecked());
            // A new listener is set on every bind, so a recycled checkbox flips the ZoneCheckItem
            // at its current position. Only the item changes here, not the mapping array.
            chkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((ZoneCheckItem)items.get(position)).setChecked(!((ZoneCheckItem)items.get(position)).isChecked());
                }
            });

            return v;
        }
    }

    /**
     * OK button: passes every listed item's checkbox state to updateZoneMapping, which adds a
     * mapping for a newly checked zone and removes one for an unchecked zone, then recomputes
     * every row's zone text. For example, unchecking zone 2 and checking zone 5 on channel 1 of a
     * device removes the zone-2 mapping for that channel and adds one for zone 5.
     */
    private void applyZoneSelection(final ArrayList checkList, String sn, String chn, DialogInterface dialog, int which)
    {
        int t = checkList.size();

        for (int i = 0; i < t; i++) {
            updateZoneMapping(((ZoneCheckItem)checkList.get(i)).isChecked(), ((ZoneCheckItem)checkList.get(i)).getZoneId(),
                    ((ZoneCheckItem)checkList.get(i)).getType(), sn, chn);
        }
        refreshZoneNames();  // update channel's zone list with selection
        adapter.notifyDataSetInvalidated();  // force list refresh
    }

    /**
     * Clear button: unchecks and unmaps every zone listed in the dialog for this serial and
     * channel. Zones left out of the dialog because another camera holds them keep their mappings.
     */
    private void clearZoneSelection(final ArrayList checkList, String sn, String chn, DialogInterface dialog, int which)
    {
        int t = checkList.size();

        for (int i = 0; i < t; i++) {
            ((ZoneCheckItem)checkList.get(i)).setChecked(false);  // uncheck items
            updateZoneMapping(false, ((ZoneCheckItem)checkList.get(i)).getZoneId(),
                    ((ZoneCheckItem)checkList.get(i)).getType(), sn, chn);
        }
        refreshZoneNames();  // update channel's zone list with selection
        adapter.notifyDataSetInvalidated();  // force list refresh
    }

    /**
     * Builds the comma-separated descriptions of zones mapped to this serial and channel, in
     * mapping-array order. Each matching mapping adds the first zone with the same index and type,
     * and a mapping whose zone isn't in zones adds nothing. Matching mappings for zones "Front"
     * and "Hall" give "Front,Hall"; no matches give an empty string.
     */
    private String getAssignedZoneNames(String sn, int chn)
    {
        int t;
        StringBuilder names = new StringBuilder();

        t = TaskFragment.videoConfig.zone_video_mapping_array.size();

        for (int i = 0; i < t; i++) {
            ZoneVideoMapping  mapping = TaskFragment.videoConfig.zone_video_mapping_array.get(i);
            // Mappings without a device serial are skipped, so the equals call below always has a
            // receiver.
            if (mapping.video_device_sn != null) {
                if (mapping.video_device_sn.equals(sn) &&
                        mapping.video_channel_id == chn) {
                    // this mapping corresponds to the current device and channel.. scan for zones
                    int n = zones.size();
                    for (int j = 0; j < n; j++) {
                        ZonesFragment.ZoneItem item = (ZonesFragment.ZoneItem) zones.get(j);
                        if (item.index == mapping.zone_id &&
                                item.type.equals(mapping.zone_type)) {  // zone found, add its description to the list on the right
                            if (names.length() != 0) names.append(",");  // insert comma before next item
                            names.append(item.desc);
                            break;
                        }
                    }
                }
            }
        }
        return names.toString();
    }

    /**
     * Recomputes zone names for every row that has a channel id; header rows of multi-channel
     * devices are skipped because their id is empty and not a number.
     */
    private void refreshZoneNames()
    {
        if (rows == null) return;
        for (Object rowObj : rows) {
            DeviceRow row = (DeviceRow) rowObj;
            if (!row.channelId.equals("")) {
                row.zoneNames = getAssignedZoneNames(row.deviceSn, Integer.parseInt(row.channelId));
                row.hasZones = !row.zoneNames.isEmpty();
            }
        }
    }

    // Map or unmap a zone to a given camera's SN or channel #
    static void updateZoneMapping(boolean set, Integer id, String type, String sn, String chn)
    {
        // When searching for an existing mapping, an empty sn or chn matches any serial or
        // channel. A new mapping is added only when set is true and none matched; an existing one
        // is removed only when set is false. The loop breaks right after a removal, so iteration
        // never continues over the changed list.
        boolean isMapped = false;

        for (ZoneVideoMapping mapping : TaskFragment.videoConfig.zone_video_mapping_array) {
            if (id.equals(mapping.zone_id) &&
                    type.equals(mapping.zone_type) &&
                    (sn.isEmpty() || sn.equals(mapping.video_device_sn)) &&  // found the mapping
                    (chn.isEmpty() || String.valueOf(mapping.video_channel_id).equals(chn))) {  // found the mapping
                isMapped = true;
                if (!set) {  // this mapping exists but was unchecked
                    TaskFragment.videoConfig.zone_video_mapping_array.remove(mapping);
                }
                break;
            }
        }

        if (!isMapped && set) {
            // this zone was checked but did not exist in the zone_video_mapping_array.. add it
            ZoneVideoMapping zoneVideoMapping = new ZoneVideoMapping();
            zoneVideoMapping.video_device_sn = sn;
            zoneVideoMapping.video_channel_id = Integer.parseInt(chn);
            zoneVideoMapping.zone_id = id;
            zoneVideoMapping.zone_type = type;

            TaskFragment.videoConfig.zone_video_mapping_array.add(zoneVideoMapping);
        }
    }

    /** Called when Back leaves the zone's camera list: the rows built for it go; loadDevices builds them again. */
    public void releaseResources() {
        // Records the selected account's e-mail and hands control to the host before the rows are
        // emptied.
        onAccountSelected();
        if (rows != null) rows.clear();
    }

    private void loadDevices() {

        int d, i;

        // Refilling the existing list keeps the adapter bound to it across rebuilds.
        if (rows == null) rows = new ArrayList<>();
        rows.clear();

        for (DeviceDetailListData.ResponseData.DeviceListBean info : TaskFragment.cloudRequester.getDeviceList(selectedAccount)) {

            DeviceRow row = new DeviceRow();
            row.name = info.name;
            row.subtitle = TaskFragment.cloudRequester.getDeviceModelName(info.deviceModel);
            row.iconRes = TaskFragment.cloudRequester.getDeviceImage(info.deviceModel);
            row.deviceSn = info.deviceId;
            // single-channel camera: use channel 0
            row.channelCount = info.channels.size();
            // A device with more than one channel gets an empty id and becomes an expandable
            // header.
            row.channelId = row.channelCount > 1 ? "" : "0";
            row.isChannel = false;
            row.expanded = false;
            // Header rows also look up channel 0 here; refreshZoneNames later skips them.
            row.zoneNames = getAssignedZoneNames(row.deviceSn, 0);
            row.hasZones = !row.zoneNames.isEmpty();
            rows.add(row);

            if (info.channels.size() > 1) {

                DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean channel;
                // Adding channel info that belongs to NVRs
                if (info.deviceId.equals(selectedDeviceSn)) {
                    // Channel rows are added only for the device whose serial equals
                    // selectedDeviceSn, directly after that device's own row.
                    for (i=0; i < info.channels.size(); i++) {
                        channel = info.channels.get(i);
                        DeviceRow channelRow = new DeviceRow();
                        channelRow.name = channel.channelName;
                        channelRow.subtitle = info.name;
                        // Every channel row uses the "generic" device image.
                        channelRow.iconRes = TaskFragment.cloudRequester.getDeviceImage("generic");
                        channelRow.deviceSn = info.deviceId;
                        channelRow.channelId = channel.channelId;
                        channelRow.isChannel = true;
                        channelRow.channelCount = 1;
                        // The zone lookup uses the channel's own id, as refreshZoneNames and the
                        // stored mappings do.
                        channelRow.zoneNames = getAssignedZoneNames(row.deviceSn, Integer.parseInt(channelRow.channelId));
                        channelRow.hasZones = !channelRow.zoneNames.isEmpty();
                        rows.add(channelRow);
                    }
                }
            }
        }

        // Eliminate lingering pre-assigned cams
        for (i = TaskFragment.videoConfig.zone_video_mapping_array.size() - 1; i >= 0; i--) {
            // The array is walked from the end so that removing index i doesn't shift entries
            // still to be checked. A mapping survives only if its serial equals the serial of some
            // device row, channel rows aside. With devices A and B listed, a mapping to C is
            // removed, while mappings to A on any channel stay.
            ZoneVideoMapping mapped = TaskFragment.videoConfig.zone_video_mapping_array.get(i);
            boolean found = false;
            for (d = 0; d < rows.size(); d++) {
                DeviceRow rowInfo = (DeviceRow) rows.get(d);
                if (!rowInfo.isChannel && rowInfo.deviceSn.equals(mapped.video_device_sn)) {
                    found = true;
                    break;
                }
            }
            if (!found) TaskFragment.videoConfig.zone_video_mapping_array.remove(i);
        }
    }

    /**
     * Implemented by the host Activity; onNextStep receives TaskFragment.connectedDeviceId once an
     * account is chosen.
     */
    public interface OnDeviceVideoListListener {
        void onNextStep(int id);
    }
    private OnDeviceVideoListListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement OnDeviceVideoListListener; otherwise attaching fails
        // with a ClassCastException that names the activity.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                this.listener = (OnDeviceVideoListListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnDeviceVideoListListener");
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedAccount = bundle.getInt("selectedAccount", -1);
        }
        // No device is expanded when the screen is first built.
        selectedDeviceSn = "";
        // zones must be set before loadDevices, whose zone-name lookups scan it.
        zones = ZonesFragment.getZoneItems();

        loadDevices();

        // The adapter receives the rows list that loadDevices just created, so this must follow
        // that call.
        adapter = new DeviceListAdapter(getActivity(), R.layout.video_device_list_item, rows);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_device_list_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks this list as the current screen in TaskFragment.
        TaskFragment.currentScreen = Screen.ZONE_DEVICE_VIDEO_LIST;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // A row with an empty channel id is a multi-channel header. Tapping the expanded device
        // collapses it, and tapping another device expands that one instead. With selectedDeviceSn
        // "", a tap on device A sets it to A, and a second tap on A sets it back to "".
        if (((DeviceRow) rows.get(position)).channelId.isEmpty()) {
            selectedDeviceSn = (selectedDeviceSn.length() > 0 && selectedDeviceSn.equals(((DeviceRow) rows.get(position)).deviceSn)) ? "" : ((DeviceRow) rows.get(position)).deviceSn;
            loadDevices();  // Rebuild adapter
            adapter.notifyDataSetChanged();  // inform about new list
        }
        else {  // Channel level
            // Any other row opens the zone dialog for its serial and channel; a single-channel
            // device uses channel "0".
            String sn = ((DeviceRow) rows.get(position)).deviceSn;
            String chn = ((DeviceRow) rows.get(position)).channelId;
            // Build the checked control list
            ArrayList checkList = new ArrayList<>();
            int t = zones.size();
            for (int i = 0; i < t; i++) {
                ZonesFragment.ZoneItem item = (ZonesFragment.ZoneItem) zones.get(i);
                // Zones mapped to a different camera or channel are left out; the rest start
                // checked when they are already mapped to this one.
                if (!isAlreadyAssigned(item.index, item.type, sn, chn))
                    checkList.add(new ZoneCheckItem(item.desc, item.index, item.type, isZoneMappedTo(item.index, item.type, sn, chn)));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Back and outside touches don't close the dialog, so it closes only through its
            // buttons. Cancel leaves the mapping array untouched, even though checkbox changes
            // remain in checkList.
            builder.setCancelable(false);
            builder.setTitle(R.string.zonesSelection);
            builder.setAdapter(new ZoneCheckAdapter(checkList, getActivity(), new ZoneListHolder(checkList)),
                    (dialog, which) -> onDialogIgnored(dialog, which));
            builder.setPositiveButton(R.string.ok,
                    (dialog, which) -> applyZoneSelection(checkList, sn, chn, dialog, which));
            builder.setNeutralButton(R.string.clear,
                    (dialog, which) -> clearZoneSelection(checkList, sn, chn, dialog, which));
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog dialog = builder.create();
            // getListView is reached through the created dialog, so this sits between create() and
            // show().
            dialog.getListView().setDividerHeight(1);
            dialog.show();
        }
    }

    /**
     * True when a mapping with non-null fields links exactly this zone id and type to this serial
     * and channel. The channel is compared as text, so chn "1" matches stored channel 1.
     */
    boolean isZoneMappedTo(Integer id, String type, String sn, String chn) {
        for (ZoneVideoMapping mapping : TaskFragment.videoConfig.zone_video_mapping_array) {
            if (mapping.zone_id != null && mapping.zone_type != null && mapping.video_device_sn != null && mapping.video_channel_id != null &&
                    mapping.zone_id.equals(id) &&
                    mapping.zone_type.equals(type) &&
                    mapping.video_device_sn.equals(sn) &&
                    String.valueOf(mapping.video_channel_id).equals(chn)) return true;
        }
        return false;
    }

    /**
     * True when the same zone id and type are mapped to a different serial or a different channel,
     * so another camera already holds the zone. If zone 3 of type RF maps to channel 1 of a
     * device, editing channel 2 of that device returns true for zone 3.
     */
    boolean isAlreadyAssigned(Integer id, String type, String sn, String chn)
    {
        for (ZoneVideoMapping mapping : TaskFragment.videoConfig.zone_video_mapping_array) {
            if (id.equals(mapping.zone_id) &&
                    type.equals(mapping.zone_type) &&
                    (!sn.equals(mapping.video_device_sn) || !chn.equals(String.valueOf(mapping.video_channel_id)))) return true;
        }
        return false;
    }

    /**
     * Copies the e-mail of the account at selectedAccount into the video config, then passes
     * TaskFragment.connectedDeviceId to the host.
     */
    public void onAccountSelected() {
        TaskFragment.videoConfig.master_video_account = TaskFragment.cloudRequester.accounts.get(selectedAccount).email;
        listener.onNextStep(TaskFragment.connectedDeviceId);
    }

}
