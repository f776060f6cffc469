package com.syvoria.unica;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import com.mm.android.deviceaddmodule.LCDeviceEngine;
import com.mm.android.deviceaddmodule.mobilecommon.base.IActivityResultDispatch;
import com.syvoria.common.NetworkUtils;
import com.syvoria.common.SnackbarToast;
import com.syvoria.proto.SystemConfig;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements
        HomeFragment.HomeEventListener, QrInfoFragment.OnQrInfoEventListener,
        SystemFragment.SystemListener, SmsFragment.OnSmsActionListener,
        SettingsFragment.OnSetupListener, NewEditDeviceFragment.OnDeviceEventListener,
        DeviceListFragment.DeviceListCallbacks,
        AnomaliesFragment.OnAnomaliesEventListener,
        MemAlarmListFragment.OnMemAlarmEventListener,
        MemAlarmAreaFragment.OnMemAlarmAreaEventListener,
        InfoAlarmedZoneFragment.OnInfoAlEventListener,
        HistoryListFragment.HistoryListener, ForceInsFragment.OnForceInsEventListener,
        AddPhoneButtonFragment.AddPhoneButtonListener,
        AddHomeSmsButtonFragment.AddHomeSmsListener,
        AddOutSmsButtonFragment.AddOutSmsListener,
        PhotoFragment.OnPhotoListener, TaskFragment.TaskCallbacks,
        UserDetailFragment.UserDetailListener, MqttHelper.MqttListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        OutputListFragment.OnOutputListListener, ScenariosFragment.OnScenariosListListener,
        EventProgListFragment.EventProgListListener, MotorListFragment.OnMotorListListener,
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
        EventCategoryFragment.OnEventCategoryListener,
        UsersListFragment.OnUsersListEventListener,
        CommGsmFragment.OnCommGsmEventListener,
        TiocDeviceListFragment.OnDeviceVideoListListener,
        TiocAddFragment.OnTiocAddListener,
        IpCameraListFragment.IpCameraListListener,
        CommSurvStatusFragment.CommSurvStatusListener
{
    public TiocAddFragment tiocAddFragment;
    public ForceInsFragment forceInsFragment;
    public TaskFragment connectionManager;
    public AddPhoneButtonFragment addPhotoButtonFragment;
    public PanelGeneralFragment panelGeneralFragment;
    public ZoneDetailFragment zoneDetailFragment;
    public PartitionDetailFragment partitionDetailFragment;
    public TimeSettingsAlarmFragment timeSettingsAlarmFragment;
    public CommSurvStatusFragment commSurvStatusFragment;
    private app.livemedia.PlaybackFragment mediaPlayBackFragment;
    private TimeSettingsFragment timeSettingsVideoFragment;
    private AccountListFragment accountListFragment;
    private ControlPanelFragment controlPanelFragment;
    private Handler mainHandler;
    public HomeFragment pagerFragment;
    private EmptyFragment deviceSettings;
    private PendingIntent pendingIntent;
    public AnomaliesFragment anomaliesFragment;
    private boolean countdownActive;
    private int idPerSharedPref;
    private SharedPreferences prefs;
    public DeviceListFragment homeFragment;
    public HistoryListFragment settingsFragment;
    public OutputListFragment outputListFragment;
    public NewEditDeviceFragment deviceConfigHolder;
    private Bundle pendingArgs;
    private DeviceUpdateFragment eventHandler;
    private int deviceIndex;
    private boolean waitingCloseTunnel;
    private SettingsFragment setupFragment;
    private String selectedEmail;
    private InstallationsListFragment installationsListFragment;
    public CommWifiFragment commWifiFragment;
    public boolean lanConfirmPending;
    private KeymasterClient configLoader;
    private AccountHolder accountHolder;
    private boolean configPending;
    public IpCameraListFragment accountFragment;

    // The default cloud credentials depend on the role and on the language.
    void prepareCloudRegistration(String role, String language, String otp) {
        String userName;
        if (role.equals("admin")) {
            // An unrecognised language leaves the index at -1, which selects the default (Italian)
            // name below.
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
                // French and German both use "installateur" for the installer role.
                case 3:
                    userName = "installateur";
                    break;
                default:
                    userName = "installatore";
            }
        }

        // The file name takes TaskFragment.lastErrorCode as its device index, so the entry written
        // here is whichever device that value names.
        SharedPreferences.Editor editor = this.getSharedPreferences("device_data_" + TaskFragment.lastErrorCode, MODE_PRIVATE).edit();
        editor.putString(this.getString(R.string.keyCommunication), "Cloud");
        // Cloud registration always stores the device code "100".
        editor.putString(this.getString(R.string.keyCode), "100");
        editor.putString(this.getString(R.string.keyUser), userName);
        // The password is set to the same text as the user name, and both are sent to
        // registerToCloud.
        editor.putString(this.getString(R.string.keyPassword), userName);
        editor.commit();
        this.showProgress(getString(R.string.registratingCloud), 0, false);
        this.registerToCloud(otp, userName, userName);
    }

    @Override
    public void onResult(String json, String operation, String error) {
        String.format("Mainactivity cloud1Response!! operation=%s json=%s error=%s", operation, json, error);
        // Cloud responses can arrive off the UI thread, so the result is posted to the main
        // handler before it is handled.
        this.mainHandler.post(new CloudResponseTask(this, error, json, operation));
    }

    void replaceFragment(MainSection section) {
        String.format("replaceFragment page=%s", new Object[]{section});
        // Leaving a section while connected first disconnects the current device and clears the
        // selection. This keeps the list check state and the options menu from showing a stale
        // device.
        if (this.getConnectionState() == ConnectState.isConnected) {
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

        // If the layout has no fragment_container, nothing is replaced, but the disconnect above
        // has still happened.
        if (containerId < 0) {
            return;
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().p();
        switch (section) {
            case HOME:
                if (this.homeFragment == null) {
                    this.homeFragment = new DeviceListFragment();
                    this.homeFragment.setHasOptionsMenu(true);
                    TaskFragment.connectedDeviceId = -1;
                }

                // Arguments are cleared so a reused list fragment does not keep the ones from an
                // earlier open.
                this.homeFragment.setArguments(null);
                if (this.findViewById(R.id.fragment_container) != null) {
                    transaction.q(R.id.fragment_container, this.homeFragment);
                }
                break;
            case SETTINGS:
                if (this.setupFragment == null) {
                    this.setupFragment = new SettingsFragment();
                    TaskFragment.connectedDeviceId = -1;
                }

                // The settings fragment is added under the tag "setupFrag" so it can be looked up
                // by that tag later.
                transaction.r(containerId, this.setupFragment, "setupFrag");
                break;
            case ABOUT:
                if (this.accountHolder == null) {
                    this.accountHolder = new AccountHolder();
                }

                transaction.q(containerId, this.accountHolder);
                break;
            default:
                break;
        }

        transaction.i();
    }

    @Override
    public void onDeviceOpen(int deviceId) {
        String.format("prepareChangeFrag11 idDev=%s", new Object[]{deviceId});
        // -1 is the "no device selected" marker that the other methods here also use.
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
        TaskFragment.deviceMessage = model;
        TaskFragment.connection.pendingHome = false;
        TaskFragment.dialogTitle = devicePrefs.getString(this.getString(R.string.keyDeviceName), "");
        // Both credential lists must be non-empty. They are indexed by deviceId, so deviceId must
        // be below their size or get() throws.
        if (TaskFragment.eventList.size() != 0 && TaskFragment.logList.size() != 0) {
            TaskFragment.connection.User = (String) TaskFragment.eventList.get(deviceId);
            TaskFragment.connection.Passwd = (String) TaskFragment.logList.get(deviceId);
            // Three cases lead here: a known panel model over Web, an Unknown model over Tunnel,
            // or any model over Cloud. Every other combination falls through to the SMS home
            // screen.
            if ((NetworkUtils.matchesType(model, "Unica") || NetworkUtils.matchesType(model, "Dogma") || NetworkUtils.matchesType(model, "Icon") || NetworkUtils.matchesType(model, "Icon488") || NetworkUtils.matchesType(model, "SELENE") || NetworkUtils.matchesType(model, "VEGA/HUB")) && NetworkUtils.matchesType(communication, "Web") || NetworkUtils.matchesType(model, "Unknown") && NetworkUtils.matchesType(communication, "Tunnel") || NetworkUtils.matchesType(communication, "Cloud")) {
                Connect connection;
                // The direct LAN route on port 8002 is tried only when the phone is on the local
                // network, a local IP is stored and initDone is still false. Setting initDone here
                // means the next attempt takes the remote branch, so LAN and remote routes
                // alternate between calls.
                if (NetworkUtils.isOnLocalNetwork(this) && !TaskFragment.initDone && localIp.length() > 0) {
                    TaskFragment.initDone = true;
                    connection = TaskFragment.connection;
                    connection.Ip = localIp;
                    connection.port = 8002;
                    connection.connMode = ConnectionMode.DEVICE_DIRECT;
                } else {
                    TaskFragment.initDone = false;
                    if (NetworkUtils.matchesType(communication, "Tunnel")) {
                        // A tunnel connection needs a stored user, password and device name. If
                        // any of them is empty, the device editor opens at this position instead
                        // of connecting.
                        if (((String) TaskFragment.eventList.get(deviceId)).length() == 0 || ((String) TaskFragment.logList.get(deviceId)).length() == 0 || deviceName.length() == 0) {
                            TaskFragment.connectedDeviceId = deviceId;
                            Bundle args = new Bundle();
                            args.putInt("position", deviceId);
                            args.putBoolean("isadding", false);
                            this.changeFragment(Screen.NEW_EDIT_DEVICE, args);
                            this.homeFragment.getListView().setItemChecked(TaskFragment.connectedDeviceId, true);
                            return;
                        }

                        // Tunnel settings (ipco, uid, mvsNetSid) are read from the shared
                        // "device_data_" file, which has no index suffix, not from this device's
                        // own file.
                        SharedPreferences commonPrefs = this.getSharedPreferences("device_data_", MODE_PRIVATE);
                        connection = TaskFragment.connection;
                        connection.User = "";
                        connection.Passwd = "";
                        // ipco carries both host and port. The port falls back to 9001 when
                        // parsePort cannot find one.
                        connection.Ip = NetworkUtils.cleanAddress(commonPrefs.getString("ipco", ""));
                        TaskFragment.connection.userId = commonPrefs.getString("uid", "");
                        TaskFragment.connection.sessionId = commonPrefs.getString("mvsNetSid", "");
                        TaskFragment.connection.port = NetworkUtils.parsePort(commonPrefs.getString("ipco", ""), 9001);
                        TaskFragment.connection.connMode = ConnectionMode.DEVICE_MVSNET;
                        TaskFragment.connection.sensaleConnectTo = devicePrefs.getString("device_id", "");
                        // In tunnel mode the stored code must contain a '-' and only the part
                        // after the first dash is used. A code with no dash throws
                        // ArrayIndexOutOfBoundsException here. For example "7-123" becomes "123".
                        code = code.split("-")[1];
                    } else if (NetworkUtils.matchesType(communication, "Cloud")) {
                        // Cloud mode sets the connection state before checking registration, so
                        // both exits below must set a state again.
                        this.connectionManager.setConnectionStatus(ConnectState.isCloudConnecting);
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

                            // The cloud path parses the code, then closes any existing cloud
                            // tunnel and returns. The actual connect is left to whatever handles
                            // the tunnel close, with waitingCloseTunnel marking that it is
                            // pending.
                            this.waitingCloseTunnel = true;
                            this.showProgressWithImage(this.getString(R.string.connectingCloud), 0, false, this.getDeviceBitmap(deviceId), devicePrefs.getString(this.getString(R.string.keyDeviceName), ""));
                            this.closeCloudTunnel(TaskFragment.connectedDeviceId);
                            return;
                        }

                        this.connectionManager.setConnectionStatus(ConnectState.isNotConnected);
                        Toast.makeText(this, R.string.cloud_not_registered, 1).show();
                        return;
                    } else {
                        // The direct mode reads the address and port from keyIP, falling back to
                        // port 8002, the same port the LAN branch uses.
                        TaskFragment.connection.Ip = NetworkUtils.cleanAddress(devicePrefs.getString(this.getString(R.string.keyIP), ""));
                        TaskFragment.connection.port = NetworkUtils.parsePort(devicePrefs.getString(this.getString(R.string.keyIP), ""), 8002);
                        connection = TaskFragment.connection;
                        connection.connMode = ConnectionMode.DEVICE_DIRECT;
                    }
                }

                // The code must parse as an int for the direct and tunnel modes. On failure a
                // snackbar is shown and nothing is connected.
                try {
                    TaskFragment.connection.Code = Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    SnackbarToast.makeSnackbar(this, "Error: Device Code not a Int " + code, 1).show();
                    return;
                }

                // The credentials are set again from the lists because the tunnel branch cleared
                // User and Passwd above.
                TaskFragment.connection.User = (String) TaskFragment.eventList.get(deviceId);
                TaskFragment.connection.Passwd = (String) TaskFragment.logList.get(deviceId);
                this.connectionManager.connectDevice(false);
            } else {
                this.changeFragment(Screen.HOME_SMS, null);
            }
        }
    }

    public void clearPendingArgs() {
        this.pendingArgs = null;
    }

    @Override
    public void showConfirmDialog(boolean showCancel, int messageId) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // -1 is DialogInterface.BUTTON_POSITIVE. Only OK sends the reboot; Cancel shares
                // this listener and does nothing.
                if (which == -1) {
                    MainActivity.this.lanConfirmPending = false;
                    SystemConfig config = new SystemConfig();
                    config.cmd = "reboot";
                    Connect.sendRequest(config, MainActivity.this.getMainActivity(), false);
                    // After the reboot request the device is dropped after a 100 ms delay and the
                    // back stack is popped to its root.
                    MainActivity.this.scheduleReturn(true, false);
                    MainActivity.this.getSupportFragmentManager().j1((String) null, 1);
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

    // A negative index writes the token to the shared "device_data_" file instead of a device's
    // own file.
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

    @Override
    public void onTimezoneSelected(String timezone, String target) {
        // Any target other than "video" is treated as the alarm time settings.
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

    @Override
    public void refreshRfDev() {
        this.supportInvalidateOptionsMenu();
    }

    // An unknown type leaves deviceType at -1, so nothing is sent.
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
                // The index is set only for the detach command on RF devices, and only for remove
                // on RS485 and HS485. IP camera commands always carry the index.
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
        Connect.sendRequest(config, this, true);
    }

    @Override
    public void onDevicesChanged() {
        this.deviceSettings.refreshEmptyState();
    }

    public void refreshAccountsView() {
        if(this.accountListFragment != null) {
            this.accountListFragment.refreshList();
        }

    }

    public void addNewDevice() {
        // The new device takes the next free position, which equals the current list size.
        TaskFragment.connectedDeviceId = TaskFragment.eventList.size();
        Bundle args = new Bundle();
        args.putInt("position", TaskFragment.eventList.size());
        args.putBoolean("isadding", true);
        this.changeFragment(Screen.NEW_EDIT_DEVICE, args);
    }

    public void refreshEventsIfHistory() {
        if(TaskFragment.currentScreen == Screen.HIS_EVENT) {
            this.settingsFragment.refreshEvents();
        }

    }

    public void addNewVideoDevice() {
        Bundle args = new Bundle();
        args.putInt("position", 1);
        this.changeFragment(Screen.NEW_EDIT_VIDEO_DEVICE, args);
    }

    void invalidateMenu() {
        this.invalidateOptionsMenu();
    }

    public void handleVideoAccountClick(int i) {
        String.format("alert videoDeviceType accid=%s status=%s owner=%s", new Object[]{((VideoAccount)TaskFragment.cloudRequester.videoAccounts.get(i)).accid, ((VideoAccount)TaskFragment.cloudRequester.videoAccounts.get(i)).status, ((VideoAccount)TaskFragment.cloudRequester.videoAccounts.get(i)).isAdduser});
        // An empty accid means no video account is set up yet, so the role dialog is shown
        // instead.
        if (!((VideoAccount)TaskFragment.cloudRequester.videoAccounts.get(i)).accid.isEmpty()) {
            int messageId;
            String message;
            if ("OK".equals(((VideoAccount)TaskFragment.cloudRequester.videoAccounts.get(i)).status)) {
                if (((VideoAccount)TaskFragment.cloudRequester.videoAccounts.get(i)).isAddcam != 1) {
                    messageId = R.string.video_add_only_owner;
                } else {
                    // Adding a device is refused once the cloud already holds 40 devices.
                    if (TaskFragment.cloudRequester.getDevices().size() < 40) {
                        try {
                            TaskFragment.cloudRequester.selectAccount(i);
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
                if (((VideoAccount)TaskFragment.cloudRequester.videoAccounts.get(i)).status.equals("suspended")) {
                    builder = new StringBuilder();
                    builder.append(this.getString(R.string.tit_account_video));
                    builder.append(": ");
                    message = this.getString(R.string.video_setup_disabled);
                    builder.append(message);
                    message = builder.toString();
                } else if (!"pending".equals(((VideoAccount)TaskFragment.cloudRequester.videoAccounts.get(i)).status)) {
                    String.format("alert videoDeviceType 212 status=%s", new Object[]{((VideoAccount)TaskFragment.cloudRequester.videoAccounts.get(i)).status});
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
            SettingsFragment.showAccountRoleDialog(this, this.configLoader);
        }

    }

    public void refreshSettingsAccounts() {
        if(this.setupFragment != null) {
            this.setupFragment.refreshAccountList();
        }

    }

    public void openTiocVideoList() {
        int accountIndex = TaskFragment.cloudRequester.indexOfAccount(TaskFragment.videoConfig.master_video_account);
        if(TaskFragment.cloudRequester.getAccountDevices(accountIndex).size() > 0) {
            Bundle args = new Bundle();
            args.putInt("selectedAccount", accountIndex);
            this.changeFragment(Screen.TIOC_VIDEO_LIST, args);
        } else {
            String message = this.getString(R.string.addTiocZone) + "  " + TaskFragment.videoConfig.master_video_account + "  " + this.getString(R.string.titNoVideoDevice);
            SnackbarToast.makeSnackbar(this, message, 0).show();
        }

    }

    public void showAccountSelection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.account_selection);
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice);

        for (VideoAccount account : (ArrayList<VideoAccount>) TaskFragment.cloudRequester.videoAccounts) {
            // Only accounts that are OK and allowed both to add cameras and to add users are
            // offered. With exactly one match it is used without asking.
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
                    // The chosen email is kept in a field because the confirm dialog's listener
                    // reads it later.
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

    public void restorePendingDevice() {
        // A pending device is reopened only when pending arguments exist, no cloud account is
        // selected and no camera comes from the cache.
        if (this.pendingArgs != null && TaskFragment.cloudRequester.currentAccount == -1 && !this.getCameraFromCache()) {
            this.onDeviceOpen(this.deviceIndex);
        }

    }

    void scheduleReturn(boolean deviceChosen, final boolean isConnected) {
        // When a device was chosen the return waits 100 ms; otherwise it runs on the next handler
        // pass.
        int delay = deviceChosen ? 100 : 0;
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskFragment manager = connectionManager;
                if (manager != null) {
                    manager.disconnectDevice2(TaskFragment.connectedDeviceId);
                    idPerSharedPref = -1;
                }

                // If not connected, the selection and menu are cleared. Otherwise the same device
                // is opened again, which reconnects it.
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

    // The options menu is rebuilt because its contents depend on the countdown state.
    public void setCountdownActive(boolean active) {
        this.countdownActive = active;
        this.supportInvalidateOptionsMenu();
    }
}
