/*
 * Shows panel outputs taken from TaskFragment.deviceData.outputs. The list is sorted by index and
 * reduced to outputs whose status is set, and a tap on a row toggles that output through the panel
 * connection. The static handleItemClick also serves other output types: program events, motors
 * with expandable open, close and partial buttons, and smoke devices that need a confirmation.
 * Those other types take their item from the deviceData list for that type. The hosting activity
 * must implement OnOutputListListener; it decides whether taps are allowed and is told after each
 * refresh.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OutputListFragment extends ListFragment {

    private OnOutputListListener listener;
    ArrayList outputs=new ArrayList(); // filtered list of outputs[]

    OutputAdapter adapter;

    /**
     * Shows a yes/no dialog titled with the device description; both buttons share one listener.
     */
    static void showSmokeConfirm(final MainActivity context, final int index,String desc){
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button sends the smoke device index to the panel. The negative
                // button does nothing beyond the dialog's own dismissal.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        TaskFragment.connection.sendMessageToPanel(684,Integer.toString(index),"",index,"");
                        //user clicked OK
                        break;
                }
            }
        };
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(desc + "\n" + context.getString(R.string.titleSmokeConfirm));
        // Add the buttons
        builder.setMessage(context.getString(R.string.confirm_action_simple))
                .setPositiveButton(context.getString(R.string.confirm_action_yes), confirmListener)
                .setNegativeButton(context.getString(R.string.confirm_action_no), confirmListener)
                .show();
    }
    /**
     * position is taken as an index into the device list for the given type, so the caller's list
     * must keep that list's order; outputs are taken from the list shown (a filtered copy).
     */
    public static void handleItemClick(final MainActivity context,View v, int position, ListView l, final PanelConfig.OutputType type){

        // The motor branch keeps its collapsed flag as a tag on this text view, so v must be a row
        // that has one.
        TextView textView = (TextView) v.findViewById(R.id.out_text_view);
        switch (type) {
            case OUT:{
                // The output comes from the shown, filtered list, so position matches what the
                // user tapped.
                final PanelConfig.Output out = (PanelConfig.Output) l.getItemAtPosition(position);

                // Sends the opposite of the current state. For example, status 0 sends "1" with
                // "on", and status 1 or any other value sends "0" with "off".
                TaskFragment.connection.sendMessageToPanel(650, Integer.toString(out.index), out.status == 0 ? "1" : "0", out.index, out.status == 0 ? "on" : "off");
            }
            break;

            case EVPROG:{
                // position is used directly as an index into progEvents.
                final PanelConfig.ProgEvent progev = TaskFragment.deviceData.progEvents.get(position);

                // Progress is shown before sending the start command for the event.
                context.showProgressWithCallback("", 0, false, 10000L, null);
                TaskFragment.connection.sendMessageToPanel(671, Integer.toString(progev.index), "", progev.index, "start");
            }
            break;

            case MOTOR:{
                final PanelConfig.Motor motor = TaskFragment.deviceData.motors.get(position);

                // The tag must already hold a Boolean under this key; the value is unboxed, so a
                // row without it cannot toggle.
                Boolean isCollapsed = (Boolean) textView.getTag(R.string.motor_item_collapsed);

                ImageView commandExpand = (ImageView) v.findViewById(R.id.command_expand);
                LinearLayout motorButtons = (LinearLayout) v.findViewById(R.id.motor_buttons_ll);

                // A collapsed row expands: the arrow flips, the buttons appear, and each button is
                // given a listener for this motor.
                if (isCollapsed) {

                    commandExpand.setImageResource(R.drawable.ic_expand_arrow_top);
                    textView.setTag(R.string.motor_item_collapsed, Boolean.valueOf(false));
                    motorButtons.setVisibility(View.VISIBLE);
                    // Resets the row to wrap its content so its height follows the newly shown or
                    // hidden buttons.
                    v.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
                    v.requestLayout();

                    // Listeners are rebound on every expand and capture this motor, so a reused
                    // row sends commands for the motor it now shows.
                    ImageView button = (ImageView) v.findViewById(R.id.mot_butt_close);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            TaskFragment.connection.sendMessageToPanel(661,Integer.toString(motor.index),"0",motor.index,"close");
                        }
                    });
                    button = (ImageView) v.findViewById(R.id.mot_butt_open);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TaskFragment.connection.sendMessageToPanel(661,Integer.toString(motor.index),"1",motor.index,"open");
                        }
                    });
                    button = (ImageView) v.findViewById(R.id.mot_butt_open_partial);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TaskFragment.connection.sendMessageToPanel(661,Integer.toString(motor.index),"2",motor.index,"partial");
                        }
                    });

                    // Scrolls the list to the expanded row so its buttons come into view.
                    l.setSelection(position);

                } else {

                    commandExpand.setImageResource(R.drawable.ic_expand_arrow);
                    textView.setTag(R.string.motor_item_collapsed, Boolean.valueOf(true));
                    motorButtons.setVisibility(View.GONE);
                    v.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
                    v.requestLayout();

                }
            }

            break;

            case SMOKEGEN:{
                // The confirmation dialog sends the command only if the user accepts.
                final PanelConfig.SmokeDevice smokedev = TaskFragment.deviceData.smokeDev.get(position);
                showSmokeConfirm (context,smokedev.index,smokedev.desc);

            }
            break;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // When the activity disallows control, taps are ignored and nothing is sent.
        if (listener.canControl()==false) {
            return;
        }

        handleItemClick((MainActivity) getActivity(),v, position,l,PanelConfig.OutputType.OUT);
    }

    public void refreshList() {
        if (!isAdded()) return; // may be called while the fragment is not attached

        Logger.log("OUT list fragment  updatePage size="+TaskFragment.deviceData.outputs.size());

        // Sorts the shared deviceData.outputs list in place, so every reader of that list sees the
        // index order afterwards.
        Collections.sort(TaskFragment.deviceData.outputs, new Comparator() {

            public int compareByIndex(PanelConfig.Output o1, PanelConfig.Output o2) {
                // Ascending by index; for example, index 3 against index 7 gives -4, so 3 comes
                // first.
                return o1.index.intValue() - o2.index.intValue();
            }


            @Override
            public int compare(Object arg0, Object arg1) {
                return compareByIndex((PanelConfig.Output) arg0, (PanelConfig.Output) arg1);
            }
        });

        // The list is refilled in place because the adapter holds this same object; putting in a
        // new list would leave the adapter on the old one.
        outputs.clear();
        for (PanelConfig.Output o : TaskFragment.deviceData.outputs) {
            if (o.status != null) { // do not display out with undefined(null) status
                outputs.add(o);
            }
        }
        // The activity is told about the change before the list redraws.
        listener.onDataChanged();
        adapter.notifyDataSetChanged();
    }


    /**
     * Draws each output as a new row with its description and a lamp image; motor controls are
     * always hidden here.
     */
    public class OutputAdapter extends ArrayAdapter {

        Context context;

        int layoutResId;

        ArrayList items;

        OutputAdapter(Context context, int layoutResId, ArrayList values) {
            super(context, layoutResId, values);

            this.layoutResId = layoutResId;
            this.context = context;
            items= values;

        }

        @Override
        public int getCount() {

            // Counts the shared outputs list, which refreshList refills.
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // A new row is inflated on every call, so no state from a recycled row carries over.
            View row = inflater.inflate(layoutResId, parent, false);

            ImageView image =(ImageView) row.findViewById(R.id.out_image_view);
            TextView textView = (TextView) row.findViewById(R.id.out_text_view);

            ImageView commandExpand=(ImageView) row.findViewById(R.id.command_expand);
            LinearLayout motorButtons = (LinearLayout) row.findViewById(R.id.motor_buttons_ll);

            // The whole output object is stored as the tag of the text view.
            textView.setTag(items.get(position));

            textView.setText(((PanelConfig.Output)items.get(position)).desc);

            motorButtons.setVisibility(View.GONE);

            commandExpand.setVisibility(View.GONE);

            Logger.log("draw output line position="+position+" status="+((PanelConfig.Output)items.get(position)).status);
            // The status is unboxed here, which needs a non-null status; refreshList filters those
            // out. Status 0 shows the off lamp, 1 the on lamp, and any other value keeps the
            // layout's default image.
            switch (((PanelConfig.Output)items.get(position)).status) {
                case 0:
                    image.setImageResource(R.drawable.ic_lampa_spenta);
                    break;

                case 1:
                    image.setImageResource(R.drawable.ic_lampa_accesa);
                    break;
                default:
                    break;
            }
            return row;
        }
    }

    /**
     * Implemented by the hosting activity, as onAttach checks: canControl gates taps, and
     * onDataChanged runs after each refresh.
     */
    public interface OnOutputListListener {

        public void onDataChanged();
        public boolean canControl();

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (context instanceof Activity){

            Activity activity=(Activity) context;

            try {
                listener=(OnOutputListListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()+" must implement OnOutputListListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter shares the outputs list, so refreshList refills it in place rather than
        // replacing it.
        adapter=new OutputAdapter(getActivity(),R.layout.output_list_item,outputs);
        setListAdapter(adapter);
   }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.info_alarmed_zones_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        TaskFragment.currentScreen=Screen.OUTPUTS_LIST;
        // Re-sorts and re-filters on every resume, so the rows follow the latest device data.
        refreshList();

    }
}
