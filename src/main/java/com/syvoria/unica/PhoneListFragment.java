/*
 * Lists the client entries of one cloud account and lets the user approve pending ones or remove
 * entries, through a KeymasterClient that reports back to onResult. onCreate reads the account
 * index from arguments, starts a client-list request when a network is available, and binds the
 * adapter to clients, which stays empty until a response arrives. Switch and delete taps call
 * authorizeClient with true or false; a clientauth response leads to a fresh list request, and a
 * clientlist response with result OK replaces clients with the entries whose status is not owner.
 * Responses are handled on the UI thread, and the host activity must implement
 * OnPhoneListListener.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.syvoria.common.NetworkUtils;
import com.syvoria.proto.ClientListResponse;

import java.util.ArrayList;

public class PhoneListFragment extends ListFragment implements KeymasterClient.KeymasterCallback {
	private PhoneAdapter adapter;
    private OnPhoneListListener listener;
    /**
     * Index into TaskFragment.cloudRequester.accounts used to look up accid for every request; 0
     * without arguments, -1 when arguments lack the key.
     */
    int selectedAccount;
    private KeymasterClient presenter;
    /**
     * The adapter's backing list; onResult clears and refills it in place so the adapter keeps
     * seeing the same list object.
     */
    private ArrayList clients = new ArrayList();

    /**
     * onRequestStarted is called before the first request and before each switch or delete
     * request; onListReset is called just before clients is replaced.
     */
    public interface OnPhoneListListener {
		void onRequestStarted();
		void onListReset();
	}
    class PhoneViewHolder {
    	TextView nameView;
    	ImageButton deleteButton;
		Switch switchView;
    }
    private class PhoneAdapter extends ArrayAdapter {
        int layoutRes;
        Context context = null;
        ArrayList items;
        public PhoneAdapter(Context context, int layoutResourceId, ArrayList objects) {
            super(context, layoutResourceId, objects);
            layoutRes = layoutResourceId;
            this.context = context;
            items = objects;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View view = convertView;
        	final PhoneViewHolder holder;
            if(view == null) {
    			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
    			view = inflater.inflate(layoutRes, parent, false);
    			holder = new PhoneViewHolder();
    			holder.nameView = (TextView)view.findViewById(R.id.phoneName);
    			holder.deleteButton = (ImageButton)view.findViewById(R.id.deletePhone);
    			holder.switchView = view.findViewById(R.id.switchPhone);
    			view.setTag(holder);
            } else {
            	holder = (PhoneViewHolder)view.getTag();
            }

			// Only entries still pending are approved, with true as the last argument; the switch
			// is only visible for them anyway.
			holder.switchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The entry is read when the tap happens, through the position captured for
					// this binding.
					ClientListResponse.ClientEntry e = ((ClientListResponse.ClientEntry)items.get(position));
					if(e.status.equals("pending")) {
						if(NetworkUtils.isNetworkAvailable(getActivity())) {
							listener.onRequestStarted();
							presenter.authorizeClient(TaskFragment.cloudRequester.accounts.get(selectedAccount).accid, e.id, selectedAccount, true);
						} else {
							Toast.makeText(getActivity(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
						}
					}
				}
			});

        	// Delete passes false to authorizeClient for any status that shows the button, pending
        	// or allow.
        	holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ClientListResponse.ClientEntry e = ((ClientListResponse.ClientEntry)items.get(position));
					if(NetworkUtils.isNetworkAvailable(getActivity())) {
						listener.onRequestStarted();
						presenter.authorizeClient(TaskFragment.cloudRequester.accounts.get(selectedAccount).accid, e.id, selectedAccount, false);
					} else {
						Toast.makeText(getActivity(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
					}
				}
			});
            ClientListResponse.ClientEntry e = ((ClientListResponse.ClientEntry)items.get(position));
        	holder.nameView.setText(e.descr);
            // Every branch sets both views' visibility, which matters because a recycled row keeps
            // whatever the previous entry left: pending shows both, allow shows only delete, and
            // any other status hides both.
            if(e.status.equals("pending")) {
            	holder.switchView.setVisibility(View.VISIBLE);
				// Reset to unchecked so a recycled row, or one whose switch was just tapped, shows
				// the entry as not yet approved.
				holder.switchView.setChecked(false);
				holder.deleteButton.setVisibility(View.VISIBLE);
            }
           else if(e.status.equals("allow")) {
				holder.switchView.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
			else {
				holder.switchView.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
			}
            return view;
        }
    }
    /**
     * Row taps are ignored; actions come only from the switch and delete buttons.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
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
				listener = (OnPhoneListListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement OnPhoneListListener");
			}
	    }
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            selectedAccount = args.getInt("selectedAccount", -1);
        }
		// The presenter must exist before the first request, and it reports back to this fragment.
		presenter = new KeymasterClient(this);
		// Without a network no request is made and the list stays empty.
		if(NetworkUtils.isNetworkAvailable(getActivity())) {
			listener.onRequestStarted();
			presenter.requestClientList(TaskFragment.cloudRequester.accounts.get(selectedAccount).accid, selectedAccount);
		} else {
			Toast.makeText(getActivity(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
		}
        adapter = new PhoneAdapter(getActivity(), R.layout.phone_list_item, clients);
        setListAdapter(adapter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_list_fragment, container, false);
        return view;
    }
    @Override public void onResume() {
    	super.onResume();
    	TaskFragment.currentScreen = Screen.PHONE_LIST;
    }

	/**
	 * Use this method to handle request result.
	 *
	 * @param response the raw response from cloud server.
	 * @param operation the name of this request to identify concrete implementation to be used.
	 */
	@Override
	public void onResult(final String response, String selectedChannels, final String operation, int selectedAccount, String selectedServer) {
		StringBuilder sb = new StringBuilder();
		sb.append("Phonelist response=");
		sb.append(response);
		sb.append(" operation=");
		sb.append(operation);
		Activity activity = getActivity();
		// A result that arrives after detach is dropped, as there is no activity to post it to.
		if (activity == null) { return; }
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null response is skipped, and so is any parsed response without a result.
				ClientListResponse phoneListResponse = response == null ? null : ClientListResponse.from(response);
				if(phoneListResponse != null && phoneListResponse.result != null) {
					// Any clientauth response with a result, whatever its value, triggers a new
					// list request so the rows show the server's current state; this request does
					// not call onRequestStarted, and selectedAccount here is the onResult
					// parameter, which shadows the field.
					if (operation.equals("clientauth")) {
						if (NetworkUtils.isNetworkAvailable(getActivity())) {
							presenter.requestClientList(TaskFragment.cloudRequester.accounts.get(selectedAccount).accid, selectedAccount);
						} else {
							Toast.makeText(getActivity(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
						}
					}
					// Only an OK clientlist changes the rows.
					if (operation.equals("clientlist") && phoneListResponse.result.equals("OK")) {
						// A response with no clientlist leaves the current rows as they are.
						if (phoneListResponse.clientlist != null) {
                            listener.onListReset();
							clients.clear();
							for (ClientListResponse.ClientEntry c : phoneListResponse.clientlist) {
								// The owner entry is excluded: a list of owner, pending and allow
								// entries gives two rows.
								if (!c.status.equals("owner")) {
									clients.add(c);
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
}
