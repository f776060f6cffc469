/*
 * Shows the QR info screen and makes its APN label open a dialog for composing a configuration
 * SMS. The dialog takes a phone number and an APN. Its send button opens the messaging app
 * addressed to that number, with a body of "SETUP_APN " plus the APN, and leaves the actual
 * sending to that app. The host activity must implement OnQrInfoEventListener, and setupApnButton
 * runs once the view exists.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class QrInfoFragment extends Fragment {
    private OnQrInfoEventListener listener;

	/**
	 * Interface for communicating between the activity and the fragment.
	 *
	 */
	public interface OnQrInfoEventListener {
		/**
		 * Receives APN status text; setupApnButton clears it with an empty string.
		 */
		public void onApnStatusMessage(String text);
	}

    /** Collega il click sull'etichetta APN alla finestra per l'invio dell'SMS di configurazione APN. 
	 */
	public void setupApnButton(View v) {
		listener.onApnStatusMessage("");
		if (!isAdded())
            return; // We are already gone!
		// A null view falls back to the activity's decor view, which holds the same ids once the
		// layout is attached.
		if (v == null) {
			if (getActivity() == null)
                return;
			v = getActivity().getWindow().getDecorView();
		}
		((TextView) v.findViewById(R.id.tvQRInfoAPN)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder =
					    new AlertDialog.Builder(QrInfoFragment.this.getContext());
				builder.setTitle(getString(R.string.qrInfoAPN));
				final EditText editText = new EditText(QrInfoFragment.this.getContext());
		    	editText.setInputType(InputType.TYPE_CLASS_TEXT);
		    	LinearLayout layout = new LinearLayout(QrInfoFragment.this.getContext());
		    	layout.setOrientation(LinearLayout.VERTICAL);
		        final EditText telefono = new EditText(QrInfoFragment.this.getContext()); 
		        telefono.setHint(R.string.titPhoneNumber);
		        layout.addView(telefono);
		        final EditText sms = new EditText(QrInfoFragment.this.getContext());
		        sms.setHint(R.string.gsmSimApn);
		        layout.addView(sms);
		        FrameLayout container = new FrameLayout(QrInfoFragment.this.getContext());
				// Padding in pixels: 60 at start and end, 15 on top and none at the bottom.
				container.setPaddingRelative(60, 15, 60, 0);
				container.addView(layout);
		        builder.setView(container);
		        // Registered with a null listener and replaced after show, so tapping Send runs
		        // the custom handler below without the dialog closing by itself.
		        builder.setPositiveButton(R.string.sms_send_sms, null);
		        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            }
		        });
		        AlertDialog dialog = builder.show();
		        // The button exists only after show, which is why its handler is set here and not
		        // on the builder.
		        Button pos = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
		        pos.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick (View view) {
						// The sms: URI carries the number as typed; for example, "12345" gives
						// "sms:12345".
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+telefono.getText().toString()));
						Log.d("MAIN", "body sms="+sms.getText());
						// An APN typed as "web" gives the body "SETUP_APN web".
						intent.putExtra("sms_body","SETUP_APN " + sms.getText().toString());
						startActivity(intent);
		        	}
				});
		        // Keeps the soft keyboard open so the fields can be typed into at once.
		        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
			
		});
	}
	
	public void onAttach(Context activity) { 
        super.onAttach(activity);
		if (activity instanceof Activity) {
			Activity a = (Activity) activity;
			try {
                listener = (OnQrInfoEventListener) a;
			} catch (ClassCastException e) {
				throw new ClassCastException((a.toString() + " must implement OnQRInfoEventListener"));
			}
		}

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.qr_info_fragment, container, false);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
        TaskFragment.currentScreen = Screen.QR_INFO;
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		setupApnButton(v);
	}
}
