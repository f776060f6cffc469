/*
 * Lists the IP camera devices held in TaskFragment.deviceData.ipc as zone-style rows, and lets a
 * tap open the zone detail screen for the tapped camera. Each time the fragment resumes, loadZones
 * sorts the shared list by device index, builds a new adapter over it and asks the host to
 * refresh. Rows are drawn by IpCameraAdapter from the device's func, enabled, open, active and
 * status fields. Each row stores its position as a tag, which onListItemClick reads back.
 * removeZone and updateZone edit the adapter's list by device index. The host activity must
 * implement IpCameraListListener, because onAttach casts it to that interface.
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
import java.util.Collections;
import java.util.Comparator;

/**
 * List of IP camera devices shown as zone-style rows; the adapter wraps TaskFragment.deviceData.ipc
 * directly, so edits through the adapter change the shared list.
 */
public class IpCameraListFragment extends ListFragment {
	/**
	 * Set in onAttach from the host activity, and used for every navigation and refresh callback.
	 */
	private IpCameraListListener listener;
	/**
	 * Built in onCreate and rebuilt on each loadZones call, so it always wraps the list as it was
	 * after the latest sort.
	 */
	private IpCameraAdapter adapter;

	/**
	 * canOpenDetail gates row taps; refreshList is called at the end of loadZones and at the start
	 * of updateZone.
	 */
	public interface IpCameraListListener {
		boolean canOpenDetail();

		void openScreen(Screen n, Bundle bundle);

		void refreshList();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Taps are ignored while the host refuses detail screens.
		if (!listener.canOpenDetail()) {
			return;
		}
		ImageView zoneArmed = (ImageView) v.findViewById(R.id.zoneEnable);
		// The tag set in getView is a list position; it indexes ipc directly because the adapter
		// and ipc are the same list.
		int k = (Integer) zoneArmed.getTag();
		PanelConfig.IpcDevice z = TaskFragment.deviceData.ipc.get(k);
		Bundle b = new Bundle();
		// The detail screen gets the device's own index field, not its list position, with "ipc"
		// naming the device family.
		b.putInt("curr_zone", z.index);
		b.putString("curr_dev", "ipc");
		listener.openScreen(Screen.ZONE_DETAIL, b);
	}

