/*
 * Shows a tabbed pager of per-device command buttons and turns a tapped button into an SMS text
 * that is handed to the messaging app. onCreateView loads the home, output and photo button lists
 * from per-device SharedPreferences JSON into the shared TaskFragment.settingsStore. onViewCreated
 * attaches SmsPagerAdapter, whose page builders wrap those same lists in list adapters. A tap
 * calls sendCommand, which formats a command from the device prefix, label and button data and
 * passes it to sendSms. Editing runs through static TaskFragment fields: retryCount holds the
 * target index, or -1 for a new button, the activity is asked to show an editor, and the public
 * save methods write the result back into the list and to storage.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.syvoria.common.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host must be an Activity implementing OnSmsActionListener, because onAttach casts it and
 * every edit or add request goes through that listener.
 */
public class ViewPagerHolder extends Fragment {

    /**
     * Public so other code can reach the pager; it is assigned only in onViewCreated, so it is
     * null before the view exists.
     */
    public ViewPager pager;
    /**
     * The hosting activity, cast in onAttach; used to open the add and edit screens.
     */
    private OnSmsActionListener listener;
    /**
     * Read in onCreateView from TaskFragment.logList; placed at the start of every command except
     * SIM.
     */
    private String deviceLabel;
    private SharedPreferences prefs;
    /**
     * Recipient for sendSms. It defaults to an empty string when none is stored, which gives an
     * "sms:" URI with no number.
     */
    private String phoneNumber;
    /**
     * Written before the label, followed by a colon, but only for the device models listed in
     * sendCommand.
     */
    private String devicePrefix;
    /**
     * Set to true by a list tap and reset to false at the start of sendCommand; other code reads
     * it through isItemSelected and setItemSelected.
     */
    private boolean itemSelected;
    private SmsPagerAdapter pagerAdapter;
    /**
     * Updated in the pager's onPageSelected and followed by an options-menu refresh. It is true
     * only while page 3 (the GSM page) is shown on the listed models.
     */
    public boolean gsmPageSelected;
    /**
     * Chooses which message format sendCommand builds.
     */
    public enum CommandType {HOME_SEND, OUT_SEND, SIM, PHOTO_REQ}
    /**
     * The three list adapters are created when their page is built and replaced each time the
     * pager rebuilds that page. They stay null until then, which is why the save methods check for
     * null.
     */
    private HomeAdapter homeAdapter;
    private OutAdapter outAdapter;
    private PhotoAdapter photoAdapter;


    /**
     * Builds its pages directly from views rather than fragments, so instantiateItem returns the
     * page view itself as the key object.
     */
    class SmsPagerAdapter extends PagerAdapter {
        /**
         * The page ViewPager last reported as primary; confirmDelete reads it to reach that page's
         * empty-list text.
         */
        private View currentView;

        @Override
        public int getCount() {
            // A "One" device has only the Home and Photo tabs; every other model gets Home,
            // Commands, Photo and GSM.
            if (TaskFragment.deviceModel.equals("One")) {
                return 2;
            }
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page cannot be inflated without a host activity, so no page is created while the
            // fragment is detached.
            Activity activity = getActivity();
            if (null == activity) {
                return null;
            }
            LayoutInflater inflater = activity.getLayoutInflater();
            // Stays null for a position outside the page count, and then nothing is added to the
            // container.
            View view = null;
            if (TaskFragment.deviceModel.equals("One")) {
                if (position == 0) view = createHomeView(container, inflater);
                else if (position == 1) view = createPhotoView(container, inflater);
            }
            else {
                if (position == 0) view = createHomeView(container, inflater);
                else if (position == 1) view = createOutputsView(container, inflater);
                else if (position == 2) view = createPhotoView(container, inflater);
                else if (position == 3) view = createGsmView(container, inflater);
            }

            // ViewPager expects instantiateItem to add the page to the container itself.
            if (view != null) container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returned the view itself as the key.
            return object == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager that every page is gone, so notifyDataSetChanged
            // destroys and re-inflates them all. That is how a page's empty-list text and adapter
            // are refreshed after a delete.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView done in instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Called by ViewPager whenever the shown page changes, so currentView follows the
            // user's swipes.
            currentView = (View) object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles follow the same model-dependent order as instantiateItem; an unknown
            // position gets an empty title.
            String s = "";
            if (TaskFragment.deviceModel.equals("One")) {
                if (position == 0) s = getString(R.string.barHome);
                else if (position == 1) s = getString(R.string.barPhoto);
            } else {
                if (position == 0) s = getString(R.string.barHome);
                else if (position == 1) s = getString(R.string.barCommands);
                else if (position == 2) s = getString(R.string.barPhoto);
                else if (position == 3) s = getString(R.string.barGsm);
            }
            return s;
        }

