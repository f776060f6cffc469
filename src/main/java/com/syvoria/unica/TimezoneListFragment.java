/*
 * Builds a list of timezone labels from string resources and reports the user's pick to the host
 * activity as a position string plus the type it was opened with. onCreate reads areaIndex and
 * type from arguments; type "video" selects 101 resources named tz0 to tz100, any other type 74
 * named tza0 to tza73, each resolved by name through NetworkUtils.getResId and getString. onResume
 * sets the list to single choice and checks and scrolls to the row at areaIndex. The host activity
 * must implement OnTimezoneSelectedListener.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.common.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class TimezoneListFragment extends ListFragment {
	private TimezoneAdapter adapter;
	private OnTimezoneSelectedListener listener;
	/**
	 * Labels in resource order, so a row's position equals the number at the end of its resource
	 * name.
	 */
	List timezones;
	String type;
    /**
     * Current choice as a decimal string; onResume and getView parse it with Integer.parseInt, so
     * it must be numeric.
     */
    private String areaIndex;

	public interface OnTimezoneSelectedListener {
		void onTimezoneSelected(String areaIndex, String type);
	}
    
    private class TimezoneAdapter extends ArrayAdapter {
        int layoutRes;
        Context context = null;
        List items;
        public TimezoneAdapter(Context context, int layoutResourceId, List objects) {
            super(context, layoutResourceId, objects);
            layoutRes = layoutResourceId;
            this.context = context;
            items = objects;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view = convertView;
        	TimezoneViewHolder holder;
            // A row is inflated only when no recycled view is offered; otherwise the holder comes
            // back from the view tag.
            if(view==null) {
    			LayoutInflater inflater = ((Activity)context)
    					.getLayoutInflater();
    			view = inflater.inflate(layoutRes, parent, false);
    			holder = new TimezoneViewHolder();
    			holder.textView = (TextView)view.findViewById(R.id.firstLine);
    			view.setTag(holder);
            } else {
            	holder = (TimezoneViewHolder)view.getTag();
            }
            // Items must be strings for this cast.
            String current = (String) items.get(position);
            holder.textView.setText(current);
            holder.text = current;
			StringBuilder sb = new StringBuilder();
			sb.append("TimezoneListFragment getView");
			sb.append(" position=");
			sb.append(position);
			sb.append("Integer.parseInt(areaIndex)=");
			sb.append(Integer.parseInt(areaIndex));
            return view;
        }
        class TimezoneViewHolder {
        	TextView textView;
        	String text;
        }
    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        StringBuilder sb = new StringBuilder();
        sb.append("TimezoneListFragment onListItemClick");
        sb.append(" setting new areindex=");
        sb.append(position);
        // The position goes back as a string, e.g. the third row gives "2", the same format
        // onCreate reads for areaIndex.
        listener.onTimezoneSelected(String.valueOf(position), type);
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
	    Activity activity = null;
	    if (context instanceof Activity){
	        activity=(Activity) context;
			try {
				listener = (OnTimezoneSelectedListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnDeviceVideoAuthListListener");
			}
	    }		
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timezones = new ArrayList();
        Bundle args = getArguments();
        if (args != null) {
            // Both keys default to "0" when missing.
            areaIndex = args.getString("areaIndex", "0");
            type = args.getString("type", "0");
			StringBuilder sb = new StringBuilder();
			sb.append("TimezoneListFragment onCreate()");
			sb.append(" areaIndex=");
			sb.append(areaIndex);
			int length = 0;
			String rs_prefix = null;
			// Any type other than "video", including the "0" default, gets the shorter list.
			if (type.equals("video")) {
				length = 101;
				rs_prefix = "tz";
			} else {
				length = 74;
				rs_prefix = "tza";
			}
            // Example: for video, i runs 0 to 100, reading tz0 through tz100 in order.
            for(int i = 0; i < length; i++) {
            	String str = rs_prefix + i;
    			sb = new StringBuilder();
    			sb.append("TimezoneListFragment");
    			sb.append(" str=");
    			sb.append(str);
            	// Look up the string resource id by its name
            	String timezoneLine = getString(NetworkUtils.getResId(str, StringResourceIds.class));
            	timezones.add(timezoneLine);
            }
        }
        // Without arguments the list is empty, though the adapter is still set.
        adapter = new TimezoneAdapter(getActivity(), R.layout.timezone_list_item, timezones);
        setListAdapter(adapter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.timezone_list_fragment, container, false);
        return view;
    }

	@Override
	public void onResume() {
		super.onResume();
		TaskFragment.currentScreen = Screen.TIME_ZONE_LIST;
        // Single choice lets only one row show as checked; for example areaIndex "5" checks and
        // scrolls to the sixth row.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemChecked(Integer.parseInt(areaIndex), true);
        getListView().setSelection(Integer.parseInt(areaIndex));
	}
}
