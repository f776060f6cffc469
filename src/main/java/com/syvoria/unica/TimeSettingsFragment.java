/*
 * Lets the user see and change a video device's time zone and daylight-saving rule. onCreate reads
 * the device serial from the "sn" argument and asks DeviceApi for the current settings.
 * onTimeZoneQueried then parses the begin and end strings into month, week and day fields and
 * shows the zone name. Tapping the begin or end cell opens one shared picker panel; its changes go
 * to the field set chosen by editingBegin, and Done refreshes that label. The save button formats
 * the fields back into strings and sends them with areaIndex and a value from timezoneOffsets. The
 * host activity must implement OnNewEditDeviceListener for messages, progress and navigation.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syvoria.common.CheckBoxCustomView;
import com.syvoria.common.NetworkUtils;
import com.syvoria.video.openapi.entity.DeviceDetailListData;
import com.syvoria.video.openapi.entity.TimeZoneConfigByWeekData;
import com.syvoria.video.openapi.entity.TimeZoneQueryByWeekData;

import java.util.Locale;

import com.syvoria.unica.DeviceApi.TimeZoneQueryCallback;
import com.syvoria.unica.DeviceApi.TimeZoneSaveCallback;

public class TimeSettingsFragment extends Fragment implements TimeZoneQueryCallback, TimeZoneSaveCallback {

    private DeviceDetailListData.ResponseData.DeviceListBean device;
    private TextView timezoneText;
    private String areaIndex;
    private DeviceApi apiClient;
    private LinearLayout editPanel;
    private RelativeLayout timezoneCell;
    private RelativeLayout beginCell;
    private RelativeLayout endCell;
    private RelativeLayout doneCell;
    private CheckBoxCustomView dstCheckBox;
    private TextView beginValue;
    private TextView endValue;
    /**
     * Chooses which of the two field sets the shared pickers write to: true for begin, false for
     * end.
     */
    private boolean editingBegin;
    private NumberPicker dayPicker;
    private NumberPicker weekPicker;
    private NumberPicker monthPicker;
    private boolean dstEnabled;
    private String deviceSn;
    private OnNewEditDeviceListener listener;

    private String beginSunTime;
    private String endSunTime;

    // time zone value sent to the device, indexed by time zone area index
    int[] timezoneOffsets = new int[]{32,31,30,29,28,28,27,27,27,26,
            26,26,26,25,25,25,24,24,24,24,
            24,24,23,22,22,22,22,22,22,21,
            21,20,20,0,0,0,0,1,1,1,
            1,1,1,1,2,2,2,2,2,2,
            2,2,3,3,3,3,3,3,4,5,
            5,5,5,5,3,6,7,7,8,8,
            9,10,10,10,11,12,12,13,13,13,
            13,13,13,14,14,14,15,15,16,16,
            16,16,16,17,17,17,18,18,18,19,
            19};

    /**
     * The defaults are used until a query succeeds. Months run 1 to 12 and weeks 1 to 5, where 5
     * stands for the last week. The day is a 0 to 6 index into dayNames.
     */
    int beginMonth=3;
    int beginWeek=5;
    int beginDay=0;

    int endMonth=10;
    int endWeek=5;
    int endDay=0;

    String[] weekNames;
    String[] dayNames;
    String[] monthNames;

    /**
     * Turns DST off in both the stored flag and the UI. The same path is used for a failed request
     * and for an empty begin string from the device.
     */
    private void disableDst() {
        dstEnabled=false;
        beginCell.setVisibility(View.GONE);
        endCell.setVisibility(View.GONE);
        dstCheckBox.setChecked(false);
    }



    /**
     * Week and month are 1-based, so one is subtracted before indexing; the day is already
     * 0-based. For example, the defaults 5, 0, 3 read weekNames[4], dayNames[0] and monthNames[2].
     */
    public void updateTimeLabels() {
        beginValue.setText(weekNames[beginWeek-1]+" "+dayNames[beginDay]+" "+monthNames[beginMonth-1]);
        endValue.setText(weekNames[endWeek-1]+" "+dayNames[endDay]+" "+monthNames[endMonth-1]);
    }

    /**
     * The stored value is shown as a zone name in onResume and used by the save button.
     */
    public void setAreaIndex(String areaIndexIn){
        new StringBuilder().append("timesettingsFragment areaIndexIn ").append(areaIndexIn);
        areaIndex=areaIndexIn;
    }

    /**
     * Any failure reported here clears the message line and falls back to DST off.
     */
    @Override
    public void onRequestError(Throwable th) {
        new StringBuilder().append("timesettingsFragment error restapi: ").append(th.getMessage());
        listener.showMessage("");
        disableDst();
    }

    @Override
    public void onTimeZoneQueried(TimeZoneQueryByWeekData.Response d) {
        listener.showMessage("");
        beginSunTime=d.data.beginSunTime;
        endSunTime=d.data.endSunTime;
        // Only the begin string is checked: an empty one means DST is off, and the end string is
        // then not read.
        if(beginSunTime.length()==0){
            disableDst();
        }
        else {
            dstEnabled=true;
            beginCell.setVisibility(View.VISIBLE);
            endCell.setVisibility(View.VISIBLE);
            dstCheckBox.setChecked(true);
            // the device reports the last week of the month as -1
            beginMonth =Integer.valueOf(beginSunTime.substring(0, 2));
            beginWeek=Integer.valueOf(beginSunTime.substring(3, 5));
            if(beginWeek==-1) beginWeek=5;
            beginDay=Integer.valueOf(beginSunTime.substring(6, 8));
            endMonth=Integer.valueOf(endSunTime.substring(0, 2));
            endWeek=Integer.valueOf(endSunTime.substring(3, 5));
            if (endWeek==-1) endWeek=5;
            endDay=Integer.valueOf(endSunTime.substring(6, 8));
            updateTimeLabels();
        }
        String areaIndexIn = d.data.areaIndex;
        // A null or empty areaIndex from the device keeps the current one. Otherwise the label
        // shows the string resource that NetworkUtils.getResId returns for the name "tz" plus the
        // index.
        if ((areaIndexIn != null) && (areaIndexIn.length() > 0)) {
            areaIndex = d.data.areaIndex;
            int dynamicField = NetworkUtils.getResId("tz" + areaIndex, StringResourceIds.class);
            timezoneText.setText(dynamicField);
        }
    }

    @Override
    public void onTimeZoneSaved(TimeZoneConfigByWeekData.Response d) {
        listener.showMessage(getString(R.string.timezone_successfully));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity a=(Activity) context;
            try {
                listener = (OnNewEditDeviceListener) a;
            }
            catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement OnNewEditDeviceListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments deviceSn stays null, and that null is passed to the device lookup and
        // the query. The name arrays are loaded here because onCreateView uses them right away for
        // the labels and pickers.
        Bundle b=getArguments();
        if (b!=null){
            deviceSn = b.getString("sn");
        }
        device=TaskFragment.cloudRequester.getDeviceByDeviceId(deviceSn);
        listener.showProgress();
        TimeZoneQueryByWeekData td = new TimeZoneQueryByWeekData();
        td.data.deviceId = deviceSn;

        apiClient = DeviceApi.getInstance().getService();
        // The query starts before any view exists; its answer arrives through onTimeZoneQueried or
        // onRequestError.
        apiClient.queryTimeZoneByWeek(td, this);
        weekNames=getResources().getStringArray(R.array.week_arr);
        dayNames=getResources().getStringArray(R.array.day_arr);
        monthNames=getResources().getStringArray(R.array.month_arr);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.time_settings_video_device_fragment, container, false);

        timezoneText = (TextView) v.findViewById(R.id.tv_sub_timezone);
        dstCheckBox=(CheckBoxCustomView) v.findViewById(R.id.cellDST);

        beginValue=(TextView) v.findViewById(R.id.tv_timezone_begin_value);
        endValue=(TextView) v.findViewById(R.id.tv_timezone_end_value);
        updateTimeLabels();
        weekPicker=(NumberPicker) v.findViewById(R.id.numberPickerWeek);
        // The picker ranges match the field ranges. setDisplayedValues needs at least as many
        // names as values: 5 weeks, 7 days and 12 months.
        weekPicker.setMaxValue(5);
        weekPicker.setMinValue(1);
        weekPicker.setDisplayedValues(weekNames);
        weekPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                int newVal=weekPicker.getValue();
                new StringBuilder().append(newVal).append("");
                // Picker changes only update the fields; the label changes only when Done is
                // tapped.
                if(editingBegin) beginWeek=newVal; else endWeek=newVal;
            }
        });
        dayPicker=(NumberPicker) v.findViewById(R.id.numberPickerDay);
        dayPicker.setMaxValue(6);
        dayPicker.setMinValue(0);
        dayPicker.setDisplayedValues(dayNames);
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                int newVal=dayPicker.getValue();
                new StringBuilder().append(newVal).append("");
                if(editingBegin) beginDay=newVal; else endDay=newVal;
            }
        });
        monthPicker=(NumberPicker) v.findViewById(R.id.numberPickerMonth);
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setDisplayedValues(monthNames);
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                int newVal=monthPicker.getValue();
                new StringBuilder().append(newVal).append("");
                if(editingBegin) beginMonth=newVal; else endMonth=newVal;
            }
        });
        doneCell=(RelativeLayout) v.findViewById(R.id.cellDSTDone);
        doneCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the panel and rewrites only the label that was being edited.
                editPanel.setVisibility(View.GONE);
                if(editingBegin){
                    beginValue.setText(weekNames[beginWeek-1]+" "+dayNames[beginDay]+" "+monthNames[beginMonth-1]);
                }
                else {
                    endValue.setText(weekNames[endWeek-1]+" "+dayNames[endDay]+" "+monthNames[endMonth-1]);
                }

            }
        });
        beginCell=(RelativeLayout) v.findViewById(R.id.cellDSTBegin);

        beginCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pickers are loaded from the begin fields before the panel is shown, so
                // editing starts from the stored values.
                editingBegin=true;
                dayPicker.setValue(beginDay);
                weekPicker.setValue(beginWeek);
                monthPicker.setValue(beginMonth);
                editPanel.setVisibility(View.VISIBLE);
            }
        });
        endCell=(RelativeLayout) v.findViewById(R.id.cellDSTEnd);
        endCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editingBegin=false;
                dayPicker.setValue(endDay);
                weekPicker.setValue(endWeek);
                monthPicker.setValue(endMonth);
                editPanel.setVisibility(View.VISIBLE);
            }
        });
        // editPanel is assigned after the click listeners are set but before the view is returned,
        // so it is present before any click can run.
        editPanel=(LinearLayout) v.findViewById(R.id.editDSTDateTimeArea);
        editPanel.setVisibility(View.GONE);

        timezoneCell = (RelativeLayout) v.findViewById(R.id.cellTimeZone);
        timezoneCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b=new Bundle();
                // Passes the current areaIndex, which may be null, and the type "video" to the
                // time zone list screen.
                b.putString("areaIndex", areaIndex);
                b.putString("type","video");
                listener.navigate(Screen.TIME_ZONE_LIST,b);
            }
        });
        dstCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                dstEnabled = checked;
                int vis=checked?View.VISIBLE:View.GONE;
                beginCell.setVisibility(vis);
                endCell.setVisibility(vis);
            }
        });


        TextView aggButton = (TextView)v.findViewById(R.id.tv_upgrade);
        aggButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an areaIndex nothing is sent and a toast asks for a time zone.
                if (areaIndex == null) {
                    Toast.makeText(getContext(), R.string.titTimezoneNotSet, Toast.LENGTH_SHORT).show();
                } else {
                    listener.showProgress();
                    TimeZoneConfigByWeekData tzcWeek = new TimeZoneConfigByWeekData();
                    tzcWeek.data.deviceId = deviceSn;
                    if (dstEnabled) {
                        // the last week of the month is sent as -1
                        int begW=(beginWeek==5)?-1:beginWeek;
                        int endW=(endWeek==5)?-1:endWeek;
                        // Each field is padded to two digits in English digits, and 02:00:00 is
                        // added. For example, begin 3, 5, 0 becomes "03--1-00 02:00:00", the same
                        // layout onTimeZoneQueried parses. With DST off, empty strings are sent,
                        // which a later query reads back as DST off.
                        tzcWeek.data.beginSunTime = String.format(Locale.ENGLISH, "%02d", beginMonth) + "-" +String.format(Locale.ENGLISH, "%02d", begW) + "-" +String.format(Locale.ENGLISH, "%02d", beginDay) + " 02:00:00";
                        tzcWeek.data.endSunTime = String.format(Locale.ENGLISH, "%02d", endMonth) + "-" +String.format(Locale.ENGLISH, "%02d", endW) + "-" +String.format(Locale.ENGLISH, "%02d", endDay) + " 02:00:00";
                    } else {
                        tzcWeek.data.beginSunTime = "";
                        tzcWeek.data.endSunTime = "";
                    }
                    tzcWeek.data.areaIndex = areaIndex;
                    // areaIndex must parse to 0 to 100, because timezoneOffsets has 101 entries.
                    // For example, "33" sends "0"; a non-numeric index throws
                    // NumberFormatException.
                    tzcWeek.data.timeZone=String.valueOf(timezoneOffsets[Integer.parseInt(areaIndex)]);
                    apiClient = DeviceApi.getInstance().getService();
                    apiClient.configTimeZoneByWeek(tzcWeek, TimeSettingsFragment.this);
                }
            }
        });
        v.setBackgroundResource(R.drawable.back_shape);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen= Screen.VIDEO_TIME_SETTINGS;
        // On each resume, refreshes the zone label from areaIndex, so a value set through
        // setAreaIndex while another screen was shown appears here.
        if(areaIndex!=null){
            int dynamicField = NetworkUtils.getResId("tz" + areaIndex, StringResourceIds.class);
            new StringBuilder().append("TimesettingsFragment onResume new timezone=").append(getString(dynamicField));
            timezoneText.setText(dynamicField);
        }
        // With DST off, the begin and end cells are hidden again and the checkbox is cleared.
        if(!dstEnabled){
            beginCell.setVisibility(View.GONE);
            endCell.setVisibility(View.GONE);
            dstCheckBox.setChecked(false);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The host supplies navigation with arguments, a message line (which "" clears) and a progress
     * indicator.
     */
    public interface OnNewEditDeviceListener {
        void navigate(Screen screen,final Bundle b);
        void showMessage(String message);
        void showProgress();

    }
}
