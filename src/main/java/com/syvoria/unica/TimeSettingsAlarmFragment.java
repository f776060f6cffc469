/*
 * Shows the panel's clock, time zone and daylight-saving setting, and sends changes to the panel.
 * initData, called from onCreate, moves the panel's last synced date and time forward by the time
 * since the sync, copies the time zone and DST values, and sets areaIndex to the time zone's
 * position in timeZoneOffsets. populateViews runs on each resume against the window's decor view
 * and wires three actions: sending the phone's current date and time, opening the time zone list
 * with the current areaIndex, and choosing a DST option. setAreaIndex stores a position and sends
 * its offset at once. timeSettings and areaIndex are shared by these paths.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvoria.common.NetworkUtils;
import com.syvoria.common.SingleSelectCustomView;

import java.util.Calendar;

public class TimeSettingsAlarmFragment extends Fragment {
    private OnTimeSettingsAlarmListener listener;

    /**
     * Position in timeZoneOffsets, held as a string; it stays null when the panel's time zone
     * matches no entry.
     */
    private String areaIndex;
    private TextView timezoneView;
    private TextView dateTimeView;
    private RelativeLayout timezoneCell;

    String[] dstNames;

    /**
     * Local copy of the panel's date and time settings, built in initData; the DST handler and the
     * area branch of populateViews update it.
     */
    com.syvoria.proto.SystemConfig.DateTimeSettings timeSettings;

    private String dstValue;

    /**
     * Indexed by areaIndex. Position i holds (i+1)*100, so the 74 entries run from 100 at position
     * 0 to 7400 at position 73.
     */
    int[] timeZoneOffsets = {100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500,
            1600, 1700, 1800, 1900, 2000, 2100, 2200, 2300, 2400, 2500, 2600, 2700, 2800, 2900, 3000, 3100, 3200, 3300, 3400, 3500, 3600, 3700,
            3800, 3900, 4000, 4100, 4200, 4300, 4400, 4500, 4600, 4700, 4800, 4900, 5000, 5100, 5200,
            5300, 5400, 5500, 5600, 5700, 5800, 5900, 6000, 6100, 6200, 6300, 6400, 6500, 6600, 6700,
            6800, 6900, 7000, 7100, 7200, 7300, 7400};


    public TimeSettingsAlarmFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host Activity must implement OnTimeSettingsAlarmListener, or the cast failure is
        // rethrown with a message.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                this.listener = (OnTimeSettingsAlarmListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()  + " must implement OnTimeSettingsAlarmListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.time_settings_alarm_device_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.ALARM_TIME_SETTINGS;
        // With null, populateViews looks the widgets up in the window's decor view.
        this.populateViews(null);
    }

    void populateViews(View view){
        // Returns early when the fragment is not added or has no activity, as any view lookup
        // would fail then.
        if (!this.isAdded()){
            return;
        }

        this.listener.setTitle("");
        if (view==null){
            if (getActivity()==null){
                return;
            }
            view = getActivity().getWindow().getDecorView();
        }

        // dstNames lines up with PanelConfig.VALUES_DST, because the selection handler uses one
        // index for both.
        this.dstNames = getResources().getStringArray(R.array.dstArr);

        this.timezoneView = (TextView) view.findViewById(R.id.tv_sub_timezone);

        this.dateTimeView = view.findViewById(R.id.subDateTime);
        // Shows the projected time from initData, not a live clock.
        String timeSub = this.timeSettings.date + " " + this.timeSettings.time;
        this.dateTimeView.setText(timeSub);

        RelativeLayout sendDateTime = view.findViewById(R.id.rlSendDateTime);
        // Sends the phone's current local time as HH:mm and its date as dd/MM/yyyy; for example,
        // 9:05 becomes "09:05". The message carries only this dateTime, and the stored
        // timeSettings is left unchanged.
        sendDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.syvoria.proto.SystemConfig.DateTimeSettings timeSettings = new com.syvoria.proto.SystemConfig.DateTimeSettings();
                Calendar c = Calendar.getInstance();
                int hours = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);
                timeSettings.time = String.format("%02d", hours) + ":" + String.format("%02d", minutes);
                int year = c.get(Calendar.YEAR);
                // Calendar months start at 0, hence the +1.
                int mounth = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                timeSettings.date = String.format("%02d", day) + "/" + String.format("%02d", mounth) + "/" + String.format("%04d", year);

                com.syvoria.proto.SystemConfig config = new com.syvoria.proto.SystemConfig();
                config.system = new com.syvoria.proto.SystemConfig.SystemSettings();
                config.system.dateTime = timeSettings;
                Connect.createAndSendJson(config, (MainActivity) getActivity(), true);
            }
        });

        this.timezoneCell = (RelativeLayout) view.findViewById(R.id.cellTimeZone);
        this.timezoneCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                // areaIndex may be null here when the panel's time zone matched no entry.
                b.putString("areaIndex", areaIndex);
                b.putString("type", "alarm");
                listener.openPanel(Screen.TIME_ZONE_LIST, b);
            }
        });

        final SingleSelectCustomView dstView = (SingleSelectCustomView) view.findViewById(R.id.rlDst);

        this.dstValue = this.timeSettings.dst;
        // The index returned must lie within dstNames, or the lookup below throws.
        int index = TaskFragment.deviceData.getIndexDstFromValue(this.dstValue);
        dstView.setText(this.dstNames[index]);

        // Updates the local timeSettings and sends a message whose dateTime holds only the chosen
        // dst value.
        dstView.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
            @Override
            public void onSelected(int index) {
                dstView.setText(dstNames[index]);
                timeSettings.dst = com.syvoria.proto.PanelConfig.VALUES_DST[index];
                com.syvoria.proto.SystemConfig config = new com.syvoria.proto.SystemConfig();
                config.system = new com.syvoria.proto.SystemConfig.SystemSettings();
                config.system.dateTime = new com.syvoria.proto.SystemConfig.DateTimeSettings();
                config.system.dateTime.dst = com.syvoria.proto.PanelConfig.VALUES_DST[index];
                Connect.createAndSendJson(config, (MainActivity) getActivity(), true);
            }
        });
        dstView.setOptions(TaskFragment.deviceData.getIndexDstFromValue(this.dstValue), this.dstNames);

        // With a known area, shows the string resource named "tza" plus the index and takes the
        // offset from the table; for example, areaIndex "4" uses tza4 and 500.
        if (this.areaIndex!=null) {
            int id = NetworkUtils.getResId("tza" + areaIndex, StringResourceIds.class);
            new StringBuilder().append("TimeSettingsFragment onResume new timezone=").append(getString(id));
            timezoneView.setText(id);
            timeSettings.timeZone = timeZoneOffsets[Integer.parseInt(areaIndex)];
        }
    }

    /**
     * These overrides only call through to the superclass.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnTimeSettingsAlarmListener {
        void setTitle(String title);
        void openPanel(Screen panel, Bundle data);
    }

    /**
     * Sends a message whose dateTime carries only the matching offset; for example, "0" sends 100.
     * The text must parse as an int within the table's 74 positions, or parseInt or the array
     * access throws.
     */
    public void setAreaIndex(String areaIndexIn) {
        new StringBuilder().append("timesettingsFragment areaIndexIn ").append(areaIndexIn);
        this.areaIndex = areaIndexIn;

        com.syvoria.proto.SystemConfig config = new com.syvoria.proto.SystemConfig();
        config.system = new com.syvoria.proto.SystemConfig.SystemSettings();
        config.system.dateTime = new com.syvoria.proto.SystemConfig.DateTimeSettings();
        config.system.dateTime.timeZone = this.timeZoneOffsets[Integer.parseInt(this.areaIndex)];
        Connect.createAndSendJson(config, (MainActivity) getActivity(), true);
    }

    /**
     * Expects connection.lastSyncTime in milliseconds, the panel time as "HH:mm" and the date as
     * "dd/MM/yyyy"; other formats make split or parseInt fail.
     */
    void initData() {
        this.timeSettings = new com.syvoria.proto.SystemConfig.DateTimeSettings();

        //Advance the last synced panel date and time by the time elapsed since the sync
        Calendar myCal = Calendar.getInstance();
        // Milliseconds since the last sync. For example, a panel time of 10:58 synced 5 minutes
        // ago becomes 11:03.
        long beforeTime = System.currentTimeMillis()-TaskFragment.connection.lastSyncTime;
        String[] timeSplitted = TaskFragment.deviceData.system.dateTime.time.split(":");
        String[] dateSplitted = TaskFragment.deviceData.system.dateTime.date.split("/");
        // Seconds are set to 0 and the month is made zero-based for Calendar.
        myCal.set(Integer.parseInt(dateSplitted[2]), Integer.parseInt(dateSplitted[1])-1, Integer.parseInt(dateSplitted[0]), Integer.parseInt(timeSplitted[0]), Integer.parseInt(timeSplitted[1]), 0);
        myCal.setTimeInMillis(myCal.getTimeInMillis()+beforeTime);
        int hours = myCal.get(Calendar.HOUR_OF_DAY);
        int minutes = myCal.get(Calendar.MINUTE);
        this.timeSettings.time = String.format("%02d", hours) + ":" + String.format("%02d", minutes);
        int year = myCal.get(Calendar.YEAR);
        int mounth = myCal.get(Calendar.MONTH) + 1;
        int day = myCal.get(Calendar.DAY_OF_MONTH);
        this.timeSettings.date = String.format("%02d", day) + "/" + String.format("%02d", mounth) + "/" + String.format("%04d", year);


        this.timeSettings.timeZone = TaskFragment.deviceData.system.dateTime.timeZone;
        this.timeSettings.dst = TaskFragment.deviceData.system.dateTime.dst;

        // Takes the first matching offset. If none matches, areaIndex keeps its value, which is
        // null on a new fragment, and populateViews then skips the time zone text.
        for (int index=0; index<this.timeZoneOffsets.length; index++){
            if (this.timeZoneOffsets[index]==this.timeSettings.timeZone){
                this.areaIndex = String.valueOf(index);
                break;
            }
        }
    }
}