	/**
	 * Removes every entry whose index matches; since the adapter list is the shared ipc list, the
	 * device also leaves TaskFragment.
	 */
	public void removeZone(int zone) {
		for (int i = 0; i < adapter.zones.size(); i++) {
			// index is boxed, so comparing it with the int argument unboxes it and compares
			// numbers, not references.
			if (adapter.zones.get(i).index == zone) {
				adapter.zones.remove(i);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds the six row views found once when a row is inflated, and is stored as that row's tag
	 * so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView nameText;
		TextView statusText;
		TextView typeText;
		ImageView iconOpen;
		ImageView iconArmed;
		ImageView iconEnable;
	}

	public class IpCameraAdapter extends ArrayAdapter {
		int layoutResId;
		Context context;
		ArrayList<PanelConfig.IpcDevice> zones;

		/**
		 * The second argument is the row layout that getView inflates, not a text view id.
		 */
		IpCameraAdapter (Context context, int textViewResourceId,
				ArrayList<PanelConfig.IpcDevice> zones) {
			super(context, textViewResourceId, zones);
			this.layoutResId = textViewResourceId;
			this.context = context;
			this.zones = zones;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// The context is cast to Activity to get its inflater, which works because both
				// callers pass getActivity().
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				convertView = inflater.inflate(layoutResId, parent, false);
				holder = new ViewHolder();
				holder.iconOpen = (ImageView) convertView
						.findViewById(R.id.zoneOpen);
				holder.iconArmed = (ImageView) convertView
						.findViewById(R.id.zoneArmed);
				holder.iconEnable = (ImageView) convertView
						.findViewById(R.id.zoneEnable);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.zoneName);
				holder.statusText = (TextView) convertView
						.findViewById(R.id.zoneStatus);
				holder.typeText = (TextView) convertView
						.findViewById(R.id.zoneType);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	        holder.nameText.setText(zones.get(position).desc);
	        
	        // The type label shows only when func is set. getIndexZoneFuncFromValue returns -1 for
	        // unknown values, which show as "other"; any other result indexes the zoneFuncNames2
	        // array.
	        if (zones.get(position).func != null) {
	        	holder.typeText.setVisibility(View.VISIBLE);
	        	int i = TaskFragment.deviceData.getIndexZoneFuncFromValue(zones.get(position).func, PanelConfig.ZONE_FUNC_VALUES2);
	        	if (i == -1) {
	        		holder.typeText.setText(R.string.device_type_other);
	        	} else {
	        		holder.typeText.setText(getResources().
	        			getStringArray(R.array.zoneFuncNames2)[i]);
	        	}
	        } else {
	        	holder.typeText.setVisibility(View.GONE);
	        }
	        
	        // Devices with func "none" or "other" show no status icons at all; the images are
	        // still set so the hidden views hold a known drawable.
	        if (zones.get(position).func != null &&
	        		(zones.get(position).func.equals("none") || zones.get(position).func.equals("other"))) {
				holder.iconOpen.setImageResource(R.drawable.ic_porta_aperta);
				holder.iconArmed.setImageResource(R.drawable.ic_lucchetto_verde_aperto);
				holder.iconOpen.setVisibility(View.INVISIBLE);
				holder.iconArmed.setVisibility(View.INVISIBLE);
				holder.iconEnable.setVisibility(View.INVISIBLE);
	        } else {
	        	// Only enabled == 1 shows live state; null or any other value falls to the
	        	// disabled branch.
	        	if (zones.get(position).enabled != null && zones.get(position).enabled == 1) {
			        if (zones.get(position).open != null) {
			        	// open 0 shows a closed door, 1 an open door, and 2 or 3 a warning; other
			        	// values leave the icon as the recycled row had it.
			        	switch (zones.get(position).open) {
				        	case 0:
								holder.iconOpen.setImageResource(R.drawable.ic_porta_chiusa);
								holder.iconOpen.setVisibility(View.VISIBLE);
				        		break;
				        	case 1:
								holder.iconOpen.setImageResource(R.drawable.ic_porta_aperta);
								holder.iconOpen.setVisibility(View.VISIBLE);
				        		break;
				        	case 2:
				        	case 3:
								holder.iconOpen.setImageResource(R.drawable.ic_warning);
								holder.iconOpen.setVisibility(View.VISIBLE);
				        		break;
			        	}
			        } else {
						holder.iconOpen.setImageResource(R.drawable.ic_porta_aperta);
			        	holder.iconOpen.setVisibility(View.INVISIBLE);
			        }
			        // active 1 shows the red closed lock and 0 the green open lock; null hides the
			        // icon.
			        if (zones.get(position).active != null) {
			        	if (zones.get(position).active == 1) {
							holder.iconArmed.setImageResource(R.drawable.ic_lucchetto_rosso_chiuso);
							holder.iconArmed.setVisibility(View.VISIBLE);
			        	} else if (zones.get(position).active == 0) {
				        	holder.iconArmed.setImageResource(R.drawable.ic_lucchetto_verde_aperto);
							holder.iconArmed.setVisibility(View.VISIBLE);
			        	}
			        } else {
			        	holder.iconArmed.setImageResource(R.drawable.ic_lucchetto_rosso_chiuso);
						holder.iconArmed.setVisibility(View.INVISIBLE);
			        }
		        	holder.iconEnable.setImageResource(R.drawable.ic_stato_zona_chiuso);
		        	holder.iconEnable.setVisibility(View.VISIBLE);
		        	// Keeps the open icon visible only when open is known; a null open stays hidden
		        	// as set above.
		        	if (zones.get(position).open != null) {
		        		holder.iconOpen.setVisibility(View.VISIBLE);
		        	}
	        	} else {
	        		// Disabled devices hide the open and armed icons and show only the open-zone
	        		// state icon.
	        		holder.iconOpen.setVisibility(View.INVISIBLE);
					holder.iconArmed.setImageResource(R.drawable.ic_lucchetto_verde_aperto);
					holder.iconArmed.setVisibility(View.INVISIBLE);
		        	holder.iconEnable.setImageResource(R.drawable.ic_stato_zona_aperto);
		        	holder.iconEnable.setVisibility(View.VISIBLE);
	        	}
	        }
	        ZoneListFragment.showStatus(getContext(), holder.statusText, zones.get(position).status);
	     
	        // the row position is read back in onListItemClick
	        holder.iconEnable.setTag(position);
	
			return convertView;
		}
	}

	public void loadZones() {
		// Without this check, getActivity would return null when the fragment is detached.
		if (!isAdded())
			return;
		
		// Sorting reorders TaskFragment.deviceData.ipc in place, which the row tags in onListItemClick
		// depend on.
		Collections.sort(TaskFragment.deviceData.ipc, new Comparator<PanelConfig.IpcDevice>() {
			@Override
			public int compare(PanelConfig.IpcDevice s1, PanelConfig.IpcDevice s2) {
				// Ascending by index; for example, indices 3 and 1 give 2, a positive result, so 1
				// sorts first.
				return s1.index.intValue() - s2.index.intValue();
			}
		});
		
		adapter = new IpCameraAdapter(getActivity(),
				R.layout.zones_list_item_new, TaskFragment.deviceData.ipc);

		setListAdapter(adapter);
		
		adapter.notifyDataSetChanged();
		
		// The host is told to refresh only after the new adapter is bound.
		listener.refreshList();
	}

	/**
	 * Replaces every entry with a matching index by the fresh object from TaskFragment.
	 */
	public void updateZone(int index) {
		listener.refreshList();
		// The device is fetched again from TaskFragment by index, then written over each matching
		// slot.
		PanelConfig.IpcDevice updated = TaskFragment.deviceData.getIpcFromIndex(index);
		for (int i = 0; i < adapter.zones.size(); i++) {
			if (adapter.zones.get(i).index == index) {
				adapter.zones.set(i, updated);
			}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Non-Activity contexts are skipped; an Activity that lacks the interface fails at once
		// with a ClassCastException naming the interface.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			try {
				listener = (IpCameraListListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement OnIpCameraListListener");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The adapter is bound before the view exists; onResume then rebinds it after sorting.
		adapter = new IpCameraAdapter(getActivity(), R.layout.zones_list_item_new, TaskFragment.deviceData.ipc);

		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ListFragment expects this layout to hold a ListView with the id android.R.id.list.
		View v = inflater.inflate(R.layout.zones_fragment, container, false);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The current screen is recorded before the list loads.
		TaskFragment.currentScreen = Screen.IP_CAMERAS;
		
		loadZones();
	}
}
