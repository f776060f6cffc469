package com.syvoria.unica;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Opens a confirmation dialog before removing one account; touching outside does not dismiss it.
 */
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
		AlertDialog.Builder builder= new AlertDialog.Builder(adapter.getContext());
		builder.h(R.string.errDeleteEmailConfirm);
		builder.n(R.string.ok, new DeleteConfirmListener(this));		
		builder.l(R.string.cancel, null);
		Dialog dlg= builder.a();
		dlg.setCanceledOnTouchOutside(false); 
		dlg.show();
	}
}
