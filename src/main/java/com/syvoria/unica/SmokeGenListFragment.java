/*
 * Shows the shared smoke device list in a ListFragment. Each row uses the output row layout with
 * its image, expand arrow and motor buttons hidden. A tap is passed to
 * OutputListFragment.handleItemClick as SMOKEGEN, but only while the host reports it is
 * selectable. onResume records this screen in TaskFragment.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;

/**
 * Lists the smoke devices from TaskFragment.deviceData.smokeDev, using the shared output row layout.
 */
public class SmokeGenListFragment extends ListFragment {

    private OnSmokeGenListListener listener;

    public interface OnSmokeGenListListener {
        boolean isSelectable();
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        // The host must be a MainActivity, since it is cast here, and must implement the listener
        // interface checked in onAttach.
        if(listener.isSelectable())OutputListFragment.handleItemClick((MainActivity)getActivity(), view, position, l, PanelConfig.OutputType.SMOKEGEN);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            try {
                listener = (OnSmokeGenListListener) a;
            } catch (ClassCastException e) {
                // Fails fast with the host's name when it does not implement the interface.
                throw new ClassCastException(a.toString() + " must implement OnSmokeGenListListener");
            }
        }

    }


    public class SmokeGenAdapter extends ArrayAdapter {
        int layoutResId;
        Context context;
        ArrayList items;


        SmokeGenAdapter(Context context, int layoutResId, ArrayList items) {
            super(context, layoutResId, items);
            this.layoutResId = layoutResId;
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast requires an Activity context, which onCreate supplies through
            // getActivity().
            View row = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
            ImageView outImageView = (ImageView) row.findViewById(R.id.out_image_view);
            TextView outTextView = (TextView) row.findViewById(R.id.out_text_view);
            ImageView commandExpand = (ImageView) row.findViewById(R.id.command_expand);

            LinearLayout motorButtonsLl = (LinearLayout) row.findViewById(R.id.motor_buttons_ll);
            // The tag carries the SmokeDevice, so code that only has the text view can reach it.
            outTextView.setTag(items.get(position));
            // The items must be PanelConfig.SmokeDevice objects, or this cast throws.
            PanelConfig.SmokeDevice p = (PanelConfig.SmokeDevice) items.get(position);
            outTextView.setText(p.desc);
            motorButtonsLl.setVisibility(View.GONE);
            commandExpand.setVisibility(View.GONE);
            outImageView.setVisibility(View.GONE);
            return row;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.SMOKE_GEN_LIST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A custom layout in a ListFragment must contain a ListView with id android.R.id.list.
        View rootView = inflater.inflate(R.layout.info_alarmed_zones_fragment, container, false);
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // smokeDev must already be non-null here, because getCount reads its size.
        setListAdapter(new SmokeGenAdapter(getActivity(), R.layout.output_list_item, TaskFragment.deviceData.smokeDev));
    }
}
