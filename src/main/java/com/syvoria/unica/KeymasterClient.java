/*
 * Talks to a remote account service with JSON POST requests, such as registration, one-time-code
 * checks, account verification, token requests and maintenance notices. Each request method fills
 * an AccountRecord and starts a NetTask. On a background thread the NetTask posts the body to a
 * base URL plus the operation name, then passes the reply, operation and account index to the
 * KeymasterCallback given to the constructor. The static handleKeymasterResponse reads such a
 * reply on the UI thread and updates the entry at that index in
 * TaskFragment.cloudRequester.accounts. It also chains the next step: register leads to the OTP
 * dialog and then checkotp, which leads to verify, then gettoken, then connectDevice. The shared
 * state is that account list, and the index a request carries is how a reply finds its account.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import com.google.android.material.snackbar.Snackbar;
import com.syvoria.common.NetworkUtils;
import com.syvoria.common.SnackbarToast;
import com.syvoria.proto.AccountRecord;
import com.syvoria.proto.ClientListResponse;

/**
 * Holds only the callback. Every request goes through a new NetTask that reports back through it.
 */
public class KeymasterClient {
    /**
     * A single-method interface, so a caller can provide it as a lambda.
     */
    interface KeymasterCallback {
        /**
         * On success stringResponse holds the reply body and errorString is empty. After an
         * IOException stringResponse is null and errorString carries the exception message. index
         * is the account position the request was made for.
         */
        void onResult(String stringResponse, String role, String opertation, int index, String errorString);
    }


// -------------------------------------------------------------------------------------------------
    public static void handleKeymasterResponse(KeymasterClient kmClient,
                                               String stringResponse, String role, String operation, int index, final MainActivity activity, String maintenanceEvent, String errorString) {
// -------------------------------------------------------------------------------------------------
        String logString = "manageKeymasterResponse=" + stringResponse;
        logString = logString + "operation=" + operation + " error=" + errorString;

        // Without an activity nothing happens, because every branch needs it for the UI thread,
        // its strings and its dialogs.
        if (activity != null) {
            // The work is posted to the UI thread because it changes views and opens dialogs,
            // while the call can come from NetTask's background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String responseString;
                    // A transport error resets the account at index and returns before the reply
                    // is parsed.
                    if (errorString.length() > 0) {
                        String logString = "manageKeymasterResponse errore " + errorString + " act=" + activity + " errmio="
                                + activity.getString(R.string.errorKeymaster);

                        VideoAccount videoAcc = TaskFragment.cloudRequester.accounts.get(index);
                        // An account that may add cameras but not users loses its work list and
                        // on-site data here. An account with isAdduser set to 1 keeps them.
                        if (videoAcc.isAddcam == 1 && videoAcc.isAdduser == 0) {
                            TaskFragment.cloudRequester.accounts.get(index).workList.clear();
                            TaskFragment.cloudRequester.accounts.get(index).onSite = null;
                        }
                        // Every account that hit an error gets listrev -1, both permission flags
                        // cleared and status "?", whatever its flags were before.
                        videoAcc.listrev = -1;
                        videoAcc.isAdduser = 0;
                        videoAcc.isAddcam = 0;
                        videoAcc.status = "?";

                        String accid = videoAcc.accid;
                        // After the reset, an account that has an accid still tries to connect its
                        // device. An account without one stays in the "?" state.
                        if (accid != null && !accid.isEmpty()) {
                            TaskFragment.cloudRequester.connectDevice(index);
                        }
                        return;
                    }

                    // This fragment is found by tag and refreshed only when it exists and is
                    // visible. It is null when the settings screen is not open.
                    SettingsFragment setupFrag = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("setupFrag");

                    if (stringResponse != null) {
                        ClientListResponse clientListResponse = ClientListResponse.from(stringResponse);

                        // A reply that cannot be read into a result is dropped without any message
                        // to the user.
                        if (clientListResponse == null || clientListResponse.result == null) return;

                        // The register outcomes are handled next. "otpsent" opens the code dialog,
                        // "pending" stores the account, three known errors remove the new entry,
                        // and any other text is shown as the server sent it.
                        if (operation.equals("register")) {
                            if (clientListResponse.result.equals("otpsent")) {
                                // The dialog gets a null accid, so the later OTP check sends only
                                // the code and the email.
                                showOtpDialog(kmClient, role, activity, TaskFragment.cloudRequester.accounts.get(index).email, null, index);
                            } else if (clientListResponse.result.equals("pending")) {
                                TaskFragment.cloudRequester.accounts.get(index).status = "pending";
                                // The server's accid is kept for later verify and token requests,
                                // and the account is saved before the pending dialog appears.
                                TaskFragment.cloudRequester.accounts.get(index).accid = clientListResponse.accid;
                                TaskFragment.cloudRequester.accounts.get(index).isAddcam = 0;
                                TaskFragment.cloudRequester.accounts.get(index).isAdduser = 0;
                                TaskFragment.cloudRequester.saveAccounts();

                                if (setupFrag != null && setupFrag.isVisible())
                                    setupFrag.refreshAccountList();

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                builder.setTitle(R.string.sn_verification_pending1);
                                builder.setMessage(R.string.sn_verification_pending2);

                                // The dialog's OK button goes back to the home screen and redraws
                                // the account list.
                                builder.setPositiveButton(R.string.new_config_ok_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int wich) {
                                        activity.showHomeFragment();
                                        activity.refreshAccountsView();
                                    }
                                });
                                AlertDialog dialog2 = builder.create();
                                dialog2.show();
                            } else if (clientListResponse.result.equals("email_not_found")) {
                                // This result and the next two remove the entry that was added for
                                // the request. The final else keeps the entry and only shows the
                                // raw result.
                                TaskFragment.cloudRequester.removeAccount(index);
                                activity.refreshAccountsView();
                                responseString = activity.getString(R.string.titMailNotFound);
                                activity.closeProgressAndToast(responseString);
                            } else if (clientListResponse.result.equals("account registrato per altri usi")) {
                                TaskFragment.cloudRequester.removeAccount(index);
                                activity.refreshAccountsView();
                                responseString = activity.getString(R.string.titAccountRegisterd);
                                activity.closeProgressAndToast(responseString);
                            } else if (clientListResponse.result.equals("Invalid Addresses")) {
                                // account con mail errata
                                TaskFragment.cloudRequester.removeAccount(index);
                                activity.refreshAccountsView();
                                responseString = activity.getString(R.string.wrongEmailFormat);
                                activity.closeProgressAndToast(responseString);
                            } else {
                                // errore account NON registrato
                                activity.refreshAccountsView();
                                responseString = clientListResponse.result;
                                activity.closeProgressAndToast(responseString);
                            }
                        }
                        if (operation.equals("checkotp")) {
                            // A correct code clears the failure marker, stores and saves the
                            // accid, then starts a verify request when online. The snackbar and
                            // the list refresh happen whether or not verify was sent.
                            if (clientListResponse.result.equals("OK")) {
                                TaskFragment.cloudRequester.accounts.get(index).otpError = 0;
                                TaskFragment.cloudRequester.accounts.get(index).accid = clientListResponse.accid;
                                TaskFragment.cloudRequester.saveAccounts();

                                    if (NetworkUtils.isOnline(activity) == true) {
                                        kmClient.verifyAccount(clientListResponse.accid, index);
                                    } else {
                                        Toast.makeText(activity, R.string.noInternetConnection,
                                                Toast.LENGTH_LONG).show();
                                    }

                                SnackbarToast.makeSnackbar(activity, activity.getString(R.string.email_register_ok), Snackbar.LENGTH_LONG).show();
                                activity.refreshAccountsView();
                            } else if (clientListResponse.result.equals("otp_invalid")) {
                                // otpError allows one retry. The first invalid code sets it to 1
                                // and reopens the dialog, and a second invalid code in a row
                                // removes the account. For example, two wrong codes remove the
                                // account after the second.
                                if (TaskFragment.cloudRequester.accounts.get(index).otpError != 1) {
                                    TaskFragment.cloudRequester.accounts.get(index).otpError = 1;
                                    activity.closeProgressAndToast(activity.getString(R.string.otp_verification_fail2));
                                    showOtpDialog(kmClient, role, activity, TaskFragment.cloudRequester.accounts.get(index).email, null, index);
                                } else {
                                    TaskFragment.cloudRequester.removeAccount(index);
                                    responseString = activity.getString(R.string.otp_verification_fail);
                                    activity.closeProgressAndToast(responseString);
                                }
                            } else if (clientListResponse.result.equals("otp_expired")) {
                                // An expired code, like any result not handled above, removes the
                                // account with no retry.
                                TaskFragment.cloudRequester.removeAccount(index);
                                responseString = activity.getString(R.string.otp_verification_expired);
                                activity.closeProgressAndToast(responseString);
                            } else {
                                TaskFragment.cloudRequester.removeAccount(index);
                                responseString = clientListResponse.result;
                                activity.closeProgressAndToast(responseString);
                            }
                        }
                        if (operation.equals("gettoken")) {
                            // The token and its expiry, in seconds since the epoch, are set only
                            // in memory. This branch does not call saveAccounts before it
                            // connects.
                            if (clientListResponse.result.equals("OK") && !clientListResponse.token.isEmpty()) {
                                TaskFragment.cloudRequester.accounts.get(index).token = clientListResponse.token;
                                TaskFragment.cloudRequester.accounts.get(index).token_expire = clientListResponse.token_expire;
                                TaskFragment.cloudRequester.connectDevice(index);
                            } else if (clientListResponse.result.equals("accid_not_found")) {
                                // The server no longer knows this accid, so it is cleared locally
                                // and the account list is updated before the user is told.
                                TaskFragment.cloudRequester.clearAccid(index);
                                TaskFragment.cloudRequester.updateAccounts();
                                Toast.makeText(activity, R.string.accid_access_fail, Toast.LENGTH_LONG).show();
                            } else {
                                activity.closeProgressAndToast(clientListResponse.result);
                            }
                        }
                        if (operation.equals("verify")) {
                            // The work list and on-site data are reset before the result is
                            // checked, and the list is created if it is null. Each verify
                            // therefore starts from an empty list, and only a "support" reply
                            // fills it again.
                            TaskFragment.cloudRequester.accounts.get(index).onSite = null;
                            if (TaskFragment.cloudRequester.accounts.get(index).workList != null) {
                                TaskFragment.cloudRequester.accounts.get(index).workList.clear();
                            } else {
                                TaskFragment.cloudRequester.accounts.get(index).workList = new ArrayList<>();
                            }

                            // When the server does not find the accid, verify handles it the same
                            // way as gettoken does.
                            if (clientListResponse.result.equals("accid_not_found")) {
                                TaskFragment.cloudRequester.clearAccid(index);
                                TaskFragment.cloudRequester.updateAccounts();
                                Toast.makeText(activity, R.string.accid_access_fail, Toast.LENGTH_LONG).show();
                            } else if (clientListResponse.result.equals("pending")) {
                                TaskFragment.cloudRequester.accounts.get(index).status = "pending";
                                TaskFragment.cloudRequester.accounts.get(index).isAdduser = 0;
                                TaskFragment.cloudRequester.accounts.get(index).isAddcam = 0;
                                TaskFragment.cloudRequester.updateAccounts();
                            } else if (clientListResponse.result.equals("OK")) {
                                TaskFragment.cloudRequester.accounts.get(index).workList.clear();
                                TaskFragment.cloudRequester.accounts.get(index).onSite = null;
                                // OK copies the list revision and turns the boolean permissions
                                // into the 0/1 flags used elsewhere.
                                TaskFragment.cloudRequester.accounts.get(index).listrev = clientListResponse.listrev;
                                TaskFragment.cloudRequester.accounts.get(index).isAdduser = clientListResponse.adduser == true ? 1 : 0;
                                TaskFragment.cloudRequester.accounts.get(index).isAddcam = clientListResponse.addcam == true ? 1 : 0;
                                String logString = "manageKeymasterResponse verify status setting OK size video=" + TaskFragment.cloudRequester.accounts.get(index).mDeviceList.size();
                                logString = logString + "manageKeymasterResponse verify status setting OK size video=" + TaskFragment.cloudRequester.accounts.get(index).mDeviceListCache.size();
                                TaskFragment.cloudRequester.accounts.get(index).status = "OK";
                            } else if (clientListResponse.result.equals("suspended")) {
                                TaskFragment.cloudRequester.accounts.get(index).isAdduser = clientListResponse.adduser == true ? 1 : 0;
                                TaskFragment.cloudRequester.accounts.get(index).isAddcam = clientListResponse.addcam == true ? 1 : 0;
                                TaskFragment.cloudRequester.accounts.get(index).status = "suspended";
                            } else if (clientListResponse.result.equals("support")) {
                                // A "support" reply replaces the work list only when the server
                                // sent one. It then forces isAdduser to 0, isAddcam to 1 and
                                // status to "OK".
                                if (clientListResponse.worklist != null) {
                                    TaskFragment.cloudRequester.accounts.get(index).workList.clear();
                                    TaskFragment.cloudRequester.accounts.get(index).workList.addAll(clientListResponse.worklist);
                                }
                                TaskFragment.cloudRequester.accounts.get(index).onSite = clientListResponse.onsite;
                                TaskFragment.cloudRequester.accounts.get(index).isAdduser = 0;
                                TaskFragment.cloudRequester.accounts.get(index).isAddcam = 1;
                                TaskFragment.cloudRequester.accounts.get(index).status = "OK";
                            }
                            // The lists are refreshed after every verify result, including unknown
                            // ones that changed nothing except the reset above.
                            if (setupFrag != null && setupFrag.isVisible())
                                setupFrag.refreshAccountList();
                            activity.refreshAccountsView();

                            // Only these four results go on to the token step. "onsite" has no
                            // branch above, so for it only the reset work list and on-site value
                            // apply first.
                            if (clientListResponse.result.equals("OK") || clientListResponse.result.equals("support") || clientListResponse.result.equals("onsite") || clientListResponse.result.equals("suspended")) {
                                // token_expire is in seconds since the epoch. Zero or less counts
                                // as having no token.
                                if (TaskFragment.cloudRequester.accounts.get(index).token_expire > 0) {
                                    // valuta se scaduto
                                    long currentTime1970_InSeconds = System.currentTimeMillis() / 1000;
                                    long timeToExpire = (TaskFragment.cloudRequester.accounts.get(index).token_expire - currentTime1970_InSeconds);

                                    // Five minutes (300 s) of validity is the threshold. With the
                                    // expiry 1000 s ahead, timeToExpire is 1000, which is at least
                                    // 300, so the stored token is used and connectDevice runs at
                                    // once. With 200 s left a new token is requested, and its
                                    // gettoken reply does the connecting.
                                    if (timeToExpire >= 5 * 60) {
                                        // almeno cinque minuti di validità residua
                                        String logString = "no need ask query token timeToExpire=" + timeToExpire;
                                        TaskFragment.cloudRequester.connectDevice(index);
                                    } else {
                                        String logString = "viewDidLoad need query token timeToExpire=" + timeToExpire;
                                        // Without a network only a message is shown, and the
                                        // account stays as verify left it.
                                        if (NetworkUtils.isOnline(activity) == false) {
                                            activity.closeProgressAndToast(activity.getString(R.string.noInternetConnection));
                                        } else {
                                            kmClient.requestToken(TaskFragment.cloudRequester.accounts.get(index).accid, index);
                                        }
                                    }
                                } else {
                                    // non c'è il token
                                    if (NetworkUtils.isOnline(activity) == false) {
                                        activity.closeProgressAndToast(activity.getString(R.string.noInternetConnection));
                                    } else {
                                        kmClient.requestToken(TaskFragment.cloudRequester.accounts.get(index).accid, index);
                                    }
                                }
                            }
                        }
                        // getlic replies only produce a message. Both serial-number errors share
                        // one text, an unknown accid has another, and anything else is shown as
                        // the server sent it.
                        if (operation.equals("getlic")) {
                            if (clientListResponse.result.equals("devicesn_not_found")) {
                                Toast.makeText(activity, R.string.sn_verification_fail, Toast.LENGTH_LONG).show();
                            } else if (clientListResponse.result.equals("devicesn_invalid")) {
                                Toast.makeText(activity, R.string.sn_verification_fail, Toast.LENGTH_LONG).show();
                            } else if (clientListResponse.result.equals("accid_not_found")) {
                                Toast.makeText(activity, R.string.sn_verification_fail2, Toast.LENGTH_LONG).show();
                            } else {
                                SnackbarToast.makeSnackbar(activity, clientListResponse.result, 1).show();
                            }
                        }
                    }
                }
            });
        }

    }
