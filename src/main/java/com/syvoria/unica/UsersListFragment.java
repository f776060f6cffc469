/*
 * Lists the panel's users sorted by listPos and opens a user's detail screen on tap. onCreate
 * builds the list and adapter once; each onResume refills the list from the shared device data,
 * re-sorts it and notifies the adapter. Rows show an enabled icon, a name and a description, and
 * on protocol 10 the first row is handled specially. The host activity must implement
 * OnUsersListEventListener to receive navigation.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UsersListFragment extends ListFragment {
	private OnUsersListEventListener listener;
	/**
	 * Raw list shared with the adapter. refreshUsers changes it in place, so the adapter sees the
	 * new contents.
	 */
	public ArrayList users;
	public UsersAdapter adapter;
	
	public interface OnUsersListEventListener {
		void navigate(Screen name, Bundle args);
	}
	
	/**
	 * Reuses row views through a holder stored in each row's tag.
	 */
	public static class UsersAdapter extends ArrayAdapter
	{
		Context context;
		int resourceId;
		ArrayList users;
		UserRowHolder holder;
		
		public UsersAdapter(Context context, int textViewResourceId, ArrayList list) {
			super(context, textViewResourceId, list);
			resourceId = textViewResourceId;
			this.context = context;
			users = list;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			// A row is inflated only when none is recycled; recycled rows already carry their
			// holder in the tag.
			if (row == null) {
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(resourceId, parent, false);
				holder = new UserRowHolder();
				holder.nameView = (TextView)row.findViewById(R.id.user_name_tv);
				holder.descView = (TextView)row.findViewById(R.id.user_name_subtv);
				holder.enabledIcon = (ImageView)row.findViewById(R.id.userEnable);

				row.setTag(holder);
			}
			else {
				holder = (UserRowHolder) row.getTag();
			}

			// When enabled is null, the icon is hidden but keeps its space. enabled 1 shows the
			// closed icon; any other value shows the open icon.
			if (((PanelConfig.User) users.get(position)).enabled != null) {
				holder.enabledIcon.setVisibility(View.VISIBLE);
				if (((PanelConfig.User) users.get(position)).enabled == 1) {
					holder.enabledIcon.setImageResource(R.drawable.ic_stato_zona_chiuso);
				} else {
					holder.enabledIcon.setImageResource(R.drawable.ic_stato_zona_aperto);
				}
			} else {
				holder.enabledIcon.setVisibility(View.INVISIBLE);
			}

			// On protocol 10 the first row is labelled as the current user with an empty
			// description, whatever its data.
			if ((TaskFragment.connection.protoVersion == 10) && (position == 0)) {
                holder.nameView.setText(R.string.currentUser);
                holder.descView.setText("");
			} else {
				// With no user name (null or empty), the description moves up into the name line
				// and the second line is cleared.
				if (((PanelConfig.User) users.get(position)).user == null || ((PanelConfig.User) users.get(position)).user.length() == 0) {
					holder.nameView.setText(((PanelConfig.User) users.get(position)).desc);
					holder.descView.setText("");
				} else {
					holder.nameView.setText(((PanelConfig.User) users.get(position)).user);
					holder.descView.setText(((PanelConfig.User) users.get(position)).desc);
				}

				// Logged-in users (logged 1) get the editable colour; all others are white.
				if ((((PanelConfig.User) users.get(position)).logged != null) && (((PanelConfig.User) users.get(position)).logged == 1))
					holder.nameView.setTextColor(getContext().getResources().getColor(R.color.config_subtitle_editable));
				else
					holder.nameView.setTextColor(-1); // white
			}

			return row;
		}
		
		class UserRowHolder {
			TextView nameView;
			TextView descView;
			ImageView enabledIcon;
		}
	}

	public void refreshUsers() {
		// debug message, built but not used
		new StringBuilder().append("RFListFragment event updatePage rf size").append(TaskFragment.deviceData.rfDev.size());

		// Clearing and refilling the same list keeps the adapter's reference valid.
		users.clear();
		users.addAll(TaskFragment.deviceData.users);

		// Sorts ascending by listPos: for example, positions 2, 0, 1 become 0, 1, 2.
		// Collections.sort is stable, so users with equal positions keep their order from
		// deviceData.users.
		Collections.sort(users, new Comparator<PanelConfig.User>() {
			@Override
			public int compare(PanelConfig.User lhs, PanelConfig.User rhs) {
				return lhs.listPos - rhs.listPos;
			}
		});
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			try {
				listener = (OnUsersListEventListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement OnUsersListEventListener");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		users = new ArrayList();

		adapter = new UsersAdapter(getActivity(), R.layout.users_list_item, users);
  		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.users_list_fragment, container, false);
	}

	@Override
	public void onResume(){
		super.onResume();
		TaskFragment.currentScreen = Screen.PANEL_USERS;
		// Refreshing on every resume picks up any change to deviceData.users since the last visit.
		refreshUsers();
	}
	
	@Override
	public void onViewCreated(View v, Bundle inst) {
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
				// The tapped position indexes the sorted list. The detail screen receives the
				// user's own index under curr_user, not the list position.
				PanelConfig.User user = (PanelConfig.User) users.get(pos);
				Bundle args = new Bundle();
				args.putInt("curr_user", user.index);
				listener.navigate(Screen.PANEL_USER_DETAIL, args);
			}
		});
	}
}
