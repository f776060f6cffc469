package com.syvoria.unica;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.mm.android.deviceaddmodule.mobilecommon.base.IActivityResultDispatch;
import com.mm.android.deviceaddmodule.utils.SDsolutionUtility;
import com.syvoria.common.NetworkUtils;
import com.syvoria.common.TimeoutProgressDialog;
import com.syvoria.proto.CloudRequest;
import com.syvoria.proto.CloudResponse;
import java.util.ArrayList;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;
import v5.JsonHelper;

/**
 * Global activity class
 */
public class MainActivity extends AppCompatActivity
        implements HomeFragment.HomeEventListener, QrInfoFragment.OnQrInfoEventListener,
        SystemFragment.SystemListener, SmsFragment.OnSmsActionListener,
        SettingsFragment.OnSetupListener, NewEditDeviceFragment.OnDeviceEventListener,
        DeviceListFragment.DeviceListCallbacks, AnomaliesFragment.OnAnomaliesEventListener,
        MemAlarmListFragment.OnMemAlarmEventListener, MemAlarmAreaFragment.OnMemAlarmAreaEventListener,
        InfoAlarmedZoneFragment.OnInfoAlEventListener, HistoryListFragment.HistoryListener,
        ForceInsFragment.OnForceInsEventListener,
        AddPhoneButtonFragment.AddPhoneButtonListener, AddHomeSmsButtonFragment.AddHomeSmsListener,
        AddOutSmsButtonFragment.AddOutSmsListener, PhotoFragment.OnPhotoListener, AppState.DeviceSessionListener,
        UserDetailFragment.UserDetailListener, MqttHelper.MqttListener, NavigationDrawerFragment.NavigationDrawerCallbacks,
        OutputListFragment.OnOutputListListener, ScenariosFragment.OnScenariosListListener,
        EventProgListFragment.EventProgListListener, MotorListFragment.OnMotorListListener,
        SmokeGenListFragment.OnSmokeGenListListener, QuickActionFragment.OnManageListener,
        ZonesFragment.OnZonesListListener,
        PhotoListFragment.OnPhotoListListener, DeviceVideoListFragment.OnDeviceVideoListListener, NewEditVideoFragment.OnNewEditDeviceListener,
        PhoneListFragment.OnPhoneListListener, IActivityResultDispatch, KeymasterClient.KeymasterCallback, CloudDeviceService.CloudResponseListener,
        DeviceUpdateFragment.OnNewEditDeviceListener, TimeSettingsFragment.OnNewEditDeviceListener, TimezoneListFragment.OnTimezoneSelectedListener,
        ChannelNameEditFragment.OnNewEditDeviceListener, InstallationsListFragment.OnInstallationsListListener, ZoneDetailFragment.DetailListener,
        AccountListFragment.AccountListListener
        , ControlPanelFragment.OnControlPanelFragmentListener
        , PanelCommunicatorFragment.OnPanelCommunicatorEventListener
        , PanelGeneralFragment.PanelGeneralListener
        , PanelPartitionsFragment.OnPanelPartitionsListener
        , TimeSettingsAlarmFragment.OnTimeSettingsAlarmListener
        , PartitionDetailFragment.OnPartitionDetailEventListener
        , CommCloudFragment.OnCommCloudEventListener
        , CommWifiFragment.OnCommWifiEventListener
        , LanSettingsFragment.LanSettingsListener
        , ZoneListFragment.ZoneListListener
        , AlarmFragment.ListenerS
        , Hs485ZoneListFragment.OnHs485ListListener
        , CommSurveillanceFragment.OnCommSurveillanceEventListener
        , RecipientDetailFragment.RecipientDetailListener
        , RecipientsListFragment.RecipientsListener
        , EventDetailFragment.OnEventDetailEventListener
        , EventsListFragment.EventsListListener
        , EventCategoryFragment.OnEventCategoryListener
        , UsersListFragment.OnUsersListEventListener
        , CommGsmFragment.OnCommGsmEventListener
        , TiocDeviceListFragment.OnDeviceVideoListListener
        , TiocAddFragment.OnTiocAddListener
        , IpCameraListFragment.IpCameraListListener
        , CommSurvStatusFragment.CommSurvStatusListener {

    public AppState connectionManager;
    private PanelPartitionsFragment panelPartitionsFragment;
    private NavigationDrawerFragment navigationDrawer;
    public CommSurveillanceFragment commSurveillanceFragment;
    public EventDetailFragment eventDetailFragment;
    public HomeFragment homeFragment;
    private SmsFragment smsFragment;
    private NotificationFragment notificationFragment;
    private PendingIntent alarmIntent;
    private SessionInfo sessionInfo;
    public AnomaliesFragment anomaliesFragment;
    private boolean backToHome;
    public InfoAlarmedZoneFragment infoAlarmedZoneFragment;
    private SharedPreferences prefs;
    private TimeoutProgressDialog progressDialog;
    public MemAlarmAreaFragment memAlarmAreaFragment;
    public DeviceListFragment deviceListFragment;
    public HistoryListFragment historyListFragment;
    public OutputListFragment outputListFragment;
    public NewEditDeviceFragment newEditDeviceFragment;
    public ScenariosFragment scenariosFragment;
    private NewEditVideoFragment newEditVideoFragment;
    private MotorListFragment motorListFragment;
    private int connectByNotificationDeviceId;
    private SmokeGenListFragment smokeGenListFragment;
    private boolean waitingCloseTunnel;
    public CommGsmFragment commGsmFragment;
    public LanSettingsFragment lanSettingsFragment;
    CloudDeviceService cloudRequestHelper;
    public CommWifiFragment commWifiFragment;
    public CommCloudFragment commCloudFragment;
    public ZonesFragment zonesFragment;
    private boolean configPending;
    public ZoneListFragment zoneListFragment;
    public AlarmFragment alarmFragment;
    public PhotoFragment photoFragment;

    private void setMqttCallback() {
        if (connectionManager != null && connectionManager.mqttHelper != null) {
            connectionManager.mqttHelper.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectionLost(Throwable cause) {
                    closeProgressAndToast(getString(R.string.comConnImpossible));
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws JSONException {
                    // Fails with a JSONException when the payload is not JSON
                    new JSONObject(message.toString());

                    CloudResponse pktRec = CloudResponse.from(message.toString());

                    //gestisco eventuale ERROR MESSAGE
                    if (pktRec.error_message != null && pktRec.error_message.length() > 0) {
                        // Error code 423 on system_config_get is dropped without a toast or a
                        // disconnect, so this reply does not tear down the session.
                        if (pktRec.error_code.equals("423") && pktRec.command.equals("system_config_get")) {
                            return;
                        }
                        // Any code other than "200" shows a mapped message and disconnects. "200"
                        // is also carried with a non-empty error_message, and that path stays
                        // connected unless one of the checks below matches.
                        if (!pktRec.error_code.equals("200")) {
                            try {
                                int errCode = Integer.parseInt(pktRec.error_code);
                                // A numeric code is looked up in AppState.errorMessageMap. A
                                // non-numeric code such as "abc" goes to the catch and shows the
                                // generic error.
                                String errMsg = getString(AppState.errorMessageMap.get(errCode));
                                closeProgressAndToast(errMsg);
                            } catch (NumberFormatException e) {
                                closeProgressAndToast(getString(R.string.errGeneric));
                            }
                            disconnectIfConnected();
                        }
                        if (pktRec.error_code.equals("200") && pktRec.command.equals("notify_token_report")) {
                            // The flag is cleared with commit() before sendNotifyOptions runs, so
                            // the token is not sent again on the next start.
                            prefs.edit().putBoolean("new_app_fcm_token", false).commit();
                            sendNotifyOptions();

                            disconnectIfConnected();
                        }
                        if (pktRec.error_code.equals("200") && pktRec.command.equals("notify_options_set")) {
                            prefs.edit().putBoolean("set_sound_notification", false).commit();
                            disconnectIfConnected();
                        }

                        // Every packet with a non-empty error_message ends here, so the command
                        // switch below only sees packets with no error text.
                        return;
                    }
                    switch (pktRec.command) {
                        case "register_device_otp":
                            hideProgress();
                            if (pktRec.system != null) {
                                refreshDevices();
                                // The device list is refreshed before the OTP dialog is shown, and
                                // both happen only when the reply names a system.
                                showOtpDialog(pktRec.otp);
                            }
                            break;
                        case "register_device_confirm":
                            if (pktRec.system != null) {
                                int idRegistringCloudDevice = getDeviceIdFromCloudId(MainActivity.this, pktRec.system);
                                //se il Device è già registrato do errore
                                if (idRegistringCloudDevice >= 0) {
                                    closeProgressAndToast(getString(R.string.registrationCloudFail));
                                } else {
                                    // connection type 2: cloud
                                    if (newEditDeviceFragment != null && newEditDeviceFragment.connectionType == 2) {
                                        // The server-side registration call is made only for
                                        // connection type 2, but the cloud id is saved locally for
                                        // every type.
                                        cloudRequestHelper.registerCloudDevice(pktRec.system, NetworkUtils.getPseudoUuid(MainActivity.this));
                                    }
                                    // The id is stored under AppState.registeringDeviceId, not
                                    // connectedDeviceId, so it goes to the device being
                                    // registered.
                                    String prefName = "device_data_" + AppState.registeringDeviceId;
                                    SharedPreferences sp = getSharedPreferences(prefName, Context.MODE_PRIVATE);
                                    sp.edit().putString(getString(R.string.keyCloudIdDevice), pktRec.system).commit();
                                    // saveAnyway is true here, so the save goes ahead even when
                                    // the edit form would fail validation.
                                    checkAndSaveDevice(true);
                                    sendFcmToken();
                                    closeProgressAndToast(getString(R.string.registrationCloudOk));
                                    if (newEditDeviceFragment != null && newEditDeviceFragment.isVisible()) {
                                        // The edit screen is closed only when it is visible, so
                                        // the stack is not popped under some other screen.
                                        getSupportFragmentManager().h1();
                                    }
                                }
                            }
                            break;
                        case "dcc":
                            // geofence check results need no handling here
                            break;
                        case "system_config_report":
                            // A status report is sent for every config report, including one with
                            // no cfg_file.
                            sendStatusInfoReport();
                            if (pktRec.cfg_file != null) {
                                String prefName = "device_data_" + AppState.connectedDeviceId;
                                SharedPreferences sp = getSharedPreferences(prefName, Context.MODE_PRIVATE);
                                // Process a system_config_report COMMAND
                                String configCache = pktRec.toJsonText();
                                // The whole packet is cached as JSON so that getCameraFromCache
                                // can rebuild cfg_file later without a connection.
                                sp.edit().putString("remote_config_cache", configCache).apply();

                                AppState.videoConfig = pktRec.cfg_file;
                                // The mapping list is never left null, so readers can iterate it
                                // without a null check.
                                if (AppState.videoConfig.zone_video_mapping_array == null)
                                    AppState.videoConfig.zone_video_mapping_array = new ArrayList<>();
                            }
                            break;
                        case "tunnel_close":
                            // è stato chiuso un tunnel su questo dispositivo e rimane in attesa l'apertura di un altro remoto:
                            // lo apro se quello chiuso appartiene a questo dispositivo
                            String prefName = "device_data_" + AppState.connectedDeviceId;
                            // The tunnel is reopened only when the closed target matches the
                            // connected device's cloud id and a reopen is pending. The flag is
                            // cleared on both paths, so one close triggers at most one reopen.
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
                            // The cloud config download starts even if the reply has no address or
                            // port.
                            downloadCloudConfig(AppState.connectedDeviceId);
                            if (pktRec.ip_address != null && pktRec.port != null) {
                                String paramsPrefName = "device_data_" + AppState.connectedDeviceId;
                                SharedPreferences sp = getSharedPreferences(paramsPrefName, Context.MODE_PRIVATE);
                                sp.edit().putString(getString(R.string.keyIP), pktRec.ip_address + ":" + pktRec.port).commit();
                                AppState.connection.Ip = pktRec.ip_address;
                                AppState.connection.port = pktRec.port;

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

    private void showConfirmIgnoreDialog() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // -1 is DialogInterface.BUTTON_POSITIVE, so only "yes" leaves the screen.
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
        // The message view is looked up after show(), because it does not exist before the dialog
        // is shown. The size 25 makes the OTP easy to read.
        dialogText.setTextSize(25);

    }

    // With saveAnyway false, a new device with connection type 0 has its preference file wiped and
    // the method returns true.
    private boolean checkAndSaveDevice(boolean saveAnyway) {
        boolean dataIsOk = false;

        //gestione cancellazione device
        if (!saveAnyway && newEditDeviceFragment != null && newEditDeviceFragment.isNewDevice && newEditDeviceFragment.connectionType == 0) {
            String currDevicePrefsName = "device_data_" + AppState.connectedDeviceId;
            SharedPreferences currDevPrefs = getSharedPreferences(currDevicePrefsName, Context.MODE_PRIVATE);
            currDevPrefs.edit().clear().commit();
            return true;
        }
        // Credentials are saved only when saveAnyway is set or the form validates.
        if (saveAnyway || (newEditDeviceFragment != null && newEditDeviceFragment.isDataValid())) {
            dataIsOk = true;
        }

        if (dataIsOk) {
            String currDevicePrefsName = "device_data_" + AppState.connectedDeviceId;
            SharedPreferences currDevPrefs = getSharedPreferences(currDevicePrefsName, Context.MODE_PRIVATE);
            // This reads newEditDeviceFragment without a null check, so a call with saveAnyway
            // true needs the fragment to exist.
            if (newEditDeviceFragment.isNewDevice) {
                // A new device's credentials are appended to the lists. An existing device
                // replaces the entry at connectedDeviceId, which therefore has to be a valid
                // index.
                AppState.userList.add(currDevPrefs.getString(getString(R.string.keyUser), ""));
                AppState.passwordList.add(currDevPrefs.getString(getString(R.string.keyPassword), ""));
            } else {
                String user = currDevPrefs.getString(getString(R.string.keyUser), "");
                String pass = currDevPrefs.getString(getString(R.string.keyPassword), "");

                AppState.userList.set(AppState.connectedDeviceId, currDevPrefs.getString(getString(R.string.keyUser), ""));
                AppState.passwordList.set(AppState.connectedDeviceId, currDevPrefs.getString(getString(R.string.keyPassword), ""));
            }

            loadDeviceCredentials(AppState.connectedDeviceId);
            // The connected index is reset to -1 after its credentials are loaded, so later code
            // sees no device as connected.
            AppState.connectedDeviceId = -1;
            deviceListFragment.reloadDevices();
            // When busyFlag is set, the method shows the empty screen and returns false even
            // though the data was saved.
            if (AppState.busyFlag) {
                changeFragment(Screen.EMPTY, null);
                if (deviceListFragment != null) {
                    deviceListFragment.refreshList();
                }

                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void openCloudTunnel(String target, String source) {

        CloudRequest req = new CloudRequest();
        req.command = "tunnel_open";
        req.target = target;
        req.source = source;

        String jsonString = req.toJsonText();

        if (connectionManager.mqttHelper != null) {
            // The tunnel request is published on the "<source>/tunnel" topic.
            connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, source + "/tunnel");
        }
    }

    private void sendStatusInfoReport() {
        if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
            if (connectionManager != null) {
                connectionManager.setConnectionStatus(ConnectState.isNotConnected);
            }
            Toast.makeText(MainActivity.this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
            return;
        }
        // The helper is created lazily. createMqttHelper also installs the message callback.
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
            // Status reports go to "<pseudoUuid>/status", keyed by this phone's identifier.
            connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, pseudoUuid + "/status");
        }
    }

    private void sendNotifyOptions() {
        if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
            if (connectionManager != null) {
                connectionManager.setConnectionStatus(ConnectState.isNotConnected);
            }
            Toast.makeText(MainActivity.this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
            return;
        }
        // Options are sent only while the "set_sound_notification" key is absent. Once the key is
        // written, later calls just disconnect.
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
            // This branch also runs when prefs is null.
            disconnectIfConnected();
        }
    }

    private void createMqttHelper() {

        // Replacing the helper means the callback has to be set again, which setMqttCallback does.
        connectionManager.mqttHelper = new MqttHelper(this, "");
        setMqttCallback();
    }

    private void decryptCurrentToken(String prefName, int indexDevices) {
        SharedPreferences curDevicePrefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String tok;
        // Indexed slots with an empty preference file are skipped without adding a list entry. A
        // non-empty file adds an empty credential pair before the token check, so the list index
        // only lines up with N when every lower slot also added an entry.
        if (indexDevices >= 0) {

            if (curDevicePrefs.getAll().isEmpty()) {
                return;
            }
            AppState.userList.add("");
            AppState.passwordList.add("");

            tok = curDevicePrefs.getString("token", "");
            if (tok == null || tok.length() <= 0) {
                return;
            }
        } else {
            // token PIN
            tok = curDevicePrefs.getString("token", "");
            // With no token, the unindexed "device_data_" file falls back to a default PIN.
            if (tok == null || tok.length() <= 0) {
                AppState.connection.Pin = "12345";
                return;
            }
        }
        // The index goes into Code, and Luser comes from "userlen" with a default of 0, before
        // Gm8Decrypt runs on the token.
        AppState.connection.Code = indexDevices;
        AppState.connection.Luser = curDevicePrefs.getInt("userlen", 0);
        AppState.connection.Tok = tok;

        AppState.connection.Gm8Decrypt();
    }

    private int getActiveNotificationsNumber() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getActiveNotifications needs API 23, so older releases report 0.
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarNotification[] activeNotifs = nm.getActiveNotifications();
            return activeNotifs.length;
        } else {
            return 0;
        }
    }

    private boolean getCameraFromCache() {
        // Get configuration from cache
        String filePrefsName = "device_data_" + connectByNotificationDeviceId;
        SharedPreferences devicePrefs = getSharedPreferences(filePrefsName, MODE_PRIVATE);
        String jsonList = devicePrefs.getString("remote_config_cache", "");
        // If nothing is cached, the empty string is passed to the parser. The code then returns
        // false unless a packet with cfg_file comes back.
        CloudResponse pktRec = (CloudResponse) new JsonHelper().fromJson(jsonList, CloudResponse.class);
        if (pktRec != null && pktRec.cfg_file != null) {
            return openCameraFromNotification(pktRec.cfg_file);
        }
        return false;
    }

    public static int getDeviceIdFromCloudId(final Context phContext, String idUnit) {
        // This scans the fixed slots 0 to 999 and returns the first slot whose non-empty cloud id
        // matches. It returns -1 when no slot matches, and an empty idUnit never matches.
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

    private void loadAllDevices() {
        //carico GM8 su selectedDevice = -1
        String prefName = "device_data_";
        // The unindexed file is read first so the PIN/token state is set before the device lists
        // are reset.
        decryptCurrentToken(prefName, -1);

        initDeviceLists();

        // The same 1000-slot limit as getDeviceIdFromCloudId.
        for (int i = 0; i < 1000; ++i) {
            prefName = "device_data_" + i;
            decryptCurrentToken(prefName, i);
        }
    }

    private void goToCountDown() {
        // A connection that is still being set up is torn down, including the cloud tunnel, before
        // the countdown screen opens.
        if (connectionManager.getConnectionStatus() == ConnectState.isCloudConnecting || connectionManager.getConnectionStatus() == ConnectState.isConnecting) {
            connectionManager.disconnectDevice(AppState.connectedDeviceId);
            AppState.connection.jDisconnect();
            closeCloudTunnel(AppState.connectedDeviceId);

            hideProgress();
        }
        Intent intent = new Intent(this, CountDownActivity.class);
        // sessionInfo has to be set before this is called, because every extra is read from it.
        intent.putExtra("eventId", sessionInfo.eventId);
        intent.putExtra("ip", sessionInfo.ip);
        intent.putExtra("port", sessionInfo.port);
        intent.putExtra("perCode", sessionInfo.perCode);
        intent.putExtra("source", sessionInfo.source);
        intent.putExtra("body", sessionInfo.body);
        intent.putExtra("notification_id", sessionInfo.notificationId);
        intent.putExtra("intro", sessionInfo.intro);
        intent.putExtra("event_time", sessionInfo.eventTime);
        startActivity(intent);
    }

    private void initSDsolution() {
        SDsolutionUtility.initContext(getApplicationContext());
        SDsolutionUtility.createDir(NetworkUtils.getAppName(this));
    }

    @Override
    public void startCloudRegistration(int deviceIndex) {
        if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
            Toast.makeText(MainActivity.this, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
            return;
        }
        if (connectionManager.mqttHelper == null) {
            createMqttHelper();
        }

        // The progress dialog is shown before publishing. It is closed by the OTP or error reply
        // handled in the MQTT callback.
        showProgress(getString(R.string.waitData), 0, false);

        String prefName = "device_data_" + deviceIndex;
        SharedPreferences sp = getSharedPreferences(prefName, Context.MODE_PRIVATE);

        String pseudoUuid = NetworkUtils.getPseudoUuid(MainActivity.this);
        CloudRequest req = new CloudRequest();
        req.command = "register_device_start";
        req.system = sp.getString(getString(R.string.keyCloudIdDevice), "");
        req.device = pseudoUuid;    // mobile identifier
        // deviceIndex has to be within userList and passwordList, which loadAllDevices fills.
        req.user_name = (String) AppState.userList.get(deviceIndex);
        req.user_password = (String) AppState.passwordList.get(deviceIndex);
        String jsonString = req.toJsonText();
        if (connectionManager.mqttHelper != null) {
            connectionManager.mqttHelper.connectAndSubscribeAndPublish(jsonString, pseudoUuid + "/registration");
        }
    }

    @Override
    public void onNotConnected() {
        connectionManager.setConnectionStatus(ConnectState.isNotConnected);
    }
}
