/*
 * Shows one panel user's settings and sends the changes made on screen to the panel. onCreate
 * picks the user index from saved state or fragment arguments and loads that user and the
 * logged-in user from TaskFragment.deviceData; onViewCreated then calls bindViews. bindViews
 * reloads the user and decides, section by section, what is visible, checked and clickable from
 * which user fields are non-null, the logged-in user's type and
 * TaskFragment.connection.protoVersion. Edits leave in one of two ways: numeric commands through
 * TaskFragment.connection.sendMessageToPanel, or a SystemConfig holding a single UserConfig passed
 * to Connect.createAndSendJson. The host activity must implement UserDetailListener, which
 * supplies the authorization check, the refresh hook and the progress box.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvoria.common.CheckBoxCustomView;
import com.syvoria.common.EditPasswordCustomView;
import com.syvoria.common.EditTextCustomView;
import com.syvoria.common.MultiSelectCustomView;
import com.syvoria.common.TextViewToMultipleSelection;
import com.syvoria.common.TimeoutProgressDialog;
import com.syvoria.proto.PanelConfig;
import com.syvoria.proto.SystemConfig;

import java.util.ArrayList;

/**
 * User detail fragment
 */
public class UserDetailFragment extends Fragment {

    /**
     * User whose details are shown. bindViews replaces it with a fresh lookup on every call, and
     * listeners read it at click time, so they act on the last bound snapshot rather than the one
     * current when they were attached.
     */
    public PanelConfig.User user;
    /**
     * Logged-in user, loaded once in onCreate and not reloaded by bindViews. Its type ("ADM",
     * "INST" or null) gates most sections, and a null type shows several of the admin controls.
     */
    public PanelConfig.User currentUser;
    /**
     * Host activity cast to the callback interface in onAttach. It stays null when the context is
     * not an Activity, yet bindViews and the click handlers call it without a check.
     */
    private UserDetailListener listener;

    /**
     * Index of the shown user. It stays -1 only when onCreate finds neither saved state nor
     * arguments. It is saved under "curr_user" and becomes the index of JSON requests, while
     * sendMessageToPanel calls use user.index.
     */
    private int userIndex = -1;
    /**
     * Display names for notification events. Filled in onCreate and indexed by the positions
     * returned from getIndexEventNotifFromValue, so the resource array's order must match the one
     * that method uses.
     */
    String[] eventNotificationNames;

    /**
     * Runs before onCreate, so the listener is already set when bindViews runs from onViewCreated.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity a = (Activity) context;

            // This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception.
            try {
                // A host that does not implement the interface fails here at attach time, rather
                // than on the first callback.
                this.listener = (UserDetailListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString()
                        + " must implement OnUserDetailEventListener");
            }
        }
    }

    /**
     * Saved state takes priority over arguments, so a recreated fragment keeps the index it saved
     * in onSaveInstanceState. A bundle without "curr_user" gives 0. With neither bundle, the index
     * stays -1 and that is the value passed to getUserFromIndex.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            this.userIndex = savedInstanceState.getInt("curr_user", 0);

        } else {
            // Check for fragment arguments
            Bundle args = getArguments();
            if (args != null) {
                this.userIndex = args.getInt("curr_user", 0);

            }
        }
        // TaskFragment.deviceData must already be populated when the fragment is created, because
        // both users are read from it here and not checked for null.
        this.user = TaskFragment.deviceData.getUserFromIndex(this.userIndex);
        this.currentUser = TaskFragment.deviceData.getCurrentUser();
        this.eventNotificationNames = getResources().getStringArray(R.array.eventNotificationNames);

    }

    /**
     * Only inflates. attachToRoot is false because the fragment manager adds the returned view to
     * the container. All binding waits for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the user detail layout
        View view = inflater.inflate(R.layout.user_detail_fragment, container, false);

        return view;
    }

    /**
     * Binding happens here, once the view exists. bindViews is public and can also be called again
     * with null to rebind the view already shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }

    /**
     * Keeps the index across recreation, so onCreate reloads the same user.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curr_user", userIndex);
    }

    /**
     * Records the user detail screen in the shared TaskFragment.currentScreen each time this
     * fragment comes back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.PANEL_USER_DETAIL;
    }

    /**
     * Private methods
     */