// -------------------------------------------------------------------------------------------------
    // registrazione account
    public void sendRegisterEmail(String emailEnterred, String operationString) {
        String logString = "keymasterSendEmail email=" + emailEnterred + " role=" + operationString;
        String postBody;

        TaskFragment.cloudRequester.removeAccountsByEmail(emailEnterred);        // rimuove account se esiste già

        // The new account is appended with cleared flags, listrev -1 and an empty work list before
        // the request starts, so the reply handler can find it by index. It is saved only later,
        // by the reply handling.
        VideoAccount videoAcc = new VideoAccount();
        videoAcc.isAddcam = 0;
        videoAcc.isAdduser = 0;
        videoAcc.status = "";
        videoAcc.listrev = -1;
        videoAcc.otpError = 0;
        videoAcc.email = emailEnterred;
        videoAcc.workList = new ArrayList<>();
        TaskFragment.cloudRequester.accounts.add(videoAcc);

        AccountRecord accRecord = new AccountRecord();

        accRecord.email = emailEnterred;
        // The body sends this device's description and the role. The role also travels with the
        // NetTask so that an OTP dialog opened from the reply uses the same one.
        accRecord.descr = NetworkUtils.deviceDescription();
        accRecord.role = operationString;

        postBody = accRecord.toJsonText();

        // size() - 1 is the index of the entry just appended. With two accounts already stored,
        // the new one is at index 2.
        NetTask netTask = new NetTask(postBody, operationString,"register", TaskFragment.cloudRequester.accounts.size() - 1, callback);
        netTask.execute((Void) null);
    }

