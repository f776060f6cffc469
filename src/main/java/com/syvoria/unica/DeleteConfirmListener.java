/*
 * Runs the unregister request once the user confirms a delete. The fragment's presenter carries it
 * out, and the result reaches AccountListFragment.onResult.
 */
package com.syvoria.unica;

import android.content.DialogInterface;
import android.widget.Toast;

import com.syvoria.common.NetworkUtils;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final DeleteButtonListener listener;		
	
	DeleteConfirmListener(DeleteButtonListener listener) { 
		this.listener= listener; 
	}
	   
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Without a network it shows a toast and sends nothing, so the list stays unchanged.
		if (NetworkUtils.isNetworkAvailable(listener.adapter.getContext())) {
			KeymasterClient presenter= listener.adapter.fragment.presenter;
			presenter.unregisterAccount(listener.account.accid, listener.position);
		}
		else {
			Toast.makeText(listener.adapter.fragment.getActivity(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
		}   
	}
 }
