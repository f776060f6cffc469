/*
 * Lists the cloud video devices of the account given by the "selectedAccount" argument that can
 * still be added. These are supported models with exactly one channel whose serial is not already
 * among TaskFragment.deviceData.ipc. loadDevices fills devices once in onCreate, DeviceListAdapter
 * draws them, and a tap passes the device's id and name to the activity with Screen.TIOC_ADD.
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
import com.syvoria.video.openapi.entity.DeviceDetailListData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TiocDeviceListFragment extends ListFragment {
	
	/**
	 * -1 when the arguments lack the key, and 0, the field default, when there are no arguments at
	 * all.
	 */
	public int selectedAccount;
	DeviceListAdapter adapter;
	private List devices; 
	
	private class DeviceItem {
		public String name;
		public String model;
		public int imageRes;	
		public String deviceId;
	}
	
	/**
	 * Reuses recycled rows through the holder stored in the tag; the count is the size of the
	 * shared devices list.
	 */
	private class DeviceListAdapter extends ArrayAdapter {

		int layoutRes;   
		Context context; 
		List items;  
		
		class DeviceViewHolder {
			TextView nameText;
			TextView modelText;
			ImageView icon;
			ImageView arrowIcon;
		}

		public DeviceListAdapter(Context context, int layoutRes, List items) {
			super(context, layoutRes, items);
			this.layoutRes = layoutRes;
			this.context = context;
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public View getView(final int position, View view, ViewGroup parent) {
			new StringBuilder().append("Load position ").append(position);
	        DeviceViewHolder holder;
	        
	        if (view == null) {
	            view = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);
	            holder = new DeviceViewHolder();
	            holder.icon = (ImageView)view.findViewById(R.id.imageLabel);
	            holder.nameText = (TextView)view.findViewById(R.id.firstLine);
	            holder.modelText = (TextView)view.findViewById(R.id.secondLine);
	            holder.arrowIcon = (ImageView)view.findViewById(R.id.imageArrow);

	            view.setTag(holder);
	        } else {
	            holder = (DeviceViewHolder) view.getTag();
	        }

	        //1. Here get data from responseList based on position
	        
	        DeviceItem item = (DeviceItem) items.get(position);

	        //2. Here put the item details to the views of cell else views gets blank
	    	holder.modelText.setVisibility(View.VISIBLE);
	        holder.modelText.setText(item.model);
	        holder.nameText.setText(item.name);
	        holder.icon.setImageResource(item.imageRes);
	        
	        return view;
	    }
	} 
	
	
	public interface OnDeviceVideoListListener
	{
		public abstract void onVideoListAction(Screen  next, Bundle params);
	}

	
	private OnDeviceVideoListListener listener;
	
    private void loadDevices() {
    	if (devices == null) {
    		devices = new ArrayList();
    	} 
		// The same list object is cleared and refilled, so the adapter built on it sees the new
		// content.
		devices.clear();
        for (Iterator<DeviceDetailListData.ResponseData.DeviceListBean> iter = 
        		TaskFragment.cloudRequester.getDeviceList(selectedAccount).iterator(); iter.hasNext(); ) {
        	DeviceDetailListData.ResponseData.DeviceListBean bean = iter.next();
            if (TaskFragment.cloudRequester.isSupportedModel(bean.deviceModel)){
            	// only one channel, must not be assigned
	        	boolean assigned = false;
				// Every ipc entry is checked against the device serial; any match marks the device
				// as assigned.
				for (Iterator<PanelConfig.IpcDevice> iter2 = TaskFragment.deviceData.ipc.iterator(); iter2.hasNext(); ) {
					PanelConfig.IpcDevice ipcDevice = iter2.next();
					if (ipcDevice.sn.equals(bean.deviceId)) {
						assigned = true;
					}
				}
				// Both conditions must hold: a two-channel device is skipped even when unassigned.
				if (!assigned && bean.channels.size() == 1) {
					DeviceItem newItem = new DeviceItem();
					newItem.name = bean.name;
					newItem.model = TaskFragment.cloudRequester.getDeviceModelName(bean.deviceModel);
					newItem.imageRes = TaskFragment.cloudRequester.getDeviceImage(bean.deviceModel);
					newItem.deviceId = bean.deviceId;
					devices.add(newItem);
				}
            }
        }
    }

	public void onAttach(Context paramActivity) {
		super.onAttach(paramActivity);
		// The listener is cast only when the context is an Activity.
		if ((paramActivity instanceof Activity)) {
			Activity localActivity = (Activity)paramActivity;
			try {
				listener = ((OnDeviceVideoListListener)localActivity);
			} catch (ClassCastException localClassCastException) {
				throw new ClassCastException(localActivity.toString() + " must implement OnDeviceVideoListListener");
			}
		}
	}
	
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		
		Bundle args = getArguments();
	
		if (args != null)
			selectedAccount = args.getInt("selectedAccount", -1);
		
		// Devices are loaded once here; resuming does not reload them.
		loadDevices();
		adapter = new DeviceListAdapter(getActivity(), R.layout.tioc_device_list_item, devices);
		setListAdapter(adapter);
	}
	
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
	{
	    return paramLayoutInflater.inflate(R.layout.tioc_list_fragment, paramViewGroup, false);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		Bundle param = new Bundle();
		// position indexes devices directly, since the adapter draws that same list.
		param.putString("camera_sn", ((DeviceItem) devices.get(position)).deviceId);
		param.putString("camera_name", ((DeviceItem) devices.get(position)).name);
		listener.onVideoListAction(Screen.TIOC_ADD, param);
	}

	
	public void onResume() {
		super.onResume();
		// Records this screen in the shared TaskFragment.currentScreen on each resume.
		TaskFragment.currentScreen = Screen.TIOC_VIDEO_LIST;
	}
	
}
