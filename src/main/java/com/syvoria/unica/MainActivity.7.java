package com.syvoria.unica;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.mm.android.deviceaddmodule.mobilecommon.base.IActivityResultDispatch;
import com.syvoria.common.ReverseChronometer;
import com.syvoria.common.TimeoutProgressDialog;

/**
 * Hosts the app's fragments and acts as the callback target for each of them; the action bar and
 * options menu are rebuilt from the static screen state kept in TaskFragment rather than from
 * fields of this activity.
 */
public class MainActivity extends AppCompatActivity  implements HomeFragment.HomeEventListener,
		QrInfoFragment.OnQrInfoEventListener, SystemFragment.SystemListener, SmsFragment.OnSmsActionListener,
		SettingsFragment.OnSetupListener, NewEditDeviceFragment.OnDeviceEventListener, DeviceListFragment.DeviceListCallbacks,
		AnomaliesFragment.OnAnomaliesEventListener, MemAlarmListFragment.OnMemAlarmEventListener, MemAlarmAreaFragment.OnMemAlarmAreaEventListener,
		InfoAlarmedZoneFragment.OnInfoAlEventListener, HistoryListFragment.HistoryListener, ForceInsFragment.OnForceInsEventListener,
		AddPhoneButtonFragment.AddPhoneButtonListener, AddHomeSmsButtonFragment.AddHomeSmsListener,
		AddOutSmsButtonFragment.AddOutSmsListener, PhotoFragment.OnPhotoListener, TaskFragment.TaskCallbacks,
		UserDetailFragment.UserDetailListener, MqttHelper.MqttListener, NavigationDrawerFragment.NavigationDrawerCallbacks,
		OutputListFragment.OnOutputListListener, ScenariosFragment.OnScenariosListListener, EventProgListFragment.EventProgListListener,
		MotorListFragment.OnMotorListListener, SmokeGenListFragment.OnSmokeGenListListener, QuickActionFragment.OnManageListener,
		ZonesFragment.OnZonesListListener, PhotoListFragment.OnPhotoListListener, DeviceVideoListFragment.OnDeviceVideoListListener,
		NewEditVideoFragment.OnNewEditDeviceListener, PhoneListFragment.OnPhoneListListener, IActivityResultDispatch, KeymasterClient.KeymasterCallback,
		CloudDeviceService.CloudResponseListener, DeviceUpdateFragment.OnNewEditDeviceListener, TimeSettingsFragment.OnNewEditDeviceListener,
		TimezoneListFragment.OnTimezoneSelectedListener, ChannelNameEditFragment.OnNewEditDeviceListener, InstallationsListFragment.OnInstallationsListListener,
		ZoneDetailFragment.DetailListener, AccountListFragment.AccountListListener, ControlPanelFragment.OnControlPanelFragmentListener,
		PanelCommunicatorFragment.OnPanelCommunicatorEventListener, PanelGeneralFragment.PanelGeneralListener, PanelPartitionsFragment.OnPanelPartitionsListener,
		TimeSettingsAlarmFragment.OnTimeSettingsAlarmListener, PartitionDetailFragment.OnPartitionDetailEventListener, CommCloudFragment.OnCommCloudEventListener,
		CommWifiFragment.OnCommWifiEventListener, LanSettingsFragment.LanSettingsListener, ZoneListFragment.ZoneListListener, Rs485ListFragment.Rs485ListListener,
		Hs485ZoneListFragment.OnHs485ListListener, CommSurveillanceFragment.OnCommSurveillanceEventListener, RecipientDetailFragment.RecipientDetailListener,
		RecipientsListFragment.RecipientsListener, EventDetailFragment.OnEventDetailEventListener, EventsListFragment.EventsListListener,
		EventCategoryFragment.EventCategoryListener, UsersListFragment.OnUsersListEventListener, CommGsmFragment.OnCommGsmEventListener,
		TiocDeviceListFragment.OnDeviceVideoListListener, TiocAddFragment.OnTiocAddListener, IpCameraListFragment.IpCameraListListener,
		CommSurvStatusFragment.CommSurvStatusListener {

	private SessionInfo clientStore;
	private DeviceUpdateFragment eventHandler;

	// Common
	public HomeFragment pagerFragment;
	public DeviceListFragment homeFragment;
	private SettingsFragment setupFragment;
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	private EmptyFragment deviceSettings;

	private SmsFragment alarmController;

	public IpCameraListFragment accountFragment;
	public Rs485ListFragment accountHelper;
	public DeviceVideoListFragment playbackFragment;

	private SystemFragment dialogHelper;

	// Panel Connection
	public UserDetailFragment userDetailFragment;
	public MemAlarmAreaFragment dialogController;
	public AnomaliesFragment anomaliesFragment;
	public ForceInsFragment forceInsFragment;

	public OutputListFragment outputsFragment;
	private EventProgListFragment evProgListFragment;
	public NewEditDeviceFragment deviceConfigHolder;
	public ZoneDetailFragment selectedDevice;
	private MotorListFragment motorsListFragment;
	public CommWifiFragment commWifiFragment;

	private boolean configPending;

	public EventDetailFragment deviceStatus;
	private EventsListFragment eventsListFragment;

	public PartitionDetailFragment partitionDetailFragment;

	// Cloud
	private PhoneListFragment cloudHelper;
	private NewEditVideoFragment alertFragment;
	public TiocDeviceListFragment cloudFragment;

	// Panel Cloud
	public RecipientsListFragment locationHelper;
	public RecipientDetailFragment deviceActionFragment;
	public HistoryListFragment mHistory;
	private long deadline;

	private boolean backToHome;
	private TimeoutProgressDialog commonConfig;

	private Bundle pendingArgs;



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
			// The vigil item's action view is fetched before the switch so the HOME case can set
			// its logo image.
			LinearLayout vigil = (LinearLayout) itemVigil.getActionView();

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

			// The subtitle is cleared on every rebuild; otherwise a subtitle set by the previous
			// screen would stay visible on a screen that never sets one.
			getSupportActionBar().z("");

			// With no current screen the menu keeps everything hidden and the title is left
			// unchanged.
			if (TaskFragment.currentScreen == null) {
				return super.onCreateOptionsMenu(menu);
			}

			// This null check comes after getSupportActionBar() has already been dereferenced to
			// clear the subtitle, so it only guards the calls inside the switch.
			if (getSupportActionBar() == null) {
				return super.onCreateOptionsMenu(menu);
			}

			switch (TaskFragment.currentScreen) {
				case LOGIN:
					getSupportActionBar().A(R.string.titLogin);
					break;

				// Panel managment
				// Notifications
				case NOTIFICATIONS:
					getSupportActionBar().A(R.string.tit_notifications_list);

					// Delete
					itemDelete.setVisible(true);

					break;

				// Status
				case INFO_ALARMED_ZONE:
					getSupportActionBar().y(R.string.infoTitle);
					break;
				// Zones
				case ZONES:
					getSupportActionBar().y(R.string.barZones);
					break;
				// Anomalies
				case ANOMALIES:
					getSupportActionBar().y(R.string.anomaliesTitle);
					break;
				// Outputs
				case OUTPUTS_LIST:
					getSupportActionBar().y(R.string.cmdOutputs);
					break;
				// Smoke generators
				case SMOKE_GEN_LIST:
					getSupportActionBar().y(R.string.cmdSmoke);
					break;
				// Event programmers
				case EV_PROG_LIST:
					getSupportActionBar().y(R.string.cmdEvProg);
					break;
				// Motors
				case MOTORS_LIST:
					getSupportActionBar().y(R.string.cmdMotor);
					break;
				// Scenarios
				case SCENARIOS_LIST:
					getSupportActionBar().y(R.string.cmdScenarios);
					break;
				// Memory alarm
				case MEM_ALARM_AREA:
					// Looks up the partition by the fragment's current area, which must be a valid
					// position in the partitions list. Index 0 is titled with the 24-hour label
					// instead of a partition description.
					com.syvoria.proto.PanelConfig.Partition memAlarmArea = TaskFragment.deviceData.partitions.get(dialogController.currentArea);
					String memAlarmTitle = (memAlarmArea.index > 0 ? getString(R.string.memAlarmTitle) + " - " + memAlarmArea.desc :
							getString(R.string.memAlarmTitle) + " - " + getString(R.string.memAlarm24));
					getSupportActionBar().z(memAlarmTitle);
					break;
				case MEM_ALARM:
					getSupportActionBar().y(R.string.memAlarmTitle);
					break;
				case SYSTEM:
					getSupportActionBar().y(R.string.setting);
					break;
				case SETTINGS:
					getSupportActionBar().A(R.string.titSetup);
					break;
				case FORCE_INS:
					// forceInsFragment.area is used as a list position, so it must be in range for
					// the partitions list.
					com.syvoria.proto.PanelConfig.Partition forceInsDivision = TaskFragment.deviceData.partitions.get(forceInsFragment.area);
					getSupportActionBar().z(forceInsDivision.desc);
					break;
				// Photo
				case PHOTO_LIST:
					getSupportActionBar().y(R.string.barPhotoL);
					break;
				case PHOTO:
					getSupportActionBar().B(TaskFragment.dialogTitle);
					getSupportActionBar().z(getString(R.string.barPhoto) + " - " + TaskFragment.imageName);
					break;
				case HOME_SMS:
					getSupportActionBar().B(TaskFragment.dialogTitle);

					if(alarmController != null) {
						itemNew.setVisible(!alarmController.gsmPageSelected);
						itemEdit.setVisible(false);
					}

					break;
				case ADD_PHOTO_BUTTON:
				case ADD_HOME_SMS_BUTTON:
				case ADD_OUT_SMS_BUTTON:
					// A retryCount of -1 marks a new button, which gets the "new" title and a
					// delete item; any other value means an existing button is being edited. Save
					// is shown in both cases.
					if (TaskFragment.retryCount == -1) {
						itemDelete.setVisible(true);
						getSupportActionBar().A(R.string.titNewPhotoButton);
					} else {
						getSupportActionBar().A(R.string.titEditButton);
					}
					itemSave.setVisible(true);
					break;
				// Device
				// List & New
				case EMPTY:
					getSupportActionBar().A(R.string.titDeviceList);
					itemNew.setVisible(true);
					break;
				case HOME:
				case DEVICE_LIST:
					// HOME and DEVICE_LIST share this case so that both reach the countdown code
					// below; only the title and the visible items differ.
					if (TaskFragment.currentScreen == Screen.DEVICE_LIST) {
						getSupportActionBar().A(R.string.titDeviceList);
						itemNew.setVisible(true);
					} else {
						// getDeviceBitmap is called twice, once to test for null and once to set
						// the image; the vigil item stays hidden when there is no bitmap.
						if(getDeviceBitmap(TaskFragment.connectedDeviceId) != null) {
							itemVigil.setVisible(true);
							((ImageView) vigil.findViewById(R.id.imagelogo)).setImageDrawable(getDeviceBitmap(TaskFragment.connectedDeviceId));
						}

						itemSettings.setVisible(true);
						// When the tunnel is enabled the settings item is still visible, but it
						// shows the disabled icon.
						itemSettings.setIcon(isTunnelEnabled() ? R.drawable.ic_settings_menu_dis :R.drawable.ic_settings_menu);
						getSupportActionBar().z(Connect.modelName(TaskFragment.deviceData.model));
						getSupportActionBar().B(TaskFragment.dialogTitle);

					}

					// deadline holds an absolute time in milliseconds. The remaining time is
					// measured against now on each rebuild, so the countdown resumes at the right
					// value after invalidateOptionsMenu().
					long duration = deadline - System.currentTimeMillis();
					// The countdown appears only while a session exists and time is left. On HOME
					// it also needs backToHome; on DEVICE_LIST it always appears.
					if ((clientStore != null) && (duration > 0) && (backToHome || (TaskFragment.currentScreen == Screen.DEVICE_LIST))) {

						itemCountdown.setVisible(true);
						MenuItem breakpointObject = menu.findItem(R.id.countdown);
						ReverseChronometer overview = (ReverseChronometer) breakpointObject.getActionView();

						// The chronometer works in whole seconds, so the remainder is truncated.
						// For example, 90500 ms left gives 90 s.
						long secondStart = duration / 1000;
						overview.setOverallDuration(secondStart);
						overview.setWarningDuration(0);
						overview.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// clientStore is checked again on click because the session can
								// end while the countdown is still on screen.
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
					getSupportActionBar().A(R.string.titVideoDeviceList);
					break;
				case NEW_EDIT_DEVICE:
					// When editing, Save is always available. When adding, Delete is always shown,
					// and Save appears only at addStep 1.
					if (!deviceConfigHolder.isAdding) {
						getSupportActionBar().B(TaskFragment.dialogTitle);
						getSupportActionBar().y(R.string.titEdit);
						itemSave.setVisible(true);
					} else {
						itemDelete.setVisible(true);
						getSupportActionBar().A(R.string.titNew);

						if (deviceConfigHolder.addStep == 1) {
							itemSave.setVisible(true);
						}

					}
					break;

					case ZONE_DETAIL:

						// Delete is allowed for rfdev zones only when enabled is 0, and for rs485,
						// ipc and hs485 zones with no such condition. It also needs protocol
						// version 11 and either an ADM user with noCfg 0 or an INST user. Java's
						// && binds tighter than ||, so the user test works as ADM-with-noCfg-0 OR
						// INST.
						boolean readyToDeleteZone = ( (selectedDevice.deviceType.equals("rfdev") && selectedDevice.enabled == 0)
								|| (selectedDevice.deviceType.equals("rs485")) || (selectedDevice.deviceType.equals("ipc")) || (selectedDevice.deviceType.equals("hs485")) )

								&& TaskFragment.connection.protoVersion == 11
								&& (TaskFragment.deviceData.getCurrentUser().type.equals("ADM") && (TaskFragment.deviceData.getCurrentUser().noCfg==0)
								|| TaskFragment.deviceData.getCurrentUser().type.equals("INST") );

						itemDelete.setVisible(readyToDeleteZone);
						String numberedDevice = "";
						String actionView = "";
						// The title is the localized device-type label followed by the zone index,
						// for example "Zone 5". A deviceType not listed here leaves the subtitle
						// cleared.
						if (selectedDevice.deviceType.equals("zone")) {
							actionView = getString(R.string.titZone) + " ";
							numberedDevice = actionView + selectedDevice.zoneIndex;
							getSupportActionBar().z(numberedDevice);
						} else if (selectedDevice.deviceType.equals("rfdev")) {
							actionView = getString(R.string.rfDevice) + " ";
							numberedDevice = actionView + selectedDevice.zoneIndex;
							getSupportActionBar().z(numberedDevice);
						}else if (selectedDevice.deviceType.equals("hs485")) {
							actionView = getString(R.string.hs485Device) + " ";
							numberedDevice = actionView + selectedDevice.zoneIndex;
							getSupportActionBar().z(numberedDevice);
						} else if (selectedDevice.deviceType.equals("rs485")) {
							actionView = getString(R.string.rs485Device) + " ";
							numberedDevice = actionView + selectedDevice.zoneIndex;
							getSupportActionBar().z(numberedDevice);
						} else if (selectedDevice.deviceType.equals("ipc")) {
							actionView = getString(R.string.barIPCameras) + " ";
							numberedDevice = actionView + selectedDevice.zoneIndex;
							getSupportActionBar().z(numberedDevice);
						}
					break;
					case RF_DEVICES:
						getSupportActionBar().z(getString(R.string.barRfDevices));


						// Same permission rule as zone deletion: protocol version 11 and either an
						// ADM user with noCfg 0 or an INST user. RF devices get both New and
						// Delete; the 485 lists further down get only New.
						boolean readyToAdd = TaskFragment.connection.protoVersion == 11
								&& (TaskFragment.deviceData.getCurrentUser().type.equals("ADM") && (TaskFragment.deviceData.getCurrentUser().noCfg==0)
								|| TaskFragment.deviceData.getCurrentUser().type.equals("INST") );

						if (readyToAdd) {
							itemNew.setVisible(true);
							itemDelete.setVisible(true);
						}
					break;

					case HS485_DEVICES:
							getSupportActionBar().z(getString(R.string.barHS485Devices));


							boolean readyToAdd2 = TaskFragment.connection.protoVersion == 11
									&& (TaskFragment.deviceData.getCurrentUser().type.equals("ADM") && (TaskFragment.deviceData.getCurrentUser().noCfg == 0)
									|| TaskFragment.deviceData.getCurrentUser().type.equals("INST"));

							if (readyToAdd2) {
								itemNew.setVisible(true);

							}
							break;

					case RS485_DEVICES:
								getSupportActionBar().z(getString(R.string.barRS485Devices));


								boolean readyToAdd3 = TaskFragment.connection.protoVersion == 11
										&& (TaskFragment.deviceData.getCurrentUser().type.equals("ADM") && (TaskFragment.deviceData.getCurrentUser().noCfg == 0)
										|| TaskFragment.deviceData.getCurrentUser().type.equals("INST"));

								if (readyToAdd3) {
									itemNew.setVisible(true);

								}
								break;

					case IP_CAMERAS:

					com.syvoria.proto.PanelConfig.User user = TaskFragment.deviceData.getCurrentUser();
					// The communication mode is read from the per-device preferences file named
					// after the connected device id. Adding IP cameras is offered only when that
					// mode is "Cloud", on top of the usual user and protocol checks.
					SharedPreferences sessionPrefs = getSharedPreferences("device_data_" + TaskFragment.connectedDeviceId, Context.MODE_PRIVATE);
					String currentCommunication = sessionPrefs.getString(getString(R.string.keyCommunication), "");
					boolean readyToAdd4 = currentCommunication != null && currentCommunication.equals("Cloud") && user != null && user.type != null && TaskFragment.connection.protoVersion == 11
							&& (user.type.equals("ADM") && (user.noCfg == 0) || user.type.equals("INST"));

					if (readyToAdd4) {
						itemNew.setVisible(true);
					}
					getSupportActionBar().y(R.string.barIPCameras);
					break;


				// Panel connection
				case CONTROL_PANEL:
						getSupportActionBar().z(getString(R.string.barPanel));
					break;
				case PANEL_COMMUNICATOR:
						getSupportActionBar().z(getString(R.string.panelCommunicator));
					break;
				case PANEL_GENERAL:
						getSupportActionBar().z(getString(R.string.panelGeneral));
					break;
				case PANEL_PARTITIONS:
						getSupportActionBar().z(getString(R.string.panelPartitions));
					break;
				case PANEL_USERS:
					getSupportActionBar().z(getString(R.string.panelUsers));
					break;
				case PANEL_USER_DETAIL:
					// Protocol version 11 users are titled by their user field; older versions use
					// desc.
					if(TaskFragment.connection.protoVersion == 11) {
						getSupportActionBar().z(userDetailFragment.user.user);
					} else {
						getSupportActionBar().z(userDetailFragment.user.desc);
					}
					break;
				case PANEL_EVENT_DETAIL:

					getSupportActionBar().z(TaskFragment.deviceData.getEventFromIndex(deviceStatus.eventIndex).desc);

					break;
				case EVENT_CATEGORY_LIST:
					getSupportActionBar().y(R.string.panelEvents);
					break;

				// Cloud connection
				//
				// Video
				//
				case VIDEO_ACCOUNT_LIST:
					getSupportActionBar().A(R.string.video_systems_list);
					itemNew.setVisible(true);
					itemRefresh.setVisible(true);
					break;
				case VIDEO_TIME_SETTINGS:
				case ALARM_TIME_SETTINGS:
					getSupportActionBar().y(R.string.titTimeSettings);
					break;
				case CHANNEL_LIST_NAME_VIDEO:
					getSupportActionBar().y(R.string.titChannelNames);
					break;
				case TIME_ZONE_LIST:
					getSupportActionBar().z(getString(R.string.titTimezone));
					break;
				case INSTALLATIONS_LIST:
					getSupportActionBar().A(R.string.titInstallationsList);
					// The title uses the account at cloudRequester.selectedIndex, so that index
					// must be valid for the accounts list when this screen is shown.
					String itemTitle = getString(R.string.video_setup_installer) + ": " + TaskFragment.cloudRequester.accounts.get(TaskFragment.cloudRequester.selectedIndex).email;
					getSupportActionBar().z(itemTitle);
					itemRefresh.setVisible(true);
					break;

				case QUICK_ACTION:
					getSupportActionBar().y(R.string.homeQuickAction);

					break;

				case TIOC_VIDEO_LIST:
					// cloudFragment.selectedAccount is used as an index into the accounts list and
					// must be in range.
					getSupportActionBar().z(getString(R.string.addTiocZone) + " " + TaskFragment.cloudRequester.accounts.get(cloudFragment.selectedAccount).email);
					break;
				case TIOC_ADD:
					getSupportActionBar().y(R.string.setTiocZone);
					break;
				case ZONE_DEVICE_VIDEO_LIST:
					getSupportActionBar().A(R.string.titVideoDeviceList);
					getSupportActionBar().z(TaskFragment.cloudRequester.accounts.get(playbackFragment.selectedAccount).email);
					break;
				case VIDEO_LIVE:
					getSupportActionBar().B(TaskFragment.tempPath);
					getSupportActionBar().y(R.string.barVideoL);
					itemVPlayback.setVisible(true);
					break;
				case VIDEO_PLAYBACK:
					getSupportActionBar().B(TaskFragment.tempPath);
					itemVLive.setVisible(true);
					getSupportActionBar().y(R.string.video_playback);
					break;
				// Form
				case NEW_EDIT_VIDEO_DEVICE:
					getSupportActionBar().B(TaskFragment.tempPath);
					getSupportActionBar().y(R.string.titVideoEdit);
					break;

				// Devices list
				case VIDEO_LIST_INST:
					getSupportActionBar().A(R.string.titVideoDeviceList);
					itemNew.setVisible(true);

					itemTitle = getString(R.string.video_setup_installer) + ": " + TaskFragment.cloudRequester.accounts.get(TaskFragment.cloudRequester.selectedIndex).email;
					getSupportActionBar().z(itemTitle);

					break;
				case UPGRADE_VIDEO_DEVICE:
					getSupportActionBar().y(R.string.tv_upgrade_title);
					break;
				// Video settings
				case VIDEO_SETTINGS:
					getSupportActionBar().A(R.string.video_settings);
					break;

				case PHONE_LIST:
					getSupportActionBar().A(R.string.phone_video_list);
					break;
				case ABOUT:
					getSupportActionBar().A(R.string.aboutTitle);
					break;

				// Recipents list
				case COMM_RECIPIENTS:
					getSupportActionBar().z(getString(R.string.commDest));
					break;
				case COMM_RECIPIENT_DETAIL:
					getSupportActionBar().z(deviceActionFragment.recipient.name);
					itemDelete.setVisible(true);
					break;

				case COMM_GSM:
					getSupportActionBar().y(R.string.barGsm);
					break;

				case COMM_SURVEILLANCE:
					case COMM_SURV_STATUS:
					getSupportActionBar().y(R.string.commSurv);
					break;
				case COMM_LAN:
					getSupportActionBar().y(R.string.commLAN);
					break;
				case COMM_WIFI:
					case COMM_WIFI_SELECT:
					getSupportActionBar().y(R.string.commWIFI);
					break;
				case COMM_CLOUD:
					getSupportActionBar().y(R.string.commCloud);
					break;
				case HIS_EVENT:
					// "Area ?" is kept only when the label is not one of the named cases and does
					// not parse as an integer. A numeric label with no matching partition gives an
					// empty title instead.
					String nameTitle = "Area ?";
					// A switch on a String throws NullPointerException if deviceLabel is null, so
					// a label must be set before this screen is shown.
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
								// Here the label is treated as a partition index and looked up
								// with getPartitionFromIndex, not as a list position.
								com.syvoria.proto.PanelConfig.Partition currentDivision = TaskFragment.deviceData.getPartitionFromIndex(Integer.parseInt(TaskFragment.deviceLabel));
								if (currentDivision != null) nameTitle = getString(R.string.barHistoryL) + " - " + currentDivision.desc;
								else nameTitle = "";
							} catch (NumberFormatException exception) {
								// not a partition index: keep the default title
							}
					}
					getSupportActionBar().z(nameTitle);
					break;
				case PARTITION_DETAIL:
					getSupportActionBar().z(getString(R.string.txtArea) + " " + partitionDetailFragment.partitionIndex);
					break;
			}
		} else {
			// The category comes from eventsListFragment, so that fragment must exist whenever the
			// current screen is PANEL_EVENTS. A null category would throw in the switch.
			com.syvoria.proto.PanelConfig.EventGroup eventCategory = eventsListFragment.eventCategory;

			switch(eventCategory) {
				// Addressed to Panel Events
				case SYSTEM_EMERG:
					getSupportActionBar().y(R.string.catSystemEmerg);
					break;
				case ALARM_AREAS:
					getSupportActionBar().y(R.string.catAlarmAreas);
					break;
				case ARMING_AREAS:
					getSupportActionBar().y(R.string.catArmingAreas);
					break;
				case OTHER_EVENTS_AREAS:
					getSupportActionBar().y(R.string.catOtherEventsAreas);
					break;
				case EVENT_PROG:
					getSupportActionBar().y(R.string.cmdEvProg);
					break;
			}
			// The events menu is inflated after the title is set. Its text group is made
			// exclusively checkable, with the numbers option checked by default each time the menu
			// is rebuilt.
			inflater.inflate(R.menu.menu_events, menu);
			menu.setGroupVisible(R.id.mnu_text_group, true);
			menu.setGroupCheckable(R.id.mnu_text_group, true, true);
			menu.findItem(R.id.action_numbers).setChecked(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

}