// -------------------------------------------------------------------------------------------------
    // registrazione account da parte dell'installer
    public void sendRegisterEmailByInstaller(String vigilantEmail, String emailEnterred, String operationString, int index) {
        String logString = "keymasterSendEmailByInstaller email=" + emailEnterred + " role=" + operationString;
        String postBody;

        // The installer flow reuses the existing account at index instead of adding one.
        // emailByInstaller records the address being registered, and cancelling the OTP dialog
        // with role "tenant" clears it again.
        TaskFragment.cloudRequester.accounts.get(index).otpError = 0;
        TaskFragment.cloudRequester.accounts.get(index).emailByInstaller = emailEnterred;

        AccountRecord accRecord = new AccountRecord();

        // The body carries this account's accid together with both email addresses.
        accRecord.accid = TaskFragment.cloudRequester.accounts.get(index).accid;
        accRecord.email = emailEnterred;
        accRecord.vigEmail = vigilantEmail;
        accRecord.role = operationString;

        postBody = accRecord.toJsonText();

        NetTask netTask = new NetTask(postBody, operationString,"register", index, callback);
        netTask.execute((Void) null);
    }

// -------------------------------------------------------------------------------------------------
    public void checkOtp(String otpString, String operationString, String email, String accid, int accIndex) {
// -------------------------------------------------------------------------------------------------
        String postBody;

        // Only the code, email and accid go into the body. The role travels with the NetTask so
        // that an invalid-code reply reopens the dialog for the same role.
        AccountRecord accRecord = new AccountRecord();
        accRecord.otp = otpString;
        accRecord.email = email;
        accRecord.accid = accid;

        postBody = accRecord.toJsonText();

        NetTask netTask = new NetTask(postBody, operationString, "checkotp", accIndex, callback);
        netTask.execute((Void) null);
    }

    // -------------------------------------------------------------------------------------------------
    public void requestClientList(String accid, int index) {
        String postBody;
        AccountRecord accRecord;

        // An empty accid sends nothing, and no callback follows.
        if (accid.isEmpty() == true) return;

        accRecord = new AccountRecord();
        accRecord.accid = accid;
        postBody = accRecord.toJsonText();

        NetTask netTask = new NetTask(postBody, "", "clientlist", index, callback);
        netTask.execute((Void) null);
    }

    // -------------------------------------------------------------------------------------------------
    public void authorizeClient(String accid, String clientid, int index, boolean authorized) {
        String postBody;
        AccountRecord accRecord;

        // The body carries the accid, the client id and the authorized flag for that client.
        accRecord = new AccountRecord();
        accRecord.accid = accid;
        accRecord.clientid = clientid;
        accRecord.authorized = authorized;
        postBody = accRecord.toJsonText();

        NetTask netTask = new NetTask(postBody, "", "clientauth", index, callback);
        netTask.execute((Void) null);
    }


    // -------------------------------------------------------------------------------------------------
    public void requestToken(String accid, int index) {
        String postBody;
        AccountRecord accRecord;

        // With an empty accid no request starts, so the handler's verify branch gets no gettoken
        // reply.
        if (accid.isEmpty() == true) return;

        accRecord = new AccountRecord();
        accRecord.accid = accid;
        postBody = accRecord.toJsonText();

        NetTask netTask = new NetTask(postBody, "", "gettoken", index, callback);
        netTask.execute((Void) null);
    }
