/*
 * Edits the settings of one stored device through a preference screen backed by a private
 * preferences file named from the device id in the fragment arguments. onCreate inflates every
 * field, clears the screen and re-adds only the fields that fit the stored model and channel, with
 * separate layouts for adding and editing. While resumed, list changes add or remove fields and
 * summaries are refreshed, with passwords shown as asterisks. validateInput checks stored values
 * for the chosen model and channel, and for a new cloud device asks for a numeric code and hands
 * it to the host. The host activity must implement OnDeviceEventListener, and the device id and
 * screen state are shared through static TaskFragment fields.
 */
package com.syvoria.unica;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.syvoria.common.BaseFragment;
import com.syvoria.common.NetworkUtils;
import com.syvoria.common.SnackbarToast;

/**
 * The fragment is its own preference change listener, registered only between onResume and
 * onPause.
 */
public class DeviceConfigHolder extends  BaseFragment  implements  SharedPreferences.OnSharedPreferenceChangeListener  {

    /**
     * Device index from the "position" argument. It names the preferences file, indexes the
     * TaskFragment user and password lists, and is published as the connected or registering
     * device id. It stays 0 when no arguments are given.
     */
    private int deviceId;
    /**
     * Inherited preference manager, pointed at the device file in onCreate and again in
     * loadSummaries.
     */
    private PreferenceManager preferenceManager;
    /**
     * The device's preferences file, fetched once in onCreate. validateInput and the seeding step
     * read and write it directly, so they see stored values rather than what the screen shows.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Container found under the key "screen_key". Fields are shown or hidden by adding them to it
     * or removing them from it.
     */
    PreferenceScreen preferenceScreen;
    /**
     * Model and channel lists, whose stored values decide which other fields appear.
     */
    private ListPreference communicationPreference, modelPreference;
    /**
     * Method choice field, added only on the adding path. Its listener handles the classic and QR
     * choices.
     */
    private  AddingSelectPreference methodChoicePreference;
    /**
     * Text fields are held here so they can be re-added or removed after the screen is cleared.
     */
    private  EditTextPreference phoneNumberPreference,
            ipPreference ,locIpPreference,codePreference , userPreference,passwordPreference,deviceNamePreference;
    /**
     * Host activity callbacks, set in onAttach. It stays null if the fragment is attached to a
     * context that is not an activity.
     */
    private OnDeviceEventListener listener;
    /**
     * True when the arguments say a new device is being added. It picks the screen layout in
     * onCreate, the empty-model summary, and whether validateInput asks for the cloud code.
     */
    public boolean isAdding;
    /**
     * Progress of the add flow. It is reset to 0 in onCreate and onResume, set to 1 after the
     * classic method is chosen, and set to 2 once the QR method is chosen with a device name set.
     */
    public int addStep;

    /**
     * Builds the screen on each creation: binds the preference manager to the device file,
     * inflates all fields, wires the method choice listener, then rebuilds the screen from the
     * stored model and channel. A non-null bundle means the fragment is being restored, which
     * skips seeding the user, password and session values.
     */
    public void onCreate(Bundle pro) {
        super.onCreate(pro);
        addStep=0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys leave deviceId at 0 and isAdding false.
            deviceId = arguments.getInt("position");
            isAdding = arguments.getBoolean("isadding");
        }

        // This is a shared static field, so it holds the id of whichever device screen was created
        // last.
        TaskFragment.connectedDeviceId=deviceId;

        // For example, device 3 uses the file "device_data_3".
        String filename = "device_data_" + deviceId;

