/*
 * Shows and edits the settings of one panel event, chosen by the index passed in the "curr_event"
 * argument. Once the view is inflated, bindEventDetails reads that event from the shared
 * TaskFragment.deviceData, shows only the rows whose event field is set, and fills each row with
 * the current value. Each user edit builds a SystemConfig holding a single EventConfig with the
 * event's index and just the changed field, and hands it to Connect.createAndSendJson. The static
 * helpers build parallel name and key lists for sirens and notification categories, so a position
 * picked in a list maps back to the value stored in the event. The host activity must implement
 * OnEventDetailEventListener, which is told to reload the event on every bind.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvoria.common.CheckBoxCustomView;
import com.syvoria.common.EditTextCustomView;
import com.syvoria.common.MultiSelectCustomView;
import com.syvoria.common.SingleSelectCustomView;
import com.syvoria.common.TextViewToMultipleSelection;
import com.syvoria.proto.PanelConfig;
import com.syvoria.proto.SystemConfig;
import com.syvoria.proto.SystemConfig.EventConfig;

import java.util.ArrayList;
import java.util.List;

public class EventDetailFragment extends Fragment {

    /**
     * Holds the options for the notification category row. names and values are parallel lists of
     * equal length and order, and selectedIndex points into both: the row displays names and sends
     * values.
     */
    static final class CategoryOptions {
        List names;
        List values;
        int selectedIndex;
        public CategoryOptions(List names, List values, int selectedIndex) {
            this.names = names;
            this.values = values;
            this.selectedIndex = selectedIndex;
        }
    }

    private EventDetailFragment.OnEventDetailEventListener listener;
    /**
     * Stays -1 until onCreate reads the argument. bindEventDetails passes it to getEventFromIndex,
     * so the arguments must be set before the view is created.
     */
    public int eventIndex = -1;

    /**
     * Builds display names in exactly the same order and under the same conditions as
     * getSirenKeys, so name i labels key i. A change to one method must be mirrored in the other,
     * or picked sirens will map to the wrong keys.
     */
    public static ArrayList getSirenNames(Context ctx) {
        ArrayList sirenNames = new ArrayList();

        sirenNames.add(ctx.getString(R.string.sirWired));
        if (TaskFragment.deviceData.model.equals("DG432") == false) {
            sirenNames.add(ctx.getString(R.string.sirRing));
        }
        for (PanelConfig.RfDevice rfDev : TaskFragment.deviceData.rfDev) {
            if (rfDev.type.equals("SIR")){
                sirenNames.add(rfDev.desc);
            }
        }

        return sirenNames;
    }

    /**
     * Builds the keys stored in an event's sirens list: "wired" first, then "ring" unless the
     * model is "DG432", then "rs" plus sirPos for each RF device of type "SIR", in rfDev order.
     * For example, a non-DG432 panel with SIR devices at sirPos 1 and 3 gives [wired, ring, rs1,
     * rs3].
     */
    public static ArrayList getSirenKeys() {
        ArrayList sirenKeys = new ArrayList();

        sirenKeys.add("wired");
        if (TaskFragment.deviceData.model.equals("DG432") == false) {
            sirenKeys.add("ring");
        }
        for (PanelConfig.RfDevice rfDev : TaskFragment.deviceData.rfDev) {
            if (rfDev.type.equals("SIR")){
                sirenKeys.add("rs" + rfDev.sirPos);
            }
        }

        return sirenKeys;
    }

    /**
     * Walks the static app event values in order and copies each one with its display name, except
     * the "default" entry. That entry is replaced by the event's own defaultCat and its display
     * name, or dropped when defaultCat is "none". The names and values arrays are read by the same
     * index, so they must line up in length and order.
     */
    static CategoryOptions buildCategoryOptions (PanelConfig.Event event, Context ctx){
        String[] defaultCatValues = PanelConfig.VALUES_NOTIFICATION_APP_DEFAULT_CAT_EVENTS;
        String[] defaultCatNames = ctx.getResources().getStringArray(R.array.eventDefaultCatNames);
        String[] appEventValues = PanelConfig.VALUES_NOTIFICATION_APP_EVENTS;
        String[] appEventNames = ctx.getResources().getStringArray(R.array.eventNotificationAppNames);

        List names = new ArrayList();
        List values = new ArrayList();
        for (int i = 0; i < appEventValues.length; i++) {
            String appEventValue = appEventValues[i];
            String appEventName = appEventNames[i];

            // For example, with defaultCat "none" the list loses one entry. With any other
            // defaultCat, that value takes the slot "default" had, so the list keeps the static
            // array's length.
            if (appEventValue.equals("default")) {
                if (event.defaultCat.equals("none") == false) {
                    // If no display name is found below, the raw value is used as its name, so
                    // names and values keep the same length.
                    values.add(event.defaultCat);
                    String defaultCatName = event.defaultCat;
                    // Looks up the display name by position in the default category arrays. The
                    // first match wins.
                    for (int k = 0; k < defaultCatValues.length; k++){
                        String deafultCatValue = defaultCatValues[k];
                        if (event.defaultCat.equals(deafultCatValue)){
                            defaultCatName = defaultCatNames[k];
                            break;
                        }
                    }
                    names.add(defaultCatName);
                }
            } else {
                values.add(appEventValue);
                names.add(appEventName);
            }
        }

        // If notifCat matches nothing, idx stays 0 and the first option is shown as selected.
        int idx = 0;
        // With "default" dropped, every later position in values has shifted down by one, so the
        // search runs over values itself.
        if (event.defaultCat.equals("none")){
            for (int i = 0; i < values.size(); i++) {
                if (event.notifCat.equals(values.get(i))){
                    idx = i;
                    break;
                }
            }
        } else {
            // Here values has one entry per static app event, at the same position, with "default"
            // replaced in place. A position in the static array is therefore also a position in
            // values, and a notifCat of "default" selects the event's own defaultCat entry.
            for (int i = 0; i < PanelConfig.VALUES_NOTIFICATION_APP_EVENTS.length; i++) {
                if (event.notifCat.equals(PanelConfig.VALUES_NOTIFICATION_APP_EVENTS[i])){
                    idx = i;
                    break;
                }
            }
        }

        return new CategoryOptions(names, values, idx);
    }

    /**
     * Turns siren keys into a comma-separated list of display names, using the same wording as
     * getSirenNames. A null or empty list gives "-".
     */
    public static String describeSirens (ArrayList sirens, Context context) {
        String desc = "";

        if (sirens != null && sirens.size() > 0) {
            for (Object obj : sirens) {
                String sir = (String)obj;
                if (sir.equals("wired")){
                    desc += context.getString(R.string.sirWired) + ", ";
                } else if (sir.equals("ring")){
                    desc += context.getString(R.string.sirRing) + ", ";
                } else {
                    // A key that matches no RF siren adds nothing. A key that matches several
                    // devices adds each of their descriptions.
                    for (PanelConfig.RfDevice rfDev : TaskFragment.deviceData.rfDev) {
                        if (rfDev.type.equals("SIR")){
                            if (("rs" + rfDev.sirPos).equals(sir)) {
                                desc += rfDev.desc + ", ";
                            }
                        }
                    }
                }
            }
            // Removes the trailing ", ". If no key matched at all, desc is still empty here, and
            // "-" is used instead.
            desc = desc.isEmpty() ? "-" : desc.substring(0, desc.length() - 2);
        } else {
            desc = "-";
        }

        return desc;
    }

    /**
     * Fills every row of the detail layout from the current event and attaches a listener that
     * sends each edit. The row views come from view when it is given; when it is null they are
     * looked up in the activity's decor view. The method can run again on an existing view, which
     * is why every row sets its visibility both ways and resets its listeners.
     */
    public void bindEventDetails(View view){

        // A fragment that is not added has no activity or context to read resources or send
        // through, so nothing is bound.
        if (this.isAdded() == false) {
            return;
        }

        if (view == null) {
            if (getActivity() == null){
                return;
            }
            view = getActivity().getWindow().getDecorView();
        }

        // The event is read once and captured by every listener below. The toggles derive their
        // new value from these captured fields, so they reflect the state at bind time until the
        // next bind.
        final PanelConfig.Event event = TaskFragment.deviceData.getEventFromIndex(eventIndex);

        // listener is assigned in onAttach when the context is an Activity.
        listener.reloadEvent();

        // Name edit (only for programmable events)
        LinearLayout keyNameSectionView = (LinearLayout)view.findViewById(R.id.llKeyEventNameSection);
        // Only events on the EVENT_PROG page show the name editor.
        if (event.page == PanelConfig.EventGroup.EVENT_PROG.getNumVal()) {
            TextView tvName = (TextView)view.findViewById(R.id.tvHeaderEventName);
            tvName.setText("???baronti mandare???");
            keyNameSectionView.setVisibility(View.VISIBLE);
            EditTextCustomView nameField = (EditTextCustomView)view.findViewById(R.id.llEventName);
            nameField.setSubTitle(event.desc);
            // Every reported text change sends the new desc at once, as a config update that holds
            // only this event's index and name.
            nameField.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
                @Override
                public void onTextChanged(String text) {

                    // Change name
                    EventConfig newEvent = new EventConfig();
                    newEvent.index = event.index;
                    newEvent.desc = text;

                    // New config
                    SystemConfig newConfig = new SystemConfig();
                    newConfig.events = new ArrayList();
                    newConfig.events.add(newEvent);

                    // Call server
                    MainActivity mainActivity = (MainActivity)getActivity();
                    Connect.createAndSendJson(newConfig, mainActivity, true);
                }
            });
        } else {
            keyNameSectionView.setVisibility(View.GONE);
        }

        // Call destinations
        final MultiSelectCustomView rlCallDest = (MultiSelectCustomView)view.findViewById(R.id.rlCallDest);
        // A null calls list means the event has no call destination setting, so the row is hidden.
        if (event.calls != null) {
            rlCallDest.setVisibility(View.VISIBLE);
            rlCallDest.setOnIntegerSelectionListener(new MultiSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(ArrayList values) {

                    // Change call destinations
                    EventConfig newEvent = new EventConfig();
                    newEvent.index = event.index;
                    newEvent.calls = values;

                    // New config
                    SystemConfig newConfig = new SystemConfig();
                    newConfig.events = new ArrayList();
                    newConfig.events.add(newEvent);

                    // Call server
                    MainActivity mainActivity = (MainActivity)getActivity();
                    Connect.createAndSendJson(newConfig, mainActivity, true);
                }
            });

            // Set the selected recipients
            String desc;
            if (event.calls.size() > 0) {
                desc = "";
                // Resolves each recipient index to its name and joins the names with ", ", then
                // removes the trailing separator. For example, calls [0, 2] for recipients A, B, C
                // gives "A, C".
                for (int destIdx : event.calls) {
                    desc += TaskFragment.deviceData.getRecipientFromIndex(destIdx).name + ", ";
                }
                desc = desc.substring(0, desc.length() - 2);
            } else {
                desc = "-";
            }
            rlCallDest.setText(desc);

            // Set recipients list
            rlCallDest.setMultiSelectList(TextViewToMultipleSelection.buildItemsWithIndex(TaskFragment.deviceData.phone, event.calls));
        } else {
            rlCallDest.setVisibility(View.GONE);
        }

        // Call on restore
        CheckBoxCustomView llCallSendRestore = (CheckBoxCustomView) view.findViewById(R.id.llCallSendRestore);
        if (event.callOnRestore != null) {
            // Clearing the listener before setChecked keeps a rebind from firing the listener left
            // over from the previous bind. Every checkbox below follows the same pattern.
            llCallSendRestore.setOnCheckedChangeListener(null);
            llCallSendRestore.setChecked(event.callOnRestore == 1);
            llCallSendRestore.setVisibility(View.VISIBLE);

            llCallSendRestore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                    // isPressed filters out programmatic setChecked calls, so only a user touch
                    // sends a change.
                    if (button.isPressed()) {
                        // Toggle call on restore
                        EventConfig newEvent = new EventConfig();
                        newEvent.index = event.index;
                        // The new value comes from the bound event, not from isChecked. A stored 1
                        // sends 0, and any other value sends 1.
                        newEvent.callOnRestore = event.callOnRestore == 1 ? 0 : 1;

                        // New config
                        SystemConfig newConfig = new SystemConfig();
                        newConfig.events = new ArrayList();
                        newConfig.events.add(newEvent);

                        // Call server
                        MainActivity mainActivity = (MainActivity) getActivity();
                        Connect.createAndSendJson(newConfig, mainActivity, true);
                    }
                }
            });

        } else {
            llCallSendRestore.setVisibility(View.GONE);
        }

        // CMS communication enabled
        CheckBoxCustomView rlCMSCommEnabled = (CheckBoxCustomView) view.findViewById(R.id.llCMSCommEnabled);
        if (event.survEn != null) {
            rlCMSCommEnabled.setOnCheckedChangeListener(null);
            rlCMSCommEnabled.setChecked(event.survEn == 1);
            rlCMSCommEnabled.setVisibility(View.VISIBLE);

            rlCMSCommEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                    if (button.isPressed()) {
                        // Toggle CMS communication
                        EventConfig newEvent = new EventConfig();
                        newEvent.index = event.index;
                        newEvent.survEn = event.survEn == 1 ? 0 : 1;

                        // New config
                        SystemConfig newConfig = new SystemConfig();
                        newConfig.events = new ArrayList();
                        newConfig.events.add(newEvent);

                        // Call server
                        MainActivity mainActivity = (MainActivity) getActivity();
                        Connect.createAndSendJson(newConfig, mainActivity, true);
                    }
                }
            });

        } else {
            rlCMSCommEnabled.setVisibility(View.GONE);
        }

        // CMS communication code CID
        final EditTextCustomView rlCMSCommCID = (EditTextCustomView) view.findViewById(R.id.llCMSCommCID);
        // Unlike the other rows, this one has no null check and is never hidden, so it always
        // shows survCode.
        rlCMSCommCID.setSubTitle(event.survCode);
        rlCMSCommCID.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {

                // Change communication code
                EventConfig newEvent = new EventConfig();
                newEvent.index = event.index;
                newEvent.survCode = text;

                // New config
                SystemConfig newConfig = new SystemConfig();
                newConfig.events = new ArrayList();
                newConfig.events.add(newEvent);

                // Call server
                MainActivity mainActivity = (MainActivity)getActivity();
                Connect.createAndSendJson(newConfig, mainActivity, true);
            }
        });

        // CMS communication code send on restore
        final CheckBoxCustomView rlCMSCommRestore = (CheckBoxCustomView) view.findViewById(R.id.llCMSCommRestore);
        if (event.survOnRestore != null) {
            rlCMSCommRestore.setOnCheckedChangeListener(null);
            rlCMSCommRestore.setChecked(event.survOnRestore == 1);
            rlCMSCommRestore.setVisibility(View.VISIBLE);

            rlCMSCommRestore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                    if (button.isPressed()) {

                        // Toggle communication code on restore
                        EventConfig newEvent = new EventConfig();
                        newEvent.index = event.index;
                        newEvent.survOnRestore = event.survOnRestore == 1 ? 0 : 1;

                        // New config
                        SystemConfig newConfig = new SystemConfig();
                        newConfig.events = new ArrayList();
                        newConfig.events.add(newEvent);

                        // Call server
                        MainActivity mainActivity = (MainActivity)getActivity();
                        Connect.createAndSendJson(newConfig, mainActivity, true);
                    }
                }
            });

        } else {
            rlCMSCommRestore.setVisibility(View.GONE);
        }

        // buildCategoryOptions dereferences defaultCat, so it runs only for an event that has one
        // (the row is hidden otherwise).
        CategoryOptions categories = event.defaultCat != null ? buildCategoryOptions(event, getContext()) : null;

        // Application notification category
        final SingleSelectCustomView rlAppNotificationsCat = (SingleSelectCustomView)view.findViewById(R.id.rlAppNotificationsCat);
        if (event.defaultCat != null) {
            rlAppNotificationsCat.setVisibility(View.VISIBLE);
            // Shows the name of the current category at selectedIndex, computed by
            // buildCategoryOptions.
            rlAppNotificationsCat.setText((String)categories.names.get(categories.selectedIndex));
            rlAppNotificationsCat.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(int value) {

                    // Change notification category
                    EventConfig newEvent = new EventConfig();
                    newEvent.index = event.index;
                    // A choice that equals the event's defaultCat is stored as the literal
                    // "default", not as the raw value. Any other choice is stored as its value.
                    // For example, if defaultCat is X, picking X sends "default".
                    newEvent.notifCat = ((String)categories.values.get(value)).equals(event.defaultCat) ? "default" : (String)categories.values.get(value);

                    // New config
                    SystemConfig newConfig = new SystemConfig();
                    newConfig.events = new ArrayList();
                    newConfig.events.add(newEvent);

                    // Call server
                    MainActivity mainActivity = (MainActivity)getActivity();
                    Connect.createAndSendJson(newConfig, mainActivity, true);
                }
            });

            // Set options
            String[] arr = new String[]{};
            // toArray with an empty array returns a new String array sized to names. The position
            // chosen in it is passed to onSelected, where it indexes values.
            rlAppNotificationsCat.setOptions(categories.selectedIndex, (String[])(categories.names.toArray(arr)));
        } else {
            rlAppNotificationsCat.setVisibility(View.GONE);
        }

        // Alarm ringtone
        final CheckBoxCustomView rlAlarmRingtone = (CheckBoxCustomView) view.findViewById(R.id.llAlarmRingtone);
        if (event.notifAlarm != null) {
            rlAlarmRingtone.setOnCheckedChangeListener(null);
            rlAlarmRingtone.setChecked(event.notifAlarm == 1);
            rlAlarmRingtone.setVisibility(View.VISIBLE);

            rlAlarmRingtone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                    if (button.isPressed()) {
                        // Change alarm ringtone
                        EventConfig newEvent = new EventConfig();
                        newEvent.index = event.index;
                        newEvent.notifAlarm = event.notifAlarm == 1 ? 0 : 1;

                        // New config
                        SystemConfig newConfig = new SystemConfig();
                        newConfig.events = new ArrayList();
                        newConfig.events.add(newEvent);

                        // Call server
                        MainActivity mainActivity = (MainActivity) getActivity();
                        Connect.createAndSendJson(newConfig, mainActivity, true);
                    }
                }
            });

        } else {
            rlAlarmRingtone.setVisibility(View.GONE);
        }

        // Notification send after restore
        CheckBoxCustomView rlNotifAppRestore = (CheckBoxCustomView)view.findViewById(R.id.llNotifAppRestore);
        if (event.notifOnRestore != null) {
            rlNotifAppRestore.setOnCheckedChangeListener(null);
            rlNotifAppRestore.setChecked(event.notifOnRestore == 1);
            rlNotifAppRestore.setVisibility(View.VISIBLE);

            rlNotifAppRestore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                    if (button.isPressed()) {
                        // Toggle notification on restore
                        EventConfig newEvent = new EventConfig();
                        newEvent.index = event.index;
                        newEvent.notifOnRestore = event.notifOnRestore == 1 ? 0 : 1;

                        // New config
                        SystemConfig newConfig = new SystemConfig();
                        newConfig.events = new ArrayList();
                        newConfig.events.add(newEvent);

                        // Call server
                        MainActivity mainActivity = (MainActivity) getActivity();
                        Connect.createAndSendJson(newConfig, mainActivity, true);
                    }
                }
            });

        } else {
            rlNotifAppRestore.setVisibility(View.GONE);
        }

        // Local reports
        LinearLayout llLocalReports = (LinearLayout)view.findViewById(R.id.llLocalReports);
        // The local reports block is shown when either of its child rows, sirens or stop
        // communication, has data.
        if (event.stopCom != null || event.sirens != null) {
            llLocalReports.setVisibility(View.VISIBLE);
        } else {
            llLocalReports.setVisibility(View.GONE);
        }

        // Local reports - sirens
        final MultiSelectCustomView rlLocalReportsSirens = (MultiSelectCustomView)view.findViewById(R.id.rlLocalReportsSirens);
        if (event.sirens != null) {
            rlLocalReportsSirens.setVisibility(View.VISIBLE);
            // Keys are computed once per bind and captured by the listener. A picked position is
            // translated through this list, so the siren set must not change between binding and
            // selection without a rebind.
            final ArrayList sirenKeys = getSirenKeys();
            rlLocalReportsSirens.setOnIntegerSelectionListener(new MultiSelectCustomView.SelectionListener() {
                @Override
                public void onSelected(ArrayList values) {

                    // Change sirens
                    EventConfig newEvent = new EventConfig();
                    newEvent.index = event.index;
                    newEvent.sirens = new ArrayList();
                    for (Object obj : values) {
                        // Converts each picked position back to its key. In the getSirenKeys
                        // example, position 2 becomes "rs1".
                        int sirIdx = (int)obj;
                        newEvent.sirens.add((String) sirenKeys.get(sirIdx));
                    }

                    // New config
                    SystemConfig newConfig = new SystemConfig();
                    newConfig.events = new ArrayList();
                    newConfig.events.add(newEvent);

                    // Call server
                    MainActivity mainActivity = (MainActivity)getActivity();
                    Connect.createAndSendJson(newConfig, mainActivity, true);
                }
            });

            String description = describeSirens(event.sirens, getContext());
            ArrayList names = getSirenNames(getContext());
            rlLocalReportsSirens.setText(description);
            // names and sirenKeys come from the same ordering rules, so each displayed name pairs
            // with its key. event.sirens gives the current selection.
            rlLocalReportsSirens.setMultiSelectList(TextViewToMultipleSelection.buildItemsFromLists(names, sirenKeys, event.sirens));

        } else {
            rlLocalReportsSirens.setVisibility(View.GONE);
        }

        // Delete communication
        CheckBoxCustomView rlDeleteComm = (CheckBoxCustomView) view.findViewById(R.id.llDeleteComm);
        if (event.stopCom != null) {

            rlDeleteComm.setOnCheckedChangeListener(null);
            rlDeleteComm.setChecked(event.stopCom == 1);
            rlDeleteComm.setVisibility(View.VISIBLE);

            rlDeleteComm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                    if (button.isPressed()) {
                        // Toggle stop communication
                        EventConfig newEvent = new EventConfig();
                        newEvent.index = event.index;
                        // The same toggle rule applies: a stored 1 sends 0, and any other value
                        // sends 1.
                        newEvent.stopCom = event.stopCom == 1 ? 0 : 1;

                        // New config
                        SystemConfig newConfig = new SystemConfig();
                        newConfig.events = new ArrayList();
                        newConfig.events.add(newEvent);

                        // Call server
                        MainActivity mainActivity = (MainActivity) getActivity();
                        Connect.createAndSendJson(newConfig, mainActivity, true);
                    }
                }
            });

        } else {
            rlDeleteComm.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener is only assigned for an Activity context. An activity that does not implement
        // the interface fails at attach time with a descriptive ClassCastException.
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            try {
                listener = (EventDetailFragment.OnEventDetailEventListener)a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement OnEventDetailEventListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the arguments:
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent, so -1 is kept only when there are no
            // arguments at all.
            this.eventIndex = args.getInt("curr_event");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.event_detail_fragment, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen in the shared TaskFragment.currentScreen each time the fragment
        // resumes.
        TaskFragment.currentScreen = Screen.PANEL_EVENT_DETAIL;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds right after inflation, so the rows are filled before they are first shown.
        bindEventDetails(view);
    }

    /**
     * Must be implemented by the host activity. reloadEvent is called at the start of every
     * bindEventDetails.
     */
    public interface OnEventDetailEventListener {
        void reloadEvent();
    }
}
