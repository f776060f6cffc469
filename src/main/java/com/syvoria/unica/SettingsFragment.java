/*
 * Builds the settings screen from R.xml.setup_fragment over the private "device_data_" preferences
 * and wires its actions. onCreate hooks up the reload item and the two-step PIN change, and
 * removes the fingerprint item when the device lacks the hardware. onResume registers the change
 * listener, and refreshAccountList decides which video-account items stay visible. The static
 * dialog helpers collect an e-mail address and send registration requests through a
 * KeymasterClient, whose replies arrive in onResult and are passed on to
 * KeymasterClient.handleKeymasterResponse. The host Activity must implement OnSetupListener for
 * navigation, reset and account fetching.
 */
package com.syvoria.unica;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.syvoria.common.BaseFragment;
import com.syvoria.common.NetworkUtils;

public class SettingsFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, KeymasterClient.KeymasterCallback {

    /**
     * Kept as a field because refreshAccountList adds it to and removes it from the video
     * category.
     */
    private Preference reloadPref;
    private SharedPreferences prefs;
    private Preference accountListPref;
    /**
     * First PIN entry waiting for confirmation; an empty string means the next change is treated
     * as a first entry.
     */
    private String pendingPin = "";

    private KeymasterClient serverApi;
    private PreferenceManager prefManager;

    public SettingsFragment() {}

