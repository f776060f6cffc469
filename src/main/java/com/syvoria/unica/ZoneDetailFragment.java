/*
 * Shows and edits the settings of one device held in TaskFragment.deviceData, chosen by the pair
 * deviceType and zoneIndex. onCreate restores that pair from saved state or fragment arguments,
 * and onResume calls update. update copies the device's values into the fields, then shows, hides
 * and fills each row depending on whether its field is null, and attaches a listener to each
 * visible row. Most listeners send a SystemConfig holding one device entry with the index and only
 * the changed value through Connect.createAndSendJson; the enable toggle for zones and RF devices
 * calls TaskFragment.connection.sendMessageToPanel instead. The host activity must implement
 * DetailListener, and the static flag Connect.requestSent is cleared on create and on close and
 * read on detach.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syvoria.common.CheckBoxCustomView;
import com.syvoria.common.EditPasswordCustomView;
import com.syvoria.common.EditTextCustomView;
import com.syvoria.common.MultiSelectCustomView;
import com.syvoria.common.SingleSelectCustomView;
import com.syvoria.common.TextViewToMultipleSelection;
import com.syvoria.common.TimeoutProgressDialog;
import com.syvoria.proto.PanelConfig;
import com.syvoria.proto.SystemConfig;

import java.util.ArrayList;

/**
 * Detail page for one configurable device: a wired zone, an IP camera, an RF device, an HS485
 * device or an RS485 device. deviceType picks which of the fields below get filled and which rows
 * are shown. A field left null after update hides its row.
 */
public class ZoneDetailFragment extends Fragment {

    /**
     * Host activity cast in onAttach. close and update call it directly with no null check, so
     * they are meant to run only while the fragment is attached to an activity that implements
     * DetailListener.
     */
    private DetailListener listener;
    /**
     * Set to true when the signal test row is tapped. update reads it on every redraw to start or
     * stop the spinner animation, so a redraw that happens while a test is under way keeps the
     * spinner turning instead of resetting it.
     */
    boolean testRunning = false;
    /**
     * Index of the device within its list in TaskFragment.deviceData. It is saved under
     * "curr_zone", filtered against in update, and written into every outgoing SystemConfig entry
     * and panel message.
     */
    public int zoneIndex = -1;
    /**
     * Compared in update against "zone", "ipc", "rfdev", "hs485" and "rs485" to pick which device
     * list to read and which config list to write. It is saved under "curr_dev", and update
     * ignores calls whose type does not match it exactly.
     */
    public String deviceType = "";

    /**
     * Parallel arrays for the zone mode row: modeNames[i] is the label shown for modeValues[i].
     * Both are chosen in update's zone branch from the zone's hardware type, its func and the
     * panel model, and the mode row stays hidden while modeNames is null.
     */
    String[] modeNames;
    String[] modeValues;
    /**
     * Option values for the zone delay row; a tap at position p stores and sends delayValues[p].
     */
    int[] delayValues;

    /**
     * Labels and values for the bypassable choice, shared by the zone or RF bypassable row and the
     * main and aux bypassable rows. The same index must address both arrays.
     */
    String[] bypassableNames;
    String[] bypassableValues;

    /**
     * Labels and values for the function row. Zones use the first pair of tables and IP cameras
     * the second, so a given index can mean a different function on each kind of device.
     */
    String[] funcNames;
    String[] funcValues;

    /**
     * Set only for RF types listed in update's sensitivity switch. For any other type they stay
     * null, which keeps the PIR sensitivity row hidden and also hides the PIR section.
     */
    String[] pirSensNames;
    String[] pirSensValues;

    /**
     * Filled by the same switch as the PIR tables; the microwave sensitivity row needs
     * mwSensValues to be non-null before it is shown.
     */
    String[] mwSensNames;
    String[] mwSensValues;

    /**
     * Inertial sensitivity labels and values, loaded for every device type; the row itself appears
     * only when inertSens is set.
     */
    String[] inertSensNames;
    String[] inertSensValues;

    /**
     * Labels and values for the alarm limit row. The row's text is taken from alarmLimitNames at
     * the index returned for the current alarms value, and a tap stores alarmLimitValues at the
     * chosen position.
     */
    String[] alarmLimitNames;
    String[] alarmLimitValues;

    /**
     * Partition numbering passed with TaskFragment.deviceData.partitions to buildCheckedItems for
     * every partition multi-select row. RF devices use the RF table, every other type uses the
     * zone table.
     */
    int[] partitionsValues;


    /**
     * Per-device values copied from TaskFragment.deviceData on each update. A value of null means
     * the device has no such setting, and the matching row is hidden. Checkbox flags use 1 for on
     * and any other value for off.
     */
    String description = null;
    String ip = null;
    String user = null;
    String password = null;
    String serialNumber = null;
    Integer enabled = null;
    String position = null;
    /**
     * Indexes looked up as both zones and outputs when building the expansion position text; only
     * RF and RS485 devices fill it.
     */
    ArrayList positionList = null;
    String mode = null;
    Integer delay = null;
    Integer shutPulse = null;
    Integer shutReset = null;
    Integer inertPulse = null;
    Integer inertInt = null;
    /**
     * Partition indexes for the assigned partitions row. Elements are read as ints in
     * joinPartitionNames, so the list must hold Integer values.
     */
    ArrayList partitionsList = null;
    String alarms = null;
    String bypassable = null;
    String func = null;
    Integer delayed = null;
    Integer indoor = null;
    Integer path = null;
    String extraText = null;
    /**
     * Partition indexes for the visible partitions row, filled for RF, HS485 and RS485 devices.
     */
    ArrayList visiblePartitions = null;
    /**
     * RF device indexes linked to a REP device; each one is looked up with getRfDevFromIndex to
     * build the linked-device text.
     */
    ArrayList repDevList = null;
    Integer enRepRec = null;
    String pirSens = null;
    /**
     * Signal test result for RF devices. update uses it as the layout weight of the level bar and
     * to pick the text and colour band.
     */
    Integer testResult = null;
    /**
     * Stored 1-based: the selector shows option pirPulse - 1, and a tap at position p stores p +
     * 1.
     */
    Integer pirPulse = null;
    Integer mwEnabled = null;
    String mwSens = null;
    Integer mwPulse = null;
    ArrayList mainPartitions = null;
    ArrayList auxPartitions = null;
    Integer mainEnabled = null;
    Integer mainDelayed = null;
    Integer mainIndoor = null;
    String mainBypassable = null;
    String inertSens = null;
    Integer auxEnabled = null;
    Integer auxDelayed = null;
    String auxBypassable = null;
    /**
     * RF shutter values, kept apart from the zone fields shutPulse and shutReset because they use
     * a different option table and a different row.
     */
    Integer shutterPulse = null;
    Integer shutterReset = null;
    Integer camera = null;
    Integer privacy = null;
    Integer antimask = null;
    Integer speakerOnAlarm = null;
    Integer flashOnAlarm = null;
    Integer motDect = null;
    Integer smartMotDect = null;
    Integer ivsDect = null;
    Integer evLostConn = null;
    Integer antirem = null;
    Integer pirImmun = null;

    public ZoneDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Callbacks into the host activity. update clears the message area with showMessage(""), the
     * enable toggle calls startCommand before sending, RF redraws call refreshRfDev, the
     * anti-removal toggle uses waitForResponse, and close uses goBack.
     */
    public interface DetailListener {
        void showMessage(String message);
        /**
         * The anti-removal toggle passes an empty confirmCommand, 0 for timeoutInSec, no dialog
         * and an openDelay of 40000, and relies on the listener's onTimeout to redraw the page.
         */
        void waitForResponse(String confirmCommand, int timeoutInSec, boolean showDialog, long openDelay, TimeoutProgressDialog.TimeoutListener listener);
        void startCommand();
        void refreshRfDev();
        void goBack();
    }

