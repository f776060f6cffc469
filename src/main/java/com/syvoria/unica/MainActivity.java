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
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.mm.android.deviceaddmodule.utils.SDsolutionUtility;
import com.syvoria.proto.CloudResponse;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.Gson;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import androidx.fragment.app.FragmentTransaction;
import com.mm.android.deviceaddmodule.LCDeviceEngine;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.mm.android.deviceaddmodule.p_inputsn.ManualInputFragment;
import com.mm.android.deviceaddmodule.p_inputsn.ScanFragment;
import com.syvoria.proto.PanelConfig;
import java.io.File;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.drawerlayout.widget.DrawerLayout;
import com.syvoria.common.SlidingTabLayout;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.syvoria.common.ReverseChronometer;
import android.content.pm.PackageManager;
import com.mm.android.deviceaddmodule.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.deviceaddmodule.mobilecommon.eventbus.event.CommonEvent;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The listener interfaces are answered mostly by thin methods near the end of the class. These
 * forward to changeFragment, closeProgressAndToast, one of the progress dialogs, checkConnected or
 * refreshRfDev, so the real work for a callback is found in those shared methods.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements HomeFragment.HomeEventListener, QrInfoFragment.OnQrInfoEventListener,
        SystemFragment.SystemListener, ViewPagerHolder.OnSmsActionListener, SettingsFragment.OnSetupListener,
        DeviceConfigHolder.OnDeviceEventListener, DeviceListFragment.DeviceListCallbacks, AnomaliesFragment.OnAnomaliesEventListener,
        MemAlarmListFragment.OnMemAlarmEventListener, MemAlarmAreaFragment.OnMemAlarmAreaEventListener, InfoAlarmedZoneFragment.OnInfoAlEventListener,
        HistoryListFragment.HistoryListener, ForceInsFragment.OnForceInsEventListener, AddPhoneButtonFragment.AddPhoneButtonListener,
        AddHomeSmsButtonFragment.AddHomeSmsListener, AddOutSmsButtonFragment.AddOutSmsListener, PhotoFragment.OnPhotoListener, TaskFragment.TaskCallbacks,
        UserDetailFragment.UserDetailListener, MqttHelper.MqttListener, NavigationDrawerFragment.NavigationDrawerCallbacks, OutputListFragment.OnOutputListListener,
        ScenariosFragment.OnScenariosListListener, EventProgListFragment.EventProgListListener, MotorListFragment.OnMotorListListener, SmokeGenListFragment.OnSmokeGenListListener,
        QuickActionFragment.OnManageListener, ZonesFragment.OnZonesListListener, PhotoListFragment.OnPhotoListListener,
        DeviceVideoListFragment.OnDeviceVideoListListener, DrawerController.OnNewEditDeviceListener, PhoneListFragment.OnPhoneListListener,
        IActivityResultDispatch, KeymasterClient.KeymasterCallback,
        CloudDeviceService.CloudResponseListener, DeviceUpdateFragment.OnNewEditDeviceListener,
        TimeSettingsFragment.OnNewEditDeviceListener, TimezoneListFragment.OnTimezoneSelectedListener,
        ChannelNameEditFragment.OnNewEditDeviceListener, InstallationsListFragment.OnInstallationsListListener,
        ZoneDetailFragment.DetailListener, AccountListFragment.AccountListListener, ControlPanelFragment.OnControlPanelFragmentListener,
        PanelCommunicatorFragment.OnPanelCommunicatorEventListener, PanelGeneralFragment.PanelGeneralListener, PanelPartitionsFragment.OnPanelPartitionsListener,
        TimeSettingsAlarmFragment.OnTimeSettingsAlarmListener, PartitionDetailFragment.OnPartitionDetailEventListener, CommCloudFragment.OnCommCloudEventListener,
        CommWifiFragment.OnCommWifiEventListener, LanSettingsFragment.LanSettingsListener, ZoneListFragment.ZoneListListener, AlarmFragment.Rs485ListListener,
        Hs485ZoneListFragment.OnHs485ListListener, CommSurveillanceFragment.OnCommSurveillanceEventListener, RecipientDetailFragment.RecipientDetailListener,
        RecipientsListFragment.RecipientsListener, EventDetailFragment.OnEventDetailEventListener, EventsListFragment.EventsListListener,
        EventCategoryFragment.EventCategoryListener, UsersListFragment.OnUsersListEventListener, CommGsmFragment.OnCommGsmEventListener,
        TiocDeviceListFragment.OnDeviceVideoListListener, TiocAddFragment.OnTiocAddListener, IpCameraListFragment.IpCameraListListener, CommSurvStatusFragment.CommSurvStatusListener {
    public TiocDeviceListFragment cloudFragment;
    public TiocAddFragment tiocAddFragment;
    private PlaybackFragment mediaPlayBackFragment;
    public ForceInsFragment forceInsFragment;
    // Headless TaskFragment added under the tag "task_fragment" in onCreate. Most methods read it
    // without a null check, so it must exist before any connection, cloud or progress call. It
    // also owns mqttHelper, which createMqttHelper replaces when it is missing.
    public TaskFragment connectionManager;
    public AddPhoneButtonFragment addPhotoButtonFragment;
    public AddHomeSmsButtonFragment addHomeSmsButtonFragment;
    public AddOutSmsButtonFragment addOutSmsButtonFragment;
    public UsersListFragment usersListFragment;
    public PanelCommunicatorFragment mainPagerAdapter;
    public PanelGeneralFragment panelGeneralFragment;
    private PanelPartitionsFragment panelPartitionsFragment;
    public UserDetailFragment userDetailFragment;
    public PhotoListFragment photoListFragment;
    NavigationDrawerFragment navigationDrawer;
    // Current ZONE_DETAIL fragment. onCreateOptionsMenu and the delete action read its deviceType,
    // enabled and zoneIndex, so it must be set whenever that screen is current.
    public ZoneDetailFragment selectedDevice;
    public PartitionDetailFragment partitionDetailFragment;
    public TimeSettingsAlarmFragment timeSettingsAlarmFragment;
    public CommSurveillanceFragment commSurveillanceFragment;
    public CommSurvStatusFragment commSurvStatusFragment;
    private MediaPlayOnlineFragment leftFragment;
    private TimeSettingsFragment timeSettingsVideoFragment;
    public TimezoneListFragment timezoneListFragment;
    EventsListFragment eventsListFragment;
    private ChannelNameEditFragment channelListVideoFragment;
    public EventDetailFragment eventDetailFragment;
    private AccountListFragment accountListFragment;
    private EventCategoryFragment eventCategoryFragment;
    private ControlPanelFragment controlPanelFragment;
    // Handler made in onCreate on the main thread. It runs the repeating configuration request,
    // delayed disconnects from scheduleReturn, the UI work posted from cloud callbacks and each
    // CloudResponseTask.
    private Handler mainHandler;
    public HomeFragment pagerFragment;
    private BroadcastReceiver receiver;
    private BroadcastReceiver extraReceiver;
    private AlarmManager alarmManager;
    private EmptyFragment deviceSettings;
    // Pending NOTIFICATION_APP_CLOSE broadcast that is armed 20 s after the app goes to the
    // background. It is null whenever no such alarm is armed, and every path that cancels the
    // alarm also sets it back to null.
    private PendingIntent alarmIntent;
    private SystemFragment dialogHelper;
    // Countdown session taken from an on-demand notification. While it is non-null,
    // checkAutoConnect opens CountDownActivity instead of connecting and the home menu may show
    // the countdown item; an on_demand_closed intent sets it back to null.
    private SessionInfo clientStore;
    public AnomaliesFragment anomaliesFragment;
    // Epoch milliseconds at which the countdown ends, taken from the current_time_value extra. The
    // menu shows the remaining whole seconds only while this lies in the future.
    private long deadline;
    // True until the first network-available callback after onCreate has run the video account
    // refresh, so that refresh happens once per activity instance.
    private boolean configPending;
    public InfoAlarmedZoneFragment infoAlarmedZoneFragment;
    private SharedPreferences prefs;
    private MemAlarmListFragment alarmFragment;
    // The only progress dialog on screen. Every show method dismisses the previous dialog before
    // making a new one, and hideProgress sets this back to null.
    private TimeoutProgressDialog progressDialog;
    public MemAlarmAreaFragment memAlarmAreaFragment;
    // Main device list. It is created by showHomeFragment or replaceFragment(HOME) and refreshed
    // after saves, notification taps and disconnects.
    public DeviceListFragment homeFragment;
    public HistoryListFragment historyListFragment;
    // Number of status-bar notifications found by the last scanActiveNotifications. onNewIntent
    // decrements it once for each resent notification intent and runs checkAutoConnect when it
    // reaches zero.
    private int activeNotificationsNumber;
    // Second device list, used for the installer video list screen VIDEO_LIST_INST; stopTimers
    // refreshes it along with the main list.
    public DeviceListFragment backupHomeFragment;
    public OutputListFragment outputListFragment;
    // The add or edit device form. checkAndSaveDevice and the menu read its isAdding and addStep,
    // and the register_device_confirm reply calls associateDevice only when addStep is 2.
    public DeviceConfigHolder deviceConfigHolder;
    public ScenariosFragment scenariosFragment;
    private int deviceId;
    private DrawerController newEditVideoFragment;
    private EventProgListFragment evProgListFragment;
    // Zone id, type and time of a tapped zone-alarm notification. It is kept until a live video
    // for that zone is opened or the device is opened instead, and while it is non-null later
    // notification intents do not queue another zone.
    private Bundle pendingArgs;
    private DeviceUpdateFragment eventHandler;
    private MotorListFragment motorsListFragment;
    private QrInfoFragment updateFragment;
    private SmokeGenListFragment smokeGenListFragment;
    // Set when a cloud connection starts by closing any old tunnel. The matching tunnel_close
    // reply then opens the new tunnel and clears the flag; any other tunnel_close reply only
    // clears it.
    private boolean waitingCloseTunnel;
    private SettingsFragment setupFragment;
    public CommGsmFragment gsmFragment;
    private String pendingDeviceName;
    private PhoneListFragment cloudHelper;
    // Created in onCreate. onMessageEvent registers scanned serial numbers through it, and the
    // register_device_confirm reply calls its associateDevice when the form is at add step 2.
    CloudDeviceService cloudRequestHelper;
    private InstallationsListFragment installationsListFragment;
    public CommWifiFragment commWifiFragment;
    // While true, Back from PANEL_COMMUNICATOR shows the confirmation dialog with OK only. OK
    // sends the reboot command and clears this flag.
    public boolean lanConfirmPending;
    public CommCloudFragment commCloudFragment;
    // State of the panel configuration download started from the settings item for protocol 11.
    // NONE sends the request, any state other than REQUESTED only shows a wait toast, and
    // REQUESTED opens the SYSTEM screen.
    public RequestState configDownloadState;
    private AccountHolder accountHolder;
    public ZonesFragment zonesFragment;
    public RecipientsListFragment locationHelper;
    public IpCameraListFragment ipCameraListFragment;
    public RecipientDetailFragment deviceActionFragment;
    public ZoneListFragment zoneListFragment;
    public Hs485ZoneListFragment hs485ZoneListFragment;
    public AlarmFragment accountHelper;
    public PhotoFragment photoFragment;
    private QuickActionFragment mediaFragment;
    public DeviceVideoListFragment playbackFragment;

    // Removes itself from mainHandler first, so no other pending copy runs later. It then
    // disconnects the current device, terminates the app controller and finishes the activity. The
    // background-start broadcast and onDestroy also remove it.
    Runnable exitRunnable = new Runnable() {
        public void run() {
            mainHandler.removeCallbacks(this);
            connectionManager.disconnectDevice2(TaskFragment.connectedDeviceId);
            AppController.getInstance().onTerminate();
            MainActivity.this.finish();
        }
    };

    // Sends an empty SystemConfig request and posts itself again 15 s later. The settings item
    // posts it first 10 s after asking for the configuration, so requests go out at 10 s, 25 s, 40
    // s and so on until cancelHeartbeat or onDestroy removes it.
    Runnable configRequestRunnable = new Runnable() {
        public void run() {
            Connect.createAndSendJson(new SystemConfig(), MainActivity.this, false);
            mainHandler.postDelayed(this, 15000);
        }
    };

    // On cancel, a cloud connection attempt is also marked as not connected, so the state does
    // not stay at connecting.
    TimeoutProgressDialog.CancelListener timeoutListener = new TimeoutProgressDialog.CancelListener() {
        @Override
        public void onCancel() {
            connectionManager.disconnectDevice2(TaskFragment.connectedDeviceId);
            if (getConnectionState() == ConnectionState.isCloudConnecting) {
                connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
            }
            hideProgress();
        }
    };

    private final List pendingList = new ArrayList<>();

    // Reads a notification or navigation intent and acts on it. It returns true only when an
    // on-demand ("#OD# ") event has been stored in clientStore while activeNotificationsNumber is
    // zero; every caller then opens the countdown with goToCountDown. isTouchedInBackground is
    // true from onCreate and from most onNewIntent paths, and false for the local broadcast and
    // for resent active notifications. When true, it forces the list refresh and the zone handling
    // at the end.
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
        // The countdown was closed elsewhere. Dropping clientStore and rebuilding the menu hides
        // the countdown item, and nothing else in the intent is handled.
        if (intent.getBooleanExtra("on_demand_closed", false)) {
            clientStore = null;
            supportInvalidateOptionsMenu();
            return false;
        }

        // deadline
        long deadlineTime = intent.getLongExtra("current_time_value", -1);
        // -1 is the value used when the extra is absent. Any other value replaces the countdown
        // end, and the menu is rebuilt so the remaining time shows.
        if (deadlineTime != -1) {
            new StringBuilder().append("manageIntent received deadline=").append(deadlineTime);
            deadline = deadlineTime;
            supportInvalidateOptionsMenu();
        }

        // connected device clicked
        id = intent.getIntExtra("idPerSharedPref", -1);
        // A tap on a specific device. The id is kept in the idPerSharedPref field, so if it cannot
        // be opened now, the logged-in branch further down opens it on a later pass. Every path in
        // this branch returns false without reaching the notification handling.
        if (id >= 0) {
            idPerSharedPref = id;
            new StringBuilder().append("manageIntent idPerSharedPref connstatus=").append(getConnectionState());
            // A connection in progress is not interrupted; the user is told to wait for it to end.
            if (getConnectionState() == ConnectionState.isConnecting) {
                SnackbarToast.makeSnackbar(this, getString(R.string.waitConnectTermination), Toast.LENGTH_LONG).show();
                return false;
            }
            // On the device form or settings, Back runs first instead; on NEW_EDIT_DEVICE that
            // saves the form through checkAndSaveDevice. The device is not opened in this pass.
            if (TaskFragment.currentScreen == Screen.NEW_EDIT_DEVICE || TaskFragment.currentScreen == Screen.SETTINGS) {
                onBackPressed();
                return false;
            }

            // A device is opened only when idle; if a connection already exists the tap is
            // ignored. Without autologin or a fresh login, the login page replaces this activity
            // instead.
            if (getConnectionState() == ConnectionState.isNotConnected) {
                new StringBuilder().append("manageIntent idPerSharedPref isNotConnected okAutoLogin=").append(autoLoginEnabled).append(" comeFromLoginPage=").append(comeFromLoginPage);
                // do not allows new connection if manual login has not been executed
                if (! autoLoginEnabled && ! comeFromLoginPage) {
                    openLoginPage();
                } else {
                    // initDone false lets onDeviceOpen try the stored local-network address first.
                    TaskFragment.initDone = false;
                    onDeviceOpen(idPerSharedPref);
                    idPerSharedPref = -1;
                }
            }
            return false;
        } else {
            // close flow
            boolean close = intent.getBooleanExtra("closed_count_down", false);
            // closed_count_down is only checked when the intent carried no device id.
            if (close) {
                onCountDownClosed();
                return false;
            }
        }

        String simId = intent.getStringExtra("source");
        // The source is the cloud id of the panel that sent the notification. markNotificationRead
        // flags that device's slot and sets deviceIndex, which the zone-video code below reads.
        if (simId != null) {
            new StringBuilder().append("manageIntent source =").append(simId);
            markNotificationRead(simId);
        }
        String time = intent.getStringExtra("event_time");
        boolean touched = intent.getBooleanExtra("touched", false);
        // An event_time extra marks a notification event; the remaining extras describe that
        // event.
        if (time != null) {
            String inst = intent.getStringExtra("notification_id");
            String source = intent.getStringExtra("source");
            String intro = intent.getStringExtra("intro");
            String body = intent.getStringExtra("body");
            String zone_info = intent.getStringExtra("custom_data");
            // A source whose cloud id matches no stored slot has its registration removed in the
            // cloud.
            addDeviceIfAbsent(source);
            // Only on-demand events carry the "#OD# " marker in notification_id, and only they
            // lead to a countdown.
            if (inst != null && inst.length() > 0 && inst.contains("#OD# ")) {
                // Not logged in: the event is posted again as a notification through
                // CountDownActivity, and then the login page replaces this activity.
                if (! comeFromLoginPage && ! autoLoginEnabled) {
                    CountDownActivity.sendNotification(this, deviceId, deviceId, source, inst, body, intro, time, zone_info, false);
                    if (! autoLoginEnabled && ! comeFromLoginPage) {
                        openLoginPage();
                    }
                } else {
                    boolean newDate = false;

                    // A new event replaces the stored session only if it is not older. Example: a
                    // stored time of 10:00:00 and a new time of 10:00:05 on the same day give
                    // newDate true, while a new time of 09:59:59 gives false. A time that fails to
                    // parse leaves newDate false, so nothing is stored. With no stored session,
                    // newDate is true without any parsing.
                    try {
                        if (clientStore != null && clientStore.eventTime != null && clientStore.eventTime.length() > 0) {
                            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            Date dateNotification = dateFormat.parse(time);
                            Date clientStoreDate = dateFormat.parse(clientStore.eventTime);
                            newDate = !dateNotification.before(clientStoreDate);
                        }else {
                            newDate = true;
                        }
                    } catch (ParseException e) {}

                    new StringBuilder().append("manageIntent newEventIsYounger=").append(newDate);
                    // An empty time string is never stored even when newDate is true. The new
                    // SessionInfo replaces the old one entirely, so fields missing from this
                    // intent are not carried over.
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
                            String coded_str = inst.substring(coded + 5);
                            String vals[] = coded_str.split(", ");
                            for (int j = 0; j < vals.length; ++j) {
                                // Each pair is keyed by its first two characters, and its value
                                // starts at index 3, after the colon. Example: notification_id
                                // "text #OD# ID:7, PO:80" gives coded_str "ID:7, PO:80", token "7"
                                // and accid "80"; unknown keys are skipped. goToCountDown later
                                // sends token as eventId, email as ip, accid as port and
                                // tokenExpire as perCode.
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
                            // With no other active notifications, the caller opens the countdown
                            // now. Otherwise the method continues through the logged-in branch
                            // below and returns false.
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
        // The rest of the notification handling needs a completed login or autologin.
        if (comeFromLoginPage || autoLoginEnabled) {
            new StringBuilder().append("MainActivity manageIntent okLogin or okAutoLogin idPerSharedPref=").append(idPerSharedPref);
            // A device id left by an earlier pass is opened first and then forgotten.
            if (idPerSharedPref != -1) {
                TaskFragment.initDone = false;
                onDeviceOpen(idPerSharedPref);
                idPerSharedPref = -1;
            } else if (activeNotificationsNumber > 0 && ! touched) {
                return false;
            } else {
                // from notification
                if (pendingArgs != null) {
                    return false;
                }

                // simId is the source cloud id read above. -1 means no stored slot has it, and the
                // intent then only refreshes the list below.
                id = getDeviceIdFromCloudId(this, simId);
                if (id >= 0) {
                    // Already connected to this very device, so nothing is reopened.
                    if (TaskFragment.connectedDeviceId == id && connectionManager.getConnectionStatus() == ConnectionState.isConnected) {
                        return false;
                    }
                    zone_info = intent.getStringExtra("custom_data");
                    ZoneInfoResponse cmd = ZoneInfoResponse.from(zone_info);
                    // No zone information: the device is opened directly and no zone video is
                    // queued.
                    if (cmd == null) {
                        pendingArgs = null;
                        int newArrive = intent.getIntExtra("new_arrive", 0);
                        new StringBuilder().append("manageIntent custom_data newArrive=").append(newArrive);
                        TaskFragment.initDone = false;
                        onDeviceOpen(id);
                        return false;
                    }
                    new StringBuilder().append("manageIntent zone info index= ").append(cmd.zone_info.index);
                    new StringBuilder().append("manageIntent zone info type=").append(cmd.zone_info.type);
                    new StringBuilder().append("manageIntent time=").append(time);
                    // Queues the zone for openCameraFromNotification; the keys must match the ones
                    // it reads.
                    pendingArgs = new Bundle();
                    pendingArgs.putInt("notification_zone_id", cmd.zone_info.index);
                    pendingArgs.putString("notification_zone_type", cmd.zone_info.type);
                    // The pattern has no seconds, and DateFormat.parse(String) stops where the
                    // pattern ends. So "... 10:15:42" yields the epoch time of 10:15:00 in the
                    // default time zone. On a parse failure the bundle keeps only the zone id and
                    // type, and openCameraFromNotification later reads a time of 0.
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
        // && binds tighter than ||, so this reads: (newArrive is 1 on DEVICE_LIST), or tapped in
        // the background, or touched after a login recreation. Any other intent only refreshes the
        // device list.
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
                    // Opens the device only when the cached video configuration names a known
                    // account and getCameraFromCache could not already open the zone's camera. A
                    // successful open from the cache clears pendingArgs itself.
                    if (hasMasterVideoAccount() && ! getCameraFromCache()) {
                        onDeviceOpen(deviceIndex);
                        pendingArgs = null;
                    }
                }
            }
        } else {
            refreshHomeView();
        }

        return false;
    }

    // Looks up the slot whose cloud id is simId. When none has it, a register_device_remove
    // request is published for that cloud id; the slot files are not changed.
    private void addDeviceIfAbsent(String simId) {
        int devId = getDeviceIdFromCloudId(this, simId);
        if (devId != -1) {
            return;
        }
        removeNotPresentDevice(simId);
    }

    // activeNotificationsNumber is reset to 0 first and then set to how many notifications the
    // status bar shows. Before API 23 the count stays 0 and nothing is resent. Any exception is
    // swallowed, which can leave the count at the full number even though some intents were not
    // sent.
    private void scanActiveNotifications() {
        activeNotificationsNumber = 0;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            // resends the content intent of every active notification, then clears them all
            try {
                StatusBarNotification[] messages = mNotificationManager.getActiveNotifications();
                new StringBuilder().append("scanActiveNotifications activeNotifications size=").append(messages.length);
                // The count is set before any intent is sent, so onNewIntent sees the full number
                // when the first resent intent arrives.
                activeNotificationsNumber = messages.length;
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

    // Runs the startup connection logic. It returns true only when it has opened the login page,
    // which finishes this activity; onCreate then skips the video account refresh. onNewIntent
    // calls it again once every resent notification has been handled.
    private boolean checkAutoConnect() {
        // The first call only starts the connection thread and tries the stored cloud login; when
        // none is stored, the device list is shown.
        if (!initialized) {
            initialized = true;
            connectionManager.startConnectionThread();
            if (! connectWithStoredCredentials()) {
                showHomeFragment();
            }
        }

        if (autoLoginEnabled) {
            // A pending countdown session takes priority over auto-connecting. The result is
            // false, so the caller carries on.
            if (clientStore != null) {
                goToCountDown();
                return false;
            }
            boolean autoConnect = prefs.getBoolean(getString(R.string.key_autoconnect), false);

            // With the autoconnect setting on and at least one stored device, slot 0 is opened.
            if (autoConnect && TaskFragment.eventList.size() > 0) {
                onDeviceOpen(0); // connect device 0
            }
        } else if (!isConnected()) {
            if (clientStore != null) {
                goToCountDown();
                return false;
            }
            // Without autologin, a disconnected app that did not come from the login page sends
            // the user there, and true tells onCreate to stop.
            if (! comeFromLoginPage) {
                openLoginPage();
                return true;
            } else {
                boolean autoConnect = prefs.getBoolean(getString(R.string.key_autoconnect), false);

                if (autoConnect && TaskFragment.eventList.size() > 0) {
                    onDeviceOpen(0); // connect device 0
                }
            }
        }
        return false;
    }

    static {
        // Loads the native library when the class is first initialized, before any instance
        // exists. If the library cannot be found, the class fails to load with an
        // UnsatisfiedLinkError.
        System.loadLibrary("UnicaProt");
    }

    // After the countdown screen closes, a user who is neither autologged nor freshly logged in,
    // and is not connected, is sent to the login page.
    private void onCountDownClosed() {
        if (! autoLoginEnabled && ! comeFromLoginPage && !isConnected()) {
            openLoginPage();
        }

    }

    // Lets the user pick which video account is bound to the connected panel. The list holds
    // accounts with status "OK" that either have isAddcam 0 or isAdduser 1. With none, a toast
    // explains and the dialog still opens with only Cancel. A choice is stored as
    // master_video_account, uploaded with uploadCloudConfig for the connected device, and then the
    // camera list opens.
    private void showAccountVideoDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.bindAccountVideo);
        b.setCancelable(false);
        final ArrayAdapter< String > adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        for (VideoAccount item : TaskFragment.cloudRequester.accounts) {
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
                TaskFragment.videoConfig.master_video_account = adapter.getItem(which);
                uploadCloudConfig(TaskFragment.connectedDeviceId);
                openTiocVideoList();
            }
        });
        b.show();
    }

    // Publishes this phone's Firebase registration token on "<device identifier>/notification".
    // The token arrives asynchronously, so the request is built in the completion callback, and a
    // failed task publishes nothing. The notify_token_report acknowledgement in setMqttCallback
    // clears new_app_fcm_token and then sends the notification options.
    private void sendFcmToken() {
        if (!NetworkUtils.isNetworkOnline(MainActivity.this)) {
            Toast.makeText(MainActivity.this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
            return;
        }

        // The helper is created before the asynchronous call because the completion callback uses
        // it without a check.
        if (connectionManager.mqttHelper == null) {
            createMqttHelper();
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override public void onComplete(Task<String> task) {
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

                connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, deviceId+ "/notification");
            }
        });
    }

    // Flags the notification's device in its slot file with notification_mark and records the slot
    // in deviceIndex for later zone-video handling. When the app is already connected to that very
    // device, it returns early and deviceIndex keeps its old value. An unknown source sets
    // deviceIndex to -1.
    private void markNotificationRead(String simId) {
        int devId = getDeviceIdFromCloudId(this, simId);
        if (devId >= 0) {
            if (TaskFragment.connectedDeviceId == devId && connectionManager.getConnectionStatus() == ConnectionState.isConnected) {
                return;
            }
            deviceIndex = devId;
            String name = "device_data_" + devId;
            SharedPreferences prefs = getSharedPreferences(name, MODE_PRIVATE);
            SharedPreferences.Editor editPrefs = prefs.edit();
            editPrefs.putBoolean("notification_mark",true);
            editPrefs.commit();
        } else {
            deviceIndex = -1;
        }
    }

    // Hands the current PIN to LoginActivity and finishes this activity, so callers return right
    // after calling it.
    private void openLoginPage() {
        Intent it = new Intent(this, LoginActivity.class);
        it.putExtra("loginpin", TaskFragment.connection.Pin);
        startActivity(it);
        finish();
    }

    // Scans all 1000 slot files and returns true on the first one that has a cloud id and whose
    // communication matches "Cloud". Each call opens every slot file up to the first match.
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

    private MotorListFragment motorListFragment;
    public CommGsmFragment commGsmFragment;

    // Installs the single MQTT callback that handles every cloud reply. createMqttHelper calls it
    // each time it makes a new helper; when no helper exists yet, nothing happens.
    private void setMqttCallback() {
        if (connectionManager != null && connectionManager.mqttHelper != null) {
            connectionManager.mqttHelper.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectionLost(Throwable cause) {
                    // A lost broker connection hides any progress and shows the connection error.
                    // The connection status is not changed here.
                    closeProgressAndToast(getString(R.string.comConnImpossible));
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws JSONException {
                    // Fails with a JSONException when the payload is not JSON
                    new JSONObject(message.toString());

                    // CloudResponse.from parses the same text into the reply fields that the rest
                    // of this method reads.
                    CloudResponse pktRec = CloudResponse.from(message.toString());

                    //gestisco eventuale ERROR MESSAGE
                    if (pktRec.error_message != null && pktRec.error_message.length() > 0) {
                        // A 423 answer to a configuration download is ignored without a message,
                        // leaving the progress dialog and connection state as they are.
                        if (pktRec.error_code.equals("423") && pktRec.command.equals("system_config_get")) {
                            return;
                        }
                        if (!pktRec.error_code.equals("200")) {
                            try {
                                int errCode = Integer.parseInt(pktRec.error_code);
                                // A numeric code is looked up in TaskFragment.errorMessageMap. An
                                // unmapped code, or a non-numeric one such as "abc" (the catch),
                                // shows the generic error.
                                String errMsg = getString(TaskFragment.errorMessageMap.get(errCode, R.string.errGeneric));
                                closeProgressAndToast(errMsg);
                            } catch (NumberFormatException e) {
                                closeProgressAndToast(getString(R.string.errGeneric));
                            }
                            // Every error code other than 200 marks the connection as not
                            // connected after the message is queued.
                            disconnectIfConnected();
                        }
                        // Token report acknowledged: the flag is cleared so onCreate does not
                        // report it again, and the notification options are sent next.
                        if (pktRec.error_code.equals("200") && pktRec.command.equals("notify_token_report")) {
                            prefs.edit().putBoolean("new_app_fcm_token", false).commit();
                            sendNotifyOptions();

                            disconnectIfConnected();
                        }
                        // Options acknowledged: writing the key makes it present, so
                        // sendNotifyOptions skips the request from now on.
                        if (pktRec.error_code.equals("200") && pktRec.command.equals("notify_options_set")) {
                            prefs.edit().putBoolean("set_sound_notification", false).commit();
                            disconnectIfConnected();
                        }

                        return;
                    }
                    switch (pktRec.command) {
                        // The registration step returned an OTP. The progress dialog is hidden,
                        // any current device connection is dropped, and the OTP is shown in a
                        // large-text dialog.
                        case "register_device_otp":
                            hideProgress();
                            if (pktRec.system != null) {
                                refreshDevices();
                                showOtpDialog(pktRec.otp);
                            }
                            break;
                        // Final registration step. A cloud id that any stored slot already holds
                        // is refused.
                        case "register_device_confirm":
                            if (pktRec.system != null) {
                                int idRegistringCloudDevice = getDeviceIdFromCloudId(MainActivity.this, pktRec.system);
                                //se il Device è già registrato do errore
                                if (idRegistringCloudDevice >= 0) {
                                    closeProgressAndToast(getString(R.string.registrationCloudFail));
                                } else {
                                    // connection type 2: cloud
                                    if (deviceConfigHolder != null && deviceConfigHolder.addStep == 2) {
                                        cloudRequestHelper.associateDevice(pktRec.system, NetworkUtils.getPseudoUuid(MainActivity.this));
                                    }
                                    // The id is stored under TaskFragment.registeringDeviceId, not
                                    // connectedDeviceId, so it goes to the device being
                                    // registered.
                                    String prefName = "device_data_" + TaskFragment.registeringDeviceId;
                                    SharedPreferences sp = getSharedPreferences(prefName, Context.MODE_PRIVATE);
                                    sp.edit().putString(getString(R.string.keyCloudIdDevice), pktRec.system).commit();
                                    // Saves the slot unconditionally into the device lists, which
                                    // also resets connectedDeviceId to -1. The FCM token is then
                                    // reported and a success message shown.
                                    checkAndSaveDevice(true);
                                    sendFcmToken();
                                    closeProgressAndToast(getString(R.string.registrationCloudOk));
                                    // Leaves the add form when it is still on screen.
                                    if (deviceConfigHolder != null && deviceConfigHolder.isVisible()) {
                                        getSupportFragmentManager().popBackStack();
                                    }
                                }
                            }
                            break;
                        case "dcc":
                            // geofence check results need no handling here
                            break;
                        case "system_config_report":
                            // The status report is sent whether or not a configuration came with
                            // the reply.
                            sendStatusInfoReport();
                            if (pktRec.cfg_file != null) {
                                String prefName = "device_data_" + TaskFragment.connectedDeviceId;
                                SharedPreferences sp = getSharedPreferences(prefName, Context.MODE_PRIVATE);
                                // Process a system_config_report COMMAND
                                String configCache = pktRec.toJsonText();
                                // The whole reply is cached as JSON in the connected device's
                                // slot. getCameraFromCache and hasMasterVideoAccount later parse
                                // it back as a CloudResponse, and uploadCloudConfig writes the
                                // same shape.
                                sp.edit().putString("remote_config_cache", configCache).apply();

                                TaskFragment.videoConfig = pktRec.cfg_file;
                                // A missing mapping list is replaced by an empty one, so later
                                // loops over zone_video_mapping_array can run.
                                if (TaskFragment.videoConfig.zone_video_mapping_array == null)
                                    TaskFragment.videoConfig.zone_video_mapping_array = new ArrayList<>();
                            }
                            break;
                        case "tunnel_close":
                            // è stato chiuso un tunnel su questo dispositivo e rimane in attesa l'apertura di un altro remoto:
                            // lo apro se quello chiuso appartiene a questo dispositivo
                            String prefName = "device_data_" + TaskFragment.connectedDeviceId;
                            // Compares the stored cloud id of the connected device with the closed
                            // tunnel's target. Only a match while waitingCloseTunnel is set opens
                            // the new tunnel, with the reply's own target and source.
                            if (getSharedPreferences(prefName, Context.MODE_PRIVATE)
                                    .getString(getString(R.string.keyCloudIdDevice), "")
                                    .equals(pktRec.target) && waitingCloseTunnel) {
                                waitingCloseTunnel = false;
                                openCloudTunnel(pktRec.target, pktRec.source);
                                return;
                            }
                            waitingCloseTunnel = false;
                            break;

                        case "tunnel_params":
                            // Tunnel ready: the video configuration is requested. When the reply
                            // carries an address and a port, they are stored in the slot as
                            // "ip:port" and set on the connection, and connectDevice(true) then
                            // connects.
                            downloadCloudConfig(TaskFragment.connectedDeviceId);
                            if (pktRec.ip_address != null && pktRec.port != null) {
                                String paramsPrefName = "device_data_" + TaskFragment.connectedDeviceId;
                                SharedPreferences sp = getSharedPreferences(paramsPrefName, Context.MODE_PRIVATE);
                                sp.edit().putString(getString(R.string.keyIP), pktRec.ip_address + ":" + pktRec.port).commit();
                                TaskFragment.connection.Ip = pktRec.ip_address;
                                TaskFragment.connection.port = pktRec.port;

                                connectionManager.connectDevice(true);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }

                @Override
                public void connectComplete(boolean b, String s) {

                }
            });
        }
    }

    // Asks whether to discard changes. which == -1 is DialogInterface.BUTTON_POSITIVE, so only Yes
    // goes back and No leaves the screen open.
    private void showConfirmIgnoreDialog() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == -1)
                {
                    onBackPressed();
                }
            }
        };

        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirm_ignore_change))
                .setPositiveButton(getString(R.string.confirm_action_yes), clickListener)
                .setNegativeButton(getString(R.string.confirm_action_no), clickListener).show();
    }

    // Shows the OTP in a dialog whose OK button does nothing but close it. The message view is
    // fetched after show() and enlarged to 25 sp.
    private void showOtpDialog(String otp) {

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        TextView dialogText = (TextView) new AlertDialog.Builder(this)
                .setMessage(getString(R.string.titOTP) + ":    "
                        + otp)
                .setPositiveButton(getString(R.string.new_config_ok_ok),
                        clickListener).show()
                .findViewById(android.R.id.message);
        dialogText.setTextSize(25);

    }

    // Decides whether leaving the device form may go on, and saves the form's credentials. It
    // returns true when the caller should go back and false when it should stay or has already
    // switched screen. An unsaved add at step 0 deletes the slot file and returns true, and a
    // failed validation returns false. A valid form is copied into the device lists and encrypted.
    // saveAnyway true skips both the delete case and validation.
    private boolean checkAndSaveDevice(boolean saveAnyway) {
        boolean dataIsOk = false;

        //gestione cancellazione device
        if (!saveAnyway && deviceConfigHolder != null && deviceConfigHolder.isAdding && deviceConfigHolder.addStep == 0) {
            String currDevicePrefsName = "device_data_" + TaskFragment.connectedDeviceId;
            SharedPreferences currDevPrefs = getSharedPreferences(currDevicePrefsName, Context.MODE_PRIVATE);
            currDevPrefs.edit().clear().commit();
            return true;
        }
        // Either the caller forces the save, or the form must exist and validate.
        if (saveAnyway || (deviceConfigHolder != null && deviceConfigHolder.validateInput())) {
            dataIsOk = true;
        }

        if (dataIsOk) {
            String currDevicePrefsName = "device_data_" + TaskFragment.connectedDeviceId;
            SharedPreferences currDevPrefs = getSharedPreferences(currDevicePrefsName, Context.MODE_PRIVATE);
            // This reads deviceConfigHolder without a null check, so a call with saveAnyway
            // true needs the fragment to exist.
            if (deviceConfigHolder.isAdding) {
                // A new device is appended, so its list index equals the list size when
                // addNewDevice chose connectedDeviceId. Example: with 3 stored devices,
                // addNewDevice sets id 3, and the append puts the user at index 3, matching the
                // slot file "device_data_3".
                TaskFragment.eventList.add(currDevPrefs.getString(getString(R.string.keyUser), ""));
                TaskFragment.logList.add(currDevPrefs.getString(getString(R.string.keyPassword), ""));
            } else {
                String user = currDevPrefs.getString(getString(R.string.keyUser), "");
                String pass = currDevPrefs.getString(getString(R.string.keyPassword), "");

                // Editing overwrites the entries at the connected slot, which must already exist
                // in both lists.
                TaskFragment.eventList.set(TaskFragment.connectedDeviceId, currDevPrefs.getString(getString(R.string.keyUser), ""));
                TaskFragment.logList.set(TaskFragment.connectedDeviceId, currDevPrefs.getString(getString(R.string.keyPassword), ""));
            }

            // Encrypts the credentials and blanks the stored plain values while connectedDeviceId
            // still names the slot, since loadDeviceCredentials needs that index; only then is the
            // selection cleared.
            loadDeviceCredentials(TaskFragment.connectedDeviceId);
            TaskFragment.connectedDeviceId = -1;
            homeFragment.refreshList();
            // While busyFlag is set, the EMPTY screen replaces the form. The caller then gets
            // false and must not also go back.
            if (TaskFragment.busyFlag) {
                changeFragment(Screen.EMPTY, null);
                if (homeFragment != null) {
                    homeFragment.refreshList();
                }

                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // Asks the cloud to open a tunnel from source to target, publishing on "<source>/tunnel". The
    // helper is not created here, so nothing is sent when none exists.
    private void openCloudTunnel(String target, String source) {

        CloudRequest req = new CloudRequest();
        req.command = "tunnel_open";
        req.target = target;
        req.source = source;

        String jsonString = req.toJsonText();

        if (connectionManager.mqttHelper != null) {
            connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, source + "/tunnel");
        }
    }

    // Reports this phone's app name, app version and OS details on "<pseudo UUID>/status". Without
    // a network, it marks the connection not connected and only shows a toast.
    private void sendStatusInfoReport() {
        if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
            if (connectionManager != null) {
                connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
            }
            Toast.makeText(MainActivity.this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
            return;
        }
        if (connectionManager.mqttHelper == null) {
            createMqttHelper();
        }

        String pseudoUuid = NetworkUtils.getPseudoUuid(MainActivity.this);
        CloudRequest req = new CloudRequest();
        req.command = "status_info_report";
        req.device = pseudoUuid;    // mobile identifier
        req.device_app_name = NetworkUtils.getAppName(this);
        req.device_app_version = NetworkUtils.getAppVersion(this);
        req.device_OS_name = "Android -- " + NetworkUtils.getDeviceName();
        req.device_OS_version = Build.VERSION.RELEASE;
        String jsonString = req.toJsonText();
        if (connectionManager.mqttHelper != null) {
            connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, pseudoUuid + "/status");
        }
    }

    // Sends the alarm sound choice once. The request goes out only while the preference
    // "set_sound_notification" does not exist and at least one slot is a cloud device; with no
    // cloud device nothing happens. After the acknowledgement stores the key, later calls take the
    // else branch. That branch only sets the status to not connected, and only when a helper
    // exists.
    private void sendNotifyOptions() {
        if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
            if (connectionManager != null) {
                connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
            }
            Toast.makeText(MainActivity.this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
            return;
        }
        if (prefs != null && !prefs.contains("set_sound_notification")) {
            boolean hasCloudDevice = hasCloudDevice(this);
            if (hasCloudDevice) {
                if (connectionManager.mqttHelper == null) {
                    createMqttHelper();
                }

                String pseudoUuid = NetworkUtils.getPseudoUuid(MainActivity.this);
                CloudRequest req = new CloudRequest();
                req.command = "notify_options_set";
                req.device = pseudoUuid;
                req.sound_alarm = "alarm_sound.mp3";
                String jsonString = req.toJsonText();
                if (connectionManager.mqttHelper != null) {
                    connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, pseudoUuid + "/notification");
                }
            }
        } else {
            disconnectIfConnected();
        }
    }

    private void createMqttHelper() {

        // Replacing the helper means the callback has to be set again, which setMqttCallback does.
        // The broker is the "mqtt_server_uri" setting; unset, MqttHelper keeps its own default.
        connectionManager.mqttHelper = new MqttHelper(this, prefs.getString("mqtt_server_uri", ""));
        setMqttCallback();
    }

    // Reads one slot's saved token and hands it to Connect for decryption. For a real slot (index
    // 0 or more), an empty file is skipped entirely. A non-empty file appends one empty user and
    // one empty password placeholder, so list indexes follow the order of the non-empty slots;
    // they equal slot numbers only while the slots have no gaps. For index -1, the common file, a
    // missing token sets a fixed default PIN instead.
    private void decryptCurrentToken(String prefName, int indexDevices) {
        SharedPreferences curDevicePrefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String tok;
        if (indexDevices >= 0) {

            if (curDevicePrefs.getAll().isEmpty()) {
                return;
            }
            TaskFragment.eventList.add("");
            TaskFragment.logList.add("");

            tok = curDevicePrefs.getString("token", "");
            if (tok == null || tok.length() <= 0) {
                return;
            }
        } else {
            // token PIN
            tok = curDevicePrefs.getString("token", "");
            if (tok == null || tok.length() <= 0) {
                TaskFragment.connection.Pin = "12345";
                return;
            }
        }
        // Code carries the slot index, Luser the stored user length and Tok the token; Gm8Decrypt
        // works from these connection fields.
        TaskFragment.connection.Code = indexDevices;
        TaskFragment.connection.Luser = curDevicePrefs.getInt("userlen", 0);
        TaskFragment.connection.Tok = tok;

        TaskFragment.connection.Gm8Decrypt();
    }

    // Returns how many notifications the status bar shows for this app, or 0 before API 23, where
    // that query does not exist.
    private int getActiveNotificationsNumber() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarNotification[] activeNotifs = nm.getActiveNotifications();
            return activeNotifs.length;
        } else {
            return 0;
        }
    }

    // Reads the cached remote configuration of the slot in deviceIndex. If it holds a video
    // configuration, the method tries to open the zone's camera from pendingArgs. An empty cache
    // parses to null with Gson, which gives false.
    private boolean getCameraFromCache() {
        // Get configuration from cache
        String filePrefsName = "device_data_" + deviceIndex;
        SharedPreferences devicePrefs = getSharedPreferences(filePrefsName, MODE_PRIVATE);
        String jsonList = devicePrefs.getString("remote_config_cache", "");
        CloudResponse pktRec = (CloudResponse) new Gson().fromJson(jsonList, CloudResponse.class);
        if (pktRec != null && pktRec.cfg_file != null) {
            return openCameraFromNotification(pktRec.cfg_file);
        }
        return false;
    }

    // Returns the first slot from 0 to 999 whose stored cloud id equals idUnit, or -1. Slots
    // without a cloud id never match, so an empty or null idUnit always gives -1.
    public static int getDeviceIdFromCloudId(final Context phContext, String idUnit) {
        for (int j = 0; j < 1000; j++) {
            String prefName = "device_data_" + j;
            SharedPreferences sharedPrefCurrentDevice = phContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            String cloudId = sharedPrefCurrentDevice.getString(phContext.getString(R.string.keyCloudIdDevice), "");
            if (cloudId.length() > 0 && cloudId.equals(idUnit)) {
                return j;
            }
        }
        return -1;
    }

    // Rebuilds the in-memory device lists from disk. The common file comes first; it only sets the
    // connection PIN and never touches the lists. Then the lists are cleared and every slot from 0
    // to 999 is read in order.
    private void loadAllDevices() {
        //carico GM8 su selectedDevice = -1
        String prefName = "device_data_";
        decryptCurrentToken(prefName, -1);

        initDeviceLists();

        for (int i = 0; i < 1000; ++i) {
            prefName = "device_data_" + i;
            decryptCurrentToken(prefName, i);
        }
    }

    // Empties the per-device user and password lists before loadAllDevices fills them again.
    private void initDeviceLists() {
        TaskFragment.eventList.clear();
        TaskFragment.logList.clear();
    }

    private void refreshHomeView() {
        if (homeFragment != null) {
            homeFragment.refreshList();
        }
    }

    // Opens CountDownActivity with the stored session, so clientStore must be non-null. A cloud or
    // direct connection still being set up is cancelled first, including its cloud tunnel, and the
    // progress dialog is hidden.
    private void goToCountDown() {
        if (connectionManager.getConnectionStatus() == ConnectionState.isCloudConnecting || connectionManager.getConnectionStatus() == ConnectionState.isConnecting) {
            connectionManager.disconnectDevice2(TaskFragment.connectedDeviceId);
            TaskFragment.connection.jDisconnect();
            closeCloudTunnel(TaskFragment.connectedDeviceId);

            hideProgress();
        }
        Intent intent = new Intent(this, CountDownActivity.class);
        // The extras map the session fields to the names CountDownActivity reads: token as
        // eventId, email as ip, accid as port and tokenExpire as perCode.
        intent.putExtra("eventId", clientStore.token);
        intent.putExtra("ip", clientStore.email);
        intent.putExtra("port", clientStore.accid);
        intent.putExtra("perCode", clientStore.tokenExpire);
        intent.putExtra("source", clientStore.source);
        intent.putExtra("body", clientStore.listrevCache);
        intent.putExtra("notification_id", clientStore.nevVideoInstMail);
        intent.putExtra("intro", clientStore.intro);
        intent.putExtra("event_time", clientStore.eventTime);
        startActivity(intent);
    }

    // Gives SDsolutionUtility the application context and creates a directory named after the app;
    // onCreate runs this before any screen is shown.
    private void initSDsolution() {
        SDsolutionUtility.initContext(getApplicationContext());
        SDsolutionUtility.createDir(NetworkUtils.getAppName(this));
    }

    // Starts cloud registration for slot deviceIndex by publishing register_device_start. The
    // request carries the slot's cloud id and the user and password at that index of the device
    // lists, which must hold it. The progress dialog stays up until the register_device_otp reply
    // hides it.
    public void startCloudRegistration(int deviceIndex) {
        if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
            Toast.makeText(MainActivity.this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
            return;
        }
        if (connectionManager.mqttHelper == null) {
            createMqttHelper();
        }

        showProgress(getString(R.string.waitData), 0, false);

        String prefName = "device_data_" + deviceIndex;
        SharedPreferences sp = getSharedPreferences(prefName, Context.MODE_PRIVATE);

        String pseudoUuid = NetworkUtils.getPseudoUuid(MainActivity.this);
        CloudRequest req = new CloudRequest();
        req.command = "register_device_start";
        req.system = sp.getString(getString(R.string.keyCloudIdDevice), "");
        req.device = pseudoUuid;    // mobile identifier
        req.user_name = (String) TaskFragment.eventList.get(deviceIndex);
        req.user_password = (String) TaskFragment.logList.get(deviceIndex);
        String jsonString = req.toJsonText();
        if (connectionManager.mqttHelper != null) {
            connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, pseudoUuid + "/registration");
        }
    }

    public void onNotConnected() {
        connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
    }

    private PendingIntent pendingIntent;
    private boolean countdownActive;
    private String selectedEmail;
    private KeymasterClient keymasterClient;

    // The default cloud credentials depend on the role and on the language.
    void prepareCloudRegistration(String role, String language, String otp) {
        String userName;
        // A language other than the four listed leaves languageIndex at -1, which falls to the
        // default name. Example: role "admin" with "french" gives "administrateur"; any other role
        // with "german" gives "installateur".
        if (role.equals("admin")) {
            byte languageIndex = -1;
            switch (language) {
                case "spanish":
                    languageIndex = 0;
                    break;
                case "english":
                    languageIndex = 1;
                    break;
                case "french":
                    languageIndex = 2;
                    break;
                case "german":
                    languageIndex = 3;
                    break;
            }

            switch (languageIndex) {
                case 0:
                    userName = "administrador";
                    break;
                case 1:
                    userName = "administrator";
                    break;
                case 2:
                    userName = "administrateur";
                    break;
                case 3:
                    userName = "verwalter";
                    break;
                default:
                    userName = "amministratore";
            }
        } else {
            byte languageIndex = -1;
            switch (language) {
                case "spanish":
                    languageIndex = 0;
                    break;
                case "english":
                    languageIndex = 1;
                    break;
                case "french":
                    languageIndex = 2;
                    break;
                case "german":
                    languageIndex = 3;
                    break;
            }

            switch (languageIndex) {
                case 0:
                    userName = "instalador";
                    break;
                case 1:
                    userName = "installer";
                    break;
                case 2:
                    userName = "installateur";
                    break;
                case 3:
                    userName = "installateur";
                    break;
                default:
                    userName = "installatore";
            }
        }

        // The file name takes TaskFragment.registeringDeviceId as its device index, so the entry written
        // here is whichever device that value names.
        SharedPreferences.Editor editor = this.getSharedPreferences("device_data_" + TaskFragment.registeringDeviceId, MODE_PRIVATE).edit();
        // The slot is marked as a cloud device with code "100", and the chosen name is used as
        // both user and password. registerToCloud then sends the same pair with the OTP.
        editor.putString(this.getString(R.string.keyCommunication), "Cloud");
        editor.putString(this.getString(R.string.keyCode), "100");
        editor.putString(this.getString(R.string.keyUser), userName);
        editor.putString(this.getString(R.string.keyPassword), userName);
        editor.commit();
        this.showProgress(getString(R.string.registratingCloud), 0, false);
        this.registerToCloud(otp, userName, userName);
    }

    // The reply is not handled inside this call; a CloudResponseTask runs it later on
    // mainHandler's thread.
    @Override
    public void onResult(String json, String operation, String error) {
        String.format("Mainactivity cloud1Response!! operation=%s json=%s error=%s", operation, json, error);
        this.mainHandler.post(new CloudResponseTask(this, error, json, operation));
    }

    // Shows one drawer section without adding to the back stack. A connected device is
    // disconnected first and its selection cleared. Nothing happens when the layout has no
    // fragment container. Only HOME, SETTINGS and ABOUT place a fragment; other sections commit an
    // empty transaction.
    void replaceFragment(MainSection section) {
        String.format("replaceFragment page=%s", new Object[]{section});
        if (this.getConnectionState() == ConnectionState.isConnected) {
            TaskFragment manager = this.connectionManager;
            if (manager != null) {
                manager.disconnectDevice2(TaskFragment.connectedDeviceId);
            }
            this.supportInvalidateOptionsMenu();
            TaskFragment.connectedDeviceId = -1;
            if (TaskFragment.busyFlag) {
                DeviceListFragment list = this.homeFragment;
                if (list != null) {
                    list.uncheckItem();
                }
            }
        }

        int containerId;
        if (this.findViewById(R.id.fragment_container) != null) {
            containerId = R.id.fragment_container;
        } else {
            containerId = -1;
        }

        if (containerId < 0) {
            return;
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        switch (section) {
            case HOME:
                // homeFragment is reused, and its arguments are cleared each time so earlier ones
                // do not reach the list again.
                if (this.homeFragment == null) {
                    this.homeFragment = new DeviceListFragment();
                    this.homeFragment.setHasOptionsMenu(true);
                    TaskFragment.connectedDeviceId = -1;
                }

                this.homeFragment.setArguments(null);
                if (this.findViewById(R.id.fragment_container) != null) {
                    transaction.replace(R.id.fragment_container, this.homeFragment);
                }
                break;
            case SETTINGS:
                if (this.setupFragment == null) {
                    this.setupFragment = new SettingsFragment();
                    TaskFragment.connectedDeviceId = -1;
                }

                transaction.replace(containerId, this.setupFragment, "setupFrag");
                break;
            case ABOUT:
                if (this.accountHolder == null) {
                    this.accountHolder = new AccountHolder();
                }

                transaction.replace(containerId, this.accountHolder);
                break;
            default:
                break;
        }

        transaction.commit();
    }

    // Starts a connection to slot deviceId using the transport stored in its file. Web models,
    // unknown-model tunnels and cloud devices connect; any other device opens the HOME_SMS screen.
    // Before connecting, the method fills TaskFragment's connection (address, port, mode, code,
    // user and password) and sets connectedDeviceId, deviceModel and dialogTitle from the slot.
    @Override
    public void onDeviceOpen(int deviceId) {
        String.format("prepareChangeFrag11 idDev=%s", new Object[]{deviceId});
        if (deviceId == -1) {
            SnackbarToast.makeSnackbar(this, "Error: Not valid device id=" + deviceId, 1).show();
            return;
        }

        SharedPreferences devicePrefs = this.getSharedPreferences("device_data_" + deviceId, MODE_PRIVATE);
        String communication = devicePrefs.getString(this.getString(R.string.keyCommunication), "");
        String model = devicePrefs.getString(this.getString(R.string.keyModel), "");
        String code = devicePrefs.getString(this.getString(R.string.keyCode), "");
        String.format("prepareChangeFrag33 Codice periferica=%s", new Object[]{code});
        String deviceName = devicePrefs.getString(this.getString(R.string.keyDeviceName), "");
        String localIp = devicePrefs.getString(this.getString(R.string.keyLocIP), "");
        TaskFragment.connectedDeviceId = deviceId;
        TaskFragment.deviceModel = model;
        TaskFragment.connection.pendingHome = false;
        TaskFragment.dialogTitle = devicePrefs.getString(this.getString(R.string.keyDeviceName), "");
        // With empty device lists nothing more happens after the fields above are set.
        if (TaskFragment.eventList.size() != 0 && TaskFragment.logList.size() != 0) {
            TaskFragment.connection.User = (String) TaskFragment.eventList.get(deviceId);
            TaskFragment.connection.Passwd = (String) TaskFragment.logList.get(deviceId);
            // && binds tighter than ||, so this reads: (a listed model with Web communication), or
            // (model Unknown with Tunnel), or any Cloud device.
            if ((NetworkUtils.matchesType(model, "Unica") || NetworkUtils.matchesType(model, "Dogma") || NetworkUtils.matchesType(model, "Icon") || NetworkUtils.matchesType(model, "Icon488") || NetworkUtils.matchesType(model, "SELENE") || NetworkUtils.matchesType(model, "VEGA/HUB")) && NetworkUtils.matchesType(communication, "Web") || NetworkUtils.matchesType(model, "Unknown") && NetworkUtils.matchesType(communication, "Tunnel") || NetworkUtils.matchesType(communication, "Cloud")) {
                Connect connection;
                // On the local network with a stored local IP, the first try goes straight to the
                // panel on port 8002 and initDone becomes true. A later call without initDone
                // reset takes the remote path instead, which clears it again.
                if (NetworkUtils.isOnLocalNetwork(this) && !TaskFragment.initDone && localIp.length() > 0) {
                    TaskFragment.initDone = true;
                    connection = TaskFragment.connection;
                    connection.Ip = localIp;
                    connection.port = 8002;
                    connection.connMode = ConnectionMode.DEVICE_DIRECT;
                } else {
                    TaskFragment.initDone = false;
                    if (NetworkUtils.matchesType(communication, "Tunnel")) {
                        // A tunnel device without a user, a password or a name opens the edit form
                        // for its slot instead of connecting.
                        if (((String) TaskFragment.eventList.get(deviceId)).length() == 0 || ((String) TaskFragment.logList.get(deviceId)).length() == 0 || deviceName.length() == 0) {
                            TaskFragment.connectedDeviceId = deviceId;
                            Bundle args = new Bundle();
                            args.putInt("position", deviceId);
                            args.putBoolean("isadding", false);
                            this.changeFragment(Screen.NEW_EDIT_DEVICE, args);
                            this.homeFragment.getListView().setItemChecked(TaskFragment.connectedDeviceId, true);
                            return;
                        }

                        // Tunnel connections go through the cloud login stored in the common file:
                        // its host, user id and session, with 9001 as the default port.
                        SharedPreferences commonPrefs = this.getSharedPreferences("device_data_", MODE_PRIVATE);
                        connection = TaskFragment.connection;
                        connection.User = "";
                        connection.Passwd = "";
                        connection.Ip = NetworkUtils.cleanAddress(commonPrefs.getString("ipco", ""));
                        TaskFragment.connection.userId = commonPrefs.getString("uid", "");
                        TaskFragment.connection.sessionId = commonPrefs.getString("mvsNetSid", "");
                        TaskFragment.connection.port = NetworkUtils.parsePort(commonPrefs.getString("ipco", ""), 9001);
                        TaskFragment.connection.connMode = ConnectionMode.DEVICE_MVSNET;
                        TaskFragment.connection.sensaleConnectTo = devicePrefs.getString("device_id", "");
                        // Only the part after the first dash of the stored code is used; for
                        // example "A-12" gives "12".
                        code = code.split("-")[1];
                    } else if (NetworkUtils.matchesType(communication, "Cloud")) {
                        // Cloud path: the status becomes isCloudConnecting at once and the connect
                        // itself happens later. closeCloudTunnel sends tunnel_close. Its reply,
                        // with waitingCloseTunnel set, opens a tunnel, and the tunnel_params reply
                        // then calls connectDevice(true).
                        this.connectionManager.setConnectionStatus(ConnectionState.isCloudConnecting);
                        String cloudDeviceId = devicePrefs.getString(this.getString(R.string.keyCloudIdDevice), "");
                        if (cloudDeviceId != null && cloudDeviceId.length() != 0) {
                            TaskFragment.connection.connMode = ConnectionMode.DEVICE_CLOUD;

                            try {
                                TaskFragment.connection.Code = Integer.parseInt(code);
                                String.format("prepareChangeFrag TaskFragment.connect.Code=%s", new Object[]{TaskFragment.connection.Code});
                            } catch (NumberFormatException e) {
                                SnackbarToast.makeSnackbar(this, "Error: Device Code not a Int " + code, 1).show();
                                return;
                            }

                            this.waitingCloseTunnel = true;
                            this.showProgressWithImage(this.getString(R.string.connectingCloud), 0, false, this.getDeviceBitmap(deviceId), devicePrefs.getString(this.getString(R.string.keyDeviceName), ""));
                            this.closeCloudTunnel(TaskFragment.connectedDeviceId);
                            return;
                        }

                        // No cloud id means the slot was never registered, so the status goes back
                        // to not connected.
                        this.connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                        Toast.makeText(this, R.string.cloud_not_registered, 1).show();
                        return;
                    } else {
                        // Direct connection to the stored address, with 8002 as the default port.
                        TaskFragment.connection.Ip = NetworkUtils.cleanAddress(devicePrefs.getString(this.getString(R.string.keyIP), ""));
                        TaskFragment.connection.port = NetworkUtils.parsePort(devicePrefs.getString(this.getString(R.string.keyIP), ""), 8002);
                        connection = TaskFragment.connection;
                        connection.connMode = ConnectionMode.DEVICE_DIRECT;
                    }
                }

                // A code that is not a number stops here with an error message, and no connection
                // is attempted.
                try {
                    TaskFragment.connection.Code = Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    SnackbarToast.makeSnackbar(this, "Error: Device Code not a Int " + code, 1).show();
                    return;
                }

                TaskFragment.connection.User = (String) TaskFragment.eventList.get(deviceId);
                TaskFragment.connection.Passwd = (String) TaskFragment.logList.get(deviceId);
                // The credentials are read from the lists again just before connecting, which
                // replaces the blanks set on the tunnel path.
                this.connectionManager.connectDevice(false);
            } else {
                this.changeFragment(Screen.HOME_SMS, null);
            }
        }
    }

    // Drops the queued zone, so a later notification may queue a new one.
    public void clearPendingArgs() {
        this.pendingArgs = null;
    }

    // Shows a message that must be answered. OK (which == -1, the positive button) clears
    // lanConfirmPending, sends the reboot command, schedules a disconnect 100 ms later and pops
    // the whole back stack; flag 1 is POP_BACK_STACK_INCLUSIVE. Cancel, when shown, does nothing
    // more.
    @Override
    public void showConfirmDialog(boolean showCancel, int messageId) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == -1) {
                    MainActivity.this.lanConfirmPending = false;
                    SystemConfig config = new SystemConfig();
                    config.cmd = "reboot";
                    Connect.createAndSendJson(config, MainActivity.this.getMainActivity(), false);
                    MainActivity.this.scheduleReturn(true, false);
                    MainActivity.this.getSupportFragmentManager().popBackStack((String) null, 1);
                }

            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(messageId).setPositiveButton(this.getString(R.string.new_config_ok_ok), listener);
        if (showCancel) {
            builder.setNegativeButton(this.getString(R.string.cancel), listener);
        }

        builder.show();
    }

    // Saves a token to a slot file, or to the common file when index is negative.
    public void saveDeviceToken(int index, String token) {
        String.format("mainact saveTokenPref index=%d token=%s", new Object[]{index, token});
        String prefsName;
        if (index >= 0) {
            prefsName = "device_data_" + index;
        } else {
            prefsName = "device_data_";
        }

        SharedPreferences.Editor editor = this.getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        editor.putString("token", token).commit();
    }

    // Loads the logo from the file path stored under "app_logo" in the slot. It returns null when
    // no path is set or the file does not exist.
    @Override
    public BitmapDrawable getDeviceBitmap(int deviceId) {
        SharedPreferences devicePrefs = this.getSharedPreferences("device_data_" + deviceId, MODE_PRIVATE);
        String logoPath = devicePrefs.getString("app_logo", "");
        if (logoPath.length() > 0) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(logoPath));
                Resources resources = this.getResources();
                return new BitmapDrawable(resources, bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    // Only "video" goes to the video time settings. Any other target goes to the alarm time
    // settings fragment, which must be the one currently set.
    @Override
    public void onTimezoneSelected(String timezone, String target) {
        if (target.equals("video")) {
            this.timeSettingsVideoFragment.setAreaIndex(timezone);
        } else {
            this.timeSettingsAlarmFragment.setAreaIndex(timezone);
        }
    }

    @Override
    public InputStream openRawResource(int resId) {
        return this.getResources().openRawResource(resId);
    }

    // Rebuilds the options menu; the many data-changed callbacks at the end of the class all end
    // here.
    @Override
    public void refreshRfDev() {
        this.supportInvalidateOptionsMenu();
    }

    // Sends one device command to the panel. type selects the device list: "rfdev", "rs485",
    // "hs485" or "ipc"; any other type sends nothing. The index is set only where the command
    // needs one: RF detach, RS485 and HS485 remove, and every IP camera command. Example:
    // ("rs485", 3, "add") sends an rs485 list whose only item has cmd "add" and no index.
    public void sendProtoCommand(String type, int index, String cmd) {
        SystemConfig config = new SystemConfig();
        byte deviceType = -1;

        // Cerca il tipo di dispositivo richiesto
        switch (type) {
            case "rfdev":
                deviceType = 0; // Periferica RF
                break;
            case "rs485":
                deviceType = 1; // Periferica RS485
                break;
            case "hs485":
                deviceType = 2; // Periferica HS485
                break;
            case "ipc":
                deviceType = 3; // Periferica IP camera
                break;
        }

        // Crea la periferica richiesta, setta l'indice e il comando, e la inserisce nella lista.
        switch (deviceType) {
            case 0: {
                SystemConfig.RfDevice rfDevice = new SystemConfig.RfDevice();
                rfDevice.cmd = cmd;
                if (cmd.equals("detach")) {
                    rfDevice.index = index;
                }

                config.rfDev = new ArrayList<SystemConfig.RfDevice>();
                config.rfDev.add(rfDevice);
                break;
            }
            case 1: {
                SystemConfig.Rs485Device rs485Device = new SystemConfig.Rs485Device();
                rs485Device.cmd = cmd;

                if (cmd.equals("remove")) {
                    rs485Device.index = index;
                }

                config.rs485 = new ArrayList<SystemConfig.Rs485Device>();
                config.rs485.add(rs485Device);
                break;
            }
            case 2: {
                SystemConfig.Hs485Device hs485Device = new SystemConfig.Hs485Device();
                hs485Device.cmd = cmd;

                if (cmd.equals("remove")) {
                    hs485Device.index = index;
                }

                config.hs485 = new ArrayList<SystemConfig.Hs485Device>();
                config.hs485.add(hs485Device);
                break;
            }
            case 3: {
                SystemConfig.IpcDevice ipcDevice = new SystemConfig.IpcDevice();
                ipcDevice.cmd = cmd;
                ipcDevice.index = index;

                config.ipc = new ArrayList<SystemConfig.IpcDevice>();
                config.ipc.add(ipcDevice);
                break;
            }
            default:
                return;
        }

        // Richiede il comando.
        Connect.createAndSendJson(config, this, true);
    }

    @Override
    public void onDevicesChanged() {
        // deviceSettings is the EmptyFragment created by changeFragment(EMPTY), and it must exist
        // when this callback arrives.
        this.deviceSettings.refreshEmptyState();
    }

    public void refreshAccountsView() {
        if(this.accountListFragment != null) {
            this.accountListFragment.refreshList();
        }

    }

    // The new device takes the next free index, equal to the list size, and the form opens in add
    // mode for it.
    public void addNewDevice() {
        TaskFragment.connectedDeviceId = TaskFragment.eventList.size();
        Bundle args = new Bundle();
        args.putInt("position", TaskFragment.eventList.size());
        args.putBoolean("isadding", true);
        this.changeFragment(Screen.NEW_EDIT_DEVICE, args);
    }

    // Reloads the history only while that screen is current, when historyListFragment is the one
    // shown.
    public void refreshEventsIfHistory() {
        if(TaskFragment.currentScreen == Screen.HIS_EVENT) {
            this.historyListFragment.refreshEvents();
        }

    }

    public void addNewVideoDevice() {
        Bundle args = new Bundle();
        args.putInt("position", 1);
        this.changeFragment(Screen.NEW_EDIT_VIDEO_DEVICE, args);
    }

    public void invalidateMenu() {
        this.invalidateOptionsMenu();
    }

    // Handles a tap on video account i. With an empty account id, the role dialog opens to create
    // one. Otherwise an "OK" account that may add cameras and has fewer than 40 devices starts the
    // add-device flow. Any other state shows a message saying why not.
    public void handleVideoAccountClick(int i) {
        String.format("alert videoDeviceType accid=%s status=%s owner=%s", new Object[]{TaskFragment.cloudRequester.accounts.get(i).accid, TaskFragment.cloudRequester.accounts.get(i).status, TaskFragment.cloudRequester.accounts.get(i).isAdduser});
        if (!TaskFragment.cloudRequester.accounts.get(i).accid.isEmpty()) {
            int messageId;
            String message;
            if ("OK".equals(TaskFragment.cloudRequester.accounts.get(i).status)) {
                if (TaskFragment.cloudRequester.accounts.get(i).isAddcam != 1) {
                    messageId = R.string.video_add_only_owner;
                } else {
                    // 40 is the device limit; at 40 or more the max-devices toast is shown.
                    if (TaskFragment.cloudRequester.getAllDevices().size() < 40) {
                        try {
                            TaskFragment.cloudRequester.initVideoEngine(i);
                            LCDeviceEngine.newInstance().addDevice(this);
                        } catch (Exception e) {
                            String.format("videoDeviceType error=%s", new Object[]{e.getMessage()});
                            e.printStackTrace();
                        }

                        return;
                    }

                    messageId = R.string.maxDeviceNum;
                }

            } else {
                StringBuilder builder;
                // Suspended and pending accounts get a titled message; any other status that is
                // not "OK" gets the generic error.
                if (TaskFragment.cloudRequester.accounts.get(i).status.equals("suspended")) {
                    builder = new StringBuilder();
                    builder.append(this.getString(R.string.tit_account_video));
                    builder.append(": ");
                    message = this.getString(R.string.video_setup_disabled);
                    builder.append(message);
                    message = builder.toString();
                } else if (!"pending".equals(TaskFragment.cloudRequester.accounts.get(i).status)) {
                    String.format("alert videoDeviceType 212 status=%s", new Object[]{TaskFragment.cloudRequester.accounts.get(i).status});
                    message = this.getString(R.string.errorKeymaster);
                } else {
                    builder = new StringBuilder();
                    builder.append(this.getString(R.string.tit_account_video));
                    builder.append(": ");
                    message = this.getString(R.string.video_setup_pending);
                    builder.append(message);
                    message = builder.toString();
                }

                SnackbarToast.makeSnackbar(this, message, 1).show();
                return;
            }

            Toast.makeText(this, messageId, 1).show();
        } else {
            SettingsFragment.showAccountRoleDialog(this, this.keymasterClient);
        }

    }

    public void refreshSettingsAccounts() {
        if(this.setupFragment != null) {
            this.setupFragment.refreshAccountList();
        }

    }

    // Looks up the account bound to the panel and opens its camera list when it has at least one
    // device. Otherwise a snackbar says the account has no video device.
    public void openTiocVideoList() {
        int accountIndex = TaskFragment.cloudRequester.indexOfAccount(TaskFragment.videoConfig.master_video_account);
        if(TaskFragment.cloudRequester.getDeviceList(accountIndex).size() > 0) {
            Bundle args = new Bundle();
            args.putInt("selectedAccount", accountIndex);
            this.changeFragment(Screen.TIOC_VIDEO_LIST, args);
        } else {
            String message = this.getString(R.string.addTiocZone) + "  " + TaskFragment.videoConfig.master_video_account + "  " + this.getString(R.string.titNoVideoDevice);
            SnackbarToast.makeSnackbar(this, message, 0).show();
        }

    }

    // Offers only accounts that can both add cameras and add users and have status "OK". With
    // none, a toast is shown; with exactly one, the add flow starts at once without a dialog. With
    // several, the user picks one and confirms it in a second dialog.
    public void showAccountSelection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.account_selection);
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice);

        for (VideoAccount account : (ArrayList<VideoAccount>) TaskFragment.cloudRequester.accounts) {
            if(account.isAddcam == 1 && account.isAdduser == 1 && account.status.equals("OK")) {
                adapter.add(account.email);
            }
        }

        if(adapter.getCount() == 0) {
            Toast.makeText(this.getApplicationContext(), R.string.noAddVideoAccount, 1).show();
        } else if(adapter.getCount() == 1) {
            int accountIndex = TaskFragment.cloudRequester.indexOfAccount((String)adapter.getItem(0));
            TaskFragment.cloudRequester.startAddDevice(accountIndex);
        } else {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is kept in a field because the confirm button's listener runs
                    // later.
                    MainActivity.this.selectedEmail = (String)adapter.getItem(which);
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(MainActivity.this);
                    confirmBuilder.setMessage(MainActivity.this.selectedEmail);
                    confirmBuilder.setTitle(R.string.account_selected);
                    confirmBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface confirmDialog, int button) {
                            confirmDialog.dismiss();
                            int accountIndex = TaskFragment.cloudRequester.indexOfAccount(MainActivity.this.selectedEmail);
                            TaskFragment.cloudRequester.startAddDevice(accountIndex);
                        }
                    });
                    confirmBuilder.show();
                }
            });
            builder.show();
        }

    }

    // When a zone is still queued, no installer account is selected, and the cached configuration
    // could not open the zone's camera, the device from the notification is opened.
    public void restorePendingDevice() {
        if (this.pendingArgs != null && TaskFragment.cloudRequester.selectedIndex == -1 && !this.getCameraFromCache()) {
            this.onDeviceOpen(this.deviceIndex);
        }

    }

    // Disconnects after 100 ms when deviceChosen, otherwise on the next pass of the main loop.
    // With isConnected false the selection is cleared. With true the same device is opened again,
    // so the call amounts to a reconnect; connectedDeviceId is read when the runnable runs.
    void scheduleReturn(boolean deviceChosen, final boolean isConnected) {
        int delay = deviceChosen ? 100 : 0;
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskFragment manager = connectionManager;
                if (manager != null) {
                    manager.disconnectDevice2(TaskFragment.connectedDeviceId);
                    idPerSharedPref = -1;
                }

                if (!isConnected) {
                    TaskFragment.connectedDeviceId = -1;
                    if (TaskFragment.busyFlag) {
                        DeviceListFragment list = homeFragment;
                        if (list != null) {
                            list.uncheckItem();
                        }
                    }

                    supportInvalidateOptionsMenu();
                } else {
                    onDeviceOpen(TaskFragment.connectedDeviceId);
                }

            }
        }, delay);
    }

    // SlidingTabLayout reports whether the pager shows its first tab: Back leaves the screen only there.
    public void setHomeTabActive(boolean active) {
        this.backToHome = active;
    }

    // Set when the panel reports that it needs a restart; OK in the dialog sends the reboot.
    public boolean needReboot;

    public void showRebootRequired() {
        showConfirmDialog(true, R.string.reboot_required);
    }

    // The menu is rebuilt so that its countdown item follows the new state.
    public void setCountdownActive(boolean active) {
        this.countdownActive = active;
        this.supportInvalidateOptionsMenu();
    }

    public UsersListFragment panelUsersFragment;
    private ViewPagerHolder smsFragment;
    private QrInfoFragment qrInfoFragment;
    public LanSettingsFragment lanSettingsFragment;
    public ZoneListFragment rfListFragment;
    public Hs485ZoneListFragment hs485ListFragment;

    /**
     * Canvi de fragments segons la[screen] que es vulgui mostrar
     *
     * @param sc     Screen to be shown
     * @param params Parameters to be passed into the fragment
     */
    public void changeFragment(Screen sc, Bundle params) {
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        // Whether the transaction is added to the back stack before the final commit
        boolean toBackStack = true;

        new StringBuilder().append("changeFragment....toFR page=").append(sc);
        Fragment fragment;
        try {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            // Screens follow two patterns. List screens commit their own transaction with a
            // back-stack entry and return, skipping the replace when that screen is already
            // current. The other screens only stage a replace and fall through to the shared
            // commit after the switch, which adds a back-stack entry unless toBackStack was
            // cleared.
            switch (sc) {
                case QUICK_ACTION:
                    mediaFragment = new QuickActionFragment();
                    mediaFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.QUICK_ACTION) {
                        fragmentTransaction.replace(R.id.fragment_container, mediaFragment, "quickActionsFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        // executePendingTransactions runs the transaction now, so the new fragment
                        // is attached before the method returns.
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case HS485_DEVICES:
                    hs485ListFragment = new Hs485ZoneListFragment();
                    hs485ListFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.HS485_DEVICES) {
                        fragmentTransaction.replace(R.id.fragment_container, hs485ListFragment, "hs485ListFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case RS485_DEVICES:
                    accountHelper = new AlarmFragment();
                    accountHelper.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.RS485_DEVICES) {
                        fragmentTransaction.replace(R.id.fragment_container, accountHelper, "rs485ListFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case COMM_WIFI_SELECT:
                    fragmentTransaction.replace(R.id.fragment_container, WifiListFragment.newInstance());
                    fragmentTransaction.addToBackStack(null);
                    // commitAllowingStateLoss lets this switch go through even after the activity
                    // state has been saved; the Wi-Fi picker is not kept in a field.
                    fragmentTransaction.commitAllowingStateLoss();
                    return;

                case SYSTEM:
                    dialogHelper = new SystemFragment();
                    dialogHelper.setArguments(params);
                    dialogHelper.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, dialogHelper, "systemFragment");
                    break;

                case ANOMALIES:
                    anomaliesFragment = new AnomaliesFragment();
                    anomaliesFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, anomaliesFragment, "anomFrag");
                    break;

                case MEM_ALARM:
                    alarmFragment = new MemAlarmListFragment();
                    alarmFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, alarmFragment, "memAlarmFrag");
                    break;

                case SMOKE_GEN_LIST:
                    smokeGenListFragment = new SmokeGenListFragment();
                    smokeGenListFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.SMOKE_GEN_LIST) {
                        fragmentTransaction.replace(R.id.fragment_container, smokeGenListFragment, "smokeGenListFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case SETTINGS:
                    setupFragment = new SettingsFragment();
                    setupFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, setupFragment, "setupFrag");
                    break;

                case CONTROL_PANEL:
                    controlPanelFragment = new ControlPanelFragment();
                    controlPanelFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, controlPanelFragment, "controlPanelFragment");
                    break;

                case OUTPUTS_LIST:
                    outputListFragment = new OutputListFragment();
                    outputListFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.OUTPUTS_LIST) {
                        fragmentTransaction.replace(R.id.fragment_container, outputListFragment, "outputsListFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case SCENARIOS_LIST:
                    scenariosFragment = new ScenariosFragment();
                    scenariosFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.SCENARIOS_LIST) {
                        fragmentTransaction.replace(R.id.fragment_container, scenariosFragment, "scenariosListFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case RF_DEVICES:
                    rfListFragment = new ZoneListFragment();
                    rfListFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.RF_DEVICES) {
                        fragmentTransaction.replace(R.id.fragment_container, rfListFragment, "rfListFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case HOME_SMS:
                    // Opening the device home resets TaskFragment.settingsStore to fresh cached
                    // lists each time.
                    TaskFragment.settingsStore = new CachedLists();
                    backToHome = true;
                    if (TaskFragment.currentScreen != Screen.HOME_SMS) {
                        smsFragment = new ViewPagerHolder();
                        smsFragment.setHasOptionsMenu(true);
                        // The back stack is emptied first so the device home becomes the base. It
                        // gets an entry only when not busy, or when busy and coming from EMPTY. If
                        // HOME_SMS is already current, its view is only rebuilt by detaching and
                        // attaching the same fragment.
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fragmentTransaction.replace(R.id.fragment_container, smsFragment, "homeSmsFrag");
                        if (!TaskFragment.busyFlag) {
                            fragmentTransaction.addToBackStack(null);
                        }
                        if (TaskFragment.busyFlag && TaskFragment.currentScreen == Screen.EMPTY)
                            fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    } else fragmentTransaction.detach(smsFragment).attach(smsFragment).commit();
                    return;

                case PARTITION_DETAIL:
                    partitionDetailFragment = new PartitionDetailFragment();
                    partitionDetailFragment.setHasOptionsMenu(true);
                    partitionDetailFragment.setArguments(params);
                    fragmentTransaction.replace(R.id.fragment_container, partitionDetailFragment, "partitionDetailFragment");
                    break;

                case PANEL_PARTITIONS:
                    panelPartitionsFragment = new PanelPartitionsFragment();
                    panelPartitionsFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, panelPartitionsFragment, "panelPartitionsFragment");
                    break;

                case PANEL_USERS:
                    panelUsersFragment = new UsersListFragment();
                    panelUsersFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, panelUsersFragment, "panelUsersFragment");
                    break;

                case PANEL_EVENTS:
                    eventsListFragment = new EventsListFragment();
                    eventsListFragment.setArguments(params);
                    eventsListFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, eventsListFragment, "eventsListFragment");
                    break;

                case PANEL_GENERAL:
                    panelGeneralFragment = new PanelGeneralFragment();
                    panelGeneralFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, panelGeneralFragment, "panelGeneralFragment");
                    break;

                case PANEL_COMMUNICATOR:
                    mainPagerAdapter = new PanelCommunicatorFragment();
                    mainPagerAdapter.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, mainPagerAdapter, "panelCommunicatorFragment");
                    break;

                case COMM_WIFI:
                    commWifiFragment = new CommWifiFragment();
                    commWifiFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.COMM_WIFI) {
                        fragmentTransaction.replace(R.id.fragment_container, commWifiFragment, "commWifiFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case COMM_GSM:
                    gsmFragment = new CommGsmFragment();
                    gsmFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.COMM_GSM) {
                        fragmentTransaction.replace(R.id.fragment_container, gsmFragment, "gsmFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case COMM_SURV_STATUS:
                    commSurvStatusFragment = new CommSurvStatusFragment();
                    commSurvStatusFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.COMM_SURV_STATUS) {
                        fragmentTransaction.replace(R.id.fragment_container, commSurvStatusFragment, "commSurvStatusFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case COMM_SURVEILLANCE:
                    commSurveillanceFragment = new CommSurveillanceFragment();
                    commSurveillanceFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.COMM_SURVEILLANCE) {
                        fragmentTransaction.replace(R.id.fragment_container, commSurveillanceFragment, "commSurveillanceFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case COMM_LAN:
                    lanSettingsFragment = new LanSettingsFragment();
                    lanSettingsFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.COMM_LAN) {
                        fragmentTransaction.replace(R.id.fragment_container, lanSettingsFragment, "commLanFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case COMM_CLOUD:
                    commCloudFragment = new CommCloudFragment();
                    commCloudFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.COMM_CLOUD) {
                        fragmentTransaction.replace(R.id.fragment_container, commCloudFragment, "commCloudFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case COMM_RECIPIENTS:
                    locationHelper = new RecipientsListFragment();
                    locationHelper.setArguments(params);
                    locationHelper.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, locationHelper, "recipientsListFragment");
                    break;

                case PANEL_USER_DETAIL:
                    userDetailFragment = new UserDetailFragment();
                    userDetailFragment.setHasOptionsMenu(true);
                    userDetailFragment.setArguments(params);
                    fragmentTransaction.replace(R.id.fragment_container, userDetailFragment, "userDetailFragment");
                    break;

                case PANEL_EVENT_DETAIL:
                    eventDetailFragment = new EventDetailFragment();
                    eventDetailFragment.setArguments(params);
                    eventDetailFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, eventDetailFragment, "eventDetailFragment");
                    break;

                case COMM_RECIPIENT_DETAIL:
                    deviceActionFragment = new RecipientDetailFragment();
                    deviceActionFragment.setArguments(params);
                    deviceActionFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, deviceActionFragment, "recipientDetailFragment");
                    break;

                case IP_CAMERAS:
                    ipCameraListFragment = new IpCameraListFragment();
                    ipCameraListFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.IP_CAMERAS) {
                        fragmentTransaction.replace(R.id.fragment_container, ipCameraListFragment, "ipCameraListFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case HOME:
                    // pagerFragment is reused across opens, and backToHome starts out true only
                    // when the fragment is created.
                    if (pagerFragment == null) {
                        backToHome = true;
                        pagerFragment = new HomeFragment();
                        pagerFragment.setHasOptionsMenu(true);
                    }
                    if (TaskFragment.currentScreen != Screen.HOME) {
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fragmentTransaction.replace(R.id.fragment_container, pagerFragment, "homeFrag");
                        if (!TaskFragment.busyFlag)
                            fragmentTransaction.addToBackStack(null);
                        if (TaskFragment.busyFlag && TaskFragment.currentScreen == Screen.EMPTY)
                            fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    // Whether or not a transaction ran, the pager goes back to its first page and
                    // the menu is rebuilt.
                    if (pagerFragment.getPagerAdapter() != null && pagerFragment.getViewPager() != null) {
                        pagerFragment.getViewPager().setCurrentItem(0);
                        pagerFragment.getPagerAdapter().notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                    }
                    return;

                case FORCE_INS:
                    // params must be non-null here; its "position" value is passed on as the
                    // "area" argument.
                    int ARE = params.getInt("position");
                    forceInsFragment = new ForceInsFragment();
                    forceInsFragment.setHasOptionsMenu(true);
                    Bundle args8 = new Bundle();
                    args8.putInt("area", ARE);
                    forceInsFragment.setArguments(args8);
                    fragmentTransaction.replace(R.id.fragment_container, forceInsFragment, "forceInsFrag");
                    break;

                case INFO_ALARMED_ZONE:
                    infoAlarmedZoneFragment = new InfoAlarmedZoneFragment();
                    infoAlarmedZoneFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, infoAlarmedZoneFragment, "infoAlarmedFrag");
                    break;

                case ADD_PHOTO_BUTTON:
                    addPhotoButtonFragment = new AddPhoneButtonFragment();
                    addPhotoButtonFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, addPhotoButtonFragment, "addPhotoSmsButtonFragment");
                    break;

                case MEM_ALARM_AREA:
                    memAlarmAreaFragment = new MemAlarmAreaFragment();
                    memAlarmAreaFragment.setHasOptionsMenu(true);
                    memAlarmAreaFragment.setArguments(params);
                    fragmentTransaction.replace(R.id.fragment_container, memAlarmAreaFragment, "memAlarmAreaFrag");
                    break;

                case PHOTO:
                    // photoFragment is reused, and when it is already shown it is refreshed in
                    // place instead.
                    if (photoFragment == null) {
                        photoFragment = new PhotoFragment();
                        photoFragment.setHasOptionsMenu(true);
                    }
                    if (TaskFragment.currentScreen == Screen.PHOTO) {
                        photoFragment.updatePhotoFragment();
                    } else {
                        fragmentTransaction.replace(R.id.fragment_container, photoFragment, "photoFrag");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case HIS_EVENT:
                    // When the screen is current, the list on screen is reloaded.
                    if (TaskFragment.currentScreen == Screen.HIS_EVENT)
                        historyListFragment.refreshEvents();
                    else {
                        historyListFragment = new HistoryListFragment();
                        historyListFragment.setHasOptionsMenu(true);
                        fragmentTransaction.replace(R.id.fragment_container, historyListFragment, "historyEventFrag");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case ADD_OUT_SMS_BUTTON:
                    addOutSmsButtonFragment = new AddOutSmsButtonFragment();
                    addOutSmsButtonFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, addOutSmsButtonFragment, "addOutSmsButtonFragment");
                    break;

                case ADD_HOME_SMS_BUTTON:
                    addHomeSmsButtonFragment = new AddHomeSmsButtonFragment();
                    addHomeSmsButtonFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, addHomeSmsButtonFragment, "addHomeSmsButtonFragment");
                    break;
                case PHOTO_LIST:
                    photoListFragment = new PhotoListFragment();
                    photoListFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, photoListFragment, "photoListFragment");
                    break;

                case NEW_EDIT_VIDEO_DEVICE:
                    // When busy, the back stack is emptied first, so the form sits at the base.
                    if (TaskFragment.busyFlag) getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    newEditVideoFragment = new DrawerController();
                    newEditVideoFragment.setArguments(params);
                    newEditVideoFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, newEditVideoFragment, "newEditVideoFrag");
                    break;

                case EMPTY:
                    // EMPTY clears the back stack and is never added to it. The fragment is
                    // reused, and if it is already current no replace is staged, so only an empty
                    // transaction is committed.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    toBackStack = false;
                    if (deviceSettings == null) {
                        deviceSettings = new EmptyFragment();
                        deviceSettings.setHasOptionsMenu(true);
                    } else if (TaskFragment.currentScreen == Screen.EMPTY) break;
                    fragmentTransaction.replace(R.id.fragment_container, deviceSettings, "emptyFrag");
                    break;

                case TIME_ZONE_LIST:
                    timezoneListFragment = new TimezoneListFragment();
                    timezoneListFragment.setArguments(params);
                    timezoneListFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, timezoneListFragment, "timezoneListFragment");
                    break;

                case CHANNEL_LIST_NAME_VIDEO:
                    channelListVideoFragment = new ChannelNameEditFragment();
                    channelListVideoFragment.setArguments(params);
                    channelListVideoFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, channelListVideoFragment, "channelListVideoFragment");
                    break;

                case INSTALLATIONS_LIST:
                    installationsListFragment = new InstallationsListFragment();
                    // The installations list belongs to no device, so the selection is cleared.
                    TaskFragment.connectedDeviceId = -1;
                    fragmentTransaction.replace(R.id.fragment_container, installationsListFragment, "installationsListFragment");
                    break;

                case UPGRADE_VIDEO_DEVICE:
                    eventHandler = new DeviceUpdateFragment();
                    eventHandler.setArguments(params);
                    eventHandler.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, eventHandler, "upgradeFirmwareVideoFragment");
                    break;

                case ZONES:
                    zonesFragment = new ZonesFragment();
                    zonesFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.ZONES) {
                        fragmentTransaction.replace(R.id.fragment_container, zonesFragment, "zonesListFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case ZONE_DETAIL:
                    selectedDevice = new ZoneDetailFragment();
                    selectedDevice.setHasOptionsMenu(true);
                    selectedDevice.setArguments(params);
                    fragmentTransaction.replace(R.id.fragment_container, selectedDevice, "zoneDetailFragment");
                    break;

                case VIDEO_LIST_INST:
                    backupHomeFragment = new DeviceListFragment();
                    backupHomeFragment.setHasOptionsMenu(true);
                    backupHomeFragment.setArguments(params);
                    fragmentTransaction.replace(R.id.fragment_container, backupHomeFragment, "deviceListVideoInstFragment");
                    break;

                case PHONE_LIST:
                    if (cloudHelper == null) cloudHelper = new PhoneListFragment();
                    cloudHelper.setHasOptionsMenu(true);
                    cloudHelper.setArguments(params);
                    fragmentTransaction.replace(R.id.fragment_container, cloudHelper, "phoneListFragmentFrag");
                    break;

                case VIDEO_TIME_SETTINGS:
                    timeSettingsVideoFragment = new TimeSettingsFragment();
                    timeSettingsVideoFragment.setArguments(params);
                    timeSettingsVideoFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, timeSettingsVideoFragment, "timeSettingsVideoFragment");
                    break;

                case ALARM_TIME_SETTINGS:
                    timeSettingsAlarmFragment = new TimeSettingsAlarmFragment();
                    timeSettingsAlarmFragment.setArguments(params);
                    timeSettingsAlarmFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, timeSettingsAlarmFragment, "timeSettingsAlarmFragment");
                    break;

                case QR_INFO:
                    qrInfoFragment = new QrInfoFragment();
                    qrInfoFragment.setArguments(params);
                    qrInfoFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, qrInfoFragment, "qrInfoFragment");
                    break;
                case QR_MANUAL_INPUT:
                    fragment = ManualInputFragment.newInstance();
                    fragment.setArguments(params);
                    fragmentTransaction.replace(R.id.fragment_container, fragment, "manualInputFragment");
                    fragmentTransaction.addToBackStack(null);
                    // These two screens set currentScreen here, unlike the others in this switch.
                    TaskFragment.currentScreen = Screen.QR_MANUAL_INPUT;
                    break;
                case SCAN_FRAGMENT:
                    fragment = ScanFragment.newInstance();
                    fragment.setArguments(params);
                    fragmentTransaction.replace(R.id.fragment_container, fragment, "scanFragment");
                    fragmentTransaction.addToBackStack(null);
                    TaskFragment.currentScreen = Screen.SCAN_FRAGMENT;
                    break;

                case EV_PROG_LIST:
                    evProgListFragment = new EventProgListFragment();
                    evProgListFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.EV_PROG_LIST) {
                        fragmentTransaction.replace(R.id.fragment_container, evProgListFragment, "evProgListFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case MOTORS_LIST:
                    motorsListFragment = new MotorListFragment();
                    motorsListFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.MOTORS_LIST) {
                        fragmentTransaction.replace(R.id.fragment_container, motorsListFragment, "motorsListFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    return;

                case TIOC_VIDEO_LIST:
                    if (cloudFragment == null) {
                        cloudFragment = new TiocDeviceListFragment();
                        cloudFragment.setHasOptionsMenu(true);
                    }
                    // When this screen is already current, its arguments are left as they are and
                    // no back-stack entry is made; the same holds for TIOC_ADD and
                    // ZONE_DEVICE_VIDEO_LIST.
                    if (TaskFragment.currentScreen != Screen.TIOC_VIDEO_LIST) {
                        cloudFragment.setArguments(params);
                        fragmentTransaction.replace(R.id.fragment_container, cloudFragment, "tiocVideoListFragment");
                    } else toBackStack = false;
                    break;

                case TIOC_ADD:
                    if (tiocAddFragment == null) {
                        tiocAddFragment = new TiocAddFragment();
                        tiocAddFragment.setHasOptionsMenu(true);
                    }
                    if (TaskFragment.currentScreen != Screen.TIOC_ADD) {
                        tiocAddFragment.setArguments(params);
                        fragmentTransaction.replace(R.id.fragment_container, tiocAddFragment, "tiocAddFragment");
                    } else toBackStack = false;
                    break;

                case ZONE_DEVICE_VIDEO_LIST:
                    if (playbackFragment == null) {
                        playbackFragment = new DeviceVideoListFragment();
                        playbackFragment.setHasOptionsMenu(true);
                    }
                    if (TaskFragment.currentScreen != Screen.ZONE_DEVICE_VIDEO_LIST) {
                        playbackFragment.setArguments(params);
                        fragmentTransaction.replace(R.id.fragment_container, playbackFragment, "zoneDeviceVideoListFragment");
                    } else toBackStack = false;
                    break;

                case NEW_EDIT_DEVICE:
                    if (TaskFragment.busyFlag) getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    deviceConfigHolder = new DeviceConfigHolder();
                    deviceConfigHolder.setArguments(params);
                    deviceConfigHolder.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, deviceConfigHolder, "newEditDeviceFragment");
                    break;

                case VIDEO_LIVE:
                    // With params, a repeated request for the current live screen only rebuilds
                    // the menu, and "add_backstack" decides the back-stack entry. With null params
                    // an entry is always added.
                    if (params != null) {
                        if (TaskFragment.currentScreen == Screen.VIDEO_LIVE) {
                            supportInvalidateOptionsMenu();
                            return;
                        }
                        toBackStack = params.getBoolean("add_backstack", true);
                    }
                    if (leftFragment == null) {
                        leftFragment = new MediaPlayOnlineFragment();
                        leftFragment.setHasOptionsMenu(true);
                    }
                    leftFragment.setArguments(params);
                    fragmentTransaction.replace(R.id.fragment_container, leftFragment, "mediaPlayOnlineFragment");
                    break;

                case VIDEO_ACCOUNT_LIST:
                    if (accountListFragment == null) accountListFragment = new AccountListFragment();
                    accountListFragment.setArguments(params);
                    accountListFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, accountListFragment, "accountListFragment");
                    break;

                case VIDEO_PLAYBACK:
                    // Defaults to a back-stack entry unless params set "add_backstack" to false.
                    toBackStack = true;
                    if (params != null)
                        toBackStack = params.getBoolean("add_backstack", true);
                    if (mediaPlayBackFragment == null) {
                        mediaPlayBackFragment = new PlaybackFragment();
                        mediaPlayBackFragment.setHasOptionsMenu(true);
                    }
                    mediaPlayBackFragment.setArguments(params);
                    fragmentTransaction.replace(R.id.fragment_container, mediaPlayBackFragment, "mediaPlayBackFragment");
                    break;

                case EVENT_CATEGORY_LIST:
                    eventCategoryFragment = new EventCategoryFragment();
                    eventCategoryFragment.setArguments(params);
                    eventCategoryFragment.setHasOptionsMenu(true);
                    fragmentTransaction.replace(R.id.fragment_container, eventCategoryFragment, "eventCategoryFragment");
                    break;

                default:
                    // Unhandled screens commit an empty transaction and add no entry.
                    toBackStack = false;
                    break;
            }
            if (toBackStack) fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            new StringBuilder().append("changeFragment....commit() end entrycount=")
                    .append(getSupportFragmentManager().getBackStackEntryCount());
        } catch (Exception e) {
            // Any exception while switching is swallowed, so a failed switch leaves the previous
            // screen shown.
            new StringBuilder().append("change Fragment error").append(e);
        }
    }


    // Fragments
        // periodically requests the system configuration
    
    public void closeCloudTunnel(int idDev) {

        // Every failure path sets the status to not connected, so a cloud connect started by
        // onDeviceOpen does not stay at isCloudConnecting. Without a network, that happens on
        // mainHandler together with a toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            mainHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(MainActivity.this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
                    connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                }
            });
            return;
        }
        // -1 means no device is selected.
        if (idDev == -1) {
            new StringBuilder().append("cloudCloseTunnel esco perchè idDev=").append(idDev);
            connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
        } else {

            if (connectionManager.mqttHelper == null) {
                createMqttHelper();
            }
            new StringBuilder().append("cloudCloseTunnel procedo idDev=").append(idDev);
            SharedPreferences prefs = getSharedPreferences("device_data_" + idDev, Context.MODE_PRIVATE);
            final String target = prefs.getString(getString(R.string.keyCloudIdDevice), "");
            if (target != null) {
                if (target.length() == 0) {
                    connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
                } else {
                    new StringBuilder().append("cloudCloseTunnel continue target=").append(target);

                    // The phone's own topic is both the tunnel source and the prefix of the
                    // publish topic; the tunnel_close reply is handled in setMqttCallback.
                    final String ownHashedTopic = NetworkUtils.getOwnTopic(this);

                    final CloudRequest map_message = new CloudRequest();
                    map_message.command = "tunnel_close";
                    map_message.target = target;
                    map_message.source = ownHashedTopic;
                    final String jsonString = map_message.toJsonText();
                    new StringBuilder().append("cloudCloseTunnel jsonString=").append(jsonString);
                    if (connectionManager.mqttHelper != null)
                        connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, ownHashedTopic + "/tunnel");
                }
            } else {
                connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
            }
        }
    }

    // Hides the progress dialog and shows str as a snackbar. Both steps are posted to mainHandler,
    // so callers on other threads can use it. An empty string only hides the dialog.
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

    // Asks the cloud for the "video" configuration of slot idDev, publishing on "<own
    // topic>/configuration"; a slot without a cloud id sends nothing. The reply arrives as
    // system_config_report, and a 423 error for it is ignored.
    public void downloadCloudConfig(int idDev) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
        } else {

            if (connectionManager.mqttHelper == null) {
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
            if (connectionManager.mqttHelper != null)
                connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, ownHashedTopic + "/configuration");

        }
    }

    // Besides answering, a false result hides the progress dialog and shows a toast saying there
    // is no connection. That way each of the many can and is callbacks below also warns the user.
    public boolean checkConnected() {
        if (getConnectionState() != ConnectionState.isConnected) {
            hideProgress();
            Toast.makeText(this, R.string.comConnAbsent, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void hideProgress() {
        // dismissAndClearTimeout also stops a timeout started by showProgressWithCallback. The
        // field is cleared so the next show creates a new dialog.
        if (progressDialog != null) {
            progressDialog.dismissAndClearTimeout();
            progressDialog = null;
        }
    }

    // Publishes register_device_remove for the given cloud id on "<own topic>/registration";
    // nothing in the slot files changes.
    public void removeNotPresentDevice(String idAlarmUnit) {
        new StringBuilder().append("cloudRemoveNotPresent 1 idAlarmUnit=").append(idAlarmUnit);

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
        } else {

            if (connectionManager.mqttHelper == null) {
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

            if (connectionManager.mqttHelper != null)
                connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, topic + "/registration");

        }

    }

    // Replaces any dialog with a styled, cancelable one that has no text.
    public void showDefaultProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new TimeoutProgressDialog(this, R.style.MyTheme);
        progressDialog.showWithOptions("", 0, true, null, "");
    }

    @Override
    public void showProgress(String text, int t, boolean cancelable) {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new TimeoutProgressDialog(this);
        progressDialog.showWithOptions(text, t, cancelable, null, "");
    }

    @Override
    public ConnectionState getConnectionState() {
        // connectionManager holds the one connection status that every check here reads.
        return connectionManager.getConnectionStatus();
    }

    // Only type 745 is handled; it hides the progress dialog on HOME or PANEL_USER_DETAIL, and
    // every other type is ignored.
    public void onRemoteEvent(int type) {
        switch (type) {
            case 745:
                if (TaskFragment.currentScreen == Screen.HOME
                        || TaskFragment.currentScreen == Screen.PANEL_USER_DETAIL)
                    hideProgress();
                break;
            default:
                break;
        }
    }

    // Counts RF devices whose camera flag is 1; a missing RF list counts as zero.
    public int countCameras() {
        int cams = 0;
        if (TaskFragment.deviceData.rfDev != null) {
            for (PanelConfig.RfDevice rfDev : TaskFragment.deviceData.rfDev) {
                if (rfDev.camera != null && rfDev.camera == 1)
                    cams++;
            }
        }
        return cams;
    }

    // Starts the cloud login with the user id and session stored in the common file, and returns
    // false without doing anything when no user id is stored. Host and port come from "ipco", with
    // 9001 as the default port. The progress dialog opened here is left for later code to hide.
    public boolean connectWithStoredCredentials() {
        String savedUser = prefs.getString("uid", "");
        String netSid = prefs.getString("mvsNetSid", "");
        if (!savedUser.equals("")) {
            showProgress(getString(R.string.waitData), 0, false);
            TaskFragment.connection.userId = savedUser;
            TaskFragment.connection.Ip = NetworkUtils.getHost(prefs.getString("ipco", ""));
            TaskFragment.connection.port = NetworkUtils.getPort(prefs.getString("ipco", ""), 9001);
            TaskFragment.connection.sessionId = netSid;
            TaskFragment.connection.queryMvsNet();
            return true;
        }
        return false;
    }

    // An empty message gets the styled dialog and text gets the plain one. The timeout listener
    // fires after timeoutDelay unless hideProgress clears the timeout first.
    public void showProgressWithCallback(String message, int style, boolean cancelable,
                                         long timeoutDelay, TimeoutProgressDialog.TimeoutListener callback) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (message.isEmpty())
            progressDialog = new TimeoutProgressDialog(this, R.style.MyTheme);
        else
            progressDialog = new TimeoutProgressDialog(this);
        progressDialog.showWithOptions(message, style, cancelable, null, "");
        progressDialog.startTimeout(callback, timeoutDelay);
    }

    // Publishes system_config_set with the current video configuration for slot idDev. Before
    // sending, it caches the same configuration in the slot under "remote_config_cache". A slot
    // without a cloud id neither sends nor caches anything.
    public void uploadCloudConfig(int idDev) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
        } else {

            if (connectionManager.mqttHelper == null) {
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
            map_message.cfg_file = TaskFragment.videoConfig;
            final String jsonString = map_message.toJsonText();

            // The cache uses a CloudResponse rather than the request, the same shape a
            // system_config_report reply is stored in, so getCameraFromCache and
            // hasMasterVideoAccount read both alike.
            CloudResponse map_message2 = new CloudResponse();
            map_message2.device = ownHashedTopic;
            map_message2.system = target;
            map_message2.type = "video";
            map_message2.cfg_file = TaskFragment.videoConfig;
            String jsonString2 = map_message2.toJsonText();
            new StringBuilder().append("cloudUploadConfig save local REMOTE_CONFIG_CACHE jsonString2=").append(jsonString2);
            prefs.edit().putString("remote_config_cache",jsonString2).apply();

            new StringBuilder().append("cloudUploadConfig send on cloud jsonString=").append(jsonString);
            if (connectionManager.mqttHelper != null)
                connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, ownHashedTopic + "/configuration");

        }
    }

    // Blanks the stored user and password for slot idDev and keeps only the user length in
    // "userlen". It then loads the credentials from TaskFragment.eventList and TaskFragment.logList at
    // index idDev into the connection. Both lists must hold that index.
    public void loadDeviceCredentials(int idDev) {
        SharedPreferences prefs = getSharedPreferences("device_data_" + idDev, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("userlen", TaskFragment.eventList.get(idDev).length());
        editor.putString(getString(R.string.keyUser), "");
        editor.putString(getString(R.string.keyPassword), "");
        editor.commit();
        TaskFragment.connection.DeviceIndex = idDev;
        TaskFragment.connection.TokMode = 0;
        TaskFragment.connection.User = TaskFragment.eventList.get(idDev);
        TaskFragment.connection.Passwd = TaskFragment.logList.get(idDev);
        // UserBB and PasswdBB are set from jstrToC of the same list entries before Gm8Crypt runs
        // with DeviceIndex and TokMode 0.
        TaskFragment.connection.UserBB = TaskFragment.connection.jstrToC(TaskFragment.eventList.get(idDev));
        TaskFragment.connection.PasswdBB = TaskFragment.connection.jstrToC(TaskFragment.logList.get(idDev));
        TaskFragment.connection.Gm8Crypt();
    }

    @Override
    public MainActivity getMainActivity() {
        return this;
    }

    // Stops the repeating configRequestRunnable; before onCreate has made the handler, it does
    // nothing.
    public void cancelHeartbeat() {
        if (mainHandler != null)
            mainHandler.removeCallbacks(configRequestRunnable);
    }

    // Sends the command first, then shows a matching progress dialog. "add" for any kind, and
    // "remove" for RF only, get a dialog whose cancel sends "cancel" for the same kind and index.
    // "remove" for other kinds shows nothing. Other commands, such as "detach", get the default
    // dialog.
    public void onDeviceAction(final String kind, final int index, String command) {
        sendProtoCommand(kind, index, command);
        switch (command) {
            case "add":
                showProgressWithCancel(getString(R.string.adding_device), 0, false, new TimeoutProgressDialog.CancelListener() {
                    public void onCancel() {
                        sendProtoCommand(kind, index, "cancel");
                    }
                });
                break;
            case "remove":
                if (!kind.equals("rfdev"))
                    return;
                showProgressWithCancel(getString(R.string.adding_device), 0, false, new TimeoutProgressDialog.CancelListener() {
                    public void onCancel() {
                        sendProtoCommand(kind, index, "cancel");
                    }
                });
                break;
            default:
                showDefaultProgress();
                break;
        }
    }

    // Goes back first, then shows the given page of the home pager; what Back does first depends
    // on the current screen.
    public void selectPage(int page) {
        onBackPressed();
        if (pagerFragment != null)
            pagerFragment.getViewPager().setCurrentItem(page);
    }

    // Only drops the current device connection; the list itself is not reloaded here.
    public void refreshDevices() {
        connectionManager.disconnectDevice2(TaskFragment.connectedDeviceId);
    }

    // Asks the key service to verify account idx and returns true when a request was sent; callers
    // use that to show a progress dialog. An empty account list or an empty account id sends
    // nothing and returns false. idx must be a valid index whenever the list is not empty.
    public boolean onItemLongClick(final int idx) {
        if (TaskFragment.cloudRequester.accounts.size() > 0) {
            if (TaskFragment.cloudRequester.accounts.get(idx).accid != null && TaskFragment.cloudRequester.accounts.get(idx).accid.length() > 0) {
                keymasterClient.verifyAccount(TaskFragment.cloudRequester.accounts.get(idx).accid, idx);
                return true;
            }
        }
        return false;
    }

    // Only the status changes, and only when a helper exists.
    public void disconnectIfConnected() {
        if (connectionManager.mqttHelper != null)
            connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
    }

    // Compacts the slot files so devices sit in slots 0, 1, 2 and so on without gaps. First every
    // non-empty slot without a token is cleared. Then the first empty slot is filled from the next
    // non-empty slot after it, that slot is cleared, and the method calls itself for the next gap.
    // Example: with slots 0, 1, 3 and 5 filled, slot 3 moves to 2, then slot 5 moves to 3; slot 4
    // is then empty with nothing after it, so it stops.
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

        for (int destinationindex = 0; destinationindex < 1000; destinationindex++) {
            SharedPreferences origin;
            origin = getSharedPreferences("device_data_" + destinationindex, Context.MODE_PRIVATE);
            if (origin.getAll().isEmpty()) {
                new StringBuilder().append("mainact findHole empty in pos=").append(destinationindex);

                boolean found = false;
                int originindex;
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

                    DeviceListFragment.replacePreferences(origin, destination);
                    origin.edit().clear().commit();
                    fillDeviceSlotHole();
                }
                // Returns after the first empty slot either way; later gaps are handled by the
                // recursive call.
                return;
            }
        }
    }

    // Like showProgress, but cancelling the dialog runs callback.
    public void showProgressWithCancel(String msg, int theme, boolean indeterminate,
                                       TimeoutProgressDialog.CancelListener callback) {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new TimeoutProgressDialog(this);
        progressDialog.showWithOptions(msg, theme, indeterminate, null, "");
        progressDialog.setCancelListener(callback);
    }

    // Deletes every file in TaskFragment.filesDirPath whose path ends in "base64.bin" and shows a
    // snackbar for each one that cannot be deleted.
    public void deleteBase64Files() {
        final File mediaStorageDir = new File(TaskFragment.filesDirPath);
        if (mediaStorageDir.isDirectory()) {
            for (final File file : mediaStorageDir.listFiles()) {
                if (file.getAbsolutePath().endsWith("base64.bin"))
                    if (!file.delete())
                        SnackbarToast.makeSnackbar(MainActivity.this, "File delete fail", 1).show();
            }
        }
    }

    // Looks for a camera mapped to the zone in pendingArgs and opens its live view. The account
    // named in vc must be known, have status "OK" and have devices. pendingArgs is then read and
    // cleared before the search, so it is used up even when no mapping matches, and it must be
    // non-null once those conditions hold. Returns true only when VIDEO_LIVE was opened.
    public boolean openCameraFromNotification(CloudRequest.VideoConfig vc) {
        new StringBuilder().append("getCameraFromConfigData getAlarmNotification account=").append(vc.master_video_account);

        for (final VideoAccount src : TaskFragment.cloudRequester.accounts) {
            if (vc.master_video_account.equals(src.email)) {

                if (src.status != null && src.status.equals("OK")) {
                    if (TaskFragment.cloudRequester.getAllDevices().size() > 0) {
                        int zoneIndex = pendingArgs.getInt("notification_zone_id");
                        String zoneType = pendingArgs.getString("notification_zone_type");
                        long date = pendingArgs.getLong("notification_zone_time");
                        pendingArgs = null;
                        new StringBuilder().append("getCameraFromConfigData zi.index=").append(zoneIndex).append(" zi.type=").append(zoneType).append(" date=").append(date);
                        for (int i = 0; i < vc.zone_video_mapping_array.size(); i++) {
                            new StringBuilder().append("getCameraFromConfigData configData i=").append(i);
                            // A mapping matches on both zone id and zone type, and the first match
                            // wins. The live view starts at the notification time in milliseconds.
                            if (vc.zone_video_mapping_array.get(i).zone_id == zoneIndex && vc.zone_video_mapping_array.get(i).zone_type.equals(zoneType)) {
                                new StringBuilder().append("getCameraFromConfigData FOUND CAMERA").append(zoneIndex).append(" zi.type=").append(zoneType).append(" date=").append(date);
                                TaskFragment.tempPath = TaskFragment.cloudRequester.getDeviceByDeviceId(vc.zone_video_mapping_array.get(i).video_device_sn).name;
                                Bundle args = new Bundle();
                                args.putString("video_device_sn", vc.zone_video_mapping_array.get(i).video_device_sn);
                                TaskFragment.videoConfig = vc;
                                args.putString("coming_from", "notification");
                                args.putInt("channell_id", vc.zone_video_mapping_array.get(i).video_channel_id);
                                args.putLong("playback_time", date);
                                changeFragment(Screen.VIDEO_LIVE, args);
                                clearPendingArgs();
                                return true;
                            }
                        }
                    }
                }

            }
        }
        return false;
    }

    // Runs the new-device action of the device lists. From the device list, it disconnects the
    // current device first. When an add-camera account exists, no installer account is selected
    // and the system is API 26 or newer, it asks whether to add an alarm or a video device;
    // otherwise it goes straight to the new alarm device form. From the installer video list, it
    // edits the selected account, on API 26 or newer only.
    public void refreshDeviceList() {
        if(NetworkUtils.isNetworkAvailable(this)) {
            if (TaskFragment.currentScreen == Screen.DEVICE_LIST || TaskFragment.lastScreen == Screen.DEVICE_LIST) {
                if (connectionManager != null)
                    connectionManager.disconnectDevice2(TaskFragment.connectedDeviceId);
                if (homeFragment != null)
                    homeFragment.uncheckItem();
                if (TaskFragment.cloudRequester.hasAddcamAccount() && TaskFragment.cloudRequester.selectedIndex == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.selectDeviceType);
                    builder.setPositiveButton(R.string.alarmDeviceType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            addNewDevice();
                        }
                    });
                    builder.setNegativeButton(R.string.videoDeviceType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showAccountSelection();
                        }
                    });
                    builder.setNeutralButton(R.string.cancel, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    addNewDevice();
                }
            }
            if (TaskFragment.currentScreen == Screen.VIDEO_LIST_INST || TaskFragment.lastScreen == Screen.VIDEO_LIST_INST) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    SnackbarToast.makeSnackbar(this, "Android version too old!", 1).show();
                } else {
                    TaskFragment.cloudRequester.editAccount(TaskFragment.cloudRequester.selectedIndex);
                }
            }
        }
        else
            Toast.makeText(this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
    }

    // Hides the progress dialog unless a connection is being set up. Then it refreshes every
    // device list that exists and clears the selection on the main one.
    public void stopTimers() {
        if (getConnectionState() != ConnectionState.isCloudConnecting && getConnectionState() != ConnectionState.isConnecting)
            hideProgress();
        if (homeFragment != null) {
            homeFragment.refreshList();
            homeFragment.uncheckItem();
        }
        if (backupHomeFragment != null)
            backupHomeFragment.refreshList();
        if (installationsListFragment != null)
            installationsListFragment.refreshList();
    }

    // Tunnel mode is DEVICE_MVSNET, set by onDeviceOpen for Tunnel devices; in that mode the home
    // menu shows the disabled settings icon.
    public boolean isTunnelEnabled() {
        return TaskFragment.connection.connMode == ConnectionMode.DEVICE_MVSNET;
    }

    // Sends register_device_remove only for a Cloud slot that has a cloud id, comparing the
    // communication value with sameText. The slot files are not touched.
    public void removeCloudDevice(int idDev) {
        new StringBuilder().append("cloudRemove 1 idDev=").append(idDev);

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
        } else {

            if (connectionManager.mqttHelper == null) {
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
                if (connectionManager.mqttHelper != null)
                    connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, ownHashedTopic + "/registration");

            }

        }

    }

    // Goes back without the per-screen handling in onBackPressed.
    public void superBackPressed() {
        super.onBackPressed();
    }

    // Publishes register_device_setup with the OTP and credentials on "<own topic>/registration";
    // the replies are handled in setMqttCallback. Without a network, it marks the connection not
    // connected and only shows a toast.
    public void registerToCloud(String otp, String user_name, String user_password) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (connectionManager != null)
                connectionManager.setConnectionStatus(ConnectionState.isNotConnected);
            Toast.makeText(this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
        } else {

            if (connectionManager.mqttHelper == null) {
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
            if (connectionManager.mqttHelper != null)
                connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, ownHashedTopic + "/registration");

        }
    }

    // Used while a cloud connection starts. Cancelling the dialog runs timeoutListener, which
    // disconnects and resets a cloud connecting status.
    public void showProgressWithImage(String message, int theme, boolean indeterminate,
                                      BitmapDrawable imageId, String imageUrl) {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new TimeoutProgressDialog(this);
        progressDialog.showWithOptions(message, theme,
                indeterminate, imageId, imageUrl);
        progressDialog.setCancelListener(timeoutListener);
    }

    @Override
    public void clearBackStackAndOpen(MainSection section) {
        // The device form blocks this, so it can only be left through Back or the menu, where
        // checkAndSaveDevice runs.
        if (TaskFragment.currentScreen == Screen.NEW_EDIT_DEVICE)
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays the same during the loop and one pop is
        // queued for each entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
            fragmentManager.popBackStack();
        replaceFragment(section);
    }


    public ZoneListFragment mapFragment;
    // idPerSharedPref holds the device id from a tapped device notification that waits to be
    // opened, or -1. deviceIndex is the slot of the last notification's source and selects the
    // cached video configuration. onCreate sets startupMode to 2.
    private int idPerSharedPref, deviceIndex, startupMode;
    // pendingRefresh makes the next showHomeFragment only refresh the list, and autoLoginEnabled
    // and comeFromLoginPage gate every connection. initialized makes the first-run step of
    // checkAutoConnect happen once. backToHome is true when Back may leave the home or SMS screen
    // and false when Back should return to the first tab.
    private boolean pendingRefresh, autoLoginEnabled, comeFromLoginPage, initialized, backToHome;
    private BroadcastReceiver newNotificationReceiver;
    private BroadcastReceiver appBackgroundReceiver;
    private BroadcastReceiver appCloseReceiver;

    // True when the slot in deviceIndex has a cached video configuration whose master account
    // matches a known account with any non-null status. Unlike getCameraFromCache, status "OK" is
    // not required.
    boolean hasMasterVideoAccount() {
        SharedPreferences preferences = getSharedPreferences("device_data_" + deviceIndex, Context.MODE_PRIVATE);
        String jsonList = preferences.getString("remote_config_cache", "");
        new StringBuilder().append("getCameraFromCache jsonList=").append(jsonList);
        Gson jsonHelper = new Gson();
        CloudResponse cloudResponse = (CloudResponse) jsonHelper.fromJson(jsonList, CloudResponse.class);
        if (cloudResponse != null && cloudResponse.cfg_file != null) {
            for (VideoAccount videoAccount : (ArrayList<VideoAccount>) TaskFragment.cloudRequester.accounts) {
                if (cloudResponse.cfg_file.master_video_account.equals(videoAccount.email)) {
                    if (videoAccount.status!=null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Passes the reply to KeymasterClient's shared handler with this activity as context.
    public void onKeymasterResponse(String json, String accountId, String instanceId, int statusCode, String error) {
        new StringBuilder().append("Mainactivity keymasterResponse!! json=").append(json).append("error=").append(error);
        KeymasterClient.handleKeymasterResponse(keymasterClient, json, accountId, instanceId, statusCode, this, "", error);
    }

    // Shows the device list as the base screen. With pendingRefresh set, it only refreshes the
    // existing list. Otherwise it adds, rather than replaces, homeFragment under "hlFragment" and
    // clears busyFlag. Exceptions from the transaction are ignored.
    public void showHomeFragment() {
        if (getConnectionState()!= ConnectionState.isCloudConnecting && getConnectionState()!=ConnectionState.isConnecting)
            hideProgress();

        if (pendingRefresh) {
            homeFragment.refreshList();
            pendingRefresh = false;
        }
        else {
            // A freshly built list means no device is selected, so the shared connected-device id
            // is reset to -1, unless one is being opened (a tapped push opens it before the list).
            if (homeFragment == null) {
                homeFragment = new DeviceListFragment();
                if (getConnectionState() != ConnectionState.isCloudConnecting && getConnectionState() != ConnectionState.isConnecting)
                    TaskFragment.connectedDeviceId = -1;
            }
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                if (findViewById(R.id.fragment_container) != null) {
                    TaskFragment.busyFlag = false;
                    homeFragment.setHasOptionsMenu(true);
                    transaction.add(R.id.fragment_container, homeFragment, "hlFragment");
                }
                transaction.commit();
                getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public void addOnActivityResultListener(IActivityResultDispatch.OnActivityResultListener listener) {
        // A registered listener receives every onActivityResult until it is removed.
        activityResultListeners.add(listener);
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultListeners == null) {
            return;
        }

        // The list is locked while it is walked, and null entries are skipped.
        synchronized (activityResultListeners) {
            for (IActivityResultDispatch.OnActivityResultListener listener : activityResultListeners) {
                if (listener != null) {
                    listener.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
    private final List<IActivityResultDispatch.OnActivityResultListener> activityResultListeners = new ArrayList<>();

    @Override
    public void onBackPressed() {
        int index = getSupportFragmentManager().getBackStackEntryCount();
        new StringBuilder().append("mainact onBackPressed getBackStackEntryCount=").append(index);

        // Each screen decides whether Back leaves it, moves to a tab, asks to discard edits, or
        // saves first.
        switch (TaskFragment.currentScreen){
            case SETTINGS:
            case INSTALLATIONS_LIST:
                // Settings and the installations list return to the first drawer item instead of
                // popping.
                navigationDrawer.selectItem(0);
                break;
            case HOME:
                // Not on the first tab: Back moves to it, and if TaskFragment.sirenState is set it
                // also opens quick actions and clears the flag.
                if ( !backToHome ) {
                    if ( pagerFragment != null ) {
                        pagerFragment.getViewPager().setCurrentItem(0);
                        if ( TaskFragment.sirenState ) {
                            changeFragment( Screen.QUICK_ACTION, null );
                            TaskFragment.sirenState = false;
                        }
                    }
                    return;
                }
                // Leaving the device home disconnects on the next pass of the main loop and clears
                // the selection.
                scheduleReturn( false, false );

                super.onBackPressed();
                break;
            case HOME_SMS:
            {
                if ( !backToHome ) {
                    // On a later tab the first tab is clicked; without the tab bar, Back falls
                    // back to the plain behaviour.
                    SlidingTabLayout tabs = (SlidingTabLayout) findViewById( R.id.sliding_tabs_sms );
                    if ( tabs != null ) {
                        View view = tabs.getFirstTab( );
                        if ( view!=null )
                            view.performClick();
                    }
                    else super.onBackPressed();
                    return;
                }
                if (smsFragment!=null){
                    // A selected item is deselected first, which takes one Back press.
                    if (smsFragment.isItemSelected()) {
                        smsFragment.setItemSelected(false);
                        invalidateMenu();
                        return;
                    }
                }
                TaskFragment.connectedDeviceId = -1;
                supportInvalidateOptionsMenu();
                if (TaskFragment.busyFlag && homeFragment != null)
                    homeFragment.refreshList();
                super.onBackPressed();
            }
                break;
            case PHOTO:
                // While an image transfer is active, panel message 114 is sent with the current
                // request order and value before leaving.
                if (TaskFragment.connection.imageState > 0) {
                    TaskFragment.connection.sendMessageToPanel( 114, TaskFragment.connection.ReqOrder, TaskFragment.connection.ReqValue, 0, "" );
                }
                if ( photoFragment!=null ) {
                    photoFragment.resetPhotoState();
                }
                super.onBackPressed();
                break;
            case COMM_WIFI:
                // The listed models skip the unsaved-changes check and go back at once.
                if (commWifiFragment != null && !TaskFragment.deviceData.model.equals("IC464") && !TaskFragment.deviceData.model.equals("IC488") && !TaskFragment.deviceData.model.equals("DG432") && commWifiFragment.hasPendingChanges())
                    commWifiFragment.showDiscardDialog();
                else
                    super.onBackPressed();
                break;
            case PANEL_COMMUNICATOR:
                // The reboot confirmation is shown while the screen still goes back.
                if (lanConfirmPending) {
                    showConfirmDialog(false, R.string.lan_confirm2);
                }
                super.onBackPressed();
                break;
            case NEW_EDIT_DEVICE: {
                // A false result keeps the form on screen, or means the screen has already
                // changed.
                if (!checkAndSaveDevice(false)) {
                    return;
                }
                super.onBackPressed();
            }
                break;
            case VIDEO_LIST_INST: {
                int n = getSupportFragmentManager().getBackStackEntryCount();
                new StringBuilder().append("mainact onBackPressed from VIDEO_LIST_INST getBackStackEntryCount=").append(index);
                VideoAccount videoAccount = TaskFragment.cloudRequester.getSelectedAccount();
                // Pops only when the stack depth is not 1, no on-site device is selected and the
                // account's nevVideoInstMail is empty; otherwise it returns to the first drawer
                // item.
                if (n != 1 && TaskFragment.cloudRequester.getSelectedOnSite() == null && videoAccount.nevVideoInstMail.length() <= 0) {
                    super.onBackPressed();
                } else {
                    navigationDrawer.selectItem(0);
                }
            }
            break;
            case ZONE_DEVICE_VIDEO_LIST:
                playbackFragment.releaseResources();
                super.onBackPressed();
                break;
            case VIDEO_LIVE:
                // In landscape, Back only turns the screen to portrait. A second Back removes the
                // live and playback fragments and pops.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    FragmentManager fm = getSupportFragmentManager();
                    if (leftFragment != null) {
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(leftFragment);
                        ft.commit();
                    }
                    if (mediaPlayBackFragment != null) {
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(mediaPlayBackFragment);
                        ft.commit();
                    }
                    fm.popBackStack();
                }
                break;
            case VIDEO_PLAYBACK:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    // Playback returns to the live view without a new back-stack entry.
                    Bundle arg = new Bundle();
                    arg.putBoolean("add_backstack", false);
                    changeFragment(Screen.VIDEO_LIVE, arg);
                }
                break;
            case COMM_GSM:
                // Only protocol 11 panels of other models check for unsaved GSM changes.
                if (TaskFragment.connection.protoVersion == 11 && !TaskFragment.deviceData.model.equals("IC464") && !TaskFragment.deviceData.model.equals("IC488") && !TaskFragment.deviceData.model.equals("DG432") && gsmFragment.hasGsmChanges())
                    gsmFragment.showDiscardDialog();
                else
                    super.onBackPressed();
                break;
            case COMM_LAN:
                if (lanSettingsFragment != null &&
                        lanSettingsFragment.isLanChanged()) {
                    lanSettingsFragment.showDiscardDialog();
                }
                else
                    super.onBackPressed();
                break;
            case COMM_SURVEILLANCE:
                CommSurveillanceFragment surveillanceFragment = commSurveillanceFragment;
                if (surveillanceFragment != null &&
                        surveillanceFragment.hasUnsavedChanges())
                    commSurveillanceFragment.showDiscardDialog();
                else
                    super.onBackPressed();
                break;
            case ADD_PHOTO_BUTTON:
                // The add-button screens go back only after their input is valid, and the save
                // itself goes through smsFragment.
                if ( addPhotoButtonFragment!=null && addPhotoButtonFragment.validateInputs() ) {
                    smsFragment.savePhotoButton();
                    super.onBackPressed();
                }
                break;
            case ADD_HOME_SMS_BUTTON:
                if ( addHomeSmsButtonFragment!=null && addHomeSmsButtonFragment.isReady() ) {
                    smsFragment.saveHomeButton();
                    super.onBackPressed();
                }
                break;
            case ADD_OUT_SMS_BUTTON:
                if ( addOutSmsButtonFragment!=null && addOutSmsButtonFragment.isReady() ) {
                    smsFragment.saveOutButton();
                    super.onBackPressed();
                }
                break;
            case NOTIFICATIONS:
            case ABOUT:
                navigationDrawer.selectItem(0);
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        {
            // Landscape hides the action bar and goes full screen; portrait restores both. This
            // runs only for configuration changes that the activity handles itself instead of
            // being recreated.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // configPending lets the first network callback refresh the accounts once, and no
        // configuration download is in progress at start.
        configPending = true;
        configDownloadState = RequestState.NONE;

        keymasterClient = new KeymasterClient(this);
        cloudRequestHelper = new CloudDeviceService(this);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // From API 31, exact alarms need the user's permission, and the background-exit alarm uses
        // setAlarmClock. The dialog leads to the system screen that grants it.
        if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.exactTimePermission1);
            builder.setMessage(R.string.exactTimePermission2);
            builder.setPositiveButton(R.string.confirm_action_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    startActivity(intent);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        initSDsolution();
        // Registers once for the EventBus events handled in onMessageEvent; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mainHandler = new Handler();
        comeFromLoginPage = false;
        autoLoginEnabled = false;
        idPerSharedPref = -1;
        initialized = false;
        startupMode = 2;
        TaskFragment.currentScreen = Screen.DEVICE_LIST;
        // The common file holds app-wide settings; per-device values live in the numbered slot
        // files.
        prefs = getApplicationContext().getSharedPreferences("device_data_" , Context.MODE_PRIVATE);
        if (prefs == null) {
            CharSequence text = " Error: Cannot get Shared Preferences";
            SnackbarToast.makeSnackbar(this, text, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // On first install, autologin is switched on and mode_crypt_instance_id is set to false.
        // The first_install marker keeps this from running again.
        if (!prefs.contains("first_install")) {
            prefs.edit().putBoolean("mode_crypt_instance_id", false).commit();
            prefs.edit().putBoolean(getResources().getString(R.string.key_autologin), true).commit();
            prefs.edit().putBoolean("first_install", false).commit();
        }
        // The connection fragment is added and its transaction run at once, because
        // sendNotifyOptions below already uses connectionManager.
        if (connectionManager==null) {
            connectionManager = new TaskFragment();
            getSupportFragmentManager().beginTransaction().add(connectionManager, "task_fragment").commit();
            getSupportFragmentManager().executePendingTransactions();
        }
        sendNotifyOptions();
        loadAllDevices();
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // For one package name the splash screen is shown first, unless the intent carries
        // "skipsplash". The notification options and the device lists have already been handled at
        // this point.
        if (getPackageName().equals("com.luxsecurity.luxsecur") && !getIntent().getBooleanExtra("skipsplash", false)) {
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.main_activity);
        navigationDrawer = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        DrawerLayout ld = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawer.setUp(R.id.navigation_drawer, ld );
        android.content.Intent intent = getIntent();
        // Both login flags are set before any receiver or intent handling below reads them.
        comeFromLoginPage = intent.getBooleanExtra("loginok", false);
        autoLoginEnabled = prefs.getBoolean(getResources().getString(R.string.key_autologin), false);
        IntentFilter intentFilter = new IntentFilter("com.syvoria.unica.intent.action.NEW_NOTIFICATION_BROADCAST");
        newNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Notifications that arrive while the activity runs are handled only when logged
                // in.
                if ((autoLoginEnabled || comeFromLoginPage) && manageIntent( intent, false )) {
                    goToCountDown();
                }
            }
        };
        // PushNotificationService and CountDownActivity send this broadcast through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(newNotificationReceiver, intentFilter);
        intentFilter = new IntentFilter("com.syvoria.unica.intent.action.NOTIFICATION_APP_BACKGROUND");
        // When the app goes to the background, a NOTIFICATION_APP_CLOSE broadcast is scheduled 20
        // s later. Coming back cancels it and any pending exitRunnable.
        appBackgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isStart = intent.getBooleanExtra("start", false);
                new StringBuilder().append("onCreate appBackgroundReceiver isStart=").append(isStart);
                if ( isStart ) {
                    mainHandler.removeCallbacks( exitRunnable );
                    if ( alarmIntent!=null ) {
                        alarmManager.cancel( alarmIntent );
                        alarmIntent = null;
                    }
                }
                else {
                    Intent intent2 = new Intent( "com.syvoria.unica.intent.action.NOTIFICATION_APP_CLOSE" );
                    // From API 31 a PendingIntent must state whether it is mutable.
                    if (Build.VERSION.SDK_INT >= 31)
                        alarmIntent = PendingIntent.getBroadcast( MainActivity.this, 10, intent2, PendingIntent.FLAG_IMMUTABLE );
                    else
                        alarmIntent = PendingIntent.getBroadcast( MainActivity.this, 10, intent2, 0 );
                    if (Build.VERSION.SDK_INT >= 23) {
                        // From API 23, setAlarmClock is used, which also fires in idle modes;
                        // older versions use setExact.
                        alarmManager.setAlarmClock( new AlarmManager.AlarmClockInfo( System.currentTimeMillis() + 20000, alarmIntent ), alarmIntent );
                    }
                    else {
                        alarmManager.setExact( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 20000, alarmIntent );
                    }
                }
            }
        };
        // Registered as not exported, so other apps cannot send these actions to the receiver.
        ContextCompat.registerReceiver(this, appBackgroundReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.syvoria.unica.intent.action.NOTIFICATION_APP_CLOSE");
        appCloseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The close alarm ends the app only while a panel connection is active or being
                // made; otherwise it only clears the alarm.
                if (alarmIntent!=null ) {
                    alarmManager.cancel( alarmIntent );
                    alarmIntent = null;
                }
                if (connectionManager.getConnectionStatus()== ConnectionState.isConnected || connectionManager.getConnectionStatus()==ConnectionState.isConnecting) {
                    connectionManager.disconnectDevice2( TaskFragment.connectedDeviceId );
                    AppController.getInstance().onTerminate();
                    MainActivity.this.finish();
                }
            }
        };
        ContextCompat.registerReceiver(this, appCloseReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        String eventTime = intent.getStringExtra("event_time");
        // Launched from a notification: before login, the event is posted again as a notification;
        // after login, it is handled at once as a tap.
        if ( eventTime!=null ) {
            if ( !autoLoginEnabled && !comeFromLoginPage ) {
                String eventId = intent.getStringExtra( "notification_id" );
                String deviceId = intent.getStringExtra( "source" );
                String channelId = intent.getStringExtra( "intro" );
                String title = intent.getStringExtra( "body" );
                String customData = intent.getStringExtra( "custom_data" );
                new StringBuilder().append("onCreate non acora loggato genero notifica body1=").append(title);
                CountDownActivity.sendNotification( this, 1, 0, deviceId, eventId, title, channelId, eventTime, customData, true );
            }
            else
                manageIntent( intent, true );
        }
        // Active notifications are resent only when logged in, since manageIntent ignores them
        // otherwise.
        if (autoLoginEnabled || comeFromLoginPage)
            scanActiveNotifications();
        // Only when no login page was opened does it refresh the video accounts. From API 23 this
        // happens on the first available Wi-Fi or cellular network; on older versions it happens
        // at once when online.
        if ( !checkAutoConnect() ) {
            if (TaskFragment.cloudRequester.accounts!=null && TaskFragment.cloudRequester.accounts.size()>0) {

                if (Build.VERSION.SDK_INT >= 23) {
                    ConnectivityManager.NetworkCallback networkCallback1 = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(android.net.Network network) {
                            super.onAvailable(network);
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    // configPending makes this run once, even though the network
                                    // callback can fire again.
                                    if (configPending) {
                                        configPending = false;
                                        TaskFragment.cloudRequester.selectingNew= false;
                                        TaskFragment.cloudRequester.pendingRemoval.clear();
                                        TaskFragment.cloudRequester.pendingState = 0;
                                        // The progress dialog is shown only when a verification
                                        // was sent and no panel connection is being set up.
                                        if (onItemLongClick(0) && getConnectionState()!=ConnectionState.isCloudConnecting && getConnectionState()!=ConnectionState.isConnecting)
                                            showDefaultProgress();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCapabilitiesChanged(android.net.Network network, NetworkCapabilities networkCapabilities) {
                            super.onCapabilitiesChanged(network, networkCapabilities);
                            new StringBuilder().append("networkCallback onCapabilitiesChanged() ").append(networkCapabilities);
                            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
                        }

                        @Override
                        public void onLost(android.net.Network network) {
                            super.onLost(network);
                        }
                    };

                    NetworkRequest networkRequestBuilder = new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .build();

                        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
                        connectivityManager.requestNetwork(networkRequestBuilder, networkCallback1);
                    }
                    else if (NetworkUtils.isNetworkAvailable( this )) {
                        TaskFragment.cloudRequester.selectingNew= false;
                        TaskFragment.cloudRequester.pendingRemoval.clear();
                        TaskFragment.cloudRequester.pendingState = 0;
                        if (onItemLongClick(0) && getConnectionState()!=ConnectionState.isCloudConnecting && getConnectionState()!=ConnectionState.isConnecting)
                            showDefaultProgress();
                    }
                    else {
                        Toast.makeText( this, R.string.noInternetConnection, Toast.LENGTH_LONG ).show();
                    }
                }
            }
        // A new FCM token that waits to be reported is sent only when some slot is a cloud device.
        Boolean newToken = prefs.getBoolean("new_app_fcm_token", false);
        if (newToken && hasCloudDevice(this)) {
            sendFcmToken();
        }
        if (prefs.getBoolean("firstrun", true)) {
            prefs.edit().putBoolean("firstrun", false).commit();
        }
        // From API 33, notifications need the runtime permission. Request code 112 is matched in
        // onRequestPermissionsResult, and any exception from the request is ignored.
        if (Build.VERSION.SDK_INT > 32 && !shouldShowRequestPermissionRationale(String.valueOf(112)) && (Build.VERSION.SDK_INT > 32)) {
            try {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 112);
            } catch (Exception e) {
                // ignored
            }
        }
    }


	// Common
	
	// Panel Connection
	
	public OutputListFragment outputsFragment;

	// Cloud
	
	// Panel Cloud
		public HistoryListFragment mHistory;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Builds the menu for TaskFragment.currentScreen. Every item starts hidden, then the
		// switch shows the items and sets the titles for that screen. PANEL_EVENTS uses a separate
		// events menu with its filter group. Each supportInvalidateOptionsMenu call elsewhere runs
		// this again.
		MenuInflater inflater = getMenuInflater();
		// Not in Panel events
		if(TaskFragment.currentScreen != Screen.PANEL_EVENTS) {
			inflater.inflate(R.menu.menu_main, menu);
			MenuItem itemNew = menu.findItem(R.id.action_new);
			MenuItem itemRefresh = menu.findItem(R.id.action_refresh);
			MenuItem itemSave = menu.findItem(R.id.action_save);
			MenuItem itemDelete = menu.findItem(R.id.action_delete);
			MenuItem itemVLive = menu.findItem(R.id.action_video_live);
			MenuItem itemVPlayback = menu.findItem(R.id.action_video_playback);
			MenuItem itemEdit = menu.findItem(R.id.action_edit);
			MenuItem itemCountdown = menu.findItem(R.id.countdown);
			MenuItem itemSettings = menu.findItem(R.id.action_settings);
			MenuItem itemVigil = menu.findItem(R.id.action_vigil);
			LinearLayout vigil = (LinearLayout) itemVigil.getActionView();

			// Only the edit item's default depends on state: it shows while
			// TaskFragment.maintenanceState is set.
			itemVigil.setVisible(false);
			itemEdit.setVisible(TaskFragment.maintenanceState);
			itemNew.setVisible(false);
			itemSettings.setVisible(false);
			itemSave.setVisible(false);
			itemDelete.setVisible(false);
			itemCountdown.setVisible(false);
			itemVLive.setVisible(false);
			itemVPlayback.setVisible(false);
			itemRefresh.setVisible(false);

			getSupportActionBar().setSubtitle("");

			if (TaskFragment.currentScreen == null) {
				return super.onCreateOptionsMenu(menu);
			}

			if (getSupportActionBar() == null) {
				return super.onCreateOptionsMenu(menu);
			}

			switch (TaskFragment.currentScreen) {
				case LOGIN:
					getSupportActionBar().setTitle(R.string.titLogin);
					break;

				// Panel managment
				// Notifications
				case NOTIFICATIONS:
					getSupportActionBar().setTitle(R.string.tit_notifications_list);

					// Delete
					itemDelete.setVisible(true);

					break;

				// Status
				case INFO_ALARMED_ZONE:
					getSupportActionBar().setSubtitle(R.string.infoTitle);
					break;
				// Zones
				case ZONES:
					getSupportActionBar().setSubtitle(R.string.barZones);
					break;
				// Anomalies
				case ANOMALIES:
					getSupportActionBar().setSubtitle(R.string.anomaliesTitle);
					break;
				// Outputs
				case OUTPUTS_LIST:
					getSupportActionBar().setSubtitle(R.string.cmdOutputs);
					break;
				// Smoke generators
				case SMOKE_GEN_LIST:
					getSupportActionBar().setSubtitle(R.string.cmdSmoke);
					break;
				// Event programmers
				case EV_PROG_LIST:
					getSupportActionBar().setSubtitle(R.string.cmdEvProg);
					break;
				// Motors
				case MOTORS_LIST:
					getSupportActionBar().setSubtitle(R.string.cmdMotor);
					break;
				// Scenarios
				case SCENARIOS_LIST:
					getSupportActionBar().setSubtitle(R.string.cmdScenarios);
					break;
				// Memory alarm
				case MEM_ALARM_AREA:
					// Looks up the partition by the fragment's current area, the partition's index (as
					// Connect and the alarm-memory list hand it). Index 0 is titled with the 24-hour label
					// instead of a partition description.
					com.syvoria.proto.PanelConfig.Partition memAlarmArea = TaskFragment.deviceData.getPartitionFromIndex(memAlarmAreaFragment.currentArea);
					String memAlarmTitle = (memAlarmArea.index > 0 ? getString(R.string.memAlarmTitle) + " - " + memAlarmArea.desc :
							getString(R.string.memAlarmTitle) + " - " + getString(R.string.memAlarm24));
					getSupportActionBar().setSubtitle(memAlarmTitle);
					break;
				case MEM_ALARM:
					getSupportActionBar().setSubtitle(R.string.memAlarmTitle);
					break;
				case SYSTEM:
					getSupportActionBar().setSubtitle(R.string.setting);
					break;
				case SETTINGS:
					getSupportActionBar().setTitle(R.string.titSetup);
					break;
				case FORCE_INS:
					// forceInsFragment.area is the partition's index, as Connect's force_arm gives it.
					com.syvoria.proto.PanelConfig.Partition forceInsDivision = TaskFragment.deviceData.getPartitionFromIndex(forceInsFragment.area);
					getSupportActionBar().setSubtitle(forceInsDivision.desc);
					break;
				// Photo
				case PHOTO_LIST:
					getSupportActionBar().setSubtitle(R.string.barPhotoL);
					break;
				case PHOTO:
					getSupportActionBar().setTitle(TaskFragment.dialogTitle);
					getSupportActionBar().setSubtitle(getString(R.string.barPhoto) + " - " + TaskFragment.imageName);
					break;
				case HOME_SMS:
					getSupportActionBar().setTitle(TaskFragment.dialogTitle);

					// The new item is hidden while the GSM page is selected.
					if(smsFragment != null) {
						itemNew.setVisible(!smsFragment.gsmPageSelected);
						itemEdit.setVisible(false);
					}

					break;
				case ADD_PHOTO_BUTTON:
				case ADD_HOME_SMS_BUTTON:
				case ADD_OUT_SMS_BUTTON:
					// retryCount -1 marks a new button, which gets a delete item and the
					// new-button title.
					if (TaskFragment.retryCount == -1) {
						itemDelete.setVisible(true);
						getSupportActionBar().setTitle(R.string.titNewPhotoButton);
					} else {
						getSupportActionBar().setTitle(R.string.titEditButton);
					}
					itemSave.setVisible(true);
					break;
				// Device
				// List & New
				case EMPTY:
					getSupportActionBar().setTitle(R.string.titDeviceList);
					itemNew.setVisible(true);
					break;
				case HOME:
				case DEVICE_LIST:
					if (TaskFragment.currentScreen == Screen.DEVICE_LIST) {
						getSupportActionBar().setTitle(R.string.titDeviceList);
						itemNew.setVisible(true);
					} else {
						// The device home shows the slot's logo when one loads, and the settings
						// icon is the disabled one in tunnel mode.
						if(getDeviceBitmap(TaskFragment.connectedDeviceId) != null) {
							itemVigil.setVisible(true);
							((ImageView) vigil.findViewById(R.id.imagelogo)).setImageDrawable(getDeviceBitmap(TaskFragment.connectedDeviceId));
						}

						itemSettings.setVisible(true);
						itemSettings.setIcon(isTunnelEnabled() ? R.drawable.ic_settings_menu_dis :R.drawable.ic_settings_menu);
						getSupportActionBar().setSubtitle(Connect.modelName(TaskFragment.deviceData.model));
						getSupportActionBar().setTitle(TaskFragment.dialogTitle);

					}

					// Remaining countdown in ms, shown as whole seconds; for example, a deadline
					// 90500 ms ahead gives 90. The item appears only with a countdown session and
					// time left, and either on the device list or on the device home with
					// backToHome set.
					long duration = deadline - System.currentTimeMillis();
					if ((clientStore != null) && (duration > 0) && (backToHome || (TaskFragment.currentScreen == Screen.DEVICE_LIST))) {

						itemCountdown.setVisible(true);
						MenuItem breakpointObject = menu.findItem(R.id.countdown);
						ReverseChronometer overview = (ReverseChronometer) breakpointObject.getActionView();

						long secondStart = duration / 1000;
						overview.setOverallDuration(secondStart);
						overview.setWarningDuration(0);
						overview.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Tapping the countdown opens CountDownActivity if the session
								// still exists.
								if (clientStore != null) {
									goToCountDown();
								}
							}
						});
						overview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
						overview.setTextColor(Color.WHITE);

						overview.run();
					} else {
						itemCountdown.setVisible(false);
					}
					break;
				case DEVICE_VIDEO_LIST:
					getSupportActionBar().setTitle(R.string.titVideoDeviceList);
					break;
				case NEW_EDIT_DEVICE:
					// Editing shows save; adding shows delete, and shows save only at step 1.
					if (!deviceConfigHolder.isAdding) {
						getSupportActionBar().setTitle(TaskFragment.dialogTitle);
						getSupportActionBar().setSubtitle(R.string.titEdit);
						itemSave.setVisible(true);
					} else {
						itemDelete.setVisible(true);
						getSupportActionBar().setTitle(R.string.titNew);

						if (deviceConfigHolder.addStep == 1) {
							itemSave.setVisible(true);
						}

					}
					break;

					case ZONE_DETAIL:

						// Delete shows for a disabled RF device or any RS485, IP camera or HS485
						// device, on protocol 11, and only for an administrator with noCfg 0 or an
						// installer.
						boolean readyToDeleteZone = ( (selectedDevice.deviceType.equals("rfdev") && selectedDevice.enabled == 0)
								|| (selectedDevice.deviceType.equals("rs485")) || (selectedDevice.deviceType.equals("ipc")) || (selectedDevice.deviceType.equals("hs485")) )

								&& TaskFragment.connection.protoVersion == 11
								&& (TaskFragment.deviceData.getCurrentUser().type.equals("ADM") && (TaskFragment.deviceData.getCurrentUser().noCfg==0)
								|| TaskFragment.deviceData.getCurrentUser().type.equals("INST") );

						itemDelete.setVisible(readyToDeleteZone);
						String numberedDevice = "";
						String actionView = "";
						if (selectedDevice.deviceType.equals("zone")) {
							actionView = getString(R.string.titZone) + " ";
							numberedDevice = actionView + selectedDevice.zoneIndex;
							getSupportActionBar().setSubtitle(numberedDevice);
						} else if (selectedDevice.deviceType.equals("rfdev")) {
							actionView = getString(R.string.rfDevice) + " ";
							numberedDevice = actionView + selectedDevice.zoneIndex;
							getSupportActionBar().setSubtitle(numberedDevice);
						}else if (selectedDevice.deviceType.equals("hs485")) {
							actionView = getString(R.string.hs485Device) + " ";
							numberedDevice = actionView + selectedDevice.zoneIndex;
							getSupportActionBar().setSubtitle(numberedDevice);
						} else if (selectedDevice.deviceType.equals("rs485")) {
							actionView = getString(R.string.rs485Device) + " ";
							numberedDevice = actionView + selectedDevice.zoneIndex;
							getSupportActionBar().setSubtitle(numberedDevice);
						} else if (selectedDevice.deviceType.equals("ipc")) {
							actionView = getString(R.string.barIPCameras) + " ";
							numberedDevice = actionView + selectedDevice.zoneIndex;
							getSupportActionBar().setSubtitle(numberedDevice);
						}
					break;
					case RF_DEVICES:
						getSupportActionBar().setSubtitle(getString(R.string.barRfDevices));

						// && binds tighter than ||, so this reads: protocol 11 and (an
						// administrator with noCfg 0, or an installer).
						boolean readyToAdd = TaskFragment.connection.protoVersion == 11
								&& (TaskFragment.deviceData.getCurrentUser().type.equals("ADM") && (TaskFragment.deviceData.getCurrentUser().noCfg==0)
								|| TaskFragment.deviceData.getCurrentUser().type.equals("INST") );

						if (readyToAdd) {
							itemNew.setVisible(true);
							itemDelete.setVisible(true);
						}
					break;

					case HS485_DEVICES:
							getSupportActionBar().setSubtitle(getString(R.string.barHS485Devices));

							boolean readyToAdd2 = TaskFragment.connection.protoVersion == 11
									&& (TaskFragment.deviceData.getCurrentUser().type.equals("ADM") && (TaskFragment.deviceData.getCurrentUser().noCfg == 0)
									|| TaskFragment.deviceData.getCurrentUser().type.equals("INST"));

							if (readyToAdd2) {
								itemNew.setVisible(true);

							}
							break;

					case RS485_DEVICES:
								getSupportActionBar().setSubtitle(getString(R.string.barRS485Devices));

								boolean readyToAdd3 = TaskFragment.connection.protoVersion == 11
										&& (TaskFragment.deviceData.getCurrentUser().type.equals("ADM") && (TaskFragment.deviceData.getCurrentUser().noCfg == 0)
										|| TaskFragment.deviceData.getCurrentUser().type.equals("INST"));

								if (readyToAdd3) {
									itemNew.setVisible(true);

								}
								break;

					case IP_CAMERAS:

					com.syvoria.proto.PanelConfig.User user = TaskFragment.deviceData.getCurrentUser();
					SharedPreferences sessionPrefs = getSharedPreferences("device_data_" + TaskFragment.connectedDeviceId, Context.MODE_PRIVATE);
					String currentCommunication = sessionPrefs.getString(getString(R.string.keyCommunication), "");
					// Adding IP cameras also needs the connected slot to use Cloud communication
					// and a known user with a type.
					boolean readyToAdd4 = currentCommunication != null && currentCommunication.equals("Cloud") && user != null && user.type != null && TaskFragment.connection.protoVersion == 11
							&& (user.type.equals("ADM") && (user.noCfg == 0) || user.type.equals("INST"));

					if (readyToAdd4) {
						itemNew.setVisible(true);
					}
					getSupportActionBar().setSubtitle(R.string.barIPCameras);
					break;

				// Panel connection
				case CONTROL_PANEL:
						getSupportActionBar().setSubtitle(getString(R.string.barPanel));
					break;
				case PANEL_COMMUNICATOR:
						getSupportActionBar().setSubtitle(getString(R.string.panelCommunicator));
					break;
				case PANEL_GENERAL:
						getSupportActionBar().setSubtitle(getString(R.string.panelGeneral));
					break;
				case PANEL_PARTITIONS:
						getSupportActionBar().setSubtitle(getString(R.string.panelPartitions));
					break;
				case PANEL_USERS:
					getSupportActionBar().setSubtitle(getString(R.string.panelUsers));
					break;
				case PANEL_USER_DETAIL:
					if(TaskFragment.connection.protoVersion == 11) {
						getSupportActionBar().setSubtitle(userDetailFragment.user.user);
					} else {
						getSupportActionBar().setSubtitle(userDetailFragment.user.desc);
					}
					break;
				case PANEL_EVENT_DETAIL:

					getSupportActionBar().setSubtitle(TaskFragment.deviceData.getEventFromIndex(eventDetailFragment.eventIndex).desc);

					break;
				case EVENT_CATEGORY_LIST:
					getSupportActionBar().setSubtitle(R.string.panelEvents);
					break;

				// Cloud connection
				//
				// Video
				//
				case VIDEO_ACCOUNT_LIST:
					getSupportActionBar().setTitle(R.string.video_systems_list);
					itemNew.setVisible(true);
					itemRefresh.setVisible(true);
					break;
				case VIDEO_TIME_SETTINGS:
				case ALARM_TIME_SETTINGS:
					getSupportActionBar().setSubtitle(R.string.titTimeSettings);
					break;
				case CHANNEL_LIST_NAME_VIDEO:
					getSupportActionBar().setSubtitle(R.string.titChannelNames);
					break;
				case TIME_ZONE_LIST:
					getSupportActionBar().setSubtitle(getString(R.string.titTimezone));
					break;
				case INSTALLATIONS_LIST:
					getSupportActionBar().setTitle(R.string.titInstallationsList);
					// Reads the selected installer account, so selectedIndex must be valid on this
					// screen.
					String itemTitle = getString(R.string.video_setup_installer) + ": " + TaskFragment.cloudRequester.accounts.get(TaskFragment.cloudRequester.selectedIndex).email;
					getSupportActionBar().setSubtitle(itemTitle);
					itemRefresh.setVisible(true);
					break;

				case QUICK_ACTION:
					getSupportActionBar().setSubtitle(R.string.homeQuickAction);

					break;

				case TIOC_VIDEO_LIST:
					getSupportActionBar().setSubtitle(getString(R.string.addTiocZone) + " " + TaskFragment.cloudRequester.accounts.get(cloudFragment.selectedAccount).email);
					break;
				case TIOC_ADD:
					getSupportActionBar().setSubtitle(R.string.setTiocZone);
					break;
				case ZONE_DEVICE_VIDEO_LIST:
					getSupportActionBar().setTitle(R.string.titVideoDeviceList);
					getSupportActionBar().setSubtitle(TaskFragment.cloudRequester.accounts.get(playbackFragment.selectedAccount).email);
					break;
				case VIDEO_LIVE:
					getSupportActionBar().setTitle(TaskFragment.tempPath);
					getSupportActionBar().setSubtitle(R.string.barVideoL);
					itemVPlayback.setVisible(true);
					break;
				case VIDEO_PLAYBACK:
					getSupportActionBar().setTitle(TaskFragment.tempPath);
					itemVLive.setVisible(true);
					getSupportActionBar().setSubtitle(R.string.video_playback);
					break;
				// Form
				case NEW_EDIT_VIDEO_DEVICE:
					getSupportActionBar().setTitle(TaskFragment.tempPath);
					getSupportActionBar().setSubtitle(R.string.titVideoEdit);
					break;

				// Devices list
				case VIDEO_LIST_INST:
					getSupportActionBar().setTitle(R.string.titVideoDeviceList);
					itemNew.setVisible(true);

					itemTitle = getString(R.string.video_setup_installer) + ": " + TaskFragment.cloudRequester.accounts.get(TaskFragment.cloudRequester.selectedIndex).email;
					getSupportActionBar().setSubtitle(itemTitle);

					break;
				case UPGRADE_VIDEO_DEVICE:
					getSupportActionBar().setSubtitle(R.string.tv_upgrade_title);
					break;
				// Video settings
				case VIDEO_SETTINGS:
					getSupportActionBar().setTitle(R.string.video_settings);
					break;

				case PHONE_LIST:
					getSupportActionBar().setTitle(R.string.phone_video_list);
					break;
				case ABOUT:
					getSupportActionBar().setTitle(R.string.aboutTitle);
					break;

				// Recipents list
				case COMM_RECIPIENTS:
					getSupportActionBar().setSubtitle(getString(R.string.commDest));
					break;
				case COMM_RECIPIENT_DETAIL:
					getSupportActionBar().setSubtitle(deviceActionFragment.recipient.name);
					itemDelete.setVisible(true);
					break;

				case COMM_GSM:
					getSupportActionBar().setSubtitle(R.string.barGsm);
					break;

				case COMM_SURVEILLANCE:
					case COMM_SURV_STATUS:
					getSupportActionBar().setSubtitle(R.string.commSurv);
					break;
				case COMM_LAN:
					getSupportActionBar().setSubtitle(R.string.commLAN);
					break;
				case COMM_WIFI:
					case COMM_WIFI_SELECT:
					getSupportActionBar().setSubtitle(R.string.commWIFI);
					break;
				case COMM_CLOUD:
					getSupportActionBar().setSubtitle(R.string.commCloud);
					break;
				case HIS_EVENT:
					String nameTitle = "Area ?";
					// deviceLabel "all" or "C", and "S" or "system", pick fixed titles. A number
					// picks that partition's description, or an empty title when no such partition
					// exists. Any other text keeps "Area ?".
					switch (TaskFragment.deviceLabel) {
						case "all":
						case "C":
							nameTitle = getString(R.string.barHistoryL) + " - " + getString(R.string.history_complete);
							break;
						case "S":
						case "system":
							nameTitle = getString(R.string.barHistoryL) + " - " + getString(R.string.history_system);
							break;
						default:
							try {
								com.syvoria.proto.PanelConfig.Partition currentDivision = TaskFragment.deviceData.getPartitionFromIndex(Integer.parseInt(TaskFragment.deviceLabel));
								if (currentDivision != null) nameTitle = getString(R.string.barHistoryL) + " - " + currentDivision.desc;
								else nameTitle = "";
							} catch (NumberFormatException exception) {
								// not a partition index: keep the default title
							}
					}
					getSupportActionBar().setSubtitle(nameTitle);
					break;
				case PARTITION_DETAIL:
					getSupportActionBar().setSubtitle(getString(R.string.txtArea) + " " + partitionDetailFragment.partitionIndex);
					break;
			}
		} else {
			// PANEL_EVENTS: the subtitle follows the event category of the list, and the events
			// menu starts with the numbers filter checked.
			com.syvoria.proto.PanelConfig.EventGroup eventCategory = eventsListFragment.eventCategory;

			switch(eventCategory) {
				// Addressed to Panel Events
				case SYSTEM_EMERG:
					getSupportActionBar().setSubtitle(R.string.catSystemEmerg);
					break;
				case ALARM_AREAS:
					getSupportActionBar().setSubtitle(R.string.catAlarmAreas);
					break;
				case ARMING_AREAS:
					getSupportActionBar().setSubtitle(R.string.catArmingAreas);
					break;
				case OTHER_EVENTS_AREAS:
					getSupportActionBar().setSubtitle(R.string.catOtherEventsAreas);
					break;
				case EVENT_PROG:
					getSupportActionBar().setSubtitle(R.string.cmdEvProg);
					break;
			}
			inflater.inflate(R.menu.menu_events, menu);
			menu.setGroupVisible(R.id.mnu_text_group, true);
			menu.setGroupCheckable(R.id.mnu_text_group, true, true);
			menu.findItem(R.id.action_numbers).setChecked(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

    private boolean isPaused;
    public MemAlarmAreaFragment memAlarmSelector;

    
    
    // Tears down in a fixed order. Callbacks on mqttHelper are cleared before the connection is
    // stopped, so no late callback reaches a dying activity. The device is disconnected before its
    // thread is stopped. mqttHelper is closed only after that. EventBus and the alarm are
    // released before super.onDestroy().
    @Override
    public void onDestroy() {
        hideProgress();
        // Both connectionManager and mqttHelper may still be null if the activity is destroyed
        // early.
        if( connectionManager  != null && connectionManager.mqttHelper != null )
            connectionManager.mqttHelper.setCallback(null);

        if( mainHandler != null && exitRunnable != null )
            mainHandler.removeCallbacks(exitRunnable);
        if( mainHandler != null )
            mainHandler.removeCallbacks(configRequestRunnable);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Each receiver is handled in its own try so the rest of the teardown still
        // runs.
        try {
            if (appBackgroundReceiver != null) {
                unregisterReceiver(appBackgroundReceiver);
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
            // This receiver was registered with LocalBroadcastManager, so it is unregistered there
            // too.
            if (newNotificationReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(newNotificationReceiver);
                newNotificationReceiver = null;
            }
        }
        catch (IllegalArgumentException e){
            String tag = "MainActivity onDestroy newNotificationReceiver";
            String msg =e.getLocalizedMessage();
        }

        if( connectionManager  != null ) {
            connectionManager.disconnectDevice2(TaskFragment.connectedDeviceId);
            connectionManager.stopConnectionThread();
        }

        if( connectionManager != null && connectionManager.mqttHelper != null )
            connectionManager.mqttHelper.close();

        if( EventBus.getDefault().isRegistered(this) )
            EventBus.getDefault().unregister(this);

        if( alarmManager != null && alarmIntent != null )
            alarmManager.cancel(alarmIntent);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BaseEvent baseEvent) {
        // Only CommonEvent is handled, and its code picks the action.
        if (baseEvent instanceof CommonEvent) {
            String tag ="mainact onMessageEvent";
            String msg ="CommonEvent code="+baseEvent.getCode();
            final CommonEvent commonEvent = (CommonEvent)baseEvent;
            String code = baseEvent.getCode();
            if (CommonEvent.DEVICE_ADD_SUCCESS_ACTION.equals(code)) {
                // After a device is added, the device list is reloaded behind a progress dialog.
                this.showDefaultProgress();
                TaskFragment.cloudRequester.loadDeviceList();
            }

            if( CommonEvent.DEVICE_SN_ALARM.equals( code )) {
                String sn = commonEvent.getBundle().getString("sn_alarm");

                tag ="Mainactivity onMessageEvent";
                msg =CommonEvent.DEVICE_SN_ALARM+" sn="+sn;

                // A scanned serial number starts cloud registration; an empty one opens manual
                // input instead.
                if( sn.length() > 0 ) {
                    cloudRequestHelper.registerDevice(sn);
                    this.showDefaultProgress();
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isDahua",false);
                    changeFragment(Screen.QR_MANUAL_INPUT, bundle);
                }
            }

            if( CommonEvent.DEVICE_GET_MODEL.equals( code )) {
                String modelCode = commonEvent.getBundle().getString("device_model_name_param");
                Bundle bundle = new Bundle();
                // Answers a model-name query with DEVICE_GET_MODEL_RES carrying the name for the
                // code.
                bundle.putString("device_model_name_param", TaskFragment.cloudRequester.getDeviceModelName(modelCode));
                CommonEvent event = new CommonEvent(CommonEvent.DEVICE_GET_MODEL_RES);
                event.setBundle(bundle);
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tag ="onNewIntent";

        String msg ="log manageIntent getActiveNotificationsNumber()="+getActiveNotificationsNumber();

        // count is the number of non-null extras and profile is the "profile" extra, 0 when
        // absent. Below, an intent with exactly one non-null extra and profile 0 does not by
        // itself count as a tap.
        int profile = -1,count = 0;
        Bundle bundle = intent.getExtras();
        if(bundle != null){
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
        // While resent notifications are outstanding, each intent is handled as untouched and
        // counted down; after the last one, checkAutoConnect runs the startup connection.
        if( activeNotificationsNumber > 0){
            manageIntent(intent,false);
            activeNotificationsNumber--;
            if( activeNotificationsNumber == 0)
                checkAutoConnect();
        }else if( (intent.getExtras() != null && ( count != 1 || profile != 0)) || getActiveNotificationsNumber() <= 0 || idPerSharedPref != -1){
            if (manageIntent(intent, true)) {
                goToCountDown();
            }
        } else {
            scanActiveNotifications();
        }

        String action = intent.getAction();
        // reload_list makes the next showHomeFragment refresh the list and logs in again with the
        // stored cloud credentials.
        if( action != null && action.equals("reload_list") ){
            pendingRefresh = true;
            connectWithStoredCredentials();
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // screens are matched by their position in Screen
        switch( item.getItemId() ) {
            // The four filter items check themselves and pass their id to the events list.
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
                // Save uses the same checks as Back, so it leaves the screen only when the data
                // validates or has been saved.
                switch( TaskFragment.currentScreen ){
                    case NEW_EDIT_DEVICE:
                        if( checkAndSaveDevice(false) ) {
                            super.onBackPressed();
                        }
                        break;
                    case ADD_HOME_SMS_BUTTON:
                        // The save goes through smsFragment, not the add fragment itself, and
                        // only after the fragment validates.
                        if( addHomeSmsButtonFragment != null && addHomeSmsButtonFragment.isReady() ) {
                            smsFragment.saveHomeButton();
                            super.onBackPressed();
                        }
                        break;
                    case ADD_OUT_SMS_BUTTON:
                        if( addOutSmsButtonFragment != null && addOutSmsButtonFragment.isReady() ) {
                            smsFragment.saveOutButton();
                            super.onBackPressed();
                        }
                        break;
                    case ADD_PHOTO_BUTTON:
                        AddPhoneButtonFragment fragment = addPhotoButtonFragment;
                        if(fragment != null && fragment.validateInputs()) {
                            smsFragment.savePhotoButton();
                            super.onBackPressed();
                        }
                        break;
                }
                break;
            case R.id.action_delete:
                switch( TaskFragment.currentScreen ){
                    case NEW_EDIT_DEVICE:
                        // Deleting on the device form clears the slot file and leaves without
                        // checkAndSaveDevice; mode 0 is MODE_PRIVATE.
                        getSharedPreferences("device_data_"+TaskFragment.connectedDeviceId, 0)
                                .edit()
                                .clear()
                                .commit();
                        super.onBackPressed();
                        break;
                    case ADD_PHOTO_BUTTON:
                    case ADD_HOME_SMS_BUTTON:
                    case ADD_OUT_SMS_BUTTON:
                        super.onBackPressed();
                        break;
                    case ZONE_DETAIL:
                        if( checkConnected() ) {
                            DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // RF devices are detached; other kinds are removed.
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
                    case RF_DEVICES:
                        if( checkConnected() ) {
                            // On the RF list, remove is sent with index 0, which sendProtoCommand
                            // does not set for an RF remove.
                            onDeviceAction("rfdev", 0, "remove");
                        }
                        break;
                    case COMM_RECIPIENT_DETAIL:{
                        if( deviceActionFragment != null )
                            deviceActionFragment.confirmDelete();
                    }
                    break;
                }
                break;
            case R.id.action_new:
                switch( TaskFragment.currentScreen ){
                    case HOME_SMS:
                        if( smsFragment != null ) {
                            // The listed models have three pages (home, out and photo buttons);
                            // other models have two (home and photo). retryCount -1 marks the new
                            // button for the add screen and its menu.
                            if( !TaskFragment.deviceModel.equals("Unica")
                                    && !TaskFragment.deviceModel.equals("Dogma")
                                    && !TaskFragment.deviceModel.equals("Icon")
                                    && !TaskFragment.deviceModel.equals("Icon488")
                                    && !TaskFragment.deviceModel.equals("VEGA/HUB")
                                    && !TaskFragment.deviceModel.equals("SELENE") ) {
                                switch( smsFragment.pager.getCurrentItem() ) {
                                    case 0:
                                        TaskFragment.videoMapper = new HomeButton();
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
                                switch( smsFragment.pager.getCurrentItem() ) {
                                    case 0:
                                        TaskFragment.videoMapper = new HomeButton();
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
                    case ZONE_DEVICE_VIDEO_LIST:
                        handleVideoAccountClick(playbackFragment.selectedAccount);
                        break;
                    case VIDEO_ACCOUNT_LIST:
                        SettingsFragment.showAccountRoleDialog(this, keymasterClient);
                        break;
                    case RS485_DEVICES:
                        if( checkConnected() ) {
                            onDeviceAction("rs485", 0, "add");
                        }
                        break;
                    case HS485_DEVICES:
                        if( checkConnected() ){
                            onDeviceAction("hs485", 0, "add");
                        }
                        break;
                    case RF_DEVICES:
                        if( checkConnected() ){
                            onDeviceAction("rfdev", 0, "add");
                        }
                        break;
                    case DEVICE_LIST:
                    case VIDEO_LIST_INST:
                    case EMPTY:
                        // 1000 is the number of slot files, so at that count no new device can be
                        // added.
                        if( TaskFragment.eventList.size() != 1000 )
                            refreshDeviceList();
                        else
                            Toast.makeText(this, R.string.maxDeviceNum, Toast.LENGTH_SHORT).show();
                        break;
                    case IP_CAMERAS:
                        if( checkConnected() ) {
                            if (!TaskFragment.cloudRequester.hasOkAccount()) {
                                Toast.makeText(this, R.string.need_setup_account_video, Toast.LENGTH_SHORT).show();
                            } else {
                                // Panels allow 4 IP cameras, or 8 for model IC488; at the limit a
                                // full toast is shown.
                                int maxCamNum = 4;
                                if (TaskFragment.deviceData.model.equals("IC488"))
                                    maxCamNum = 8;

                                if (TaskFragment.deviceData.ipc.size() != maxCamNum) {
                                    // Binding a video account requires that no installer account
                                    // is selected. With no bound account the picker opens. A bound
                                    // account not known here can be reset after confirmation,
                                    // which clears the configuration, uploads it and opens the
                                    // picker. A known account opens its camera list.
                                    if (TaskFragment.cloudRequester.selectedIndex == -1) {
                                        if (TaskFragment.videoConfig.master_video_account == null || TaskFragment.videoConfig.master_video_account.length() == 0)
                                            this.showAccountVideoDialog();
                                        else {
                                            if(!TaskFragment.cloudRequester.hasAccount(TaskFragment.videoConfig.master_video_account)) {
                                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                                                builder.setMessage(R.string.video_account_differ);
                                                builder.setPositiveButton(R.string.new_config_ok_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        TaskFragment.initVideoConfig();
                                                        MainActivity.this.uploadCloudConfig(TaskFragment.connectedDeviceId);
                                                        MainActivity.this.showAccountVideoDialog();
                                                    }
                                                });
                                                builder.setNegativeButton(R.string.cancel, null);
                                                androidx.appcompat.app.AlertDialog alert = builder.create();
                                                alert.show();
                                            }else
                                                this.openTiocVideoList();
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
                if( TaskFragment.currentScreen == Screen.VIDEO_ACCOUNT_LIST ){
                    // On the accounts list, a refresh starts a new selection and verifies the
                    // first account. Elsewhere, it verifies the selected account again with
                    // pendingState -3.
                    TaskFragment.cloudRequester.selectingNew = true;
                    TaskFragment.cloudRequester.pendingRemoval.clear();
                    TaskFragment.cloudRequester.pendingState = 0;
                    if( this.onItemLongClick( 0 ) )
                        this.showDefaultProgress();
                }
                else{
                    TaskFragment.cloudRequester.pendingState = -3;
                    this.onItemLongClick( TaskFragment.cloudRequester.selectedIndex );
                }
                break;
            case R.id.action_video_live:
                Bundle bndl = new Bundle();
                bndl.putBoolean("add_backstack", false);
                changeFragment(Screen.VIDEO_LIVE, bndl);
                break;
            case R.id.action_video_playback:

                // Playback starts from the live fragment's launch arguments, so it shows the same
                // device.
                Bundle bundle = leftFragment.getLaunchArgs();
                bundle.putBoolean("add_backstack", false);
                changeFragment(Screen.VIDEO_PLAYBACK, bundle);
                break;
            case R.id.action_settings:
                // Protocol 11 panels download their configuration first. NONE sends "send_cfg",
                // stops any earlier repeat and starts configRequestRunnable after 10 s. While
                // waiting, a toast asks the user to wait. REQUESTED, or any other protocol, opens
                // the SYSTEM screen.
                if( TaskFragment.connection.protoVersion == 11 && configDownloadState == RequestState.NONE ){
                    configDownloadState = RequestState.REQUESTING;
                    SystemConfig config = new SystemConfig();
                    config.cmd = "send_cfg";
                    Connect.createAndSendJson( config, this, true );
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
        // Request 112 is the notification permission; a denial is accepted without any action.
        switch (requestCode) {
            case 112:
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

    @Override
    public void removeOnActivityResultListener(final IActivityResultDispatch.OnActivityResultListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            activityResultListeners.remove(listener);
        }
    }

    // The fragments' listener interfaces name their callbacks otherwise; each one calls the method
    // above that does that work.

    @Override
    public void navigate(Screen screen, Bundle args) {
        // Navigation callbacks share changeFragment's back-stack rules, including the skip when a
        // list screen is already current.
        changeFragment(screen, args);
    }

    @Override
    public void navigateTo(Screen screen, Bundle args) {
        changeFragment(screen, args);
    }

    @Override
    public void openScreen(Screen screen, Bundle args) {
        changeFragment(screen, args);
    }

    @Override
    public void showScreen(Screen screen, Bundle args) {
        changeFragment(screen, args);
    }

    @Override
    public void openPanel(Screen screen, Bundle args) {
        changeFragment(screen, args);
    }

    @Override
    public void onNavigate(Screen screen, Bundle args) {
        changeFragment(screen, args);
    }

    @Override
    public void onAction(Screen screen, Bundle args) {
        changeFragment(screen, args);
    }

    @Override
    public void changeState(Screen screen, Bundle args) {
        changeFragment(screen, args);
    }

    @Override
    public void onPhotoAction(Screen screen, Bundle args) {
        changeFragment(screen, args);
    }

    @Override
    public void onPanelSelected(Screen screen, Bundle args) {
        changeFragment(screen, args);
    }

    @Override
    public void onVideoListAction(Screen screen, Bundle args) {
        changeFragment(screen, args);
    }

    @Override
    public void showMessage(String message) {
        // All message callbacks end in closeProgressAndToast, so each also hides the progress
        // dialog, and an empty message only hides it.
        closeProgressAndToast(message);
    }

    @Override
    public void showError(String message) {
        closeProgressAndToast(message);
    }

    @Override
    public void setMessage(String message) {
        closeProgressAndToast(message);
    }

    @Override
    public void setStatus(String message) {
        closeProgressAndToast(message);
    }

    @Override
    public void showStatus(String message) {
        closeProgressAndToast(message);
    }

    @Override
    public void showStatusMessage(String message) {
        closeProgressAndToast(message);
    }

    @Override
    public void setErrorMessage(String message) {
        closeProgressAndToast(message);
    }

    @Override
    public void onApnStatusMessage(String message) {
        closeProgressAndToast(message);
    }

    @Override
    public void onCloudStatusMessage(String message) {
        closeProgressAndToast(message);
    }

    @Override
    public void onGsmMessage(String message) {
        closeProgressAndToast(message);
    }

    @Override
    public void showMessage(String message, int style, boolean cancelable) {
        // This overload with a style shows a progress dialog rather than a snackbar.
        showProgress(message, style, cancelable);
    }

    @Override
    public void showProgress() {
        // These start-of-work callbacks show the default dialog without text.
        showDefaultProgress();
    }

    @Override
    public void showLoading() {
        showDefaultProgress();
    }

    @Override
    public void startCommand() {
        showDefaultProgress();
    }

    @Override
    public void onRequestStarted() {
        showDefaultProgress();
    }

    @Override
    public void onListReset() {
        // A list reset only hides the progress dialog.
        hideProgress();
    }

    @Override
    public void startCommand(String message, int timeout, boolean cancelable, long delay, TimeoutProgressDialog.TimeoutListener listener) {
        // These two arm a timeout: the listener fires after delay unless hideProgress clears it
        // first.
        showProgressWithCallback(message, timeout, cancelable, delay, listener);
    }

    @Override
    public void waitForResponse(String message, int timeout, boolean cancelable, long delay, TimeoutProgressDialog.TimeoutListener listener) {
        showProgressWithCallback(message, timeout, cancelable, delay, listener);
    }

    @Override
    public void showConfirmBox(String message, int theme, boolean indeterminate, TimeoutProgressDialog.CancelListener listener) {
        showProgressWithCancel(message, theme, indeterminate, listener);
    }

    @Override
    public void updateProgress(String message, int theme, boolean indeterminate, BitmapDrawable image, String title) {
        // Progress with an image cancels through timeoutListener, not a listener from the caller.
        showProgressWithImage(message, theme, indeterminate, image, title);
    }

    @Override
    public void saveDevice(int index) {
        // Saving a device and the next setup step both upload the current video configuration for
        // the given slot.
        uploadCloudConfig(index);
    }

    @Override
    public void onNextStep(int index) {
        uploadCloudConfig(index);
    }

    @Override
    public void registerCloud(String otp, String user, String password) {
        registerToCloud(otp, user, password);
    }

    @Override
    public void onResult(String json, String accountId, String instanceId, int statusCode, String error) {
        // Key service replies take the same path as onKeymasterResponse.
        onKeymasterResponse(json, accountId, instanceId, statusCode, error);
    }

    @Override
    public void openSection(int page) {
        // Back runs before the page changes.
        selectPage(page);
    }

    @Override
    public boolean isConnected() {
        // Only isConnected counts; the cloud and direct connecting states give false.
        return getConnectionState() == ConnectionState.isConnected;
    }

    @Override
    public ConnectionState getConnectState() {
        return getConnectionState();
    }

    @Override
    public void onError() {
        // An error only marks the connection as not connected.
        onNotConnected();
    }

    @Override
    public void onDeviceRemoved(int index) {
        removeCloudDevice(index);
    }

    @Override
    public void onOtpRequested(int index) {
        startCloudRegistration(index);
    }

    @Override
    public boolean fetchAccounts(int index) {
        // Returns whether a verification request was sent.
        return onItemLongClick(index);
    }

    @Override
    public void resetSetup() {
        refreshSettingsAccounts();
    }

    @Override
    public void reloadAccounts() {
        refreshAccountsView();
    }

    @Override
    public void setTitle(String title) {
        // The cast selects Activity.setTitle(CharSequence); without it this call would call
        // itself.
        setTitle((CharSequence) title);
    }

    // Photo cameras are the only items counted here, for the manage button and the photo entry.
    @Override
    public int getPendingCount() {
        return countCameras();
    }

    @Override
    public int getPhotoCount() {
        // The same count as getPendingCount.
        return countCameras();
    }

    // The activity keeps its state in TaskFragment's static fields, so HomeFragment's save needs
    // nothing more from it.
    @Override
    public void saveState() {
    }

    // Actions on the panel need a live connection; without one the user is told so.
    @Override
    public boolean isSelectable() {
        return checkConnected();
    }

    @Override
    public boolean canControl() {
        return checkConnected();
    }

    @Override
    public boolean isMotorSelectable() {
        return checkConnected();
    }

    @Override
    public boolean isListEnabled() {
        return checkConnected();
    }

    @Override
    public boolean isInteractive() {
        return checkConnected();
    }

    @Override
    public boolean isEditable() {
        return checkConnected();
    }

    @Override
    public boolean isAdminUser() {
        // Only the connection is checked here; no user role is read.
        return checkConnected();
    }

    @Override
    public boolean canOpenDetail() {
        return checkConnected();
    }

    @Override
    public boolean canOpenZones() {
        return checkConnected();
    }

    @Override
    public boolean canCapture() {
        return checkConnected();
    }

    @Override
    public boolean canRequestPhoto() {
        return checkConnected();
    }

    @Override
    public boolean canLoadMore() {
        return checkConnected();
    }

    @Override
    public boolean isAuthorized() {
        return checkConnected();
    }

    @Override
    public boolean confirmForceIns() {
        // Force arming is allowed only with a live connection, with the same toast when there is
        // none.
        return checkConnected();
    }

    // A fragment's data changed: the options menu depends on it.
    @Override
    public void onZonesChanged() {
        refreshRfDev();
    }

    @Override
    public void refreshZones() {
        refreshRfDev();
    }

    @Override
    public void onListChanged() {
        refreshRfDev();
    }

    @Override
    public void onDataChanged() {
        refreshRfDev();
    }

    @Override
    public void onRecipientsChanged() {
        refreshRfDev();
    }

    @Override
    public void onRecipientUpdated() {
        refreshRfDev();
    }

    @Override
    public void onZoneListChanged() {
        refreshRfDev();
    }

    @Override
    public void onAreaSelectionChanged() {
        refreshRfDev();
    }

    @Override
    public void onMemAlarmCancelled() {
        refreshRfDev();
    }

    @Override
    public void refreshUser() {
        refreshRfDev();
    }

    @Override
    public void reloadEvent() {
        refreshRfDev();
    }

    @Override
    public void refreshList() {
        refreshRfDev();
    }

    @Override
    public void onPhotoReset() {
        refreshRfDev();
    }

    @Override
    public void onItemTapped() {
        refreshRfDev();
    }

    @Override
    public void onEmptyClick() {
        refreshRfDev();
    }
}