    public static void showInputDialog(final Context context, final KeymasterClient keymasterClient, int title, final String role, final String sn) {
        // Show an input dialog to enter the e-mail address of the new or existing account
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(title);

        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        FrameLayout container = new FrameLayout(context);
        // Padding values are in pixels and keep the field away from the dialog edges.
        container.setPaddingRelative(60,15,60,0);
        container.addView(input);
        builder.setView(container);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Remove accidental spaces in the e-mail address
                String ownerName = input.getText().toString().replace(" ", "");
                if (isValidEmail(ownerName)) {
                    if (NetworkUtils.isServerActive(context)) {
                        if (role.equals("tenant")) {
                            keymasterClient.sendRegisterEmailByInstaller(sn, ownerName, role, TaskFragment.cloudRequester.selectedIndex);
                        } else {
                            TaskFragment.cloudRequester.pendingState = -4;
                            keymasterClient.sendRegisterEmail(ownerName, role);
                        }
                    } else {
                        Toast.makeText(context, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.wrongEmailFormat, Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNeutralButton(R.string.cancel, null);
        Dialog dialog = builder.create();
        // Touching outside the dialog leaves it open.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns false for null or empty text; otherwise returns whether the whole text matches
     * Android's e-mail pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Offers a new account, sent with role "owner", or an existing one, sent with role "user";
     * both open showInputDialog with the same title and no serial.
     */
    public static void showAccountRoleDialog(final Context context, final KeymasterClient keymasterClient) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.titAccountSelectRole);

        builder.setPositiveButton(R.string.titAccountSelectNew, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showInputDialog(context, keymasterClient, R.string.titAccountVideoNew, "owner", "");
            }
        });

        builder.setNegativeButton(R.string.titAccountSelectExisting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showInputDialog(context, keymasterClient, R.string.titAccountVideoNew, "user", "");
            }
        });

        builder.setNeutralButton(R.string.cancel, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Implemented by the host Activity, which performs reset, account fetching and screen changes
     * for this fragment.
     */
    public interface OnSetupListener {
        void resetSetup();
        boolean fetchAccounts(int level);
        void navigate(Screen targetScreen, Bundle args);
    }
    private OnSetupListener setupListener;

    /**
     * The account-list item opens the video account list only on API 26 or newer with
     * VideoAccountManager.installerFlag set, and the reload item then appears only when at least
     * one account is loaded. Without that access, both items are removed from "video_category".
     */
    public void refreshAccountList() {
        if (accountListPref == null) accountListPref = findPreference("key_account_list");
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("video_category");

        boolean videoAccess = Build.VERSION.SDK_INT >= 26 && VideoAccountManager.installerFlag;
        if (videoAccess) {
            accountListPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Open the video account list
                    setupListener.navigate(Screen.VIDEO_ACCOUNT_LIST, null);
                    return true;
                }
            });

            // If a user has a video account, show reload preference
            if (TaskFragment.cloudRequester.accounts.size() != 0)
                preferenceCategory.addPreference(reloadPref);
                // Otherwise, do not show it
            else preferenceCategory.removePreference(reloadPref);
        } else {
            // Hide both video-accounts and reload preferences when there is no access
            preferenceCategory.removePreference(accountListPref);
            preferenceCategory.removePreference(reloadPref);
        }
    }

    @Override
    public void onResult(final String result, final String command, final String user, int position, final String email) {
        // Keymaster replies are forwarded along with the host MainActivity and an empty string
        // argument.
        KeymasterClient.handleKeymasterResponse(serverApi, result, command, user, position, (MainActivity)getActivity(), "", email);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to an Activity that doesn't implement OnSetupListener fails with a
        // ClassCastException that names it.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                this.setupListener = (SettingsFragment.OnSetupListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnSetupListener");
            }
        }
    }

    @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = getPreferenceManager();
        // The file name and mode are set before addPreferencesFromResource, so the inflated
        // preferences read and write "device_data_".
        prefManager.setSharedPreferencesName("device_data_");
        prefManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        serverApi = new KeymasterClient(this);

        addPreferencesFromResource(R.xml.setup_fragment);

        prefs = prefManager.getSharedPreferences();

        reloadPref = findPreference("key_reload_list");
        // With the server reachable, a reload resets setup, marks a new selection, empties pending
        // removals, zeroes pendingState and fetches accounts from level 0. Otherwise only a toast
        // appears.
        reloadPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Reload the video account list
                if(NetworkUtils.isServerActive(getContext())){
                    setupListener.resetSetup();
                    TaskFragment.cloudRequester.selectingNew = true;
                    TaskFragment.cloudRequester.pendingRemoval.clear();
                    TaskFragment.cloudRequester.pendingState = 0;
                    setupListener.fetchAccounts(0);
                }else{
                    Toast.makeText(getContext(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        Preference pref = findPreference(getString(R.string.keyPin));
        PinEditTextPreference pinPreference = (PinEditTextPreference)pref;
        // The summary shows one asterisk per PIN character, so a four-digit PIN reads "****".
        StringBuilder str = new StringBuilder(TaskFragment.connection.Pin.length());
        for (int i = 0; i< TaskFragment.connection.Pin.length(); i++){
            str.append("*");
        }
        pinPreference.setSummary(str.toString());

        // A PIN change takes two entries: the first is stored in pendingPin and the dialog reopens
        // with a reset title, and the second must match it. On a match, the PIN, its length under
        // "userlen", PinBB and Gm8Crypt are updated; on a mismatch, a toast appears. Either way
        // pendingPin is cleared, so entering 1234 and then 1235 restarts the process. Returning
        // false keeps the preference from saving the raw value itself.
        pinPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(pendingPin.isEmpty()){
                    // first entry of the new pin
                    if(newValue.toString().isEmpty()){
                        Toast.makeText(getContext(),R.string.empty_field, Toast.LENGTH_LONG).show();
                    }else{
                        pinPreference.setTitleText(getResources().getString(R.string.util_reset_pw)+ " "
                                + getResources().getString(R.string.titPin));
                        pendingPin= newValue.toString();
                        pinPreference.showPinDialog();
                    }
                }else{
                    pinPreference.setTitleText(getResources().getString(R.string.titPin));
                    if(newValue.toString().equals(pendingPin)){
                        TaskFragment.connection.Pin = newValue.toString();
                        // commit() writes the new length synchronously rather than in the
                        // background.
                        getActivity().getSharedPreferences("device_data_", Context.MODE_PRIVATE).edit().putInt("userlen", TaskFragment.connection.Pin.length()).commit();
                        TaskFragment.connection.TokMode = -1;  //force Gm8Crypt (to use new PIN)
                        TaskFragment.connection.PinBB = TaskFragment.connection.jstrToC(TaskFragment.connection.Pin);
                        TaskFragment.connection.Gm8Crypt();

                        StringBuilder str = new StringBuilder(newValue.toString().length());
                        for (int i = 0; i< newValue.toString().length(); i++){
                            str.append("*");
                        }
                        preference.setSummary(str.toString());

                    }else{
                        Toast.makeText(getContext(), R.string.util_not_match_pin, Toast.LENGTH_LONG).show();
                    }
                    pendingPin = "";
                }
                return false;
            }
        });

        // Check if our Android has the necessary hardware and Marshmallow or newer
        boolean canDoFingerprint = false;
        // The fingerprint item stays only on API 23 or newer when FingerprintManager reports
        // hardware; otherwise it is removed from "general_category".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Activity.FINGERPRINT_SERVICE);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                canDoFingerprint = true;
            }
        }
        if (!canDoFingerprint) {
            Preference fpref = findPreference("key_fingerprint");
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("general_category");
            preferenceCategory.removePreference(fpref);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The root view gets the back_shape background only when the superclass returns one.
        if(rootView != null){
            rootView.setBackgroundResource(R.drawable.back_shape);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so changes are heard only while the screen is
        // in front.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        TaskFragment.currentScreen = Screen.SETTINGS;
        prefs.registerOnSharedPreferenceChangeListener(this);
        refreshAccountList();  // Will activate or deactivate "Reload account list" preference

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        findPreference(key);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches the SharedPreferences again from the same manager on every start.
        prefs = prefManager.getSharedPreferences();

    }

}
