/*
 * Shows and edits the settings of one cloud video device inside a fragment whose host activity
 * implements OnNewEditDeviceListener. onCreate looks up the device from the "sn" argument. When
 * the device catalog contains "IPC", it sends eight read requests through the DeviceApi service
 * and passes this fragment as the callback. The callbacks store their results in fields and
 * refresh the matching rows. onCreateView binds the rows and turns clicks, slider releases and
 * checkbox taps into write requests that report back through the same callbacks. onResume
 * re-applies row visibility from the ready flags and the upgrade info, and onDetach asks the
 * shared account manager to reload its device list after a rename.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;
import com.mm.android.deviceaddmodule.mobilecommon.widget.ClearEditText;
import com.mm.android.deviceaddmodule.openapi.data.BreathingLightStatusData;
import com.mm.android.deviceaddmodule.openapi.data.FrameReverseStatusData;
import com.mm.android.deviceaddmodule.openapi.data.ModifyBreathingLightStatusData;
import com.mm.android.deviceaddmodule.openapi.data.ModifyFrameReverseStatusData;
import com.mm.android.deviceaddmodule.openapi.data.SetDeviceAlarmSensitivityData;
import com.mm.android.deviceaddmodule.openapi.data.SetLocalRecordPlanData;
import com.mm.android.deviceaddmodule.openapi.data.SetNightVisionModeData;
import com.syvoria.common.CheckBoxCustomView;
import com.syvoria.common.SnackbarToast;
import com.syvoria.video.openapi.entity.DeviceAlarmParamData;
import com.syvoria.video.openapi.entity.DeviceDetailListData;
import com.syvoria.video.openapi.entity.DeviceModifyNameData;
import com.syvoria.video.openapi.entity.DeviceStorageData;
import com.syvoria.video.openapi.entity.DeviceVersionListData;
import com.syvoria.video.openapi.entity.FormatSDCardData;
import com.syvoria.video.openapi.entity.LocalRecordPlanData;
import com.syvoria.video.openapi.entity.NightVisionModeData;
import com.syvoria.video.openapi.entity.RestartDeviceData;
import com.syvoria.video.openapi.entity.SdStatusData;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the callback for each DeviceApi request it issues, so read results and write
 * confirmations both come back into the on... methods of this class, and error paths go through
 * onError.
 */
