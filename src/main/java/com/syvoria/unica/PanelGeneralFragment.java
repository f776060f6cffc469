/*
 * Shows and edits general settings of the connected panel by binding the alarm time, maintenance,
 * time settings, siren test and reboot rows to the device data held in TaskFragment statics, and
 * sends changes through Connect or TaskFragment.connection. It also lets a user of type "INST"
 * attach a PNG logo per device: the picked image is copied to a per-device file, and that file's
 * path is stored in SharedPreferences named "device_data_" plus the connected device id.
 * refreshLogoView reads that path back to switch between the image with its remove button and the
 * add button. On SDK R and below the image comes from a chooser intent behind a storage permission
 * check; on newer SDKs it comes from the photo picker launcher. bindPanelOptions runs from both
 * onViewCreated and onResume, and status, navigation and confirm dialogs are handed to the hosting
 * activity.
 */
package com.syvoria.unica;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.daimajia.swipe.SwipeLayout;
import com.mm.android.deviceaddmodule.p_inputsn.scanresult.ImageUtil;
import com.syvoria.common.CheckBoxCustomView;
import com.syvoria.common.EditTextCustomView;
import com.syvoria.proto.SystemConfig;
import mediafile.MediaFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class PanelGeneralFragment extends Fragment {

	/**
	 * The logo views are assigned in onCreateView and are null before it runs, which is why
	 * refreshLogoView checks logoImage.
	 */
	ImageView logoImage;
	Button addLogoButton;
	Button removeLogoButton;
	/**
	 * Set in onAttach from the hosting activity; it stays null if the context is not an Activity.
	 */
	private PanelGeneralListener listener;

	/**
	 * The hosting activity implements this, and onAttach casts it to this type.
	 */
	public interface PanelGeneralListener {
		void showStatusMessage(String message);
		void navigateTo(Screen screen, Bundle args);
		void showConfirmDialog(boolean show, int EnabledOperation);
	}


	/**
	 * Copies src into dst with a single transferTo over file channels; dst is opened with
	 * FileOutputStream, so existing content is replaced. An IOException is only printed, so the
	 * caller continues as though the copy worked.
	 */
	private void copyFile(File src, File dst) {
		FileChannel inC = null;
		FileChannel outC = null;

		try {
			inC = new FileInputStream(src).getChannel();
			outC = new FileOutputStream(dst).getChannel();
			inC.transferTo(0, inC.size(), outC);
		}
		catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each channel is closed in its own try, so an error closing the input still lets the
			// output close.
			if (inC != null)
				try {
					inC.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (outC != null)
				try {
					outC.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}


	/**
	 * Photo-picker callback. The uri is null when the picker is dismissed without a choice, and
	 * then nothing changes.
	 */
	private void handleSelectedUri(Uri uri) {
		if (uri != null) {
			processSelectedImage(uri);
		}
	}

	private void refreshLogoView() {
		final String APP_LOGO_KEY = "app_logo";
		String devPrefKey = "device_data_"+ TaskFragment.connectedDeviceId;
		SharedPreferences sp = getContext().getSharedPreferences(devPrefKey, Context.MODE_PRIVATE);
		// The empty-string default stands for "no logo stored" and selects the else branch below.
		String filename = sp.getString(APP_LOGO_KEY, "");


		// With a stored path, the file is decoded and shown, and the add button is swapped for the
		// remove button. If the file is missing, the exception is printed and the views keep their
		// previous state.
		if (filename.length() > 0) {
			try {
				FileInputStream fisLogo = new FileInputStream(filename);
				Bitmap bm = BitmapFactory.decodeStream(fisLogo);
				if(logoImage != null) {
					logoImage.setImageBitmap(bm);
					logoImage.setVisibility(View.VISIBLE);
					removeLogoButton.setVisibility(View.VISIBLE);
					addLogoButton.setVisibility(View.GONE);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// With no stored logo, the image is made INVISIBLE rather than GONE, so it keeps its
			// layout space while the add button shows.
			if(logoImage != null) {
				logoImage.setVisibility(View.INVISIBLE);
				removeLogoButton.setVisibility(View.GONE);
				addLogoButton.setVisibility(View.VISIBLE);

			}
		}
	}


	/**
	 * Resolves the picked uri to an absolute path through ImageUtil, then copies it to the
	 * MediaFileUtil path for DHAppLogo keyed by the device id. That destination path is saved
	 * under "app_logo" in the device's preferences; for example, device id 7 uses preferences
	 * "device_data_7".
	 */
	public void processSelectedImage(Uri selectedImageUri) {
		String sourceFilePath = ImageUtil.getImageAbsolutePath(getContext(), selectedImageUri);
		File sourceFile = new File(sourceFilePath);
		String destFileName = MediaFileUtil.getPath(MediaFileUtil.MediaType.DHAppLogo, String.valueOf(TaskFragment.connectedDeviceId));
		File destFile = new File(destFileName);
		copyFile(sourceFile,destFile);

		final String APP_LOGO_KEY = "app_logo";
		String devPrefKey = "device_data_"+ TaskFragment.connectedDeviceId;
		SharedPreferences sp = getContext().getSharedPreferences(devPrefKey, Context.MODE_PRIVATE);
		// commit writes synchronously, so the new path is in place before refreshLogoView reads it
		// on the next line.
		sp.edit().putString(APP_LOGO_KEY, destFileName).commit();
		refreshLogoView();
	}

	/**
	 * Binds the panel options to the current device data.
	 *
	 * @param v
	 *            the target view, or null to use the activity's decor view
	 */
	public void bindPanelOptions(View v) {
		// When the fragment is not added, getActivity and getContext cannot be relied on, so
		// binding is skipped.
		if(!isAdded())
			return;
		if(v==null) {
			if(getActivity()==null)
				return;
			// onResume passes null, so the rows are looked up in the activity's decor view, which
			// contains this fragment's view.
			v =  getActivity().getWindow().getDecorView();
		}

		listener.showStatusMessage("");

		EditTextCustomView rlAlarmTime = (EditTextCustomView) v.findViewById(R.id.rlAlarmTime);
		// A null alarmTime means the device data carries no value, so the row is hidden.
		if (TaskFragment.deviceData.system.alarmTime == null) {
			rlAlarmTime.setVisibility(View.GONE);
		} else {
			rlAlarmTime.setVisibility(View.VISIBLE);
			rlAlarmTime.setSubTitle(String.valueOf(TaskFragment.deviceData.system.alarmTime));
			rlAlarmTime.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
				@Override
				public void onTextChanged(String newText) {
					// A new SystemConfig with only system.alarmTime assigned is sent;
					// Integer.parseInt throws NumberFormatException on empty or non-numeric text.
					SystemConfig st = new SystemConfig();
					st.system = new SystemConfig.SystemSettings();
					st.system.alarmTime = Integer.parseInt(newText);
					Connect.createAndSendJson(st, (MainActivity)getActivity(), true);
				}
			});
		}

		CheckBoxCustomView rlEnabledMaintenance = (CheckBoxCustomView) v.findViewById(R.id.rlEnabledMaintenance);
		Integer maintVisible = TaskFragment.deviceData.test.maintVisible;
		// The row shows only when test.maintVisible is 1, system.maintenance is present, and the
		// current user's type is "ADM" or "INST". A null anywhere in that chain hides it.
		if (maintVisible != null && maintVisible == 1 && TaskFragment.deviceData.system.maintenance != null &&
				TaskFragment.deviceData.getCurrentUser() != null && TaskFragment.deviceData.getCurrentUser().type != null &&
				(TaskFragment.deviceData.getCurrentUser().type.equals("ADM") || TaskFragment.deviceData.getCurrentUser().type.equals("INST"))) {
			rlEnabledMaintenance.setVisibility(View.VISIBLE);
			rlEnabledMaintenance.setChecked(TaskFragment.deviceData.system.maintenance == 1);
			rlEnabledMaintenance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// isPressed separates user taps from programmatic setChecked calls made on a
					// later rebind, so only a tap sends message 1050 with "1" or "0".
					if (buttonView.isPressed()) {
						TaskFragment.connection.sendMessageToPanel(1050, "", isChecked?"1":"0", 0, isChecked ? "set_man_on" : "set_man_off");
					}
				}
			});
		} else {
			rlEnabledMaintenance.setVisibility(View.GONE);
		}

		LinearLayout rlTimeSettings = (LinearLayout) v.findViewById(R.id.rlTimeSettings);
		// A null dateTime hides the row; a tap navigates to ALARM_TIME_SETTINGS with no arguments.
		if (TaskFragment.deviceData.system.dateTime == null) {
			rlTimeSettings.setVisibility(View.GONE);
		} else {
			rlTimeSettings.setVisibility(View.VISIBLE);
			rlTimeSettings.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.navigateTo(Screen.ALARM_TIME_SETTINGS, null);
				}
			});
		}

		LinearLayout rlTestSiren = (LinearLayout) v.findViewById(R.id.rlTestSiren);
		Integer sirenVisible = TaskFragment.deviceData.test.sirenVisible;
		// The siren row shows only when sirenVisible is 1; a tap sends message 1052.
		if (sirenVisible != null && sirenVisible == 1) {
			rlTestSiren.setVisibility(View.VISIBLE);
			rlTestSiren.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TaskFragment.connection.sendMessageToPanel(1052, "", "", 0, "start_siren");
				}
			});
		} else {
			rlTestSiren.setVisibility(View.GONE);
		}

		LinearLayout 	rlReboot = (LinearLayout) v.findViewById(R.id.rlPanelreboot);

		// protoVersion 10 hides the reboot row. Otherwise a tap only asks the listener to show a
		// confirm dialog, and any action afterwards belongs to the activity.
		if ( TaskFragment.connection.protoVersion == 10)
		{
			rlReboot.setVisibility(View.GONE);
		}
		else
		{
			rlReboot.setVisibility(View.VISIBLE);
			rlReboot.setOnClickListener(new View.OnClickListener() {

				@Override

				public void onClick(View arg0) {

					listener.showConfirmDialog(true,R.string.lan_confirm);

				}

			});
		}
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled RESULT_IMAGE pick is ignored, and request codes other than RESULT_IMAGE are
		// passed to super.
		if (requestCode == RESULT_IMAGE && resultCode == Activity.RESULT_CANCELED)
			return;
		else if (requestCode == RESULT_IMAGE && resultCode == Activity.RESULT_OK) {
			// getData holds the picked content uri, which processSelectedImage resolves to a file
			// path.
			Uri selectedImageUri = data.getData();
			processSelectedImage(selectedImageUri);
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Request code shared by the chooser launches in onCreateView and onRequestPermissionsResult,
	 * and checked in onActivityResult.
	 */
	private static final int RESULT_IMAGE = 2;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity){
			Activity a = (Activity)context;
			try {
				listener = (PanelGeneralListener) a;
			} catch (ClassCastException e) {
				throw new ClassCastException(a.toString() + " must implement OnPanelGeneralEventListener");
			}
		}
	}

	/**
	 * registerForActivityResult must be called before the fragment is started, which is why this
	 * is assigned in onCreate.
	 */
	ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
			// Handle returned uri
			handleSelectedUri(uri);
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.panel_general_fragment, container, false);
		logoImage = (ImageView) v.findViewById(R.id.imgLogo);
		final SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(R.id.image_ipck_ll);
		LinearLayout panel_logo = (LinearLayout) v.findViewById(R.id.rlPanelLogo);

		// The logo section is visible only when the current user's type is "INST".
		panel_logo.setVisibility(TaskFragment.deviceData.getCurrentUser() != null && TaskFragment.deviceData.getCurrentUser().type != null && TaskFragment.deviceData.getCurrentUser().type.equals("INST")?View.VISIBLE:View.GONE);

		addLogoButton  = (Button) v.findViewById(R.id.bAddLogo);
		addLogoButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// At SDK R and below, GET_CONTENT filtered to image/png needs
				// READ_EXTERNAL_STORAGE; newer SDKs use the photo picker restricted to PNG, which
				// asks for no permission.
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
					Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
					pickImageIntent.setType("image/png");
					Intent chooser = Intent.createChooser(pickImageIntent, "Choose a file");

					// Check for External Storage Permission
					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// The chooser is kept in pendingIntent so onRequestPermissionsResult can
						// start it once access is granted; the swipe layout stays open on this
						// path.
						pendingIntent = chooser;
						ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
						return;
					}

					startActivityForResult(chooser, RESULT_IMAGE);
					swipeLayout.close();
				} else {
					imagePickerLauncher.launch(new PickVisualMediaRequest.Builder()
							.setMediaType(new ActivityResultContracts.PickVisualMedia.SingleMimeType("image/png"))
							.build());
				}
			}
		});

		removeLogoButton = (Button) v.findViewById(R.id.bRemLogo);
		removeLogoButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Removal drops only the preference key and leaves the copied file on disk;
				// refreshLogoView then shows the add button.
				String devPrefKey = "device_data_"+ TaskFragment.connectedDeviceId;
				SharedPreferences sp = getContext().getSharedPreferences(devPrefKey, Context.MODE_PRIVATE);
				final String APP_LOGO_KEY = "app_logo";
				sp.edit().remove(APP_LOGO_KEY).commit();
				refreshLogoView();
				swipeLayout.close();
			}
		});
		// Brings the logo views in line with the stored preference as soon as the view is
		// inflated.
		refreshLogoView();
		return v;
	}


	/**
	 * Holds the chooser intent until the permission result arrives.
	 */
	private Intent pendingIntent;
	private static final int PERMISSION_REQUEST_CODE = 2; // Permission request constant

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A grant starts the saved chooser with RESULT_IMAGE so the pick reaches onActivityResult;
		// a denial or an empty result does nothing.
		if (requestCode == PERMISSION_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission granted, launch the pending intent
				startActivityForResult(pendingIntent, RESULT_IMAGE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen is recorded in shared state, then the rows are rebound so they reflect any
		// deviceData changes made while the fragment was paused.
		TaskFragment.currentScreen = Screen.PANEL_GENERAL;

		bindPanelOptions(null);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		// Binds against the freshly created view directly rather than searching the decor view.
		bindPanelOptions(v);
	}
}
