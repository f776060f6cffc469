package com.syvoria.unica;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.mm.android.deviceaddmodule.mobilecommon.base.IActivityResultDispatch;
import com.mm.android.deviceaddmodule.p_inputsn.ManualInputFragment;
import com.mm.android.deviceaddmodule.p_inputsn.ScanFragment;
import app.livemedia.MediaPlayOnlineFragment;
import app.livemedia.PlaybackFragment;

/**
 * Activitat del menu principal
 */
public class MainActivity extends AppCompatActivity implements HomeFragment.HomeEventListener,
        QrInfoFragment.OnQrInfoEventListener, SystemFragment.SystemListener,
        SmsFragment.OnSmsActionListener, SettingsFragment.OnSetupListener,
        NewEditDeviceFragment.OnDeviceEventListener, DeviceListFragment.DeviceListCallbacks,
        AnomaliesFragment.OnAnomaliesEventListener, MemAlarmListFragment.OnMemAlarmEventListener,
        MemAlarmAreaFragment.OnMemAlarmAreaEventListener, InfoAlarmedZoneFragment.OnInfoAlEventListener,
        HistoryListFragment.HistoryListener, ForceInsFragment.OnForceInsEventListener,
        AddPhoneButtonFragment.AddPhoneButtonListener, AddHomeSmsButtonFragment.AddHomeSmsListener,
        AddOutSmsButtonFragment.AddOutSmsListener, PhotoFragment.OnPhotoListener,
        TaskFragment.TaskCallbacks, UserDetailFragment.UserDetailListener,
        MqttHelper.MqttListener, NavigationDrawerFragment.NavigationDrawerCallbacks,
        OutputListFragment.OnOutputListListener, ScenariosFragment.OnScenariosListListener,
        EventProgListFragment.EventProgListListener, MotorListFragment.OnMotorListListener,
        SmokeGenListFragment.OnSmokeGenListListener, QuickActionFragment.OnManageListener,
        ZonesFragment.OnZonesListListener, PhotoListFragment.OnPhotoListListener,
        DeviceVideoListFragment.OnDeviceVideoListListener, NewEditVideoFragment.OnNewEditDeviceListener,
        PhoneListFragment.OnPhoneListListener, IActivityResultDispatch, KeymasterClient.KeymasterCallback,
        CloudDeviceService.CloudResponseListener, DeviceUpdateFragment.OnNewEditDeviceListener,
        TimeSettingsFragment.OnNewEditDeviceListener, TimezoneListFragment.OnTimezoneSelectedListener,
        ChannelNameEditFragment.OnNewEditDeviceListener, InstallationsListFragment.OnInstallationsListListener,
        ZoneDetailFragment.DetailListener, AccountListFragment.AccountListListener,
        ControlPanelFragment.OnControlPanelFragmentListener, PanelCommunicatorFragment.OnPanelCommunicatorEventListener,
        PanelGeneralFragment.PanelGeneralListener, PanelPartitionsFragment.OnPanelPartitionsListener,
        TimeSettingsAlarmFragment.OnTimeSettingsAlarmListener, PartitionDetailFragment.OnPartitionDetailEventListener,
        CommCloudFragment.OnCommCloudEventListener, CommWifiFragment.OnCommWifiEventListener,
        LanSettingsFragment.LanSettingsListener, ZoneListFragment.ZoneListListener,
        Rs485ListFragment.Rs485ListListener, Hs485ZoneListFragment.OnHs485ListListener,
        CommSurveillanceFragment.OnCommSurveillanceEventListener, RecipientDetailFragment.RecipientDetailListener,
        RecipientsListFragment.RecipientsListener, EventDetailFragment.OnEventDetailEventListener,
        EventsListFragment.EventsListListener, EventCategoryFragment.EventCategoryListener,
        UsersListFragment.OnUsersListEventListener, CommGsmFragment.OnCommGsmEventListener,
        TiocDeviceListFragment.OnDeviceVideoListListener, TiocAddFragment.OnTiocAddListener,
        IpCameraListFragment.IpCameraListListener, CommSurvStatusFragment.CommSurvStatusListener
{
    public TiocDeviceListFragment cloudFragment;
    public TiocAddFragment tiocAddFragment;
    private MediaPlayOnlineFragment leftFragment;
    public ForceInsFragment forceInsFragment;
    public AddPhoneButtonFragment addPhotoButtonFragment;
    public AddHomeSmsButtonFragment addHomeSmsButtonFragment;
    public AddOutSmsButtonFragment addOutSmsButtonFragment;
    public UsersListFragment panelUsersFragment;
    public PanelCommunicatorFragment mainPagerAdapter;
    public PanelGeneralFragment cloudSession;
    private PanelPartitionsFragment drawerFragment;
    public UserDetailFragment userDetailFragment;
    public PhotoListFragment photoListFragment;
    public ZoneDetailFragment zoneDetailFragment;
    public PartitionDetailFragment partitionDetailFragment;
    public TimeSettingsAlarmFragment timeSettingsAlarmFragment;
    public CommSurveillanceFragment commSurveillanceFragment;
    public CommSurvStatusFragment commSurvStatusFragment;
    private PlaybackFragment mediaPlayBackFragment;
    private TimeSettingsFragment timeSettingsVideoFragment;
    public TimezoneListFragment timezoneListFragment;
    private EventsListFragment eventsListFragment;
    private ChannelNameEditFragment channelListVideoFragment;
    public EventDetailFragment deviceStatus;
    private AccountListFragment accountListFragment;
    private EventCategoryFragment eventCategoryFragment;
    private ControlPanelFragment controlPanelFragment;
    public HomeFragment pagerFragment;
    private SmsFragment alarmController;
    private EmptyFragment deviceSettings;
    private SystemFragment dialogHelper;
    public AnomaliesFragment anomaliesFragment;
    private boolean backToHome;
    public InfoAlarmedZoneFragment cameraHelper;
    private MemAlarmListFragment alarmFragment;
    public MemAlarmAreaFragment dialogController;
    public HistoryListFragment settingsFragment;
    public DeviceListFragment backupHomeFragment;
    public OutputListFragment cameraList;
    public NewEditDeviceFragment deviceConfigHolder;
    public ScenariosFragment cameraFragment;
    private NewEditVideoFragment alertFragment;
    private EventProgListFragment evProgListFragment;
    private DeviceUpdateFragment eventHandler;
    private MotorListFragment motorsListFragment;
    private QrInfoFragment cameraFragment2;
    private SmokeGenListFragment progressCallback;
    private SettingsFragment setupFragment;
    public CommGsmFragment gsmFragment;
    private PhoneListFragment cloudHelper;
    public LanSettingsFragment alarmFragment2;
    private InstallationsListFragment installationsListFragment;
    public CommWifiFragment commWifiFragment;
    public CommCloudFragment commCloudFragment;
    public ZonesFragment systemFragment;
    public RecipientsListFragment locationHelper;
    public IpCameraListFragment accountFragment;
    public RecipientDetailFragment deviceActionFragment;
    public ZoneListFragment rfListFragment;
    public Hs485ZoneListFragment hs485ListFragment;
    public Rs485ListFragment accountHelper;
    public PhotoFragment mainFragment;
    private QuickActionFragment mediaFragment;
    public DeviceVideoListFragment playbackFragment;


    /**
     * Canvi de fragments segons la[screen] que es vulgui mostrar
     *
     * @param sc     Screen to be shown
     * @param params Parameters to be passed into the fragment
     */
    @Override
    public void changeFragment(Screen sc, Bundle params) {
        // The manager and transaction are fetched inside the try below, so an exception there is
        // swallowed by the same catch as one thrown from any case.
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        // Whether the transaction is added to the back stack before the final commit
        boolean toBackStack = true;

        new StringBuilder().append("changeFragment....toFR page=").append(sc);
        Fragment fragment;
        try {
            fragmentManager = getSupportFragmentManager();
            // One transaction object is shared by every case. Cases that return commit it
            // themselves; cases that break leave the commit to the shared tail after the switch.
            fragmentTransaction = fragmentManager.p();
            // There are two styles of case. The first style guards on TaskFragment.currentScreen,
            // does its own replace and commit, then returns. The second style only queues a
            // replace and breaks, so the toBackStack check and the commit after the switch apply.
            switch (sc) {
                case QUICK_ACTION:
                    // A new instance is built even when the screen is already current; it is then
                    // simply dropped, because the guard below skips the replace.
                    mediaFragment = new QuickActionFragment();
                    mediaFragment.setHasOptionsMenu(true);
                    // Skipping the replace when this screen is already shown keeps a second copy
                    // of the same screen from being stacked on top of itself.
                    if (TaskFragment.currentScreen != Screen.QUICK_ACTION) {
                        fragmentTransaction.r(R.id.fragment_container, mediaFragment, "quickActionsFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case HS485_DEVICES:
                    hs485ListFragment = new Hs485ZoneListFragment();
                    hs485ListFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.HS485_DEVICES) {
                        fragmentTransaction.r(R.id.fragment_container, hs485ListFragment, "hs485ListFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case RS485_DEVICES:
                    accountHelper = new Rs485ListFragment();
                    accountHelper.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.RS485_DEVICES) {
                        fragmentTransaction.r(R.id.fragment_container, accountHelper, "rs485ListFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case COMM_WIFI_SELECT:
                    // This is the only case that replaces without a tag, so this fragment cannot
                    // be found later by tag. It also commits with j() instead of i() like the
                    // others, and returns.
                    fragmentTransaction.q(R.id.fragment_container, WifiListFragment.newInstance());
                    fragmentTransaction.g(null);
                    fragmentTransaction.j();
                    return;

                case SYSTEM:
                    dialogHelper = new SystemFragment();
                    // The caller's Bundle is passed through unchanged, so the fragment sees
                    // exactly the keys the caller put in it.
                    dialogHelper.setArguments(params);
                    dialogHelper.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, dialogHelper, "systemFragment");
                    break;

                case ANOMALIES:
                    anomaliesFragment = new AnomaliesFragment();
                    anomaliesFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, anomaliesFragment, "anomFrag");
                    break;

                case MEM_ALARM:
                    alarmFragment = new MemAlarmListFragment();
                    alarmFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, alarmFragment, "memAlarmFrag");
                    break;

                case SMOKE_GEN_LIST:
                    progressCallback = new SmokeGenListFragment();
                    progressCallback.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.SMOKE_GEN_LIST) {
                        fragmentTransaction.r(R.id.fragment_container, progressCallback, "smokeGenListFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case SETTINGS:
                    setupFragment = new SettingsFragment();
                    setupFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, setupFragment, "setupFrag");
                    break;

                case CONTROL_PANEL:
                    controlPanelFragment = new ControlPanelFragment();
                    controlPanelFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, controlPanelFragment, "controlPanelFragment");
                    break;

                case OUTPUTS_LIST:
                    cameraList = new OutputListFragment();
                    cameraList.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.OUTPUTS_LIST) {
                        fragmentTransaction.r(R.id.fragment_container, cameraList, "outputsListFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case SCENARIOS_LIST:
                    cameraFragment = new ScenariosFragment();
                    cameraFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.SCENARIOS_LIST) {
                        fragmentTransaction.r(R.id.fragment_container, cameraFragment, "scenariosListFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case RF_DEVICES:
                    rfListFragment = new ZoneListFragment();
                    rfListFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.RF_DEVICES) {
                        fragmentTransaction.r(R.id.fragment_container, rfListFragment, "rfListFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case HOME_SMS:
                    // The cached lists are replaced with a fresh CachedLists on every HOME_SMS
                    // request, even when this screen is already current and nothing else is
                    // replaced.
                    TaskFragment.settingsStore = new CachedLists();
                    // backToHome is set to true here and only on the first HOME build below;
                    // nothing in this method resets it to false.
                    backToHome = true;
                    alarmController = new SmsFragment();
                    alarmController.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.HOME_SMS) {
                        // The back stack is cleared before the new root screen is added, so Back
                        // from here cannot return to earlier screens.
                        getSupportFragmentManager().j1(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fragmentTransaction.r(R.id.fragment_container, alarmController, "homeSmsFrag");
                        // The two conditions below add the back-stack step in two situations: when
                        // not busy, or when busy while the current screen is EMPTY. When busy from
                        // any other screen, this step is left out.
                        if (!TaskFragment.busyFlag) {
                            fragmentTransaction.g(null);
                        }
                        if (TaskFragment.busyFlag && TaskFragment.currentScreen == Screen.EMPTY)
                            fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    } else fragmentTransaction.m(alarmController).h(alarmController).i();
                    return;

                case PARTITION_DETAIL:
                    partitionDetailFragment = new PartitionDetailFragment();
                    partitionDetailFragment.setHasOptionsMenu(true);
                    partitionDetailFragment.setArguments(params);
                    fragmentTransaction.r(R.id.fragment_container, partitionDetailFragment, "partitionDetailFragment");
                    break;

                case PANEL_PARTITIONS:
                    drawerFragment = new PanelPartitionsFragment();
                    drawerFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, drawerFragment, "panelPartitionsFragment");
                    break;

                case PANEL_USERS:
                    panelUsersFragment = new UsersListFragment();
                    panelUsersFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, panelUsersFragment, "panelUsersFragment");
                    break;

                case PANEL_EVENTS:
                    eventsListFragment = new EventsListFragment();
                    eventsListFragment.setArguments(params);
                    eventsListFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, eventsListFragment, "eventsListFragment");
                    break;

                case PANEL_GENERAL:
                    cloudSession = new PanelGeneralFragment();
                    cloudSession.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, cloudSession, "panelGeneralFragment");
                    break;

                case PANEL_COMMUNICATOR:
                    mainPagerAdapter = new PanelCommunicatorFragment();
                    mainPagerAdapter.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, mainPagerAdapter, "panelCommunicatorFragment");
                    break;

                case COMM_WIFI:
                    commWifiFragment = new CommWifiFragment();
                    commWifiFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.COMM_WIFI) {
                        fragmentTransaction.r(R.id.fragment_container, commWifiFragment, "commWifiFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case COMM_GSM:
                    gsmFragment = new CommGsmFragment();
                    gsmFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.COMM_GSM) {
                        fragmentTransaction.r(R.id.fragment_container, gsmFragment, "gsmFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case COMM_SURV_STATUS:
                    commSurvStatusFragment = new CommSurvStatusFragment();
                    commSurvStatusFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.COMM_SURV_STATUS) {
                        fragmentTransaction.r(R.id.fragment_container, commSurvStatusFragment, "commSurvStatusFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case COMM_SURVEILLANCE:
                    commSurveillanceFragment = new CommSurveillanceFragment();
                    commSurveillanceFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.COMM_SURVEILLANCE) {
                        fragmentTransaction.r(R.id.fragment_container, commSurveillanceFragment, "commSurveillanceFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case COMM_LAN:
                    alarmFragment2 = new LanSettingsFragment();
                    alarmFragment2.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.COMM_LAN) {
                        fragmentTransaction.r(R.id.fragment_container, alarmFragment2, "commLanFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case COMM_CLOUD:
                    commCloudFragment = new CommCloudFragment();
                    commCloudFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.COMM_CLOUD) {
                        fragmentTransaction.r(R.id.fragment_container, commCloudFragment, "commCloudFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case COMM_RECIPIENTS:
                    locationHelper = new RecipientsListFragment();
                    locationHelper.setArguments(params);
                    locationHelper.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, locationHelper, "recipientsListFragment");
                    break;

                case PANEL_USER_DETAIL:
                    userDetailFragment = new UserDetailFragment();
                    userDetailFragment.setHasOptionsMenu(true);
                    userDetailFragment.setArguments(params);
                    fragmentTransaction.r(R.id.fragment_container, userDetailFragment, "userDetailFragment");
                    break;

                case PANEL_EVENT_DETAIL:
                    deviceStatus = new EventDetailFragment();
                    deviceStatus.setArguments(params);
                    deviceStatus.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, deviceStatus, "eventDetailFragment");
                    break;

                case COMM_RECIPIENT_DETAIL:
                    deviceActionFragment = new RecipientDetailFragment();
                    deviceActionFragment.setArguments(params);
                    deviceActionFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, deviceActionFragment, "recipientDetailFragment");
                    break;

                case IP_CAMERAS:
                    accountFragment = new IpCameraListFragment();
                    accountFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.IP_CAMERAS) {
                        fragmentTransaction.r(R.id.fragment_container, accountFragment, "ipCameraListFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case HOME:
                    // The HomeFragment is created once and reused afterwards, so its pager state
                    // survives later trips back to HOME.
                    if (pagerFragment == null) {
                        backToHome = true;
                        pagerFragment = new HomeFragment();
                        pagerFragment.setHasOptionsMenu(true);
                    }
                    // The replace and back-stack clearing only happen when coming from another
                    // screen. Either way, the pager is reset to its first page below.
                    if (TaskFragment.currentScreen != Screen.HOME) {
                        getSupportFragmentManager().j1(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fragmentTransaction.r(R.id.fragment_container, pagerFragment, "homeFrag");
                        if (!TaskFragment.busyFlag)
                            fragmentTransaction.g(null);
                        if (TaskFragment.busyFlag && TaskFragment.currentScreen == Screen.EMPTY)
                            fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    // The pager and its adapter exist only after the fragment's view has been
                    // built. If either is still null, the page reset and options menu refresh are
                    // skipped.
                    if (pagerFragment.getPagerAdapter() != null && pagerFragment.getViewPager() != null) {
                        pagerFragment.getViewPager().setCurrentItem(0);
                        pagerFragment.getPagerAdapter().notifyDataChanged();
                        supportInvalidateOptionsMenu();
                    }
                    return;

                case FORCE_INS:
                    // params must not be null here. A null Bundle makes getInt throw, the catch
                    // below swallows the error, and nothing is committed. A Bundle without
                    // "position" gives area 0.
                    int ARE = params.getInt("position");
                    forceInsFragment = new ForceInsFragment();
                    forceInsFragment.setHasOptionsMenu(true);
                    // The fragment receives a new Bundle holding only "area", not the caller's
                    // Bundle, so any other keys the caller sent are dropped.
                    Bundle args8 = new Bundle();
                    args8.putInt("area", ARE);
                    forceInsFragment.setArguments(args8);
                    fragmentTransaction.r(R.id.fragment_container, forceInsFragment, "forceInsFrag");
                    break;

                case INFO_ALARMED_ZONE:
                    cameraHelper = new InfoAlarmedZoneFragment();
                    cameraHelper.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, cameraHelper, "infoAlarmedFrag");
                    break;

                case ADD_PHOTO_BUTTON:
                    addPhotoButtonFragment = new AddPhoneButtonFragment();
                    addPhotoButtonFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, addPhotoButtonFragment, "addPhotoSmsButtonFragment");
                    break;

                case MEM_ALARM_AREA:
                    dialogController = new MemAlarmAreaFragment();
                    dialogController.setHasOptionsMenu(true);
                    dialogController.setArguments(params);
                    fragmentTransaction.r(R.id.fragment_container, dialogController, "memAlarmAreaFrag");
                    break;

                case PHOTO:
                    // The PhotoFragment is kept across visits. If it is already showing, it is
                    // refreshed in place rather than replaced.
                    if (mainFragment == null) {
                        mainFragment = new PhotoFragment();
                        mainFragment.setHasOptionsMenu(true);
                    }
                    if (TaskFragment.currentScreen == Screen.PHOTO) {
                        mainFragment.updatePhotoFragment();
                    } else {
                        fragmentTransaction.r(R.id.fragment_container, mainFragment, "photoFrag");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case HIS_EVENT:
                    // A fresh HistoryListFragment is assigned even when the screen is current, so
                    // reload() runs on a new instance that was never added, not on the one on
                    // screen.
                    settingsFragment = new HistoryListFragment();
                    settingsFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen == Screen.HIS_EVENT)
                        settingsFragment.reload();
                    else {
                        fragmentTransaction.r(R.id.fragment_container, settingsFragment, "historyEventFrag");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case ADD_OUT_SMS_BUTTON:
                    addOutSmsButtonFragment = new AddOutSmsButtonFragment();
                    addOutSmsButtonFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, addOutSmsButtonFragment, "addOutSmsButtonFragment");
                    break;

                case ADD_HOME_SMS_BUTTON:
                    addHomeSmsButtonFragment = new AddHomeSmsButtonFragment();
                    addHomeSmsButtonFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, addHomeSmsButtonFragment, "addHomeSmsButtonFragment");
                    break;
                case PHOTO_LIST:
                    photoListFragment = new PhotoListFragment();
                    photoListFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, photoListFragment, "photoListFragment");
                    break;

                case NEW_EDIT_VIDEO_DEVICE:
                    // While busy, the whole back stack is cleared first, so the editor becomes the
                    // only entry. It still gets a back-stack step afterwards, because toBackStack
                    // stays true.
                    if (TaskFragment.busyFlag) getSupportFragmentManager().j1(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    alertFragment = new NewEditVideoFragment();
                    alertFragment.setArguments(params);
                    alertFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, alertFragment, "newEditVideoFrag");
                    break;

                case EMPTY:
                    // EMPTY always clears the back stack and never adds a back-stack step, so Back
                    // from here leaves nothing to return to.
                    getSupportFragmentManager().j1(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    toBackStack = false;
                    if (deviceSettings == null) {
                        deviceSettings = new EmptyFragment();
                        deviceSettings.setHasOptionsMenu(true);
                    } else if (TaskFragment.currentScreen == Screen.EMPTY) break;
                    fragmentTransaction.r(R.id.fragment_container, deviceSettings, "emptyFrag");
                    break;

                case TIME_ZONE_LIST:
                    timezoneListFragment = new TimezoneListFragment();
                    timezoneListFragment.setArguments(params);
                    timezoneListFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, timezoneListFragment, "timezoneListFragment");
                    break;

                case CHANNEL_LIST_NAME_VIDEO:
                    channelListVideoFragment = new ChannelNameEditFragment();
                    channelListVideoFragment.setArguments(params);
                    channelListVideoFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, channelListVideoFragment, "channelListVideoFragment");
                    break;

                case INSTALLATIONS_LIST:
                    installationsListFragment = new InstallationsListFragment();
                    // Opening the installations list resets the connected device id to -1. This is
                    // the only case that does not call setHasOptionsMenu.
                    TaskFragment.connectedDeviceId = -1;
                    fragmentTransaction.r(R.id.fragment_container, installationsListFragment, "installationsListFragment");
                    break;

                case UPGRADE_VIDEO_DEVICE:
                    eventHandler = new DeviceUpdateFragment();
                    eventHandler.setArguments(params);
                    eventHandler.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, eventHandler, "upgradeFirmwareVideoFragment");
                    break;

                case ZONES:
                    systemFragment = new ZonesFragment();
                    systemFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.ZONES) {
                        fragmentTransaction.r(R.id.fragment_container, systemFragment, "zonesListFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case ZONE_DETAIL:
                    zoneDetailFragment = new ZoneDetailFragment();
                    zoneDetailFragment.setHasOptionsMenu(true);
                    zoneDetailFragment.setArguments(params);
                    fragmentTransaction.r(R.id.fragment_container, zoneDetailFragment, "zoneDetailFragment");
                    break;

                case VIDEO_LIST_INST:
                    backupHomeFragment = new DeviceListFragment();
                    backupHomeFragment.setHasOptionsMenu(true);
                    backupHomeFragment.setArguments(params);
                    fragmentTransaction.r(R.id.fragment_container, backupHomeFragment, "deviceListVideoInstFragment");
                    break;

                case PHONE_LIST:
                    // The PhoneListFragment instance is reused once built, and each visit sets new
                    // arguments on it before the replace.
                    if (cloudHelper == null) cloudHelper = new PhoneListFragment();
                    cloudHelper.setHasOptionsMenu(true);
                    cloudHelper.setArguments(params);
                    fragmentTransaction.r(R.id.fragment_container, cloudHelper, "phoneListFragmentFrag");
                    break;

                case VIDEO_TIME_SETTINGS:
                    timeSettingsVideoFragment = new TimeSettingsFragment();
                    timeSettingsVideoFragment.setArguments(params);
                    timeSettingsVideoFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, timeSettingsVideoFragment, "timeSettingsVideoFragment");
                    break;

                case ALARM_TIME_SETTINGS:
                    timeSettingsAlarmFragment = new TimeSettingsAlarmFragment();
                    timeSettingsAlarmFragment.setArguments(params);
                    timeSettingsAlarmFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, timeSettingsAlarmFragment, "timeSettingsAlarmFragment");
                    break;

                case QR_INFO:
                    cameraFragment2 = new QrInfoFragment();
                    cameraFragment2.setArguments(params);
                    cameraFragment2.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, cameraFragment2, "qrInfoFragment");
                    break;
                // These two fragments come from the device-add module and are not kept in fields.
                case QR_MANUAL_INPUT:
                    fragment = ManualInputFragment.newInstance();
                    fragment.setArguments(params);
                    fragmentTransaction.r(R.id.fragment_container, fragment, "manualInputFragment");
                    fragmentTransaction.g(null);
                    // currentScreen is set right here, before the commit. These cases also call
                    // g(null) themselves, and toBackStack is still true, so the tail after the
                    // switch calls g(null) again.
                    TaskFragment.currentScreen = Screen.QR_MANUAL_INPUT;
                    break;
                case SCAN_FRAGMENT:
                    fragment = ScanFragment.newInstance();
                    fragment.setArguments(params);
                    fragmentTransaction.r(R.id.fragment_container, fragment, "scanFragment");
                    fragmentTransaction.g(null);
                    TaskFragment.currentScreen = Screen.SCAN_FRAGMENT;
                    break;

                case EV_PROG_LIST:
                    evProgListFragment = new EventProgListFragment();
                    evProgListFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.EV_PROG_LIST) {
                        fragmentTransaction.r(R.id.fragment_container, evProgListFragment, "evProgListFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case MOTORS_LIST:
                    motorsListFragment = new MotorListFragment();
                    motorsListFragment.setHasOptionsMenu(true);
                    if (TaskFragment.currentScreen != Screen.MOTORS_LIST) {
                        fragmentTransaction.r(R.id.fragment_container, motorsListFragment, "motorsListFragment");
                        fragmentTransaction.g(null);
                        fragmentTransaction.i();
                        getSupportFragmentManager().g0();
                    }
                    return;

                case TIOC_VIDEO_LIST:
                    // These video screens keep one instance each. Arguments are set again only
                    // when arriving from another screen.
                    if (cloudFragment == null) {
                        cloudFragment = new TiocDeviceListFragment();
                        cloudFragment.setHasOptionsMenu(true);
                    }
                    if (TaskFragment.currentScreen != Screen.TIOC_VIDEO_LIST) {
                        cloudFragment.setArguments(params);
                        fragmentTransaction.r(R.id.fragment_container, cloudFragment, "tiocVideoListFragment");
                    } else toBackStack = false;
                    break;

                case TIOC_ADD:
                    if (tiocAddFragment == null) {
                        tiocAddFragment = new TiocAddFragment();
                        tiocAddFragment.setHasOptionsMenu(true);
                    }
                    if (TaskFragment.currentScreen != Screen.TIOC_ADD) {
                        tiocAddFragment.setArguments(params);
                        fragmentTransaction.r(R.id.fragment_container, tiocAddFragment, "tiocAddFragment");
                    } else toBackStack = false;
                    break;

                case ZONE_DEVICE_VIDEO_LIST:
                    if (playbackFragment == null) {
                        playbackFragment = new DeviceVideoListFragment();
                        playbackFragment.setHasOptionsMenu(true);
                    }
                    if (TaskFragment.currentScreen != Screen.ZONE_DEVICE_VIDEO_LIST) {
                        playbackFragment.setArguments(params);
                        fragmentTransaction.r(R.id.fragment_container, playbackFragment, "zoneDeviceVideoListFragment");
                    } else toBackStack = false;
                    break;

                case NEW_EDIT_DEVICE:
                    if (TaskFragment.busyFlag) getSupportFragmentManager().j1(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    deviceConfigHolder = new NewEditDeviceFragment();
                    deviceConfigHolder.setArguments(params);
                    deviceConfigHolder.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, deviceConfigHolder, "newEditDeviceFragment");
                    break;

                case VIDEO_LIVE:
                    // With null params, the already-current check is skipped, the replace always
                    // happens, and toBackStack stays true.
                    if (params != null) {
                        // Re-requesting the live view while it is showing only refreshes the
                        // options menu. No transaction is committed.
                        if (TaskFragment.currentScreen == Screen.VIDEO_LIVE) {
                            supportInvalidateOptionsMenu();
                            return;
                        }
                        // "add_backstack" lets the caller keep this transition out of the back
                        // stack. It defaults to true when the key is absent.
                        toBackStack = params.getBoolean("add_backstack", true);
                    }
                    // The player fragment is created once and reused. Its arguments are replaced
                    // each time, even with null when params is null.
                    if (leftFragment == null) {
                        leftFragment = new MediaPlayOnlineFragment();
                        leftFragment.setHasOptionsMenu(true);
                    }
                    leftFragment.setArguments(params);
                    fragmentTransaction.r(R.id.fragment_container, leftFragment, "mediaPlayOnlineFragment");
                    break;

                case VIDEO_ACCOUNT_LIST:
                    if (accountListFragment == null) accountListFragment = new AccountListFragment();
                    accountListFragment.setArguments(params);
                    accountListFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, accountListFragment, "accountListFragment");
                    break;

                case VIDEO_PLAYBACK:
                    // toBackStack is set to true again explicitly. As with VIDEO_LIVE, the caller
                    // may turn it off through "add_backstack".
                    toBackStack = true;
                    if (params != null)
                        toBackStack = params.getBoolean("add_backstack", true);
                    if (mediaPlayBackFragment == null) {
                        mediaPlayBackFragment = new PlaybackFragment();
                        mediaPlayBackFragment.setHasOptionsMenu(true);
                    }
                    mediaPlayBackFragment.setArguments(params);
                    fragmentTransaction.r(R.id.fragment_container, mediaPlayBackFragment, "mediaPlayBackFragment");
                    break;

                case EVENT_CATEGORY_LIST:
                    eventCategoryFragment = new EventCategoryFragment();
                    eventCategoryFragment.setArguments(params);
                    eventCategoryFragment.setHasOptionsMenu(true);
                    fragmentTransaction.r(R.id.fragment_container, eventCategoryFragment, "eventCategoryFragment");
                    break;

                default:
                    // An unhandled screen queues no operation and adds no back-stack step, yet the
                    // commit below still runs.
                    toBackStack = false;
                    break;
            }
            // Only the cases that break reach this point. Any case that sets toBackStack to false
            // skips this step.
            if (toBackStack) fragmentTransaction.g(null);
            fragmentTransaction.i();
            new StringBuilder().append("changeFragment....commit() end entrycount=")
                    .append(getSupportFragmentManager().r0());
        } catch (Exception e) {
            new StringBuilder().append("change Fragment error").append(e);
        }
    }


}
