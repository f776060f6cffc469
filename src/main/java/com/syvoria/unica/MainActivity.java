package com.syvoria.unica;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mm.android.deviceaddmodule.mobilecommon.base.IActivityResultDispatch;
import com.syvoria.common.NetworkUtils;
import com.syvoria.common.SnackbarToast;
import com.syvoria.common.TimeoutProgressDialog;
import com.syvoria.proto.CloudRequest;
import com.syvoria.proto.SystemConfig;
import com.syvoria.proto.ZoneInfoResponse;
import com.syvoria.unica.EmptyFragment;
import app.livemedia.MediaPlayOnlineFragment;
import app.livemedia.PlaybackFragment;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements HomeFragment.HomeEventListener, QrInfoFragment.OnQrInfoEventListener,
        SystemFragment.SystemListener, SmsFragment.OnSmsActionListener, SettingsFragment.OnSetupListener,
        NewEditDeviceFragment.OnDeviceEventListener, DeviceListFragment.DeviceListCallbacks, AnomaliesFragment.OnAnomaliesEventListener,
        MemAlarmListFragment.OnMemAlarmEventListener, MemAlarmAreaFragment.OnMemAlarmAreaEventListener, InfoAlarmedZoneFragment.OnInfoAlEventListener,
        HistoryListFragment.HistoryListener, ForceInsFragment.OnForceInsEventListener, AddPhoneButtonFragment.AddPhoneButtonListener,
        AddHomeSmsButtonFragment.AddHomeSmsListener, AddOutSmsButtonFragment.AddOutSmsListener, PhotoFragment.OnPhotoListener, TaskFragment.TaskCallbacks,
        UserDetailFragment.UserDetailListener, MqttHelper.MqttListener, NavigationDrawerFragment.NavigationDrawerCallbacks, OutputListFragment.OnOutputListListener,
        ScenariosFragment.OnScenariosListListener, EventProgListFragment.EventProgListListener, MotorListFragment.OnMotorListListener, SmokeGenListFragment.OnSmokeGenListListener,
        QuickActionFragment.OnManageListener, ZonesFragment.OnZonesListListener, PhotoListFragment.OnPhotoListListener,
        DeviceVideoListFragment.OnDeviceVideoListListener, NewEditVideoFragment.OnNewEditDeviceListener, PhoneListFragment.OnPhoneListListener,
        IActivityResultDispatch, KeymasterClient.KeymasterCallback,
        CloudDeviceService.CloudResponseListener, DeviceUpdateFragment.OnNewEditDeviceListener,
        TimeSettingsFragment.OnNewEditDeviceListener, TimezoneListFragment.OnTimezoneSelectedListener,
        ChannelNameEditFragment.OnNewEditDeviceListener, InstallationsListFragment.OnInstallationsListListener,
        ZoneDetailFragment.DetailListener, AccountListFragment.AccountListListener, ControlPanelFragment.OnControlPanelFragmentListener,
        PanelCommunicatorFragment.OnPanelCommunicatorEventListener, PanelGeneralFragment.PanelGeneralListener, PanelPartitionsFragment.OnPanelPartitionsListener,
        TimeSettingsAlarmFragment.OnTimeSettingsAlarmListener, PartitionDetailFragment.OnPartitionDetailEventListener, CommCloudFragment.OnCommCloudEventListener,
        CommWifiFragment.OnCommWifiEventListener, LanSettingsFragment.LanSettingsListener, ZoneListFragment.ZoneListListener, AlarmFragment.AlarmListener,
        Hs485ZoneListFragment.OnHs485ListListener, CommSurveillanceFragment.OnCommSurveillanceEventListener, RecipientDetailFragment.RecipientDetailListener,
        RecipientsListFragment.RecipientsListener, EventDetailFragment.OnEventDetailEventListener, EventsListFragment.EventsListListener,
        EventCategoryFragment.EventCategoryListener, UsersListFragment.OnUsersListEventListener, CommGsmFragment.OnCommGsmEventListener,
        TiocDeviceListFragment.OnDeviceVideoListListener, TiocAddFragment.OnTiocAddListener, IpCameraListFragment.IpCameraListListener, CommSurvStatusFragment.CommSurvStatusListener {
    public TiocDeviceListFragment cloudFragment;
    public TiocAddFragment tiocAddFragment;
    private PlaybackFragment mediaPlayBackFragment;
    public ForceInsFragment forceInsFragment;
    public TaskFragment connectionManager;
    public AddPhoneButtonFragment addPhotoButtonFragment;
    public AddHomeSmsButtonFragment addHomeSmsButtonFragment;
    public AddOutSmsButtonFragment addOutSmsButtonFragment;
    public UsersListFragment usersListFragment;
    public PanelCommunicatorFragment mainPagerAdapter;
    public PanelGeneralFragment cloudSession;
    private PanelPartitionsFragment drawerFragment;
    public UserDetailFragment userDetailFragment;
    public PhotoListFragment photoListFragment;
    private NavigationDrawerFragment navigationDrawer;
    public ZoneDetailFragment selectedDevice;
    public PartitionDetailFragment partitionDetailFragment;
    public TimeSettingsAlarmFragment timeSettingsAlarmFragment;
    public CommSurveillanceFragment commSurveillanceFragment;
    public CommSurvStatusFragment commSurvStatusFragment;
    private MediaPlayOnlineFragment leftFragment;
    private TimeSettingsFragment timeSettingsVideoFragment;
    public TimezoneListFragment timezoneListFragment;
    private EventsListFragment eventsListFragment;
    private ChannelNameEditFragment channelListVideoFragment;
    public EventDetailFragment deviceStatus;
    private AccountListFragment accountListFragment;
    private EventCategoryFragment eventCategoryFragment;
    private ControlPanelFragment controlPanelFragment;
    private Handler mainHandler;
    public HomeFragment pagerFragment;
    private BroadcastReceiver receiver;
    private SmsFragment smsFragment;
    private BroadcastReceiver extraReceiver;
    private AlarmManager alarmManager;
    private ScenariosListFragment shellHelper;
    private EmptyFragment deviceSettings;
    private PendingIntent alarmIntent;
    private SystemFragment dialogHelper;
    private boolean pendingRefresh;
    private SessionInfo clientStore;
    public AnomaliesFragment anomaliesFragment;
    private long deadline;
    private boolean configPending;
    public InfoAlarmedZoneFragment cameraHelper;
    private int idPerSharedPref;
    private SharedPreferences prefs;
    private MemAlarmListFragment alarmFragment;
    private boolean comeFromLoginPage;
    private TimeoutProgressDialog commonConfig;
    public MemAlarmAreaFragment dialogController;
    private boolean autoLoginEnabled;
    public DeviceListFragment homeFragment;
    public HistoryListFragment settingsFragment;
    private int activeNotificationsNumber;
    public DeviceListFragment backupHomeFragment;
    public OutputListFragment cameraList;
    private boolean initialized;
    public NewEditDeviceFragment deviceConfigHolder;
    public ScenariosFragment cameraFragment;
    private int deviceId;
    private NewEditVideoFragment alertFragment;
    private EventProgListFragment evProgListFragment;
    private Bundle pendingArgs;
    private DeviceUpdateFragment eventHandler;
    private MotorListFragment motorsListFragment;
    private int deviceIndex;
    private QrInfoFragment updateFragment;
    private SmokeGenListFragment progressCallback;
    private boolean waitingCloseTunnel;
    private SettingsFragment setupFragment;
    public CommGsmFragment gsmFragment;
    private String pendingDeviceName;
    private PhoneListFragment cloudHelper;
    public LanSettingsFragment lanSettingsFragment;
    CloudDeviceService cloudRequestHelper;
    private InstallationsListFragment installationsListFragment;
    public CommWifiFragment commWifiFragment;
    public boolean lanConfirmPending;
    private KeymasterClient keymasterClient;
    public CommCloudFragment commCloudFragment;
    public RequestState configDownloadState;
    private AccountHolder accountHolder;
    public ZonesFragment systemFragment;
    private boolean backToHome;
    public RecipientsListFragment locationHelper;
    public IpCameraListFragment accountFragment;
    public RecipientDetailFragment deviceActionFragment;
    public ZoneListFragment zoneListFragment;
    public Hs485ZoneListFragment hs485ZoneListFragment;
    public AlarmFragment accountHelper;
    public PhotoFragment mainFragment;
    private QuickActionFragment mediaFragment;
    public DeviceVideoListFragment playbackFragment;

    // Removes its own pending posts first, so a repeated post does not run the exit twice.
    Runnable exitRunnable = new Runnable() {
        public void run() {
            mainHandler.removeCallbacks(this);
            connectionManager.disconnectDevice2(TaskFragment.connectedDeviceId);
            AppController.getInstance().onTerminate();
            MainActivity.this.finish();
        }
    };

    // Sends a SystemConfig request and reposts itself every 15000 ms until it is removed from
    // mainHandler.
    Runnable configRequestRunnable = new Runnable() {
        public void run() {
            Connect.sendRequest(new SystemConfig(), MainActivity.this, false);
            mainHandler.postDelayed(this, 15000);
        }
    };

    // On timeout, a cloud connection attempt is also marked as not connected, so the state does
    // not stay at connecting.
    TimeoutProgressDialog.OnTimeoutListener timeoutListener = new TimeoutProgressDialog.OnTimeoutListener() {
        @Override
        public void onTimeout() {
            connectionManager.disconnectDevice2(TaskFragment.connectedDeviceId);
            if (getConnectionState() == ConnectState.isCloudConnecting) {
                connectionManager.setConnectionStatus(ConnectState.isNotConnected);
            }
            hideProgress();
        }
    };

    private final List pendingList = new ArrayList<>();

    private boolean manageIntent(Intent intent, boolean isTouchedInBackground) {
        Bundle extras;
        int id;
        new StringBuilder().append("MainActivity manageIntent isTouched=").append(isTouchedInBackground);

        if (intent.getExtras() != null) {
            extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value != null) {
                        new StringBuilder().append("MainActivity manageIntent extras ").append(key).append(" ").append(value.toString()).append(" (").append(value.getClass().getName()).append(")");
                    }
                }
            }
        }
        // An on-demand closed intent drops the stored session and rebuilds the menu; nothing else
        // in the intent is processed.
        if (intent.getBooleanExtra("on_demand_closed", false)) {
            clientStore = null;
            supportInvalidateOptionsMenu();
            return false;
        }

        // deadline
        long deadlineTime = intent.getLongExtra("current_time_value", -1);
        // -1 is the default when the extra is missing, so only a supplied deadline overwrites the
        // field.
        if (deadlineTime != -1) {
            new StringBuilder().append("manageIntent received deadline=").append(deadlineTime);
            deadline = deadlineTime;
            supportInvalidateOptionsMenu();
        }

        // connected device clicked
        id = intent.getIntExtra("idPerSharedPref", -1);
        // Any non-negative id is a tap on a device entry; this branch always returns false.
        if (id >= 0) {
            idPerSharedPref = id;
            new StringBuilder().append("manageIntent idPerSharedPref connstatus=").append(getConnectionState());
            // A connection attempt in progress blocks switching device; the user is told to wait.
            if (getConnectionState() == ConnectState.isConnecting) {
                SnackbarToast.makeSnackbar(this, getString(R.string.waitConnectTermination), Toast.LENGTH_LONG).show();
                return false;
            }
            // Leaving an edit or settings screen comes first; the device tap is not processed on
            // this pass.
            if (TaskFragment.currentScreen == Screen.NEW_EDIT_DEVICE || TaskFragment.currentScreen == Screen.SETTINGS) {
                onBackPressed();
                return false;
            }

            if (getConnectionState() == ConnectState.isNotConnected) {
                new StringBuilder().append("manageIntent idPerSharedPref isNotConnected okAutoLogin=").append(autoLoginEnabled).append(" comeFromLoginPage=").append(comeFromLoginPage);
                // do not allows new connection if manual login has not been executed
                if (! autoLoginEnabled && ! comeFromLoginPage) {
                    openLoginPage();
                } else {
                    TaskFragment.initDone = false;
                    openDevice(idPerSharedPref);
                    // Reset to -1 so the later check in this method does not open the same device
                    // a second time.
                    idPerSharedPref = -1;
                }
            }
            return false;
        } else {
            // close flow
            boolean close = intent.getBooleanExtra("closed_count_down", false);
            if (close) {
                onCountDownClosed();
                return false;
            }
        }

        String simId = intent.getStringExtra("source");
        if (simId != null) {
            new StringBuilder().append("manageIntent source =").append(simId);
            markNotificationRead(simId);
        }
        String time = intent.getStringExtra("event_time");
        boolean touched = intent.getBooleanExtra("touched", false);
        if (time != null) {
            String inst = intent.getStringExtra("notification_id");
            String source = intent.getStringExtra("source");
            String intro = intent.getStringExtra("intro");
            String body = intent.getStringExtra("body");
            String zone_info = intent.getStringExtra("custom_data");
            addDeviceIfAbsent(source);
            // A "#OD# " marker in the notification id marks an on-demand event with encoded
            // fields.
            if (inst != null && inst.length() > 0 && inst.contains("#OD# ")) {
                if (! comeFromLoginPage && ! autoLoginEnabled) {
                    // The same deviceId is passed as both of the first two arguments.
                    CountDownActivity.launch(this, deviceId, deviceId, source, inst, body, intro, time, zone_info, false);
                    if (! autoLoginEnabled && ! comeFromLoginPage) {
                        openLoginPage();
                    }
                } else {
                    boolean newDate = false;

                    try {
                        if (clientStore != null && clientStore.eventTime != null && clientStore.eventTime.length() > 0) {
                            // Format with seconds, so "05/03/2024 14:07:09" parses but a time
                            // without seconds throws ParseException.
                            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            Date dateNotification = dateFormat.parse(time);
                            Date clientStoreDate = dateFormat.parse(clientStore.eventTime);
                            // The new event replaces the stored one when it is at the same time or
                            // later, so an equal timestamp still counts as new.
                            newDate = !dateNotification.before(clientStoreDate);
                        }else {
                            newDate = true;
                        }
                    } catch (ParseException e) {}

                    new StringBuilder().append("manageIntent newEventIsYounger=").append(newDate);
                    if (time.length() > 0 && newDate) {
                        clientStore = new SessionInfo();
                        clientStore.eventTime = time;
                        if (source != null) {
                            clientStore.source = source;
                        }
                        if (intro != null) {
                            clientStore.intro = intro;
                        }
                        if (body != null && body.length() > 0) {
                            clientStore.listrevCache = body;
                        }
                        clientStore.nevVideoInstMail = inst;
                        if (inst.contains("#OD# ")) {
                            // the text after the "#OD# " marker is a list of "XX:value" pairs separated by ", "
                            int coded = inst.indexOf("#OD# ");
                            // Each entry has a two-letter key, a one-character separator and then
                            // the value, so "ID:abc" stores "abc"; an entry shorter than two
                            // characters makes substring throw, and one of exactly two characters
                            // throws at substring(3).
                            String coded_str = inst.substring(coded + 5);
                            // Splitting on ", " with a comma and a space means a value that itself
                            // contains ", " is cut into a separate entry, and the tail of it is
                            // read as a new key.
                            String vals[] = coded_str.split(", ");
                            for (int j = 0; j < vals.length; ++j) {
                                // Unknown keys fall through the switch and are ignored, and a
                                // repeated key keeps the last value seen.
                                switch (vals[j].substring(0, 2)) {
                                    case "PO":
                                        clientStore.accid = vals[j].substring(3);
                                        break;
                                    case "ID":
                                        clientStore.token = vals[j].substring(3);
                                        break;
                                    case "IP":
                                        clientStore.email = vals[j].substring(3);
                                        break;
                                    case "CP":
                                        clientStore.tokenExpire = vals[j].substring(3);
                                        break;
                                }
                            }
                            // Returning true here reports that a fresh on-demand event was stored
                            // while no other notification is pending; every other path through
                            // this method returns false.
                            if (activeNotificationsNumber == 0 && clientStore != null) {
                                return true;
                            }
                        } else {
                            clientStore = null;
                        }
                    }
                }
            }
        }

        new StringBuilder().append("MainActivity manageIntent comeFromLoginPage=").append(comeFromLoginPage);
        new StringBuilder().append("MainActivity manageIntent activeNotificationsNumber=").append(activeNotificationsNumber);
        String zone_info = null;
        if (comeFromLoginPage || autoLoginEnabled) {
            new StringBuilder().append("MainActivity manageIntent okLogin or okAutoLogin idPerSharedPref=").append(idPerSharedPref);
            if (idPerSharedPref != -1) {
                TaskFragment.initDone = false;
                openDevice(idPerSharedPref);
                idPerSharedPref = -1;
            } else if (activeNotificationsNumber > 0 && ! touched) {
                return false;
            } else {
                // from notification
                if (pendingArgs != null) {
                    return false;
                }

                id = getDeviceIdFromCloudId(this, simId);
                if (id >= 0) {
                    // The device the notification is for is already connected, so no reconnect is
                    // started.
                    if (TaskFragment.connectedDeviceId == id && connectionManager.getConnectionStatus() == ConnectState.isConnected) {
                        return false;
                    }
                    zone_info = intent.getStringExtra("custom_data");
                    ZoneInfoResponse cmd = ZoneInfoResponse.from(zone_info);
                    // Without parseable zone data the device is opened directly and no zone is
                    // kept for later.
                    if (cmd == null) {
                        pendingArgs = null;
                        int newArrive = intent.getIntExtra("new_arrive", 0);
                        new StringBuilder().append("manageIntent custom_data newArrive=").append(newArrive);
                        TaskFragment.initDone = false;
                        openDevice(id);
                        return false;
                    }
                    new StringBuilder().append("manageIntent zone info index= ").append(cmd.zone_info.index);
                    new StringBuilder().append("manageIntent zone info type=").append(cmd.zone_info.type);
                    new StringBuilder().append("manageIntent time=").append(time);
                    pendingArgs = new Bundle();
                    pendingArgs.putInt("notification_zone_id", cmd.zone_info.index);
                    pendingArgs.putString("notification_zone_type", cmd.zone_info.type);
                    // This format has no seconds, unlike the one used for comparing event times;
                    // parsing stops after the minutes, so "05/03/2024 14:07:09" yields the time at
                    // 14:07:00.
                    DateFormat dateFormat3 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    try {
                        Date date1 = dateFormat3.parse(time);
                        long time2 = date1.getTime();
                        new StringBuilder().append("manageIntent time2=").append(time2);
                        pendingArgs.putLong("notification_zone_time", time2);

                    } catch (ParseException e) {
                        new StringBuilder().append("ParseException=").append(e.getMessage());
                    }
                }
            }
        }

        int newArrive = intent.getIntExtra("new_arrive", 0);
        new StringBuilder().append("manageIntent 22 newArrive=").append(newArrive).append(" isTouchedInBackground=").append(isTouchedInBackground).append(" touchedInNotificationRecreatedAfterLogin=").append(touched);
        // && binds tighter than ||, so this is (newArrive == 1 on the device list screen) or
        // either touched flag.
        if (newArrive == 1 && TaskFragment.currentScreen == Screen.DEVICE_LIST || isTouchedInBackground || touched) {
            new StringBuilder().append("manageIntent updateDeviceListFragment receivedZoneAlarmNotification=").append(pendingArgs);
            if (homeFragment != null) {
                homeFragment.refreshList();
            }
            if (pendingArgs != null) {
                // pendingArgs holds the zone of the received notification
                if (! comeFromLoginPage && ! autoLoginEnabled) {
                    openLoginPage();
                } else {
                    if (hasMasterVideoAccount() && ! getCameraFromCache()) {
                        openDevice(deviceIndex);
                        pendingArgs = null;
                    }
                }
            }
        } else {
            refreshHomeView();
        }

        return false;
    }

    // Looks up the cloud id; only when no device matches (-1) is removeNotPresentDevice called
    // with it.
    private void addDeviceIfAbsent(String simId) {
        int devId = getDeviceIdFromCloudId(this, simId);
        if (devId != -1) {
            return;
        }
        removeNotPresentDevice(simId);
    }

    // Counts the active notifications into activeNotificationsNumber, then resends the content
    // intent of each and clears them all. Below API 23, or on any exception, the count stays 0.
    private void scanActiveNotifications() {
        activeNotificationsNumber = 0;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            // resends the content intent of every active notification, then clears them all
            try {
                StatusBarNotification[] messages = mNotificationManager.getActiveNotifications();
                new StringBuilder().append("scanActiveNotifications activeNotifications size=").append(messages.length);
                activeNotificationsNumber = messages.length;
                // cancelAll runs only after all intents were sent, and only when at least one
                // notification existed.
                if (messages.length > 0) {
                    for (StatusBarNotification element : messages) {
                        Notification notif = element.getNotification();
                        String notifyTitle = notif.extras.getString(Notification.EXTRA_TITLE);
                        String notifyText = notif.extras.getString(Notification.EXTRA_BIG_TEXT);
                        PendingIntent contentPendingIntent = notif.contentIntent;
                        if (contentPendingIntent != null) {
                            contentPendingIntent.send();
                        }
                    }
                    mNotificationManager.cancelAll();
                }
            } catch (Exception e) {

            }
        }
    }

    // The connection thread is started only on the first call. Returns true only when the login
    // page was opened, and the activity is then finishing.
    private boolean checkAutoConnect() {
        if (!initialized) {
            initialized = true;
            connectionManager.startConnectionThread();
            if (! connectWithStoredCredentials()) {
                showHomeFragment();
            }
        }

        if (autoLoginEnabled) {
            // A stored on-demand event goes to the countdown before any auto connect.
            if (clientStore != null) {
                goToCountDown();
                return false;
            }
            boolean autoConnect = prefs.getBoolean(getString(R.string.key_autoconnect), false);

            // Auto connect always picks the first device in the list and needs the list to be
            // non-empty.
            if (autoConnect && TaskFragment.eventList.size() > 0) {
                openDevice(0); // connect device 0
            }
        } else if (! TaskFragment.connection.active) {
            if (clientStore != null) {
                goToCountDown();
                return false;
            }
            if (! comeFromLoginPage) {
                openLoginPage();
                return true;
            } else {
                boolean autoConnect = prefs.getBoolean(getString(R.string.key_autoconnect), false);

                if (autoConnect && TaskFragment.eventList.size() > 0) {
                    openDevice(0); // connect device 0
                }
            }
        }
        return false;
    }

    static {
        // Loaded once when the class is first used, before any instance exists.
        System.loadLibrary("UnicaProt");
    }

    private void onCountDownClosed() {
        if (! autoLoginEnabled && ! comeFromLoginPage && !TaskFragment.connection.active) {
            openLoginPage();
        }

    }

    // Lists the emails of accounts whose status is "OK" and that have isAddcam == 0 or isAdduser
    // == 1. With none, a toast is shown but the dialog still opens with only Cancel.
    private void showAccountVideoDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.bindAccountVideo);
        b.setCancelable(false);
        final ArrayAdapter< String > adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        for (VideoAccount item : TaskFragment.cloudRequester.accountList) {
            if (item.isAddcam == 0 || item.isAdduser == 1) {
                if (item.status.equals("OK")) {
                    adapter.add(item.email);
                }
            }
        }
        if (adapter.getCount() == 0) {
            Toast.makeText(this, R.string.need_setup_account_video, Toast.LENGTH_SHORT).show();
        }
        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Choosing an account sets it as the master video account, then uploads the cloud
                // config for the connected device.
                TaskFragment.videoConfig.master_video_account = adapter.getItem(which);
                uploadCloudConfig(TaskFragment.connectedDeviceId);
                onVideoAccountBound();
            }
        });
        b.show();
    }

    private void sendFcmToken() {
        if (!NetworkUtils.isNetworkOnline(MainActivity.this)) {
            Toast.makeText(MainActivity.this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
            return;
        }

        // The MQTT helper is created on demand, because the token is published through it.
        if (connectionManager.restoreHelper == null) {
            createMqttHelper();
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override public void onComplete(Task<String> task) {
                // A failed token fetch ends here and nothing is published.
                if (!task.isSuccessful()) {
                    task.getException();
                    return;
                }

                // FCM registration token
                String token = task.getResult();
                String deviceId = NetworkUtils.deviceIdentifier(MainActivity.this);
                CloudRequest request = new CloudRequest();
                request.command = "notify_token_report";
                request.fcm_token = token;
                request.device = deviceId;
                String jsonString = request.toJsonText();
                new StringBuilder().append("sendFCMToken jsonString=").append(jsonString);

                // Published on the topic "<deviceId>/notification", where deviceId is the local
                // identifier of this device.
                connectionManager.restoreHelper.publish(jsonString, deviceId+ "/notification");
            }
        });
    }

    // Marks the device's stored data as having a notification, unless it is the device already
    // connected. deviceIndex is set to the match, or -1 when none, and the later
    // openDevice(deviceIndex) depends on it.
    private void markNotificationRead(String simId) {
        int devId = getDeviceIdFromCloudId(this, simId);
        if (devId >= 0) {
            if (TaskFragment.connectedDeviceId == devId && connectionManager.getConnectionStatus() == ConnectState.isConnected) {
                return;
            }
            deviceIndex = devId;
            String name = "device_data_" + devId;
            SharedPreferences prefs = getSharedPreferences(name, MODE_PRIVATE);
            SharedPreferences.Editor editPrefs = prefs.edit();
            editPrefs.putBoolean("notification_mark",true);
            // commit writes synchronously, so the flag is stored before this method returns.
            editPrefs.commit();
        } else {
            deviceIndex = -1;
        }
    }

    // finish() follows so that this activity does not stay below the login page.
    private void openLoginPage() {
        Intent it = new Intent(this, LoginActivity.class);
        it.putExtra("loginpin", TaskFragment.connection.Pin);
        startActivity(it);
        finish();
    }

    // Scans the slots device_data_0 to device_data_999. A device counts only if it has a non-empty
    // cloud id and a "Cloud" communication; a device stored above slot 999 is not seen.
    public static boolean hasCloudDevice(Context ca) {
        for (int i = 0; i < 1000; ++i) {
            String name = "device_data_" + i;
            SharedPreferences prefs = ca.getSharedPreferences(name, MODE_PRIVATE);
            String communication = prefs.getString(ca.getString(R.string.keyCommunication), "");
            String urlAdditional = prefs.getString(ca.getString(R.string.keyCloudIdDevice), "");
            if (urlAdditional.length() > 0 && NetworkUtils.matchesCommunication(communication, "Cloud")) {
                return true;
            }
        }
        return false;
    }
}
