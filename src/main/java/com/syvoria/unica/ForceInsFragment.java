/*
 * Shows a list of info strings from TaskFragment.deviceData.system, using infosForce when it has
 * entries and infos otherwise, with a button that resends the connection's pending order to the
 * panel once the host activity confirms. A countdown runs alongside it: onCreate records a start
 * time in seconds and the budget, onResume posts timeoutTask for whatever remains, and onPause
 * cancels it. When the task fires it shows a toast and triggers the activity's back navigation.
 * onSaveInstanceState stores the seconds left, so a recreated fragment continues the countdown
 * instead of restarting it. The host activity must implement OnForceInsEventListener.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class ForceInsFragment extends ListFragment {
    private OnForceInsEventListener listener;
    /**
     * Seconds since the epoch at onCreate; both onResume and onSaveInstanceState measure elapsed
     * time from it.
     */
    private long startTime;
    /**
     * Countdown budget in seconds. It stays zero without arguments or saved state, and a zero or
     * used-up budget gives a delay of zero or less, which the Handler runs as soon as it can.
     */
    private long timeOut = 0;
    private Handler handler;
    private InfoAdapter adapter;
    /**
     * Area number kept across recreation and written to TaskFragment.lastStatus when the forced
     * action is confirmed.
     */
    public int area = 0;
	public interface OnForceInsEventListener {
		boolean confirmForceIns();
	}
    public class InfoAdapter extends ArrayAdapter {
        int layoutRes;
        /**
         * Reassigned on every getView call, so it only refers to the row being bound during that
         * call.
         */
        InfoViewHolder holder;
        Context context = null;

        ArrayList items;
        public InfoAdapter(Context context, int layoutResourceId, ArrayList objects) {
            super(context, layoutResourceId, objects);
            layoutRes = layoutResourceId;
            this.context = context;
            items = objects;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A row is inflated only when no recycled view is offered; the holder in the view tag
            // saves the findViewById lookup on reuse.
            if(view==null) {
    			// The adapter's context must be an Activity for this cast.
    			LayoutInflater inflater = ((Activity)context)
    					.getLayoutInflater();
    			view = inflater.inflate(layoutRes, parent, false);
    			holder = new InfoViewHolder();
    			holder.infoText = (TextView)view.findViewById(R.id.anom_tv);
    			view.setTag(holder);
            } else {
            	holder = (InfoViewHolder)view.getTag();
            }
            // Items are cast to CharSequence, so the list must hold strings or other CharSequence
            // values.
            holder.infoText.setText((CharSequence) items.get(position));
            return view;
        }
        class InfoViewHolder {
        	TextView infoText;
        }
    }
    /**
     * Redraws the rows after the shared info list changes; before onCreate has built the adapter
     * it does nothing.
     */
    public void refreshList() {
    	if(adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    }
    private Runnable timeoutTask;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        Activity activity = null;
        // Only an Activity context is checked; any other context leaves listener unset.
        if (context instanceof Activity){
            activity=(Activity) context;
            try {
                listener = (OnForceInsEventListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnForceInsEventListener");
            }
        }
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        handler = new Handler();
        // Saved state wins over arguments, and its time_out is the time left, not the original
        // budget.
        if(savedInstanceState != null) {
        	timeOut = savedInstanceState.getLong("time_out", 0);
        	area = savedInstanceState.getInt("area", 0);
        } else {
            Bundle args = getArguments();
            if (args != null) {
            	area = args.getInt("area", 0);
            	// The first timeout is taken from TaskFragment.forceInsTimeout.
            	timeOut = TaskFragment.forceInsTimeout;
            }
        }
	    // Posted by onResume and removed by onPause and by a confirmed click, so it fires only if
	    // the screen stays visible past the budget without confirmation.
	    timeoutTask = new Runnable() { 
	           public void run() { 
	        	   Toast.makeText(getActivity().getApplicationContext(),R.string.forceTimeOut,Toast.LENGTH_SHORT).show();
	        	   if(getActivity() != null)
	             		getActivity().onBackPressed();
	           } 
	   };			   		
		// The start resets on every creation, which is why saved state holds the time left rather
		// than this value.
		startTime = Calendar.getInstance().getTimeInMillis() / 1000;
		ArrayList infosForce = TaskFragment.deviceData.system.infosForce;
		// The adapter wraps the chosen list directly, so refreshList after that list changes shows
		// the new contents.
		if (infosForce == null || infosForce.size() == 0) {
			adapter = new InfoAdapter(getActivity(), R.layout.anomalies_list_item, TaskFragment.deviceData.system.infos);
		} else {
			adapter = new InfoAdapter(getActivity(), R.layout.anomalies_list_item, TaskFragment.deviceData.system.infosForce);
		}
        setListAdapter(adapter);
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.force_fragment, container, false);
        view.findViewById(R.id.forceInsButt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the host declines, nothing changes and the countdown keeps running.
                if (listener.confirmForceIns()) {
					// Cancelling first keeps the timeout from sending the user back after the
					// command has been resent.
					handler.removeCallbacks(timeoutTask);
					//Set expected status
					TaskFragment.lastStatus = area;
					//Resend the pending command
					Connect connect = TaskFragment.connection;
					String order = connect.pendingOrder;
					// The pending order must parse as an integer, otherwise NumberFormatException
					// is thrown here; pendingValue is passed twice.
					connect.sendMessageToPanel(250, order, connect.pendingValue, Integer.parseInt(order), TaskFragment.connection.pendingValue);
				}                
            }
         });        
        return view;
    }
    @Override
    public void onPause() {
    	// The timer stops while paused; onResume posts it again for the time left.
    	handler.removeCallbacks(timeoutTask);
    	super.onPause();
    }
    @Override public void onResume() {
    	super.onResume();
    	TaskFragment.currentScreen = Screen.FORCE_INS;
		// Example: budget 30, resumed 12 s after the start, gives a delay of (30 - 12) * 1000 =
		// 18000 ms.
		long elapsed = Calendar.getInstance().getTimeInMillis() / 1000 - startTime;
		handler.postDelayed(timeoutTask, (timeOut - elapsed) * 1000);
    }
    @Override public void onSaveInstanceState(Bundle outState) {
        // Example: budget 30 and 12 s elapsed stores 18; on recreation onCreate reads 18 as the
        // new budget and resets the start, so 18 s remain.
        long endTime = Calendar.getInstance().getTimeInMillis() / 1000;
        long elapsedTime = endTime - startTime;
        long leftTime = timeOut - elapsedTime;
    	outState.putLong("time_out", leftTime);
    	outState.putInt("area", area);
    	super.onSaveInstanceState(outState);
    }
}