    private void confirmDefaultPadCode() {
        // Add the buttons
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            // One listener serves both buttons. Only BUTTON_POSITIVE matches a case; the negative
            // button does nothing and the dialog simply closes.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        int resetPadcodeCmd;
                        String resetPadcodeParams = "";
                        int resetPadcodeUser;
                        // On protocol 10, when the shown user is the logged-in user, command 742
                        // is sent with empty params. In every other case, command 781 is sent with
                        // the index as text. Example: protocol 11 and index 3 give command 781,
                        // params "3", user 3.
                        if (TaskFragment.connection.protoVersion == 10 && UserDetailFragment.this.user.index == currentUser.index) {
                            resetPadcodeCmd = 742;
                            resetPadcodeUser = UserDetailFragment.this.user.index;
                        } else {
                            resetPadcodeCmd = 781;
                            resetPadcodeParams = Integer.toString(UserDetailFragment.this.user.index);
                            resetPadcodeUser = UserDetailFragment.this.user.index;
                        }

                        // The argument order is command, params, value, user index, trailing
                        // string. Both value and trailing string are empty for this command.
                        TaskFragment.connection.sendMessageToPanel(resetPadcodeCmd, resetPadcodeParams,"", resetPadcodeUser,"");
                        break;

                }
            }
        };

        // The dialog is shown straight away. The command is sent only from the positive-button
        // callback, never from this method.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.op_confirm)
                .setTitle(R.string.util_default)
                .setPositiveButton(getString(R.string.confirm_action_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.confirm_action_no), dialogClickListener)
                .show();
    }

    /**
     * Asks for confirmation, then removes the user's keypad code. It uses the same branch as the
     * reset-to-default dialog, with its own command pair, and only the dialog title changes.
     */
    private void confirmDeletePadCode() {
        // Add the buttons

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        int removePadcodeCmd;
                        String removePadcodeParams = "";
                        int removePadcodeUser;
                        // Same rule as the reset branch: protocol 10 for the logged-in user
                        // selects 743 with empty params. Otherwise 782 carries the index as text.
                        if (TaskFragment.connection.protoVersion == 10 && UserDetailFragment.this.user.index == currentUser.index) {
                            removePadcodeCmd = 743;
                            removePadcodeUser = UserDetailFragment.this.user.index;
                        } else {
                            removePadcodeCmd = 782;
                            removePadcodeParams = Integer.toString(UserDetailFragment.this.user.index);
                            removePadcodeUser = UserDetailFragment.this.user.index;
                        }

                        TaskFragment.connection.sendMessageToPanel(removePadcodeCmd, removePadcodeParams,"", removePadcodeUser, "");
                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.op_confirm)
                .setTitle(R.string.util_delete)
                .setPositiveButton(getString(R.string.confirm_action_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.confirm_action_no), dialogClickListener)
                .show();
    }

    /**
     * Confirmation before unregistering a radio commander. bindViews calls it only when rcStatus
     * is 1, so the toggleRemoteControl that runs on "yes" sends "del_rc".
     */
    private void confirmDeleteRemoteControl() {

        // Add the buttons
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        toggleRemoteControl();

                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.op_confirm)
                .setTitle(R.string.util_delete)
                .setPositiveButton(getString(R.string.confirm_action_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.confirm_action_no), dialogClickListener)
                .show();
    }

    /**
     * Asks for confirmation, then returns the remote-access password to its default. It always
     * sends command 783 with the index as params, whatever the protocol version or whether the
     * target is the logged-in user.
     */
    private void confirmResetPassword() {
        // Add the buttons
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        // The index is sent twice: as text in params and as the user argument.
                        TaskFragment.connection.sendMessageToPanel(783, Integer.toString(UserDetailFragment.this.user.index), "", UserDetailFragment.this.user.index, "");
                        break;

                }
            }
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.op_confirm)
                .setTitle(R.string.util_default)
                .setPositiveButton(getString(R.string.confirm_action_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.confirm_action_no), dialogClickListener)
                .show();
    }

    /**
     * Asks for confirmation, then deletes the remote-access password. Command 784 is sent with the
     * index as params and as the user argument, on either protocol.
     */
    private void confirmDeleteKey() {
        // Add the buttons
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        TaskFragment.connection.sendMessageToPanel(784, Integer.toString(UserDetailFragment.this.user.index), "", UserDetailFragment.this.user.index,"");
                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.op_confirm)
                .setTitle(R.string.util_delete)
                .setPositiveButton(getString(R.string.confirm_action_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.confirm_action_no), dialogClickListener)
                .show();
    }

    /**
     * Confirms removal of a registered tag. It sends the same command pair as tag registration in
     * bindViews, but with value "0" where registration sends "1".
     */
    private void confirmRemoveTag() {
        // Add the buttons
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        String setTagParams;
                        int setTagCmd;
                        int key = 0;
                        String setTagCmdString;
                        // On protocol 10, for the logged-in user, command 745 goes out with empty
                        // params and string, and the user argument stays 0. Otherwise command 786
                        // carries the index as params and as the user argument, with "del_tag".
                        if (TaskFragment.connection.protoVersion == 10 && UserDetailFragment.this.user.index == currentUser.index) {
                            setTagParams = "";
                            setTagCmd = 745;
                            setTagCmdString = "";
                        } else {
                            setTagParams = Integer.toString(UserDetailFragment.this.user.index);
                            setTagCmd = 786;
                            key = UserDetailFragment.this.user.index;
                            setTagCmdString = "del_tag";
                        }

                        TaskFragment.connection.sendMessageToPanel(setTagCmd, setTagParams, "0", key, setTagCmdString);
                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.op_confirm)
                .setTitle(R.string.util_tag_remove)
                .setPositiveButton(getString(R.string.confirm_action_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.confirm_action_no), dialogClickListener)
                .show();
    }


    /**
     * Shows the waiting box first and then sends the request, so a cancel from the box can always
     * follow the request it cancels. It expects rcStatus to be non-null; both callers run only
     * inside the section bindViews shows when it is.
     */
    private void toggleRemoteControl() {
        // show modal dialog
        this.listener.showConfirmBox(getString(R.string.util_rc_add_box), 0, false, new TimeoutProgressDialog.CancelListener() {
            @Override
            public void onCancel() {
                // Send a cancel command to the panel
                SystemConfig.UserConfig user = new SystemConfig.UserConfig();
                user.index = UserDetailFragment.this.userIndex;
                user.cmd = "canc_rc";
                SystemConfig request = new SystemConfig();
                request.users = new ArrayList<>();
                request.users.add(user);

                Connect.createAndSendJson(request, (MainActivity) getActivity(), true);
            }
        });

        // Send the command to the panel
        SystemConfig.UserConfig user = new SystemConfig.UserConfig();

        user.index = this.userIndex;
        // rcStatus 1 means registered, so it is removed with "del_rc". Any other value starts
        // registration with "set_rc".
        user.cmd = (UserDetailFragment.this.user.rcStatus == 1) ? "del_rc" : "set_rc";

        SystemConfig request = new SystemConfig();
        request.users = new ArrayList<>();
        request.users.add(user);

        // The third argument is true for "del_rc" and false for "set_rc". Every other request in
        // this fragment passes true.
        Connect.createAndSendJson(request, (MainActivity) this.getActivity(), UserDetailFragment.this.user.rcStatus == 1);
    }


    /**
     * Safe to call again at any time to refresh the screen. It does nothing when the fragment is
     * not added. With a null view it binds against the activity's decor view, and it gives up if
     * there is no activity.
     */
    public void bindViews(View view) {

        if (!this.isAdded()) {
            return;
        }

        // The user is reloaded on each call, so a repeated bind shows the latest state held in
        // deviceData.
        this.user = TaskFragment.deviceData.getUserFromIndex(this.userIndex);

        if (view == null) {
            if (getActivity() == null)
                return;
            view = getActivity().getWindow().getDecorView();
        }

        // Called on every bind, after the user has been reloaded and before any view is touched.
        this.listener.refreshUser();


        CheckBoxCustomView llUserAbil = (CheckBoxCustomView) view.findViewById(R.id.llUserAbil);
        // Precedence groups this as: type null OR (field present for the protocol AND logged-in
        // user is ADM/INST). Protocol 11 also hides the box for ADM targets. Example: protocol 11,
        // logged-in ADM, target ADM gives hidden. With a null type, the inner enabled check
        // decides.
        if (currentUser.type == null || ((TaskFragment.connection.protoVersion == 11 && user.enabled != null && !user.type.equals("ADM")) ||
                (TaskFragment.connection.protoVersion == 10 && user.enabled != null)) &&
                        (currentUser.type.equals("ADM") || currentUser.type.equals("INST"))) {
            if (user.enabled != null) {
                // The old listener is removed before setChecked, so restoring the state does not
                // send a command. The isPressed check below also ignores changes that are not
                // touches.
                llUserAbil.setOnCheckedChangeListener(null);
                llUserAbil.setChecked(user.enabled == 1);
                llUserAbil.setVisibility(View.VISIBLE);
                llUserAbil.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The value and the word sent are the opposite of the stored state:
                        // enabled 1 sends "0" and "disable", anything else sends "1" and "enable".
                        // user.enabled is not updated here, so the box reflects the panel only
                        // after the next bind.
                        if (buttonView.isPressed()) {
                            // Send command
                            TaskFragment.connection.sendMessageToPanel(780, Integer.toString(UserDetailFragment.this.user.index),
                                    user.enabled == 1 ? "0" : "1", user.index, user.enabled == 1 ? "disable" : "enable");
                        }
                    }
                });
            } else {
                llUserAbil.setVisibility(View.GONE);
            }
        } else {
            llUserAbil.setVisibility(View.GONE);
        }

        // Change user name
        EditTextCustomView llUtilSetUser = (EditTextCustomView) view.findViewById(R.id.llUtilSetUser);
        // The name field is always shown on protocol 11. On protocol 10 it is shown only for other
        // users, and it is always disabled there, because editing needs protocol 11 with an ADM or
        // INST logged-in user.
        if ((TaskFragment.connection.protoVersion == 10 && user.index != currentUser.index) || TaskFragment.connection.protoVersion == 11) {
            llUtilSetUser.setVisibility(View.VISIBLE);
            llUtilSetUser.setEnabled((TaskFragment.connection.protoVersion == 11 && ("ADM".equals(TaskFragment.deviceData.getCurrentUser().type) || "INST".equals(TaskFragment.deviceData.getCurrentUser().type))));
            llUtilSetUser.setSubTitle(user.desc);
            llUtilSetUser.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
                @Override
                public void onTextChanged(String text) {
                    // Send command
                    TaskFragment.connection.sendMessageToPanel(740, "", text, user.index, text);
                }
            });
        } else {
            llUtilSetUser.setVisibility(View.GONE);
        }

        // Enable On Demand
        CheckBoxCustomView llUserOnDemand = (CheckBoxCustomView) view.findViewById(R.id.llUserOnDemand);
        // Shown whenever the panel reports the field, with no role check.
        if (user.ondemandStatus != null) {
            llUserOnDemand.setOnCheckedChangeListener(null);
            llUserOnDemand.setChecked(user.ondemandStatus == 1);
            llUserOnDemand.setVisibility(View.VISIBLE);
            llUserOnDemand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Value and trailing string both carry the inverted state: status 1 sends "0"
                    // and "0", anything else sends "1" and "1".
                    if (buttonView.isPressed()) {
                        // Send command
                        TaskFragment.connection.sendMessageToPanel(747, "",
                                user.ondemandStatus == 1 ? "0" : "1", user.index, user.ondemandStatus != 1 ? "1" : "0");
                    }                }
            });
        } else {
            llUserOnDemand.setVisibility(View.GONE);
        }

        // Enable OTP required
        CheckBoxCustomView llUserOtpReq = (CheckBoxCustomView) view.findViewById(R.id.llUserOtpReq);
        // Shown only to ADM or INST logged-in users, and never for ADM or INST targets. It also
        // needs the panel to report the field.
        if (user.otpReq != null && ("ADM".equals(currentUser.type) || "INST".equals(currentUser.type)) && !user.type.equals("ADM") && !user.type.equals("INST")) {

            llUserOtpReq.setOnCheckedChangeListener(null);
            llUserOtpReq.setChecked(user.otpReq != null && user.otpReq == 1);
            llUserOtpReq.setVisibility(View.VISIBLE);
            llUserOtpReq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        // Send the command to the panel
                        SystemConfig.UserConfig user = new SystemConfig.UserConfig();
                        // The local UserConfig named user shadows the field, so the stored state
                        // is read through UserDetailFragment.this. The request carries only the
                        // index and the new value.
                        user.index = UserDetailFragment.this.userIndex;
                        // Toggle: 1 becomes 0, and any other value becomes 1.
                        user.otpReq = UserDetailFragment.this.user.otpReq == 1 ? 0 : 1;

                        SystemConfig request = new SystemConfig();
                        request.users = new ArrayList<>();
                        request.users.add(user);

                        Connect.createAndSendJson(request, (MainActivity) UserDetailFragment.this.getActivity(), true);
                    }
                }
            });
        } else {
            llUserOtpReq.setVisibility(View.GONE);
        }

        // Enable arming
        CheckBoxCustomView llUserArmer = (CheckBoxCustomView) view.findViewById(R.id.llUserArmer);
        // Same visibility rule as the OTP box: ADM or INST logged-in user, non-admin target, field
        // reported.
        if (user.armer != null && ("ADM".equals(currentUser.type) || "INST".equals(currentUser.type)) && !user.type.equals("ADM") && !user.type.equals("INST")) {

            llUserArmer.setOnCheckedChangeListener(null);
            llUserArmer.setChecked(user.armer != null && user.armer == 1);
            llUserArmer.setVisibility(View.VISIBLE);
            llUserArmer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        // Send the command to the panel
                        SystemConfig.UserConfig user = new SystemConfig.UserConfig();
                        user.index = UserDetailFragment.this.userIndex;
                        // Toggle: armer 1 is sent as 0, and anything else as 1.
                        user.armer = UserDetailFragment.this.user.armer == 1 ? 0 : 1;

                        SystemConfig request = new SystemConfig();
                        request.users = new ArrayList<>();
                        request.users.add(user);

                        Connect.createAndSendJson(request, (MainActivity) UserDetailFragment.this.getActivity(), true);
                    }
                }
            });
        } else {
            llUserArmer.setVisibility(View.GONE);
        }


        // Enable no cfg user
        CheckBoxCustomView llUserNoCfg = (CheckBoxCustomView) view.findViewById(R.id.llUserNoCfg);
        // Only an INST logged-in user sees this box.
        if (user.noCfg != null && ("INST".equals(TaskFragment.deviceData.getCurrentUser().type))) {

            llUserNoCfg.setOnCheckedChangeListener(null);
            // The box is checked when noCfg is 0. Example: noCfg 0 shows checked, and a touch
            // sends 1. noCfg 1 shows unchecked, and a touch sends 0.
            llUserNoCfg.setChecked(user.noCfg != null && user.noCfg == 0);
            llUserNoCfg.setVisibility(View.VISIBLE);
            llUserNoCfg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        // Send the command to the panel
                        SystemConfig.UserConfig user = new SystemConfig.UserConfig();
                        user.index = UserDetailFragment.this.userIndex;
                        user.noCfg = UserDetailFragment.this.user.noCfg == 1 ? 0 : 1;

                        SystemConfig request = new SystemConfig();
                        request.users = new ArrayList<>();
                        request.users.add(user);

                        Connect.createAndSendJson(request, (MainActivity) UserDetailFragment.this.getActivity(), true);
                    }
                }
            });
        } else {
            llUserNoCfg.setVisibility(View.GONE);
        }

        // Pin code section
        LinearLayout llPadCodeSection = (LinearLayout) view.findViewById(R.id.llPadCodeSection);
        // The whole keypad-code section depends on the panel reporting padcode. The status text
        // handles "none", "default" (which also shows defCode) and "valid"; any other value hides
        // the status row.
        if (user.padcode != null) {
            llPadCodeSection.setVisibility(View.VISIBLE);

            // Pin Code status text, list marker: none, default and valid
            TextView pinCodeStatusText = (TextView) view.findViewById(R.id.tvPadCodeStatus);
            if (user.padcode.equals("none")) {
                pinCodeStatusText.setText(getString(R.string.status1) + " " + getString(R.string.pwNoConfig));
            } else if (user.padcode.equals("default")) {
                pinCodeStatusText.setText(getString(R.string.status1) + " " + getString(R.string.pwDeafult) + "  " + getString(R.string.titCode) + ": " + user.defCode);
            } else if (user.padcode.equals("valid")) {
                pinCodeStatusText.setText(getString(R.string.status1) + " " + getString(R.string.pwValid));
            } else {
                LinearLayout llPadCodeStatus = (LinearLayout) view.findViewById(R.id.llPadCodeStatus);

                llPadCodeStatus.setVisibility(View.GONE);
            }


            // Reset pin code to default
            LinearLayout llKeyCodeDeafult = (LinearLayout) view.findViewById(R.id.llKeyCodeDeafult);
            // The reset button is shown for a null logged-in type, for ADM, or for INST when the
            // target is not ADM. A click opens the dialog only when the host reports
            // isAuthorized().
            if (currentUser.type == null || currentUser.type.equals("ADM") || (currentUser.type.equals("INST") && !user.type.equals("ADM"))) {
                llKeyCodeDeafult.setVisibility(View.VISIBLE);
                llKeyCodeDeafult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener.isAuthorized()) {
                            confirmDefaultPadCode();
                        }
                    }
                });
            } else {
                llKeyCodeDeafult.setVisibility(View.GONE);
            }

            // Delete pin code
            LinearLayout llKeyCodeDelete = (LinearLayout) view.findViewById(R.id.llKeyCodeDelete);
            // Same role rule as reset, with one more condition: the user must have a code (padcode
            // not "none"). A null logged-in type shows the button even for "none".
            if (currentUser.type == null || ((currentUser.type.equals("ADM") || (currentUser.type.equals("INST") && !user.type.equals("ADM"))) && !user.padcode.equals("none"))) {
                llKeyCodeDelete.setVisibility(View.VISIBLE);
                llKeyCodeDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener.isAuthorized()) {
                            confirmDeletePadCode();
                        }
                    }
                });
            } else {
                llKeyCodeDelete.setVisibility(View.GONE);
            }


            // Keypad edit pin
            EditPasswordCustomView llUtilSetPadCode = (EditPasswordCustomView) view.findViewById(R.id.llUtilSetPadCode);
            // The current code is never shown, only a mask. The listener is attached even when the
            // field ends up hidden.
            llUtilSetPadCode.setSubTitle("*****");
            llUtilSetPadCode.setOnTextChangedListener(new EditPasswordCustomView.TextChangedListener() {
                @Override
                public void onTextChanged(String text) {
                    // Send command
                    TaskFragment.connection.sendMessageToPanel(748, "", text, user.index, text);
                }
            });

            // Visible only for a logged user on protocol version 11
            if (user.logged != null && user.logged == 1 && TaskFragment.connection.protoVersion == 11) {
                // Visibility is set after the listener is attached, so the editor can be hidden
                // without losing its listener.
                llUtilSetPadCode.setVisibility(View.VISIBLE);
            } else {
                llUtilSetPadCode.setVisibility(View.GONE);
            }

        } else {
            llPadCodeSection.setVisibility(View.GONE);
        }


        // Tag section
        LinearLayout llTagSection = (LinearLayout) view.findViewById(R.id.llTagSection);
        LinearLayout llTagRegister = (LinearLayout) view.findViewById(R.id.llTagRegister);
        LinearLayout llTagRemove = (LinearLayout) view.findViewById(R.id.llTagRemove);

        // Needs tagStatus to be reported and a null, ADM or INST logged-in user. tagStatus 1 means
        // registered and offers removal. Any other value offers registration.
        if (user.tagStatus != null && (currentUser.type == null || currentUser.type.equals("ADM") || currentUser.type.equals("INST"))) {
            llTagSection.setVisibility(View.VISIBLE);

            // Tag status
            TextView tagStatus = (TextView) view.findViewById(R.id.tvTagStatus);
            if (user.tagStatus == 1) {
                tagStatus.setText(getString(R.string.status1) + " " + getString(R.string.registered));
                llTagRegister.setVisibility(View.GONE);
                llTagRemove.setVisibility(View.VISIBLE);
                llTagRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal waits for authorization. Registration below has no such check.
                        if (listener.isAuthorized()) {
                            confirmRemoveTag();
                        }
                    }
                });
            } else {
                tagStatus.setText(getString(R.string.status1) + " " + getString(R.string.notRegistered));
                llTagRegister.setVisibility(View.VISIBLE);
                llTagRemove.setVisibility(View.GONE);
                llTagRegister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // show modal dialog
                        listener.showConfirmBox(getString(R.string.util_tag_add_box), 0, false, new TimeoutProgressDialog.CancelListener() {
                            @Override
                            public void onCancel() {
                                TaskFragment.connection.sendMessageToPanel(787, String.valueOf(UserDetailFragment.this.user.index), "", UserDetailFragment.this.user.index, "set_tag");
                            }
                        });

                        String setTagParams;
                        int setTagCmd;
                        String setTagString;
                        int setTagUser;
                        // Same branch as confirmRemoveTag, with value "1" instead of "0". On
                        // protocol 10 for the logged-in user: command 745, empty params and
                        // string, user 0. Otherwise: command 786, the index, "set_tag".
                        if (TaskFragment.connection.protoVersion == 10 && UserDetailFragment.this.user.index == currentUser.index) {

                            setTagParams = "";
                            setTagCmd = 745;
                            setTagString = "";
                            setTagUser = 0;
                        } else {
                            setTagParams = Integer.toString(UserDetailFragment.this.user.index);
                            setTagCmd = 786;
                            setTagString = "set_tag";
                            setTagUser = UserDetailFragment.this.user.index;
                        }

                        TaskFragment.connection.sendMessageToPanel(setTagCmd, setTagParams, "1", setTagUser, setTagString);
                    }
                });
            }
        } else {
            llTagSection.setVisibility(View.GONE);
        }


        // Radio commander section
        LinearLayout llRadioComSection = (LinearLayout) view.findViewById(R.id.llRadioComSection);
        LinearLayout llRadioComAdd = (LinearLayout) view.findViewById(R.id.llRadioComAdd);
        LinearLayout llRadioComRemove = (LinearLayout) view.findViewById(R.id.llRadioComRemove);
        CheckBoxCustomView llRcAbil = (CheckBoxCustomView) view.findViewById(R.id.llRcAbil);
        MultiSelectCustomView rlRCPartitions = (MultiSelectCustomView) view.findViewById(R.id.rlRCPartitions);

        // Needs rcStatus to be reported and a null, ADM or INST logged-in user. When registered,
        // the enable box and partition picker are shown. When not registered, only the add button.
        if (user.rcStatus != null && (currentUser.type == null || currentUser.type.equals("ADM") || currentUser.type.equals("INST"))) {
            llRadioComSection.setVisibility(View.VISIBLE);

            TextView radioComStatus = (TextView) view.findViewById(R.id.tvRcStatus);
            if (user.rcStatus == 1) {
                radioComStatus.setText(getString(R.string.status1) + " " + getString(R.string.registered));
                llRadioComAdd.setVisibility(View.GONE);
                llRadioComRemove.setVisibility(View.VISIBLE);
                llRcAbil.setVisibility(View.VISIBLE);
                // rcEnabled must be non-null when rcStatus is 1, since it is unboxed here.
                llRcAbil.setChecked(user.rcEnabled == 1);
                llRcAbil.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (buttonView.isPressed()) {
                            // Send command
                            String enableRemoteControlParams;
                            String enableRemoteControlValue;
                            String enableRemoteControlDynData;
                            int enableRemoteControlCmd;
                            int enableRemoteControlUser;
                            // On protocol 10 for the logged-in user: command 744 with empty
                            // params, empty string and user 0. Otherwise: command 785 with the
                            // index and "disable_rc" or "enable_rc". Either way the value inverts
                            // rcEnabled: 1 sends "0", anything else sends "1".
                            if (TaskFragment.connection.protoVersion == 10 && UserDetailFragment.this.user.index == UserDetailFragment.this.currentUser.index) {
                                enableRemoteControlDynData = "";
                                enableRemoteControlValue = UserDetailFragment.this.user.rcEnabled == 1 ? "0" : "1";
                                enableRemoteControlCmd = 744;
                                enableRemoteControlParams = "";
                                enableRemoteControlUser = 0;


                            } else {
                                enableRemoteControlDynData = user.rcEnabled == 1 ? "disable_rc" : "enable_rc";
                                enableRemoteControlValue = user.rcEnabled == 1 ? "0" : "1";
                                enableRemoteControlCmd = 785;
                                enableRemoteControlParams = Integer.toString(UserDetailFragment.this.user.index);
                                enableRemoteControlUser = UserDetailFragment.this.user.index;
                            }
                            TaskFragment.connection.sendMessageToPanel(enableRemoteControlCmd, enableRemoteControlParams,
                                    enableRemoteControlValue, enableRemoteControlUser, enableRemoteControlDynData);
                            
                        }
                    }
                });

                // RC partitions
                if(user.rcPartitions != null) {
                    // An empty list shows the picker but leaves its text as it was. Every index
                    // must resolve through getPartitionFromIndex, since its desc is read without a
                    // check.
                    rlRCPartitions.setVisibility(View.VISIBLE);
                    if (user.rcPartitions.size() > 0) {
                        StringBuilder text = new StringBuilder();
                        for (int index : user.rcPartitions) {
                            text.append(TaskFragment.deviceData.getPartitionFromIndex(index).desc).append(", ");
                        }
                        // Drops the final ", ". Example: partitions 1 and 3 named "Home" and
                        // "Garage" give "Home, Garage, ", which becomes "Home, Garage".
                        String partitionsText = text.substring(0, text.length() - 2);
                        rlRCPartitions.setText(partitionsText);
                    }
                    // The picker's items are built from the fixed partition values and the
                    // device's partitions, with the user's current list marked as checked.
                    rlRCPartitions.setMultiSelectList(
                            TextViewToMultipleSelection.buildCheckedItems(com.syvoria.proto.PanelConfig.ZONE_PARTITIONS_VALUES, TaskFragment.deviceData.partitions,user.rcPartitions));
                    rlRCPartitions.setOnIntegerSelectionListener(new MultiSelectCustomView.SelectionListener() {
                        @Override
                        public void onSelected(ArrayList items) {
                            SystemConfig.UserConfig user = new SystemConfig.UserConfig();
                            user.index = UserDetailFragment.this.userIndex;
                            user.rcPartitions = items;
                            SystemConfig request = new SystemConfig();
                            request.users = new ArrayList<>();
                            request.users.add(user);

                            Connect.createAndSendJson(request, (MainActivity) UserDetailFragment.this.getActivity(), true);
                        }
                    });
                } else {
                    rlRCPartitions.setVisibility(View.GONE);
                }

            } else {
                radioComStatus.setText(getString(R.string.status1) + " " + getString(R.string.notRegistered));
                llRcAbil.setVisibility(View.GONE);
                llRadioComAdd.setVisibility(View.VISIBLE);
                llRadioComRemove.setVisibility(View.GONE);
                rlRCPartitions.setVisibility(View.GONE);
            }

            // One handler serves both buttons and reads rcStatus at click time. A registered
            // commander goes through the delete confirmation first. Adding starts at once with no
            // authorization check.
            View.OnClickListener onRcStatusBtnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user.rcStatus == 1) {
                        confirmDeleteRemoteControl();
                    } else {
                        toggleRemoteControl();
                    }
                }
            };

            llRadioComAdd.setOnClickListener(onRcStatusBtnClick);
            llRadioComRemove.setOnClickListener(onRcStatusBtnClick);


        } else {
            llRadioComSection.setVisibility(View.GONE);
        }

        // Adding or removing a radio commander is not offered on protocol version 10
        if (TaskFragment.connection.protoVersion == 10) {
            llRadioComAdd.setVisibility(View.GONE);
            llRadioComRemove.setVisibility(View.GONE);
        }

        // Remote user access section
        LinearLayout llRemAccSection = (LinearLayout) view.findViewById(R.id.llRemAccSection);
        EditPasswordCustomView llUtilSetPw = (EditPasswordCustomView) view.findViewById(R.id.llUtilSetPw);
        LinearLayout llRemAccDefault = (LinearLayout) view.findViewById(R.id.llRemAccDefault);
        LinearLayout llRemAccDelete = (LinearLayout) view.findViewById(R.id.llRemAccDelete);
        LinearLayout llRemAccStatus = (LinearLayout) view.findViewById(R.id.llRemAccStatus);
        // The section is shown if any of its three parts has data: a password, a partition list,
        // or a SURV user with radio-commander partitions.
        if (user.password != null || user.partitionsList != null || (user.type != null && user.type.equals("SURV") && user.rcPartitions != null)) {

            llRemAccSection.setVisibility(View.VISIBLE);

            // Password status follows the keypad code pattern. "default" also shows user.user
            // labelled as the password, and an unknown value hides the status row.
            if (user.password != null) {
                // Password status, text:  not configured, valid or default
                // user.password :  none, valid or default
                TextView keyStatusText = (TextView) view.findViewById(R.id.tvKeyStatus);
                if (user.password.equals("none")) {
                    keyStatusText.setText(getString(R.string.status1) + " " + getString(R.string.pwNoConfig));
                } else if (user.password.equals("default")) {
                    keyStatusText.setText(getString(R.string.status1) + " " + getString(R.string.pwDeafult) + "  " + getString(R.string.titPassword) + ": " + user.user);
                } else if (user.password.equals("valid")) {
                    keyStatusText.setText(getString(R.string.status1) + " " + getString(R.string.pwValid));
                } else {
                    RelativeLayout rlKeyStatus = (RelativeLayout) view.findViewById(R.id.rlKeyStatus);
                    rlKeyStatus.setVisibility(View.GONE);
                }

                // Command 741 sends the new password as both value and trailing string. The editor
                // is shown only while the user's logged field is 1, on either protocol.
                llUtilSetPw.setSubTitle("****");
                llUtilSetPw.setOnTextChangedListener(new EditPasswordCustomView.TextChangedListener() {
                    @Override
                    public void onTextChanged(String text) {
                        // Send command
                        TaskFragment.connection.sendMessageToPanel(741, "", text, user.index, text);
                    }
                });

                if (user.logged != null && user.logged == 1 ) {
                    llUtilSetPw.setVisibility(View.VISIBLE);
                } else {
                    llUtilSetPw.setVisibility(View.GONE);
                }


                // Reset-to-default rules: a null logged-in type always shows it. Protocol 11
                // allows ADM, or INST for a non-ADM target. Protocol 10 allows only ADM acting on
                // another user. Example: protocol 10, logged-in ADM viewing itself gives hidden.
                if ((currentUser.type == null || (
                        (TaskFragment.connection.protoVersion == 11 && currentUser.type.equals("ADM")) ||
                                (TaskFragment.connection.protoVersion == 11 && currentUser.type.equals("INST") && !user.type.equals("ADM")) ||
                                (TaskFragment.connection.protoVersion == 10 && currentUser.type.equals("ADM") && user.index != currentUser.index)))) {
                    llRemAccDefault.setVisibility(View.VISIBLE);
                    llRemAccDefault.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (listener.isAuthorized()) {
                                confirmResetPassword();
                            }
                        }
                    });
                } else {
                    llRemAccDefault.setVisibility(View.GONE);
                }

                // Delete needs the ADM/INST role rule, a target other than the logged-in user, and
                // an existing password (not "none"). A null logged-in type skips all three checks.
                if (currentUser.type == null || (
                        (currentUser.type.equals("ADM") || (currentUser.type.equals("INST") && !user.type.equals("ADM")))
                        && user.index != currentUser.index && !user.password.equals("none"))) {
                    llRemAccDelete.setVisibility(View.VISIBLE);
                    llRemAccDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (listener.isAuthorized()) {
                                confirmDeleteKey();
                            }
                        }
                    });
                } else {
                    llRemAccDelete.setVisibility(View.GONE);
                }

            } else {
                // With no password, every password control is hidden, but partitions and
                // notifications below are still evaluated.
                llRemAccStatus.setVisibility(View.GONE);
                llRemAccDelete.setVisibility(View.GONE);
                llRemAccDefault.setVisibility(View.GONE);
                llUtilSetPw.setVisibility(View.GONE);
            }

            // Partitions allowed
            MultiSelectCustomView rlUserPartitions = (MultiSelectCustomView) view.findViewById(R.id.rlUserPartitions);

            // partitionsList by a normal user
            // rcPartitions by a surveillance user
            if (user.partitionsList != null || (user.type != null && user.type.equals("SURV") && user.rcPartitions != null)) {
                // Only ADM and INST logged-in users can see or change the partitions.
                if ("ADM".equals(currentUser.type) || "INST".equals(currentUser.type)) {
                    ArrayList<Integer> partList;
                    // A SURV user with rcPartitions shows that list. Every other case shows
                    // partitionsList. The selection handler repeats the same test at selection
                    // time, so the list it writes is the one being shown.
                    if (user.type.equals("SURV") && user.rcPartitions != null) {
                        partList = user.rcPartitions;
                    } else {
                        partList = user.partitionsList;
                    }
                    rlUserPartitions.setVisibility(View.VISIBLE);
                    rlUserPartitions.setOnIntegerSelectionListener(new MultiSelectCustomView.SelectionListener() {
                        @Override
                        public void onSelected(ArrayList items) {

                            SystemConfig.UserConfig user = new SystemConfig.UserConfig();
                            user.index = UserDetailFragment.this.userIndex;
                            if (UserDetailFragment.this.user.type.equals("SURV") && UserDetailFragment.this.user.rcPartitions != null) {
                                user.rcPartitions = items;

                            } else {
                                user.partitionsList = items;
                            }

                            SystemConfig request = new SystemConfig();
                            request.users = new ArrayList<>();
                            request.users.add(user);

                            Connect.createAndSendJson(request, (MainActivity) UserDetailFragment.this.getActivity(), true);
                        }
                    });
                    // Same join as the radio-commander partitions: descriptions separated by ", "
                    // with the last two characters trimmed. An empty list leaves the text
                    // untouched.
                    if (partList.size() > 0) {
                        StringBuilder text = new StringBuilder();
                        for (int index : partList) {
                            text.append(TaskFragment.deviceData.getPartitionFromIndex(index).desc).append(", ");
                        }
                        String partitionsText = text.substring(0, text.length() - 2);
                        rlUserPartitions.setText(partitionsText);
                    }
                    rlUserPartitions.setMultiSelectList(
                            TextViewToMultipleSelection.buildCheckedItems(com.syvoria.proto.PanelConfig.ZONE_PARTITIONS_VALUES, TaskFragment.deviceData.partitions,partList));

                } else {
                    rlUserPartitions.setVisibility(View.GONE);
                }
            } else {
                rlUserPartitions.setVisibility(View.GONE);
            }


            // Event notifications
            MultiSelectCustomView rlUserNotifications = (MultiSelectCustomView) view.findViewById(R.id.rlUserNotifications);
            // Needs notif to be reported and an ADM or INST logged-in user.
            if (user.notif != null && ("ADM".equals(currentUser.type) || "INST".equals(currentUser.type))) {
                rlUserNotifications.setVisibility(View.VISIBLE);
                rlUserNotifications.setOnIntegerSelectionListener(new MultiSelectCustomView.SelectionListener() {
                    @Override
                    public void onSelected(ArrayList items) {

                        SystemConfig.UserConfig user = new SystemConfig.UserConfig();
                        user.index = UserDetailFragment.this.userIndex;

                        user.notif = new ArrayList<String>();

                        // The picker returns positions. Each one is cast to Integer and mapped
                        // back to its event value through VALUES_NOTIFICATION_EVENTS, so that
                        // array must share the picker's order.
                        for (Object o : items) {
                            Integer index = (Integer) o;
                            user.notif.add(PanelConfig.VALUES_NOTIFICATION_EVENTS[index]);
                        }

                        SystemConfig request = new SystemConfig();
                        request.users = new ArrayList<>();
                        request.users.add(user);

                        Connect.createAndSendJson(request, (MainActivity) UserDetailFragment.this.getActivity(), true);
                    }
                });

                // An empty list shows "-". Otherwise each stored value becomes a position, then a
                // display name. Example: two values at positions 0 and 2 give "name0, name2".
                String notificationText = "-";
                if (user.notif.size() > 0) {
                    StringBuilder text = new StringBuilder();
                    for (String eN : user.notif) {
                        int index = TaskFragment.deviceData.getIndexEventNotifFromValue(eN);

                        text.append(this.eventNotificationNames[index]).append(", ");
                    }
                    notificationText = text.substring(0, text.length() - 2);
                }
                rlUserNotifications.setText(notificationText);

                // The picker is built from the display names, with the user's current values
                // marked.
                rlUserNotifications.setMultiSelectList(TextViewToMultipleSelection.buildItemsFromNames(this.eventNotificationNames, user.notif));


            } else {
                rlUserNotifications.setVisibility(View.GONE);
            }


        } else {
            llRemAccSection.setVisibility(View.GONE);
        }
    }

    /**
     * Only calls through to the superclass. listener keeps its reference after detaching.
     */
    @Override
    public void onDetach() {

        super.onDetach();
    }

    /**
     * Callback interface implemented by the host activity
     */
    public interface UserDetailListener {

        /**
         * Checked before the keypad-code reset and delete, tag removal, and password reset and
         * delete dialogs open. A false result ignores the click.
         */
        boolean isAuthorized();

        /**
         * Called at the start of every bindViews, after the user has been reloaded.
         */
        void refreshUser();

        /**
         * Called here with duration 0 and immediate false. onCancel sends the matching cancel
         * command to the panel.
         */
        void showConfirmBox(String message, int duration, boolean immediate, TimeoutProgressDialog.CancelListener onCancel);
    }
}
