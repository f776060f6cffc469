/*
 * Lists the video accounts held in the shared TaskFragment.cloudRequester, one row per account
 * showing its email, a level and status line, a delete button and a link to its phone list. A
 * delete goes through DeleteButtonListener and DeleteConfirmListener to
 * presenter.unregisterAccount, and the reply comes back through onResult. On an accepted reply,
 * onResult removes the account from cloudRequester, asks the host to reload and refreshes the
 * adapter. The fragment, its adapter and cloudRequester all share one ArrayList, so a removal made
 * through cloudRequester is what the refresh shows. onCreate relies on the listener set in
 * onAttach.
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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.syvoria.common.SnackbarToast;
import com.syvoria.proto.ClientListResponse;

import java.util.ArrayList;

public class AccountListFragment extends ListFragment implements KeymasterClient.KeymasterCallback {
	/**
	 * Set in onCreate to the same list object as TaskFragment.cloudRequester.accounts, not a copy.
	 */
	private ArrayList accounts;
	private AccountAdapter adapter;
	/**
	 * Package-visible so DeleteConfirmListener can reach it through the adapter; built in onCreate
	 * with this fragment as its callback.
	 */
	KeymasterClient presenter;

	public void refreshList() { adapter.notifyDataSetChanged(); }
	
	/**
	 * index is the list position given to unregisterAccount. The work is posted to the UI thread
	 * because it touches the adapter and views. If the fragment is no longer attached to an
	 * activity, the reply is dropped.
	 */
	@Override public void onResult(String reply, String subtag, String operation, int index, String param) {
		new StringBuilder().append("Accountlist response=").append(reply).append(" operation=").append(operation);
		final String response= reply;
		final int position= index;
		FragmentActivity activity= getActivity();
		if (activity == null) { return; }
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// A null reply gives a null response, and nothing else happens.
				ClientListResponse resp= response == null ? null : ClientListResponse.from(response);
				if (resp != null) {
					if (resp.result != null) {
						if (operation == "unregister") {
							// "accid_not_found" also counts as success, so the local entry is
							// dropped even when the server no longer has the account.
							if (resp.result.equals("OK") || resp.result.equals("accid_not_found")) {
								// Removes by the position captured when the row was bound, so the
								// list must not have been reordered since then.
								TaskFragment.cloudRequester.removeAccount(position);
								listener.reloadAccounts ();
								refreshList();
							}
							else {
								// Any other result string is shown to the user as is, and the row
								// stays.
								SnackbarToast.makeSnackbar (getActivity(), resp.result, 1).show();
							}
						}
					}
				}			
			}
		});			
	}

	/**
	 * Binds each VideoAccount to a row. It keeps the list it was given, which is the fragment's
	 * shared list.
	 */
	class AccountAdapter extends ArrayAdapter<VideoAccount> {
		// Enclosing fragment, reached by the delete listeners
		final AccountListFragment fragment;
		Context context; 
		int    layoutResId; 
		/**
		 * The same object passed to super, so notifyDataSetChanged picks up removals made through
		 * cloudRequester.
		 */
		ArrayList accounts; 
		public AccountAdapter(Context context, int layoutResourceId, ArrayList objects) {
			super(context, layoutResourceId, objects);
			layoutResId = layoutResourceId;    this.context   = context;
			this.accounts= objects;
			this.fragment= AccountListFragment.this; 
		}
		
		/**
		 * Rows are recycled through the holder in the view tag. Each bind must therefore set every
		 * visibility again, because a reused row keeps what its last account set. The isAdduser
		 * and isAddcam flags choose among four cases; for other values no case runs and the level
		 * and status text stay empty.
		 */
		@Override public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			AccountViewHolder holder = null;
			if(row == null)  {
				// Needs context to be an Activity; onCreate passes getActivity().
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(layoutResId, parent, false);
				holder = new AccountViewHolder();
				holder.nameView  = (TextView) row.findViewById(R.id.accountName); 
				holder.statusView= (TextView) row.findViewById(R.id.accountStatus);
				holder.deleteButton= (ImageButton) row.findViewById(R.id.deleteAccount);
				holder.goToPhoneView = (TextView) row.findViewById(R.id.accountGoToPhoneList);
				row.setTag(holder); }
			else { holder= (AccountViewHolder)row.getTag(); }
			final VideoAccount account= (VideoAccount) accounts.get(position);
			holder.nameView.setText(account.email);
			// Reset first, because a recycled row may still have the button hidden from another
			// account.
			holder.deleteButton.setVisibility(View.VISIBLE);

			String level = "";
			String status = "";
			// Example: isAdduser=1 and isAddcam=0 is the loan case. The delete button is hidden,
			// and a status of "suspended" shows as disabled.
			if ((account.isAdduser == 1) && (account.isAddcam == 1)) {
				holder.goToPhoneView.setVisibility(View.VISIBLE);
				level = getString(R.string.video_setup_level) +" "+getString(R.string.video_setup_admin);
			} else if ((account.isAdduser == 1) && (account.isAddcam == 0)) {
				level = getString(R.string.video_setup_level) +" "+getString(R.string.video_setup_loan);
				holder.deleteButton.setVisibility(View.GONE);
				holder.goToPhoneView.setVisibility(View.VISIBLE);

				// Unlike the user branch, a null status here shows as enabled.
				if ("suspended".equals(account.status)) {
					status = " " + getString(R.string.status1) + " " +
							getString(R.string.video_setup_disabled);
				} else {
					status = " " + getString(R.string.status1) + " " +
							getString(R.string.video_setup_enabled);
				}
			} else if ((account.isAdduser == 0) && (account.isAddcam == 1)) {
				holder.deleteButton.setVisibility(View.GONE);
				holder.goToPhoneView.setVisibility(View.GONE);
				level = getString(R.string.video_setup_level)+" "+getString(R.string.video_setup_installer);
			} else if ((account.isAdduser == 0) && (account.isAddcam == 0)) {
				level = getString(R.string.video_setup_level)+" "+getString(R.string.video_setup_user);
				holder.goToPhoneView.setVisibility(View.GONE);

				// The user case checks null or "?", then "pending", then "suspended"; any other
				// value, such as "active", shows as enabled.
				if (account.status == null || account.status.equals("?")) {
					status = " " + getString(R.string.status1) + " ?";
				} else if (account.status.equals("pending")) {
					status = " " + getString(R.string.status1) + " " +
							getString(R.string.video_setup_pending);
				} else if (account.status.equals("suspended")) {
					status = " " + getString(R.string.status1) + " " +
							getString(R.string.video_setup_disabled);
				} else {
					status = " " + getString(R.string.status1) + " " +
							getString(R.string.video_setup_enabled);
				}
			}
			// status starts with a space when set, so the result reads "<level> <status label>
			// <state>", or the level alone for admin and installer.
			holder.statusView.setText(level+status);

			// A new listener on each bind captures this row's account and position, replacing the
			// one left by a recycled row.
			holder.deleteButton.setOnClickListener(new DeleteButtonListener(this, account, position));
			holder.goToPhoneView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						Bundle bundle= new Bundle();
						// The position serves as the index of the account in the shared list for
						// the phone-list screen.
						bundle.putInt("selectedAccount", position);
						listener.openScreen(Screen.PHONE_LIST, bundle); }	    
				});
			return row;
		}

		/**
		 * Caches the row's child views so recycling skips findViewById.
		 */
		class AccountViewHolder {
			TextView  nameView; 
			TextView  statusView; 
			ImageButton deleteButton;
		    TextView goToPhoneView;
		}
	}

	/**
	 * The host activity must implement this; onAttach enforces it.
	 */
	public interface AccountListListener {
		MainActivity getMainActivity(); 
		void reloadAccounts ();
		void openScreen(Screen screen, Bundle args); 
	}
	
	private AccountListListener listener;

	@Override
	public void onAttach(Context context) { 
		super.onAttach(context);
		if (context instanceof Activity) { 
			Activity activity= (Activity) context;
			// A host that does not implement the interface fails at attach with a clearer message.
			// A non-Activity context leaves listener null.
			try { listener= (AccountListListener) activity; }
			catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnAccountListListener"); 
			}
		} 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the shared requester once; because it is static, later fragment instances reuse
		// it along with its account list.
		if (TaskFragment.cloudRequester == null) { TaskFragment.cloudRequester= new VideoAccountManager(listener.getMainActivity()); }
		if (TaskFragment.cloudRequester.accounts == null) { 
			TaskFragment.cloudRequester.accounts= new ArrayList<VideoAccount>(); 
		}
		// Aliases the shared list so that the adapter, onResult and cloudRequester all see the
		// same entries.
		accounts = TaskFragment.cloudRequester.accounts;
		presenter= new KeymasterClient(this);
		adapter= new AccountAdapter (getActivity(), R.layout.account_list_item, accounts);
		this.setListAdapter(adapter); 
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.account_list_fragment, container, false); }

	@Override
	public void onResume() { super.onResume(); TaskFragment.currentScreen = Screen.VIDEO_ACCOUNT_LIST; }
	
	/**
	 * Row taps do nothing; all actions go through the row's buttons.
	 */
	@Override
	public void onListItemClick (ListView list, View v, int position, long id) {}
}