// -------------------------------------------------------------------------------------------------
    public void sendMaintenanceRequest(String accid, String vigilantMail, String clientMail, String maintEvent, int index) {
        String postBody;
        AccountRecord accRecord;

        accRecord = new AccountRecord();
        accRecord.accid = accid;
        accRecord.vigEmail = vigilantMail;
        accRecord.cliEmail = clientMail;
        postBody = accRecord.toJsonText();

        // The event name extends the endpoint path, so maintEvent "x" posts to the base URL plus
        // "maintenance/x". The body holds both email addresses.
        NetTask netTask = new NetTask(postBody, "","maintenance/" + maintEvent, index, callback);
        netTask.execute((Void) null);
        return;
    }

// -------------------------------------------------------------------------------------------------
    public void verifyAccount(String accid, int index) {
// -------------------------------------------------------------------------------------------------
        String postBody;
        String logString;
        AccountRecord accRecord;
        logString = "keymasterVerify accid=" + accid + " index=" + index;

        // With an empty accid no request starts. The checkotp branch calls this with the accid
        // just received.
        if (accid.isEmpty() == true) return;

        accRecord = new AccountRecord();
        accRecord.accid = accid;
        postBody = accRecord.toJsonText();

        NetTask netTask = new NetTask(postBody, "","verify", index, callback);
        netTask.execute((Void) null);
    }
