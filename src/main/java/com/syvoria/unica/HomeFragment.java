/*
 * Builds the home screen for a connected panel as a tabbed pager. The pages are area arming
 * controls with status icons, command shortcuts, video account setup, history requests and a
 * phone-call page. All panel state is read from static fields of TaskFragment, and commands go out
 * through TaskFragment.connection. The adapter picks the page count from the current user and
 * inflates and wires each page when it is instantiated. The update methods refresh single views
 * either inside a page being built (rootView given) or in the activity window (rootView null), so
 * they can run again after a state change. Navigation, connection checks, progress and saving go
 * through the HomeEventListener host that onAttach requires, and per-device settings live in
 * SharedPreferences named device_data_ plus the connected device id.
 */
package com.syvoria.unica;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvoria.common.ChildIdViewPager;
import com.syvoria.common.NetworkUtils;
import com.syvoria.common.SlidingTabLayout;
import com.syvoria.common.TimeoutProgressDialog;
import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Index into TaskFragment.cloudRequester.accounts chosen in the video account picker. It is
     * kept in a field because the inner confirm dialog's OK handler reads it after the outer list
     * handler has already returned.
     */
    private int selectedAccountIndex;
    /**
     * Phone number for the call page. It is loaded from the vigil_phone preference when page 4 is
     * built and replaced when that key is edited in showEditDialog. It is dialled by the call
     * button and by onRequestPermissionsResult, and an empty value blocks dialling.
     */
    private String vigilPhone;
    /**
     * Both list positions are restored in onCreateView from the keys pos_lv_comm and pos_lv_photo,
     * defaulting to 0. They are written back under the same keys in onSaveInstanceState.
     */
    private int commListPosition;
    private int photoListPosition;


    /**
     * Tab strip bound to viewPager in onViewCreated. Its page change listener updates
     * TaskFragment.maintenanceState and the options menu.
     */
    public SlidingTabLayout tabLayout;
    /**
     * The {@link ViewPager} that displays the pages.
     */
    private ChildIdViewPager viewPager;

    /**
     * Host activity cast in onAttach. Every page uses it for connection checks, navigation,
     * progress dialogs and saving the device, so it must be set before any page is built.
     */
    private HomeEventListener listener;
    /**
     * Area statistics block of the home page, captured in setupHomePage. updateAreaButtons shows
     * or hides it and the area buttons slide it, so both rely on setupHomePage having run first.
     */
    private LinearLayout areaStatLayout;
    /**
     * Button of the area currently highlighted. The area click handler resets its background to
     * the dark colour before pointing it at the tapped button.
     */
    private Button selectedAreaButton;
    /**
     * Created in onCreateView on the main thread, so the runnables posted by the area buttons run
     * on the UI thread and may touch views.
     */
    private Handler handler;

    /**
     * telephonyManager is fetched in onCreate. Only one of phoneCallListener or callStateCallback
     * is created there, chosen by SDK level, and the other stays null.
     */
    private TelephonyManager telephonyManager;
    private PhoneCallListener phoneCallListener;
    private CallStateCallback callStateCallback;
    /**
     * waitingForCall is set just before a call is started, and the first off-hook state turns it
     * into callActive. The following idle state clears callActive and stops listening.
     * telephonyListening guards registerCallListener so the listener is not registered twice.
     */
    private boolean waitingForCall = false;
    private boolean callActive = false;
    private boolean telephonyListening = false;

    /**
     * Adapter built in onViewCreated and exposed, with viewPager, through the getters below.
     */
    private PagerAdapter pagerAdapter;



    /**
     * Acts only when the host reports a connection. It first starts a command through the host
     * with a 10000 ms auto-repeat argument and no timeout listener, then sends message 671
     * carrying the event index both as text and as an int.
     */
    final void runProgEvent(PanelConfig.ProgEvent prog) {
        if (listener.isConnected()) {
            listener.startCommand("",0, false, 10000, null);
            TaskFragment.connection.sendMessageToPanel(671,Integer.toString(prog.index),"",prog.index, "start");
        }
    }

    /**
     * Sends message 678 with the scenario index only when the status equals SCENARIO_RIPOSO. When
     * it equals SCENARIO_ESECUZIONE a short toast is shown instead, and any other status or a
     * missing connection does nothing. Unlike runProgEvent, no startCommand call comes before the
     * send.
     */
    final void runScenario(PanelConfig.Scenario scenario){
        if (listener.isConnected()){
            if(scenario.status==PanelConfig.ScenarioStatus.SCENARIO_RIPOSO.getNumVal()){
                TaskFragment.connection.sendMessageToPanel(678,String.valueOf(scenario.index),String.valueOf(0), scenario.index,"start");
            }else if(scenario.status==PanelConfig.ScenarioStatus.SCENARIO_ESECUZIONE.getNumVal()){
                Toast.makeText(requireActivity().getApplicationContext(), R.string.comExecutingScenary, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a one-field dialog prefilled from the per-device preference stored under key. On OK it
     * writes the entered text to the given TextView and back to that preference; cancel leaves
     * both unchanged.
     */
    private void showEditDialog(String title, int inputType, final TextView textView, final String key) {

        // Same per-device file name as the other preference users: device 7 gives device_data_7.
        final String preferenceName = "device_data_"+TaskFragment.connectedDeviceId;
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(preferenceName,Context.MODE_PRIVATE);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(title);

        final EditText inputValue = new EditText(getContext());
        inputValue.setInputType(inputType);
        inputValue.setText(sharedPreferences.getString(key,""));
        // Puts the cursor after the prefilled text so typing appends to it.
        inputValue.setSelection(inputValue.getText().length());

        FrameLayout container = new FrameLayout(getContext());
        // Padding values are in pixels: 60 at start and end, 15 on top.
        container.setPaddingRelative(60,15,60,0);

        container.addView(inputValue);
        builder.setView(container);

        // The positive listener is null here and attached after show below, because
        // AlertDialog.getButton returns a button only once the dialog is shown. A listener
        // attached that way also stops the dialog from closing by itself, which is why onClick
        // dismisses it explicitly.
        builder.setPositiveButton(R.string.new_config_ok_ok, null);
        builder.setNegativeButton(R.string.cancel, null);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Keeps vigilPhone in step, so the call button dials the new number without the
                // page being rebuilt.
                if (key.equals("vigil_phone")){
                    vigilPhone = inputValue.getText().toString();
                }
                textView.setText(inputValue.getText().toString());
                // update parameter in persitent data
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key,inputValue.getText().toString());
                // commit writes synchronously on the UI thread, unlike the apply used by the
                // bookmark and alert setters.
                editor.commit();

                dialog.dismiss();
            }
        });
        // Opens the soft keyboard together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Slides view vertically by its own height, read at call time. "expand" makes the view visible
     * and moves it from one height above into place. Any other action moves it up by its height
     * and sets it GONE when the animation ends. For a 120 px view, expand starts at -120 and ends
     * at 0, and collapse goes from 0 to -120.
     */
    private void animateArea(final View view, String action){
        Animation animation;
        if(action.equals("expand")){
            animation = new TranslateAnimation(0, 0, -view.getHeight(), 0);
            // Visibility must be set before the animation starts, or the slide-in would run on a
            // hidden view.
            view.setVisibility(View.VISIBLE);
        }else{
            animation = new TranslateAnimation(0, 0, 0, -view.getHeight());
            animation.setAnimationListener(new Animation.AnimationListener() { //listener to know when anim ends
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A TranslateAnimation does not move the layout, so without GONE the view
                    // would jump back into place after sliding up.
                    view.setVisibility(View.GONE); //hide the view once collapsed
                }
            });
        }
        animation.setDuration(100);
        // AccelerateInterpolator raises the input to twice the factor, so 0.5 gives an exponent of
        // 1 and the slide moves at an even pace.
        animation.setInterpolator(new AccelerateInterpolator(0.5f));
        view.startAnimation(animation);
    }
    /**
     * Linear search of deviceData.partitions by index, including index 0, which
     * getAccessPartitions leaves out. It returns the first match when indexes repeat and null when
     * none matches.
     */
    private PanelConfig.Partition getPartition(final int index) {
        for(PanelConfig.Partition partition: TaskFragment.deviceData.partitions) {
            if (partition.index == index) {
                return partition;
            }
        }
        return null;
    }


    /**
     * Wires the images page. The photo row always opens the photo list. The video row's label and
     * delete icon reflect whether a non-empty master video account is stored in
     * TaskFragment.videoConfig, and the row appears only under the condition below.
     */
    private void setupImagesPage(final View rootView) {

        LinearLayout photoLayout = rootView.findViewById(R.id.ll_photo);
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.navigate(Screen.PHOTO_LIST,null);
            }
        });

        final ImageView deleteImage = rootView.findViewById(R.id.imageDelete);
        final ImageView configImage = rootView.findViewById(R.id.imageConfig);
        final TextView videoSubText = rootView.findViewById(R.id.ima_video_sub);
        if(TaskFragment.videoConfig!=null && TaskFragment.videoConfig.master_video_account != null && !TaskFragment.videoConfig.master_video_account.isEmpty()) {
            videoSubText.setText(TaskFragment.videoConfig.master_video_account);
        }else{
            videoSubText.setText(R.string.titNoVideoAccount);
        }

        final String preferenceName = "device_data_"+TaskFragment.connectedDeviceId;
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(preferenceName,Context.MODE_PRIVATE);

        // Communication mode stored per device under the keyCommunication string. It is empty when
        // never set, which keeps the video row hidden.
        String communication = sharedPreferences.getString(getString(R.string.keyCommunication),"");

        View videoLayout = rootView.findViewById(R.id.ll_video);

        // The delete icon shows only when a non-empty master account is stored; a null videoConfig
        // hides it.
        if(TaskFragment.videoConfig!=null &&  TaskFragment.videoConfig.master_video_account != null && TaskFragment.videoConfig.master_video_account.length() > 0){
            deleteImage.setVisibility(View.VISIBLE);
        }else{
            deleteImage.setVisibility(View.GONE);
        }

        // May be null; the condition below then hides the video row.
        PanelConfig.User user = TaskFragment.deviceData.getCurrentUser();

	    // video settings are offered only over the cloud connection to admin and installer users
        if (communication!= null && communication.equals("Cloud") && user != null && user.type != null && (user.type.equals("ADM") || user.type.equals("INST"))
            && TaskFragment.cloudRequester.hasOkAccount() && TaskFragment.cloudRequester.pendingState == -1){

            // With a stored account, a click checks that the cloud still lists it. If not, the
            // user is offered a reset of the stored config; otherwise that account's camera list
            // opens. With no stored account, having no cloud devices shows a toast, and exactly
            // one account with status OK opens account 0 directly. Anything else opens the account
            // picker.
            configImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // controllo se la configurazione è corretta
                    if(TaskFragment.videoConfig!=null &&  TaskFragment.videoConfig.master_video_account != null && TaskFragment.videoConfig.master_video_account.length() > 0){

                        // controllo che la configurazione in memoria sia consistente con quella nel cloud
                        if(!TaskFragment.cloudRequester.hasAccount(TaskFragment.videoConfig.master_video_account)){
                            // reset the configuration removing it from local memory
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.video_account_differ);
                            builder.setPositiveButton(R.string.new_config_ok_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The reset clears the video config and saves the device
                                    // record through the host. It then switches the icon and label
                                    // to the no-account state without rebuilding the page.
                                    TaskFragment.initVideoConfig();
                                    listener.saveDevice(TaskFragment.connectedDeviceId);
                                    deleteImage.setVisibility(View.GONE);
                                    videoSubText.setText(R.string.titNoVideoAccount);
                                }
                            });
                            builder.setNegativeButton(R.string.cancel,null);
                            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                        }else{

                            // Position of the stored email in cloudRequester.accounts, passed to
                            // the camera list as selectedAccount.
                            int selectedAccount = TaskFragment.cloudRequester.indexOfAccount(TaskFragment.videoConfig.master_video_account);
                            Bundle args = new Bundle();
                            args.putInt("selectedAccount",selectedAccount);
                            listener.navigate(Screen.ZONE_DEVICE_VIDEO_LIST,args);
                        }

                    }else {
                        // se la variabile è vuota allora apro la lista dei dispositivi
                        if (TaskFragment.cloudRequester.getAllDevices().size() == 0) {
                            Toast toast = Toast.makeText(getContext(), R.string.titNoVideoDevice, Toast.LENGTH_LONG);
                            toast.show();
                        } else if (TaskFragment.cloudRequester.accounts.size() == 1 && TaskFragment.cloudRequester.accounts.get(0).status != null && TaskFragment.cloudRequester.accounts.get(0).status.equals("OK")
                        ) {

                            // è stato trovato un solo account. quindi naviga direttamente nella lista delle telecamere di quell'account

                            Bundle args = new Bundle();
                            args.putInt("selectedAccount", 0);
                            listener.navigate(Screen.ZONE_DEVICE_VIDEO_LIST,args);

                        } else {
                            showVideoAccountDialog();
                        }
                    }

                }
            });

            // Asks for confirmation in a dialog titled with the account email, then clears the
            // stored account the same way as the reset above.
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setTitle(TaskFragment.videoConfig.master_video_account);
                    builder.setMessage(R.string.titVideoAccountRemove);
                    builder.setPositiveButton(R.string.new_config_ok_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TaskFragment.initVideoConfig();
                            listener.saveDevice(TaskFragment.connectedDeviceId);
                            deleteImage.setVisibility(View.GONE);
                            videoSubText.setText(R.string.titNoVideoAccount);
                        }
                    });

                    builder.setNegativeButton(R.string.cancel,null);
                    androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            videoLayout.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            videoLayout.setVisibility(View.INVISIBLE);
        }
	
    }

    /**
     * Starts listening for call state once, so the call page can tell when its outgoing call ends.
     * On SDK S and later it needs READ_PHONE_STATE. Without that permission it returns early and
     * telephonyListening stays false, so the next call tries again. Registering with the
     * activity's main executor delivers the callbacks on the UI thread.
     */
    private void registerCallListener(){

        if (!telephonyListening) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // register a TelephonyCallback
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                telephonyManager.registerTelephonyCallback(getActivity().getMainExecutor(), callStateCallback);
            } else {
                // register a PhoneStateListener when phone call state changes
                telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            // Set only after a registration has been made, on either path.
            telephonyListening = true;
        }
    }

    /**
     * Wires the history page. The complete row, the system row and one row per accessible area
     * each request a history download with message 810. Before the request, each shows a progress
     * indicator, clears the local history and resets loginFlag, upgradeFlag and pendingCount. The
     * three kinds differ only in the selector text: "C", "S" or the area index. Nothing is sent
     * while disconnected.
     */
    private void setupHistoryPage(final View rootView) {

        TextView historyComplete = (TextView) rootView.findViewById(R.id.history_complete);
        historyComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.isConnected()) {
                    final String waitText = getString(R.string.waitData);
                    listener.showProgress(waitText, 0, true);
                    TaskFragment.deviceData.history.clear();
                    TaskFragment.loginFlag = false;
                    TaskFragment.upgradeFlag = false;
                    // pendingCount starts at 0 for protocol version 10 and at 9 for any other
                    // version.
                    if (TaskFragment.connection.protoVersion == 10) {
                        TaskFragment.pendingCount = 0;
                    } else {
                        TaskFragment.pendingCount = 9;
                    }
                    TaskFragment.connection.sendMessageToPanel(810, "C", String.valueOf(9), 9, "all");

                }
            }
        });

        TextView historyConnect = (TextView) rootView.findViewById(R.id.history_system);

        historyConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.isConnected()) {
                    final String waitText = getString(R.string.waitData);
                    listener.showProgress(waitText, 0, true);
                    TaskFragment.loginFlag = false;
                    TaskFragment.upgradeFlag = false;
                    if (TaskFragment.connection.protoVersion == 10) {
                        TaskFragment.pendingCount = 0;
                    } else {
                        TaskFragment.pendingCount = 9;
                    }
                    TaskFragment.deviceData.history.clear();
                    TaskFragment.connection.sendMessageToPanel(810, "S", String.valueOf(9), 9, "system");


                }
            }
        });

        // Area rows are found by resource name: area 3 maps to history_area3 and its divider to
        // history_area3d. The first area whose row is missing ends the whole loop, so the areas
        // after it are not set up.
        ArrayList partitions = getAccessPartitions();
        for (PanelConfig.Partition area: (ArrayList<PanelConfig.Partition>)partitions) {
            final String s = "history_area"+area.index;
            final int res = NetworkUtils.getResourceId(getActivity(), s , "id");
            final TextView button = (TextView) rootView.findViewById(res);
            if (button == null) return;

            final String str2 = s +  "d";
            final int res2 = NetworkUtils.getResourceId(getActivity(), str2, "id");
            final View area_div = rootView.findViewById(res2);

            new StringBuilder().append("SetAreaAccessibile OK VISIBLE area=").append(area.index);
            button.setVisibility(View.VISIBLE);
            area_div.setVisibility(View.VISIBLE);
            button.setText(area.desc);
            // The tag holds the area index, and the click reads it back, so each row sends its own
            // area.
            button.setTag(area.index);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener.isConnected()) {
                        final String waitText = getString(R.string.waitData);
                        listener.showProgress(waitText, 0, true);

                        TaskFragment.loginFlag = false;
                        TaskFragment.upgradeFlag = false;
                        if (TaskFragment.connection.protoVersion == 10) {
                            TaskFragment.pendingCount = 0;
                        } else {
                            TaskFragment.pendingCount = 9;
                        }
                        // The index text is used both as the selector and as the last argument.
                        final String idx = Integer.toString((int)button.getTag());
                        TaskFragment.deviceData.history.clear();
                        TaskFragment.connection.sendMessageToPanel(810, idx,  String.valueOf(9), 9, idx);


                    }
                }
            });

        }

    }

    /**
     * Shows and animates the memory-alarm icon when system.memAlarm is 1, and hides it and stops
     * the animation when it is 0. Other values leave visibility unchanged. With rootView null the
     * icon is found in the activity window, which lets the method refresh a page that is already
     * on screen.
     */
    public void updateMemAlarmStatus(View rootView) {
        if (getActivity() == null) return;

        final View view = rootView == null ? getActivity().findViewById(R.id.homeStatusMemAll) : rootView.findViewById(R.id.homeStatusMemAll);
        if (view == null) return;

        ImageView imgView = (ImageView)view;
        new StringBuilder().append("setMemAllarmi =").append(TaskFragment.deviceData.system.memAlarm);

        // A new AnimationDrawable is set on each call, so the stop and isRunning checks below act
        // on this fresh drawable, not on one started by an earlier call.
        imgView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mem_alarm_animation));
        AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getDrawable();

        switch (TaskFragment.deviceData.system.memAlarm) {
            case 0:
                imgView.setVisibility(View.GONE);
                frameAnimation.stop();
                break;
            case 1:
                imgView.setVisibility(View.VISIBLE);
                if(!frameAnimation.isRunning())
                    frameAnimation.start();
                break;
        }
    }

    /**
     * Hides the message icon whatever the panel state. setupHomePage calls it last among the
     * status refreshes.
     */
    public void hideMessageStatus(View rootView) {
        if (getActivity() == null) return;

        final View view = rootView == null ? getActivity().findViewById(R.id.homeStatusMessage) : rootView.findViewById(R.id.homeStatusMessage);

        ImageView imgView = (ImageView)view;
        imgView.setVisibility(View.GONE);
    }


    /**
     * The power icon is always shown. power 0 picks the off image, 1 the on image, and any other
     * value keeps the image already set.
     */
    public void updatePowerStatus(View rootView) {

        new StringBuilder().append("SetPresenzaRete1 TaskFragment.panelInfo.system.poweraa= ").append(TaskFragment.deviceData.system.power);
        if (getActivity() == null) return;
        new StringBuilder().append("SetPresenzaRete1 TaskFragment.panelInfo.system.power= ").append(TaskFragment.deviceData.system.power);

        final View view = rootView == null ? getActivity().findViewById(R.id.homeStatusPower) : rootView.findViewById(R.id.homeStatusPower);
        if (view == null) return;

        ImageView imgView = (ImageView)view;
        imgView.setVisibility(View.VISIBLE);
        switch (TaskFragment.deviceData.system.power) {
            case 0:
                imgView.setImageResource(R.drawable.ic_power_off);
                break;
            case 1:
                imgView.setImageResource(R.drawable.ic_power_on);
                break;
        }
    }

    /**
     * Shows the assistance icon when supportReq is 1 and hides it when 0; other values leave it as
     * it was. The connection, maintenance, disabled-zone and excluded-zone icons follow the same
     * 0/1 rule on their own fields.
     */
    public void updateAssistanceStatus(View rootView) {
        if (getActivity() == null) return;

        final View view = rootView == null ? getActivity().findViewById(R.id.homeStatusAssistance) : rootView.findViewById(R.id.homeStatusAssistance);
        if (view == null) return;

        ImageView imgView = (ImageView)view;
        switch (TaskFragment.deviceData.system.supportReq) {
            case 0:
                imgView.setVisibility(View.GONE);
                break;
            case 1:
                imgView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns early when the fragment is not attached. When gsm.enabled is 1, the level is mapped
     * through GsmSignal.fromValue to the off image or one of five bar images. Constants not listed
     * in the switch keep the current image, and any other enabled value hides the icon.
     */
    public void updateGsmStatus(View rootView) {
        if (!isAdded()) return;

        final View view;
        if (rootView == null) {
            if (getActivity() == null) return;
            view = getActivity().findViewById(R.id.homeStatusGsm);
        } else {
            view = rootView.findViewById(R.id.homeStatusGsm);
        }
        if (view == null) return;


        ImageView imgView = (ImageView)view;
        if (TaskFragment.deviceData.system.gsm.enabled ==1) {
            switch (PanelConfig.GsmSignal.fromValue(TaskFragment.deviceData.system.gsm.level)) {


                case GSM_NO_ICON:
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(R.drawable.ic_gsm_off);
                    break;

                case GSM_1:
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(R.drawable.ic_gsm_l1);
                    break;

                case GSM_2:
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(R.drawable.ic_gsm_l2);
                    break;

                case GSM_3:
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(R.drawable.ic_gsm_l3);
                    break;

                case GSM_4:
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(R.drawable.ic_gsm_l4);
                    break;

                case GSM_5:
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(R.drawable.ic_gsm_l5);
                    break;
            }
        } else {
            imgView.setVisibility(View.GONE);
        }
    }

    /**
     * Same 0/1 visibility rule as the assistance icon, driven by system.excZones.
     */
    public void updateExcludedZonesStatus(View rootView) {
        if (getActivity() == null) return;

        final View view = rootView == null ? getActivity().findViewById(R.id.homeStatusExcludedZones) : rootView.findViewById(R.id.homeStatusExcludedZones);
        if (view == null) return;

        ImageView imgView = (ImageView)view;
        switch (TaskFragment.deviceData.system.excZones) {
            case 0:
                imgView.setVisibility(View.GONE);
                break;
            case 1:
                imgView.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Refreshes the home page's area controls and the page-wide list buttons. Every view must be
     * found, or the method returns with nothing changed. The arming buttons change only when
     * areaIdx is the selected area. The exception, alarm list, memory alarm and manage buttons are
     * refreshed on every call. Each call replaces the listeners rather than adding more, because
     * setOnClickListener keeps only the last one.
     */
    public void updateAreaButtons(View rootView, final int areaIdx) {

        if (!isAdded()) return;

        if (rootView == null && getActivity() == null) return;
        final Button armedButton = rootView == null ? (Button)getActivity().findViewById(R.id.homeArmed) : (Button)rootView.findViewById(R.id.homeArmed);
        if (armedButton == null) return;
        final Button disarmButton = rootView == null ? (Button)getActivity().findViewById(R.id.homeDisarm) : (Button)rootView.findViewById(R.id.homeDisarm);
        if (disarmButton == null) return;
        final Button armPerimButton = rootView == null ? (Button)getActivity().findViewById(R.id.homeArmPerim) : (Button)rootView.findViewById(R.id.homeArmPerim);
        if (armPerimButton == null) return;
        final Button armAllButton = rootView == null ? (Button)getActivity().findViewById(R.id.homeArmAll) : (Button)rootView.findViewById(R.id.homeArmAll);
        if (armAllButton == null) return;
        final Button zoneOkButton = rootView == null ? (Button)getActivity().findViewById(R.id.homeZoneOk) : (Button)rootView.findViewById(R.id.homeZoneOk);
        if (zoneOkButton == null) return;

        final Button exceptionListButton = rootView == null ? (Button)getActivity().findViewById(R.id.homeException) : (Button)rootView.findViewById(R.id.homeException);
        if (exceptionListButton == null) return;
        final Button alarmListButton = rootView == null ? (Button)getActivity().findViewById(R.id.homeAlarmList) : (Button)rootView.findViewById(R.id.homeAlarmList);
        if (alarmListButton == null) return;
        final Button memAlarmListButton = rootView == null ? (Button)getActivity().findViewById(R.id.homeAreeMemAl) : (Button)rootView.findViewById(R.id.homeAreeMemAl);
        if (memAlarmListButton == null) return;
        final TextView emptyListArea= rootView == null ? (TextView) getActivity().findViewById(R.id.emptyListAreaId) : (TextView) rootView.findViewById(R.id.emptyListAreaId);
        if (emptyListArea == null) return;
        final Button manageButton = rootView == null ? (Button)getActivity().findViewById(R.id.homeManageId) : (Button)rootView.findViewById(R.id.homeManageId);
        if (manageButton == null) return;

        // Padding is in pixels: left 4, top 13, right 4, bottom 10. It is applied to every button
        // except the armed and zone buttons.
        armPerimButton.setPadding(4,13,4,10);
        armAllButton.setPadding(4,13,4,10);
        disarmButton.setPadding(4,13,4,10);
        exceptionListButton.setPadding(4,13,4,10);
        alarmListButton.setPadding(4,13,4,10);
        memAlarmListButton.setPadding(4,13,4,10);
        manageButton.setPadding(4,13,4,10);

        // A negative selectedArea means no area is selected. The stats layout is hidden and the
        // empty-list message is shown instead.
        if(TaskFragment.selectedArea<0){
            areaStatLayout.setVisibility(View.GONE);
            emptyListArea.setText(R.string.emptyListArea);
            emptyListArea.setVisibility(View.VISIBLE);
        }else {
            areaStatLayout.setVisibility(View.VISIBLE);
            emptyListArea.setText(R.string.noText);
            emptyListArea.setVisibility(View.GONE);
            // Only the selected area is drawn, so a call for another index leaves the arming
            // buttons as they were.
            if(TaskFragment.selectedArea == areaIdx) {
                armedButton.setVisibility(View.VISIBLE);
                disarmButton.setVisibility(View.VISIBLE);
                armPerimButton.setVisibility(View.VISIBLE);
                armAllButton.setVisibility(View.VISIBLE);
                zoneOkButton.setVisibility(View.VISIBLE);
                PanelConfig.Partition area = getPartition(areaIdx);
                // "tot" allows only disarm, "dis" allows perimeter and full arming, and "per" or
                // "nig" allow disarm and full arming. Each disabled button gets a greyed icon, and
                // a disabled button ignores the listener it may still hold. A null or unlisted
                // value leaves the buttons unchanged.
                if (area.armed != null) {
                    if (area.armed.equals("tot")) {

                        armedButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lucchetto_rosso_chiuso_big, 0, 0);
                        armedButton.setText(R.string.homeArmedTot);
                        disarmButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_disins_ab, 0, 0);
                        disarmButton.setEnabled(true);
                        disarmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Command 250 takes the area index and a mode: 0 disarms, 1 arms
                                // the perimeter, 2 arms fully. The area is read from selectedArea
                                // at click time, not captured when the listener was set.
                                TaskFragment.connection.sendMessageToPanel(250, String.valueOf(TaskFragment.selectedArea), String.valueOf(0), TaskFragment.selectedArea, "disarm");
                            }
                        });

                        armPerimButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ins_perim_disab, 0, 0);
                        armPerimButton.setEnabled(false);

                        armAllButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ins_disab, 0, 0);
                        armAllButton.setEnabled(false);
                    } else if (area.armed.equals("dis")) {

                        armedButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lucchetto_verde_aperto_big, 0, 0);
                        armedButton.setText(R.string.homeDisarmed);
                        disarmButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_disins_disab, 0, 0);
                        disarmButton.setEnabled(false);

                        armPerimButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ins_perim_ab, 0, 0);
                        armPerimButton.setEnabled(true);
                        armPerimButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener.isConnected()){
                                    // lastStatus records the area before an arming request; the
                                    // disarm handlers do not set it.
                                    TaskFragment.lastStatus = TaskFragment.selectedArea;
                                    TaskFragment.connection.sendMessageToPanel(250, String.valueOf(TaskFragment.selectedArea), String.valueOf(1), TaskFragment.selectedArea, "perim");
                                }
                            }
                        });

                        armAllButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ins_ab, 0, 0);
                        armAllButton.setEnabled(true);
                        armAllButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener.isConnected()){
                                    TaskFragment.lastStatus = TaskFragment.selectedArea;
                                    TaskFragment.connection.sendMessageToPanel(250, String.valueOf(TaskFragment.selectedArea), String.valueOf(2), TaskFragment.selectedArea, "arm");
                                }
                            }
                        });
                    } else if (area.armed.equals("per") || area.armed.equals("nig")) {

                        armedButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lucchetto_perim_big, 0, 0);
                        armedButton.setText(R.string.homeArmedPer);
                        disarmButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_disins_ab, 0, 0);
                        disarmButton.setEnabled(true);
                        disarmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TaskFragment.connection.sendMessageToPanel(250, String.valueOf(TaskFragment.selectedArea), String.valueOf(0), TaskFragment.selectedArea, "disarm");
                            }
                        });

                        armPerimButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ins_perim_disab, 0, 0);
                        armPerimButton.setEnabled(false);

                        armAllButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ins_ab, 0, 0);
                        armAllButton.setEnabled(true);
                        armAllButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener.isConnected()){
                                    TaskFragment.lastStatus = TaskFragment.selectedArea;
                                    TaskFragment.connection.sendMessageToPanel(250, String.valueOf(TaskFragment.selectedArea), String.valueOf(2), TaskFragment.selectedArea, "arm");
                                }
                            }
                        });
                    }
                }

                // alarmedZones equal to 1 shows the open-door icon and the not-ok text. A null or
                // any other value shows the closed door.
                if (area.alarmedZones != null && area.alarmedZones == 1) {
                    zoneOkButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_porta_aperta_big, 0, 0);
                    zoneOkButton.setText(R.string.homeZoneNok);
                } else {
                    zoneOkButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_porta_chiusa_big, 0, 0);
                    zoneOkButton.setText(R.string.homeZoneOk);
                }
            }
        }
        boolean activeExceptionList = false;

        if(TaskFragment.deviceData.system.anomalies != null && TaskFragment.deviceData.system.anomalies.size() > 0){
            activeExceptionList = true;
        }else {
            activeExceptionList = false;
        }
        // The exception button is enabled only while system.anomalies has entries. Its listener is
        // set in both cases.
        if (activeExceptionList) {
            exceptionListButton.setEnabled(true);
            exceptionListButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_exception, 0, 0);
        }else {
            exceptionListButton.setEnabled(false);
            exceptionListButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_exception_disab, 0, 0);
        }

        exceptionListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.navigate(Screen.ANOMALIES,null);

            }
        });

        // The alarm list button is always enabled, whatever the panel state.
        alarmListButton.setEnabled(true);

        alarmListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.navigate(Screen.INFO_ALARMED_ZONE,null);
            }
        });

        boolean activeMemListButton = false;

        // getAccessPartitions leaves out index 0, so the panel partition is checked separately
        // below. A non-empty memAlarmList in either place enables the bell button.
        for (PanelConfig.Partition area: (ArrayList<PanelConfig.Partition>)getAccessPartitions()) {
            if(area.memAlarmList != null && area.memAlarmList.size() > 0){
                activeMemListButton = true;
                break;
            }
        }
        PanelConfig.Partition panel = getPartition(0);
        if ((getPartition(0)!= null && panel.memAlarmList != null && panel.memAlarmList.size() > 0) || activeMemListButton) {
            memAlarmListButton.setEnabled(true);
            memAlarmListButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bell_big, 0, 0);
        }else {
            memAlarmListButton.setEnabled(false);
            memAlarmListButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bell_big_disab, 0, 0);
        }

        memAlarmListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.navigate(Screen.MEM_ALARM, null);
            }
        });

       // The manage button is shown, with its listener, only when there are smoke devices or
       // pending items; otherwise it is hidden.
       if ((TaskFragment.deviceData.smokeDev!= null && TaskFragment.deviceData.smokeDev.size() > 0) || (listener.getPendingCount()>0)) {
            manageButton.setVisibility(View.VISIBLE);
            manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.navigate(Screen.QUICK_ACTION, null);
                }
            });
        }else {
            manageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Lists, as single-choice rows, the emails of cloud accounts with status OK and with isAddcam
     * 0 or isAdduser 1. Picking one maps the email back to its account index and asks for
     * confirmation. On OK it opens that account's camera list, stores the email as the master
     * video account and saves the device.
     */
    public void showVideoAccountDialog(){

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
        builderSingle.setTitle(R.string.video_plant_selection);

        // The adapter holds only the filtered emails, so a row position is not an index into
        // accounts.
        final android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(getContext(),android.R.layout.select_dialog_singlechoice);

        for (VideoAccount acc: (ArrayList<VideoAccount>) TaskFragment.cloudRequester.accounts){

            // list the usable accounts
            if (acc.isAddcam == 0 || acc.isAdduser == 1){

                if(acc.status.equals("OK")){

                    adapter.add(acc.email);
                }
            }
        }

        builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String strName = adapter.getItem(which);

                // The email is mapped back because filtered positions differ from account
                // positions. For example, if only accounts 0 and 2 qualify, picking the second row
                // gives index 2.
                selectedAccountIndex = TaskFragment.cloudRequester.indexOfAccount(strName);

                AlertDialog.Builder builderInner = new AlertDialog.Builder(getContext());
                builderInner.setMessage(strName);
                builderInner.setTitle(R.string.account_selected);
                builderInner.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Bundle args = new Bundle();
                        args.putInt("selectedAccount", selectedAccountIndex);
                        // Navigation comes before the config is saved. Both steps use
                        // selectedAccountIndex as set by the latest pick.
                        listener.navigate(Screen.ZONE_DEVICE_VIDEO_LIST,args);
                        // remember the selected account
                        TaskFragment.videoConfig.master_video_account = TaskFragment.cloudRequester.accounts.get(selectedAccountIndex).email;
                        listener.saveDevice(TaskFragment.connectedDeviceId);
                    }
                });
                builderInner.show();
            }
        });
        builderSingle.show();
    }

    /**
     * Returns, in deviceData order, the partitions with index above 0 whose access is exactly 1; a
     * null access is left out. The list is a raw ArrayList, so callers cast its elements to
     * PanelConfig.Partition.
     */
    ArrayList getAccessPartitions() {
        ArrayList list = new ArrayList();
        for (PanelConfig.Partition area : TaskFragment.deviceData.partitions) {
            if (area.index > 0 && area.access != null && area.access == 1) {
                new StringBuilder().append("getAccessPartitions added index=").append(area.index);
                list.add(area);
            }
        }
        return list;
    }


    /**
     * Both getters return null until onViewCreated has built the pager.
     */
    public PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public ChildIdViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Wires the commands page. Each row opens its list screen, and a row is hidden together with
     * its divider when its list in deviceData is null or empty. Listeners are set before that
     * check, so a hidden row still holds one.
     */
    public void setupCommandsPage(final View rootView) {

        TextView outputButton = (TextView) rootView.findViewById(R.id.cmd_outputs);
        outputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.navigate(Screen.OUTPUTS_LIST, null);           }
        });
        ArrayList<PanelConfig.Output> outputs = TaskFragment.deviceData.outputs;
        if (outputs == null || outputs.size() == 0) {
            outputButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.cmd_div_out).setVisibility(View.GONE);
        }

        TextView scenaryButton = (TextView) rootView.findViewById(R.id.cmd_scenarios);
        scenaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.navigate(Screen.SCENARIOS_LIST, null);
            }
        });

        ArrayList<PanelConfig.Scenario> panelScenario = TaskFragment.deviceData.scenarios;
        if (panelScenario == null || panelScenario.size() == 0) {
            scenaryButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.cmd_div_sce).setVisibility(View.GONE);
        }

        TextView eventsButton = (TextView) rootView.findViewById(R.id.cmd_eve_prog);
        eventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.navigate(Screen.EV_PROG_LIST, null);

            }
        });
        ArrayList<PanelConfig.ProgEvent> panelProg = TaskFragment.deviceData.progEvents;
        if (panelProg == null || panelProg.size() == 0) {
            eventsButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.cmd_div_eve).setVisibility(View.GONE);
        }

        TextView motorButton = (TextView) rootView.findViewById(R.id.cmd_motors);
        motorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.navigate(Screen.MOTORS_LIST, null);          }
        });
        ArrayList<PanelConfig.Motor> mot = TaskFragment.deviceData.motors;
        if (mot == null || mot.size() == 0) {
            motorButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.cmd_div_motors).setVisibility(View.GONE);
        }

        TextView smokeButton = (TextView) rootView.findViewById(R.id.cmd_smoke);
        smokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.navigate(Screen.SMOKE_GEN_LIST, null);        }
        });
        ArrayList<PanelConfig.SmokeDevice> smokeGen = TaskFragment.deviceData.smokeDev;
        if (smokeGen == null || smokeGen.size() == 0) {
            smokeButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.cmd_div_smoke).setVisibility(View.GONE);
        }
    }

    /**
     * Determines if alert is enabled on the given output.
     *
     * @param type               The type of the output.
     * @param outputIndex The index of the output panel.
     * @return True if alert is enabled.
     */
    public boolean isAlertEnabled(final PanelConfig.OutputType type, final int outputIndex) {
        // Keys are a type prefix plus the index, so an alert on scenario 4 is stored as
        // AlertScenary4. Missing keys read as false, and types other than SCENARIO and EVPROG
        // always give false.
        final String preferenceName = "device_data_"+TaskFragment.connectedDeviceId;
        final SharedPreferences sharedPreferences = requireActivity().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String property = "";

        switch (type) {
            case SCENARIO:
                property = "AlertScenary";
                break;
            case EVPROG:
                property = "AlertEventProg";
                break;
            default:
                return false;
        }

        return sharedPreferences.getBoolean(property + outputIndex, false);
    }

    /**
     * Determines if preferite is enabled on the given output.
     *
     * @param type               The type of the output.
     * @param outputIndex The index of the output panel.
     * @return True if preferite is enabled.
     */
    public boolean isBookmarked(final PanelConfig.OutputType type, final int outputIndex) {
        // Same key scheme with the Bookmark prefix, for example BookmarkEventProg2. setupHomePage
        // reads these keys to build the shortcut bar.
        final String preferenceName = "device_data_"+TaskFragment.connectedDeviceId;
        final SharedPreferences sharedPreferences = requireActivity().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String property = "";

        switch (type) {
            case SCENARIO:
                property = "BookmarkScenary";
                break;
            case EVPROG:
                property = "BookmarkEventProg";
                break;
            default:
                return false;
        }

        return sharedPreferences.getBoolean(property + outputIndex, false);
    }

    /**
     * Enables or disables alert on the given output.
     *
     * @param type               The type of the output.
     * @param outputIndex The index of the output panel.
     * @param enabled            True to enable alert, false otherwise.
     */
    public void setAlertEnabled(final PanelConfig.OutputType type, final int outputIndex, final boolean enabled) {
        final String preferenceName = "device_data_"+TaskFragment.connectedDeviceId;
        final SharedPreferences.Editor sharedPreferencesEditor = requireActivity().getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        String property = "";

        switch (type) {
            case SCENARIO:
                property = "AlertScenary";
                break;
            case EVPROG:
                property = "AlertEventProg";
                break;
            default:
                return;
        }

        // Other output types returned above, so nothing is stored for them.
        sharedPreferencesEditor.putBoolean(property + outputIndex, enabled);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following isAlertEnabled already sees the new value.
        sharedPreferencesEditor.apply();
    }

    /**
     * Enables or disables preferite on the given output.
     *
     * @param type                 The type of the output.
     * @param outputIndex The index of the output panel.
     * @param bookmarked           True to enable preferite, false otherwise.
     */
    public void setBookmarked(final PanelConfig.OutputType type, final int outputIndex, final boolean bookmarked) {
        final String preferenceName = "device_data_"+TaskFragment.connectedDeviceId;
        final SharedPreferences.Editor sharedPreferencesEditor = requireActivity().getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        String property = "";

        switch (type) {
            case SCENARIO:
                property = "BookmarkScenary";
                break;
            case EVPROG:
                property = "BookmarkEventProg";
                break;
            default:
                return;
        }

        // The shortcut bar picks up the change only when the home page is next built.
        sharedPreferencesEditor.putBoolean(property + outputIndex, bookmarked);
        sharedPreferencesEditor.apply();
    }

    /**
     * Shows and labels one button per accessible area in the home page's area strip and attaches
     * the selection handler. If no area is selected yet (selectedArea is -1), the first accessible
     * area becomes the selection. The selected button gets a transparent background and the others
     * the dark background colour. As with the history rows, the loop ends at the first area whose
     * button is missing.
     */
    public void setupAreaButtons(View rootView) {
        if (getActivity() == null) return;
        ArrayList<PanelConfig.Partition> partitions = getAccessPartitions();
        for (PanelConfig.Partition area: partitions) {

            new StringBuilder().append("setAreaVisibile index=").append(area.index);
            if(area.index> 0) {   // skip panel virtual area

                // Area 2 maps to the id idArea2 and its divider to idArea2d.
                final String s = "idArea" + area.index;
                final int res = NetworkUtils.getResourceId(getActivity(), s, "id");
                final Button button = (Button) (rootView == null ? getActivity().findViewById(res) : rootView.findViewById(res));
                if (button == null) {


                    new StringBuilder().append("setAreaVisibile return for index=").append(area.index);
                    return;
                }// Ignore an invalid button ID.


                final String str2 = s+"d";
                new StringBuilder().append("SetAreaAccessibile6 str=").append(str2);

                final int res2 = NetworkUtils.getResourceId(getActivity(), str2, "id");


                new StringBuilder().append("SetAreaAccessibile7 res=").append(res2);

                final View area_div =  (rootView == null ? getActivity().findViewById(res2) : rootView.findViewById(res2));

                // se nessuna area è selezionata seleziona la prima
                if(TaskFragment.selectedArea == -1) TaskFragment.selectedArea = area.index;

                new StringBuilder().append("SetAreaAccessibile OK VISIBLE area=").append(area.index);
                button.setVisibility(View.VISIBLE);
                // The label is padded with one space on each side.
                button.setText(" " + area.desc + " ");
                area_div.setVisibility(View.VISIBLE);
                if(area.index == TaskFragment.selectedArea) {
                    button.setBackgroundColor(Color.TRANSPARENT);
                }else{
                    button.setBackgroundColor(getResources().getColor(R.color.background_black_color));
                }

                // The tag carries the area index to the shared click handler.
                button.setTag(area.index);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // area selezionata
                        Button areaButton = ((Button) view);
                        final int selectedArea = (int) areaButton.getTag();

                        // Tapping the area that is already selected does nothing.
                        if(TaskFragment.selectedArea != selectedArea) {
                            // The stats block collapses and the new button is highlighted at once;
                            // the selection and stats are refreshed after the delay.
                            animateArea(areaStatLayout, "collapse");
                            areaButton.setBackgroundColor(Color.TRANSPARENT);
                            // selectedAreaButton must already point at the previously highlighted
                            // button. setupHomePage sets it from selectedArea before any click
                            // can happen.
                            selectedAreaButton.setBackgroundColor(getResources().getColor(R.color.background_black_color));
                            selectedAreaButton = areaButton;

                            final Runnable r = new Runnable() {
                                public void run() {

                                    // selectedArea is updated only inside the delayed runnable. A
                                    // second tap during the 100 ms window still compares against
                                    // the old selection.
                                    TaskFragment.selectedArea = selectedArea;
                                    updateAreaButtons(null, selectedArea);
                                    animateArea(areaStatLayout, "expand");

                                }
                            };
                            // The 100 ms delay equals the collapse animation's duration, so the
                            // stats are rebuilt and slid back in after the collapse has run its
                            // length. The runnable passes a null root, so updateAreaButtons finds
                            // its views in the activity window.
                            handler.postDelayed(r, 100);
                        }
                    }
                });

            }
        }
    }

    /**
     * Same 0/1 visibility rule, driven by system.clientConn.
     */
    public void updateConnectionStatus(View rootView) {
        if (getActivity() == null) return;

        final View view = rootView == null ? getActivity().findViewById(R.id.homeStatusConnection) : rootView.findViewById(R.id.homeStatusConnection);
        if (view == null) return;

        ImageView imgView = (ImageView)view;
        switch (TaskFragment.deviceData.system.clientConn) {
            case 0:
                imgView.setVisibility(View.GONE);
                break;
            case 1:
                imgView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Same 0/1 visibility rule, driven by system.disabledDev.
     */
    public void updateDisabledZonesStatus(View rootView) {
        if (getActivity() == null) return;

        final View view = rootView == null ? getActivity().findViewById(R.id.homeStatusDisabledZones) : rootView.findViewById(R.id.homeStatusDisabledZones);
        if (view == null) return;

        ImageView imgView = (ImageView)view;
        switch (TaskFragment.deviceData.system.disabledDev) {
            case 0:
                imgView.setVisibility(View.GONE);
                break;
            case 1:
                imgView.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Builds the first page. It captures areaStatLayout, sets up the area buttons and remembers
     * the selected area's button. It then fills the shortcut bar with bookmarked scenarios
     * followed by bookmarked programmed events, and finally refreshes every status icon. This runs
     * each time the adapter instantiates the home page, so a rebuilt page repeats all of it.
     */
    void setupHomePage(final View rootView) {
        areaStatLayout = (LinearLayout)rootView.findViewById(R.id.layout_area_stat);

        setupAreaButtons(rootView);
        // selectedAreaButton is left as it was when no area is selected, and the area click
        // handler relies on it being set.
        if(TaskFragment.selectedArea>=0) {
            final String s = "idArea" + TaskFragment.selectedArea;
            final int res = NetworkUtils.getResourceId(getActivity(), s, "id");
            selectedAreaButton = (Button)rootView.findViewById(res);
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // Each shortcut is a quarter of the screen width after taking off 95 px. A 1080 px wide
        // display gives (1080 - 95) / 4 = 246 px after integer division, so four shortcuts fit
        // across.
        int buttonWidth  = (width-95)/4;


        LinearLayout scenaBar = (LinearLayout)rootView.findViewById(R.id.scenarios_bar);
        if (scenaBar != null) {

            // Only bookmarked scenarios get a button, in deviceData order.
            for (int i = 0; i < TaskFragment.deviceData.scenarios.size(); i++) {
                final PanelConfig.Scenario scenario = TaskFragment.deviceData.scenarios.get(i);

                if (isBookmarked(PanelConfig.OutputType.SCENARIO,scenario.index)) {
                    final Button newButton = new Button(getContext());

                    int left = 0, top = R.drawable.ic_scenario_generico_sel, right = 0, bottom = 0;
                    newButton.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    // 20 px right margin between shortcuts.
                    lp.setMargins(0, 0, 20, 0);
                    newButton.setLayoutParams(lp);
                    Resources resources = getResources();
                    Drawable selectableItemBackgroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.button_background_selector, null);
                    newButton.setBackground(selectableItemBackgroundDrawable);
                    // A null transformation method shows the text as written instead of in the
                    // button's default capitals.
                    newButton.setTransformationMethod(null);
                    newButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    // setBreakStrategy exists only from API 23 (M) on, hence the SDK check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        newButton.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
                    }
                    newButton.setEllipsize(TextUtils.TruncateAt.END);
                    // One line, cut with an ellipsis, keeps long names inside the fixed width.
                    newButton.setSingleLine();
                    newButton.setText(scenario.desc);
                    newButton.setTag(scenario);
                    newButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With the alert preference on for this scenario, a yes/no
                            // confirmation comes first; otherwise the scenario runs at once.
                            if (isAlertEnabled(PanelConfig.OutputType.SCENARIO, scenario.index)) {

                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                                builder.setTitle(scenario.desc);
                                builder.setMessage(R.string.confirm_action_simple);
                                builder.setPositiveButton(R.string.confirm_action_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        runScenario(scenario);
                                    }
                                });

                                builder.setNegativeButton(R.string.confirm_action_no, null);
                                androidx.appcompat.app.AlertDialog alertDialog = builder.create();

                                alertDialog.show();
                            } else {
                                runScenario(scenario);
                            }

                        }
                    });


                    scenaBar.addView(newButton);
                }
            }

            ArrayList<PanelConfig.ProgEvent> panelProgEvents = TaskFragment.deviceData.progEvents;
            // Programmed events are built the same way with the event icon and follow the
            // scenarios in the bar. This loop also sits inside the null check on the bar.
            for (int i = 0; i < panelProgEvents.size(); i++) {

                final PanelConfig.ProgEvent prog = panelProgEvents.get(i);

                if (isBookmarked(PanelConfig.OutputType.EVPROG, prog.index)) {

                    final Button newButton = new Button(getContext());

                    int left = 0, top = R.drawable.ic_eveprog_item, right = 0, bottom = 0;
                    newButton.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.setMargins(0, 0, 20, 0);
                    newButton.setLayoutParams(lp);
                    Resources resources = getResources();
                    Drawable selectableItemBackgroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.button_background_selector, null);
                    newButton.setBackground(selectableItemBackgroundDrawable);
                    newButton.setTransformationMethod(null);
                    newButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        newButton.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
                    }
                    newButton.setEllipsize(TextUtils.TruncateAt.END);
                    newButton.setSingleLine();
                    newButton.setText(prog.desc);
                    newButton.setTag(prog);
                    newButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirmation follows this event's own alert preference.
                            if (isAlertEnabled(PanelConfig.OutputType.EVPROG, prog.index)) {

                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                                builder.setTitle(prog.desc);
                                builder.setMessage(R.string.confirm_action_simple);
                                builder.setPositiveButton(R.string.confirm_action_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        runProgEvent(prog);
                                    }
                                });

                                builder.setNegativeButton(R.string.confirm_action_no, null);
                                androidx.appcompat.app.AlertDialog alertDialog = builder.create();

                                alertDialog.show();

                            } else {

                                runProgEvent(prog);
                            }

                        }
                    });

                    scenaBar.addView(newButton);
                }
            }
        }

        // The status refreshes run after the area buttons are set up, because updateAreaButtons
        // depends on selectedArea, which setupAreaButtons may have just changed.
        updateAreaButtons(rootView, TaskFragment.selectedArea);
        updateBatteryStatus(rootView);
        updatePowerStatus(rootView);
        updateGsmStatus(rootView);
        updateConnectionStatus(rootView);
        updateMaintenanceStatus(rootView);
        updateMemAlarmStatus(rootView);
        updateAssistanceStatus(rootView);
        updateDisabledZonesStatus(rootView);
        updateExcludedZonesStatus(rootView);
        hideMessageStatus(rootView);



    }

    /**
     * The battery icon is always shown. BatteryLevel.fromValue maps system.battery to the absent,
     * three level, good or faulty image, and constants not in the switch keep the current image.
     */
    public void updateBatteryStatus(View rootView) {
        if (getActivity() == null) return;

        final View view = rootView == null ? getActivity().findViewById(R.id.homeStatusBattery) : rootView.findViewById(R.id.homeStatusBattery);
        if (view == null) return;

        ImageView imgView = (ImageView)view;
        imgView.setVisibility(View.VISIBLE);
        switch (PanelConfig.BatteryLevel.fromValue(TaskFragment.deviceData.system.battery)) {
            case BATT_ABSENT:
                imgView.setImageResource(R.drawable.ic_batt_off);
                break;
            case BATT_LEV_1:
                imgView.setImageResource(R.drawable.ic_batt_l1);
                break;
            case BATT_LEV_2:
                imgView.setImageResource(R.drawable.ic_batt_l2);
                break;
            case BATT_LEV_3:
                imgView.setImageResource(R.drawable.ic_batt_l3);
                break;
            case BATT_GOOD:
                imgView.setImageResource(R.drawable.ic_batt_l4);
                break;
            case BATT_DEAD:
                imgView.setImageResource(R.drawable.ic_batt_guasta);
                break;
        }
    }

    /**
     * Same 0/1 visibility rule, driven by system.maintenance.
     */
    public void updateMaintenanceStatus(View rootView) {

        if (getActivity() == null) return;

        final View view = rootView == null ? getActivity().findViewById(R.id.homeStatusMainitenance) : rootView.findViewById(R.id.homeStatusMainitenance);
        if (view == null) return;

        ImageView imgView = (ImageView)view;
        switch (TaskFragment.deviceData.system.maintenance) {
            case 0:
                imgView.setVisibility(View.GONE);
                break;
            case 1:
                imgView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Casts the host to HomeEventListener, so a host activity that does not implement it fails
     * here with a ClassCastException naming it. A context that is not an Activity leaves listener
     * null.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof Activity) {
            final Activity activity = (Activity)context;
            try {
                listener = (HomeEventListener) activity;
            } catch (final ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnHomeEventListener");
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TelephonyCallback exists only from SDK S on, so older versions get a PhoneStateListener.
        // registerCallListener uses the same split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            callStateCallback =  new CallStateCallback(getContext());
        } else {
            phoneCallListener = new PhoneCallListener(getContext());
        }
        // onCreate runs before any page exists, so telephonyManager is ready when a call is
        // placed.
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Lets the device lock even while this window keeps the screen on.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        if (savedInstanceState != null) {
            commListPosition = savedInstanceState.getInt("pos_lv_comm",0);
            photoListPosition = savedInstanceState.getInt("pos_lv_photo",0);

        } else {
            commListPosition = 0;
            photoListPosition = 0;
        }
        // Handler built without a looper argument binds to the current thread's looper, which here
        // is the main thread.
        handler = new Handler();
        // The pager inside this layout is set up in onViewCreated.
        return inflater.inflate(R.layout.home_web_fragment, container, false);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        // Request code 1 is the one the call button passes when CALL_PHONE is missing. On grant,
        // the call the user asked for is placed with the same steps as in the button handler, and
        // a denial does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                registerCallListener();
                waitingForCall = true;
                final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + vigilPhone));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.HOME;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The host saves its state first, then the two list positions go into the bundle.
        listener.saveState();
        outState.putInt("pos_lv_comm",commListPosition);
        outState.putInt("pos_lv_photo",photoListPosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The pager receives the area button strip's id and the host as MainActivity; the cast
        // throws if the host is another class.
        viewPager = view.findViewById(R.id.viewpager2);
        viewPager.setChildId(R.id.homeAreaButtHSV);
        viewPager.setActivity((MainActivity) getActivity());
        pagerAdapter = new HomePagerAdapter();
        // Setting the adapter makes the pager instantiate its first pages, and with them
        // setupHomePage.
        viewPager.setAdapter(pagerAdapter);

        tabLayout = view.findViewById(R.id.sliding_tabs2);
        tabLayout.setViewPager(viewPager);
        HomePageChangeListener homePageChangeListener = new HomePageChangeListener();
        // On each page change this listener updates maintenanceState and the options menu.
        tabLayout.setOnPageChangeListener(homePageChangeListener);
    }

   // The container Activity must implement this interface so the frag can deliver messages
    public interface HomeEventListener {
        boolean isConnected();
        /**
         * A count above 0 shows the manage button on the home page.
         */
        int getPendingCount();
        void startCommand(String sendingData, int timeout, boolean checkParams, long autorepeatMsec, TimeoutProgressDialog.TimeoutListener timeoutListener);
        void navigate(Screen screen, Bundle bundle);
        void saveDevice(int index);
        void saveState();
        void showProgress(String text, int timeout, boolean send);
    }

    /**
     * Pager whose page count and contents depend on the current user. A user with armer 1 gets the
     * home page, plus the commands page if cmdEnabled is 1. Any other user, including none, gets
     * the home, commands, images, history and call pages. getCount, getPageTitle and
     * instantiateItem repeat the same test, so they must be changed together.
     */
    private class HomePagerAdapter  extends PagerAdapter {

        // removes the page view from the container
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            PanelConfig.User user = TaskFragment.deviceData.getCurrentUser();
            // For example, armer null or 0 gives 5 pages, armer 1 with cmdEnabled 1 gives 2, and
            // armer 1 with any other cmdEnabled gives 1.
            if ( user == null || user.armer == null || user.armer != 1){
                return 5;
            } else{

                if (user.cmdEnabled == 1){

                    return 2;
                }
                return 1;
            }

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page on each data set change
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            String title = "";
            PanelConfig.User user = TaskFragment.deviceData.getCurrentUser();
            if ( user == null || user.armer == null || user.armer != 1){

                switch (position){
                    case 0:
                        title = getString(R.string.barHome);
                        break;
                    case 1:
                        title = getString(R.string.barCommands);
                        break;
                    case 2:
                        title = getString(R.string.barImages);
                        break;
                    case 3:
                        title = getString(R.string.barHistory);
                        break;
                    case 4: {
                        // This title is upper-cased, unlike the others.
                        title = getString(R.string.security_company).toUpperCase();

                    }
                }
            }else{
                if (user.cmdEnabled == 1) {

                    switch (position) {
                        case 0:
                            title = getString(R.string.barHome);
                            break;
                        case 1:
                            title = getString(R.string.barCommands);
                            break;
                    }
                } else {
                    // With a single page the title is always the home title.
                    title = getString(R.string.barHome);
                }
            }
            return title;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            new StringBuilder().append("home instantiateItem position=").append(position);
            View rootView = null;
            // Each page is inflated and wired afresh, so the setup methods read the current
            // TaskFragment state every time a page is created.
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            PanelConfig.User user = TaskFragment.deviceData.getCurrentUser();
            if ( user == null || user.armer == null || user.armer != 1){

                switch (position) {
                    case 0:
                        rootView = inflater.inflate(R.layout.home_web_pager, container, false);
                        setupHomePage(rootView);
                        break;
                    case 1:
                        rootView = inflater.inflate(R.layout.outputs_web_pager, container, false);
                        setupCommandsPage(rootView);
                        break;
                    case 2:
                        rootView = inflater.inflate(R.layout.images_web_pager, container, false);
                        setupImagesPage(rootView);
                        break;
                    case 3:
                        rootView = inflater.inflate(R.layout.history_web_pager, container, false);
                        setupHistoryPage(rootView);
                        break;
                    case 4: {
                        // Building the call page calls setEnabled(false) on the pager.
                        viewPager.setEnabled(false);
                        rootView = inflater.inflate(R.layout.vigil_web_pager, container, false);
                        final TextView subname = (TextView)rootView.findViewById(R.id.rem_center_cancel_id);

                        final LinearLayout onDemandDate = rootView.findViewById(R.id.rem_center_ondemand_ll);

                        // The cancel text, the on-demand row and its divider are hidden on this
                        // page.
                        subname.setVisibility(View.GONE);
                        rootView.findViewById(R.id.rem_center_ondemand_div).setVisibility(View.GONE);
                        onDemandDate.setVisibility(View.GONE);
                        final String preferenceName = "device_data_" + TaskFragment.connectedDeviceId;
                        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
                        final TextView subnameView = (TextView) rootView.findViewById(R.id.rem_center_subname);
                        // load subname parameter
                        String subnameStr = sharedPreferences.getString("vigil_name", "-");
                        subnameView.setText(subnameStr);

                        final TextView subnumberView = (TextView)rootView.findViewById(R.id.rem_center_phone_sub);
                        // load subphone parameter
                        vigilPhone = sharedPreferences.getString("vigil_phone", "");
                        // An empty stored phone shows "-", but vigilPhone stays empty, and the
                        // call button checks it.
                        if (vigilPhone.length() == 0)
                            subnumberView.setText("-");
                        else
                            subnumberView.setText(vigilPhone);

                        final Button nameButton = (Button)rootView.findViewById(R.id.bEditName);
                        nameButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The edit dialogs update both the TextView and the preference, so
                                // the page shows the new value without being rebuilt.
                                showEditDialog(getString(R.string.titName),InputType.TYPE_CLASS_TEXT , subnameView, "vigil_name");
                            }
                        });

                        final Button numberButton = (Button)rootView.findViewById(R.id.bEditNumber);
                        numberButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showEditDialog(getString(R.string.titPhoneNumber), InputType.TYPE_CLASS_PHONE,subnumberView, "vigil_phone");
                            }
                        });

                        final ImageView callButton = (ImageView)rootView.findViewById(R.id.rem_center_call);

                        callButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dials only when a number is set. If CALL_PHONE is missing it is
                                // requested with code 1, and the call continues in
                                // onRequestPermissionsResult. ACTION_CALL places the call
                                // directly, without the dialer step that ACTION_DIAL would show.
                                if (vigilPhone.length() > 0) {
                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 1);
                                        return;
                                    }
                                    // The listener is registered and waitingForCall set before the
                                    // call starts, so the first off-hook state is caught.
                                    registerCallListener();
                                    waitingForCall = true;
                                    final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + vigilPhone));
                                    startActivity(intent);
                                } else {
                                    Toast toast = Toast.makeText(getContext(), R.string.sumPhoneNumber, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        });
                    }
                }

            }else{

                if (user.cmdEnabled == 1) {
                    switch(position){

                        case 0:
                            rootView = inflater.inflate(R.layout.home_web_pager, container, false);
                            setupHomePage(rootView);
                            break;
                        case 1:
                            rootView = inflater.inflate(R.layout.outputs_web_pager, container, false);
                            setupCommandsPage(rootView);
                            break;

                    }
                } else {
                    rootView = inflater.inflate(R.layout.home_web_pager, container, false);
                    setupHomePage(rootView);
                }
            }
            // A position with no matching case leaves rootView null; then nothing is added and
            // null is returned.
            if (rootView != null) {
                // The tag is the position minus 100; for example, page 2 is tagged -98.
                rootView.setTag(position - 100);
                container.addView(rootView);
            }
            return rootView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return object == view;
        }
    }

    /**
     * Call-state listener for SDKs before S, driving the fragment's waitingForCall and callActive
     * flags. It stops listening with LISTEN_NONE once the placed call returns to idle.
     */
    class PhoneCallListener extends PhoneStateListener {

        Context context;
        PhoneCallListener(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // An idle state while no call is active is ignored, so listening lasts until
                    // the placed call has gone off-hook and back to idle.
                    if (callActive) {
                        callActive = false;
                        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Only an off-hook state after this fragment started a call counts. An
                    // off-hook while not waiting leaves the flags as they are.
                    if (waitingForCall) {
                        waitingForCall = false;
                        callActive = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same state machine for SDK S and later. It unregisters the callback instead of calling
     * listen with LISTEN_NONE.
     */
    class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {

        Context context;
        CallStateCallback(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // As in PhoneCallListener, an idle state counts only after the placed call
                    // went off-hook.
                    if (callActive) {
                        callActive = false;
                        telephonyManager.unregisterTelephonyCallback(callStateCallback);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (waitingForCall) {
                        waitingForCall = false;
                        callActive = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reacts to the user changing pages in the home pager.
     */
    class HomePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            // maintenanceState is true only at position 5. invalidateOptionsMenu makes the
            // activity rebuild its options menu so the menu can follow that flag.
            TaskFragment.maintenanceState = position == 5 ? true : false;
            getActivity().invalidateOptionsMenu();
        }
    }
}
