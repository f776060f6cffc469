package com.syvoria.unica;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.mm.android.deviceaddmodule.mobilecommon.base.IActivityResultDispatch;
import com.syvoria.common.NetworkUtils;
import com.syvoria.common.SlidingTabLayout;
import com.syvoria.common.SnackbarToast;
import com.syvoria.common.TimeoutProgressDialog;
import com.syvoria.proto.CloudResponse;
import events.EventDispatcher;
import json.JsonHelper;
import app.livemedia.MediaPlayOnlineFragment;
import app.livemedia.PlaybackFragment;
import receiver.ReceiverHolder;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements HomeFragment.HomeEventListener,
    QrInfoFragment.OnQrInfoEventListener, SystemFragment.SystemListener,
    SmsFragment.OnSmsActionListener, SettingsFragment.OnSetupListener, 
    NewEditDeviceFragment.OnDeviceEventListener, DeviceListFragment.DeviceListCallbacks, 
    AnomaliesFragment.OnAnomaliesEventListener, MemAlarmListFragment.OnMemAlarmEventListener,
        MemAlarmAreaFragment.OnMemAlarmAreaEventListener,InfoAlarmedZoneFragment.OnInfoAlEventListener,
        HistoryListFragment.HistoryListener, ForceInsFragment.OnForceInsEventListener,
        AddPhoneButtonFragment.AddPhoneButtonListener,AddHomeSmsButtonFragment.AddHomeSmsListener,
        AddOutSmsButtonFragment.AddOutSmsListener, PhotoFragment.OnPhotoListener,
        TaskFragment.TaskCallbacks, UserDetailFragment.UserDetailListener, MqttHelper.MqttListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks, OutputListFragment.OnOutputListListener,
        ScenariosFragment.OnScenariosListListener, EventProgListFragment.EventProgListListener,
        MotorListFragment.OnMotorListListener, SmokeGenListFragment.OnSmokeGenListListener,
        QuickActionFragment.OnManageListener, ZonesFragment.OnZonesListListener,
        PhotoListFragment.OnPhotoListListener, DeviceVideoListFragment.OnDeviceVideoListListener,
        NewEditVideoFragment.OnNewEditDeviceListener, PhoneListFragment.OnPhoneListListener,
        IActivityResultDispatch, KeymasterClient.KeymasterCallback, CloudDeviceService.CloudResponseListener,
        DeviceUpdateFragment.OnNewEditDeviceListener, TimeSettingsFragment.OnNewEditDeviceListener, TimezoneListFragment.OnTimezoneSelectedListener
        , ChannelNameEditFragment.OnNewEditDeviceListener, InstallationsListFragment.OnInstallationsListListener,
        ZoneDetailFragment.DetailListener, AccountListFragment.AccountListListener, ControlPanelFragment.OnControlPanelFragmentListener,
        PanelCommunicatorFragment.OnPanelCommunicatorEventListener, PanelGeneralFragment.PanelGeneralListener, PanelPartitionsFragment.OnPanelPartitionsListener,
        TimeSettingsAlarmFragment.OnTimeSettingsAlarmListener, PartitionDetailFragment.OnPartitionDetailEventListener,
        CommCloudFragment.OnCommCloudEventListener, CommWifiFragment.OnCommWifiEventListener, LanSettingsFragment.LanSettingsListener,
        ZoneListFragment.ZoneListListener, AlarmFragment.AlarmListener, Hs485ZoneListFragment.OnHs485ListListener, CommSurveillanceFragment.OnCommSurveillanceEventListener,
        RecipientDetailFragment.RecipientDetailListener, RecipientsListFragment.RecipientsListener, EventDetailFragment.OnEventDetailEventListener, EventsListFragment.EventsListListener,
        EventCategoryFragment.EventCategoryListener, UsersListFragment.OnUsersListEventListener, CommGsmFragment.OnCommGsmEventListener, TiocDeviceListFragment.OnDeviceVideoListListener, TiocAddFragment.OnTiocAddListener,
        IpCameraListFragment.IpCameraListListener, CommSurvStatusFragment.CommSurvStatusListener {

    public DeviceListFragment homeFragment;
    public DeviceListFragment backupHomeFragment;
    public PhotoFragment mainFragment;
    public TaskFragment connectionManager;

    private SmsFragment alarmController; 
    private SystemFragment dialogHelper;
    public InfoAlarmedZoneFragment cameraHelper;
    public AlarmFragment accountHelper;
    private QrInfoFragment cameraFragment2;

    private QuickActionFragment mediaFragment;
    private PanelPartitionsFragment drawerFragment;
    private MediaPlayOnlineFragment leftFragment;
    private PlaybackFragment mediaPlayBackFragment;

    public DeviceVideoListFragment playbackFragment;
    public TiocDeviceListFragment cloudFragment;

    public HomeFragment pagerFragment;

    public NewEditDeviceFragment deviceConfigHolder;

    public AddPhoneButtonFragment addPhoneButtonFragment;

    public AddHomeSmsButtonFragment addHomeSmsButtonFragment;
    public AddOutSmsButtonFragment addOutSmsButtonFragment;

    public OutputListFragment cameraList;
    public IpCameraListFragment ipCameraListFragment;

    public ZoneListFragment mapFragment;
    public LanSettingsFragment alarmFragment2;
    public CommGsmFragment gsmFragment;
    public CommWifiFragment commWifiFragment;
    public CommSurveillanceFragment commSurveillanceFragment;

    private SharedPreferences prefs;
    private int idPerSharedPref, deviceIndex, startupMode;
    private boolean pendingRefresh, autoLoginEnabled, comeFromLoginPage, initialized, backToHome;
    private PhoneListFragment cloudHelper;
    private SessionInfo clientStore;
    private NavigationDrawerFragment navigationDrawer;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private KeymasterClient configLoader;
    private AccountHolder accountHolder;
    public RequestState configDownloadState;
    private boolean configPending;
    private TimeoutProgressDialog commonConfig;
    private BroadcastReceiver newNotificationReceiver;
    private BroadcastReceiver appBackgroundReceiver;
    private ReceiverHolder appCloseReceiver;
    private Handler mainHandler;

    public boolean lanConfirmPending;


    CloudDeviceService cloudRequestHelper;


    Runnable exitRunnable = new Runnable() {
        // Same teardown as the app-close receiver: disconnect the current device, end the
        // application controller, then finish. The runnable removes any queued copy of itself
        // first so it runs once.
        @Override
        public void run() {
            mainHandler.removeCallbacks(this);
            connectionManager.disconnectDevice2( TaskFragment.connectedDeviceId );
            AppController.getInstance().onTerminate();
            MainActivity.this.finish();
        }
    };

    // Returns true only when the cached remote config names a master video account that appears in
    // the loaded account list with a non-null status. An empty or unparsable cache, or a missing
    // cfg_file, gives false.
    boolean hasMasterVideoAccount() {
        SharedPreferences preferences = getSharedPreferences("device_data_" + deviceIndex, Context.MODE_PRIVATE);
        String jsonList = preferences.getString("remote_config_cache", "");
        new StringBuilder().append("getCameraFromCache jsonList=").append(jsonList);
        JsonHelper jsonHelper = new JsonHelper();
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

    @Override
    public void onKeymasterResponse(String json, String accountId, String instanceId, int statusCode, String error) {
        new StringBuilder().append("Mainactivity keymasterResponse!! json=").append(json).append("error=").append(error);
        KeymasterClient.handleKeymasterResponse(configLoader, json, accountId, instanceId, statusCode, this, "", error);
    }

    public void showHomeFragment() {
        // The progress indicator stays up while a cloud or direct connection is still in progress,
        // so the home list does not hide it mid-connect.
        if (getConnectionState()!= ConnectState.isCloudConnecting && getConnectionState()!=ConnectState.isConnecting)
            hideProgress();

        // A pending refresh reuses the attached list fragment instead of replacing it; the flag is
        // cleared so the next call does a full replace. This branch assumes homeFragment is
        // already set.
        if (pendingRefresh) {
            homeFragment.refreshList();
            pendingRefresh = false;
        }
        else {
            // A freshly built list means no device is selected, so the shared connected-device id
            // is reset to -1.
            if (homeFragment == null) {
                homeFragment = new DeviceListFragment();
                TaskFragment.connectedDeviceId = -1;
            }
            try {
                FragmentTransaction transaction = getSupportFragmentManager().p();


                // The replace is added only when the container view exists, but the transaction is
                // committed either way. Any exception here, such as committing after the state is
                // saved, is swallowed, and the screen is left unchanged.
                if (findViewById(R.id.fragment_container) != null) {
                    TaskFragment.busyFlag = false;
                    homeFragment.setHasOptionsMenu(true);
                    transaction.c(R.id.fragment_container, homeFragment, "hlFragment");
                }
                transaction.i();
                getSupportFragmentManager().g0();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public void addOnActivityResultListener(IActivityResultDispatch.OnActivityResultListener listener) {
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
        // Listeners are called under a lock on the list. A listener that registers another
        // listener during the loop changes the list while it is being iterated.
        if (activityResultListeners == null) {
            return;
        }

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
        int index = getSupportFragmentManager().r0();
        new StringBuilder().append("mainact onBackPressed getBackStackEntryCount=").append(index);

        // case labels are Screen ordinals
        int activity = TaskFragment.currentScreen.ordinal();
        // Each screen decides whether Back leaves it, moves to a tab, asks to discard edits, or
        // saves first. Reordering the Screen enum changes which branch runs.
        switch (activity){
            case 3:
            case 50:
                navigationDrawer.selectItem(0);
                break;
            case 1:
                // While backToHome is false, Back on this screen only returns the pager to its
                // first page (and to the quick action screen after a siren). The activity's own
                // Back is not called.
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
                resetBackToHome( false, false );

                super.onBackPressed();
                break;
            case 2:
            {
                if ( !backToHome ) {
                    SlidingTabLayout tabs = (SlidingTabLayout) findViewById( R.id.sliding_tabs_sms );
                    if ( tabs != null ) {
                        View view = tabs.getFirstTab( );
                        if ( view!=null )
                            view.performClick();
                    }
                    else super.onBackPressed();
                    return;
                }
                // In edit mode, Back only leaves edit mode and refreshes the toolbar; a second
                // press leaves the screen.
                if (alarmController!=null){
                    if (alarmController.isEditMode()) {
                        alarmController.setEditMode(false);
                        refreshToolbar();
                        return;
                    }
                }
                TaskFragment.connectedDeviceId = -1;
                supportInvalidateOptionsMenu();
                if (TaskFragment.busyFlag && homeFragment != null)
                    homeFragment.reloadList();
                super.onBackPressed();
            }
                break;
            case 14:
                // If an image transfer is active, command 114 is sent with the current request
                // order and value before the photo fragment is released and the screen is left.
                if (TaskFragment.connection.imageState > 0) {
                    TaskFragment.connection.sendCommand( 114, TaskFragment.connection.ReqOrder, TaskFragment.connection.ReqValue, 0, "" );
                }
                if ( mainFragment!=null ) {
                    mainFragment.release();
                }
                super.onBackPressed();
                break;
            // These three models skip the unsaved-changes check, so Back leaves the screen at
            // once.
            case 68:
                if (commWifiFragment != null && !TaskFragment.deviceData.model.equals("IC464") && !TaskFragment.deviceData.model.equals("IC488") && !TaskFragment.deviceData.model.equals("DG432") && commWifiFragment.hasPendingChanges())
                    commWifiFragment.showDiscardDialog();
                else
                    super.onBackPressed();
                break;
            case 66:
                // The confirm dialog is shown, and the screen is still popped right after.
                if (lanConfirmPending) {
                    showConfirmDialog(false, R.string.lan_confirm2);
                }
                super.onBackPressed();
                break;
            case 0: {
                if (!checkAndSaveDevice(false)) {
                    return;
                }
                super.onBackPressed();
            }
                break;
            case 6: {
                int n = getSupportFragmentManager().r0();
                new StringBuilder().append("mainact onBackPressed from VIDEO_LIST_INST getBackStackEntryCount=").append(index);
                VideoAccount videoAccount = TaskFragment.cloudRequester.getSelectedAccount();
                // n is the back stack depth; Back pops only when more than one entry is stacked,
                // no on-site account is selected, and the selected account has no pending
                // new-install mail. In every other case the first drawer item is selected. This
                // step reads nevVideoInstMail on the selected account, so that account must not be
                // null.
                if (n != 1 && TaskFragment.cloudRequester.getSelectedOnSite() == null && videoAccount.nevVideoInstMail.length() <= 0) {
                    super.onBackPressed();
                } else {
                    navigationDrawer.selectItem(0);
                }
            }
            break;
            case 44:
                playbackFragment.releaseResources();
                super.onBackPressed();
                break;
            // In landscape, Back first returns to portrait. In portrait it removes the live and
            // playback fragments, then pops the back stack.
            case 40:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    FragmentManager fm = getSupportFragmentManager();
                    if (leftFragment != null) {
                        FragmentTransaction ft = fm.p();
                        ft.p(leftFragment);
                        ft.i();
                    }
                    if (mediaPlayBackFragment != null) {
                        FragmentTransaction ft = fm.p();
                        ft.p(mediaPlayBackFragment);
                        ft.i();
                    }
                    fm.e1();
                }
                break;
            case 41:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    // add_backstack=false reopens live video without stacking another entry.
                    Bundle arg = new Bundle();
                    arg.putBoolean("add_backstack", false);
                    changeFragment(Screen.VIDEO_LIVE, arg);
                }
                break;
            case 32:
                if (TaskFragment.connection.protoVersion == 11 && !TaskFragment.deviceData.model.equals("IC464") && !TaskFragment.deviceData.model.equals("IC488") && !TaskFragment.deviceData.model.equals("DG432") && gsmFragment.hasPendingChanges())
                    gsmFragment.showDiscardDialog();
                else
                    super.onBackPressed();
                break;
            case 69:
                if (alarmFragment2 != null &&
                        alarmFragment2.hasPendingChanges()) {
                    alarmFragment2.showDiscardDialog();
                }
                else
                    super.onBackPressed();
                break;
            case 71:
                CommSurveillanceFragment surveillanceFragment = commSurveillanceFragment;
                if (surveillanceFragment != null &&
                        surveillanceFragment.hasPendingChanges())
                    commSurveillanceFragment.showDiscardDialog();
                else
                    super.onBackPressed();
                break;
            case 17:
                // The screen stays open while the entry fails to save; after a successful save the
                // list on the SMS screen is refreshed before leaving.
                if ( addPhoneButtonFragment!=null && addPhoneButtonFragment.checkAndSave() ) {
                    alarmController.refreshPhoneButtons();
                    super.onBackPressed();
                }
                break;
            case 19:
                if ( addHomeSmsButtonFragment!=null && addHomeSmsButtonFragment.checkAndSave() ) {
                    alarmController.refreshHomeSms();
                    super.onBackPressed();
                }
                break;
            case 20:
                if ( addOutSmsButtonFragment!=null && addOutSmsButtonFragment.checkAndSave() ) {
                    alarmController.refreshOutSms();
                    super.onBackPressed();
                }
                break;
            case 23:
            case 24:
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
            // Landscape hides the status bar and action bar for full-screen video; portrait
            // restores both.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                g0().l();
            } else {
                g0().D();
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // configPending lets the network callback run the first account selection only once, even
        // if several networks become available.
        configPending = true;
        configDownloadState = RequestState.NONE;

        configLoader = new KeymasterClient(this);
        cloudRequestHelper = new CloudDeviceService(this);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The block sits before the other onCreate setup, so on API 31+ a missing exact-alarm
            // permission is asked for on every launch; the app-close alarm set later through
            // setAlarmClock depends on it.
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
        if (!EventDispatcher.getDefault().isRegistered(this)) {
            EventDispatcher.getDefault().register(this);
        }
        mainHandler = new Handler();
        comeFromLoginPage = false;
        autoLoginEnabled = false;
        idPerSharedPref = -1;
        initialized = false;
        startupMode = 2;
        TaskFragment.currentScreen = Screen.DEVICE_LIST;
        // This file is shared by all devices; per-device data lives in "device_data_<index>"
        // files, like the one read in hasMasterVideoAccount.
        prefs = getApplicationContext().getSharedPreferences("device_data_" , Context.MODE_PRIVATE);
        if (prefs == null) {
            CharSequence text = " Error: Cannot get Shared Preferences";
            SnackbarToast.makeSnackbar(this, text, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The first-install defaults are written once, with encrypted instance ids off and auto
        // login on; the marker key prevents rewriting them.
        if (!prefs.contains("first_install")) {
            prefs.edit().putBoolean("mode_crypt_instance_id", false).commit();
            prefs.edit().putBoolean(getResources().getString(R.string.key_autologin), true).commit();
            prefs.edit().putBoolean("first_install", false).commit();
        }
        // The headless task fragment must be attached before loadAllDevices and the device
        // connection run.
        if (connectionManager==null) {
            connectionManager = new TaskFragment();
            getSupportFragmentManager().p().e(connectionManager, "task_fragment").i();
            getSupportFragmentManager().g0();
        }
        sendNotifyOptions();
        loadAllDevices();
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // This package shows the splash first; the splash relaunches this activity with
        // skipsplash=true to avoid a loop.
        if (getPackageName().equals("com.luxsecurity.luxsecur") && !getIntent().getBooleanExtra("skipsplash", false)) {
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.main_activity);
        navigationDrawer = (NavigationDrawerFragment)
                getSupportFragmentManager().j0(R.id.navigation_drawer);
        DrawerLayout ld = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawer.setUp(R.id.navigation_drawer, ld );
        android.content.Intent intent = getIntent();
        comeFromLoginPage = intent.getBooleanExtra("loginok", false);
        autoLoginEnabled = prefs.getBoolean(getResources().getString(R.string.key_autologin), false);
        IntentFilter intentFilter = new IntentFilter("com.syvoria.unica.intent.action.NEW_NOTIFICATION_BROADCAST");
        newNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Notifications are handled only after a login or with auto login on.
                if ((autoLoginEnabled || comeFromLoginPage) && manageIntent( intent, false )) {
                    goToCountDown();
                }
            }
        };
        ContextCompat.registerReceiver(this, newNotificationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.syvoria.unica.intent.action.NOTIFICATION_APP_BACKGROUND");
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
                    // When the app goes to the background, a close broadcast is scheduled 20000 ms
                    // (20 seconds) ahead; coming back to the foreground within that window cancels
                    // it in the branch above. Request code 10 with the same action yields the same
                    // PendingIntent, so cancel() can match the one scheduled here.
                    Intent intent2 = new Intent( "com.syvoria.unica.intent.action.NOTIFICATION_APP_CLOSE" );
                    // From API 31 a PendingIntent must state its mutability or creation throws, so
                    // FLAG_IMMUTABLE is passed there and 0 on older releases.
                    if (Build.VERSION.SDK_INT >= 31)
                        alarmIntent = PendingIntent.getBroadcast( MainActivity.this, 10, intent2, PendingIntent.FLAG_IMMUTABLE );
                    else
                        alarmIntent = PendingIntent.getBroadcast( MainActivity.this, 10, intent2, 0 );
                    // setAlarmClock is used from API 23 because it fires on time even in Doze;
                    // setExact is the fallback on older releases.
                    if (Build.VERSION.SDK_INT >= 23) {
                        alarmManager.setAlarmClock( new AlarmManager.AlarmClockInfo( System.currentTimeMillis() + 20000, alarmIntent ), alarmIntent );
                    }
                    else {
                        alarmManager.setExact( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 20000, alarmIntent );
                    }
                }
            }
        };
        ContextCompat.registerReceiver(this, appBackgroundReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.syvoria.unica.intent.action.NOTIFICATION_APP_CLOSE");
        appCloseReceiver = new ReceiverHolder() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The pending alarm is cleared first so that a later foreground event has nothing
                // stale to cancel.
                if (alarmIntent!=null ) {
                    alarmManager.cancel( alarmIntent );
                    alarmIntent = null;
                }
                // Teardown runs only while a device link is up or being set up; otherwise the
                // broadcast just clears the alarm and the activity stays open.
                if (connectionManager.getConnectionStatus()== ConnectState.isConnected || connectionManager.getConnectionStatus()==ConnectState.isConnecting) {
                    connectionManager.disconnectDevice2( TaskFragment.connectedDeviceId );
                    AppController.getInstance().onTerminate();
                    MainActivity.this.finish();
                }
            }
        };
        ContextCompat.registerReceiver(this, appCloseReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        String eventTime = intent.getStringExtra("event_time");
        if ( eventTime!=null ) {
            // Without a session, the notification is posted again rather than opened, so its data
            // is not shown before login.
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
        if (autoLoginEnabled || comeFromLoginPage)
            scanActiveNotifications();
        // When no device auto-connects and cloud accounts exist, the first account is selected
        // once a network is present. From API 23 this waits for a Wi-Fi or cellular network with
        // internet.
        if ( !checkAutoConnect() ) {
            if (TaskFragment.cloudRequester.accounts!=null && TaskFragment.cloudRequester.accounts.size()>0) {

                if (Build.VERSION.SDK_INT >= 23) {
                    ConnectivityManager.NetworkCallback networkCallback1 = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(android.net.Network network) {
                            super.onAvailable(network);
                            if (configPending) {
                                configPending = false;
                                TaskFragment.cloudRequester.selectingNew= false;
                                TaskFragment.cloudRequester.pendingRemoval.clear();
                                TaskFragment.cloudRequester.pendingState = 0;
                                if (onItemLongClick(0) && getConnectionState()!=ConnectState.isCloudConnecting && getConnectionState()!=ConnectState.isConnecting)
                                    showDefaultProgress();
                            }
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
                        if (onItemLongClick(0) && getConnectionState()!=ConnectState.isCloudConnecting && getConnectionState()!=ConnectState.isConnecting)
                            showDefaultProgress();
                    }
                    else {
                        Toast.makeText( this, R.string.noInternetConnection, Toast.LENGTH_LONG ).show();
                    }
                }
            }
        Boolean newToken = prefs.getBoolean("new_app_fcm_token", false);
        if (newToken && hasCloudDevice(this)) {
            sendFcmToken();
        }
        if (prefs.getBoolean("firstrun", true)) {
            prefs.edit().putBoolean("firstrun", false).commit();
        }
        // On API 33+ notification posting needs a runtime permission; request code 112 is used for
        // the request, and any exception it raises is ignored.
        if (Build.VERSION.SDK_INT > 32 && !shouldShowRequestPermissionRationale(String.valueOf(112)) && (Build.VERSION.SDK_INT > 32)) {
            try {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 112);
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
