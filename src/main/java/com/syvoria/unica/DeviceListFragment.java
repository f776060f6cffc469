/*
 * Builds a mixed list of alarm devices and cloud video devices and handles the edit, delete, open,
 * OTP and installer-maintenance actions on it. refreshList clears the adapter, and
 * loadDevicesData2 refills deviceItems, the adapter's backing list. It reads from the numbered
 * SharedPreferences slots "device_data_N", TaskFragment.sessionManager and the
 * TaskFragment.cloudRequester accounts. DeviceListAdapter then draws each DeviceItem according to
 * its type. Actions go to the activity through DeviceListCallbacks, or to DeviceApi and
 * KeymasterClient, whose answers come back in onUnbindResult, onError and onResult. A non-empty
 * vigEmail puts the fragment in installer mode, which changes the recorded screen, the header and
 * the video rows loaded.
 */
package com.syvoria.unica;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.syvoria.common.NetworkUtils;
import com.syvoria.common.SnackbarToast;
import com.syvoria.proto.ClientListResponse;
import com.syvoria.proto.CloudResponse;
import com.syvoria.video.openapi.entity.DeviceDetailListData;
import com.syvoria.video.openapi.entity.DeviceUnBindData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.syvoria.unica.DeviceApi.KeymasterResponseListener;

