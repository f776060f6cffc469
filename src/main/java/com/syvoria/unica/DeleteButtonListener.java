/*
 * Handles a tap on a row's delete button by asking for confirmation, then passes itself to
 * DeleteConfirmListener, which reads the account and position from it.
 */
package com.syvoria.unica;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

class DeleteButtonListener implements View.OnClickListener {
	final AccountListFragment.AccountAdapter adapter;
	final VideoAccount account;
	final int position; 
	
	DeleteButtonListener(AccountListFragment.AccountAdapter ad, VideoAccount acc, int pos) { 
		adapter= ad;
		account= acc;
		position= pos;
	}

	@Override public void onClick(View v) {   
		// The adapter's context is the fragment's activity, which the dialog needs.
		AlertDialog.Builder builder= new AlertDialog.Builder(adapter.getContext());
		builder.setMessage(R.string.errDeleteEmailConfirm);
		builder.setPositiveButton(R.string.ok, new DeleteConfirmListener(this));		
		// A null listener means Cancel just dismisses the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		Dialog dlg= builder.create();
		// Blocks dismissal by outside taps only; the back key can still cancel.
		dlg.setCanceledOnTouchOutside(false); 
		dlg.show();
	}
}
