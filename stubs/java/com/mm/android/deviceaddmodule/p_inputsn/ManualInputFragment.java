package com.mm.android.deviceaddmodule.p_inputsn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.mm.android.deviceaddmodule.mobilecommon.eventbus.event.CommonEvent;
import com.mm.android.deviceaddmodule.mobilecommon.widget.ClearEditText;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in (device-add module, not in the tree): the panel's QR text typed in when it can't be scanned; the
 * button posts CommonEvent.DEVICE_SN_ALARM with it as "sn_alarm", as a scan does.
 */
public class ManualInputFragment extends Fragment {

    public static ManualInputFragment newInstance() {
        return new ManualInputFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final ClearEditText input = new ClearEditText(getContext());
        input.setHint("SN");
        Button next = new Button(getContext());
        next.setText(android.R.string.ok);
        next.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.length() > 0) {
                getParentFragmentManager().popBackStack();
                CommonEvent event = new CommonEvent(CommonEvent.DEVICE_SN_ALARM);
                event.getBundle().putString("sn_alarm", text);
                EventBus.getDefault().post(event);
            }
        });
        layout.addView(input);
        layout.addView(next);
        return layout;
    }
}