        // Name and mode must be set before inflating so the fields read and write the device file
        // instead of the default one. The same steps are repeated in loadSummaries.
        preferenceManager=getPreferenceManager();
        preferenceManager.setSharedPreferencesName(filename);
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource( R.xml.device_fragment);
        sharedPreferences=preferenceManager.getSharedPreferences();
        deviceNamePreference=(EditTextPreference) findPreference(getString(R.string.keyDeviceName));
        EditTextPreference locationPreference = (EditTextPreference) findPreference(getString(R.string.keyLocation));
        modelPreference = (ListPreference) findPreference(getString(R.string.keyModel));
        // Cast to the custom select type, so the resource must declare this field with that type
        // or the cast fails.
        methodChoicePreference = (AddingSelectPreference) findPreference(getString(R.string.keyMethodChoice));
        // Classic keeps the form path and reveals the model list. QR hides the connection fields
        // and moves to the scan screen.
        methodChoicePreference.setListener(new AddingSelectPreference.MethodSelectionListener() {
            @Override
            public void onClassicSelected() {
                // The options menu is rebuilt so it can reflect step 1.
                addStep=1;
                getActivity().supportInvalidateOptionsMenu();
                // The model list is added only here on the add path, because the adding layout in
                // onCreate leaves it out.
                preferenceScreen.addPreference(modelPreference);
            }

            @Override
            public void onQrSelected() {
                // Hide all fields
                preferenceScreen.removePreference(modelPreference);
                preferenceScreen.removePreference(codePreference);
                preferenceScreen.removePreference(locIpPreference);
                preferenceScreen.removePreference(ipPreference);
                preferenceScreen.removePreference(userPreference);
                preferenceScreen.removePreference(passwordPreference);
                preferenceScreen.removePreference(communicationPreference);
                // A device name is required before scanning. Without one, a warning names the
                // missing field, the method icons are refreshed, and the step is left unchanged.
                if (deviceNamePreference.getText()==null || deviceNamePreference.getText().length()==0) {
                    SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumDeviceName), Toast.LENGTH_LONG).show();
                    methodChoicePreference.refreshIcons();
                } else {
                    addStep=2;
                    // Camera access is requested with request code 2, which
                    // onRequestPermissionsResult matches. When access is already granted, the scan
                    // screen opens at once with a false "isDahua" flag.
                    if (ContextCompat.checkSelfPermission
                            (getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                        String[] permissions = {Manifest.permission.CAMERA};
                        requestPermissions(permissions, 2);
                    } else {
                        Bundle relativeBundle = new Bundle();
                        relativeBundle.putBoolean("isDahua", false);
                        listener.changeState(Screen.SCAN_FRAGMENT, relativeBundle);
                        // The device id is stored here on the direct path. When the permission
                        // dialog is shown first, onRequestPermissionsResult stores it.
                        TaskFragment.registeringDeviceId=deviceId;

                    }
                }
            }
        });
        // The remaining fields are looked up by their string resource keys. Each must exist in the
        // resource, since the lookups are used below without null checks.
        communicationPreference = (ListPreference) findPreference(getString(R.string.keyCommunication));
        phoneNumberPreference=(EditTextPreference) findPreference(getString(R.string.keyPhoneNumber));
        ipPreference =(EditTextPreference) findPreference(getString(R.string.keyIP));
        locIpPreference =(EditTextPreference) findPreference( getString(R.string.keyLocIP));
        codePreference =(EditTextPreference) findPreference(getString(R.string.keyCode));
        userPreference=(EditTextPreference) findPreference( getString(R.string.keyUser));
        passwordPreference=(EditTextPreference) findPreference( getString(R.string.keyPassword));
        // Only when editing does the user field's dialog carry the extra message.
        if (!isAdding)  userPreference.setDialogMessage(getString(R.string.titAlertUser));
        // Under that package name the model list uses its own entries and values, set before the
        // stored value is read below.
        if (getActivity().getPackageName().equals("com.syvoria.bitronic"))  {
            modelPreference.setEntries(R.array.listModelOptionsBITRONIC);
            modelPreference.setEntryValues(R.array.listModelValuesBITRONIC);
        }
        // These values are read while every field is still inflated and before the screen is
        // cleared. They decide which fields are re-added.
        String communicationTypeVal=communicationPreference.getValue();
        final String modelType=modelPreference.getValue();
        preferenceScreen=(PreferenceScreen) findPreference("screen_key");
        // Every field is detached here. After this, the name field is re-added on both paths, and
        // only the fields that fit the stored model and channel follow it.
        preferenceScreen.removeAll();
        preferenceScreen.addPreference(deviceNamePreference);

        // Editing path: model and channel are shown but locked, so the stored layout cannot
        // change.
        if (!isAdding) {
            communicationPreference.setEnabled(false);
            modelPreference.setEnabled(false);
            // On the first creation only, and not when restoring saved state, user and password
            // are seeded from the per-device lists in TaskFragment. The session then captures the
            // values that applied before any edit.
            if (pro == null) {
                // Each value is looked up by deviceId in the TaskFragment lists and committed to
                // the device file before the session snapshot below is taken.
                sharedPreferences.edit().putString(getString(R.string.keyUser), TaskFragment.eventList.get(deviceId)).commit();
                sharedPreferences.edit().putString(getString(R.string.keyPassword), TaskFragment.logList.get(deviceId)).commit();
                // Snapshot of the inflated field values into the shared session object.
                TaskFragment.sessionManager.deviceName = deviceNamePreference.getText();
                TaskFragment.sessionManager.location = locationPreference.getText();
                TaskFragment.sessionManager.model = modelPreference.getValue();
                TaskFragment.sessionManager.communication = communicationPreference.getValue();
                TaskFragment.sessionManager.phoneNumber = phoneNumberPreference.getText();
                TaskFragment.sessionManager.ip = ipPreference.getText();
                TaskFragment.sessionManager.locIp = locIpPreference.getText();
                TaskFragment.sessionManager.code = codePreference.getText();
                TaskFragment.sessionManager.user = userPreference.getText();
                TaskFragment.sessionManager.password = passwordPreference.getText();
            }
            // A Tunnel device shows only location, user and password; the model list is not shown
            // for it.
            if (NetworkUtils.stringEquals(communicationTypeVal, "Tunnel")) {
                preferenceScreen.addPreference(locationPreference);
                preferenceScreen.addPreference(userPreference);
                preferenceScreen.addPreference(passwordPreference);
            } else {
                preferenceScreen.addPreference(locationPreference);
                preferenceScreen.addPreference(modelPreference);
                // Model "One" shows phone and password. Every other model shows the channel list
                // plus that channel's fields; for example, a "Cloud" device gets code, local IP,
                // user and password. A channel value matching none of the three cases adds no
                // extra fields.
                if (NetworkUtils.stringEquals(modelType,"One")) {
                    preferenceScreen.addPreference(phoneNumberPreference);
                    preferenceScreen.addPreference(passwordPreference);
                } else {
                    preferenceScreen.addPreference(communicationPreference);
                    if (NetworkUtils.stringEquals(communicationTypeVal, "Web")) {
                        preferenceScreen.addPreference(codePreference);
                        preferenceScreen.addPreference(ipPreference);
                        preferenceScreen.addPreference(locIpPreference);
                        preferenceScreen.addPreference(userPreference);
                        preferenceScreen.addPreference(passwordPreference);
                    }
                    if (NetworkUtils.stringEquals(communicationTypeVal, "Cloud")) {
                        preferenceScreen.addPreference(codePreference);
                        preferenceScreen.addPreference(locIpPreference);
                        preferenceScreen.addPreference(userPreference);
                        preferenceScreen.addPreference(passwordPreference);
                    }
                    if (NetworkUtils.stringEquals(communicationTypeVal, "SMS")) {
                        preferenceScreen.addPreference(phoneNumberPreference);
                        preferenceScreen.addPreference(userPreference);
                        preferenceScreen.addPreference(passwordPreference);
                    }
                }
            }
            return;
        } else {
            // Adding path: location and the method choice, plus fields for a model already stored.
            // The model list itself is added later by the classic choice.
            preferenceScreen.addPreference(locationPreference);
            preferenceScreen.addPreference(methodChoicePreference);
            if (NetworkUtils.stringEquals(modelType,"One")) {
                preferenceScreen.addPreference(phoneNumberPreference);
                preferenceScreen.addPreference(passwordPreference);
            }
            // The channel list is added for the six listed models. At creation only "Web" and
            // "SMS" add their fields here; fields for other channels come from the change listener
            // once a channel is picked.
            if (NetworkUtils.stringEquals(modelType,"Unica") || NetworkUtils.stringEquals(modelType,"Dogma") || NetworkUtils.stringEquals(modelType,"Icon") || NetworkUtils.stringEquals(modelType,"Icon488") || NetworkUtils.stringEquals(modelType,"SELENE") || NetworkUtils.stringEquals(modelType,"VEGA/HUB") ) {
                preferenceScreen.addPreference(communicationPreference);
                if (NetworkUtils.stringEquals(communicationTypeVal, "Web")) {
                    preferenceScreen.addPreference(codePreference);
                    preferenceScreen.addPreference(ipPreference);
                    preferenceScreen.addPreference(locIpPreference);
                    preferenceScreen.addPreference(userPreference);
                    preferenceScreen.addPreference(passwordPreference);
                }
                if (NetworkUtils.stringEquals(communicationTypeVal, "SMS")) {
                    preferenceScreen.addPreference(phoneNumberPreference);
                    preferenceScreen.addPreference(userPreference);
                    preferenceScreen.addPreference(passwordPreference);
                }
            }
            }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle pro) {
        View v = super.onCreateView(inflater, container,pro);
        if (v!=null) { v.setBackgroundResource(R.drawable.back_shape); }
        return v;
    }

    @Override
    public void onSaveInstanceState (Bundle out) {
        super.onSaveInstanceState(out);
    }

    /**
     * Stops change handling while the fragment is paused, pairing with the registration in
     * onResume.
     */
    public void onPause() {
        super.onPause();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode==2 && grantResults.length > 0
                &&  grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Bundle relativeBundle = new Bundle();
            relativeBundle.putBoolean("isDahua", false);
            listener.changeState(Screen.SCAN_FRAGMENT, relativeBundle);
            TaskFragment.registeringDeviceId=deviceId;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen=Screen.NEW_EDIT_DEVICE;
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        methodChoicePreference.refreshIcons();
        addStep=0;

    }


    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Looked up again rather than using the field; it is the same "screen_key" container.
        PreferenceScreen changePrefScreen= (PreferenceScreen) findPreference("screen_key");
        // Null for keys with no field currently on the screen, and such changes are ignored.
        final Preference pref=findPreference(key);
        if (pref!=null) {
            // The comparison is on the exact class, so subclasses of the text or list types are
            // not handled by these branches.
            if (pref.getClass()== EditTextPreference.class) {
                if (!key.equals(getString(R.string.keyPassword)))
                    pref.setSummary(sharedPreferences.getString(key, ""));
                else  {
                    // Masked summary of the same length; for example, "ab12" becomes "****".
                    StringBuilder str=new StringBuilder(sharedPreferences.getString(key, "").length());
                    for (int i=0;i<sharedPreferences.getString(key, "").length();i++){
                        str.append("*");
                    }
                    pref.setSummary(str);
                }
            }
            if (pref.getClass()== ListPreference.class) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                pref.setSummary(sharedPreferences.getString(key, ""));
                String prefSummSel= sharedPreferences.getString(key, "");
                // The switch is on the new value, not on the key, so one switch serves both lists:
                // model names reset the channel, and channel names reveal that channel's fields.
                // "Tunnel" or "" matches no case and only reloads the summaries.
                switch (prefSummSel) {
                    case "Unica":
                    case "Dogma":
                    case "Icon":
                    case "Icon488":
                    case "SELENE":
                    case "VEGA/HUB":
                        // For a listed model, the channel list appears and every channel field is
                        // hidden until a channel is chosen. The stored channel is removed so an
                        // earlier choice does not carry over.
                        changePrefScreen.addPreference(communicationPreference);
                        changePrefScreen.removePreference(codePreference);
                        changePrefScreen.removePreference(phoneNumberPreference);
                        changePrefScreen.removePreference(ipPreference);
                        changePrefScreen.removePreference(locIpPreference);
                        changePrefScreen.removePreference(userPreference);
                        changePrefScreen.removePreference(passwordPreference);
                        // Removing the key fires this listener again on commit, this time for the
                        // channel key. That value then reads as "", which matches no case, so the
                        // nested call only reloads summaries.
                        editor.remove(getString(R.string.keyCommunication));
                        break;
                    // Model "One" has no channel, so only phone and password remain.
                    case "One":
                        changePrefScreen.removePreference(communicationPreference);
                        changePrefScreen.removePreference(codePreference);
                        changePrefScreen.removePreference(ipPreference);
                        changePrefScreen.removePreference(locIpPreference);
                        changePrefScreen.removePreference(userPreference);
                        changePrefScreen.addPreference(phoneNumberPreference);
                        changePrefScreen.addPreference(passwordPreference);
                        editor.remove(getString(R.string.keyCommunication));
                        break;
                    // Cloud uses the local IP but not the IP field.
                    case "Cloud":
                        changePrefScreen.addPreference(codePreference);
                        changePrefScreen.addPreference(locIpPreference);
                        changePrefScreen.addPreference(userPreference);
                        changePrefScreen.addPreference(passwordPreference);
                        changePrefScreen.removePreference(ipPreference);
                        changePrefScreen.removePreference(phoneNumberPreference);
                        break;
                    case "Web":
                        changePrefScreen.addPreference(codePreference);
                        changePrefScreen.addPreference(ipPreference);
                        changePrefScreen.addPreference(locIpPreference);
                        changePrefScreen.addPreference(userPreference);
                        changePrefScreen.addPreference(passwordPreference);
                        changePrefScreen.removePreference(phoneNumberPreference);
                        break;
                    case "SMS":
                        changePrefScreen.addPreference(phoneNumberPreference);
                        changePrefScreen.addPreference(userPreference);
                        changePrefScreen.addPreference(passwordPreference);
                        changePrefScreen.removePreference(ipPreference);
                        changePrefScreen.removePreference(locIpPreference);
                        changePrefScreen.removePreference(codePreference);
                        break;
                }
                // Commits the channel removal, if there is one, before the summaries are read
                // back.
                editor.commit();
                loadSummaries(deviceId);
            }
        }
    }

    /**
     * Fills each field's summary from the device file, falling back to a hint string when a value
     * is missing. Fields not on the screen are skipped by the null checks. The name field is
     * looked up without a check because onCreate adds it on both paths.
     */
    private void loadSummaries(int deviceId) {
        String filename = "device_data_" + deviceId;

        // Rebinds the manager to the same device file before reading, as in onCreate.
        preferenceManager=getPreferenceManager();
        preferenceManager.setSharedPreferencesName(filename);
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences=preferenceManager.getSharedPreferences();
        findPreference(getString(R.string.keyDeviceName)).setSummary(sharedPreferences.getString(getString(R.string.keyDeviceName),  getString(R.string.sumDeviceName)));
        if (findPreference(getString(R.string.keyLocation))!=null) {
            findPreference(getString(R.string.keyLocation)).setSummary(sharedPreferences.getString(getString(R.string.keyLocation), getString(R.string.sumLocation)));
        }
        if (findPreference(getString(R.string.keyCommunication))!=null) {
            findPreference(getString(R.string.keyCommunication)).setSummary(sharedPreferences.getString(getString(R.string.keyCommunication),  getString(R.string.sumCommunication)));
        }
        if (findPreference(getString(R.string.keyModel))!=null) {
            String defSumm=sharedPreferences.getString( getString(R.string.keyModel), "");
            // An empty model shows the choose-model hint while adding and the unknown-model text
            // while editing.
            if (defSumm.length()==0) defSumm=getString(isAdding ? R.string.sumModel: R.string.unknownModel);
            findPreference(getString(R.string.keyModel)).setSummary(defSumm);
        }
        if (findPreference(getString( R.string.keyCode))!=null) {
            findPreference(getString(R.string.keyCode)).setSummary(sharedPreferences.getString(getString(R.string.keyCode), getString(R.string.sumCode)));
        }

        if (findPreference(getString(R.string.keyIP))!=null) {
            findPreference(getString(R.string.keyIP)).setSummary(sharedPreferences.getString(getString(R.string.keyIP), getString(R.string.sumIP)));
        }
        if (findPreference( getString(R.string.keyLocIP))!=null) {
            findPreference( getString(R.string.keyLocIP)).setSummary(sharedPreferences.getString(getString(R.string.keyLocIP), getString(R.string.sumIP)));
        }
        if (findPreference(getString( R.string.keyPhoneNumber))!=null) {
            findPreference(getString( R.string.keyPhoneNumber)).setSummary(sharedPreferences.getString(getString(R.string.keyPhoneNumber), getString(R.string.sumPhoneNumber)));
        }
        if (findPreference( getString(R.string.keyUser))!=null) {
            String userString=sharedPreferences.getString(getString(R.string.keyUser), "");
            // An empty user shows the hint instead of a blank summary.
            if (NetworkUtils.stringEquals(userString,"")) userString=getString(R.string.sumUser);
            findPreference( getString(R.string.keyUser)).setSummary(userString);
        }
        if (findPreference( getString(R.string.keyPassword))!=null) {
            String passwordString=sharedPreferences.getString(getString(R.string.keyPassword), "");
            // The password summary is the hint when empty, and otherwise one asterisk per
            // character.
            if (NetworkUtils.stringEquals(passwordString,""))
                passwordString=getString(R.string.sumPassword);
            else {
                StringBuilder str=new StringBuilder(passwordString.length());
                for (int i=0;i<passwordString.length();i++){
                    str.append("*");
                }
                passwordString=str.toString();
            }
            findPreference( getString(R.string.keyPassword)).setSummary(passwordString);
        }
    }

    /**
     * Checks stored values, not the screen. It stops at the first missing value, shows a snackbar
     * naming it, and returns false. True means every required value is present; a new cloud device
     * returns false here even when complete, after opening the code dialog.
     */
    public boolean validateInput() {
        String communicationTypeValue = sharedPreferences.getString(getString(R.string.keyCommunication), "");
        String localModel = sharedPreferences.getString(getString(R.string.keyModel), "");
        if (sharedPreferences.getString(getString(R.string.keyDeviceName), "").length() == 0) {
            SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumDeviceName), Toast.LENGTH_LONG).show();
            return false;
        }
        // Tunnel needs only user and password besides the name; the model is not checked.
        if (communicationTypeValue.equals("Tunnel")) {
            if (sharedPreferences.getString(getString(R.string.keyUser), "").length() == 0) {
                SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumUser), Toast.LENGTH_LONG).show();
                return false;
            }
            if (sharedPreferences.getString(getString(R.string.keyPassword), "").length() == 0) {
                SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumPassword), Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            // A model is required only when adding. An edited device with no model is checked as
            // one of the channel models below.
            if (NetworkUtils.stringEquals(localModel, "") && isAdding) {
                SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumModel), Toast.LENGTH_LONG).show();
                return false;
            }
            // An empty model is grouped with the six listed models, so its channel is validated. A
            // model outside these and "One" passes on the name check alone.
            if (NetworkUtils.stringEquals(localModel, "") || NetworkUtils.stringEquals(localModel, "Unica") || NetworkUtils.stringEquals(localModel, "Dogma") || NetworkUtils.stringEquals(localModel, "Icon") || NetworkUtils.stringEquals(localModel, "Icon488") || NetworkUtils.stringEquals(localModel, "SELENE") || NetworkUtils.stringEquals(localModel, "VEGA/HUB")) {
                switch (communicationTypeValue) {
                    case "Cloud":
                        // Cloud needs code, user and password; the local IP is not checked.
                        if (sharedPreferences.getString(getString(R.string.keyCode), "").length() == 0) {
                            SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumCode), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        // Login and password are captured as finals for use in the dialog's click
                        // handler.
                        final String login = sharedPreferences.getString(getString(R.string.keyUser), "");
                        if (login.length() == 0) {
                            SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumUser), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        final String password = sharedPreferences.getString(getString(R.string.keyPassword), "");
                        if (password.length() == 0) {
                            SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumPassword), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        // A new cloud device also needs a numeric code typed by the user. The
                        // dialog is shown and false is returned at once; registration starts only
                        // if the OK button is pressed.
                        if (isAdding) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.sumOTP);
                            final EditText editText = new EditText(getActivity());
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            FrameLayout layout = new FrameLayout(getContext());
                            layout.setPaddingRelative(60, 15, 60, 0);
                            layout.addView(editText);
                            builder.setView(layout);
                            builder.setPositiveButton(R.string.new_config_ok_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With no network only a toast is shown and nothing is
                                    // registered. Otherwise the device id is published, a message
                                    // is shown with mode 0, and the typed code, login and password
                                    // go to the host.
                                    dialog.cancel();
                                    if (!NetworkUtils.isOnline(getActivity()))
                                        Toast.makeText(getActivity(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
                                    else {
                                        TaskFragment.registeringDeviceId = deviceId;
                                        listener.showMessage( getString(R.string.registratingCloud), 0, false);
                                        listener.registerCloud(editText.getText().toString(), login, password);
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                            return false;
                        }
                        // An edited cloud device passes once the three fields are present.
                        break;
                    case "SMS":
                        if (sharedPreferences.getString(getString(R.string.keyPhoneNumber), "").length() == 0) {
                            SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumPhoneNumber), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        if (sharedPreferences.getString(getString(R.string.keyUser), "").length() == 0) {
                            SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumUser), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        if (sharedPreferences.getString(getString(R.string.keyPassword), "").length() == 0) {
                            SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumPassword), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        break;
                    case "Web":
                        if (sharedPreferences.getString(getString(R.string.keyCode), "").length() == 0) {
                            SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumCode), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        if (sharedPreferences.getString(getString(R.string.keyIP), "").length() == 0) {
                            SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumIP), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        if (sharedPreferences.getString(getString(R.string.keyUser), "").length() == 0) {
                            SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumUser), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        if (sharedPreferences.getString(getString(R.string.keyPassword), "").length() == 0) {
                            SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumPassword), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        // A complete Web device gets an empty cloud id stored before true is
                        // returned.
                        sharedPreferences.edit().putString(getString(R.string.keyCloudIdDevice), "").commit();
                        break;
                    // Any other channel, including none stored, asks the user to pick a channel.
                    default:
                        SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumCommunication), Toast.LENGTH_LONG).show();
                        return false;
                }
            } else if (NetworkUtils.stringEquals(localModel, "One")) {
                if (sharedPreferences.getString(getString(R.string.keyPhoneNumber), "").length() == 0) {
                    SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumPhoneNumber), Toast.LENGTH_LONG).show();
                    return false;
                }
                if (sharedPreferences.getString(getString(R.string.keyPassword), "").length() == 0) {
                    SnackbarToast.makeSnackbar(getActivity(), getString(R.string.sumPassword), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Callbacks the host activity provides: switching screens with a parameter bundle, starting
     * cloud registration with code, login and password, and showing a message with a mode and a
     * flag.
     */
    public interface OnDeviceEventListener {
        public void changeState(Screen newState, Bundle params);
        public void registerCloud(String OTP,String login,String password);
        public void showMessage(String message, int mode, boolean message_found);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity a;
        if (context instanceof Activity){
            a=(Activity) context;
            try {
                listener = (OnDeviceEventListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement OnDeviceEventListener");
            }
        }
    }


    public void onStart() {
        // Summaries are loaded each time the fragment starts, before onResume registers the change
        // listener.
        super.onStart();
        loadSummaries(deviceId);
    }
}