public class DrawerController extends Fragment
        implements DeviceApi.BreathingLightStatusListener,
        DeviceApi.SdStatusListener,
        DeviceApi.FrameReverseModifyListener,
        DeviceApi.SetRecordPlanListener,
        DeviceApi.FormatSdCardListener,
        DeviceApi.SetAlarmSensitivityListener,
        DeviceApi.SetNightVisionModeListener,
        DeviceApi.ModifyNameListener,
        DeviceApi.RestartDeviceListener,
        DeviceApi.DeviceVersionListListener,
        DeviceApi.DeviceStorageListener,
        DeviceApi.DeviceAlarmParamListener,
        DeviceApi.ModifyBreathingLightListener,
        DeviceApi.LocalRecordPlanListener, DeviceApi.NightVisionModeListener,
        DeviceApi.FrameReverseStatusListener {

    private RelativeLayout timeSettingsCell, recordModeCell, sdCell, modifyNameCell;
    private TextView deviceNameView, versionView, newVersionTipView;

    private TextView restartTitleView;
    private String deviceSn;
    private OnNewEditDeviceListener listener;
    private DeviceDetailListData.ResponseData.DeviceListBean device;

    private TextView recordModeView;
    /**
     * Record mode shared by the plan callback, the row text and the mode dialog: -1 until a plan
     * arrives (set in onCreate), 0 for continuous and 1 for motion recording. It also serves as
     * the dialog's preselected index.
     */
    int recordMode;

    private View motionSensDivider;

    private CheckBoxCustomView reverseFrameBox, ledCheckBox;
    private Slider motionSlider;
    private TextView serialView;

    private TextView sdStatusView;

    private TextView usedBytesView;

    private RelativeLayout upgradeCell;

    /**
     * Last night vision reply. The row's click handler builds its choices from this object's modes
     * and writes the picked mode back into it. It stays null until onNightVisionMode runs, and
     * that is also when the row is made visible.
     */
    NightVisionModeData.Response nightVisionResponse;
    private RelativeLayout nightVisionModeCell;
    private TextView nightVisionModeView;

    /**
     * Null until onDeviceAlarmParam runs. While it is null, releasing the slider sends nothing;
     * once it is set, its threshold is resent unchanged with each new sensitivity.
     */
    private DeviceAlarmParamData.ResponseData alarmParam;

    /**
     * Upgrade details from the first version entry. Non-null turns the upgrade row into a link to
     * the upgrade screen, and null leaves the row inert.
     */
    DeviceVersionListData.ResponseData.DeviceVersionListBean.UpgradeInfoBean upgradeInfo;

    /**
     * Set once night vision data has arrived. onResume reads it to show the night vision row and
     * its divider.
     */
    boolean nightVisionReady;
    private View nightVisionDivider;

    /**
     * True after a breathing light status arrives and false after an "unsupported" error. onResume
     * uses it to show or hide the LED checkbox.
     */
    boolean breathingLightReady;

    /**
     * Raw SD card status string. onCreate seeds it with "-" so updateSdStatus can render before
     * the real status arrives.
     */
    private String sdStatus;

    private DeviceApi apiService;

    private RelativeLayout maintenanceCell, channelListCell;

    /**
     * String resource for the version tip. onCreateView applies it to newVersionTipView, and the
     * new_tip2 value also makes the arrow visible.
     */
    private int versionTipResId;

    private ImageView arrowImage;

    /**
     * Created empty in onCreate so updateSdStatus can format byte counts before onStorageInfo
     * replaces it.
     */
    private DeviceStorageData.ResponseData storageInfo;

    private RelativeLayout motionSensCell;

    /**
     * Set after a successful rename. onDetach then triggers one device list reload and clears the
     * flag.
     */
    private boolean needsReset;

    /**
     * Static and recreated in each onCreate. It is built with the no-argument constructor, so it
     * posts to the looper of the thread running onCreate.
     */
    private static Handler mainHandler;

    @Override
    public void onError(Throwable e) {
        new StringBuilder().append("neweditFragment onError restapi: ").append(e.getMessage());
        // Falls back to toString() because getMessage() may be null, and the comparisons below
        // need a string.
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        // A missing storage medium is expected for some devices, so this case returns without
        // reporting anything to the host.
        if (message.equalsIgnoreCase("The device has no storage medium.")) {
            return;
        }
        // Treats an "unsupported function" reply as the breathing light being unavailable. It
        // hides the LED checkbox and clears the flag, so onResume keeps the checkbox hidden too.
        if (message.equalsIgnoreCase("The device does not support the call of this function.")) {
            ledCheckBox.setVisibility(View.GONE);
            breathingLightReady = false;
            return;
        }
        // Any other failure text goes to the host to display.
        listener.showError(message);
    }

    @Override
    public void onLocalRecordPlan(LocalRecordPlanData.Response result) {
        new StringBuilder().append("neweditFragment7 localRecordPlan result: ").append(result.data.channelId);
        // Resets the mode to continuous first. If the reply does not hold exactly seven rules, the
        // field stays 0 but the row text is not refreshed.
        int recordMode = 0;
        this.recordMode = recordMode;
        listener.showError("");
        // Continuous recording means every day of the week from 00:00:00 to 23:59:59
        boolean defValues = true;
        // Set comparison ignores order, so the reply counts as continuous only if its seven rules
        // name exactly these seven days. Two rules for Monday with no Sunday would fail the check.
        Set plannedDays = new HashSet<>(Arrays.asList("Monday",
                "Tuesday",
                "Wednesday",
                "Thursday",
                "Friday",
                "Saturday",
                "Sunday"));

        Set days = new HashSet<>();

        List<LocalRecordPlanData.RulesItem> rules = result.data.rules;
        // Exactly seven rules are required, matching one rule per weekday in the continuous plan.
        if (rules != null && rules.size() == 7) {
            new StringBuilder().append("neweditFragment localRecordPlan result: ").append(result.data.channelId);
            for (int i = 0; i < result.data.rules.size(); i++) {
                LocalRecordPlanData.RulesItem rule = result.data.rules.get(i);
                days.add(rule.period);
                // A single rule whose span is not the full day turns the plan into motion mode.
                // For example, Monday with endTime "20:00:00" gives recordMode 1.
                if (!rule.beginTime.equalsIgnoreCase("00:00:00") || !rule.endTime.equalsIgnoreCase("23:59:59")) {
                    defValues = false;
                }
            }
            if (!plannedDays.equals(days)) defValues = false;
            // Both checks must pass for 0, that is seven full-day rules covering Monday to Sunday;
            // otherwise 1. updateRecordMode then sets the text and shows or hides the sensitivity
            // row.
            this.recordMode = defValues ? 0 : 1;
            updateRecordMode();
        }
    }

    @Override
    public void onRecordPlanSet(boolean result) {
        listener.showError("");
        new StringBuilder().append("neweditFragment setRecordPlan result: ").append(result);
    }

    @Override
    public void onAlarmSensitivitySet(boolean result) {
        listener.showError("");
        new StringBuilder().append("neweditFragment setDeviceAlarmSensitivity result: ").append(result);
    }

    @Override
    public void onNightVisionMode(NightVisionModeData.Response result) {
        new StringBuilder().append("neweditFragment9 nightVisionMode mode: ").append(result.data.mode);
        // Keeps the whole reply because the click handler later needs both the current mode and
        // the list of modes.
        this.nightVisionResponse = result;
        this.nightVisionReady = true;
        // Reveals the row and its divider directly, since the reply may arrive after onResume has
        // already hidden them.
        nightVisionDivider.setVisibility(View.VISIBLE);
        nightVisionModeCell.setVisibility(View.VISIBLE);
        this.nightVisionModeView.setText(result.data.mode);
    }

    @Override
    public void onBreathingLightStatus(BreathingLightStatusData.Response result) {
        // Success callbacks in this class pass an empty message to the host's showError.
        listener.showError("");
        breathingLightReady = true;
        ledCheckBox.setVisibility(View.VISIBLE);
        new StringBuilder().append("neweditFragment6 breathingLightStatus status: ").append(result.data.status);
        // Any status other than "on" unchecks the box. The checkbox listener ignores these calls
        // because the box is not pressed, so no write is sent back.
        if (result.data.status.equals("on")) {
            ledCheckBox.setChecked(true);
        } else {
            ledCheckBox.setChecked(false);
        }
    }

    @Override
    public void onDeviceAlarmParam(DeviceAlarmParamData.Response result) {
        new StringBuilder().append("neweditFragment8 deviceAlarmParam result sens: ").append(result.data.sensitive);
        this.alarmParam = result.data;
        // Maps the stored sensitivity onto the slider by dividing by 20. A sensitivity of 60 puts
        // the slider at 3, and releasing the slider multiplies back by 20.
        this.motionSlider.setValue(this.alarmParam.sensitive / 20);
    }

    @Override
    public void onSdStatus(SdStatusData.Response result) {
        new StringBuilder().append("neweditFragment1 deviceSDInfo response=").append(result.data.status);
        // SD status and storage size arrive separately. Either one re-renders the row using
        // whatever the other has delivered so far.
        sdStatus = result.data.status;
        updateSdStatus();
    }

    @Override
    public void onNameModified(boolean result) {
        listener.showError("");
        // The new name was already applied to device.name and the header when the dialog was
        // confirmed. This only schedules the list reload for onDetach.
        this.needsReset = true;
    }

    @Override
    public void onStorageInfo(DeviceStorageData.Response result) {
        new StringBuilder().append("neweditFragment2 deviceStorageInfo result: ").append(result);
        this.storageInfo = result.data;
        updateSdStatus();
    }

    @Override
    public void onVersionList(DeviceVersionListData.Response result) {
        // Skips the reply once the fragment is no longer added, because the views and the device
        // lookup belong to a live fragment.
        if (!isAdded()) {
            return;
        }
        DeviceVersionListData.ResponseData data = result.data;
        if (data != null) {
            List<DeviceVersionListData.ResponseData.DeviceVersionListBean> list = data.deviceVersionList;
            if (list != null && list.size() != 0) {
                // Only the first entry is used. Its upgrade info decides whether the upgrade row
                // becomes clickable.
                DeviceVersionListData.ResponseData.DeviceVersionListBean item = result.data.deviceVersionList.get(0);
                if (item != null) {
                    versionView.setText(item.version);
                    upgradeInfo = item.getUpgradeInfo();
                    new StringBuilder().append("neweditFragment3 deviceModify \nModel=").append(device.deviceModel).append("\nSerial Number=").append(device.deviceId).append("\nFirmware Version=").append(item.version);
                    updateUpgradeEntry();
                }
            }
        }
    }

    @Override
    public void onRestartResult(RestartDeviceData.Response result) {
        new StringBuilder().append("restartDeviceInfo result: ").append(result.data.result);
        // Needs an attached context for the toast, so the reply is ignored after the fragment is
        // removed.
        if (!isAdded()) {
            return;
        }
        Toast.makeText(getContext(), R.string.titRestartDeviceOK, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFrameReverseStatus(FrameReverseStatusData.Response result) {
        new StringBuilder().append("neweditFragment5  FrameReverseStatusData result: ").append(result);
        listener.showError("");
        // Only the exact value "normal" leaves the box unchecked; any other direction checks it.
        // As with the LED box, the isPressed guard keeps this from sending a write.
        if (result.data.direction.equals("normal")) {
            this.reverseFrameBox.setChecked(false);
        } else {
            this.reverseFrameBox.setChecked(true);
        }
    }

    @Override
    public void onNightVisionModeSet(boolean result) {
        listener.showError("");
        new StringBuilder().append("neweditFragment setNightVisionMode result: ").append(result);
    }

    @Override
    public void onBreathingLightSet(boolean result) {
        listener.showError("");
        new StringBuilder().append("neweditFragment modifyBreathingLightStatus result: ").append(result);
    }

    @Override
    public void onFrameReverseSet(boolean result) {
        listener.showError("");
        new StringBuilder().append("neweditFragment modifyFrameReverseStatus result: ").append(result);
    }

    @Override
    public void onFormatResult(FormatSDCardData.Response result) {
        // Shows the device's result text as a short snackbar, with no success or failure
        // branching.
        String message = result.data.result;
        SnackbarToast.makeSnackbar(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Contract the host activity must implement. onAttach casts the activity to it, and the
     * fragment uses it to show loading, report errors and switch screens with argument bundles.
     */
    public interface OnNewEditDeviceListener {
        void showLoading();

        void showError(String str);

        void navigate(Screen screen, Bundle bundle);
    }

    private void updateRecordMode() {
        if (!isAdded()) {
            return;
        }
        // Values other than 0 and 1, including the initial -1, leave the row text unchanged (it is
        // "-" from onCreateView).
        int i = this.recordMode;
        if (i == 0) {
            this.recordModeView.setText(getString(R.string.continuos_record));
            this.motionSensCell.setVisibility(View.GONE);
            this.motionSensDivider.setVisibility(View.GONE);
        } else if (i == 1) {
            this.recordModeView.setText(getString(R.string.motion_record));
            this.motionSensCell.setVisibility(View.VISIBLE);
            this.motionSensDivider.setVisibility(View.VISIBLE);
        }
    }

    // Formats a byte count with binary (1024-based) unit prefixes
    public static String formatBytes(long arg0) {
        // Long.MIN_VALUE has no positive counterpart, so it is clamped to Long.MAX_VALUE before
        // the range tests. The original sign is kept for output.
        long abs;
        if (arg0 == Long.MIN_VALUE) {
            abs = Long.MAX_VALUE;
        } else {
            abs = Math.abs(arg0);
        }
        // Values under 1024 in magnitude are printed as plain bytes with their sign, for example
        // 512 gives "512 B" and -3 gives "-3 B".
        if (abs < 1024) {
            return arg0 + " B";
        }
        // The iterator starts at 'K'. Each loop pass advances it one letter and divides tmp by
        // 1024, so the label matches how many times tmp was shifted.
        CharacterIterator iterator = new StringCharacterIterator("KMGTPE");
        long tmp = abs;
        int i = 40;
        while (true) {
            // Tests thresholds from the largest shift (i = 40) down to 0 in steps of 10. A pass
            // happens each time abs exceeds the constant shifted by i. The loop ends at the first
            // failed test or when i goes negative.
            if (i >= 0 && abs > (1152865209611504844L >> i)) {
                tmp >>= 10;
                iterator.next();
                i -= 10;
            } else {
                // Divides once more by 1024.0 in floating point to get one decimal place under the
                // current letter. The sign is restored by multiplying tmp by signum.
                return String.format("%.1f %cB", ((double) (tmp * Long.signum(arg0))) / 1024.0, Character.valueOf(iterator.current()));
            }
        }
    }

    private void updateSdStatus() {
        if (!isAdded()) {
            return;
        }
        String message = this.sdStatus;
        // Only "abnormal" and "normal" count as a card being present. For these the usage line is
        // shown and the row offers formatting. Any other status, including the "-" placeholder,
        // shows just the status text.
        if (message.equals("abnormal") || message.equals("normal")) {
            new StringBuilder().append("setSDStatusCell sdStatus11=").append(this.sdStatus);
            // Gives the usage line a fixed height to reveal it; the else branch collapses it with
            // height 0.
            usedBytesView.setHeight(80);
            // Reads storageInfo, which may still be the empty object from onCreate if the storage
            // reply has not arrived yet.
            String str = getString(R.string.titUsedStorage) + " " + formatBytes(storageInfo.usedBytes) + " / " + formatBytes(storageInfo.totalBytes);
            usedBytesView.setText(str);
            message = getString(R.string.status1) + " " + sdStatus + " - " + getString(R.string.formatSDCard);
            // Tapping the row opens a confirmation dialog. Only the positive button sends the
            // format request, and its result comes back through onFormatResult.
            sdCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.video_delete_account_tit);
                    builder.setMessage(R.string.video_delete_account_sum);
                    builder.setPositiveButton(R.string.new_config_ok_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            FormatSDCardData data = new FormatSDCardData();
                            data.data.deviceId = deviceSn;
                            apiService.formatSDCard(data, DrawerController.this);
                        }
                    });
                    builder.setNeutralButton(R.string.dialog_nagative, (DialogInterface.OnClickListener) null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } else {
            new StringBuilder().append("setSDStatusCell sdStatus22=").append(this.sdStatus);
            message = getString(R.string.status1) + " " + this.sdStatus;
            // Removes any format listener installed by an earlier normal status, so the row stops
            // responding once the status changes.
            sdCell.setOnClickListener(null);
            usedBytesView.setHeight(0);
        }
        sdStatusView.setText(message);
    }

    void updateUpgradeEntry() {
        // With no upgrade info, the arrow is hidden and the row's click listener is removed.
        // versionTipResId is also updated so a later onCreateView shows the same state.
        if (upgradeInfo == null) {
            arrowImage.setVisibility(View.GONE);
            versionTipResId = R.string.lc_demo_device_version_new_tip;
            newVersionTipView.setText(R.string.lc_demo_device_version_new_tip);
            upgradeCell.setOnClickListener(null);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            versionTipResId = R.string.lc_demo_device_version_new_tip2;
            newVersionTipView.setText(R.string.lc_demo_device_version_new_tip2);
            // Passes the serial and the upgrade's version and description to the upgrade screen
            // through the host's navigate method.
            upgradeCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("sn", deviceSn);
                    args.putString("newVersion", upgradeInfo.getVersion());
                    args.putString("description", upgradeInfo.getDescription());
                    listener.navigate(Screen.UPGRADE_VIDEO_DEVICE, args);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-Activity context leaves listener null. An Activity that lacks the interface fails
        // at once with a message naming the required interface.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                listener = (OnNewEditDeviceListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnNewEditDeviceListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with both features hidden and the record mode unknown (-1) until their replies
        // arrive.
        this.breathingLightReady = false;
        this.nightVisionReady = false;
        this.recordMode = -1;
        mainHandler = new Handler();
        new StringBuilder().append("onCreate TaskFragment.idCurrDevice=").append(TaskFragment.connectedDeviceId);
        // Fetches the DeviceApi service used for every read and write in this fragment.
        this.apiService = DeviceApi.getInstance().getService();
        this.storageInfo = new DeviceStorageData.ResponseData();
        Bundle args = getArguments();
        if (args != null) {
            deviceSn = args.getString("sn");
        }
        this.needsReset = false;
        // The device record comes from the shared account manager, keyed by the "sn" argument.
        // Later code reads its catalog, name, model and version without null checks.
        this.device = TaskFragment.cloudRequester.getDeviceByDeviceId(deviceSn);
        // Only devices whose catalog contains "IPC" get the camera settings requests. Other
        // devices get just the header and the channel list link.
        if (device.catalog.contains("IPC")) {
            // Shows loading once before the batch of eight reads; the replies then arrive through
            // the callback methods.
            listener.showLoading();
            SdStatusData data = new SdStatusData();
            data.data.deviceId = deviceSn;
            apiService.deviceSdStatus(data, this);

            DeviceStorageData data2 = new DeviceStorageData();
            data2.data.deviceId = deviceSn;
            apiService.deviceStorage(data2, this);

            DeviceVersionListData data3 = new DeviceVersionListData();
            data3.data.deviceIds = deviceSn;
            apiService.deviceVersionList(data3, this);

            FrameReverseStatusData data5 = new FrameReverseStatusData();
            data5.data.deviceId = deviceSn;
            // Channel-level reads and writes in this fragment use channel "0".
            data5.data.channelId = "0";
            apiService.frameReverseStatus(data5, this);

            BreathingLightStatusData data6 = new BreathingLightStatusData();
            data6.data.deviceId = deviceSn;
            apiService.breathingLightStatus(data6, this);

            LocalRecordPlanData data7 = new LocalRecordPlanData();
            data7.data.deviceId = deviceSn;
            data7.data.channelId = "0";
            apiService.localRecordPlan(data7, this);

            DeviceAlarmParamData data8 = new DeviceAlarmParamData();
            data8.data.deviceId = deviceSn;
            data8.data.channelId = "0";
            apiService.deviceAlarmParam(data8, this);

            NightVisionModeData data9 = new NightVisionModeData();
            data9.data.deviceId = deviceSn;
            data9.data.channelId = "0";
            apiService.nightVisionMode(data9, this);
        }
        // Default tip text until version data decides between the two upgrade tips.
        this.versionTipResId = R.string.gsmDefaultRemainingCredit;
        this.sdStatus = "-";
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflator, container, savedInstanceState);
        // The inflated rows are bound to fields here. The callbacks write into these fields, so
        // they must exist before any reply reaches a refresh method.
        View view = inflator.inflate(R.layout.new_video_device_fragment, container, false);
        deviceNameView = view.findViewById(R.id.subDeviceName);
        versionView = view.findViewById(R.id.tv_device_version);
        // Shows the firmware version from the cached device record. onVersionList later replaces
        // it with the version from the server.
        versionView.setText(device.version);
        newVersionTipView = view.findViewById(R.id.tv_device_version2);
        newVersionTipView.setText(versionTipResId);
        restartTitleView = view.findViewById(R.id.titleRestartDevice);
        restartTitleView.setText(R.string.titRestartDevice);
        recordModeView = view.findViewById(R.id.tv_sub_record);
        motionSlider = view.findViewById(R.id.sliderMotion);
        motionSensDivider = view.findViewById(R.id.cellMotionSensDiv);
        serialView = view.findViewById(R.id.tv_sub_serial);
        serialView.setText(device.deviceId);
        arrowImage = view.findViewById(R.id.imageArrow);
        sdStatusView = view.findViewById(R.id.subSD);
        usedBytesView = view.findViewById(R.id.usedBytes);
        upgradeCell = view.findViewById(R.id.cellUpgrade);
        sdCell = view.findViewById(R.id.cellSD);
        timeSettingsCell = view.findViewById(R.id.cellTimeSettings);
        reverseFrameBox = view.findViewById(R.id.cellReverseFrame);
        channelListCell = view.findViewById(R.id.channelListRL);
        modifyNameCell = view.findViewById(R.id.rlModifyName);
        maintenanceCell = view.findViewById(R.id.cellMaintenance);
        recordModeCell = view.findViewById(R.id.cellRecordFrame);
        nightVisionModeCell = view.findViewById(R.id.cellNightVisionMode);
        nightVisionDivider = view.findViewById(R.id.cellNightVisionModeDiv);
        motionSensCell = view.findViewById(R.id.cellMotionSens);
        ledCheckBox = view.findViewById(R.id.cellLedStatus);
        nightVisionModeView = view.findViewById(R.id.tv_subNightVisionMode);

        // Placeholder until updateRecordMode writes a real mode label.
        recordModeView.setText("-");

        // Camera devices get the settings rows with live handlers and no channel list. Other
        // devices get the reverse layout: settings rows hidden and only the channel list row
        // active.
        if (device.catalog.contains("IPC")) {
            channelListCell.setVisibility(View.GONE);
            view.findViewById(R.id.titChannelListDiv).setVisibility(View.GONE);

            // Starting slider position until onDeviceAlarmParam sets the stored value.
            motionSlider.setValue(3.0f);
            motionSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(Slider slider) {
                    new StringBuilder().append("addOnSliderTouchListene slider= ").append(slider.getValue());
                }

                @Override
                public void onStopTrackingTouch(Slider slider) {
                    new StringBuilder().append("onStopTrackingTouch slider=").append(slider.getValue());
                    // Ignores releases before the alarm parameters arrive, because the request
                    // must carry the existing threshold.
                    if (alarmParam == null) {
                        return;
                    }
                    listener.showLoading();
                    SetDeviceAlarmSensitivityData data = new SetDeviceAlarmSensitivityData();
                    data.data.deviceId = deviceSn;
                    data.data.channelId = "0";
                    // The cast binds before the multiplication, so a slider at 3.0 sends 3 * 20 =
                    // 60.
                    data.data.sensitive = (int) slider.getValue() * 20;
                    data.data.threshold = alarmParam.threshold;
                    apiService.setDeviceAlarmSensitivity(data, DrawerController.this);
                }
            });

            this.reverseFrameBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                    // isPressed is true only for user taps, so setChecked calls from status
                    // callbacks do not send a change back to the device.
                    if(cb.isPressed()) {
                        String value;
                        if (isChecked) value = "reverse";
                        else value = "normal";
                        listener.showLoading();
                        ModifyFrameReverseStatusData data = new ModifyFrameReverseStatusData();
                        data.data.deviceId = deviceSn;
                        data.data.channelId = "0";
                        data.data.direction = value;
                        apiService.modifyFrameReverseStatus(data, DrawerController.this);
                    }
                }
            });
            this.ledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                    // Same user-tap guard as the frame box. It keeps onBreathingLightStatus from
                    // turning its own reading into a write.
                    if(cb.isPressed()) {
                        String value;
                        if (isChecked) value = "on";
                        else value = "off";
                        listener.showLoading();
                        ModifyBreathingLightStatusData data = new ModifyBreathingLightStatusData();
                        data.data.deviceId = deviceSn;
                        data.data.status = value;
                        apiService.modifyBreathingLightStatus(data, DrawerController.this);
                    }
                }
            });
            this.timeSettingsCell.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             Bundle args = new Bundle();
                                                             args.putString("sn", deviceSn);
                                                             listener.navigate(Screen.VIDEO_TIME_SETTINGS, args);
                                                         }
                                                     }
            );
            this.recordModeCell.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           final String[] items = {getString(R.string.continuos_record), getString(R.string.motion_record)};
                                                           AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                           builder.setTitle(R.string.titRecordH24);
                                                           // Preselects the current mode. When recordMode is
                                                           // still -1 the dialog opens with no item checked.
                                                           builder.setSingleChoiceItems(items, recordMode, new DialogInterface.OnClickListener() {
                                                               @Override
                                                               public void onClick(DialogInterface dialog, int item) {
                                                                   // Updates the mode, label and sensitivity row before
                                                                   // the request is sent, without waiting for the
                                                                   // device's reply.
                                                                   recordMode = item;
                                                                   dialog.dismiss();
                                                                   recordModeView.setText(items[item]);
                                                                   String time;
                                                                   // Continuous recording is sent as 00:00:00 to
                                                                   // 23:59:59. Motion mode sends begin and end both at
                                                                   // 00:00:00, with the same seven-day list.
                                                                   if (recordMode == 0) {
                                                                       time = "23:59:59";
                                                                       motionSensCell.setVisibility(View.GONE);
                                                                       motionSensDivider.setVisibility(View.GONE);
                                                                   } else {
                                                                       time = "00:00:00";
                                                                       motionSensCell.setVisibility(View.VISIBLE);
                                                                       motionSensDivider.setVisibility(View.VISIBLE);
                                                                   }
                                                                   listener.showLoading();
                                                                   SetLocalRecordPlanData data = new SetLocalRecordPlanData();
                                                                   data.data.deviceId = deviceSn;
                                                                   data.data.channelId = "0";
                                                                   data.data.endTime = time;
                                                                   data.data.beginTime = "00:00:00";
                                                                   data.data.period = "Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday";
                                                                   apiService.setLocalRecordPlan(data, DrawerController.this);
                                                               }
                                                           });
                                                           AlertDialog alert = builder.create();
                                                           alert.show();
                                                       }
                                                   }

            );
            this.nightVisionModeCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on nightVisionResponse being set, which holds once onNightVisionMode
                    // has run; that callback is what makes this row visible.
                    List foo = nightVisionResponse.data.modes;
                    final String[] items = (String[]) foo.toArray(new String[foo.size()]);
                    // Falls back to the first option when the current mode is not in the list.
                    int selectedIndex = 0;
                    for (int i = 0; i < items.length; i++) {
                        if (nightVisionResponse.data.mode.equals(items[i])) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.titNightVisionMode);
                    builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Writes the choice back into the cached reply so the next dialog
                            // preselects it.
                            nightVisionResponse.data.mode = items[item];
                            dialog.dismiss();
                            nightVisionModeView.setText(items[item]);
                            listener.showLoading();
                            SetNightVisionModeData data = new SetNightVisionModeData();
                            data.data.deviceId = deviceSn;
                            data.data.channelId = "0";
                            data.data.mode = items[item];
                            apiService.setNightVisionMode(data, DrawerController.this);
                        }
                    });
                    builder.create().show();
                }
            });

            // Renders the SD row and mode label from whatever state the callbacks have already
            // stored.
            updateSdStatus();
            updateRecordMode();

            // Restores the arrow to match versionTipResId, which onCreate or updateUpgradeEntry
            // left behind.
            if (versionTipResId == R.string.lc_demo_device_version_new_tip2) {
                arrowImage.setVisibility(View.VISIBLE);
            } else {
                arrowImage.setVisibility(View.GONE);
            }
        } else {
            ledCheckBox.setVisibility(View.GONE);
            reverseFrameBox.setVisibility(View.GONE);
            timeSettingsCell.setVisibility(View.GONE);
            upgradeCell.setVisibility(View.GONE);
            sdCell.setVisibility(View.GONE);
            maintenanceCell.setVisibility(View.GONE);
            recordModeCell.setVisibility(View.GONE);
            view.findViewById(R.id.cellUpgradeDiv).setVisibility(View.GONE);
            view.findViewById(R.id.cellSDDiv).setVisibility(View.GONE);
            view.findViewById(R.id.cellTimeSettingsDiv).setVisibility(View.GONE);
            view.findViewById(R.id.cellReverseFrameDiv).setVisibility(View.GONE);
            view.findViewById(R.id.cellMaintenanceDiv).setVisibility(View.GONE);
            view.findViewById(R.id.cellMotionSensDiv).setVisibility(View.GONE);
            channelListCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("sn", deviceSn);
                    listener.navigate(Screen.CHANNEL_LIST_NAME_VIDEO, args);
                }
            });
        }

        new StringBuilder().append("NewEditVideoFragment onCreateView setting name: ").append(device.name);
        // Sets the name on the next pass of the handler's looper rather than immediately during
        // view creation.
        mainHandler.post(new Runnable() {
                             @Override
                             public void run() {
                                 deviceNameView.setText(device.name);
                             }
                         }
        );
        // The header image is picked by model through the account manager.
        int imageId = TaskFragment.cloudRequester.getDeviceImage(device.deviceModel);
        ((ImageView) view.findViewById(R.id.imageDevice)).setImageResource(imageId);
        this.modifyNameCell.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       final ClearEditText nameInput = new ClearEditText(getActivity());
                                                       // The watcher from ChannelNameEditFragment is
                                                       // attached to the input so it sees each text change
                                                       // before confirmation.
                                                       final ChannelNameEditFragment.NameFilterWatcher watcher = new ChannelNameEditFragment.NameFilterWatcher(nameInput, getContext());
                                                       nameInput.setText(device.name);
                                                       nameInput.addTextChangedListener(watcher);

                                                       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                       builder.setTitle(R.string.titName);
                                                       builder.setView(nameInput);
                                                       builder.setPositiveButton(R.string.new_config_ok_ok,
                                                               new DialogInterface.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(DialogInterface dialog, int which) {
                                                                       String name = nameInput.getText().toString();
                                                                       // Changes the shared device record and header
                                                                       // locally first. onNameModified then only flags the
                                                                       // list reload.
                                                                       device.name = name;
                                                                       deviceNameView.setText(name);
                                                                       listener.showLoading();
                                                                       DeviceModifyNameData data = new DeviceModifyNameData();
                                                                       data.data.deviceId = deviceSn;
                                                                       // Empty channel id, unlike the "0" used for channel
                                                                       // settings, so the rename goes to the device.
                                                                       data.data.channelId = "";
                                                                       data.data.name = name;
                                                                       apiService.modifyDeviceName(data, DrawerController.this);
                                                                   }
                                                               }
                                                       );

                                                       builder.setNeutralButton(R.string.cancel, null);
                                                       AlertDialog alert = builder.create();
                                                       alert.show();
                                                   }
                                               }
        );
        this.maintenanceCell.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                        builder.setTitle(R.string.titRestartDevice);
                                                        // Restart is sent only after the yes button; the no
                                                        // button's handler does nothing beyond closing the
                                                        // dialog.
                                                        builder.setMessage(R.string.confirm_action_simple).setPositiveButton(R.string.confirm_action_yes, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        RestartDeviceData data = new RestartDeviceData();
                                                                        data.data.deviceId = deviceSn;
                                                                        apiService.restartDevice(data, DrawerController.this);
                                                                    }
                                                                }
                                                        ).setNegativeButton(R.string.confirm_action_no,
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                    }
                                                                }
                                                        );
                                                        AlertDialog alert = builder.create();
                                                        alert.show();
                                                    }
                                                }
        );

        view.setBackgroundResource(R.drawable.back_shape);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Runs only after a successful rename. It sets pendingState to -3 and reloads the device
        // list before the fragment detaches, then clears the flag so the reload is not repeated.
        if (needsReset) {
            VideoAccountManager accountManager = TaskFragment.cloudRequester;
            accountManager.pendingState = -3;
            accountManager.loadDeviceList();
            needsReset = false;
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen as current in TaskFragment's shared state each time the fragment
        // resumes.
        TaskFragment.currentScreen = Screen.NEW_EDIT_VIDEO_DEVICE;
        // Re-applies LED visibility from the flag, since the view may be recreated after the reply
        // already arrived.
        if (breathingLightReady) {
            ledCheckBox.setVisibility(View.VISIBLE);
        } else {
            ledCheckBox.setVisibility(View.GONE);
        }
        // The night vision divider shows only when night vision is ready and the LED box is not.
        // Both ready hides it, as does neither ready.
        if (!nightVisionReady || breathingLightReady) {
            nightVisionDivider.setVisibility(View.GONE);
        } else {
            nightVisionDivider.setVisibility(View.VISIBLE);
        }
        if (nightVisionReady) {
            nightVisionModeCell.setVisibility(View.VISIBLE);
        } else {
            nightVisionModeCell.setVisibility(View.GONE);
        }
        // Reapplies the upgrade row state from the current upgradeInfo after the view is back on
        // screen.
        updateUpgradeEntry();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        new StringBuilder().append("NewEditVideoFragment onStart TaskFragment.idCurrDevice=").append(TaskFragment.connectedDeviceId);
    }
}
