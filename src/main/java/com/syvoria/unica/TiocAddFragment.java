/*
 * Collects a camera name, IP address, user and password, and on Send packs them with the serial
 * number into a SystemConfig holding one IpcDevice with cmd "add", passed to
 * Connect.createAndSendJson. onCreate takes camera_sn and camera_name from saved state when
 * present, otherwise from arguments; onViewCreated then calls bindViews to fill the custom fields
 * and wire their listeners. Each field shows the entered text as its subtitle, except that the IP
 * field updates only for a dotted quad of numbers 0 to 255. The host activity must implement
 * OnTiocAddListener, and resetAndGoBack calls its goBack twice.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syvoria.common.EditPasswordCustomView;
import com.syvoria.common.EditTextCustomView;
import com.syvoria.proto.SystemConfig;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TiocAddFragment extends Fragment {
    private OnTiocAddListener listener;
    private String serialNumber;
    /**
     * Shown as the initial subtitle of the name field.
     */
    public String cameraName;

    public interface OnTiocAddListener {
		void setStatus(String status);
		void goBack();
	}

	/**
	 * The status is cleared even when detached; the two goBack calls, which leave two screens, run
	 * only while the fragment is added.
	 */
	public void resetAndGoBack() {
    	listener.setStatus("");
    	if(isAdded()) {
			listener.goBack();
			listener.goBack();
		}
    }
    /**
     * With a null view it falls back to the activity's decor view; it returns early when the
     * fragment is not added or has no activity.
     */
    public void bindViews(View view) {
        if(!isAdded())
        {
            return;
        }
		if(view == null) {
	    	if(getActivity() == null)
	    	{
	    		return;
	    	}
	    	view = getActivity().getWindow().getDecorView();
		}
		
        // The name field starts with cameraName from the arguments or saved state.
        final EditTextCustomView cameraNameView = view.findViewById(R.id.llUtilSetZoneName);
        cameraNameView.setSubTitle(cameraName);
        cameraNameView.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                cameraNameView.setSubTitle(text);
            }
        });

        final EditTextCustomView ipView = (EditTextCustomView)view.findViewById(R.id.llUtilSetIp);
        ipView.setSubTitle("");
        ipView.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // The pattern is compiled on each change; each of the four dot-separated parts
                // must be 0 to 255 with at most three digits, so a part like 300 or 0255 fails.
                Pattern IPADDRESS_PATTERN = Pattern.compile( "^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
                Matcher matcher = IPADDRESS_PATTERN.matcher(text);
                if (matcher.matches()) {
                    ipView.setSubTitle(text);
                } else {
                    // On a failed match the subtitle keeps its previous value.
                    Toast.makeText(getContext(), getString(R.string.err_cloud_not_valid_value), Toast.LENGTH_LONG).show();
                }
            }
        });

        final EditTextCustomView userView = view.findViewById(R.id.llUtilSetUser);
        userView.setSubTitle("");
        userView.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                userView.setSubTitle(text);
            }
        });

        final EditPasswordCustomView passwordView = view.findViewById(R.id.llUtilSetPw);
        passwordView.setOnTextChangedListener(new EditPasswordCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                passwordView.setSubTitle(text);
            }
        });
        // The password subtitle is blanked after its listener is set.
        passwordView.setSubTitle("");

        TextView sendButton = view.findViewById(R.id.tvSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
                // Every field must be non-null and non-empty; any gap shows the empty_field toast
                // and nothing is sent.
                if (cameraNameView.getText() == null || ipView.getText() == null || passwordView.getPassword() == null || userView.getText() == null
                        || ipView.getText().length() == 0 || passwordView.getPassword().length() == 0 || userView.getText().length() == 0
                        || cameraNameView.getText().length() == 0) {
                    Toast.makeText(getContext(), getString(R.string.empty_field), Toast.LENGTH_LONG).show();
                    return;
                }
                SystemConfig sc = new SystemConfig();
                SystemConfig.IpcDevice ipc = new SystemConfig.IpcDevice();
                ipc.cmd = "add";
                ipc.desc = cameraNameView.getText();
                ipc.ip = ipView.getText();
                ipc.us = userView.getText();
                ipc.pw = passwordView.getPassword();
                // Taken from arguments or saved state; null when neither supplied camera_sn.
                ipc.sn = serialNumber;

                sc.ipc = new ArrayList<>();
                sc.ipc.add(ipc);

                // The host activity must be a MainActivity for this cast.
                Connect.createAndSendJson(sc,
                        (MainActivity)getActivity(),true);
			}
        });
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
				listener = (OnTiocAddListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement OnTiocAddEventListener");
			}
	    }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        // Saved state is preferred; with neither saved state nor arguments both fields stay null.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getArguments();
            if(args == null) {
                return;
            }
        }
        serialNumber = args.getString("camera_sn");
        cameraName = args.getString("camera_name");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tioc_add_fragment, container, false);
        return view;
    }
    @Override public void onResume() {
    	super.onResume();
    	TaskFragment.currentScreen = Screen.TIOC_ADD;
    }
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
	}
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		// Binding waits until the view exists, since bindViews looks up the fields in it.
		bindViews(view);
    }
}