// -------------------------------------------------------------------------------------------------
    public static void showOtpDialog(final KeymasterClient kmClient, final String operationString, final Activity activity, String email, String accid, int accIndex) {
// -------------------------------------------------------------------------------------------------

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(R.string.otpMail);
        // The code is typed into a plain text field. Non-digits are removed on confirm rather than
        // blocked by the input type.
        final EditText input = new EditText(activity);

        input.setInputType(InputType.TYPE_CLASS_TEXT);
        FrameLayout container = new FrameLayout(activity);
        // The padding is in pixels and indents the field inside the dialog.
        container.setPaddingRelative(60, 15, 60, 0);
        container.addView(input);

        builder.setView(container);

        builder.setPositiveButton(R.string.new_config_ok_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int wich) {
                // Every non-digit is removed before sending, so "12 34-56" becomes "123456". An
                // input with no digits sends an empty code.
                String stripedString = input.getText().toString().replaceAll("[^\\d]", "");

                if (NetworkUtils.isOnline(activity) == true) {
                    // The cast requires the activity to be a MainActivity, whose progress
                    // indicator is shown before the check starts.
                    MainActivity m = (MainActivity) activity;
                    m.showDefaultProgress();
                    kmClient.checkOtp(stripedString, operationString, email, accid, accIndex);
                } else {
                    Toast.makeText(activity, R.string.noInternetConnection,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int wich) {
                // Cancelling with role "tenant" keeps the account and only clears the pending
                // installer email. For any other role the account at accIndex is removed and the
                // list reset.
                if(operationString.equals("tenant")) {
                    TaskFragment.cloudRequester.accounts.get(accIndex).emailByInstaller = "";
                } else {
                    TaskFragment.cloudRequester.removeAccount(accIndex);
                    TaskFragment.cloudRequester.resetAccounts();
                }
            }
        });
        Dialog toShow = builder.create();
        // Touching outside does not close the dialog, so one of the buttons decides what happens
        // to the account.
        toShow.setCanceledOnTouchOutside(false);
        toShow.show();
    }

