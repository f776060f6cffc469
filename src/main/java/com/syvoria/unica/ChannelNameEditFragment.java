/*
 * Shows one editable text row per channel of the cloud video device named by the "sn" argument,
 * and sends a rename request when a row loses focus holding text that differs from that channel's
 * name. onCreate copies the channel names from TaskFragment.cloudRequester into channelNames,
 * which backs ChannelNameAdapter. The focus listener stores editedPosition and editedName in
 * fragment fields, then calls DeviceApi.modifyDeviceName with this fragment as the
 * FrameReverseModifyListener. onSuccess writes editedName into channelNames and sets changed.
 * onDetach then reloads the device list once if any rename succeeded. NameFilterWatcher passes
 * typed text through DeviceAddHelper.strDeviceNameFilter.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.mobilecommon.widget.ClearEditText;
import com.syvoria.video.openapi.entity.DeviceDetailListData;
import com.syvoria.video.openapi.entity.DeviceModifyNameData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.syvoria.unica.FrameReverseModifyListener;

public class ChannelNameEditFragment extends ListFragment implements FrameReverseModifyListener {
	
	private ChannelNameAdapter channelAdapter;
	/**
	 * channels holds the ChannelsBean objects from cloudRequester, and channelNames holds their
	 * names at the same indices; the adapter draws channelNames, while the focus listener compares
	 * against channels.
	 */
	private List channels, channelNames;
	private String deviceSn;
	/**
	 * Set by onSuccess, then read and cleared by onDetach to decide whether the device list must
	 * be reloaded.
	 */
	private boolean changed;
	/**
	 * Only one pending rename is remembered: starting another before the answer replaces
	 * editedPosition and editedName, and onSuccess writes whatever they hold at that moment.
	 */
	private int editedPosition;
	private String editedName;

	private OnNewEditDeviceListener listener;
	private DeviceApi presenter;
	private DeviceDetailListData.ResponseData.DeviceListBean device;
	private static Handler mainHandler;
	
	/**
	 * Passes the error text to the activity; channelNames and changed stay as they were, so the
	 * list keeps its old name for that row.
	 */
	@Override
	public void onFailure(Throwable e) {
		 new StringBuilder().append("neweditFragment onError restapi: ").append(e.getMessage());
		 listener.showMessage(e.getMessage());
	}
	
	/**
	 * isSuccess is not read, so any call counts as a success. The ChannelsBean in channels keeps
	 * its old channelName, so later focus checks still compare against the name loaded in
	 * onCreate.
	 */
	@Override
	public void onSuccess(boolean isSuccess) {
		
		listener.showMessage("");
		
		changed = true;
		
        channelNames.set(editedPosition, editedName);
        channelAdapter.notifyDataSetChanged();
	}

	public void onAttach(Context paramActivity)
	{
		super.onAttach(paramActivity);
		// The listener is cast only when the context is an Activity; for any other context
		// listener stays null and the callbacks above would fail.
		if ((paramActivity instanceof Activity)) {
			Activity localActivity = (Activity)paramActivity;

			try
			{
				listener = ((OnNewEditDeviceListener)localActivity);

				return;
			}
			catch (ClassCastException localClassCastException)
			{
				throw new ClassCastException(localActivity.toString() + " must implement OnNewEditDeviceListener");
			}
		}
	}

	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		mainHandler = new Handler();
		new StringBuilder().append("onCreate TaskFragment.idCurrDevice=").append(TaskFragment.connectedDeviceId);
		presenter = DeviceApi.getInstance().getDeviceApi();

		// Without arguments deviceSn stays null and the two lookups below are made with null.
		Bundle args = getArguments();
		if (args != null)
			deviceSn = args.getString("sn");
		changed = false;

		device = TaskFragment.cloudRequester.getDeviceByDeviceId(deviceSn);
		channels = TaskFragment.cloudRequester.getChannelsByDeviceId(deviceSn);
		channelNames = new ArrayList();
		
		// Names are copied in list order, so row position i in the adapter always matches
		// channels.get(i) in the focus listener.
		for (Iterator chni = channels.iterator(); chni.hasNext(); ) {
			DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean node = (DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean) chni.next();
			channelNames.add(node.channelName);
		}
		
		channelAdapter = new ChannelNameAdapter(getActivity(), R.layout.channel_edit_name_list_item, channelNames);
		
		setListAdapter(channelAdapter);
	}

	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
	{
		super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
		View localView = paramLayoutInflater.inflate(R.layout.device_channel_names_fragment, paramViewGroup, false);
		if (localView != null) { localView.setBackgroundResource(R.drawable.back_shape); }
		return localView;
	}

	public void onDestroyView()
	{
		super.onDestroyView();
	}

	public void onDetach()
	{
		// The device list is reloaded at most once per visit, however many renames succeeded, and
		// the flag is cleared so a later detach does not reload again.
		if (changed) {
			TaskFragment.cloudRequester.pendingState = -3;
			TaskFragment.cloudRequester.loadDeviceList();
			changed = false;
		}

		super.onDetach();
	}

	public void onPause()
	{
		super.onPause();
	}

	public void onResume()
	{
		super.onResume();
		// Records this screen in the shared TaskFragment.currentScreen each time the fragment
		// resumes.
		TaskFragment.currentScreen = Screen.CHANNEL_LIST_NAME_VIDEO;
	}

	public void onSaveInstanceState(Bundle paramBundle)
	{
		super.onSaveInstanceState(paramBundle);
	}

	public void onStart()
	{
		super.onStart();
		new StringBuilder().append("onStart TaskFragment.idCurrDevice=").append(TaskFragment.connectedDeviceId);
	}

	public void onViewCreated(View paramView, Bundle paramBundle){
		super.onViewCreated(paramView, paramBundle);
		// Lets the edit fields inside the rows receive focus; the rename is driven by focus loss,
		// so without this the fields could not be edited.
		getListView().setItemsCanFocus(true);
	}
	
	/**
	 * getView inflates a new row on every call and never reuses the recycled view, so each bind
	 * creates a new watcher and focus listener bound to that row's position.
	 */
	private class ChannelNameAdapter extends ArrayAdapter {
		
		int layoutRes;
		Context context;
		List items;
		
		public ChannelNameAdapter(Context context, int layoutRes, List items) {
			super(context, layoutRes, items);
			
			this.layoutRes = layoutRes;
			this.context = context;
			this.items = items;
		}
		
		class ChannelViewHolder { 
			ClearEditText editText;
			TextView titleText;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			final View mView = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);
			final ChannelViewHolder holder = new ChannelViewHolder();
			
			holder.titleText = (TextView) mView.findViewById(R.id.titleChannelName);
			holder.editText = (ClearEditText) mView.findViewById(R.id.sumChannelName);
			// The boxed position is stored as the tag and then read back as the view id, so each
			// edit field's id equals its row position.
			holder.editText.setTag( new Integer(position) );
			holder.editText.setText((String) items.get(position));
			
			// Titles are 1-based: position 0 shows the channelName string followed by " 1",
			// position 3 by " 4".
			String itemName = getString(R.string.channelName) + " " + String.valueOf(position + 1);
			holder.titleText.setText(itemName);
			
			new StringBuilder().append("neweditFragment getView position= ").append(position).append(" data.get(position)=").append((String) items.get(position));
			int id = (Integer) holder.editText.getTag();
    		holder.editText.setId(id);
    		NameFilterWatcher watcher = new NameFilterWatcher(holder.editText, this.getContext());
    		
    		holder.editText.addTextChangedListener(watcher);
    		holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			
	       	    public void onFocusChange(View paramView, boolean hasFocus) {
	       	    	
	        	    new StringBuilder().append("deviceSDInfo position= ").append(position).append(" hasFocus=").append(hasFocus); 
	        	    ClearEditText et = (ClearEditText) paramView;
	        	    // Losing focus is the only moment a rename is sent; typing alone sends
	        	    // nothing.
	        	    if(!hasFocus) {
	        	        String finalText = et.getText().toString();

	        	        // The comparison uses the ChannelsBean at the same position, not
	        	        // channelNames, so an unchanged text sends no request.
	        	        DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean channelData = 
	        	        		(DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean) channels.get(position);
	        	        
	        	        if (!finalText.equals(channelData.channelName)) {
	        	        	
	        	        	editedPosition = position;
	        	        	editedName = et.getText().toString();
	        	        	
	        	        	DeviceModifyNameData reqDeviceModifyNameData = new DeviceModifyNameData();
	        				reqDeviceModifyNameData.data.deviceId = deviceSn;
	        				reqDeviceModifyNameData.data.channelId = channelData.channelId;
	        				reqDeviceModifyNameData.data.name = et.getText().toString();
	        				presenter.modifyDeviceName(reqDeviceModifyNameData, ChannelNameEditFragment.this);
	        	        }
	        	    } else {
	        	        // On gaining focus the cursor is placed after the last character.
	        	        et.setSelection(et.getText().length());
	        	    }
	       	    }
       	    });
    		
			return mView;
		}
		
	}
	
	/**
	 * Static, so it holds only the edit field and context it is given; it keeps the field's text
	 * within what strDeviceNameFilter accepts and warns when the text becomes blank.
	 */
	public static class NameFilterWatcher implements TextWatcher {
    	private ClearEditText editText;
    	private Context context;

    	public NameFilterWatcher(ClearEditText editText, Context context) {
    		this.editText = editText;
    		this.context = context;
    	}

    	@Override
    	public void afterTextChanged(Editable arg0) {

    	}

    	@Override
    	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    	}

    	@Override
    	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    		// The filter receives the trimmed text. If it returns that same trimmed text, nothing
    		// is rewritten, so outer spaces stay: " ab " trims to "ab", and a result of "ab"
    		// equals the input, so the field still shows " ab ".
    		String input = arg0.toString().trim();

    		if (!TextUtils.isEmpty(input)){
    			// 注销监听器，否则在对等号赋值时会陷入死循环
            	editText.removeTextChangedListener(this);

            	// 检查内容合法性
        		String newText = DeviceAddHelper.strDeviceNameFilter(input);

        		if (!newText.equals(input)) {
        			editText.setText(newText);
        			// 将光标移动到文本最后
        			editText.setSelection(newText.length());
        		}

        		editText.addTextChangedListener(this);
    		}
    		else{
    			// Empty or whitespace-only text only shows a short toast on each such change; the
    			// field keeps its content and no filtering is done.
    			Toast.makeText(context, "Please enter some value", Toast.LENGTH_SHORT).show();
    		}

    	}

    }

	/**
	 * Implemented by the hosting activity; it receives an error message after a failed rename and
	 * an empty string after a successful one.
	 */
	public interface OnNewEditDeviceListener
	{
		public abstract void showMessage(String msg);
	}
	
}