public class DeviceListFragment extends ListFragment implements
		KeymasterResponseListener, KeymasterClient.KeymasterCallback {

	private ListView listView;

	/**
	 * The same list object is handed to DeviceListAdapter in onCreate, so clearing either empties
	 * both. Indices here are list positions, while DeviceItem.position is the preference slot for
	 * ALARM rows.
	 */
	private ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();

	private SharedPreferences devicePrefs;

	private DeviceListCallbacks callbacks;

	/**
	 * An empty vigEmail means normal mode and a non-empty one means installer mode; clearVigilInfo
	 * sets all four to "" before the arguments are read, so the length checks never see null.
	 */
	private String vigEmail;
	private String cliEmail;
	private String vigName;
	private String cliName;
	private TextView vigilNameView;
	private TextView vigilEmailView;

	private TextView clientNameView;

	private TextView clientEmailView;

	private TextView closeInstallationView;

	private LinearLayout installerDescrLayout;

	private TextView clientDescrView;

	/**
	 * Built with this fragment as its callback, so register, verify, maintenance and OTP answers
	 * arrive in onResult.
	 */
	private KeymasterClient installerController;
	/**
	 * Its value is copied into the hidden flag of every row after MAIN_VIDEO_HEADER and passed as
	 * hiddenFlag for new video rows, so true means those rows are not shown; the header arrow also
	 * follows it.
	 */
	private boolean mainVideoExpanded;

	/**
	 * position is a list index into deviceItems, read only when the user confirms. An ALARM row is
	 * removed from its preference slot and the list is reloaded; a VIDEO row starts an unbind
	 * request whose answer comes to onUnbindResult or onError.
	 */
	private void confirmDeleteDevice(final int position) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The positive case has no break, so after it runs control continues into the
				// negative case and both buttons end by unchecking the row and resetting
				// connectedDeviceId to -1.
				switch (which) {
				case Dialog.BUTTON_POSITIVE:

					DeviceItem deviceItem = deviceItems.get(position);
					if (deviceItem.type == DeviceItemType.ALARM) {
						// The activity is told the slot number before the slot data is shifted, so
						// it still refers to the removed device.
						callbacks.onDeviceRemoved(deviceItem.position);

						removeDeviceData(deviceItem.position);

						refreshList();

					} else if (deviceItem.type == DeviceItemType.VIDEO) {
						// The video engine is set up for the row's account before the unbind
						// request is sent.
						int indexCloudRequester = TaskFragment.cloudRequester
								.indexOfAccount(deviceItem.accountEmail);
						TaskFragment.cloudRequester
								.initVideoEngine(indexCloudRequester);
						callbacks.showProgress();
						DeviceApi deviceApi = DeviceApi.getInstance().getDeviceApi();
						DeviceUnBindData deviceUnBindData = new DeviceUnBindData();
						deviceUnBindData.data.deviceId = deviceItem.deviceSn;
						deviceApi.unbindDevice(deviceUnBindData,
								DeviceListFragment.this);
					}

					if (TaskFragment.busyFlag)
						callbacks.onDevicesChanged();

				case Dialog.BUTTON_NEGATIVE:
					uncheckItem();
					TaskFragment.connectedDeviceId = -1;
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.confirm_action_simple))
				.setPositiveButton(getString(R.string.confirm_action_yes),
						dialogClickListener)
				.setNegativeButton(getString(R.string.confirm_action_no),
						dialogClickListener).show();
	}

	private class DeviceItem {

		public String name;

		public String description;

		public int iconRes;

		public boolean selectable;

		public boolean showOtp;

		public DeviceItemType type;

		public String deviceSn;

		public String accountEmail;

		public boolean hidden;

		public int position;

		public DeviceItem(int position, int icon, String name,
				String description, boolean showOtp, DeviceItemType type,
				String deviceSn, boolean selectable, String accountEmail,
				boolean hidden) {
			this.position = position;
			this.iconRes = icon;
			this.name = name;
			this.description = description;
			this.showOtp = showOtp;
			this.type = type;
			this.deviceSn = deviceSn;
			this.selectable = selectable;
			this.accountEmail = accountEmail;
			this.hidden = hidden;
		}

	}

	enum DeviceItemType {
		ALARM, VIDEO, ACCOUNT_VIDEO_HEADER, VIDEO_LINKED, MAIN_VIDEO_HEADER
	}

	/**
	 * Removes alarm slot `position` by moving every later slot down one place, then emptying the
	 * last one. Example with 4 stored devices and position 1: slot 1 gets slot 2, slot
	 * 2 gets slot 3, slot 3 is cleared. The loader stops at the first empty slot, so the slots
	 * must stay contiguous from 0.
	 */
	private void removeDeviceData(int position) {
		{
			// Counts the non-empty slots from 0 up to the first empty one. When position is at or
			// past slotCount - 1 no shift happens. When slotCount is 0, the cleared file is
			// "device_data_-1".
			int slotCount = 0;
			while (!getActivity().getSharedPreferences("device_data_" + slotCount, 0)
					.getAll().isEmpty())
				slotCount++;
			// shift the stored data of every following device one slot down
			for (int j = position; j < slotCount - 1; j++) {
				SharedPreferences prefs = getActivity().getSharedPreferences(
						"device_data_" + j, 0);

				SharedPreferences nextPrefs = getActivity()
						.getSharedPreferences("device_data_" + (j + 1), 0);

				replacePreferences(nextPrefs, prefs);
			}
			// After the shift the last slot duplicates the one before it, so it is wiped.
			SharedPreferences prefs = getActivity().getSharedPreferences(
					"device_data_" + (slotCount - 1), 0);
			prefs.edit().clear().commit();

			// eventList and logList are indexed by slot, so dropping the entry at the removed slot
			// keeps later entries aligned with the shifted slots; the size checks skip lists that
			// are too short.
			if (position < TaskFragment.eventList.size())
				TaskFragment.eventList.remove(position);
			if (position < TaskFragment.logList.size())
				TaskFragment.logList.remove(position);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

		}

	}

	/**
	 * Copies only String, Integer, Long, Float and Boolean values, so other stored types such as
	 * string sets are skipped. It does not commit; the caller owns the editor and must commit it.
	 */
	public static void copyAllPreferences(SharedPreferences src,
			SharedPreferences.Editor dest) {

		Set<? extends Map.Entry<String, ?>> entries = src.getAll().entrySet();

		for (Map.Entry<String, ?> entry : entries) {

			Object v = entry.getValue();

			String key = entry.getKey();

			if (v instanceof String) {
				dest.putString(key, ((String) v));
			} else if (v instanceof Integer) {
				dest.putInt(key, ((Integer) v));
			} else if (v instanceof Long) {
				dest.putLong(key, ((Long) v));
			} else if (v instanceof Float) {
				dest.putFloat(key, ((Float) v));
			} else if (v instanceof Boolean) {
				dest.putBoolean(key, ((Boolean) v));
			}

		}

	}

	/**
	 * Argument order is source first: removeDeviceData passes slot j+1 then slot j, so slot j
	 * receives slot j+1's data.
	 */
	public static void replacePreferences(SharedPreferences src,
			SharedPreferences dest) {

		replacePreferencesOptionalClear(src, dest, true);

	}

	/**
	 * The clear is queued in the same editor as the puts, and an Android editor applies clear
	 * before the puts on commit, so dest ends up holding exactly the copied values.
	 */
	private static void replacePreferencesOptionalClear(SharedPreferences src,
			SharedPreferences dest, boolean shouldClear) {

		SharedPreferences.Editor dest_edit = dest.edit();

		if (shouldClear)
			dest_edit.clear();

		copyAllPreferences(src, dest_edit);

		dest_edit.commit();

	}

	/**
	 * Fills deviceItems in order. Alarm rows come from the slots, each optionally followed by a
	 * linked-video row, and only outside installer mode. Then comes the main video header, then
	 * the video rows, with an account header whenever the account changes. Last, permissions are
	 * requested when any video device exists.
	 */
	private void loadDevicesData2() {
		List<DeviceDetailListData.ResponseData.DeviceListBean> mVideoListTemp = new ArrayList<DeviceDetailListData.ResponseData.DeviceListBean>();
		int indexInstallerdahuaAcc = TaskFragment.cloudRequester.selectedIndex;
		ArrayList<VideoAccount> emailVideoList = TaskFragment.cloudRequester.accounts;
		if (indexInstallerdahuaAcc == -1) {
			for (VideoAccount emailVideo : emailVideoList) {
				// With no account selected, an account's devices are listed only when isAddcam is
				// 0 or isAdduser is 1; for example isAddcam 1 with isAdduser 0 is skipped.
				if (emailVideo.isAddcam == 0 || emailVideo.isAdduser == 1) {
					mVideoListTemp.addAll(emailVideo.mDeviceList);
				}
			}
		} else {
			mVideoListTemp
					.addAll(emailVideoList.get(indexInstallerdahuaAcc).mDeviceList);
		}

		// The list is cleared before the early returns, so a null eventList or a detached fragment
		// leaves an empty list rather than stale rows.
		if (deviceItems != null)
			deviceItems.clear();

		if (TaskFragment.eventList == null)
			return;

		if (getActivity() == null)
			return;

		if (vigEmail == null || vigEmail.length() == 0) {

			// At most 1000 slots are read, and reading stops at the first empty one.
			for (int j = 0; j < 1000; j++) {

				String mDeviceName = "";
				String mDeviceCommunication = "";
				String mDeviceModel = "";
				String mDeviceIp = "";
				String mDeviceCode = "";
				String mDeviceLocation = "";
				String mDevicePhoneNumber = "";

				String tempUser = "";
				String mCloudIdDevice = "";

				Boolean flagMark;

				SharedPreferences prefs = getActivity().getSharedPreferences(
						"device_data_" + j, 0);

				Map<String, ?> allEntries = prefs.getAll();

				if (allEntries.isEmpty())
					break;

				// the device being edited is shown with its unsaved data
				if (j == TaskFragment.connectedDeviceId
						&& TaskFragment.currentScreen == Screen.NEW_EDIT_DEVICE) {
					DeviceConfigHolder fragment = (DeviceConfigHolder) getFragmentManager()
							.findFragmentByTag(
									"newEditDeviceFragment");
					// While the edit screen is adding a device, that slot gets no row at all in
					// this pass.
					if (fragment != null && fragment.isAdding)
						continue;

					DeviceEditData sessionManager = TaskFragment.sessionManager;
					mDeviceModel = sessionManager.model;
					mDeviceName = sessionManager.deviceName;
					mDeviceLocation = sessionManager.location;
					mDeviceCommunication = sessionManager.communication;
					mDeviceCode = sessionManager.code;
					mDeviceIp = sessionManager.ip;
					mDevicePhoneNumber = sessionManager.phoneNumber;
					tempUser = sessionManager.user;
					// The device being edited gets no notification bell and no cloud id, so it
					// shows no bell icon and no OTP button.
					flagMark = false;
					mCloudIdDevice = "";
				} else {

					mDeviceModel = prefs.getString(getString(R.string.keyModel),
							"");
					mDeviceName = prefs.getString(getString(R.string.keyDeviceName),
							"");
					mDeviceLocation = prefs.getString(
							getString(R.string.keyLocation), "");
					mDeviceCommunication = prefs.getString(
							getString(R.string.keyCommunication), "");
					mDeviceCode = prefs.getString(getString(R.string.keyCode),
							"");
					mDeviceIp = prefs.getString(getString(R.string.keyIP), "");
					mDevicePhoneNumber = prefs.getString(
							getString(R.string.keyPhoneNumber), "");
					// The user shown for a slot is the eventList entry at the same index, or empty
					// when the list is shorter.
					if (j < TaskFragment.eventList.size()) {

						tempUser = TaskFragment.eventList.get(j);
					} else
						tempUser = "";
					flagMark = prefs.getBoolean("notification_mark", false);
					mCloudIdDevice = prefs.getString(
							getString(R.string.keyCloudIdDevice), "");
				}

				// Each part ends with ", ". For example, model "M" sent over "SMS" at location
				// "Hall" with phone "123" falls in the last branch and reads "M, SMS, " then the
				// location label with "Hall, ", then the phone label with "123".
				StringBuilder descrStr = new StringBuilder();
				if (!NetworkUtils.safeEquals(mDeviceModel, "")
						&& !NetworkUtils
								.safeEquals(mDeviceModel, "Unknown"))
					descrStr.append(mDeviceModel + ", ");
				if (!NetworkUtils.safeEquals(mDeviceCommunication, ""))
					descrStr.append(mDeviceCommunication + ", ");

				int iconRes;

				// Six models take this branch. The inner test picks four that share the per-model
				// icons, and the remaining two use ic_unica or ic_unica_bell.
				if (NetworkUtils.safeEquals(mDeviceModel, "Unica")
						|| NetworkUtils.safeEquals(mDeviceModel,
								"Dogma") || NetworkUtils.safeEquals(mDeviceModel,
								"Icon") || NetworkUtils.safeEquals(mDeviceModel,
								"Icon488") || NetworkUtils.safeEquals(mDeviceModel,
								"SELENE") || NetworkUtils.safeEquals(mDeviceModel,
								"VEGA/HUB")) {

					if ((NetworkUtils.safeEquals(mDeviceModel, "Dogma")
							|| NetworkUtils.safeEquals(mDeviceModel,
									"Icon") || NetworkUtils.safeEquals(mDeviceModel,
							"Icon488") || NetworkUtils.safeEquals(mDeviceModel,
							"SELENE"))) {
						if (flagMark) {
							// The com.syvoria.bitronic build uses its own Dogma icon for all four of
							// these models, with a bell variant when the notification mark is set.
							if (getActivity().getPackageName().equals(
									"com.syvoria.bitronic")) {
								iconRes = R.drawable.ic_dogma_bell_bitronic;
							} else {
								if (NetworkUtils.safeEquals(mDeviceModel,
										"Dogma"))
									iconRes = R.drawable.ic_dogma_bell;
								else {
									if (NetworkUtils.safeEquals(mDeviceModel,
											"Icon488"))
										iconRes = R.drawable.ic_icon488_bell;
									else
										iconRes = R.drawable.ic_icon_bell;
								}
							}
						} else {
							if (getActivity().getPackageName().equals(
									"com.syvoria.bitronic")) {
								iconRes = R.drawable.ic_dogma_bitronic;
							} else {
								if (NetworkUtils.safeEquals(mDeviceModel,
										"Dogma"))
									iconRes = R.drawable.ic_dogma;
								else {
									if (NetworkUtils.safeEquals(mDeviceModel,
											"Icon488"))
										iconRes = R.drawable.ic_icon488;
									else
										iconRes = R.drawable.ic_icon;
								}
							}
						}
					} else {
						if (flagMark) {
							iconRes = R.drawable.ic_unica_bell;
						} else
							iconRes = R.drawable.ic_unica;
					}

					if (!NetworkUtils.safeEquals(mDeviceLocation, "")) {
						descrStr.append(getString(R.string.titLocation)
								+ ": " + mDeviceLocation + ", ");
					}

					// Extra fields depend on the communication type: "Web" adds IP and code when
					// present, "SMS" adds the phone number, and other types add neither.
					if (NetworkUtils.safeEquals(mDeviceCommunication,
							"Web")) {

						if (!NetworkUtils.safeEquals(mDeviceIp, "")) {
							descrStr.append("Ip: " + mDeviceIp + ", ");
						}

						if (!NetworkUtils.safeEquals(mDeviceCode, "")) {
							descrStr.append(getString(R.string.titCode)
									+ ": " + mDeviceCode + ", ");
						}
					} else if (NetworkUtils.safeEquals(
							mDeviceCommunication, "SMS")) {

						if (!NetworkUtils.safeEquals(mDevicePhoneNumber, "")) {
							descrStr.append(getString(R.string.titAbPhoneNumber)
									+ ": " + mDevicePhoneNumber + ", ");
						}
					}

					if (tempUser != null && !tempUser.equals("")) {
						descrStr.append(getString(R.string.titUser) + ": "
								+ tempUser);
					}

				} else if (NetworkUtils.safeEquals(mDeviceModel,
						"Unknown")) {
					iconRes = R.drawable.ic_one;

					if (!NetworkUtils.safeEquals(mDeviceCode, "")) {
						descrStr.append(getString(R.string.titCode) + ": "
								+ mDeviceCode + ", ");
					}
					if (!NetworkUtils.safeEquals(mDeviceLocation, "")) {
						descrStr.append(mDeviceLocation + ", ");
					}
					if (tempUser != null && !tempUser.equals("")) {
						descrStr.append(getString(R.string.titUser) + ": "
								+ tempUser);
					}
				} else if (NetworkUtils.safeEquals(mDeviceModel, "")) {
					iconRes = R.drawable.ic_syvoria_device;

					if (tempUser != null && !tempUser.equals("")) {
						descrStr.append(getString(R.string.titUser) + ": "
								+ tempUser);
					}
				} else {

					// Any other model shows location and phone number, but no user.
					iconRes = R.drawable.ic_one;

					if (!NetworkUtils.safeEquals(mDeviceLocation, "")) {
						descrStr.append(getString(R.string.titLocation)
								+ ": " + mDeviceLocation + ", ");
					}
					if (!NetworkUtils.safeEquals(mDevicePhoneNumber, "")) {
						descrStr.append(getString(R.string.titAbPhoneNumber)
								+ ": " + mDevicePhoneNumber);
					}
				}

				String mDeviceDescr = descrStr.toString();

				boolean foundOmit;

				// The OTP button is offered only for "Cloud" devices that have a stored cloud id.
				if (NetworkUtils.safeEquals(mDeviceCommunication,
						"Cloud")) {
					foundOmit = mCloudIdDevice.length() > 0;
				} else {
					foundOmit = false;
				}

				// ALARM rows carry their slot j. Because a linked row may follow each alarm row,
				// list index and slot can differ: with a linked row after slot 0, slot 1 sits at
				// list index 2.
				DeviceItem item = new DeviceItem(j, iconRes, mDeviceName,
						mDeviceDescr, foundOmit,
						DeviceItemType.ALARM, "", false, "", false);

				deviceItems.add(item);

				// link to the video account configured as master in the cached remote configuration
				if (TaskFragment.cloudRequester.selectedIndex == -1 ) {
					String cloudConf = prefs.getString("remote_config_cache", "");
					if (cloudConf.length()>0) {
						Gson jsonHelper = new Gson();
						CloudResponse cloudResponse = jsonHelper.fromJson(cloudConf,
								CloudResponse.class);
						if (cloudResponse.cfg_file.master_video_account != null
								&& !cloudResponse.cfg_file.master_video_account.isEmpty())
							for (VideoAccount account : TaskFragment.cloudRequester.accounts)
								if (cloudResponse.cfg_file.master_video_account.equals(account.email)) {
									DeviceItem item0 = new DeviceItem(0, 0, getString(R.string.goToVideo),
											account.email, false, DeviceItemType.VIDEO_LINKED, "", true, account.email, false);
									deviceItems.add(item0);
								}
					}
				}

			}
		}

		int selectedIndex = TaskFragment.cloudRequester.selectedIndex;
		ArrayList accounts = TaskFragment.cloudRequester.accounts;
		// The main header appears only when accounts exist, the device list is the current or last
		// screen, no account is selected, and there is at least one video device to show.
		if (accounts.size() > 0 && (TaskFragment.currentScreen == Screen.DEVICE_LIST
				|| TaskFragment.lastScreen == Screen.DEVICE_LIST)
				&& selectedIndex == -1 && mVideoListTemp.size() > 0) {

			DeviceItem videoItem0 = new DeviceItem(0, 0,
					getString(R.string.titVideoList),
					"", false, DeviceItemType.MAIN_VIDEO_HEADER, "", false,
					"", false);
			deviceItems.add(videoItem0);

		}

		// && binds tighter than ||, so this reads: installer list current or last, or else device
		// list current or last with no account selected.
		if (TaskFragment.currentScreen == Screen.VIDEO_LIST_INST
				|| TaskFragment.lastScreen == Screen.VIDEO_LIST_INST
				||
				(TaskFragment.currentScreen == Screen.DEVICE_LIST
						|| TaskFragment.lastScreen == Screen.DEVICE_LIST) &&
						TaskFragment.cloudRequester.selectedIndex == -1) {

		String lastHeader = "";

		{
			for (DeviceDetailListData.ResponseData.DeviceListBean item : mVideoListTemp) {

				// An account header is inserted each time the account differs from the previous
				// device's account. mVideoListTemp is filled account by account, so each account
				// gets one header.
				if (!item.account.equals(lastHeader)
						&& TaskFragment.cloudRequester.selectedIndex == -1) {

					lastHeader = item.account;
					DeviceItem videoItem1 = new DeviceItem(0, 0,
							getString(R.string.titVideoAccount) + " " + lastHeader,
							"", false, DeviceItemType.ACCOUNT_VIDEO_HEADER, "", false,
							lastHeader, mainVideoExpanded);
					deviceItems.add(videoItem1);
				}
				addVideoToList2(item, false, mainVideoExpanded);
			}

			// In installer mode with rows and no client, the selected account remembers vigEmail
			// as its installer mail and the accounts are saved.
			if ((TaskFragment.currentScreen == Screen.VIDEO_LIST_INST
					|| TaskFragment.lastScreen == Screen.VIDEO_LIST_INST)
					&& deviceItems.size() > 0 && cliEmail.length() == 0) {
				VideoAccount nevInstallerAccount = TaskFragment.cloudRequester.getSelectedAccount();
				nevInstallerAccount.nevVideoInstMail = vigEmail;
				TaskFragment.cloudRequester.saveAccounts();
			}
		}
		}

		// Permissions are requested only when cloudRequester has devices and the platform is at
		// least 23. The storage permission is requested only up to 28, with request code 2; the
		// microphone permission uses request code 1.
		int filesSize = TaskFragment.cloudRequester.getAllDevices().size();

		if (filesSize>0)
			if (Build.VERSION.SDK_INT >= 23) {
				String[] permissions;
				boolean allowed;
				if (Build.VERSION.SDK_INT <= 28) {
					allowed = androidx.core.content.ContextCompat.checkSelfPermission(
							getActivity(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

					if (!allowed) {
						permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
						requestPermissions(permissions,
								2);
					}
				}

				allowed = androidx.core.content.ContextCompat.checkSelfPermission(
						getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

				if (!allowed) {
					permissions = new String[] { Manifest.permission.RECORD_AUDIO };
					requestPermissions(permissions,
							1);
				}

			}

	}

	/**
	 * Posted so it runs after the current layout pass; it selects the last adapter row, which with
	 * an empty adapter is index -1.
	 */
	private void scrollListToBottom() {
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(getListAdapter().getCount() - 1);
			}
		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// a long press opens the swipe actions of the row
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int pos, long id) {
				// ListView children are only the visible rows, so the child index is pos minus the
				// first visible position; for example pos 12 with first visible 10 gives child 2.
				// Returning true consumes the long press.
				SwipeLayout swipeRowView = (SwipeLayout) getListView().getChildAt(
						pos - getListView().getFirstVisiblePosition());
				swipeRowView.open(true);
				return true;
			}

		});
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof Activity) {
			try {
				callbacks = (DeviceListCallbacks) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnHeadlineSelectedListener");
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This file is named "device_data_" without a number, so it is separate from the numbered
		// slot files.
		devicePrefs = getActivity().getSharedPreferences("device_data_", 0);

		// The fields are reset first so that they are "" rather than null when there are no
		// arguments.
		clearVigilInfo();

		installerController = new KeymasterClient(this);

		Bundle params = getArguments();
		if (params != null) {
			vigEmail = params.getString("vig_email", "");
			vigName = params.getString("vig_name", "");

			cliEmail = params.getString("cli_email", "");
			cliName = params.getString("cli_name", "");
		}

		// The adapter shares deviceItems, which is still empty here; it is filled by refreshList
		// in onResume.
		setListAdapter(
				new DeviceListAdapter(getActivity(),
						R.layout.devices_list_item,
						deviceItems));

		for (int i = 0; i < deviceItems.size(); i++) {
			DeviceItem droItem = deviceItems.get(i);
		}

		SharedPreferences prefs = getActivity().getSharedPreferences("device_data_" + 0,
				0);

		Map<String, ?> allEntries = prefs.getAll();

		// Outside installer mode, video rows start hidden when slot 0 holds an alarm device;
		// onCreateView sets the flag to false again in installer mode.
		if (vigEmail.length() == 0 && !allEntries.isEmpty())
			mainVideoExpanded = true;
		else
			mainVideoExpanded = false;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.devices_list_fragment,
				container, false);

		installerDescrLayout = (LinearLayout) rootView
				.findViewById(R.id.installerDescr);
		clientDescrView = (TextView) rootView.findViewById(R.id.clientDescr);
		closeInstallationView = (TextView) rootView.findViewById(R.id.tv_close_installation);
		clientNameView = (TextView) rootView.findViewById(R.id.clientName);
		clientEmailView = (TextView) rootView.findViewById(R.id.clientEmail);
		vigilEmailView = (TextView) rootView.findViewById(R.id.vigilEmail);
		vigilNameView = (TextView) rootView.findViewById(R.id.vigilName);

		// updatePage uses the views found above, so it must run after the lookups.
		updatePage();

		TextView emptyTxt = (TextView) rootView.findViewById(android.R.id.empty);
		emptyTxt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Tapping the empty text first goes back when the settings screen is
						// showing, then always reports the empty click when callbacks exist.
						if (TaskFragment.currentScreen == Screen.SETTINGS
								&& callbacks != null)
							callbacks.onBackPressed();

						if (callbacks != null)
							callbacks.onEmptyClick();

					}
				});

		// While busyFlag is set only lastScreen is recorded and currentScreen keeps its value;
		// loadDevicesData2 checks both.
		if (vigEmail.length() == 0) {
			if (TaskFragment.busyFlag)
				TaskFragment.lastScreen = Screen.DEVICE_LIST;
			else
				TaskFragment.currentScreen = Screen.DEVICE_LIST;
		}
		else {
			TaskFragment.currentScreen = Screen.VIDEO_LIST_INST;
			mainVideoExpanded = false;
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
		// When no fragment fills fragment_container, the list uses single choice and checks
		// connectedDeviceId as a list index.
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (TaskFragment.eventList.size() > 0 && TaskFragment.connectedDeviceId >= 0)
				getListView().setItemChecked(TaskFragment.connectedDeviceId, true);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = getListView();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Without a network the tap only shows a snackbar; onItemTapped is not called.
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			SnackbarToast.makeSnackbar(getActivity(),
					getString(R.string.comNetworkUnreachable), 1).show();
			return;
		}

		callbacks.onItemTapped();
		DeviceItem dro = deviceItems.get(position);

		if (dro.type == null) {

			SnackbarToast.makeSnackbar(getActivity(),
					getString(R.string.comUnkResult), 1).show();

			return;
		}

		// A video device opens the live view only for account status "OK" or "?"; "suspended"
		// shows a message, and any other or null status does nothing.
		if (dro.type.equals(DeviceItemType.VIDEO)) {
			VideoAccount account = TaskFragment.cloudRequester.getAccountByEmailVideoDeviceId(dro.deviceSn);

			if (account.status != null) {
				if (account.status.equals("suspended"))
					SnackbarToast.makeSnackbar(getActivity(),
							getString(R.string.tit_account_video)+" "+account.email+": "+getString(R.string.video_setup_disabled),
							1).show();
				else if (account.status.equals("OK") ||
						account.status.equals("?")) {

					TaskFragment.tempPath = dro.name;
					Bundle bundle = new Bundle();
					bundle.putString("video_device_sn",
							dro.deviceSn);
					bundle.putString("coming_from",
							"video_device");
					callbacks.navigateTo(Screen.VIDEO_LIVE, bundle);

				}
			}

		} else if (dro.type.equals(DeviceItemType.ACCOUNT_VIDEO_HEADER)
				|| dro.type.equals(DeviceItemType.VIDEO_LINKED)) {
			VideoAccount account = TaskFragment.cloudRequester.getAccountByEmail(dro.accountEmail);
			if (account.status != null) {
				if (account.status.equals("suspended"))
					SnackbarToast.makeSnackbar(getActivity(),
							getString(R.string.tit_account_video)+" "+account.email+": "+getString(R.string.video_setup_disabled),
							1).show();
				else if (account.status.equals("OK") ||
						account.status.equals("?")) {
					if (account.mDeviceList.size() != 0) {
						TaskFragment.tempPath = dro.accountEmail;
						Bundle bundle = new Bundle();
						bundle.putString("video_account",
								dro.accountEmail);
						callbacks.navigateTo(Screen.VIDEO_LIVE, bundle);
					} else {
						SnackbarToast.makeSnackbar(getActivity(),
								getString(R.string.titNoVideoDevice),
								1).show();
					}

				}
			}
		} else if (dro.type.equals(DeviceItemType.MAIN_VIDEO_HEADER)) {

			// toggle the visibility of every row below the main video header
			mainVideoExpanded = !mainVideoExpanded;

			// Rows before the main header and the header itself are left as they are. For example,
			// in [alarm, main header, account header, video], only the last two change.
			boolean mainFound = false;
			for (DeviceItem item : deviceItems) {

				if (item.type == DeviceItemType.MAIN_VIDEO_HEADER) {
					mainFound = true;
					continue;
				}

				if (mainFound)
					item.hidden = mainVideoExpanded;

			}

			((ArrayAdapter) getListAdapter()).notifyDataSetChanged();

			return;
		} else {
			// Alarm rows open only when no connect or disconnect is in progress. On the edit or
			// settings screen, a tap only navigates back.
			if (!(callbacks.getConnectionState() == ConnectionState.isConnecting
					|| callbacks.getConnectionState() == ConnectionState.isDisconnecting)) {

				if (TaskFragment.currentScreen == Screen.NEW_EDIT_DEVICE ||
						TaskFragment.currentScreen == Screen.SETTINGS){
					if (callbacks != null)
						callbacks.onBackPressed();
					return;
				}

				// initDone is reset before the slot number is handed to onDeviceOpen.
				TaskFragment.initDone = false;

				callbacks.onDeviceOpen(dro.position);

			} else {
				SnackbarToast.makeSnackbar(getActivity(),
						getString(R.string.waitConnectTermination), 1)
						.show();
			}

		}

	}

	/**
	 * Icon and model text come from cloudRequester by deviceModel, and singleTitle becomes the
	 * row's selectable flag; position is always 0 for these rows.
	 */
	public void addVideoToList2(
			DeviceDetailListData.ResponseData.DeviceListBean item,
			boolean singleTitle, boolean hiddenFlag) {

		int resourceId = 0;
		resourceId = TaskFragment.cloudRequester.getDeviceImage(item.deviceModel);

		String deviceName = item.name;
		String deviceModelName = TaskFragment.cloudRequester.getDeviceModelName(item.deviceModel);

		DeviceItem droItem = new DeviceItem(0, resourceId, deviceName,
				deviceModelName, false, DeviceItemType.VIDEO, item.deviceId,
				singleTitle, item.account, hiddenFlag);

		deviceItems.add(droItem);
	}

	@Override
	public void onError(Throwable throwable) {
		// Answers that arrive after the fragment is detached are dropped.
		if (!isAdded())
			return;
		callbacks.showMessage(throwable.getMessage());
	}

	/**
	 * Sets all four installer/client fields to "", which is the normal, non-installer mode.
	 */
	public void clearVigilInfo() {
		cliEmail = "";
		vigEmail = "";
		cliName = "";
		vigName = "";
	}

	// The list's own view (as refreshList uses it): it is kept while another screen replaces the list.
	public void uncheckItem() {
		int pos = listView.getCheckedItemPosition();

		listView.setItemChecked(pos, false);
	}

	/**
	 * Reloads deviceItems and redraws. The one-shot layout listener scrolls to the end in
	 * installer mode, after the new rows are laid out. Before onViewCreated, listView is null and
	 * nothing happens. The installer header and button (updatePage) follow the selected account.
	 */
	public void refreshList() {
		if (listView==null)
			return;
		updatePage();
		// A new listener is added on each refresh and removes itself on its first layout change,
		// so it scrolls at most once per refresh.
		listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				listView.removeOnLayoutChangeListener(this);

				if (vigEmail.length()>0)
					scrollListToBottom();
			}
		});

		// Clearing through the adapter empties deviceItems too, since they are the same list.
		ArrayAdapter adapter = ((ArrayAdapter) getListAdapter());
		if (adapter != null)
			adapter.clear();

		loadDevicesData2();
		if (adapter != null)
		adapter.notifyDataSetChanged();

	}

	/**
	 * Implemented by the hosting activity. onDeviceOpen, onDeviceRemoved and onOtpRequested
	 * receive preference slot numbers, not list positions.
	 */
	public interface DeviceListCallbacks {

		void onBackPressed();

		void onEmptyClick();

		void onDeviceOpen(int position);

		void onItemTapped();

		void showMessage(String message);

		ConnectionState getConnectionState();

		void onDeviceRemoved(int position);

		void onDevicesChanged();

		void showProgress();

		void navigateTo(Screen screen, Bundle bundle);

		void onOtpRequested(int position);

	}

	@Override
	public void onUnbindResult(boolean b) {
		if (!isAdded())
			return;

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				TaskFragment.cloudRequester.pendingState = -3;
				TaskFragment.cloudRequester.refreshDevices();
			}
		}, 2000);
	}

	/**
	 * In installer mode it shows the installer and client details and a done button. Otherwise the
	 * button opens the installations list, and it is shown only when an account is selected.
	 */
	public void updatePage() {
		if (vigEmail.length() > 0) {
			installerDescrLayout.setVisibility(View.VISIBLE);
			closeInstallationView.setVisibility(View.VISIBLE);
			closeInstallationView.setText(R.string.add_device_done);

			closeInstallationView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
						// Without a client: an account with no devices clears its installer mail
						// and goes back, otherwise a dialog asks for the client account. With a
						// client, a maintenance request of type "dismiss" or "end" is sent,
						// depending on whether devices exist.
						if (cliEmail.length() == 0) {
							if (TaskFragment.cloudRequester.getSelectedAccount().mDeviceList.size()==0) {
								TaskFragment.cloudRequester.getSelectedAccount().nevVideoInstMail ="";
								TaskFragment.cloudRequester.saveAccounts();
								callbacks.onBackPressed();
							} else
							SettingsFragment.showInputDialog(getActivity(),
									installerController, R.string.titAccountVideoClient,
									"tenant", vigEmail);
						} else {
						if (NetworkUtils.isConnected(getActivity())) {

							callbacks.showProgress();
							if (TaskFragment.cloudRequester.getSelectedAccount().mDeviceList.size() == 0)
								installerController.sendMaintenanceRequest(
										TaskFragment.cloudRequester
												.getSelectedAccount().accid, vigEmail,
										cliEmail, "dismiss",
										TaskFragment.cloudRequester.selectedIndex);
							else
								installerController.sendMaintenanceRequest(
										TaskFragment.cloudRequester
												.getSelectedAccount().accid, vigEmail,
										cliEmail, "end",
										TaskFragment.cloudRequester.selectedIndex);
						} else {
							Toast.makeText(getActivity(),
									R.string.noInternetConnection,
									Toast.LENGTH_LONG).show();
						}
					}

				}
			});

			if (cliEmail.length() > 0) {
				clientDescrView.setVisibility(View.VISIBLE);
				clientNameView.setText(cliName);
				clientNameView.setVisibility(View.VISIBLE);
			} else {
				clientNameView.setVisibility(View.GONE);
				clientDescrView.setVisibility(View.GONE);
			}

			if (cliEmail.length() > 0) {
				clientEmailView.setText(" (" + cliEmail + ")");
				clientEmailView.setVisibility(View.VISIBLE);
			} else
				clientEmailView.setVisibility(View.GONE);

			vigilEmailView.setText(" (" + vigEmail + ")");
			vigilNameView.setText(vigName);

		} else {

			installerDescrLayout.setVisibility(View.GONE);
			if (TaskFragment.cloudRequester.selectedIndex >= 0) {
				closeInstallationView.setVisibility(View.VISIBLE);
				closeInstallationView.setText(R.string.titInstallationsList);

				closeInstallationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoAccount installerAccount = TaskFragment.cloudRequester
								.getSelectedAccount();
						Bundle bundle;
						// Target order: the selected on-site entry first, then the account's
						// stored installer mail, and otherwise the installations list.
						if (TaskFragment.cloudRequester.getSelectedOnSite() != null) {
							bundle = new Bundle();;
							bundle.putString("vig_email",

									TaskFragment.cloudRequester
											.getSelectedOnSite().vig);
							bundle.putString("vig_name",

									TaskFragment.cloudRequester
											.getSelectedOnSite().nomevig);
							bundle.putString("cli_email",

									TaskFragment.cloudRequester
											.getSelectedOnSite().cli);
							bundle.putString("cli_name",

									TaskFragment.cloudRequester
											.getSelectedOnSite().nomecli);
							callbacks.navigateTo(Screen.VIDEO_LIST_INST,
									bundle);
						} else if ((installerAccount.nevVideoInstMail != null)
								&& installerAccount.nevVideoInstMail.length() > 0) {
							String vigName = "";
							// Emails are matched ignoring case, and the last matching work entry's
							// name wins; with no match the name stays "".
							for (ClientListResponse.WorkEntry work
									: TaskFragment.cloudRequester.getSelectedWorkList())
								if (work.vig.equalsIgnoreCase(
										installerAccount.nevVideoInstMail))
									vigName = work.nomevig;
							bundle = new Bundle();
							bundle.putString("vig_email", installerAccount.nevVideoInstMail);
							bundle.putString("vig_name", vigName);

							callbacks.navigateTo(Screen.VIDEO_LIST_INST, bundle);
						} else {
							callbacks.navigateTo(Screen.INSTALLATIONS_LIST, null);
						}
					}
				});
			} else {
				closeInstallationView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Rows are recycled through the ViewHolder stored in the tag. Listeners and every visual
	 * property are therefore set again on each bind, so a reused row never keeps another item's
	 * state.
	 */
	private class DeviceListAdapter extends ArrayAdapter {
		Context context;

		int layoutResId;

		ArrayList items;

		public DeviceListAdapter(Context context, int layoutResourceId,
								 ArrayList items) {
			super(context, layoutResourceId, items);
			this.layoutResId = layoutResourceId;
			this.context = context;
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {

			View row = convertView;
			final ViewHolder holder;

			final DeviceItem item = (DeviceItem) items.get(position);

			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResId, parent, false);

				holder = new ViewHolder();
				holder.iconView = (ImageView) row.findViewById(R.id.imageLabel);
				holder.titleView = (TextView) row.findViewById(R.id.firstLine);
				holder.subtitleView = (TextView) row.findViewById(R.id.secondLine);
				holder.otpButton = ((Button) row.findViewById(R.id.bOTP));
				holder.deleteButton = ((Button) row.findViewById(R.id.bDelete));
				holder.editButton = ((Button) row.findViewById(R.id.bEdit));
				holder.arrowView = (ImageView) row.findViewById(R.id.imageArrow);
				row.setTag(holder);


			} else {
				holder = (ViewHolder) row.getTag();
			}

			// Delete passes the list position, which confirmDeleteDevice reads back from
			// deviceItems.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						confirmDeleteDevice(position);

				}
			});

			holder.editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

						Bundle bundleD;

						// Edit opens the alarm edit screen with the slot, or the video edit screen
						// with the serial; for other row types the click does nothing.
						if (item.type == DeviceItemType.ALARM) {
							TaskFragment.dialogTitle = item.name;
							bundleD = new Bundle();
							bundleD.putBoolean("isadding", false);
							bundleD.putInt("position", item.position);
							callbacks.navigateTo(Screen.NEW_EDIT_DEVICE, bundleD);

						} else if (item.type == DeviceItemType.VIDEO) {
							TaskFragment.tempPath = item.name;

							int indexCloudRequester = TaskFragment.cloudRequester
									.indexOfAccount(item.accountEmail);
							TaskFragment.cloudRequester
									.initVideoEngine(indexCloudRequester);

							bundleD = new Bundle();
							bundleD.putString("sn", item.deviceSn);
							callbacks.navigateTo(Screen.NEW_EDIT_VIDEO_DEVICE,
									bundleD);
						} else
							return;

					// connectedDeviceId is used as a list index here.
					getListView().setItemChecked(TaskFragment.connectedDeviceId, true);
				}
			});

			// Alarm rows have an empty account email; the null check below covers a missing
			// account.
			VideoAccount deviceVideoAccount = TaskFragment.cloudRequester.getAccountByEmail(item.accountEmail);

			// edit and delete are offered for alarm devices and for video devices of active accounts that may add cameras
			if (item.type == DeviceItemType.ALARM

					||

					(!item.accountEmail.isEmpty() &&
							deviceVideoAccount != null &&
							item.type == DeviceItemType.VIDEO &&
							!deviceVideoAccount.accid.isEmpty() &&
							"OK".equals(deviceVideoAccount.status) &&
							deviceVideoAccount.isAddcam == 1)) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.editButton.setVisibility(View.VISIBLE);
				holder.arrowView.setVisibility(View.VISIBLE);
			}
			else {
				holder.deleteButton.setVisibility(View.GONE);
				holder.editButton.setVisibility(View.GONE);
				holder.arrowView.setVisibility(View.GONE);
			}

			if (item.showOtp) {
				holder.otpButton.setVisibility(View.VISIBLE);
				holder.otpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// retryCount receives the list position, while the callback receives the
						// slot.
						TaskFragment.retryCount = position;

						callbacks.onOtpRequested(item.position);

					}
				});
			} else {
				holder.otpButton.setVisibility(View.GONE);
			}

			holder.subtitleView.setText(item.description);

			holder.iconView.setPadding(0,0,0,0);

			holder.titleView.setText(item.name);

			// Header rows carry iconRes 0, so their icon is hidden here.
			if (item.iconRes > 0) {
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView.setImageResource(item.iconRes);
			}
			else holder.iconView.setVisibility(View.GONE);

			// Hidden rows become GONE but still occupy their adapter positions.
			row.setVisibility(item.hidden? View.GONE : View.VISIBLE);

			// Defaults are restored on each bind, because a recycled row may still carry header
			// styling.
			holder.arrowView.setImageResource(R.drawable.ic_arrow);
			row.setBackgroundColor(Color.TRANSPARENT);
			// The subtitle text is set for account headers but then hidden.
			if (item.type == DeviceItemType.ACCOUNT_VIDEO_HEADER) {
				holder.subtitleView.setText(item.description + " " + item.accountEmail);
				holder.titleView.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
				holder.iconView.setVisibility(View.GONE);
				holder.subtitleView.setVisibility(View.GONE);
			} else if (item.type == DeviceItemType.VIDEO_LINKED) {
				holder.iconView.setPadding(50,0,0,0);
				holder.subtitleView.setText(item.accountEmail);
				holder.iconView.setImageResource(R.drawable.ic_generic_camera);
				holder.iconView.setVisibility(View.VISIBLE);

			} else if (item.type == DeviceItemType.MAIN_VIDEO_HEADER) {

				holder.arrowView.setPadding(0,0,0,0);
				holder.arrowView.setImageResource(mainVideoExpanded ?
						R.drawable.ic_expand_arrow : R.drawable.ic_expand_arrow_top);
				holder.arrowView.setVisibility(View.VISIBLE);
				holder.titleView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
				row.setBackgroundColor(getResources().getColor(
						R.color.background_almost_black));

				holder.subtitleView.setVisibility(View.GONE);
			} else {
				holder.titleView.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
				holder.iconView.setVisibility(View.VISIBLE);
				holder.subtitleView.setVisibility(View.VISIBLE);
			}


			return row;
		}

		class ViewHolder {

			public ImageView iconView;
			public TextView titleView;
			public TextView subtitleView;
			public Button deleteButton;
			public Button editButton;
			public Button otpButton;
			public ImageView arrowView;
		}

	}

	/**
	 * index is the account's index in cloudRequester.accounts. A non-empty legacyToken clears that
	 * account's installer email even when the fragment has no activity. The rest runs on the UI
	 * thread and branches on the operation name.
	 */
	@Override
	public void onResult(final String json, final String token, final String operation,
			final int index, String legacyToken) {

		if (legacyToken.length() > 0)
			TaskFragment.cloudRequester
					.accounts.get(index).emailByInstaller = "";

		Activity activity = getActivity();
		if (activity == null)
			return;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ClientListResponse response = ClientListResponse.from(json);
				// An unparsable response or one without a result is ignored.
				if (response != null && response.result != null) {

					if (operation.equals("register")) {
						// "otpsent" resets the error count and opens the OTP dialog; any other
						// result is shown and ends the transfer by clearing the installer email.
						if (response.result.equals("otpsent")) {
							TaskFragment.cloudRequester.accounts.get(index)
									.otpError = 0;
							KeymasterClient.showOtpDialog(
									installerController, token, getActivity(),
									TaskFragment.cloudRequester
											.accounts.get(index).emailByInstaller,
									TaskFragment.cloudRequester
											.accounts.get(index).accid,
									index);

						} else {
							callbacks.showMessage(
									response.result);

							TaskFragment.cloudRequester.accounts.get(index)
									.emailByInstaller = "";
						}
					}
					if (operation.equals("maintenance/end") ||
					operation.equals("maintenance/dismiss")) {
						// A successful maintenance end clears the on-site entry and then verifies
						// the account again; that answer returns here as "verify".
						if (response.result.equals("OK")) {
							Toast.makeText(getContext(),
									getString(R.string.titTransferCameraOK),
									Toast.LENGTH_SHORT).show();

							TaskFragment.cloudRequester
									.accounts.get(index).onSite = null;

							final int index1 = index;
							TaskFragment.cloudRequester
									.selectingNew = true;
							TaskFragment.cloudRequester
									.pendingState = -3;
							installerController
									.verifyAccount(TaskFragment.cloudRequester
												.accounts.get(index).accid, index1);
						} else {
							callbacks.showMessage(
									response.result);
						}
					}
					if (operation.equals("verify")) {
						// The on-site entry and work list are reset before the result is read, so
						// a failed verify leaves them empty.
						TaskFragment.cloudRequester
								.accounts.get(index).onSite = null;
						TaskFragment.cloudRequester
								.accounts.get(index).workList.clear();
						// "support" restores the work list and on-site entry, grants add-camera
						// but not add-user, marks the account "OK", refreshes the header and goes
						// back; other results only update both permission flags.
						if (response.result.equals("support")) {
							if (response.worklist != null)
								TaskFragment.cloudRequester
										.accounts.get(index).workList.addAll(response.worklist);
							TaskFragment.cloudRequester
									.accounts.get(index).onSite = response.onsite;
							TaskFragment.cloudRequester
									.accounts.get(index).isAdduser = 0;
							TaskFragment.cloudRequester
									.accounts.get(index).isAddcam = 1;
							TaskFragment.cloudRequester
									.accounts.get(index).status = "OK";
							updatePage();
							callbacks.showMessage("");
							callbacks.onBackPressed();

						} else {
							TaskFragment.cloudRequester.accounts.get(index)
									.isAdduser = response.adduser ? 1 : 0;
							TaskFragment.cloudRequester.accounts.get(index)
									.isAddcam = response.addcam ? 1 : 0;
							callbacks.showMessage(
									response.result);
						}
					}
					if (operation.equals("checkotp")) {
						// A successful check clears the installer fields, refreshes the device
						// list and goes back.
						if (response.result.equals("OK")) {
							callbacks.showMessage(
									getString(R.string.titTransferCameraOK));
							TaskFragment.cloudRequester.accounts.get(index)
									.emailByInstaller = "";
							TaskFragment.cloudRequester.accounts.get(index).nevVideoInstMail = "";
							TaskFragment.cloudRequester.pendingState = -3;
							TaskFragment.cloudRequester.refreshDevices();

							callbacks.onBackPressed();

						} else {

							if (response.result.equals("otp_invalid")) {
								// a second invalid code ends the transfer, the first one asks again
								if (TaskFragment.cloudRequester
										.accounts.get(index).otpError == 1) {
									TaskFragment.cloudRequester
											.accounts.get(index).emailByInstaller = "";
									callbacks.showMessage(
											getString(R.string.otp_verification_fail));

								} else {
									TaskFragment.cloudRequester
											.accounts.get(index).otpError = 1;
									callbacks.showMessage(
											getString(R.string.otp_verification_fail2));
									KeymasterClient
											.showOtpDialog(
													installerController,
													token,
													getActivity(),
													TaskFragment.cloudRequester
															.accounts.get(index).emailByInstaller,
													TaskFragment.cloudRequester
															.accounts.get(index).accid,
													index);
								}
							} else if (response.result.equals("otp_expired")) {
								TaskFragment.cloudRequester.accounts.get(index)
										.emailByInstaller = "";

								callbacks.showMessage(
										getString(R.string.otp_verification_expired));

							} else
								if (response.result.equals("destination_not_empty")) {
								TaskFragment.cloudRequester.accounts.get(index)
										.emailByInstaller = "";

								callbacks.showMessage(
										getString(R.string.account_not_empty));

							} else {
								TaskFragment.cloudRequester.accounts.get(index)
										.emailByInstaller = "";
								callbacks.showMessage(
										response.result);
							}
						}
					}

				}
			}
		});
	}


}
