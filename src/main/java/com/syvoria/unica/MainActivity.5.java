package com.syvoria.unica;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import com.mm.android.deviceaddmodule.mobilecommon.base.IActivityResultDispatch;
import com.syvoria.common.NetworkUtils;
import com.syvoria.common.SnackbarToast;
import com.syvoria.common.TimeoutProgressDialog;
import com.syvoria.proto.CloudRequest;
import com.syvoria.proto.CloudResponse;
import com.syvoria.proto.PanelConfig;
import com.syvoria.proto.SystemConfig;

import java.io.File;

public class MainActivity extends AppCompatActivity implements
        HomeFragment.HomeEventListener,
        QrInfoFragment.OnQrInfoEventListener,
        SystemFragment.SystemListener,
        SmsFragment.OnSmsActionListener,
        SettingsFragment.OnSetupListener,
        NewEditDeviceFragment.OnDeviceEventListener,
        DeviceListFragment.DeviceListCallbacks,
        AnomaliesFragment.OnAnomaliesEventListener,
        MemAlarmListFragment.OnMemAlarmEventListener,
        MemAlarmAreaFragment.OnMemAlarmAreaEventListener,
        InfoAlarmedZoneFragment.OnInfoAlEventListener,
        HistoryListFragment.HistoryListener,
        ForceInsFragment.OnForceInsEventListener,
        AddPhoneButtonFragment.AddPhoneButtonListener,
        AddHomeSmsButtonFragment.AddHomeSmsListener,
        AddOutSmsButtonFragment.AddOutSmsListener,
        PhotoFragment.OnPhotoListener,
        AppState.TaskCallbacks,
        UserDetailFragment.UserDetailListener,
        MqttHelper.MqttListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        OutputListFragment.OnOutputListListener,
        ScenariosFragment.OnScenariosListListener,
        EventProgListFragment.EventProgListListener,
        MotorListFragment.OnMotorListListener,
        SmokeGenListFragment.OnSmokeGenListListener,
        QuickActionFragment.OnManageListener,
        ZonesFragment.OnZonesListListener,
        PhotoListFragment.OnPhotoListListener,
        DeviceVideoListFragment.OnDeviceVideoListListener,
        NewEditVideoFragment.OnNewEditDeviceListener,
        PhoneListFragment.OnPhoneListListener,
        IActivityResultDispatch,
        KeymasterClient.KeymasterCallback,
        CloudDeviceService.CloudResponseListener,
        DeviceUpdateFragment.OnNewEditDeviceListener,
        TimeSettingsFragment.OnNewEditDeviceListener,
        TimezoneListFragment.OnTimezoneSelectedListener,
        ChannelNameEditFragment.OnNewEditDeviceListener,
        InstallationsListFragment.OnInstallationsListListener, ZoneDetailFragment.DetailListener,
        AccountListFragment.AccountListListener,
        ControlPanelFragment.OnControlPanelFragmentListener,
        PanelCommunicatorFragment.OnPanelCommunicatorEventListener,
        PanelGeneralFragment.PanelGeneralListener,
        PanelPartitionsFragment.OnPanelPartitionsListener,
        TimeSettingsAlarmFragment.OnTimeSettingsAlarmListener,
        PartitionDetailFragment.OnPartitionDetailEventListener,
        CommCloudFragment.OnCommCloudEventListener,
        CommWifiFragment.OnCommWifiEventListener,
        LanSettingsFragment.LanSettingsListener,
        ZoneListFragment.ZoneListListener,
        Rs485ListFragment.Rs485ListListener,
        Hs485ZoneListFragment.OnHs485ListListener,
        CommSurveillanceFragment.OnCommSurveillanceEventListener,
        RecipientDetailFragment.RecipientDetailListener,
        RecipientsListFragment.RecipientsListener,
        EventDetailFragment.OnEventDetailEventListener,
        EventsListFragment.EventsListListener,
        EventCategoryFragment.OnEventCategoryListener,
        UsersListFragment.OnUsersListEventListener,
        CommGsmFragment.OnCommGsmEventListener,
        TiocDeviceListFragment.OnDeviceVideoListListener,
        TiocAddFragment.OnTiocAddListener,
        IpCameraListFragment.IpCameraListListener,
        CommSurvStatusFragment.CommSurvStatusListener {
    // Fragments
    public HistoryListFragment settingsFragment;
    public CommCloudFragment commCloudFragment;
    public CommGsmFragment gsmFragment;
    private SmokeGenListFragment progressCallback;
    public DeviceListFragment homeFragment;
    public DeviceListFragment backupHomeFragment;
    public RecipientsListFragment locationHelper;
    public Hs485ZoneListFragment hs485ListFragment;
    public OutputListFragment cameraList;
    public NewEditDeviceFragment deviceConfigHolder;    // NewEditDeviceFragment
    public PanelGeneralFragment cloudSession;
    public MemAlarmAreaFragment dialogController;
    public InfoAlarmedZoneFragment cameraHelper;
    public ForceInsFragment forceInsFragment;
    public IpCameraListFragment accountFragment;
    public HomeFragment pagerFragment;
    // periodically requests the system configuration
    Runnable configRequestRunnable = new Runnable() {
        public void run() {
            Connect.sendRequest(new SystemConfig(), MainActivity.this, false);
            mainHandler.postDelayed(configRequestRunnable, 15000);
        }
    };
    private Handler mainHandler;
    private InstallationsListFragment installationsList;
    private EventsListFragment eventsListFragment;
    private boolean configPending;
    public AppState connectionManager;
    private DeviceUpdateFragment eventHandler;
    private SmsFragment alarmController;
    private MemAlarmListFragment alarmFragment;
    private EventProgListFragment evProgListFragment;    // programmazioni
    private boolean backToHome;
    private SessionInfo clientStore;
    private TimeoutProgressDialog commonConfig;
    private NewEditVideoFragment alertFragment;
    private AccountHolder accountHolder;
    private KeymasterClient configLoader;
    private SharedPreferences prefs;
    private SystemFragment dialogHelper;
    private MotorListFragment motorsListFragment;    // motori
    private QrInfoFragment cameraFragment2;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private Bundle pendingArgs;

    // Sends a "tunnel_close" request through MQTT to the cloud id stored for slot idDev. If there
    // is no network, idDev is -1, or no cloud id is stored, the state is only set to not
    // connected.
    public void closeCloudTunnel(int idDev) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Posted to mainHandler so the toast and status change run through the handler, not
            // directly on the calling thread.
            mainHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(MainActivity.this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
                    connectionManager.setConnectionStatus(ConnectState.isNotConnected);
                }
            });
            return;
        }
        if (idDev == -1) {
            new StringBuilder().append("cloudCloseTunnel esco perchè idDev=").append(idDev);
            connectionManager.setConnectionStatus(ConnectState.isNotConnected);
        } else {

            // Tries to create the MQTT helper on demand. The publish further down is still guarded
            // because creation may leave it null.
            if (connectionManager.restoreHelper == null) {
                createMqttHelper();
            }
            new StringBuilder().append("cloudCloseTunnel procedo idDev=").append(idDev);
            SharedPreferences prefs = getSharedPreferences("device_data_" + idDev, Context.MODE_PRIVATE);
            final String target = prefs.getString(getString(R.string.keyCloudIdDevice), "");
            if (target != null) {
                // An empty cloud id means the slot was never registered to the cloud, so there is
                // no tunnel to close.
                if (target.length() == 0) {
                    connectionManager.setConnectionStatus(ConnectState.isNotConnected);
                } else {
                    new StringBuilder().append("cloudCloseTunnel continue target=").append(target);

                    final String ownHashedTopic = NetworkUtils.getOwnTopic(this);

                    final CloudRequest map_message = new CloudRequest();
                    map_message.command = "tunnel_close";
                    map_message.target = target;
                    map_message.source = ownHashedTopic;
                    final String jsonString = map_message.toJsonText();
                    new StringBuilder().append("cloudCloseTunnel jsonString=").append(jsonString);
                    if (connectionManager.restoreHelper != null)
                        connectionManager.restoreHelper.connectAndSubscribeAndPublish(jsonString, ownHashedTopic + "/tunnel");
                }
            } else {
                connectionManager.setConnectionStatus(ConnectState.isNotConnected);
            }
        }
    }

    // Hides the progress dialog and, when str is non-empty, shows it as a snackbar. Both steps are
    // posted to mainHandler.
    @Override
    public void closeProgressAndToast(final String str) {
        mainHandler.post(new Runnable() {
            public void run() {
                new StringBuilder().append("mainactivity closeProgressAndToast str=").append(str);
                hideProgress();
                if (str.length() == 0)
                    return;
                SnackbarToast.makeSnackbar(MainActivity.this, str, 1).show();
            }
        });
    }

    // Asks the cloud for the stored "video" configuration of slot idDev. The reply topic ends in
    // "/configuration". Nothing is sent when the slot has no cloud id.
    public void downloadCloudConfig(int idDev) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
        } else {

            if (connectionManager.restoreHelper == null) {
                createMqttHelper();
            }

            SharedPreferences prefs = getSharedPreferences("device_data_" + idDev, Context.MODE_PRIVATE);
            final String ownHashedTopic = NetworkUtils.getOwnTopic(this);
            final String target = prefs.getString(getString(R.string.keyCloudIdDevice), "");
            if (target.length() == 0)
                return;

            final CloudRequest map_message = new CloudRequest();
            map_message.command = "system_config_get";
            map_message.device = ownHashedTopic;
            map_message.system = target;
            map_message.type = "video";
            final String jsonString = map_message.toJsonText();
            new StringBuilder().append("cloudDownloadConfig jsonString=").append(jsonString);
            if (connectionManager.restoreHelper != null)
                connectionManager.restoreHelper.connectAndSubscribeAndPublish(jsonString, ownHashedTopic + "/configuration");

        }
    }

    // Returns false, hides progress and shows a toast unless the state is exactly isConnected.
    // Connecting states count as not connected.
    @Override
    public boolean checkConnected() {
        if (getConnectionState() != ConnectState.isConnected) {
            hideProgress();
            Toast.makeText(this, R.string.comConnAbsent, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void hideProgress() {
        if (commonConfig != null) {
            commonConfig.close();
            commonConfig = null;
        }
    }

    // Sends "register_device_remove" for the given alarm unit id to the "/registration" topic.
    // Unlike removeCloudDevice, it does not look up a slot first.
    public void removeNotPresentDevice(String idAlarmUnit) {
        new StringBuilder().append("cloudRemoveNotPresent 1 idAlarmUnit=").append(idAlarmUnit);

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
        } else {

            if (connectionManager.restoreHelper == null) {
                createMqttHelper();
            }

            final String topic = NetworkUtils.getOwnTopic(this);
            final String jsonString;
            {
                final CloudRequest map_message = new CloudRequest();
                map_message.command = "register_device_remove";
                map_message.device = topic;
                map_message.system = idAlarmUnit;
                jsonString = map_message.toJsonText();
            }

            if (connectionManager.restoreHelper != null)
                connectionManager.restoreHelper.connectAndSubscribeAndPublish(jsonString, topic + "/registration");

        }

    }

    // Each show method dismisses the current dialog before replacing it, so only one progress
    // dialog is referenced at a time.
    @Override
    public void showDefaultProgress() {
        if (commonConfig != null)
            commonConfig.dismiss();
        commonConfig = new TimeoutProgressDialog(this, R.style.MyTheme);
        commonConfig.showWithOptions("", 0, true, null, "");
    }

    @Override
    public void showProgress(String text, int t, boolean cancelable) {
        if (commonConfig != null)
            commonConfig.dismiss();
        commonConfig = new TimeoutProgressDialog(this);
        commonConfig.showWithOptions(text, t, cancelable, null, "");
    }

    @Override
    public ConnectState getConnectionState() {
        return connectionManager.getConnectionStatus();
    }

    // Only event type 745 is handled. It closes progress only on the HOME or PANEL_USER_DETAIL
    // screens.
    public void onRemoteEvent(int type) {
        switch (type) {
            case 745:
                if (AppState.currentScreen == Screen.HOME
                        || AppState.currentScreen == Screen.PANEL_USER_DETAIL)
                    hideProgress();
                break;
            default:
                break;
        }
    }

    // Counts the RF devices whose camera flag equals 1. A null list gives 0, and a null flag is
    // skipped.
    @Override
    public int countCameras() {
        int cams = 0;
        if (AppState.deviceData.rfDev != null) {
            for (PanelConfig.RfDevice rfDev : AppState.deviceData.rfDev) {
                if (rfDev.camera != null && rfDev.camera == 1)
                    cams++;
            }
        }
        return cams;
    }

    // Returns false without connecting when no "uid" is stored. Host and port both come from
    // "ipco", and the port falls back to 9001.
    public boolean connectWithStoredCredentials() {
        String savedUser = prefs.getString("uid", "");
        String netSid = prefs.getString("mvsNetSid", "");
        if (!savedUser.equals("")) {
            showProgress(getString(R.string.waitData), 0, false);
            AppState.connection.userId = savedUser;
            AppState.connection.Ip = NetworkUtils.getHost(prefs.getString("ipco", ""));
            AppState.connection.port = NetworkUtils.getPort(prefs.getString("ipco", ""), 9001);
            AppState.connection.sessionId = netSid;
            AppState.connection.startQuery();
            return true;
        }
        return false;
    }

    @Override
    public void showProgressWithCallback(String message, int style, boolean cancelable,
                                         long timeoutDelay, TimeoutProgressDialog.TimeoutListener callback) {
        if (commonConfig != null)
            commonConfig.dismiss();
        // An empty message uses the MyTheme style dialog, the same one as showDefaultProgress. The
        // timeout callback fires after timeoutDelay.
        if (message.isEmpty())
            commonConfig = new TimeoutProgressDialog(this, R.style.MyTheme);
        else
            commonConfig = new TimeoutProgressDialog(this);
        commonConfig.showWithOptions(message, style, cancelable, null, "");
        commonConfig.startTimeout(callback, timeoutDelay);
    }

    // Saves the outgoing video config as a CloudResponse under "remote_config_cache" before
    // publishing. The local copy is therefore updated even if the publish never happens.
    @Override
    public void uploadCloudConfig(int idDev) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
        } else {

            if (connectionManager.restoreHelper == null) {
                createMqttHelper();
            }

            SharedPreferences prefs = getSharedPreferences("device_data_" + idDev, Context.MODE_PRIVATE);
            final String ownHashedTopic = NetworkUtils.getOwnTopic(this);
            final String target = prefs.getString(getString(R.string.keyCloudIdDevice), "");
            if (target.length() == 0)
                return;

            final CloudRequest map_message = new CloudRequest();

            map_message.command = "system_config_set";
            map_message.device = ownHashedTopic;
            map_message.system = target;
            map_message.type = "video";
            map_message.cfg_file = AppState.videoConfig;
            final String jsonString = map_message.toJsonText();

            CloudResponse map_message2 = new CloudResponse();
            map_message2.device = ownHashedTopic;
            map_message2.system = target;
            map_message2.type = "video";
            map_message2.cfg_file = AppState.videoConfig;
            String jsonString2 = map_message2.toJsonText();
            new StringBuilder().append("cloudUploadConfig save local REMOTE_CONFIG_CACHE jsonString2=").append(jsonString2);
            prefs.edit().putString("remote_config_cache",jsonString2).apply();

            new StringBuilder().append("cloudUploadConfig send on cloud jsonString=").append(jsonString);
            if (connectionManager.restoreHelper != null)
                connectionManager.restoreHelper.connectAndSubscribeAndPublish(jsonString, ownHashedTopic + "/configuration");

        }
    }

    // Blanks the stored user and password for slot idDev and keeps only the user length in
    // "userlen". It then loads the credentials from AppState.eventList and AppState.logList at
    // index idDev into the connection. Both lists must hold that index.
    public void loadDeviceCredentials(int idDev) {
        SharedPreferences prefs = getSharedPreferences("device_data_" + idDev, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("userlen", AppState.eventList.get(idDev).length());
        editor.putString(getString(R.string.keyUser), "");
        editor.putString(getString(R.string.keyPassword), "");
        // commit() writes synchronously, so the slot is updated before the connection fields are
        // set.
        editor.commit();
        AppState.connection.DeviceIndex = idDev;
        AppState.connection.TokMode = 0;
        AppState.connection.User = AppState.eventList.get(idDev);
        AppState.connection.Passwd = AppState.logList.get(idDev);
        AppState.connection.UserBB = AppState.connection.jstrToC(AppState.eventList.get(idDev));
        AppState.connection.PasswdBB = AppState.connection.jstrToC(AppState.logList.get(idDev));
        AppState.connection.Gm8Crypt();
    }

    @Override
    public MainActivity getMainActivity() {
        return this;
    }

    // Stops the periodic config request. The null check lets this run before mainHandler has been
    // created.
    @Override
    public void cancelHeartbeat() {
        if (mainHandler != null)
            mainHandler.removeCallbacks(configRequestRunnable);
    }

    // The command is sent first, and the progress UI depends on it. "add" and "remove" get a
    // cancel button that sends "cancel". "remove" shows it only for kind "rfdev" and otherwise
    // shows nothing. Any other command shows the default progress.
    public void onDeviceAction(final String kind, final int index, String command) {
        sendDeviceCommand(kind, index, command);
        switch (command) {
            case "add":
                showProgressWithCancel(getString(R.string.adding_device), 0, false, new TimeoutProgressDialog.CancelListener() {
                    public void onCancel() {
                        sendDeviceCommand(kind, index, "cancel");
                    }
                });
                break;
            case "remove":
                if (!kind.equals("rfdev"))
                    return;
                showProgressWithCancel(getString(R.string.adding_device), 0, false, new TimeoutProgressDialog.CancelListener() {
                    public void onCancel() {
                        sendDeviceCommand(kind, index, "cancel");
                    }
                });
                break;
            default:
                showDefaultProgress();
                break;
        }
    }

    // Performs a back step first, then switches the home pager to the page, if the home fragment
    // exists.
    @Override
    public void selectPage(int page) {
        onBackPressed();
        if (pagerFragment != null)
            pagerFragment.getViewPager().setCurrentItem(page);
    }

    public void refreshDevices() {
        connectionManager.disconnectDevice2(AppState.connectedDeviceId);
    }

    // A long press verifies the account only when it has a non-empty accid. idx must be a valid
    // index whenever the list is non-empty.
    @Override
    public boolean onItemLongClick(final int idx) {
        if (AppState.cloudRequester.accounts.size() > 0) {
            if (AppState.cloudRequester.accounts.get(idx).accid != null && AppState.cloudRequester.accounts.get(idx).accid.length() > 0) {
                configLoader.verifyAccount(AppState.cloudRequester.accounts.get(idx).accid, idx);
                return true;
            }
        }
        return false;
    }

    public void disconnectIfConnected() {
        if (connectionManager.restoreHelper != null)
            connectionManager.setConnectionStatus(ConnectState.isNotConnected);
    }

    // Runs in two passes over the 1000 slots "device_data_0" to "device_data_999". The first pass
    // clears every slot whose "token" is empty. The second moves the first occupied slot after a
    // gap down into that gap, so the stored devices end up contiguous from slot 0.
    public void fillDeviceSlotHole() {
        for (int i = 0; i < 1000; i++) {
            SharedPreferences dev = getSharedPreferences("device_data_" + i, Context.MODE_PRIVATE);
            if (!dev.getAll().isEmpty()) {
                if (dev.getString("token", "").isEmpty()) {
                    new StringBuilder().append("mainact findHole found device without user at pos=").append(i);
                    dev.edit().clear().commit();
                }
            }
        }

        // This pass handles only the first empty slot it meets, then returns. After one move it
        // calls itself again, so each gap costs a fresh 1000-slot scan. For example, with slots 0
        // and 2 used and slot 1 empty, slot 2 is copied to 1 and cleared, and the next call finds
        // no later occupied slot.
        for (int destinationindex = 0; destinationindex < 1000; destinationindex++) {
            SharedPreferences origin;
            origin = getSharedPreferences("device_data_" + destinationindex, Context.MODE_PRIVATE);
            if (origin.getAll().isEmpty()) {
                new StringBuilder().append("mainact findHole empty in pos=").append(destinationindex);

                boolean found = false;
                int originindex;
                // The search starts just past the gap. If no later slot holds data, the remaining
                // slots are all empty and the method returns without moving anything.
                for (originindex = destinationindex + 1; originindex < 1000; originindex++) {
                    origin = getSharedPreferences("device_data_" + originindex, Context.MODE_PRIVATE);
                    if (!origin.getAll().isEmpty()) {
                        new StringBuilder().append("mainact findHole empty in pos=").append(destinationindex).append(" IS HOLE");
                        found = true;
                        break;
                    }
                }

                if (found) {
                    new StringBuilder().append("mainact findHole filling hole in pos=").append(destinationindex).append(" with values in pos=").append(originindex);
                    SharedPreferences destination;
                    destination = getSharedPreferences("device_data_" + destinationindex, Context.MODE_PRIVATE);

                    // The copy must finish before the origin is cleared. Clearing first would
                    // leave nothing to copy and lose the device.
                    DeviceListFragment.replacePreferences(origin, destination);
                    origin.edit().clear().commit();
                    // Recursion depth grows by one for each gap that gets filled.
                    fillDeviceSlotHole();
                }
                return;
            }
        }
    }

    @Override
    public void showProgressWithCancel(String msg, int theme, boolean indeterminate,
                                       TimeoutProgressDialog.CancelListener callback) {
        if (commonConfig != null)
            commonConfig.dismiss();
        commonConfig = new TimeoutProgressDialog(this);
        commonConfig.showWithOptions(msg, theme, indeterminate, null, "");
        commonConfig.setCancelListener(callback);
    }

    // Deletes files in the app files directory whose path ends in "base64.bin". One snackbar is
    // shown for each file that fails to delete.
    @Override
    public void deleteBase64Files() {
        final File mediaStorageDir = new File(AppState.filesDirPath);
        if (mediaStorageDir.isDirectory()) {
            for (final File file : mediaStorageDir.listFiles()) {
                if (file.getAbsolutePath().endsWith("base64.bin"))
                    if (!file.delete())
                        SnackbarToast.makeSnackbar(MainActivity.this, "File delete fail", 1).show();
            }
        }
    }

    public boolean openCameraFromNotification(CloudRequest.VideoConfig vc) {
        new StringBuilder().append("getCameraFromConfigData getAlarmNotification account=").append(vc.master_video_account);

        // The account is matched by the notification's master video account against each account's
        // email. It must also have status "OK" and at least one device listed before the zone
        // mapping is searched.
        for (final VideoAccount src : AppState.cloudRequester.accounts) {
            if (vc.master_video_account.equals(src.email)) {

                if (src.status != null && src.status.equals("OK")) {
                    if (AppState.cloudRequester.getAllDevices().size() > 0) {
                        // This reads the extras kept from the notification and then sets
                        // pendingArgs to null, so they are used at most once. A second call
                        // reaching this point would find pendingArgs null.
                        int zoneIndex = pendingArgs.getInt("notification_zone_id");
                        String zoneType = pendingArgs.getString("notification_zone_type");
                        long date = pendingArgs.getLong("notification_zone_time");
                        pendingArgs = null;
                        new StringBuilder().append("getCameraFromConfigData zi.index=").append(zoneIndex).append(" zi.type=").append(zoneType).append(" date=").append(date);
                        for (int i = 0; i < vc.zone_video_mapping_array.size(); i++) {
                            new StringBuilder().append("getCameraFromConfigData configData i=").append(i);
                            // A mapping matches only when both the numeric zone id and the zone
                            // type string are equal. The first match wins and opens live video at
                            // the notification time.
                            if (vc.zone_video_mapping_array.get(i).zone_id == zoneIndex && vc.zone_video_mapping_array.get(i).zone_type.equals(zoneType)) {
                                new StringBuilder().append("getCameraFromConfigData FOUND CAMERA").append(zoneIndex).append(" zi.type=").append(zoneType).append(" date=").append(date);
                                AppState.tempPath = AppState.cloudRequester.findDeviceByDeviceId(vc.zone_video_mapping_array.get(i).video_device_sn).name;
                                Bundle args = new Bundle();
                                args.putString("video_device_sn", vc.zone_video_mapping_array.get(i).video_device_sn);
                                AppState.videoConfig = vc;
                                args.putString("coming_from", "notification");
                                args.putInt("channell_id", vc.zone_video_mapping_array.get(i).video_channel_id);
                                args.putLong("playback_time", date);
                                changeFragment(Screen.VIDEO_LIVE, args);
                                closeNotificationView();
                                return true;
                            }
                        }
                    }
                }

            }
        }
        return false;
    }

    // Does nothing but toast when offline. On the device list it disconnects the current device.
    // If an add-camera account exists, none is selected and the API level is at least O, the user
    // picks alarm or video type. Otherwise alarm is assumed.
    @Override
    public void refreshDeviceList() {
        if(NetworkUtils.isNetworkAvailable(this)) {
            if (AppState.currentScreen == Screen.DEVICE_LIST || AppState.lastScreen == Screen.DEVICE_LIST) {
                if (connectionManager != null)
                    connectionManager.disconnectDevice2(AppState.connectedDeviceId);
                if (homeFragment != null)
                    homeFragment.uncheckItem();
                if (AppState.cloudRequester.hasAddcamAccount() && AppState.cloudRequester.selectedIndex == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.selectDeviceType);
                    builder.setPositiveButton(R.string.alarmDeviceType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectAlarmDeviceType();
                        }
                    });
                    builder.setNegativeButton(R.string.videoDeviceType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectVideoDeviceType();
                        }
                    });
                    builder.setNeutralButton(R.string.cancel, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    selectAlarmDeviceType();
                }
            }
            if (AppState.currentScreen == Screen.VIDEO_LIST_INST || AppState.lastScreen == Screen.VIDEO_LIST_INST) {
                // Editing video accounts requires API level O or newer.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    SnackbarToast.makeSnackbar(this, "Android version too old!", 1).show();
                } else {
                    AppState.cloudRequester.editAccount(AppState.cloudRequester.selectedIndex);
                }
            }
        }
        else
            Toast.makeText(this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
    }

    // Leaves the progress dialog open while a cloud or direct connection is still in progress,
    // then refreshes whichever lists exist.
    @Override
    public void stopTimers() {
        if (getConnectionState() != ConnectState.isCloudConnecting && getConnectionState() != ConnectState.isConnecting)
            hideProgress();
        if (homeFragment != null) {
            homeFragment.refreshList();
            homeFragment.refreshState();
        }
        if (backupHomeFragment != null)
            backupHomeFragment.refreshList();
        if (installationsList != null)
            installationsList.refreshList();
    }

    public boolean isTunnelEnabled() {
        return AppState.connection.tunnelEnabled;
    }

    // Sends the removal only for slots whose communication is "Cloud" and that have a non-empty
    // cloud id.
    @Override
    public void removeCloudDevice(int idDev) {
        new StringBuilder().append("cloudRemove 1 idDev=").append(idDev);

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
        } else {

            if (connectionManager.restoreHelper == null) {
                createMqttHelper();
            }

            SharedPreferences prefs = getSharedPreferences("device_data_" + idDev, Context.MODE_PRIVATE);
            final String target = prefs.getString(getString(R.string.keyCloudIdDevice), "");

            if (NetworkUtils.sameText(prefs.getString(getString(R.string.keyCommunication), ""), "Cloud") && target.length() > 0) {
                final String ownHashedTopic = NetworkUtils.getOwnTopic(this);

                final CloudRequest map_message = new CloudRequest();
                map_message.command = "register_device_remove";
                map_message.device = ownHashedTopic;
                map_message.system = target;

                final String jsonString = map_message.toJsonText();
                new StringBuilder().append("cloudRemove Main activity jsonString=").append(jsonString);
                if (connectionManager.restoreHelper != null)
                    connectionManager.restoreHelper.connectAndSubscribeAndPublish(jsonString, ownHashedTopic + "/registration");

            }

        }

    }

    public void superBackPressed() {
        super.onBackPressed();
    }

    // Sends "register_device_setup" with the OTP and credentials to this device's "/registration"
    // topic.
    @Override
    public void registerToCloud(String otp, String user_name, String user_password) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (connectionManager != null)
                connectionManager.setConnectionStatus(ConnectState.isNotConnected);
            Toast.makeText(this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
        } else {

            if (connectionManager.restoreHelper == null) {
                createMqttHelper();
            }

            final String ownHashedTopic = NetworkUtils.getOwnTopic(this);

            final CloudRequest map_message = new CloudRequest();
            map_message.command = "register_device_setup";
            map_message.device = ownHashedTopic;
            map_message.otp = otp;
            map_message.user_name = user_name;
            map_message.user_password = user_password;

            final String jsonString = map_message.toJsonText();
            new StringBuilder().append("registerToCloud Main activity jsonString=").append(jsonString);
            if (connectionManager.restoreHelper != null)
                connectionManager.restoreHelper.connectAndSubscribeAndPublish(jsonString, ownHashedTopic + "/registration");


        }
    }

    @Override
    public void showProgressWithImage(String message, int theme, boolean indeterminate,
                                      BitmapDrawable imageId, String imageUrl) {
        if (commonConfig != null)
            commonConfig.dismiss();
        commonConfig = new TimeoutProgressDialog(this);
        commonConfig.showWithOptions(message, theme,
                indeterminate, imageId, imageUrl);
        commonConfig.setCancelListener(connectionCallback);
    }

    // Ignored on the NEW_EDIT_DEVICE screen. The loop bound is read again on every pass.
    @Override
    public void clearBackStackAndOpen(MainSection section) {
        if (AppState.currentScreen == Screen.NEW_EDIT_DEVICE)
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
            fragmentManager.e1();
        openMainSection(section);
    }

}