    @Override
    public void onAttach(Context context) {
        // If the context is not an Activity, listener stays null, and later calls to update or
        // close would fail on it.
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                // The cast fails fast at attach time with a ClassCastException, rather than at the
                // first callback.
                listener = (DetailListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnUserDetailEventListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the flag here means onDetach sends a sync only when some request set it after
        // this page was created.
        Connect.requestSent = false;
        // Saved state is used first, then the fragment arguments. If both are null, zoneIndex and
        // deviceType keep their defaults, and update shows nothing useful for that pair.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
            if (savedInstanceState == null) {
                return;
            }
        }
        // A missing "curr_zone" key gives 0 here, not the field default of -1; a missing
        // "curr_dev" gives "", which matches none of the device branches in update.
        zoneIndex = savedInstanceState.getInt("curr_zone", 0);
        deviceType = savedInstanceState.getString("curr_dev", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as Fragment requires. The rows are filled
        // later by update, which finds them through the activity's decor view when it is given no
        // view.
        View detailLayout = inflater.inflate(R.layout.zone_detail_fragment, container, false);

        return detailLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * The page is rebuilt from TaskFragment on every resume. An index of -1 is still accepted by
     * update's own zoneIndex check, because only index >= 0 is compared.
     */
    @Override
    public void onResume() {
        // TaskFragment.currentScreen is set before the redraw, so it already names this screen
        // while update runs.
        super.onResume();
        TaskFragment.currentScreen = Screen.ZONE_DETAIL;
        // Passing deviceType and zoneIndex as the filter values always matches this page, so the
        // redraw goes ahead whenever the fragment is added.
        update(null, deviceType, zoneIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the ones read in onCreate, so a recreated fragment reopens on the same
        // device.
        outState.putInt("curr_zone", zoneIndex);
        outState.putString("curr_dev", deviceType);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // When leaving an RF device page after Connect.requestSent was set elsewhere, this asks
        // the panel to "sync" that device. The flag is then reset so the sync is sent only once.
        if (Connect.requestSent && deviceType.equals("rfdev")) {
            // A fresh SystemConfig carrying only one RF entry with the index and cmd "sync", so no
            // setting values are sent along with the command.
            SystemConfig systemConfig = new SystemConfig();
            SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
            inDevice.index = zoneIndex;
            inDevice.cmd = "sync";
            systemConfig.rfDev = new ArrayList<>();
            systemConfig.rfDev.add(inDevice);
            // false is passed here, while user edits pass true. The meaning of that flag lives in
            // Connect.createAndSendJson.
            Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), false);
            Connect.requestSent = false;
        }
    }

    public void close(){
        // The message area is cleared even when the fragment is no longer added; navigation
        // happens only while it is added.
        listener.showMessage("");
        if(isAdded()) {
            // Clearing the flag before goBack means the onDetach that follows does not send a sync
            // for this device.
            Connect.requestSent = false;
            listener.goBack();
        }
    }

    /**
     * Linear search that returns the position of the first element equal to value, or -1 when
     * values is null or nothing matches. A null value also gives -1, because equals(null) is
     * false. Example: value "b" in {"a", "b", "b"} returns 1. The callers use the result directly
     * as an index into a names array of the same length.
     */
    public int indexOfValue(String value, String[] values){
        if(values!=null) {
            for (int x = 0; x < values.length; x++) {
                if (values[x].equals(value)) {
                    return x;
                }
            }
        }
        return -1;
    }


    /**
     * Redraws every row from the current TaskFragment state for this device. Callers may broadcast updates
     * for any device: pass a type and index, and the call is ignored unless they match this page.
     * An index below 0 means "any index of this type". If v is null, the activity's decor view is
     * searched for the rows.
     */
    public void update(View v, String type, int index){
        // Starts as the requested type. The IPC branch sets it to null and the RF, HS485 and RS485
        // branches replace it with the device's own hardware type, so the type row and the REP
        // section test the real hardware code, not the page kind.
        String hardwareType = type;
        // type must be non-null, since equals is called on it. Together with the index check this
        // lets callers broadcast a redraw for any device, and only the matching page reacts.
        if(!type.equals(deviceType)) {return;}
        if(index>=0) {
            if (index != zoneIndex) {
                return;
            }
        }
        // getResources and getString below need the fragment to be attached, so a page that has
        // been removed returns before doing any work.
        if(!isAdded()){
            return;
        }
        listener.showMessage("");
        // With no view given and no activity there is nowhere to search for the rows, so nothing
        // is drawn.
        if (v == null && getActivity() == null) {
            return;
        }
        // findViewById on the decor view searches the whole window, which works as long as the row
        // ids in this layout are unique in that window.
        View theLayout = (v != null) ? v : getActivity().getWindow().getDecorView();
        if(deviceType.equals("zone")){
            // Copies the zone's values into the fields. Fields that this branch does not set keep
            // their initial null, so the IPC-only and RF-only rows stay hidden on a zone page.
            PanelConfig.Zone inDevice = TaskFragment.deviceData.getZoneFromIndex(zoneIndex);
            description = inDevice.desc;
            enabled = inDevice.enabled;
            partitionsList = inDevice.partitionsList;
            alarms = inDevice.alarms;
            bypassable = inDevice.bypassable;
            delayed = inDevice.delayed;
            indoor = inDevice.indoor;
            path = inDevice.path;
            func = inDevice.func;
            position = inDevice.position;
            delay = inDevice.delay;
            mode = inDevice.mode;
            shutPulse = inDevice.shutPulse;
            shutReset = inDevice.shutReset;
            inertPulse = inDevice.inertPulse;
            inertInt = inDevice.inertInt;
            // The zone tables for partitions, delay and function are set before the mode switch,
            // which picks only the mode tables.
            partitionsValues = PanelConfig.ZONE_PARTITIONS_VALUES;
            delayValues = PanelConfig.ZONE_DELAY_VALUES;
            funcValues = PanelConfig.ZONE_FUNC_VALUES;
            funcNames = getResources().getStringArray(R.array.zoneFuncNames);
            if(inDevice.type!=null) {
                // ER2 and CMXW pick their mode table from func, EX8_1 and CMXE use a fixed table,
                // and NO_CFG sets none. On a page that never had a table, modeNames then stays
                // null and the mode row is hidden. Example: type "ER2" with func "burg" gets the
                // ER2 tables, while any other func gets the CMXE tables.
                switch (inDevice.type) {
                    case "ER2":
                    case "CMXW":
                        // With no func there is no basis for the choice, so no mode table is set
                        // and the mode row stays hidden.
                        if (func != null) {
                            if (func.equals("burg")) {
                                modeNames = getResources().getStringArray(R.array.zoneModeNamesEr2);
                                modeValues = PanelConfig.ZONE_MODE_VALUES_ER2_CMXW;
                            } else {
                                modeNames = getResources().getStringArray(R.array.zoneModeNamesCMXE);
                                modeValues = PanelConfig.ZONE_MODE_VALUES_CMXE;
                            }
                        }
                        break;
                    case "EX8_1":
                        modeNames = getResources().getStringArray(R.array.zoneModeNamesEx8);
                        modeValues = PanelConfig.ZONE_MODE_VALUES_EX8;
                        break;
                    case "CMXE":
                        modeNames = getResources().getStringArray(R.array.zoneModeNamesCMXE);
                        modeValues = PanelConfig.ZONE_MODE_VALUES_CMXE;
                        break;
                    case "NO_CFG":
                        break;
                    default:
                        if (func != null) {
                            // For the three listed panel models a burglary zone gets the Dogma
                            // table and any other func the EX8 table; for other models the default
                            // and "other" tables are used. The model is compared without a null
                            // check here.
                            if (TaskFragment.deviceData.model.equals("DG432") || TaskFragment.deviceData.model.equals("IC464") || TaskFragment.deviceData.model.equals("IC488")) {
                                if (func.equals("burg")) {
                                    modeNames = getResources().getStringArray(R.array.zoneModeNamesDefaultIconDogma);
                                    modeValues = PanelConfig.ZONE_MODE_VALUES_DEFAULT_ICON_DOGMA;
                                } else {
                                    modeNames = getResources().getStringArray(R.array.zoneModeNamesEx8);
                                    modeValues = PanelConfig.ZONE_MODE_VALUES_EX8;
                                }
                            } else {
                                if (func.equals("burg")) {
                                    modeNames = getResources().getStringArray(R.array.zoneModeNamesDefault);
                                    modeValues = PanelConfig.ZONE_MODE_VALUES_DEFAULT;
                                } else {
                                    modeNames = getResources().getStringArray(R.array.zoneModeNamesOther);
                                    modeValues = PanelConfig.VALUES_ZONE_MODE_OTHER;
                                }
                            }
                        }
                }
            }
        }else if(deviceType.equals("ipc")){
            // IP cameras fill the network, credential and detection fields, which only this branch
            // sets, so the rows for those settings appear only on a camera page.
            PanelConfig.IpcDevice inDevice = TaskFragment.deviceData.getIpcFromIndex(zoneIndex);
            description = inDevice.desc;;
            enabled = inDevice.enabled;
            ip = inDevice.ip;
            user = inDevice.us;
            password = inDevice.pw;
            serialNumber = inDevice.sn;
            func = inDevice.func;
            partitionsList = inDevice.partitionsList;
            alarms = inDevice.alarms;
            speakerOnAlarm = inDevice.speakerOnAlarm;
            flashOnAlarm = inDevice.flashOnAlarm;
            motDect = inDevice.motDect;
            smartMotDect = inDevice.smartMotDect;
            ivsDect = inDevice.ivsDect;
            evLostConn = inDevice.evLostConn;
            delayed = inDevice.delayed;
            indoor = inDevice.indoor;
            partitionsValues = PanelConfig.ZONE_PARTITIONS_VALUES;
            delayValues = PanelConfig.ZONE_DELAY_VALUES;
            funcValues = PanelConfig.ZONE_FUNC_VALUES2;
            funcNames = getResources().getStringArray(R.array.zoneFuncNames2);
            // Cleared so that the hardware type row stays hidden for cameras; the REP test below
            // then also fails for them.
            hardwareType = null;
        }else if(deviceType.equals("rfdev")){
            PanelConfig.RfDevice inDevice = TaskFragment.deviceData.getRfDevFromIndex(zoneIndex);
            // When the device is no longer in the list, the page closes itself instead of drawing
            // rows for it; close clears the sync flag, so onDetach sends nothing.
            if(inDevice == null){
                close();
                return;
            }
            description = inDevice.desc;
            enabled = inDevice.enabled;
            testResult = inDevice.testRes;
            partitionsList = inDevice.partitionsList;
            alarms = inDevice.alarms;
            bypassable = inDevice.bypassable;
            delayed = inDevice.delayed;
            indoor = inDevice.indoor;
            path = inDevice.path;
            hardwareType = inDevice.type;
            pirSens = inDevice.pirSens;
            pirPulse = inDevice.pirPulse;
            mwEnabled = inDevice.mwEnab;
            mwSens = inDevice.mwSens;
            mwPulse = inDevice.mwPulse;
            mainPartitions = inDevice.mainPartitions;
            auxPartitions = inDevice.auxPartitions;
            mainEnabled = inDevice.mainEnabled;
            mainDelayed = inDevice.mainDelayed;
            mainIndoor = inDevice.mainIndoor;
            mainBypassable = inDevice.mainBypassable;
            inertSens = inDevice.inerSens;
            auxEnabled = inDevice.auxEnabled;
            auxDelayed = inDevice.auxDelayed;
            auxBypassable = inDevice.auxBypassable;
            shutterPulse = inDevice.shutPulse;
            shutterReset = inDevice.shutReset;
            camera = inDevice.camera;
            privacy = inDevice.privacy;
            antimask = inDevice.antimask;
            antirem = inDevice.antirem;
            enRepRec = inDevice.enRepRec;
            repDevList = inDevice.repDevList;
            pirImmun = inDevice.pirImmun;
            positionList = inDevice.position;
            visiblePartitions = inDevice.visiblePartitions;
            // RF pages number partitions with the RF table; the same partitionsValues is then used
            // for the assigned, visible, main and aux partition rows.
            partitionsValues = PanelConfig.RF_PARTITIONS_VALUES;
            if(inDevice.type!=null) {
                // Only the listed motion and combined detector types get sensitivity tables. The
                // IRW-style group and the MX group use different value sets, so the same stored
                // value can map to different labels depending on the group.
                switch (inDevice.type) {
                    case "PIR":
                    case "IRW":
                    case "MDW":
                    case "MDC":
                    case "DTW":
                    case "DTC":
                        pirSensValues = PanelConfig.VALUES_PIR_SENS_IRW;
                        pirSensNames = getResources().getStringArray(R.array.pirSensNamesIrw);
                        mwSensValues = PanelConfig.VALUES_MW_SENS_IRW;
                        mwSensNames = getResources().getStringArray(R.array.mwSensNamesIrw);
                        break;
                    case "MX3T":
                    case "MX2P":
                    case "MX3TC":
                    case "MX2PC":
                        pirSensValues = PanelConfig.VALUES_PIR_SENS_MX;
                        pirSensNames = getResources().getStringArray(R.array.pirSensNamesMx);
                        mwSensValues = PanelConfig.VALUES_MW_SENS_MX;
                        mwSensNames = getResources().getStringArray(R.array.mwSensNamesMx);
                        break;
                }
            }
        }
        else if(deviceType.equals("hs485")){
            // HS485 devices carry only name, enabled state, type, visible partitions and repeater
            // data, so most rows on the page stay hidden for them.
            PanelConfig.Hs485Device inDevice = TaskFragment.deviceData.getHs485FromIndex(zoneIndex);
            if(inDevice == null){
                close();
                return;
            }
            description = inDevice.desc;
            enabled = inDevice.enabled;
            hardwareType = inDevice.type;
            visiblePartitions = inDevice.visiblePartitions;
            partitionsValues = PanelConfig.ZONE_PARTITIONS_VALUES;
            enRepRec = inDevice.enRepRec;
            repDevList = inDevice.repDevList;
        }
        else if(deviceType.equals("rs485")){
            // RS485 devices add a position list, shown through the expansion position row further
            // down.
            PanelConfig.Rs485Device inDevice = TaskFragment.deviceData.getRs485FromIndex(zoneIndex);
            if(inDevice == null){
                close();
                return;
            }
            description = inDevice.desc;
            enabled = inDevice.enabled;
            hardwareType = inDevice.type;
            positionList = inDevice.position;
            visiblePartitions = inDevice.visiblePartitions;
            partitionsValues = PanelConfig.ZONE_PARTITIONS_VALUES;
        }

        // These shared tables are loaded for every device type, because the rows that use them may
        // appear on several kinds of page.
        bypassableValues = PanelConfig.ZONE_BYPASSABLE_VALUES;
        bypassableNames = getResources().getStringArray(R.array.zoneBypassableNames);
        alarmLimitNames = getResources().getStringArray(R.array.zoneAlarmLimitNames);
        alarmLimitValues = PanelConfig.ZONE_ALARM_LIMIT_VALUES;
        inertSensValues = PanelConfig.VALUES_INERT_SENS;
        inertSensNames = getResources().getStringArray(R.array.inertSensNames);

        LinearLayout rlZoneType = theLayout.findViewById(R.id.rlZoneType);
        // The type row is shown for RF, HS485 and RS485 pages whose device reports a type.
        // Example: an RF device of type "PIR" shows the PIR label followed by " - PIR"; a type not
        // known to getDeviceTypeLabel shows an empty label followed by " - " and the code.
        if(hardwareType!=null && deviceType!=null && !deviceType.equals("zone") && !deviceType.equals("ipc")){
            TextView subTvZoneType = theLayout.findViewById(R.id.subTvZoneType);
            rlZoneType.setVisibility(View.VISIBLE);
            subTvZoneType.setText(getDeviceTypeLabel(getActivity(), hardwareType) + " - " + hardwareType);
        }else{
            rlZoneType.setVisibility(View.GONE);
        }

        LinearLayout rlZoneSN = theLayout.findViewById(R.id.rlZoneSN);
        // Only the camera branch sets serialNumber, so this read-only row appears only for
        // cameras.
        if(serialNumber!=null){
            TextView subTvZoneSN = theLayout.findViewById(R.id.subTvZoneSN);
            rlZoneSN.setVisibility(View.VISIBLE);
            subTvZoneSN.setText(serialNumber);
        }else{
            rlZoneSN.setVisibility(View.GONE);
        }

        EditTextCustomView rlIp = theLayout.findViewById(R.id.rlIp);
        if(ip!=null){
            rlIp.setVisibility(View.VISIBLE);
            rlIp.setSubTitle(ip);
            // A new listener is attached on every redraw, replacing the previous one. Each text
            // change sends a camera entry holding just the index and the new ip.
            rlIp.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
                @Override
                public void onTextChanged(String text) {
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                    inDevice.index = zoneIndex;
                    inDevice.ip = text;
                    systemConfig.ipc = new ArrayList<>();
                    systemConfig.ipc.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
        }else{
            rlIp.setVisibility(View.GONE);
        }

        EditTextCustomView rlUser = theLayout.findViewById(R.id.rlUser);
        if(user!=null){
            rlUser.setVisibility(View.VISIBLE);
            rlUser.setSubTitle(user);
            rlUser.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
                @Override
                public void onTextChanged(String text) {
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                    inDevice.index = zoneIndex;
                    inDevice.us = text;
                    systemConfig.ipc = new ArrayList<>();
                    systemConfig.ipc.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
        }else{
            rlUser.setVisibility(View.GONE);
        }

        EditPasswordCustomView rlPw = theLayout.findViewById(R.id.rlPw);
        if(password!=null){
            rlPw.setSubTitleObfuscated(password);
            rlPw.setVisibility(View.VISIBLE);
            rlPw.setOnTextChangedListener(new EditPasswordCustomView.TextChangedListener() {
                @Override
                public void onTextChanged(String text) {
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                    inDevice.index = zoneIndex;
                    inDevice.pw = text;
                    systemConfig.ipc = new ArrayList<>();
                    systemConfig.ipc.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
        }else{
            rlPw.setVisibility(View.GONE);
        }

        CheckBoxCustomView llMotDect = theLayout.findViewById(R.id.llMotDect);
        if(motDect!=null){
            llMotDect.setVisibility(View.VISIBLE);
            llMotDect.setChecked(motDect==1);
            llMotDect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed lets through only changes made by a touch. Without it, the
                    // setChecked call in a later redraw could fire the listener left from the
                    // earlier update and send the unchanged value back to the panel.
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                        inDevice.index = zoneIndex;
                        inDevice.motDect = isChecked?1:0;
                        systemConfig.ipc = new ArrayList<>();
                        systemConfig.ipc.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llMotDect.setVisibility(View.GONE);
        }

        CheckBoxCustomView llSmartMotDect = theLayout.findViewById(R.id.llSmartMotDect);
        // Smart motion detection is offered only while motion detection is stored as 1. Toggling
        // motion detection does not redraw by itself, so this row changes only at the next update.
        if(smartMotDect!=null && motDect!=null && motDect==1){
            llSmartMotDect.setVisibility(View.VISIBLE);
            llSmartMotDect.setChecked(smartMotDect==1);
            llSmartMotDect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                        inDevice.index = zoneIndex;
                        inDevice.smartMotDect = isChecked?1:0;
                        systemConfig.ipc = new ArrayList<>();
                        systemConfig.ipc.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llSmartMotDect.setVisibility(View.GONE);
        }

        CheckBoxCustomView llIvsDect = theLayout.findViewById(R.id.llIvsDect);
        if(ivsDect!=null){
            llIvsDect.setVisibility(View.VISIBLE);
            llIvsDect.setChecked(ivsDect==1);
            llIvsDect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                        inDevice.index = zoneIndex;
                        inDevice.ivsDect = isChecked?1:0;
                        systemConfig.ipc = new ArrayList<>();
                        systemConfig.ipc.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llIvsDect.setVisibility(View.GONE);
        }

        CheckBoxCustomView llEvLostConn = theLayout.findViewById(R.id.llEvLostConn);
        if(evLostConn!=null){
            llEvLostConn.setVisibility(View.VISIBLE);
            llEvLostConn.setChecked(evLostConn==1);
            llEvLostConn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                        inDevice.index = zoneIndex;
                        inDevice.evLostConn = isChecked?1:0;
                        systemConfig.ipc = new ArrayList<>();
                        systemConfig.ipc.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llEvLostConn.setVisibility(View.GONE);
        }

        EditTextCustomView rlZoneName = theLayout.findViewById(R.id.rlZoneName);
        // The name row is shown only for protocol 11 (JSON).
        if(TaskFragment.connection.protoVersion==11) {
            rlZoneName.setVisibility(View.VISIBLE);
            rlZoneName.setSubTitle(description);
            rlZoneName.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
                @Override
                public void onTextChanged(String text) {
                    SystemConfig systemConfig = new SystemConfig();
                    // The entry type follows the page kind, so the same name row writes to the
                    // zone, RF, HS485, RS485 or camera list.
                    if(deviceType.equals("zone")) {
                        SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                        inDevice.index = zoneIndex;
                        inDevice.desc = text;
                        systemConfig.zones = new ArrayList<>();
                        systemConfig.zones.add(inDevice);
                    }else if(deviceType.equals("rfdev")) {
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.desc = text;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                    } else if (deviceType.equals("hs485")) {
                        SystemConfig.Hs485Device inDevice = new SystemConfig.Hs485Device();
                        inDevice.index = zoneIndex;
                        inDevice.desc = text;
                        systemConfig.hs485 = new ArrayList<>();
                        systemConfig.hs485.add(inDevice);
                    } else if (deviceType.equals("rs485")) {
                        SystemConfig.Rs485Device inDevice = new SystemConfig.Rs485Device();
                        inDevice.index = zoneIndex;
                        inDevice.desc = text;
                        systemConfig.rs485 = new ArrayList<>();
                        systemConfig.rs485.add(inDevice);
                    } else if (deviceType.equals("ipc")) {
                        SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                        inDevice.index = zoneIndex;
                        inDevice.desc = text;
                        systemConfig.ipc = new ArrayList<>();
                        systemConfig.ipc.add(inDevice);
                    }
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            // The name can be edited by an ADM user whose noCfg is 0 or by any INST user; for
            // everyone else the row is shown disabled.
            rlZoneName.setEnabled(
                    (TaskFragment.deviceData.getCurrentUser().type.equals("ADM") && TaskFragment.deviceData.getCurrentUser().noCfg==0) ||
                    TaskFragment.deviceData.getCurrentUser().type.equals("INST"));
        }else{
            rlZoneName.setVisibility(View.GONE);
        }

        SingleSelectCustomView rlZoneFunc = theLayout.findViewById(R.id.rlZoneFunc);
        if(func!=null){
            rlZoneFunc.setVisibility(View.VISIBLE);
            // An unknown func gives -1 and the row shows the generic "other" label instead of
            // indexing funcNames.
            int funcIndex = TaskFragment.deviceData.getIndexZoneFuncFromValue(func, funcValues);
            if(funcIndex==-1){
                rlZoneFunc.setText(R.string.device_type_other);
            }else {
                rlZoneFunc.setText(funcNames[funcIndex]);
            }
            rlZoneFunc.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    // func is updated locally at once, but the sections that depend on it are not
                    // redrawn until the next update.
                    func = funcValues[position];
                    SystemConfig systemConfig = new SystemConfig();
                    if(deviceType.equals("ipc")){
                        SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                        inDevice.index = zoneIndex;
                        inDevice.func = func;
                        systemConfig.ipc = new ArrayList<>();
                        systemConfig.ipc.add(inDevice);
                    }else {
                        SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                        inDevice.index = zoneIndex;
                        inDevice.func = func;
                        systemConfig.zones = new ArrayList<>();
                        systemConfig.zones.add(inDevice);
                    }
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            rlZoneFunc.setOptions(TaskFragment.deviceData.getIndexZoneFuncFromValue(func, funcValues), funcNames);
        }else{
            rlZoneFunc.setVisibility(View.GONE);
        }

        LinearLayout llHideNotUsed = theLayout.findViewById(R.id.llHideNotUsed);
        LinearLayout llContactSection = theLayout.findViewById(R.id.llContactSection);
        LinearLayout llIpcSettingsSection = theLayout.findViewById(R.id.llIpcSettingsSection);
        LinearLayout llSettingsSection = theLayout.findViewById(R.id.llSettingsSection);
        LinearLayout llPirSection = theLayout.findViewById(R.id.llPirSection);
        LinearLayout llMwSection = theLayout.findViewById(R.id.llMwSection);
        LinearLayout llAssignedAreasSection = theLayout.findViewById(R.id.llAssignedAreasSection);
        LinearLayout llInertSection = theLayout.findViewById(R.id.llInertSection);
        LinearLayout llDoorSection = theLayout.findViewById(R.id.llDoorSection);
        LinearLayout llAuxSection = theLayout.findViewById(R.id.llAuxSection);
        LinearLayout llShutterSection = theLayout.findViewById(R.id.llShutterSection);
        LinearLayout llCameraSection = theLayout.findViewById(R.id.llCameraSection);
        // Hidden first and shown again further down only by the delay or mode rows, so a page with
        // neither keeps the contact section hidden.
        llContactSection.setVisibility(View.GONE);
        // A func of "none" hides every section and returns early, skipping all rows after this
        // point, including the enable toggle and the REP controls. Rows set above, such as name
        // and function, stay visible so the function can be changed back.
        if (func!=null && func.equals("none")) {
            llHideNotUsed.setVisibility(View.GONE);
            llSettingsSection.setVisibility(View.GONE);
            llIpcSettingsSection.setVisibility(View.GONE);
            llPirSection.setVisibility(View.GONE);
            llMwSection.setVisibility(View.GONE);
            llAssignedAreasSection.setVisibility(View.GONE);
            llInertSection.setVisibility(View.GONE);
            llDoorSection.setVisibility(View.GONE);
            llAuxSection.setVisibility(View.GONE);
            llShutterSection.setVisibility(View.GONE);
            llCameraSection.setVisibility(View.GONE);
            return;
        } else {
            // The camera settings section is shown when any of the address, user or password
            // fields is set.
            llIpcSettingsSection.setVisibility((ip!=null || user!=null || password!=null)?View.VISIBLE:View.GONE);
            // The general settings section is hidden only when all ten listed fields are null,
            // that is when no row inside it could appear.
            if(repDevList==null && visiblePartitions==null && partitionsList==null && alarms==null && antimask==null && antirem==null && bypassable==null && delayed==null && indoor==null && path==null){
                llSettingsSection.setVisibility(View.GONE);
            } else {
                llSettingsSection.setVisibility(View.VISIBLE);
            }
            llHideNotUsed.setVisibility(View.VISIBLE);

            // These sections are shown here and then hidden again further down when their key row
            // has no value, so this block must run before the row code that follows.
            llPirSection.setVisibility(View.VISIBLE);
            llMwSection.setVisibility(View.VISIBLE);
            llAssignedAreasSection.setVisibility(View.VISIBLE);
            llInertSection.setVisibility(View.VISIBLE);
            llDoorSection.setVisibility(View.VISIBLE);
            llAuxSection.setVisibility(View.VISIBLE);
            llShutterSection.setVisibility(View.VISIBLE);
            llCameraSection.setVisibility(View.VISIBLE);
        }

        LinearLayout llRepDevices = theLayout.findViewById(R.id.llRepDevices);
        // The REP section needs protocol version 11 and a hardware type of "REP"; pages whose
        // hardwareType is "zone" or null never meet that.
        if(TaskFragment.connection.protoVersion==11 && hardwareType!=null && hardwareType.equals("REP")){
            llRepDevices.setVisibility(View.VISIBLE);
            String text = "";
            // Joins the descriptions of the linked RF devices with a blank line between them.
            // Example: linked devices named "Hall" and "Door" give "Hall\n\nDoor". An empty or
            // null list leaves text empty, and the row then shows "-".
            if(repDevList!=null) {
                for (int x = 0; x < repDevList.size(); x++) {
                    // The cast unboxes each element, so repDevList must hold Integer indexes, and
                    // each index must resolve to a device through getRfDevFromIndex.
                    int devIndex = (int) repDevList.get(x);
                    PanelConfig.RfDevice rfDevice = TaskFragment.deviceData.getRfDevFromIndex(devIndex);
                    text += rfDevice.desc;
                    if (x < repDevList.size() - 1) {
                        text += "\n\n";
                    }
                }
            }
            TextView subtvRepDevices = theLayout.findViewById(R.id.subtvRepDevices);
            if(text.length()>0) {
                subtvRepDevices.setText(text);
            }
            else{
                subtvRepDevices.setText("-");
            }
            ImageButton repAdd = theLayout.findViewById(R.id.repAdd);
            ImageButton repRemove = theLayout.findViewById(R.id.repRemove);
            // The add and remove buttons appear only when enRepRec is 1; otherwise both are hidden
            // and the list is read-only.
            if(enRepRec!=null && enRepRec == 1){
                repAdd.setVisibility(View.VISIBLE);
                repAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SystemConfig systemConfig = new SystemConfig();
                        // An RF page sends the "rep_rec" command in an RF entry and any other page
                        // sends it in an HS485 entry, matching the two branches that fill
                        // repDevList.
                        if(deviceType.equals("rfdev")) {
                            SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                            inDevice.index = zoneIndex;
                            inDevice.cmd = "rep_rec";
                            systemConfig.rfDev = new ArrayList<>();
                            systemConfig.rfDev.add(inDevice);
                        }else {
                            SystemConfig.Hs485Device inDevice = new SystemConfig.Hs485Device();
                            inDevice.index = zoneIndex;
                            inDevice.cmd = "rep_rec";
                            systemConfig.hs485 = new ArrayList<>();
                            systemConfig.hs485.add(inDevice);
                        }
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                });

                // repDevList is null-checked here, like the loop above. A REP with enRepRec
                // == 1 and no list hides the remove button.
                if(repDevList!=null && repDevList.size()>0){
                    repRemove.setVisibility(View.VISIBLE);
                    repRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SystemConfig systemConfig = new SystemConfig();
                            if(deviceType.equals("rfdev")) {
                                SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                                inDevice.index = zoneIndex;
                                inDevice.cmd = "rep_rem";
                                systemConfig.rfDev = new ArrayList<>();
                                systemConfig.rfDev.add(inDevice);
                            }else {
                                SystemConfig.Hs485Device inDevice = new SystemConfig.Hs485Device();
                                inDevice.index = zoneIndex;
                                inDevice.cmd = "rep_rem";
                                systemConfig.hs485 = new ArrayList<>();
                                systemConfig.hs485.add(inDevice);
                            }
                            Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                        }
                    });
                }
                else {
                    repRemove.setVisibility(View.GONE);
                }
            }
            else{
                repAdd.setVisibility(View.GONE);
                repRemove.setVisibility(View.GONE);
            }
        }else{
            llRepDevices.setVisibility(View.GONE);
        }


        if(deviceType.equals("rfdev")) {
            // The activity is asked to refresh RF data on every RF redraw that gets this far,
            // including redraws started by that refresh reaching update again.
            listener.refreshRfDev();
        }

        CheckBoxCustomView rlEnabledZone = theLayout.findViewById(R.id.rlEnabledZone);
        if(enabled!=null){
            rlEnabledZone.setVisibility(View.VISIBLE);
            rlEnabledZone.setChecked(enabled==1);
            rlEnabledZone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        listener.startCommand();
                        // The command is chosen from the stored enabled value, not from isChecked.
                        // Example: enabled 0 sends "1" and "enable", and any other value sends "0"
                        // and "disable". The field is not changed here, so the next update from
                        // TaskFragment brings the state reported by the panel.
                        final String value = enabled==0?"1":"0";
                        final String command = enabled==0?"enable":"disable";
                        if(deviceType.equals("zone")) {
                            // Zones and RF devices use sendMessageToPanel with codes 350 and 450
                            // and the index given both as text and as an int; HS485, RS485 and
                            // camera pages send a cmd entry through the JSON path instead.
                            TaskFragment.connection.sendMessageToPanel(350, String.valueOf(zoneIndex), value, zoneIndex, command);
                        }else if(deviceType.equals("rfdev")) {
                            TaskFragment.connection.sendMessageToPanel(450, String.valueOf(zoneIndex), value, zoneIndex, command);
                        } else if (deviceType.equals("hs485")) {
                            SystemConfig systemConfig = new SystemConfig();
                            SystemConfig.Hs485Device inDevice = new SystemConfig.Hs485Device();
                            inDevice.index = zoneIndex;
                            inDevice.cmd = command;
                            systemConfig.hs485 = new ArrayList<>();
                            systemConfig.hs485.add(inDevice);
                            Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                        } else if (deviceType.equals("rs485")) {
                            SystemConfig systemConfig = new SystemConfig();
                            SystemConfig.Rs485Device inDevice = new SystemConfig.Rs485Device();
                            inDevice.index = zoneIndex;
                            inDevice.cmd = command;
                            systemConfig.rs485 = new ArrayList<>();
                            systemConfig.rs485.add(inDevice);
                            Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                        } else if (deviceType.equals("ipc")) {
                            SystemConfig systemConfig = new SystemConfig();
                            SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                            inDevice.index = zoneIndex;
                            inDevice.cmd = command;
                            systemConfig.ipc = new ArrayList<>();
                            systemConfig.ipc.add(inDevice);
                            Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                        }
                    }
                }
            });
        }else{
            rlEnabledZone.setVisibility(View.GONE);
        }

        LinearLayout rlSignalTest = theLayout.findViewById(R.id.rlSignalTest);
        // The signal test row needs protocol version 11, an RF page, and either an ADM user with
        // noCfg 0 or an INST user.
        if(TaskFragment.connection.protoVersion==11 &&
                deviceType.equals("rfdev") &&
                ((TaskFragment.deviceData.getCurrentUser().type.equals("ADM") && TaskFragment.deviceData.getCurrentUser().noCfg==0) || TaskFragment.deviceData.getCurrentUser().type.equals("INST"))) {
            ImageView spinSignalTest = theLayout.findViewById(R.id.spinSignalTest);
            // A new drawable is set on every redraw, so frameAnimation refers to the drawable now
            // on screen, and the click listener below captures that same instance.
            spinSignalTest.setImageDrawable(getContext().getResources().getDrawable(R.drawable.test_signal_animation));
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) spinSignalTest.getDrawable();
            if(testRunning){
                spinSignalTest.setVisibility(View.VISIBLE);
                frameAnimation.start();
            } else {
                spinSignalTest.setVisibility(View.INVISIBLE);
                frameAnimation.stop();
            }
            TextView subtvSignalTest = theLayout.findViewById(R.id.subtvSignalTest);
            TextView tvSignalTest = theLayout.findViewById(R.id.tvSignalTest);
            View levelSignalTest1 = theLayout.findViewById(R.id.levelSignalTest1);
            LinearLayout.LayoutParams tyParams = (LinearLayout.LayoutParams) levelSignalTest1.getLayoutParams();
            // testResult sets the level bar's weight and a text and colour band. Example: 55 gives
            // weight 55, the third text and yellow; 0 gives red; 1 to 39 and any negative value
            // fall in the second, yellow band; 60 to 79 give the fourth text and 80 or more the
            // fifth, both green.
            if(testResult==null) {
                tyParams.weight = 0;
                subtvSignalTest.setText("-");
            }
            else {
                tyParams.weight = testResult;
                String text;
                int color;
                if (testResult == 0) {
                    text = getString(R.string.signal_test1);
                    color = getResources().getColor(R.color.status_red);
                } else if (testResult < 40) {
                    text = getString(R.string.signal_test2);
                    color = getResources().getColor(R.color.status_yellow);
                } else if (testResult < 60) {
                    text = getString(R.string.signal_test3);
                    color = getResources().getColor(R.color.status_yellow);
                } else if (testResult < 80) {
                    text = getString(R.string.signal_test4);
                    color = getResources().getColor(R.color.status_green);
                } else {
                    text = getString(R.string.signal_test5);
                    color = getResources().getColor(R.color.status_green);
                }
                subtvSignalTest.setTextColor(color);
                subtvSignalTest.setText(text);
                // The title goes back to the plain test label only when a result exists; with no
                // result, any "running" label set by a tap stays.
                tvSignalTest.setText(R.string.signal_test);
            }
            levelSignalTest1.setLayoutParams(tyParams);
            rlSignalTest.setVisibility(View.VISIBLE);
            rlSignalTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The "test" command is sent with false as the last argument, like the sync on
                    // detach. The spinner and the "running" label start at once, and testRunning
                    // keeps the spinner going across redraws until a redraw finds it false.
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                    inDevice.index = zoneIndex;
                    inDevice.cmd = "test";
                    systemConfig.rfDev = new ArrayList<>();
                    systemConfig.rfDev.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), false);
                    spinSignalTest.setVisibility(View.VISIBLE);
                    frameAnimation.start();
                    tvSignalTest.setText(R.string.signal_test_running);
                    testRunning = true;
                }
            });
        }
        else{
            rlSignalTest.setVisibility(View.GONE);
        }

        MultiSelectCustomView rlVisPart = theLayout.findViewById(R.id.rlVisPart);
        // Visible partitions appear for RF, HS485 and RS485 pages. The row's text lists partition
        // names in stored order, and the checked list comes from buildCheckedItems using the
        // page's partition table.
        if(visiblePartitions!=null){
            rlVisPart.setVisibility(View.VISIBLE);
            rlVisPart.setText(joinPartitionNames(visiblePartitions));
            rlVisPart.setOnIntegerSelectionListener(new MultiSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(ArrayList selected) {
                    SystemConfig systemConfig = new SystemConfig();
                    if(deviceType.equals("hs485")) {
                        SystemConfig.Hs485Device inDevice = new SystemConfig.Hs485Device();
                        inDevice.index = zoneIndex;
                        inDevice.visiblePartitions = selected;
                        systemConfig.hs485 = new ArrayList<>();
                        systemConfig.hs485.add(inDevice);
                    } else if (deviceType.equals("rs485")) {
                        SystemConfig.Rs485Device inDevice = new SystemConfig.Rs485Device();
                        inDevice.index = zoneIndex;
                        inDevice.visiblePartitions = selected;
                        systemConfig.rs485 = new ArrayList<>();
                        systemConfig.rs485.add(inDevice);
                    } else if (deviceType.equals("rfdev")) {
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.visiblePartitions = selected;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                    }
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            rlVisPart.setMultiSelectList(TextViewToMultipleSelection.buildCheckedItems(partitionsValues, TaskFragment.deviceData.partitions, visiblePartitions));
        }else{
            rlVisPart.setVisibility(View.GONE);
        }

        LinearLayout rlZonePosition = theLayout.findViewById(R.id.rlZonePosition);
        TextView subTvZonePosition = theLayout.findViewById(R.id.subTvZonePosition);
        // Only zones set position, and it is shown as read-only text.
        if(position!=null){
            rlZonePosition.setVisibility(View.VISIBLE);
            subTvZonePosition.setText(position);
        }else{
            rlZonePosition.setVisibility(View.GONE);
        }

        LinearLayout rlExpPosition = theLayout.findViewById(R.id.rlExpPosition);
        TextView subTvExpPosition = theLayout.findViewById(R.id.subTvExpPosition);
        // Builds the expansion text in two passes, inputs first and then outputs. Each label
        // number is the entry's place in positionList plus one, not the device index. Example: [3,
        // 7], where 3 is a zone named "Front" and 7 an output named "Siren", gives the input
        // title, " 1 - Front", a blank line, then the output title and " 2 - Siren".
        if(positionList!=null && positionList.size()>0){
            String text = "";
            for(int x=0; x<positionList.size(); x++){
                int devIndex = (int)positionList.get(x);
                // The lookup is repeated for the description, so both calls must return the same
                // zone.
                if(TaskFragment.deviceData.getZoneFromIndex(devIndex)!=null){
                    PanelConfig.Zone zone = TaskFragment.deviceData.getZoneFromIndex(devIndex);
                    text += getString(R.string.titInput) + " " + (x+1) + " - " + zone.desc + "\n\n";
                }
            }
            for(int x=0; x<positionList.size(); x++){
                int devIndex = (int)positionList.get(x);
                if(TaskFragment.deviceData.getOutputFromIndex(devIndex)!=null){
                    text += getString(R.string.titOutput) + " " + (x+1) + " - " + TaskFragment.deviceData.getOutputFromIndex(devIndex).desc + "\n\n";
                }
            }
            // Removes the trailing "\n\n". If no entry matches a zone or output, text stays
            // empty.
            text = text.length() >= 2 ? text.substring(0, text.length() - 2) : text;
            subTvExpPosition.setText(text);
        }else{
            rlExpPosition.setVisibility(View.GONE);
        }

        SingleSelectCustomView rlShutPulse = theLayout.findViewById(R.id.rlShutPulse);
        SingleSelectCustomView rlShutTReset = theLayout.findViewById(R.id.rlShutTReset);
        SingleSelectCustomView rlInertPulse = theLayout.findViewById(R.id.rlInertPulse);
        SingleSelectCustomView rlInertInt = theLayout.findViewById(R.id.rlInertInt);
        // Zone mode "shut" shows the two shutter rows and "inert" the two inertial rows; any other
        // mode, or no mode, hides all four.
        if(mode!=null && mode.equals("shut")){
            rlShutPulse.setVisibility(View.VISIBLE);
            rlShutTReset.setVisibility(View.VISIBLE);
            rlInertPulse.setVisibility(View.GONE);
            rlInertInt.setVisibility(View.GONE);
        }
        else if(mode!=null && mode.equals("inert")){
            rlShutPulse.setVisibility(View.GONE);
            rlShutTReset.setVisibility(View.GONE);
            rlInertPulse.setVisibility(View.VISIBLE);
            rlInertInt.setVisibility(View.VISIBLE);
        }
        else{
            rlShutPulse.setVisibility(View.GONE);
            rlShutTReset.setVisibility(View.GONE);
            rlInertPulse.setVisibility(View.GONE);
            rlInertInt.setVisibility(View.GONE);
        }

        SingleSelectCustomView rlZoneDelay = theLayout.findViewById(R.id.rlZoneDelay);
        // Only zones set delay. Showing this row also reveals the contact section, which was
        // hidden earlier in update.
        if(delay!=null){
            rlZoneDelay.setText(String.valueOf(delay));
            rlZoneDelay.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    // delayValues is both the option list and the value source, so position p
                    // always maps to delayValues[p].
                    delay = delayValues[position];
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                    inDevice.index = zoneIndex;
                    inDevice.delay = delay;
                    systemConfig.zones = new ArrayList<>();
                    systemConfig.zones.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            llContactSection.setVisibility(View.VISIBLE);
            rlZoneDelay.setVisibility(View.VISIBLE);
            rlZoneDelay.setIntOptions(TaskFragment.deviceData.getIndexZoneDelayFromValue(delay), delayValues);
        }else{
            rlZoneDelay.setVisibility(View.GONE);
        }

        SingleSelectCustomView rlZoneMode = theLayout.findViewById(R.id.rlZoneMode);
        // Both a mode and a mode table are required. A zone type that got no table, such as NO_CFG
        // on a fresh page, therefore hides the row even when mode is set.
        if(mode!=null && modeNames!=null){
            // A mode not found in modeValues gives index -1, which shows "-".
            int modeIndex = TaskFragment.deviceData.getIndexZoneModeRobberyFromValue(mode, modeValues);
            // The upper bound check also covers an index that fits modeValues but not a shorter
            // modeNames.
            rlZoneMode.setText(modeIndex >= 0 && modeIndex < modeNames.length ? modeNames[modeIndex] : "-");
            rlZoneMode.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    // The new mode is stored locally, but the shutter and inertial rows only
                    // follow it at the next update.
                    mode = modeValues[position];
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                    inDevice.index = zoneIndex;
                    inDevice.mode = mode;
                    systemConfig.zones = new ArrayList<>();
                    systemConfig.zones.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            llContactSection.setVisibility(View.VISIBLE);
            rlZoneMode.setVisibility(View.VISIBLE);
            rlZoneMode.setOptions(TaskFragment.deviceData.getIndexZoneModeRobberyFromValue(mode, modeValues), modeNames);
        }else{
            rlZoneMode.setVisibility(View.GONE);
        }

        // These four selectors are set up on every call, even while hidden by the mode block
        // above, so switching mode needs only a visibility change. A null value shows "-".
        rlShutPulse.setText(shutPulse!=null?String.valueOf(shutPulse):"-");
        rlShutPulse.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
            @Override
            public void onSelected(int position) {
                // The same table supplies the options and the value, so position p always sends
                // VALUES_SHUT_PULSE2[p]; the reset, inertial pulse and interval rows below follow
                // the same pattern.
                shutPulse = PanelConfig.VALUES_SHUT_PULSE2[position];
                SystemConfig systemConfig = new SystemConfig();
                SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                inDevice.index = zoneIndex;
                inDevice.shutPulse = shutPulse;
                systemConfig.zones = new ArrayList<>();
                systemConfig.zones.add(inDevice);
                Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
            }
        });
        rlShutPulse.setIntOptions(TaskFragment.deviceData.getIndexShutterPulseFromValue2(shutPulse), PanelConfig.VALUES_SHUT_PULSE2);

        rlShutTReset.setText(shutReset!=null?String.valueOf(shutReset):"-");
        rlShutTReset.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
            @Override
            public void onSelected(int position) {
                shutReset = PanelConfig.VALUES_SHUT_TIME_RESET2[position];
                SystemConfig systemConfig = new SystemConfig();
                SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                inDevice.index = zoneIndex;
                inDevice.shutReset = shutReset;
                systemConfig.zones = new ArrayList<>();
                systemConfig.zones.add(inDevice);
                Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
            }
        });
        rlShutTReset.setIntOptions(TaskFragment.deviceData.getIndexShutterResetFromValue2(shutReset), PanelConfig.VALUES_SHUT_TIME_RESET2);

        rlInertPulse.setText(inertPulse!=null?String.valueOf(inertPulse):"-");
        rlInertPulse.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
            @Override
            public void onSelected(int position) {
                inertPulse = PanelConfig.VALUES_INERT_PULSE[position];
                SystemConfig systemConfig = new SystemConfig();
                SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                inDevice.index = zoneIndex;
                inDevice.inertPulse = inertPulse;
                systemConfig.zones = new ArrayList<>();
                systemConfig.zones.add(inDevice);
                Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
            }
        });
        rlInertPulse.setIntOptions(TaskFragment.deviceData.getIndexInertPulseFromValue2(inertPulse), PanelConfig.VALUES_INERT_PULSE);

        rlInertInt.setText(inertInt!=null?String.valueOf(inertInt):"-");
        rlInertInt.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
            @Override
            public void onSelected(int position) {
                inertInt = PanelConfig.VALUES_INERT_INT[position];
                SystemConfig systemConfig = new SystemConfig();
                SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                inDevice.index = zoneIndex;
                inDevice.inertInt = inertInt;
                systemConfig.zones = new ArrayList<>();
                systemConfig.zones.add(inDevice);
                Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
            }
        });
        rlInertInt.setIntOptions(TaskFragment.deviceData.getIndexInertIntFromValue2(inertInt), PanelConfig.VALUES_INERT_INT);

        MultiSelectCustomView rlAssignedPartitions = theLayout.findViewById(R.id.rlAssignedPartitions);
        if(partitionsList!=null){
            rlAssignedPartitions.setVisibility(View.VISIBLE);
            rlAssignedPartitions.setText(joinPartitionNames(partitionsList));
            rlAssignedPartitions.setOnIntegerSelectionListener(new MultiSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(ArrayList selected) {
                    // At least one partition must stay assigned. An empty selection sends nothing
                    // and shows a toast instead; the row's text is not reset here.
                    if(selected.size()>0) {
                        SystemConfig systemConfig = new SystemConfig();
                        if(deviceType.equals("zone")) {
                            SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                            inDevice.index = zoneIndex;
                            inDevice.partitionsList = selected;
                            systemConfig.zones = new ArrayList<>();
                            systemConfig.zones.add(inDevice);
                        }else if (deviceType.equals("rfdev")) {
                            SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                            inDevice.index = zoneIndex;
                            inDevice.partitionsList = selected;
                            systemConfig.rfDev = new ArrayList<>();
                            systemConfig.rfDev.add(inDevice);
                        }else if (deviceType.equals("ipc")) {
                            SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                            inDevice.index = zoneIndex;
                            inDevice.partitionsList = selected;
                            systemConfig.ipc = new ArrayList<>();
                            systemConfig.ipc.add(inDevice);
                        }
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                    else{
                        Toast.makeText(getActivity(), R.string.at_least_partition,Toast.LENGTH_LONG).show();
                    }
                }
            });
            rlAssignedPartitions.setMultiSelectList(TextViewToMultipleSelection.buildCheckedItems(partitionsValues, TaskFragment.deviceData.partitions, partitionsList));
        }else{
            rlAssignedPartitions.setVisibility(View.GONE);
        }

        SingleSelectCustomView rlAlarmsLimit = theLayout.findViewById(R.id.rlAlarmsLimit);
        if(alarms!=null){
            rlAlarmsLimit.setVisibility(View.VISIBLE);
            // The index returned for the stored alarms value is used directly on alarmLimitNames,
            // so the stored value must be one that getIndexZoneAlarmLimitFromValue recognises.
            rlAlarmsLimit.setText(alarmLimitNames[TaskFragment.deviceData.getIndexZoneAlarmLimitFromValue(alarms)]);
            rlAlarmsLimit.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    // alarms is updated locally before the entry is built, so the entry for zone,
                    // RF or camera carries the new value.
                    alarms = alarmLimitValues[position];
                    SystemConfig systemConfig = new SystemConfig();
                    if(deviceType.equals("zone")) {
                        SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                        inDevice.index = zoneIndex;
                        inDevice.alarms = alarms;
                        systemConfig.zones = new ArrayList<>();
                        systemConfig.zones.add(inDevice);
                    }else if(deviceType.equals("rfdev")) {
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.alarms = alarms;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                    }else if(deviceType.equals("ipc")) {
                        SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                        inDevice.index = zoneIndex;
                        inDevice.alarms = alarms;
                        systemConfig.ipc = new ArrayList<>();
                        systemConfig.ipc.add(inDevice);
                    }
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            rlAlarmsLimit.setOptions(TaskFragment.deviceData.getIndexZoneAlarmLimitFromValue(alarms), alarmLimitNames);
        }else{
            rlAlarmsLimit.setVisibility(View.GONE);
        }

        CheckBoxCustomView llSpeakOnAlarm = theLayout.findViewById(R.id.llSpeakOnAlarm);
        if(speakerOnAlarm!=null){
            llSpeakOnAlarm.setVisibility(View.VISIBLE);
            llSpeakOnAlarm.setChecked(speakerOnAlarm==1);
            llSpeakOnAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                        inDevice.index = zoneIndex;
                        inDevice.speakerOnAlarm = isChecked?1:0;
                        systemConfig.ipc = new ArrayList<>();
                        systemConfig.ipc.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llSpeakOnAlarm.setVisibility(View.GONE);
        }

        CheckBoxCustomView llFlashOnAlarm = theLayout.findViewById(R.id.llFlashOnAlarm);
        if(flashOnAlarm!=null){
            llFlashOnAlarm.setVisibility(View.VISIBLE);
            llFlashOnAlarm.setChecked(flashOnAlarm==1);
            llFlashOnAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                        inDevice.index = zoneIndex;
                        inDevice.flashOnAlarm = isChecked?1:0;
                        systemConfig.ipc = new ArrayList<>();
                        systemConfig.ipc.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llFlashOnAlarm.setVisibility(View.GONE);
        }

        CheckBoxCustomView llAntimask = theLayout.findViewById(R.id.llAntimask);
        if(antimask!=null){
            llAntimask.setVisibility(View.VISIBLE);
            llAntimask.setChecked(antimask==1);
            llAntimask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.antimask = isChecked?1:0;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llAntimask.setVisibility(View.GONE);
        }

        CheckBoxCustomView llAntiRem = theLayout.findViewById(R.id.llAntiRem);
        if(antirem!=null){
            llAntiRem.setVisibility(View.VISIBLE);
            llAntiRem.setChecked(antirem==1);
            llAntiRem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        // Anti-removal is sent as the command "pos_rec" or "pos_rem", not as a
                        // flag value, and with false as the last argument, like the other device
                        // commands.
                        inDevice.cmd = isChecked?"pos_rec":"pos_rem";
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), false);
                        // After the wait, the page is reloaded from TaskFragment so the checkbox shows
                        // the state the panel reports, not the state of the tap.
                        listener.waitForResponse("", 0, false, 40000, new TimeoutProgressDialog.TimeoutListener() {
                            @Override
                            public void onTimeout() {
                                update(null, deviceType, zoneIndex);
                            }
                        });
                    }
                }

            });
        }else{
            llAntiRem.setVisibility(View.GONE);
        }

        SingleSelectCustomView rlBypassable = theLayout.findViewById(R.id.rlBypassable);
        if(bypassable!=null){
            rlBypassable.setVisibility(View.VISIBLE);
            // As with the alarm limit, the bypassable index is used directly on bypassableNames;
            // the main and aux bypassable rows below do the same.
            int bypIndex = TaskFragment.deviceData.getIndexZoneBypassableFromValue(bypassable);
            rlBypassable.setText(bypassableNames[bypIndex]);
            rlBypassable.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    bypassable = bypassableValues[position];
                    SystemConfig systemConfig = new SystemConfig();
                    // Only zone and RF pages are handled here, matching the two branches that set
                    // bypassable.
                    if(deviceType.equals("zone")) {
                        SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                        inDevice.index = zoneIndex;
                        inDevice.bypassable = bypassable;
                        systemConfig.zones = new ArrayList<>();
                        systemConfig.zones.add(inDevice);
                    }else if(deviceType.equals("rfdev")) {
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.bypassable = bypassable;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                    }
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            rlBypassable.setOptions(TaskFragment.deviceData.getIndexZoneBypassableFromValue(bypassable), bypassableNames);
        }else{
            rlBypassable.setVisibility(View.GONE);
        }

        CheckBoxCustomView rlDelayed = theLayout.findViewById(R.id.rlDelayed);
        if(delayed!=null){
            rlDelayed.setVisibility(View.VISIBLE);
            rlDelayed.setChecked(delayed==1);
            rlDelayed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        if(deviceType.equals("zone")) {
                            SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                            inDevice.index = zoneIndex;
                            inDevice.delayed = isChecked?1:0;
                            systemConfig.zones = new ArrayList<>();
                            systemConfig.zones.add(inDevice);
                        }else if(deviceType.equals("rfdev")) {
                            SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                            inDevice.index = zoneIndex;
                            inDevice.delayed = isChecked?1:0;
                            systemConfig.rfDev = new ArrayList<>();
                            systemConfig.rfDev.add(inDevice);
                        }else if(deviceType.equals("ipc")) {
                            SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                            inDevice.index = zoneIndex;
                            inDevice.delayed = isChecked?1:0;
                            systemConfig.ipc = new ArrayList<>();
                            systemConfig.ipc.add(inDevice);
                        }
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            rlDelayed.setVisibility(View.GONE);
        }

        CheckBoxCustomView rlIndoor = theLayout.findViewById(R.id.rlIndoor);
        if(indoor!=null){
            rlIndoor.setVisibility(View.VISIBLE);
            rlIndoor.setChecked(indoor==1);
            rlIndoor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        if(deviceType.equals("zone")) {
                            SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                            inDevice.index = zoneIndex;
                            inDevice.indoor = isChecked?1:0;
                            systemConfig.zones = new ArrayList<>();
                            systemConfig.zones.add(inDevice);
                        }else if(deviceType.equals("rfdev")) {
                            SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                            inDevice.index = zoneIndex;
                            inDevice.indoor = isChecked?1:0;
                            systemConfig.rfDev = new ArrayList<>();
                            systemConfig.rfDev.add(inDevice);
                        }else if(deviceType.equals("ipc")) {
                            SystemConfig.IpcDevice inDevice = new SystemConfig.IpcDevice();
                            inDevice.index = zoneIndex;
                            inDevice.indoor = isChecked?1:0;
                            systemConfig.ipc = new ArrayList<>();
                            systemConfig.ipc.add(inDevice);
                        }
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            rlIndoor.setVisibility(View.GONE);
        }

        CheckBoxCustomView rlPath = theLayout.findViewById(R.id.rlPath);
        if(path!=null){
            rlPath.setVisibility(View.VISIBLE);
            rlPath.setChecked(path==1);
            rlPath.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        // The path flag is written only for zone and RF pages, the two branches
                        // that set path.
                        if(deviceType.equals("zone")) {
                            SystemConfig.ZoneConfig inDevice = new SystemConfig.ZoneConfig();
                            inDevice.index = zoneIndex;
                            inDevice.path = isChecked?1:0;
                            systemConfig.zones = new ArrayList<>();
                            systemConfig.zones.add(inDevice);
                        }else if(deviceType.equals("rfdev")) {
                            SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                            inDevice.index = zoneIndex;
                            inDevice.path = isChecked?1:0;
                            systemConfig.rfDev = new ArrayList<>();
                            systemConfig.rfDev.add(inDevice);
                        }
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            rlPath.setVisibility(View.GONE);
        }

        SingleSelectCustomView llPirSens = theLayout.findViewById(R.id.llPirSens);
        if(pirSens!=null && pirSensValues!=null){
            llPirSens.setVisibility(View.VISIBLE);
            // indexOfValue gives the position in pirSensValues, which is used to read the label
            // from pirSensNames; the two arrays must stay aligned.
            llPirSens.setText(pirSensNames[indexOfValue(pirSens, pirSensValues)]);
            llPirSens.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    pirSens = pirSensValues[position];
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                    inDevice.index = zoneIndex;
                    inDevice.pirSens = pirSens;
                    systemConfig.rfDev = new ArrayList<>();
                    systemConfig.rfDev.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            llPirSens.setOptions(indexOfValue(pirSens, pirSensValues), pirSensNames);
        }else{
            llPirSens.setVisibility(View.GONE);
            // With no PIR sensitivity row, the whole PIR section is hidden even if other PIR rows
            // below are shown.
            llPirSection.setVisibility(View.GONE);
        }

        CheckBoxCustomView llPirImmun = theLayout.findViewById(R.id.llPirImmun);
        if(pirImmun!=null){
            llPirImmun.setVisibility(View.VISIBLE);
            llPirImmun.setChecked(pirImmun==1);
            llPirImmun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.pirImmun = isChecked?1:0;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llPirImmun.setVisibility(View.GONE);
        }

        SingleSelectCustomView llPirPulse = theLayout.findViewById(R.id.llPirPulse);
        if(pirPulse!=null){
            llPirPulse.setVisibility(View.VISIBLE);
            llPirPulse.setText(String.valueOf(pirPulse));
            llPirPulse.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    // Pulse counts are 1-based. Example: picking position 0 stores and sends 1,
                    // and a stored pirPulse of 3 preselects option 2.
                    pirPulse = position+1;
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                    inDevice.index = zoneIndex;
                    inDevice.pirPulse = pirPulse;
                    systemConfig.rfDev = new ArrayList<>();
                    systemConfig.rfDev.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            llPirPulse.setOptions(pirPulse-1, PanelConfig.VALUES_ZONE_PULSE);
        }else{
            llPirPulse.setVisibility(View.GONE);
        }

        SingleSelectCustomView llMwSens = theLayout.findViewById(R.id.llMwSens);
        if(mwSens!=null && mwSensValues!=null){
            llMwSens.setVisibility(View.VISIBLE);
            // Same lookup as the PIR row, using the microwave tables chosen by the RF type switch.
            llMwSens.setText(mwSensNames[indexOfValue(mwSens, mwSensValues)]);
            llMwSens.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    mwSens = mwSensValues[position];
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                    inDevice.index = zoneIndex;
                    inDevice.mwSens = mwSens;
                    systemConfig.rfDev = new ArrayList<>();
                    systemConfig.rfDev.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            llMwSens.setOptions(indexOfValue(mwSens, mwSensValues), mwSensNames);
        }else{
            llMwSens.setVisibility(View.GONE);
        }

        CheckBoxCustomView llMWEnabled = theLayout.findViewById(R.id.llMWEnabled);
        if(mwEnabled!=null){
            llMWEnabled.setVisibility(View.VISIBLE);
            llMWEnabled.setChecked(mwEnabled==1);
            llMWEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.mwEnab = isChecked?1:0;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llMWEnabled.setVisibility(View.GONE);
            // The microwave section depends on the enable flag, not on sensitivity, so it is
            // hidden when mwEnabled is null.
            llMwSection.setVisibility(View.GONE);
        }

        SingleSelectCustomView llMwPulse = theLayout.findViewById(R.id.llMwPulse);
        if(mwPulse!=null){
            llMwPulse.setVisibility(View.VISIBLE);
            llMwPulse.setText(String.valueOf(mwPulse));
            llMwPulse.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    // Same 1-based mapping as the PIR pulse: position p sends p + 1.
                    mwPulse = position+1;
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                    inDevice.index = zoneIndex;
                    inDevice.mwPulse = mwPulse;
                    systemConfig.rfDev = new ArrayList<>();
                    systemConfig.rfDev.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            llMwPulse.setOptions(mwPulse-1, PanelConfig.VALUES_ZONE_PULSE);
        }else{
            llMwPulse.setVisibility(View.GONE);
        }

        MultiSelectCustomView llAssignedMain = theLayout.findViewById(R.id.llAssignedMain);
        // The title is set before the null check, so the row carries the right title for CMXE
        // devices even while hidden.
        llAssignedMain.setTitleText(getString((hardwareType!=null && hardwareType.equals("CMXE")) ? R.string.mainAssigned2 : R.string.mainAssigned));
        if(mainPartitions!=null){
            llAssignedMain.setVisibility(View.VISIBLE);
            // This row also decides the assigned areas section: it is shown here and hidden when
            // mainPartitions is null.
            llAssignedAreasSection.setVisibility(View.VISIBLE);
            llAssignedMain.setText(joinPartitionNames(mainPartitions));
            llAssignedMain.setOnIntegerSelectionListener(new MultiSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(ArrayList selected) {
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                    inDevice.index = zoneIndex;
                    inDevice.mainPartitions = selected;
                    systemConfig.rfDev = new ArrayList<>();
                    systemConfig.rfDev.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            llAssignedMain.setMultiSelectList(TextViewToMultipleSelection.buildCheckedItems(partitionsValues, TaskFragment.deviceData.partitions, mainPartitions));
        }else{
            llAssignedMain.setVisibility(View.GONE);
            llAssignedAreasSection.setVisibility(View.GONE);
        }

        MultiSelectCustomView llAssignedAux = theLayout.findViewById(R.id.llAssignedAux);
        if(auxPartitions!=null){
            // The aux title changes only for CMXE devices on the UN15167 model; otherwise the
            // title is left as it was.
            if(TaskFragment.deviceData.model != null && TaskFragment.deviceData.model.equals("UN15167") &&
                    hardwareType!=null && hardwareType.equals("CMXE")){
                llAssignedAux.setTitleText(getString(R.string.aux));
            }
            llAssignedAux.setVisibility(View.VISIBLE);
            llAssignedAux.setText(joinPartitionNames(auxPartitions));
            llAssignedAux.setOnIntegerSelectionListener(new MultiSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(ArrayList selected) {
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                    inDevice.index = zoneIndex;
                    inDevice.auxPartitions = selected;
                    systemConfig.rfDev = new ArrayList<>();
                    systemConfig.rfDev.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            llAssignedAux.setMultiSelectList(TextViewToMultipleSelection.buildCheckedItems(partitionsValues, TaskFragment.deviceData.partitions, auxPartitions));
        }else{
            llAssignedAux.setVisibility(View.GONE);
        }

        CheckBoxCustomView llDoorEnabled = theLayout.findViewById(R.id.llDoorEnabled);
        if(mainEnabled!=null){
            llDoorEnabled.setVisibility(View.VISIBLE);
            llDoorEnabled.setChecked(mainEnabled==1);
            llDoorEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.mainEnabled = isChecked?1:0;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llDoorEnabled.setVisibility(View.GONE);
            // The door section depends on the main enable flag; with no mainEnabled the section is
            // hidden.
            llDoorSection.setVisibility(View.GONE);
        }

        CheckBoxCustomView llDoorDelayed = theLayout.findViewById(R.id.llDoorDelayed);
        if(mainDelayed!=null){
            llDoorDelayed.setVisibility(View.VISIBLE);
            llDoorDelayed.setChecked(mainDelayed==1);
            llDoorDelayed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.mainDelayed = isChecked?1:0;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llDoorDelayed.setVisibility(View.GONE);
        }

        CheckBoxCustomView llDoorIndoor = theLayout.findViewById(R.id.llDoorIndoor);
        if(mainIndoor!=null){
            llDoorIndoor.setVisibility(View.VISIBLE);
            llDoorIndoor.setChecked(mainIndoor==1);
            llDoorIndoor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.mainIndoor = isChecked?1:0;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llDoorIndoor.setVisibility(View.GONE);
        }

        SingleSelectCustomView llDoorBypassable = theLayout.findViewById(R.id.llDoorBypassable);
        if(mainBypassable!=null){
            llDoorBypassable.setVisibility(View.VISIBLE);
            int bypIndex = TaskFragment.deviceData.getIndexZoneBypassableFromValue(mainBypassable);
            // The main bypassable value shares the zone bypassable tables and lookup.
            llDoorBypassable.setText(bypassableNames[bypIndex]);
            llDoorBypassable.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    mainBypassable = bypassableValues[position];
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                    inDevice.index = zoneIndex;
                    inDevice.mainBypassable = mainBypassable;
                    systemConfig.rfDev = new ArrayList<>();
                    systemConfig.rfDev.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            llDoorBypassable.setOptions(TaskFragment.deviceData.getIndexZoneBypassableFromValue(mainBypassable), bypassableNames);
        }else{
            llDoorBypassable.setVisibility(View.GONE);
        }

        SingleSelectCustomView llInertSens = theLayout.findViewById(R.id.llInertSens);
        if(inertSens!=null){
            llInertSens.setVisibility(View.VISIBLE);
            // The stored inertial value is turned into an index by
            // getIndexInertSensitivityFromValue and used directly on inertSensNames.
            llInertSens.setText(inertSensNames[TaskFragment.deviceData.getIndexInertSensitivityFromValue(inertSens)]);
            llInertSens.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    inertSens = inertSensValues[position];
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                    inDevice.index = zoneIndex;
                    inDevice.inerSens = inertSens;
                    systemConfig.rfDev = new ArrayList<>();
                    systemConfig.rfDev.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            llInertSens.setOptions(TaskFragment.deviceData.getIndexInertSensitivityFromValue(inertSens), inertSensNames);
        }else{
            llInertSens.setVisibility(View.GONE);
            llInertSection.setVisibility(View.GONE);
        }

        CheckBoxCustomView llAuxEnabled = theLayout.findViewById(R.id.llAuxEnabled);
        if(auxEnabled!=null){
            llAuxEnabled.setVisibility(View.VISIBLE);
            llAuxEnabled.setChecked(auxEnabled==1);
            llAuxEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.auxEnabled = isChecked?1:0;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llAuxEnabled.setVisibility(View.GONE);
            // The aux section is hidden when auxEnabled is null, even if aux partitions are set.
            llAuxSection.setVisibility(View.GONE);
        }

        CheckBoxCustomView llAuxDelayed = theLayout.findViewById(R.id.llAuxDelayed);
        if(auxDelayed!=null){
            llAuxDelayed.setVisibility(View.VISIBLE);
            llAuxDelayed.setChecked(auxDelayed==1);
            llAuxDelayed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.auxDelayed = isChecked?1:0;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llAuxDelayed.setVisibility(View.GONE);
        }

        SingleSelectCustomView llAuxBypassable = theLayout.findViewById(R.id.llAuxBypassable);
        if(auxBypassable!=null){
            llAuxBypassable.setVisibility(View.VISIBLE);
            int bypIndex = TaskFragment.deviceData.getIndexZoneBypassableFromValue(auxBypassable);
            llAuxBypassable.setText(bypassableNames[bypIndex]);
            llAuxBypassable.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    auxBypassable = bypassableValues[position];
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                    inDevice.index = zoneIndex;
                    inDevice.auxBypassable = auxBypassable;
                    systemConfig.rfDev = new ArrayList<>();
                    systemConfig.rfDev.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            llAuxBypassable.setOptions(TaskFragment.deviceData.getIndexZoneBypassableFromValue(auxBypassable), bypassableNames);
        }else{
            llAuxBypassable.setVisibility(View.GONE);
        }

        SingleSelectCustomView llShutterPulse = theLayout.findViewById(R.id.llShutterPulse);
        if(shutterPulse!=null){
            llShutterPulse.setVisibility(View.VISIBLE);
            llShutterPulse.setText(String.valueOf(shutterPulse));
            llShutterPulse.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    // The options are strings, so the chosen one is parsed to an int before it is
                    // stored and sent.
                    shutterPulse = Integer.parseInt(PanelConfig.VALUES_SHUTTER_PULSE[position]);
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                    inDevice.index = zoneIndex;
                    inDevice.shutPulse = shutterPulse;
                    systemConfig.rfDev = new ArrayList<>();
                    systemConfig.rfDev.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            // The stored int is turned back into a string to find its option index, so the table's
            // strings must be plain decimal integers.
            llShutterPulse.setOptions(TaskFragment.deviceData.getIndexShutterPulseFromValue(String.valueOf(shutterPulse)), PanelConfig.VALUES_SHUTTER_PULSE);
        }else{
            llShutterSection.setVisibility(View.GONE);
            llShutterPulse.setVisibility(View.GONE);
        }

        SingleSelectCustomView llShutterReset = theLayout.findViewById(R.id.llShutterReset);
        if(shutterReset!=null){
            llShutterReset.setVisibility(View.VISIBLE);
            llShutterReset.setText(String.valueOf(shutterReset));
            llShutterReset.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    shutterReset = Integer.parseInt(PanelConfig.VALUES_SHUTTER_RESET[position]);
                    SystemConfig systemConfig = new SystemConfig();
                    SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                    inDevice.index = zoneIndex;
                    inDevice.shutReset = shutterReset;
                    systemConfig.rfDev = new ArrayList<>();
                    systemConfig.rfDev.add(inDevice);
                    Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                }
            });
            llShutterReset.setOptions(TaskFragment.deviceData.getIndexShutterResetFromValue(String.valueOf(shutterReset)), PanelConfig.VALUES_SHUTTER_RESET);
        }else{
            llShutterReset.setVisibility(View.GONE);
        }

        CheckBoxCustomView llCameraEnable = theLayout.findViewById(R.id.llCameraEnable);
        // The camera toggle needs protocol version 11 and an ADM or INST user; its absence also
        // hides the camera section.
        if(camera!=null && TaskFragment.connection.protoVersion==11 &&
                (TaskFragment.deviceData.getCurrentUser().type.equals("ADM") || TaskFragment.deviceData.getCurrentUser().type.equals("INST"))) {
            llCameraEnable.setVisibility(View.VISIBLE);
            llCameraEnable.setChecked(camera==1);
            llCameraEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.camera = isChecked?1:0;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llCameraEnable.setVisibility(View.GONE);
            llCameraSection.setVisibility(View.GONE);
        }

        CheckBoxCustomView llCameraPrivacy = theLayout.findViewById(R.id.llCameraPrivacy);
        // The privacy row depends only on its own field, so it can appear even while the camera
        // toggle and section are hidden.
        if(privacy!=null){
            llCameraPrivacy.setVisibility(View.VISIBLE);
            llCameraPrivacy.setChecked(privacy==1);
            llCameraPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        SystemConfig systemConfig = new SystemConfig();
                        SystemConfig.RfDevice inDevice = new SystemConfig.RfDevice();
                        inDevice.index = zoneIndex;
                        inDevice.privacy = isChecked?1:0;
                        systemConfig.rfDev = new ArrayList<>();
                        systemConfig.rfDev.add(inDevice);
                        Connect.createAndSendJson(systemConfig, (MainActivity) getActivity(), true);
                    }
                }

            });
        }else{
            llCameraPrivacy.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up a drawable by name in the app's own package; getIdentifier returns 0 when no
     * drawable of that name exists.
     */
    static int getDrawableId(Context context, String name) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier("drawable/" + name, null, packageName);
        return resId;
    }

    /**
     * Returns the text of the string resource named idOrKey, or idOrKey itself when there is no
     * such resource. Example: "SIR" with a string resource named SIR gives that text, and without
     * one gives "SIR".
     */
    static String resolveStringOrKey(Context context, String idOrKey) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(idOrKey, "string", packageName);
        if (resId != 0) {
            return context.getString(resId);
        }
        return idOrKey;
    }

    /**
     * Maps a hardware type code to a label: several codes share one label, six codes use a
     * resource named after the code, and any other code gives "". type must be non-null, since a
     * switch on a null String throws.
     */
    static String getDeviceTypeLabel(Context context, String type) {
        switch (type) {
            case "MX3T":
            case "MX2P":
            case "MX3TC":
            case "MX2PC":
            case "DTC":
            case "DTW":
            case "MDC":
            case "MDW":
                return context.getString(R.string.DTC);
            case "CMW":
            case "CMX":
            case "CMXE":
            case "CMXW":
                return context.getString(R.string.CMW);
            case "KT":
            case "NI":
            case "ER2":
            case "EX8":
            case "SIR":
            case "SMK":
                return resolveStringOrKey(context, type);
            case "IRE":
            case "PIR":
            case "IRW":
                return context.getString(R.string.PIR);
            case "KR2":
            case "PRW":
            case "PRX":
                return context.getString(R.string.PRW);
            case "KPA":
            case "KPW":
            case "TCH":
                return context.getString(R.string.KPW);
            case "REP":
                return context.getString(R.string.REP);
            default:
                return "";
        }
    }

    /**
     * Joins partition descriptions with ", " in list order. Example: [1, 3] for partitions named
     * "Home" and "Garage" gives "Home, Garage", and an empty list gives "". The list must hold
     * Integer indexes that each resolve to a partition.
     */
    private String joinPartitionNames(ArrayList list) {
        if(list.size()>0) {
            String values = "";
            for (int partitionIndex : (ArrayList<Integer>)list) {
                values += TaskFragment.deviceData.getPartitionFromIndex(partitionIndex).desc + ", ";
            }
            // Cuts the trailing ", " added after the last name.
            return values.substring(0, values.length() - 2);
        }else{
            return "";
        }
    }
}