// -------------------------------------------------------------------------------------------------
    public void unregisterAccount(String accid, int index) {
// -------------------------------------------------------------------------------------------------
        String postBody;
        AccountRecord accRecord;

        // The body holds only the accid.
        accRecord = new AccountRecord();
        accRecord.accid = accid;
        postBody = accRecord.toJsonText();

        // l'operation è 'unregister'
        NetTask netTask = new NetTask(postBody, "","unregister", index, callback);
        netTask.execute((Void) null);
    }

    // -------------------------------- NET TASK
    public class NetTask extends AsyncTask<Void, Void, Boolean> {
        private final String url;
        private final String requestBody;
        /**
         * index, operation and role are given back to the callback unchanged, and the handler uses
         * them to find the account and choose a branch.
         */
        int index;
        private String operation;
        private String role;

        private KeymasterCallback callback;

        /**
         * Each instance carries one request. The constructor fixes the URL and body, and
         * doInBackground posts them and reports the result through the callback.
         */
        NetTask(String requestBody, String role, String operation, int index, KeymasterCallback callback) {
            this.index = index;
            this.operation = operation;
            this.role = role;
            // The operation name is the last part of the endpoint path. The base is the "keymaster_url"
            // setting; unset, the account server's own.
            this.url = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
                    .getString("keymaster_url", "https://api.vendor.example:9043/dahua/") + operation;

            String logString = "NetTask sending urlString=" + url;
            logString = logString + " request=" +requestBody;

            this.requestBody = requestBody;
            this.callback = callback;
        }

        /**
         * Reads one char at a time until end of stream (-1) and returns everything read. An empty
         * body gives an empty string.
         */
        private String readStream(Reader reader) throws IOException {
            StringBuilder sb = new StringBuilder();
            for (int ch; (ch = reader.read()) != -1; ) {
                sb.append((char) ch);
            }
            return sb.toString();
        }

        /**
         * Always returns true. Success or failure reaches the caller only through the callback,
         * which runs on this background thread, and with a null callback the result is lost.
         */
        protected Boolean runInBackground(final Void... params) {
            try {
                String jsonResponse = postJson(requestBody);
                if (callback != null) {
                    callback.onResult(jsonResponse, role, operation, index,"");
                }
            } catch (IOException e) {
                // Any IOException from connecting, writing or reading the status reaches the
                // callback as a null response with the exception message.
                if (callback != null) {
                    String logString = "doInBackground IOException errore=" +e.getMessage();
                    callback.onResult(null, role, operation, index, e.getMessage());
                }
            }
            return true;
        }

        public String postJson(String json) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // setDoOutput allows a request body, and writing to the output stream is what sends
            // the POST.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // Reading the response is limited too, so a server that stops answering ends the task;
            // the longer read limit leaves the server time for its work, such as mailing a code.
            conn.setConnectTimeout(2500);
            conn.setReadTimeout(20000);

            OutputStream os = conn.getOutputStream();
            // getBytes() encodes with the platform default charset.
            os.write(json.getBytes());
            os.close();

            // For an HTTP error status, getInputStream throws an IOException, so such replies
            // reach the callback through the error path with no body.
            InputStream in = conn.getInputStream();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                // If reading the body fails partway, the method returns an empty string. This is
                // reported as a normal result with an empty errorString.
                return readStream(reader);
            } catch (IOException e) {
                // in caso di errore di lettura si restituisce una risposta vuota
                String logString = "Keymasterservice readJsonFromUrl... exc=" + e.getMessage();
            } finally {
                // The stream is closed on both the success path and the read-failure path.
                in.close();
            }
            return "";
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            // AsyncTask calls this on its worker thread, and the work is passed to
            // runInBackground.
            return runInBackground(params);
        }

    }

    /**
     * Every NetTask this client creates shares this callback, which is set once in the
     * constructor.
     */
    private KeymasterCallback callback;

    /**
     * All replies from this client's requests go to the given callback, along with the operation
     * name and account index that tell them apart.
     */
    public KeymasterClient(KeymasterCallback callback) {
        this.callback = callback;
    }
}