        View getCurrentView() {
            return currentView;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Contexts that are not activities are skipped, and listener then stays null.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                // Wrapping the cast gives a clearer failure message when the host does not
                // implement the interface.
                listener = (OnSmsActionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnHomeSmsEventListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initialize
        String name = "device_data_" + TaskFragment.connectedDeviceId;
        // Preferences are per device, keyed by TaskFragment.connectedDeviceId, so each device keeps its own
        // buttons and phone number.
        prefs = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
        // Button lists are reloaded from storage only on a fresh start; after a restore the lists
        // already in TaskFragment are kept as they are.
        if (savedInstanceState == null) {
            // Gson turns each stored JSON array into a Java array. Arrays.asList gives a
            // fixed-size list, so it is copied into an ArrayList; otherwise the later add and
            // remove calls in the save and delete paths would throw UnsupportedOperationException.
            if (prefs.contains("PhotoButtonArray")) {
                String json = prefs.getString("PhotoButtonArray", null);
                Detail[] array2 = new Gson().fromJson(json, Detail[].class);
                List<Detail> list2 = Arrays.asList(array2);
                TaskFragment.settingsStore.photoButtons = new ArrayList<>(list2);
            }
            if (prefs.contains("OutSmsButtonArray")) {
                String json = prefs.getString("OutSmsButtonArray", null);
                SearchCriteria[] array2 = new Gson().fromJson(json, SearchCriteria[].class);
                List<SearchCriteria> list2 = Arrays.asList(array2);
                TaskFragment.settingsStore.outButtons = new ArrayList<>(list2);
            }
            if (prefs.contains("HomeSmsButtonArray")) {
                String json = prefs.getString("HomeSmsButtonArray", null);
                HomeButton[] array2 = new Gson().fromJson(json, HomeButton[].class);
                List<HomeButton> list2 = Arrays.asList(array2);
                TaskFragment.settingsStore.homeButtons = new ArrayList<>(list2);
            }
        }
        //phone number
        phoneNumber = prefs.getString(getActivity().getString(R.string.keyPhoneNumber), "");
        //device prefix
        devicePrefix = TaskFragment.eventList.get(TaskFragment.connectedDeviceId);
        //device label
        deviceLabel = TaskFragment.logList.get(TaskFragment.connectedDeviceId);
        //no items selected
        itemSelected = false;

        // Only the pager container is inflated here; the list pages are inflated later by
        // SmsPagerAdapter.
        View view = inflater.inflate(R.layout.home_sms_fragment, container, false);
        return view;
    }

    /**
     * Called immediately after onCreateView
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        pager = (ViewPager) view.findViewById(R.id.viewpager_sms);
        // Creating the adapter here, after onCreateView, means the lists loaded there are already
        // in place when the first pages are built.
        pagerAdapter = new SmsPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);

        // Tabs sliding strip.
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs_sms);
        // setViewPager gives the tab strip its titles from getPageTitle.
        slidingTabLayout.setViewPager(pager);
        slidingTabLayout.setOnPageChangeListener(new TabPageListener());


        // Added to the pager directly, alongside the listener handed to the tab strip.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The "One" branch and any model not listed leave gsmPageSelected unchanged.
                if (TaskFragment.deviceModel.equals("One")) {
                } else if (TaskFragment.deviceModel.equals("Unica") || TaskFragment.deviceModel.equals("Dogma") || TaskFragment.deviceModel.equals("Icon") || TaskFragment.deviceModel.equals("Icon488") || TaskFragment.deviceModel.equals("SELENE") || TaskFragment.deviceModel.equals("VEGA/HUB")) {
                    gsmPageSelected = (position == 3 ? true : false);
                }
                // Refreshing the options menu lets the activity rebuild its menu for the newly
                // selected page.
                getActivity().supportInvalidateOptionsMenu();
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the shared TaskFragment state which screen is showing each time the fragment
        // returns to the foreground.
        TaskFragment.currentScreen = Screen.HOME_SMS;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Positive means edit and negative means delete. Both act on the row whose index the long
     * click stored in TaskFragment.retryCount.
     */
    private void showItemMenu(final SmsType action) {
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        switch (action) {
                            case HOME_SMS:
                                // TaskFragment.retryCount was set by the long click that opened
                                // this menu and selects the button to edit.
                                TaskFragment.videoMapper = TaskFragment.settingsStore.homeButtons.get(TaskFragment.retryCount);
                                listener.onAction(Screen.ADD_HOME_SMS_BUTTON, null);
                                break;
                            case PHOTO_SMS:
                                TaskFragment.cloudClient = TaskFragment.settingsStore.photoButtons.get(TaskFragment.retryCount);
                                listener.onAction(Screen.ADD_PHOTO_BUTTON, null);
                                break;
                            case OUT_SMS:
                                TaskFragment.alarmController = TaskFragment.settingsStore.outButtons.get(TaskFragment.retryCount);
                                listener.onAction(Screen.ADD_OUT_SMS_BUTTON, null);
                                break;
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        confirmDelete(action);
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = getString(R.string.deviceAction);
        builder.setMessage(message)
                .setPositiveButton(getString(R.string.deviceEdit), dialogListener)
                .setNegativeButton(getString(R.string.deviceDelete), dialogListener)
                .show();
    }

    /**
     * Deletion needs a second confirmation. Only the positive button changes anything, and
     * negative simply closes the dialog.
     */
    private void confirmDelete(final SmsType action) {

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        SharedPreferences.Editor editor = prefs.edit();
                        Gson jh = new Gson();
                        int size = 0;
                        switch (action) {
                            case HOME_SMS:
                                // Removal relies on TaskFragment.retryCount still pointing at the
                                // long-pressed row. The list is then written back to storage so
                                // the deletion survives a restart.
                                TaskFragment.settingsStore.homeButtons.remove(TaskFragment.retryCount);
                                // The size after removal decides below whether the empty-list text
                                // is shown.
                                size = TaskFragment.settingsStore.homeButtons.size();
                                editor.putString("HomeSmsButtonArray", jh.toJson(TaskFragment.settingsStore.homeButtons));
                                homeAdapter.notifyDataSetChanged();
                                break;
                            case PHOTO_SMS:
                                TaskFragment.settingsStore.photoButtons.remove(TaskFragment.retryCount);
                                size = TaskFragment.settingsStore.photoButtons.size();
                                editor.putString("PhotoButtonArray", jh.toJson(TaskFragment.settingsStore.photoButtons));
                                photoAdapter.notifyDataSetChanged();
                                break;
                            case OUT_SMS:
                                TaskFragment.settingsStore.outButtons.remove(TaskFragment.retryCount);
                                size = TaskFragment.settingsStore.outButtons.size();
                                editor.putString("OutSmsButtonArray", jh.toJson(TaskFragment.settingsStore.outButtons));
                                outAdapter.notifyDataSetChanged();
                                break;
                        }
                        // commit writes synchronously, so the shortened list is stored before the
                        // pager rebuilds its pages.
                        editor.commit();
                        // Because getItemPosition returns POSITION_NONE, this destroys and
                        // re-inflates all pages, and each builder then sets up a new adapter and
                        // empty-text state.
                        pagerAdapter.notifyDataSetChanged();
                        // Takes the empty-list text from the page view last marked primary and
                        // sets it from the size recorded above; size 0 shows it.
                        TextView empty = (TextView) pagerAdapter.getCurrentView().findViewById(android.R.id.empty);
                        if (size > 0) {
                            empty.setVisibility(View.GONE);
                        } else {
                            empty.setVisibility(View.VISIBLE);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        String message = getString(R.string.confirm_action_simple);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(getString(R.string.confirm_action_yes), dialogListener)
                .setNegativeButton(getString(R.string.confirm_action_no),dialogListener)
                .show();
    }

    /**
     * Builds the Home page. Tapping the empty-list text starts a new button, a tap on a row sends
     * that row's command, and a long press opens the edit/delete menu for it.
     */
    private View createHomeView(ViewGroup container, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.home_sms_pager, container, false);
        TextView emptyTextView = (TextView) view.findViewById(android.R.id.empty);

        // The empty-list text shows only when there are no home buttons.
        if (TaskFragment.settingsStore.homeButtons.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        emptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh object plus retryCount -1 tells saveHomeButton to append rather than
                // replace.
                TaskFragment.videoMapper = new HomeButton();
                TaskFragment.retryCount = -1;
                listener.onAction(Screen.ADD_HOME_SMS_BUTTON, null);
            }
        });

        // The adapter wraps the shared TaskFragment list itself, so changes made through TaskFragment
        // appear after notifyDataSetChanged.
        homeAdapter = new HomeAdapter(getActivity(), R.layout.output_list_item, TaskFragment.settingsStore.homeButtons);
        ListView listView = (ListView) view.findViewById(R.id.listViewHomeSms);
        listView.setAdapter(homeAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSelected = true;
                sendCommand(CommandType.HOME_SEND, position);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the row index for showItemMenu and the later save or delete; returning
                // true consumes the long press so no normal click follows.
                TaskFragment.retryCount = position;
                showItemMenu(SmsType.HOME_SMS);
                return true;
            }
        });
        return view;
    }

    /**
     * Same structure as createHomeView, but for photo buttons, with Detail objects staged in
     * TaskFragment.cloudClient.
     */
    private View createPhotoView(ViewGroup container, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.photo_sms_pager, container, false);

        TextView emptyTextView = (TextView) view.findViewById(android.R.id.empty);
        if (TaskFragment.settingsStore.photoButtons.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        emptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskFragment.cloudClient = new Detail();
                TaskFragment.retryCount = -1;
                listener.onAction(Screen.ADD_PHOTO_BUTTON, null);
            }
        });


        // Wraps the shared photo list itself, so later changes show after notifyDataSetChanged.
        photoAdapter = new PhotoAdapter(getActivity(), R.layout.output_list_item, TaskFragment.settingsStore.photoButtons);
        ListView listView = (ListView) view.findViewById(R.id.listViewPhotoSms);
        listView.setAdapter(photoAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSelected = true;
                sendCommand(CommandType.PHOTO_REQ, position);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TaskFragment.retryCount = position;
                showItemMenu(SmsType.PHOTO_SMS);
                return true;
            }
        });

        return view;
    }

    /**
     * Same structure as createHomeView, but for output buttons, with SearchCriteria objects staged
     * in TaskFragment.alarmController.
     */
    private View createOutputsView(ViewGroup container, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.outputs_sms_pager, container, false);

        TextView emptyTextView = (TextView) view.findViewById(android.R.id.empty);
        if (TaskFragment.settingsStore.outButtons.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        emptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskFragment.alarmController = new SearchCriteria();
                TaskFragment.retryCount = -1;
                listener.onAction(Screen.ADD_OUT_SMS_BUTTON, null);
            }
        });

        outAdapter = new OutAdapter(getActivity(), R.layout.output_list_item, TaskFragment.settingsStore.outButtons);
        ListView listView = (ListView) view.findViewById(R.id.listViewOutputSms);
        listView.setAdapter(outAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSelected = true;
                sendCommand(CommandType.OUT_SEND, position);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TaskFragment.retryCount = position;
                showItemMenu(SmsType.OUT_SMS);
                return true;
            }
        });

        return view;
    }

    /**
     * The GSM page has one fixed action: tapping smsGsmQuery sends the SIM query, and position is
     * not used.
     */
    private View createGsmView(ViewGroup container, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.gsm_sms_pager, container, false);
        TextView sim = (TextView) view.findViewById(R.id.smsGsmQuery);
        sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(CommandType.SIM, 0);
            }
        });
        return view;
    }

    /**
     * Builds the SMS text for one button and sends it; position indexes the list that matches
     * type. Example: model "Unica", prefix "P", label "Casa" and a home button "arm_perim" with
     * items [1, 3] give s = "P:Casa ", then "P:Casa per 1 3 ", and the trailing space is cut to
     * "P:Casa per 1 3".
     */
    private void sendCommand(CommandType type, int position) {

        itemSelected = false;
        // 144 is only the starting capacity; longer texts still grow the builder.
        StringBuilder sb = new StringBuilder(144);
        // these models expect the device prefix before the label
        String d = (TaskFragment.deviceModel.equals("Unica") || TaskFragment.deviceModel.equals("Dogma") || TaskFragment.deviceModel.equals("Icon") || TaskFragment.deviceModel.equals("Icon488") || TaskFragment.deviceModel.equals("SELENE") || TaskFragment.deviceModel.equals("VEGA/HUB")) ? (devicePrefix + ":") : "";
        // Because s always ends in a space, the builder is never empty for the three button types,
        // so the charAt check below is within range.
        String s = d + deviceLabel + " ";

        switch (type) {
            case SIM:
                // The SIM query is sent as is, without prefix or label.
                sb.append("INFO SIM");
                break;
            case HOME_SEND:
                sb.append(s);
                HomeButton homeButton = TaskFragment.settingsStore.homeButtons.get(position);
                // A detail value outside these four cases adds no action word, so the item numbers
                // follow the label directly.
                switch (homeButton.detail) {
                    case "disarm":
                        sb.append("dis ");
                        break;
                    case "arm_perim":
                        sb.append("per ");
                        break;
                    case "arm_all":
                        sb.append("tot ");
                        break;
                    case "area_query":
                        sb.append("? ");
                        break;
                }

                // Each id must print as a plain integer, or Integer.parseInt throws
                // NumberFormatException. The loop leaves one trailing space, which setLength
                // removes.
                if (homeButton.items.size() > 0) {
                    for (Object id : homeButton.items) {
                        sb.append(Integer.parseInt(id.toString()));
                        sb.append(" ");
                    }
                    sb.setLength(sb.length() - 1);
                }
                break;

            case OUT_SEND:
                sb.append(s);
                SearchCriteria outButton = TaskFragment.settingsStore.outButtons.get(position);
                switch (outButton.sortKey) {
                    case "out_on":
                        sb.append("on ");
                        break;
                    case "out_off":
                        sb.append("off ");
                        break;
                    case "out_query":
                        // A query already ends the text with "?", so the selected ids are skipped
                        // for it in the check below. Example: "P:Casa out ?".
                        sb.append("out ?");
                        break;
                }
                if (outButton.sortKey.equals("out_query")) {
                }
                else if (outButton.selectedIds.size() > 0) {
                    for (Object id : outButton.selectedIds) {
                        sb.append(Integer.parseInt(id.toString()));
                        sb.append(" ");
                    }
                    sb.setLength(sb.length() - 1);
                }
                break;
            case PHOTO_REQ:
                sb.append(s);
                // The button's name and detail are joined straight onto fixed words with no space
                // between. Example: name "1" and detail "2" give "P:Casa cam1 mail2".
                sb.append("cam");
                sb.append(TaskFragment.settingsStore.photoButtons.get(position).name);
                sb.append(" ");
                sb.append("mail");
                sb.append(TaskFragment.settingsStore.photoButtons.get(position).detail);
                break;
        }

        // Removes only one trailing slash or space; a second one before it would stay.
        char c = sb.charAt(sb.length() - 1);
        if (c == '/' || c == ' ') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sendSms(sb.toString());
    }

    private void sendSms(String msg) {
        // ACTION_VIEW on an sms: URI opens the default messaging app with the number and the
        // sms_body text filled in, so the user still presses send. Without an app that handles it,
        // startActivity throws ActivityNotFoundException.
        Uri smsUri = Uri.parse("sms:" + phoneNumber);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
        smsIntent.putExtra("sms_body", msg);
        startActivity(smsIntent);
    }

    /**
     * Given to the tab strip; its onPageSelected does nothing, and page-change handling is in the
     * listener added to the pager in onViewCreated.
     */
    private class TabPageListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
        }
    }

    public boolean isItemSelected() {
        return itemSelected;
    }

    public void setItemSelected(boolean itemSelected) {
        this.itemSelected = itemSelected;
    }


    /**
     * Writes the button staged in TaskFragment.videoMapper. retryCount -1 appends it, and any
     * other value replaces that index, so retryCount must still hold the index set by the long
     * click or the empty-list tap.
     */
    public void saveHomeButton() {
        if (TaskFragment.retryCount == -1) {
            TaskFragment.settingsStore.homeButtons.add(TaskFragment.videoMapper);
        } else {
            TaskFragment.settingsStore.homeButtons.set(TaskFragment.retryCount, TaskFragment.videoMapper);
        }
        String name = "device_data_" + TaskFragment.connectedDeviceId;
        // Preferences are fetched again for the current TaskFragment.connectedDeviceId, so the
        // list is stored under whichever device is connected now.
        prefs = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson jsonHelper = new Gson();
        editor.putString("HomeSmsButtonArray", jsonHelper.toJson(TaskFragment.settingsStore.homeButtons));
        editor.commit();
        // The adapter is null until the Home page has been built, and the list is still saved in
        // that case.
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same add-or-replace rule as saveHomeButton, applied to TaskFragment.alarmController and the
     * output list.
     */
    public void saveOutButton() {
        if (TaskFragment.retryCount == -1) {
            TaskFragment.settingsStore.outButtons.add(TaskFragment.alarmController);
        } else {
            TaskFragment.settingsStore.outButtons.set(TaskFragment.retryCount, TaskFragment.alarmController);
        }
        String name = "device_data_" + TaskFragment.connectedDeviceId;
        prefs = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson jsonHelper = new Gson();
        editor.putString("OutSmsButtonArray", jsonHelper.toJson(TaskFragment.settingsStore.outButtons));
        editor.commit();
        if (outAdapter != null) {
            outAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same add-or-replace rule as saveHomeButton, applied to TaskFragment.cloudClient and the
     * photo list.
     */
    public void savePhotoButton() {
        if (TaskFragment.retryCount == -1) {
            TaskFragment.settingsStore.photoButtons.add(TaskFragment.cloudClient);
        } else {
            TaskFragment.settingsStore.photoButtons.set(TaskFragment.retryCount, TaskFragment.cloudClient);
        }
        String name = "device_data_" + TaskFragment.connectedDeviceId;
        prefs = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson jsonHelper = new Gson();
        editor.putString("PhotoButtonArray", jsonHelper.toJson(TaskFragment.settingsStore.photoButtons));
        editor.commit();
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host activity; the fragment passes the Screen to show, always with null
     * arguments here.
     */
    public interface OnSmsActionListener {
        void onAction(Screen screen, Bundle arguments);
    }

    /**
     * Shows each home button as an icon picked from its detail value plus its label, reading the
     * shared list it was given.
     */
    private class HomeAdapter extends ArrayAdapter {
        Context context;
        int layoutRes;
        /**
         * The same list object that TaskFragment.settingsStore holds, so getCount and getView see
         * changes made there directly.
         */
        ArrayList items ;
        HomeHolder holder;

        HomeAdapter(Context context, int layoutRes, ArrayList items) {
            super(context, layoutRes, items);
            this.layoutRes = layoutRes;
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // Counts straight from the shared list instead of relying on ArrayAdapter's own count.
            return items.size();
        }

        /**
         * Holds a row's views so recycled rows skip the findViewById lookups.
         */
        class HomeHolder
        {
            ImageView icon;
            TextView label;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                // Casting the context to Activity means this adapter must be built with an
                // activity, as createHomeView does through getActivity().
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutRes, parent, false);
                holder = new HomeHolder();
                holder.icon = (ImageView) row.findViewById(R.id.out_image_view);
                holder.label = (TextView) row.findViewById(R.id.out_text_view);
                // The holder is stored on the row, so when the row comes back as convertView the
                // branch below reuses it.
                row.setTag(holder);
            } else {
                holder = (HomeHolder) row.getTag();
            }
            String detail = ((HomeButton)items.get(position)).detail;
            switch (detail) {
                case "disarm":
                    holder.icon.setImageResource(R.drawable.ic_disins_ab);
                    break;
                case "arm_perim":
                    holder.icon.setImageResource(R.drawable.ic_ins_perim_ab);                    break;
                case "arm_all":
                    holder.icon.setImageResource(R.drawable.ic_ins_ab);
                    break;
                case "area_query":
                    holder.icon.setImageResource(R.drawable.ic_ins_unk);
                    break;
            }

            holder.label.setText(((HomeButton)items.get(position)).label);
            return row;
        }
    }

    /**
     * Shows each output button as an icon chosen by its sortKey and labelled with its filterText.
     */
    private class OutAdapter extends ArrayAdapter {
        Context context;
        int layoutRes;
        ArrayList items ;
        OutHolder holder;

        OutAdapter(Context context, int layoutRes, ArrayList items) {
            super(context, layoutRes, items);
            this.layoutRes = layoutRes;
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        class OutHolder
        {
            ImageView icon;
            TextView label;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutRes, parent, false);
                holder = new OutHolder();
                holder.icon = (ImageView) row.findViewById(R.id.out_image_view);
                holder.label = (TextView) row.findViewById(R.id.out_text_view);
                row.setTag(holder);
            } else {
                holder = (OutHolder) row.getTag();
            }
            // sortKey holds the same action values sendCommand turns into "on", "off" or "out ?".
            String detail = ((SearchCriteria)items.get(position)).sortKey;
            switch (detail) {
                case "out_on":
                    holder.icon.setImageResource(R.drawable.ic_lampa_accesa);
                    break;
                case "out_off":
                    holder.icon.setImageResource(R.drawable.ic_lampa_spenta);
                    break;
                case "out_query":
                    holder.icon.setImageResource(R.drawable.ic_lampa_unk);
                    break;
            }

            holder.label.setText(((SearchCriteria)items.get(position)).filterText);
            return row;
        }
    }

    /**
     * Shows each photo button with the same fixed icon, labelled with its code field.
     */
    private class PhotoAdapter extends ArrayAdapter {
        Context context;
        int layoutRes;
        ArrayList items ;
        PhotoHolder holder;

        PhotoAdapter(Context context, int layoutRes, ArrayList items) {
            super(context, layoutRes, items);
            this.layoutRes = layoutRes;
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        class PhotoHolder
        {
            ImageView icon;
            TextView label;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutRes, parent, false);
                holder = new PhotoHolder();
                holder.icon = (ImageView) row.findViewById(R.id.out_image_view);
                holder.label = (TextView) row.findViewById(R.id.out_text_view);
                row.setTag(holder);
            } else {
                holder = (PhotoHolder) row.getTag();
            }
            // Every row gets the same icon, so recycled rows need no per-item icon choice.
            holder.icon.setImageResource(R.drawable.ic_foto);
            holder.label.setText(((Detail)items.get(position)).code);
            return row;
        }
    }


}
