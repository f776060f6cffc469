/*
 * Builds a quick-actions menu whose entries either navigate through the host activity or request
 * data from the panel. The host must implement OnManageListener: onAttach casts it, and every
 * click handler and the photo-count check call it. The history entry sends a panel request, the
 * photo and smoke entries appear only when there is content, and the security-company entry opens
 * a section by index.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;

public class QuickActionFragment extends Fragment {
    private OnManageListener listener;

    public QuickActionFragment() {
        // Required empty public constructor
    }

    public interface OnManageListener {
        void navigate(Screen screen, Bundle args);
        boolean isConnected();
        void showMessage(String msg, int type, boolean hideProgress);
        int  getPhotoCount();
        void openSection(int sidx);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity without OnManageListener fails at attach time with a ClassCastException;
        // a non-Activity context leaves the listener null.
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            try {
                listener = (OnManageListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnManageListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quick_action_fragment, container, false);

        TextView histRedirect = (TextView)view.findViewById(R.id.man_history_redirect);

        histRedirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Nothing happens when not connected. Otherwise a wait message is shown, the login
                // and upgrade flags are cleared, and a pending counter is set before the request:
                // 0 on protocol 10, 9 on any other.
                if (listener.isConnected())
                {
                    String msg = getString(R.string.waitData);
                    listener.showMessage(msg, 0, true);
                    TaskFragment.loginFlag = false;
                    TaskFragment.upgradeFlag = false;
                    if (TaskFragment.connection.protoVersion == 10)
                        TaskFragment.pendingCount = 0;
                    else
                        TaskFragment.pendingCount = 9;
                    // The request is identical on every protocol; only the pending counter set
                    // above differs.
                    TaskFragment.connection.sendMessageToPanel(810, "C", String.valueOf(9), 9, "all");
                }
            }
        });

        TextView videoRedirect = (TextView)view.findViewById(R.id.man_video_redirect);
        // The photo count is read once, at view creation. With none, the entry and its divider are
        // hidden and no click handler is set.
        if (listener.getPhotoCount() > 0) {
	        videoRedirect.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
					listener.navigate(Screen.PHOTO_LIST, null);
	            }
	        });
        }
        else
        {
        	videoRedirect.setVisibility(View.GONE);
        	view.findViewById(R.id.man_div_photo).setVisibility(View.GONE);
        }

        TextView smokeRedirect = (TextView)view.findViewById(R.id.man_smoke_redirect);
        ArrayList<PanelConfig.SmokeDevice> smokes = TaskFragment.deviceData.smokeDev;
        // Same rule for smoke devices: a null or empty list hides the entry and its divider.
        if (smokes != null && smokes.size() > 0) {
	        smokeRedirect.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	listener.navigate(Screen.SMOKE_GEN_LIST, null);
	            }
	        });
        }
        else
        {
        	smokeRedirect.setVisibility(View.GONE);
        	view.findViewById(R.id.man_div_smoke).setVisibility(View.GONE);
        }

        TextView secRedirect = (TextView)view.findViewById(R.id.man_sec_company_id);
        secRedirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Sets the shared sirenState flag before asking the host to open section index 5.
            	TaskFragment.sirenState = true;
                listener.openSection(5);
            }
        });

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        TaskFragment.currentScreen = Screen.QUICK_ACTION;
    }
}
