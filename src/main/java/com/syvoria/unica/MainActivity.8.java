package com.syvoria.unica;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import app.livemedia.MediaPlayOnlineFragment;
import app.livemedia.PlaybackFragment;
import receiver.ReceiverHolder;
import com.mm.android.deviceaddmodule.mobilecommon.base.IActivityResultDispatch;
import com.mm.android.deviceaddmodule.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.deviceaddmodule.mobilecommon.eventbus.event.CommonEvent;
import com.syvoria.common.TimeoutProgressDialog;
import com.syvoria.proto.SystemConfig;
import com.syvoria.proto.ZoneInfoResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity
        implements HomeFragment.HomeEventListener,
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
        TaskFragment.TaskCallbacks,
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
        InstallationsListFragment.OnInstallationsListListener,
        ZoneDetailFragment.DetailListener,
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
        EventCategoryFragment.EventCategoryListener,
        UsersListFragment.OnUsersListEventListener,
        CommGsmFragment.OnCommGsmEventListener,
        TiocDeviceListFragment.OnDeviceVideoListListener,
        TiocAddFragment.OnTiocAddListener,
        IpCameraListFragment.IpCameraListListener,
        CommSurvStatusFragment.CommSurvStatusListener
{
    private int activeNotificationsNumber;
    private boolean backToHome;
    private boolean pendingRefresh;

    public ZoneDetailFragment selectedDevice;

    private MemAlarmListFragment alarmFragment;
    private Bundle pendingArgs;
    private QrInfoFragment cameraFragment2;
    private DeviceUpdateFragment eventHandler;
    public TaskFragment connectionManager;

    public TiocDeviceListFragment cloudFragment;
    private PlaybackFragment mediaPlayBackFragment;
    private EventsListFragment eventsListFragment;
    private Handler mainHandler;
    public PanelCommunicatorFragment mainPagerAdapter;
    public AddPhoneButtonFragment addPhotoButtonFragment;
    public AddHomeSmsButtonFragment addHomeSmsButtonFragment;
    public AddOutSmsButtonFragment addOutSmsButtonFragment;
    private SmsFragment alarmController;
    private SystemFragment dialogHelper;
    private EventProgListFragment evProgListFragment;
    private NewEditVideoFragment alertFragment;
    private MediaPlayOnlineFragment leftFragment;
    private KeymasterClient configLoader;

    public RequestState configDownloadState;
    CloudDeviceService cloudRequestHelper;
    private AccountHolder accountHolder;
    private AppSession appSession;

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    private final List activityResultListeners = new ArrayList<>();
    private ReceiverHolder appCloseReceiver;
    private BroadcastReceiver newNotificationReceiver;
    private BroadcastReceiver appBackgroundReceiver;
    private boolean isPaused;

    public HistoryListFragment settingsFragment;
    public IpCameraListFragment accountFragment;
    public OutputListFragment cameraList;
    public RecipientDetailFragment deviceActionFragment;
    public DeviceListFragment homeFragment;
    public DeviceListFragment backupHomeFragment;
    public Rs485ListFragment accountHelper;
    public NewEditDeviceFragment deviceConfigHolder;
    public AnomaliesFragment anomaliesFragment;
    public MemAlarmAreaFragment memAlarmSelector;
    public InfoAlarmedZoneFragment cameraHelper;
    public ZonesFragment systemFragment;
    public LanSettingsFragment alarmFragment2;
    public CommGsmFragment gsmFragment;


    private TimeoutProgressDialog commonConfig;

    // Posted on mainHandler to close the app. It removes its own pending copies first, so a
    // repeated post cannot run the shutdown twice. It then disconnects the current device before
    // terminating the application, and finishes the activity last.
    Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(this);
            connectionManager.disconnectDevice2(TaskFragment.connectedDeviceId);
            AppController.getInstance().onTerminate();
            finish();
        }
    };

    // Re-sends the SystemConfig request every 15 seconds by re-posting itself. It keeps repeating
    // until something removes it from mainHandler. The first run is scheduled 10 seconds after the
    // initial "send_cfg" request.
    Runnable configRequestRunnable = new Runnable() {
        @Override
        public void run() {
            // The third argument is false here, while the first "send_cfg" request passes true.
            Connect.sendRequest( new SystemConfig(), MainActivity.this, false );
            // Re-posting the same instance lets a single removeCallbacks(configRequestRunnable)
            // stop the whole chain.
            mainHandler.postDelayed(configRequestRunnable, 15000);
        }
    };

    // Tears down in a fixed order. Callbacks on restoreHelper are cleared before the connection is
    // stopped, so no late callback reaches a dying activity. The device is disconnected before its
    // thread is stopped. restoreHelper is closed only after that. EventBus and the alarm are
    // released before super.onDestroy().
    @Override
    public void onDestroy() {
        hideProgress();
        // Both connectionManager and restoreHelper may still be null if the activity is destroyed
        // early.
        if( connectionManager  != null && connectionManager.restoreHelper != null )
            connectionManager.restoreHelper.setCallback(null);

        // Stops a pending exit from calling finish() on an activity that is already being
        // destroyed.
        if( mainHandler != null && exitRunnable != null )
            mainHandler.removeCallbacks(exitRunnable);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Each receiver has its own try block, so one failure does not skip the
        // others.
        try {
            if (appBackgroundReceiver != null) {
                unregisterReceiver(appBackgroundReceiver);
                // Nulling the field keeps a second pass from trying to unregister the same
                // receiver again.
                appBackgroundReceiver = null;
            }
        }
        catch (IllegalArgumentException e){
            String tag = "MainActivity onDestroy appBackgroundReceiver";
            String msg =e.getLocalizedMessage();
        }

        try {
            if (appCloseReceiver != null) {
                unregisterReceiver(appCloseReceiver);
                appCloseReceiver = null;
            }
        }
        catch (IllegalArgumentException e){
            String tag = "MainActivity onDestroy closeAppReceiver";
            String msg =e.getLocalizedMessage();
        }

        try {
            if (newNotificationReceiver != null) {
                unregisterReceiver(newNotificationReceiver);
                newNotificationReceiver = null;
            }
        }
        catch (IllegalArgumentException e){
            String tag = "MainActivity onDestroy newNotificationReceiver";
            String msg =e.getLocalizedMessage();
        }

        // connectedDeviceId is a static on TaskFragment, so it names the device of the shared
        // connection, not one owned by this activity.
        if( connectionManager  != null ) {
            connectionManager.disconnectDevice2(TaskFragment.connectedDeviceId);
            connectionManager.stopConnectionThread();
        }

        if( connectionManager != null && connectionManager.restoreHelper != null )
            connectionManager.restoreHelper.close();

        // The check avoids unregistering a subscriber that was never registered.
        if( EventBus.getDefault().isRegistered(this) )
            EventBus.getDefault().unregister(this);

        // Both the manager and the intent must be set. The repeating alarm does not end with the
        // activity unless it is cancelled here.
        if( alarmManager != null && alarmIntent != null )
            alarmManager.cancel(alarmIntent);

        super.onDestroy();
    }


    // Runs on the main thread because EventBus delivers MAIN-mode events there. That lets the
    // handler show progress and change fragments directly. Only CommonEvent is handled, and
    // several codes could match in one call, since the checks are separate ifs.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BaseEvent baseEvent) {
        if (baseEvent instanceof CommonEvent) {
            String tag ="mainact onMessageEvent";
            String msg ="CommonEvent code="+baseEvent.getCode();
            final CommonEvent commonEvent = (CommonEvent)baseEvent;
            String code = baseEvent.getCode();
            // A device was added, so the cloud device list is reloaded behind a progress
            // indicator.
            if (CommonEvent.DEVICE_ADD_SUCCESS_ACTION.equals(code)) {
                this.showDefaultProgress();
                TaskFragment.videoCloud.loadDeviceList();
            }

            if( CommonEvent.DEVICE_SN_ALARM.equals( code )) {
                // The "sn_alarm" string is dereferenced without a null check. The sender must
                // always put it in the bundle, possibly empty.
                String sn = commonEvent.getBundle().getString("sn_alarm");

                tag ="Mainactivity onMessageEvent";
                msg =CommonEvent.DEVICE_SN_ALARM+" sn="+sn;

                // A non-empty serial is registered with the cloud. An empty one opens manual QR
                // input with "isDahua" set to false.
                if( sn.length() > 0 ) {
                    cloudRequestHelper.registerDevice(sn);
                    this.showDefaultProgress();
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isDahua",false);
                    changeFragment(Screen.QR_MANUAL_INPUT, bundle);
                }
            }

            // Answers a model-name query by posting a DEVICE_GET_MODEL_RES event that carries the
            // resolved name under the same key.
            if( CommonEvent.DEVICE_GET_MODEL.equals( code )) {
                String modelCode = commonEvent.getBundle().getString("device_model_name_param");
                Bundle bundle = new Bundle();
                bundle.putString("device_model_name_param", TaskFragment.videoCloud.getDeviceModelName(modelCode));
                CommonEvent event = new CommonEvent(CommonEvent.DEVICE_GET_MODEL_RES);
                event.setBundle(bundle);
                EventBus.getDefault().post(event);
            }
        }
    }

    // Routes a notification intent. While activeNotificationsNumber is positive, each intent
    // consumes one count and is managed without starting the countdown. Auto-connect is checked
    // when the count reaches zero.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tag ="onNewIntent";

        String msg ="log manageIntent getActiveNotificationsNumber()="+getActiveNotificationsNumber2();

        // profile stays -1 without extras. count counts only non-null extras.
        int profile = -1,count = 0;
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            // getInt returns 0 when "profile" is absent.
            profile = bundle.getInt("profile");

            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object o = bundle.get(key);
                if(o != null){
                    count++;
                    tag ="onNewIntent";
                    msg =String.format("extras %s %s (%s)", key, o.toString(),
                            o.getClass().getName());
                }
            }
        }

        String jsonInfo = intent.getStringExtra("custom_data");
        ZoneInfoResponse info = ZoneInfoResponse.from(jsonInfo);
        if( info != null ){
            tag ="onNewIntent";
            msg ="zone info index"+info.zone_info.index;
            msg ="zone info type"+info.zone_info.type;
        }

        int idPerSharedPref = intent.getIntExtra("idPerSharedPref", -1);
        if( activeNotificationsNumber > 0){
            manageIntent(intent,false);
            activeNotificationsNumber--;
            if( activeNotificationsNumber == 0)
                checkAutoConnect();
        }else if( (intent.getExtras() != null && ( count != 1 || profile != 0)) || getActiveNotificationsNumber2() <= 0 || idPerSharedPref != -1){
            if (manageIntent(intent, true)) {
                goToCountDown();
            }
        } else {
            scanActiveNotifications();
        }


        String action = intent.getAction();
        // This action is handled after the notification routing above, so a single intent can
        // trigger both.
        if( action != null && action.equals("reload_list") ){
            // Set before connecting, so the reconnect knows a list reload is pending.
            pendingRefresh = true;
            connectWithStoredCredentials();
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // screens are matched by their position in Screen
        switch( item.getItemId() ) {
            case R.id.action_local_sign:
                if( eventsListFragment != null ){
                    item.setChecked(true);
                    eventsListFragment.setFilter(item.getItemId());
                }
                break;
            case R.id.action_numbers:
                if( eventsListFragment != null ){
                    item.setChecked(true);
                    eventsListFragment.setFilter(item.getItemId());
                }
                break;
            case R.id.action_notifications:
                if( eventsListFragment != null ){
                    item.setChecked(true);
                    eventsListFragment.setFilter(item.getItemId());
                }
                break;
            case R.id.action_cms:
                if( eventsListFragment != null ){
                    item.setChecked(true);
                    eventsListFragment.setFilter(item.getItemId());
                }
                break;
            case R.id.action_save:
                // The cases below are Screen ordinals. Reordering or inserting constants in Screen
                // changes which branch each screen takes.
                switch( TaskFragment.currentScreen.ordinal() ){
                    case 0:
                        // The screen is left only when the save succeeds. super.onBackPressed()
                        // skips any back handling overridden in this activity.
                        if( checkAndSaveDevice(false) ) {
                            super.onBackPressed();
                        }
                        break;
                    case 19:
                        // The save goes through alarmController, not the add fragment itself, and
                        // only after the fragment validates.
                        if( addHomeSmsButtonFragment != null && addHomeSmsButtonFragment.validate() ) {
                            alarmController.saveHomeSmsButton();
                            super.onBackPressed();
                        }
                        break;
                    case 20:
                        if( addOutSmsButtonFragment != null && addOutSmsButtonFragment.validate() ) {
                            alarmController.saveOutSmsButton();
                            super.onBackPressed();
                        }
                        break;
                    case 17:
                        AddPhoneButtonFragment fragment = addPhotoButtonFragment;
                        if(fragment != null && fragment.validate()) {
                            alarmController.savePhotoButton();
                            super.onBackPressed();
                        }
                        break;
                }
                break;
            case R.id.action_delete:
                switch( TaskFragment.currentScreen.ordinal() ){
                    case 0:
                        // Clears every stored setting for the connected device. The file name is
                        // keyed by device id, so other devices are untouched.
                        getSharedPreferences("device_data_"+TaskFragment.connectedDeviceId, 0)
                                .edit()
                                .clear()
                                .commit();
                        super.onBackPressed();
                        break;
                    case 17:
                    case 19:
                    case 20:
                        super.onBackPressed();
                        break;
                    case 36:
                        if( checkConnected() ) {
                            DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // "rfdev" devices are detached. Every other type is
                                            // removed. selectedDevice must be set when this dialog
                                            // is confirmed.
                                            if( selectedDevice.deviceType.equals("rfdev") )
                                                onDeviceAction(selectedDevice.deviceType, selectedDevice.zoneIndex, "detach");
                                            else
                                                onDeviceAction(selectedDevice.deviceType, selectedDevice.zoneIndex, "remove");
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder alert = new AlertDialog.Builder(this);
                            alert.setTitle(R.string.remove_device);
                            alert.setMessage(getString(R.string.confirm_action_simple))
                                    .setPositiveButton(getString(R.string.confirm_action_yes), cl)
                                    .setNegativeButton(getString(R.string.confirm_action_no), cl).show();
                        }
                        break;
                    case 60:
                        if( checkConnected() ) {
                            onDeviceAction("rfdev", 0, "remove");
                        }
                        break;
                    case 75:{
                        if( deviceActionFragment != null )
                            deviceActionFragment.confirmDelete();
                    }
                    break;
                }
                break;
            case R.id.action_new:
                switch( TaskFragment.currentScreen.ordinal() ){
                    case 2:
                        if( alarmController != null ) {
                            // These panel types get a third pager page (out SMS). For the others,
                            // page 1 is the photo button instead.
                            if( !TaskFragment.panelType.equals("Unica")
                                    && !TaskFragment.panelType.equals("Dogma")
                                    && !TaskFragment.panelType.equals("Icon")
                                    && !TaskFragment.panelType.equals("Icon488")
                                    && !TaskFragment.panelType.equals("VEGA/HUB")
                                    && !TaskFragment.panelType.equals("SELENE") ) {
                                switch( alarmController.pager.getCurrentItem() ) {
                                    case 0:
                                        TaskFragment.videoMapper = new ConnectionSettings();
                                        // Each new item starts from a fresh object with retryCount
                                        // set to -1 before the add screen opens.
                                        TaskFragment.retryCount = -1;
                                        changeFragment(Screen.ADD_HOME_SMS_BUTTON, null);
                                        break;
                                    case 1:
                                        TaskFragment.cloudClient = new Detail();
                                        TaskFragment.retryCount = -1;
                                        changeFragment(Screen.ADD_PHOTO_BUTTON, null);
                                        break;
                                }
                            } else {
                                switch( alarmController.pager.getCurrentItem() ) {
                                    case 0:
                                        TaskFragment.videoMapper = new ConnectionSettings();
                                        TaskFragment.retryCount = -1;
                                        changeFragment(Screen.ADD_HOME_SMS_BUTTON, null);
                                        break;
                                    case 1:
                                        TaskFragment.alarmController = new SearchCriteria();
                                        TaskFragment.retryCount = -1;
                                        changeFragment(Screen.ADD_OUT_SMS_BUTTON, null);
                                        break;
                                    case 2:
                                        TaskFragment.cloudClient = new Detail();
                                        TaskFragment.retryCount = -1;
                                        changeFragment(Screen.ADD_PHOTO_BUTTON, null);
                                        break;
                                }
                            }
                        }
                        break;
                    case 44:
                        onNewItem();
                        break;
                    case 46:
                        SettingsFragment.open(this, configLoader);
                        break;
                    case 61:
                        if( checkConnected() ) {
                            onDeviceAction("rs485", 0, "add");
                        }
                        break;
                    case 62:
                        if( checkConnected() ){
                            onDeviceAction("hs485", 0, "add");
                        }
                        break;
                    case 60:
                        if( checkConnected() ){
                            onDeviceAction("rfdev", 0, "add");
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                        // 1000 is the device count at which adding is refused with the
                        // maximum-devices message.
                        if( TaskFragment.devices.size() != 1000 )
                            startAddDevice();
                        else
                            Toast.makeText(this, R.string.maxDeviceNum, Toast.LENGTH_SHORT).show();
                        break;
                    case 35:
                        if( checkConnected() ) {
                            if (!TaskFragment.videoCloud.hasOkAccount()) {
                                Toast.makeText(this, R.string.need_setup_account_video, Toast.LENGTH_SHORT).show();
                            } else {
                                // Four cameras allowed, or eight on model "IC488". At exactly the
                                // limit the list is reported full.
                                int maxCamNum = 4;
                                if (TaskFragment.panelInfo.model.equals("IC488"))
                                    maxCamNum = 8;

                                if (TaskFragment.panelInfo.ipc.size() != maxCamNum) {
                                    // An index of -1 means no account is selected. Any selected
                                    // account gives the "no installer account" message instead.
                                    if (TaskFragment.videoCloud.selectedIndex == -1) {
                                        // Without a master video account on the panel, the user is
                                        // asked to set one up.
                                        if (TaskFragment.systemInfo.master_video_account == null || TaskFragment.systemInfo.master_video_account.length() == 0)
                                            this.showAccountVideoDialog();
                                        else {
                                            // When the master account is not among the local
                                            // accounts, confirming resets the cloud settings. It
                                            // then uploads the cleared config for the connected
                                            // device before asking for an account.
                                            if(!TaskFragment.videoCloud.hasAccount(TaskFragment.systemInfo.master_video_account)) {
                                                androidx.appcompat.app.c_2.a_2 builder = new androidx.appcompat.app.c_2.a_2(this);
                                                builder.h(R.string.video_account_differ);
                                                builder.n(R.string.new_config_ok_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        TaskFragment.resetCloudSettings();
                                                        MainActivity.this.uploadCloudConfig(TaskFragment.connectedDeviceId);
                                                        MainActivity.this.showAccountVideoDialog();
                                                    }
                                                });
                                                builder.j(R.string.cancel, null);
                                                androidx.appcompat.app.c_2 alert = builder.a();
                                                alert.show();
                                            }else
                                                this.startVideoConfig();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.need_no_installer_account_video, Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(this, R.string.err_full, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        break;
                }
                break;
            case R.id.action_refresh:
                // On the account list, refresh starts a new selection from index 0 with pending
                // removals cleared. Progress shows only if the long-click handler accepts it.
                if( TaskFragment.currentScreen == Screen.VIDEO_ACCOUNT_LIST ){
                    TaskFragment.videoCloud.selectingNew = true;
                    TaskFragment.videoCloud.pendingRemoval.clear();
                    TaskFragment.videoCloud.pendingState = 0;
                    if( this.onItemLongClick( 0 ) )
                        this.showDefaultProgress();
                }
                else{
                    // Elsewhere, the pendingState of -3 is set before re-running the long-click
                    // handler on the current selection.
                    TaskFragment.videoCloud.pendingState = -3;
                    this.onItemLongClick( TaskFragment.videoCloud.selectedIndex );
                }
                break;
            case R.id.action_video_live:
                Bundle bndl = new Bundle();
                // The live and playback screens replace the current one without adding a
                // back-stack entry.
                bndl.putBoolean("add_backstack", false);
                changeFragment(Screen.VIDEO_LIVE, bndl);
                break;
            case R.id.action_video_playback:

                // The playback screen reuses the live fragment's launch arguments, so leftFragment
                // must exist at this point.
                Bundle bundle = leftFragment.getLaunchArgs();
                bundle.putBoolean("add_backstack", false);
                changeFragment(Screen.VIDEO_PLAYBACK, bundle);
                break;
            case R.id.action_settings:
                // Protocol 11 needs the config downloaded before SYSTEM opens. The first tap
                // requests it, pauses the heartbeat and schedules re-requests after 10 seconds.
                // Later taps only toast until the state is REQUESTED.
                if( TaskFragment.connection.protoVersion == 11 && configDownloadState == RequestState.NONE ){
                    configDownloadState = RequestState.REQUESTING;
                    SystemConfig config = new SystemConfig();
                    config.cmd = "send_cfg";
                    Connect.sendRequest( config, this, true );
                    cancelHeartbeat();
                    mainHandler.postDelayed(configRequestRunnable, 10000);
                }else if( TaskFragment.connection.protoVersion == 11 && configDownloadState != RequestState.REQUESTED ){
                    int toastId = R.string.waitingConfigDownload;
                    Toast.makeText(this, toastId, Toast.LENGTH_LONG).show();
                }else {
                    changeFragment(Screen.SYSTEM, null);
                }
                break;
        }
        // Always delegates after handling, so the superclass still sees every item.
        return super.onOptionsItemSelected( item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112:
                // A denial here leaves the activity as it is.
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED )
                {
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // A null listener is ignored. Removing one that was never added has no effect.
    @Override
    public void removeOnActivityResultListener(final IActivityResultDispatch.OnActivityResultListener listener) {
        if (listener != null) {
            activityResultListeners.remove(listener);
        }
    }
}
