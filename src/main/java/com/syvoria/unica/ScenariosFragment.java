/*
 * Shows the panel's scenarios from TaskFragment.deviceData.scenarios as a list and lets the user
 * start or stop them. A tap on an idle scenario sends command 678 with "0" and "start"; a tap on a
 * running one first asks for confirmation, then sends 678 with "1" and "abort". Each row stores
 * its scenario index as the tag of its text view, and updateStatus and updateDuration use that tag
 * to find the visible row to refresh when the panel reports changes. Rows also hold bookmark and
 * alert checkboxes whose state is read from and written to MainActivity.pagerFragment.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.common.ReverseChronometer;
import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;
import java.util.Calendar;

public class ScenariosFragment extends ListFragment {
    private OnScenariosListListener listener;

    ScenarioAdapter scenarioAdapter;

    /**
     * Static so it can be called with any MainActivity; only the positive button acts, showing the
     * activity's progress indicator and then sending the abort for the given index, while the
     * negative button just closes the dialog.
     */
    static void showStopConfirm(MainActivity activity, final int index, String title) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        activity.showDefaultProgress();
                        TaskFragment.connection.sendMessageToPanel(678,String.valueOf(index),String.valueOf(1), index, "abort");
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);

        // The title is the caller's text, the scenario description when called from openScenario,
        // and the message is a fixed string resource.
        builder.setMessage(activity.getString(R.string.titleStopScenariConfirm)).setPositiveButton(activity.getString(R.string.confirm_action_yes), dialogClickListener)
                .setNegativeButton(activity.getString(R.string.confirm_action_no), dialogClickListener)
                .show();

    }

    /**
     * Starts the row's countdown from the time left, not from the full duration; duration,
     * startTime and the current time are all in seconds.
     */
    private void updateDurationView(ReverseChronometer count_text_view, PanelConfig.Scenario scenario) {
        String tmpSt;

        tmpSt = "setDurataScenarioView: durata="+ scenario.duration;
        long currentTime = Calendar.getInstance().getTimeInMillis()/1000;

        // Remaining seconds are duration minus the time since startTime, floored at 0: duration
        // 300 started 120 s ago gives 180, and started 400 s ago gives 0.
        long residuo= Math.max(0L,scenario.duration-(currentTime - (long) scenario.startTime));

        // The chronometer is reset before the new duration and display settings are applied, and
        // run is called only after all of them are set.
        count_text_view.reset();

        tmpSt = "setDurataScenarioView: residuo="+ residuo;;

        count_text_view.setOverallDuration(residuo);
        count_text_view.setExtendedFormat(false);
        count_text_view.setWarningDuration(0L);
        count_text_view.setTextColor((int)0xffffffff);
        count_text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        count_text_view.run();
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        // Taps are ignored while the host reports the list as disabled.
        if (listener.isListEnabled()) {
            openScenario((MainActivity) getActivity(), v, position, parent, TaskFragment.deviceData.scenarios);
        }
    }

    public void openScenario(MainActivity activity, View v, int position, ListView parent, ArrayList scenarios) {
        // position indexes scenarios directly, which matches the rows because the adapter is built
        // on the same deviceData.scenarios list.
        PanelConfig.Scenario sce = (PanelConfig.Scenario) scenarios.get(position);
        /*scenario in riposo -> avvio, scenario in esecuzione -> conferma di arresto*/
        PanelConfig.ScenarioStatus status = PanelConfig.ScenarioStatus.values()[sce.status];

        // The status number indexes ScenarioStatus.values(), so it must be a valid ordinal;
        // executed and cancelled scenarios match neither branch, so tapping them does nothing.
        if (status == PanelConfig.ScenarioStatus.SCENARIO_RIPOSO) {
            TaskFragment.connection.sendMessageToPanel(678, String.valueOf(sce.index), String.valueOf(0), sce.index, "start");
        } else if (status == PanelConfig.ScenarioStatus.SCENARIO_ESECUZIONE) {
            showStopConfirm(activity, sce.index, sce.desc);
        }
    }

    public void updateDuration(int sceneIndex) {
        // The host is notified before the isAdded check, so it hears of the change even when the
        // list is not shown.
        listener.onListChanged();
        if (!this.isAdded()) { return; }
        /*iterare su tutte le view e quando alla view con tag pari ad sceneIndex impostare timer con durata dello scenario*/
        View currentView;
        // Only rows currently laid out are children of the ListView, so scenarios scrolled off
        // screen are not touched; getView sets their countdown when it rebuilds them.
        for (int i = 0; i < getListView().getChildCount(); i++) {
            currentView = getListView().getChildAt(i);
            TextView sce_text_view = (TextView) currentView.findViewById(R.id.sce_text_view);

            if (sce_text_view != null) {
                // Unboxing the tag relies on getView having tagged every row that has this text
                // view.
                int viewSceneIndex = (Integer) sce_text_view.getTag();
                if (viewSceneIndex == sceneIndex) {
                    ReverseChronometer count_text_view = currentView.findViewById(R.id.sce_count_text_view);
                    PanelConfig.Scenario sce = TaskFragment.deviceData.getScenaryFromIndexCreate(viewSceneIndex);
                    updateDurationView(count_text_view, sce);
                }
            }
        }
    }

    public void updateStatus(int index) {
        if (!isAdded()) { return; }
        // Looked up once before the loop, since only rows tagged with this index are changed.
        PanelConfig.Scenario sce = TaskFragment.deviceData.getScenaryFromIndexCreate(index);
        for (int i = 0; i < getListView().getChildCount(); i++) {
            View currentView = getListView().getChildAt(i);

            ImageView play_image_view = (ImageView) currentView.findViewById(R.id.sce_play_image_view);
            TextView sce_text_view = (TextView) currentView.findViewById(R.id.sce_text_view);
            ReverseChronometer count_text_view = currentView.findViewById(R.id.sce_count_text_view);
            TextView result_view = currentView.findViewById(R.id.sce_result_view);

            // Rows without the text view, or tagged with another scenario's index, are skipped.
            if (sce_text_view == null || ((Integer) sce_text_view.getTag() != index)) { continue; }

            PanelConfig.ScenarioStatus status = PanelConfig.ScenarioStatus.values()[sce.status];
            switch (status){
                case SCENARIO_ESECUZIONE:
                    play_image_view.setImageResource(R.drawable.ic_stop_symb);
                    play_image_view.setVisibility(View.VISIBLE);

                    sce_text_view.setTextColor(Color.WHITE);
                    sce_text_view.setText(R.string.msgRunningScenario);

                    count_text_view.setVisibility(View.VISIBLE);

                    result_view.setVisibility(View.GONE);
                    break;
                case SCENARIO_ESEGUITO:
                    play_image_view.setVisibility(View.INVISIBLE);

                    result_view.setTextColor(0xFF04D811);
                    sce_text_view.setText(sce.desc);
                    result_view.setText(R.string.msgExecutedScenario);

                    count_text_view.setVisibility(View.GONE);

                    result_view.setVisibility(View.VISIBLE);
                    break;
                case SCENARIO_ANNULLATO:
                    play_image_view.setVisibility(View.INVISIBLE);

                    result_view.setTextColor(0xFFC90000);
                    sce_text_view.setText(sce.desc);
                    result_view.setText(R.string.msgCancelledScenario);

                    count_text_view.setVisibility(View.GONE);

                    result_view.setVisibility(View.VISIBLE);

                    // Of the four states, only cancelled notifies the host from here.
                    listener.onListChanged();
                    break;
                case SCENARIO_RIPOSO:
                    play_image_view.setImageResource(R.drawable.ic_play_symb);
                    play_image_view.setVisibility(View.VISIBLE);

                    sce_text_view.setTextColor(Color.WHITE);
                    sce_text_view.setText(sce.desc);

                    count_text_view.setVisibility(View.INVISIBLE);

                    result_view.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            try {
                listener = (OnScenariosListListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement OnScenariosListListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter wraps the shared deviceData.scenarios list rather than a copy, so rows
        // follow that list's current contents.
        this.scenarioAdapter = new ScenarioAdapter(this.getActivity(), R.layout.scenario_list_item, TaskFragment.deviceData.scenarios);
        this.setListAdapter(this.scenarioAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = mInflater.inflate(R.layout.info_alarmed_zones_fragment, container, false);
        return myView;
    }

    @Override
    public void onResume(){
        super.onResume();
        TaskFragment.currentScreen = Screen.SCENARIOS_LIST;
    }

    public interface OnScenariosListListener {
        boolean isListEnabled();
        void onListChanged();
    }

    /**
     * Inner class so the checkbox handlers can reach this fragment's activity and its home pager.
     */
    public class ScenarioAdapter extends ArrayAdapter {
        int layoutRes;
        Context context;
        ArrayList scenarios;

        /**
         * A click has already toggled the checkbox, so isChecked is the new state passed to the
         * pager.
         */
        private void setScenarioPreferred(PanelConfig.Scenario scenario, View view) {
            CheckBox checkBox = (CheckBox) view;
            MainActivity activity = ((MainActivity) requireActivity());
            activity.pagerFragment.setBookmarked(PanelConfig.OutputType.SCENARIO, scenario.index, checkBox.isChecked());
        }

        private void setScenarioAlarmPreferred(PanelConfig.Scenario scenario, View view) {
            CheckBox checkBox = (CheckBox)view;
            MainActivity activity = ((MainActivity)requireActivity());
            activity.pagerFragment.setAlertEnabled(PanelConfig.OutputType.SCENARIO, scenario.index, checkBox.isChecked());
        }

        ScenarioAdapter(Context context, int layoutResource, ArrayList list) {
            super(context, layoutResource, list);
            layoutRes = layoutResource;
            this.context = context;
            scenarios = list;
        }

        @Override
        public int getCount() {
            // The size is read from the live list on each call.
            return scenarios.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // A new row is inflated for every position and convertView is never reused, so no
            // state from another scenario's row carries over.
            convertView = inflater.inflate(this.layoutRes, parent, false);

            PanelConfig.Scenario sce = (PanelConfig.Scenario) this.scenarios.get(position);
            TextView sce_text_view = (TextView) convertView.findViewById(R.id.sce_text_view);
            ImageView play_image_view = (ImageView) convertView.findViewById(R.id.sce_play_image_view);
            ReverseChronometer count_text_view = convertView.findViewById(R.id.sce_count_text_view);
            TextView result_view = convertView.findViewById(R.id.sce_result_view);

            if (sce_text_view != null) {
                // This index is the key that updateStatus and updateDuration match rows on.
                sce_text_view.setTag(sce.index);
                sce_text_view.setTextColor(Color.WHITE);
                // Text color and play icon visibility are reset first, so each case below only
                // changes what differs for its state.
                play_image_view.setVisibility(View.VISIBLE);

                PanelConfig.ScenarioStatus status = PanelConfig.ScenarioStatus.values()[sce.status];

                // Executed and cancelled rows get their text and result view here, as in
                // updateStatus.
                switch (status){
                    case SCENARIO_ESEGUITO:
                        play_image_view.setVisibility(View.INVISIBLE);
                        result_view.setTextColor(0xFF04D811);
                        sce_text_view.setText(sce.desc);
                        result_view.setText(R.string.msgExecutedScenario);
                        count_text_view.setVisibility(View.GONE);
                        result_view.setVisibility(View.VISIBLE);
                        break;
                    case SCENARIO_ANNULLATO:
                        play_image_view.setVisibility(View.INVISIBLE);
                        result_view.setTextColor(0xFFC90000);
                        sce_text_view.setText(sce.desc);
                        result_view.setText(R.string.msgCancelledScenario);
                        count_text_view.setVisibility(View.GONE);
                        result_view.setVisibility(View.VISIBLE);
                        break;
                    case SCENARIO_RIPOSO:
                        play_image_view.setImageResource(R.drawable.ic_play_symb);
                        sce_text_view.setText(sce.desc);
                        count_text_view.setVisibility(View.INVISIBLE);
                        result_view.setVisibility(View.GONE);
                        break;
                    case SCENARIO_ESECUZIONE:
                        play_image_view.setImageResource(R.drawable.ic_stop_symb);
                        sce_text_view.setText(R.string.msgRunningScenario);
                        count_text_view.setVisibility(View.VISIBLE);
                        // A scenario whose duration has not arrived yet gets its countdown from
                        // updateDuration.
                        if (sce.duration != null && sce.startTime != null) updateDurationView(count_text_view, sce);
                        result_view.setVisibility(View.GONE);
                        break;
                }
            }

            // Bookmark and alert states are read from the home pager on each bind, so a rebuilt
            // row shows the pager's current state.
            HomeFragment homeFragment = ((MainActivity) requireActivity()).pagerFragment;
            boolean isPref = homeFragment.isBookmarked(PanelConfig.OutputType.SCENARIO, sce.index);
            CheckBox button = (CheckBox) convertView.findViewById(R.id.btn_sce_prefer);
            button.setChecked(isPref);
            // The lambdas capture this row's scenario, so each checkbox updates the entry of the
            // scenario it was bound to.
            button.setOnClickListener(v -> setScenarioPreferred(sce, v));


            isPref = ((MainActivity) requireActivity()).pagerFragment.isAlertEnabled(PanelConfig.OutputType.SCENARIO, sce.index);
            button = convertView.findViewById(R.id.btn_sce_alert_prefer);
            button.setChecked(isPref);
            button.setOnClickListener(v -> setScenarioAlarmPreferred(sce, v));

            return convertView;
        }
    }
}
