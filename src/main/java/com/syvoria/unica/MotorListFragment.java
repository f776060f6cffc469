/*
 * Shows the panel's motors as a list and passes taps on a row to the shared output click handler.
 * onCreate binds MotorAdapter to TaskFragment.deviceData.motors, and each row shows a motor's desc
 * with the motor object kept as the text view's tag. A tap is handled only while the host activity
 * says motors are selectable; onAttach requires that activity to implement OnMotorListListener.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;

public class MotorListFragment extends ListFragment {
    /**
     * Host callback that onListItemClick asks before each tap is handled.
     */
    public interface OnMotorListListener {
        boolean isMotorSelectable();
    }

    private OnMotorListListener motorListener;

    public class MotorAdapter extends ArrayAdapter {

        int itemLayoutId;
        Context context;

        ArrayList motors;

        /**
         * The context must be an Activity, because getView casts it to get the layout inflater.
         */
        MotorAdapter(Context context, int resource,
                     ArrayList motors) {
            super(context, resource, motors);
            itemLayoutId = resource;
            this.context = context;
            this.motors = motors;
        }

        @Override
        public int getCount() {
            return motors.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is not reused, so the keyed
            // collapsed tag below always starts unset and is set to true.
            View itemView = ((Activity)context).getLayoutInflater().inflate(itemLayoutId, parent, false);

            ImageView img = (ImageView) itemView.findViewById(R.id.out_image_view);
            TextView v = (TextView) itemView.findViewById(R.id.out_text_view);

            // The plain tag carries the motor object itself, and the keyed tag below holds a
            // separate flag, so the two do not overwrite each other.
            v.setTag(motors.get(position));
            v.setText(((PanelConfig.Motor)motors.get(position)).desc);

            img.setVisibility(View.GONE);

            if(v.getTag(R.string.motor_item_collapsed)==null)
                v.setTag(R.string.motor_item_collapsed, true);

            return itemView;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is checked. A host that does not implement the listener fails here
        // with a ClassCastException that names it.
        if (context instanceof Activity){
            Activity a=(Activity) context;
            try {
                motorListener = (OnMotorListListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString()
                        + " must implement OnMotorListListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new MotorAdapter(getActivity(), R.layout.output_list_item, TaskFragment.deviceData.motors));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Records this list as the current screen each time the fragment comes back to the front.
        TaskFragment.currentScreen=Screen.MOTORS_LIST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A custom layout for a ListFragment must hold a ListView with the id android.R.id.list.
        return inflater.inflate(R.layout.info_alarmed_zones_fragment, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The row view, position and list are passed on with the MOTOR output type, so the shared
        // handler can treat motors like other outputs.
        if(motorListener.isMotorSelectable())
            OutputListFragment.handleItemClick((MainActivity)getActivity(), v, position, l, PanelConfig.OutputType.MOTOR);

    }

}
