/*
 * Lists the programmed events from TaskFragment.deviceData.progEvents, each row showing its
 * description and two checkboxes. The checkboxes read and write bookmark and alert flags on
 * MainActivity.pagerFragment, keyed by the EVPROG output type and the event's own index rather
 * than its list position. Row taps go to OutputListFragment.handleItemClick, but only when the
 * host reports the list as selectable. The host activity must implement EventProgListListener,
 * which onAttach checks, and MainActivity must be the host for the checkbox casts to work.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;

public class EventProgListFragment extends ListFragment {
	private EventProgListListener listener;
	
	public interface EventProgListListener {
		boolean isSelectable();
	}

	public class EventProgAdapter extends ArrayAdapter<PanelConfig.ProgEvent> {

		/**
		 * Runs after the click has toggled the box, so isChecked() is the new value to store.
		 */
		private void setPreferChecked (int pos, View v) {
			MainActivity mainActivity= (MainActivity) requireActivity(); 
			CheckBox checkbox= (CheckBox)v;
			PanelConfig.ProgEvent obj= (PanelConfig.ProgEvent) events.get(pos);
			mainActivity.pagerFragment.setBookmarked(PanelConfig.OutputType.EVPROG, obj.index, checkbox.isChecked());
		}
		
		private void setAlertPreferChecked (int pos, View v) {
			MainActivity mainActivity= (MainActivity) requireActivity(); 
			CheckBox checkbox= (CheckBox)v;
			PanelConfig.ProgEvent obj= (PanelConfig.ProgEvent) events.get(pos);
			mainActivity.pagerFragment.setAlertEnabled(PanelConfig.OutputType.EVPROG, obj.index, checkbox.isChecked());
		}
		
		Context context; 
		int    layoutResId; 
		ArrayList events; 
		

		
		EventProgAdapter(Context context, int layoutResourceId, ArrayList progevents) {
			super(context, layoutResourceId, progevents);
			layoutResId = layoutResourceId;    this.context   = context;
			this.events= progevents;  
		}
		
		/**
		 * Counts from the adapter's own list reference, the same list given to super.
		 */
		@Override 
		public int getCount() {
		  return events.size(); 
		} 
	    
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	        // A fresh row is inflated on every call and convertView is ignored. Checkbox states
	        // and listeners are therefore always set on a new view, with no state left from
	        // another row.
	        View row= ((Activity)context).getLayoutInflater().inflate(layoutResId, parent, false);
	        TextView textView = (TextView)row.findViewById(R.id.out_text_view);
	        // The tag carries the ProgEvent itself, possibly for the click handler, which gets
	        // this view.
	        textView.setTag(events.get(position));
			textView.setText(((PanelConfig.ProgEvent) events.get(position)).desc);
			MainActivity mainActivity= (MainActivity) requireActivity(); 
			// Checked state lives in pagerFragment, not in the event, so it is read again each
			// time a row is built.
			boolean checked= mainActivity.pagerFragment.isBookmarked(PanelConfig.OutputType.EVPROG, ((PanelConfig.ProgEvent) events.get(position)).index);
			CheckBox checkbox= row.findViewById(R.id.btn_sce_prefer);
			checkbox.setChecked(checked);
			checkbox.setOnClickListener(v -> { setPreferChecked(position, v); });

			checked= mainActivity.pagerFragment.isAlertEnabled(PanelConfig.OutputType.EVPROG, ((PanelConfig.ProgEvent) events.get(position)).index);
			checkbox= row.findViewById(R.id.btn_sce_alert_prefer);
			checkbox.setChecked(checked);
			checkbox.setOnClickListener(v -> { setAlertPreferChecked(position, v); });
			return row;
		}
	}

	@Override
	public void onListItemClick (ListView list, View v, int position, long id) {
		// Throws a NullPointerException if the fragment was attached to a non-Activity context,
		// since listener is then null.
		if (listener.isSelectable()) {
			OutputListFragment.handleItemClick((MainActivity) getActivity(), v, position, list, PanelConfig.OutputType.EVPROG); } 
		}
	
	@Override
	public void onAttach(Context context) { 
		super.onAttach(context);
		if (context instanceof Activity){
	        Activity activity= (Activity) context;					
			try { listener= (EventProgListListener) activity; }
			catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnEvProgListListener"); 
			}
		} 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter shares the device data's list, so changes there show after the adapter is
		// notified.
		this.setListAdapter(new EventProgAdapter(getActivity(), R.layout.event_prog_list_item, TaskFragment.deviceData.progEvents)); 
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.event_prog_fragment, container, false); }
		
	@Override
	public void onResume() { super.onResume(); TaskFragment.currentScreen= Screen.EV_PROG_LIST; } 
}
