package com.mm.android.deviceaddmodule.p_inputsn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mm.android.deviceaddmodule.LCDeviceEngine;
import com.mm.android.deviceaddmodule.mobilecommon.eventbus.event.CommonEvent;
import com.mm.android.dhqrscanner.CameraScanView;
import com.mm.android.dhqrscanner.DHScannerView;
import com.syvoria.unica.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in (device-add module, not in the tree): reads a QR code with the app's scanner view (DHScannerView, with
 * its scan frame: layout scan_fragment).
 * For a panel it posts CommonEvent.DEVICE_SN_ALARM with the text as "sn_alarm" (empty when the camera can't be
 * opened, which leads to typing it in); with ADD_CAMERA set it binds the camera read to the account.
 */
public class ScanFragment extends Fragment implements CameraScanView.DecodeResultListener {

    public static final String ADD_CAMERA = "add_camera";

    private DHScannerView scanner;

    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scanner = (DHScannerView) inflater.inflate(R.layout.scan_fragment, container, false);
        scanner.setHandleDecodeResuleListener(this);
        return scanner;
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.startScan();
    }

    @Override
    public void onPause() {
        scanner.stopScan();
        super.onPause();
    }

    @Override
    public void handleDecodeResult(String result, byte[] frameData, int frameWidth, int frameHeight) {
        done(result);
    }

    @Override
    public void openCamerError() {
        done("");
    }

    private void done(String text) {
        getParentFragmentManager().popBackStack();
        if (getArguments() != null && getArguments().getBoolean(ADD_CAMERA)) {
            if (text.length() > 0) {
                LCDeviceEngine.newInstance().bindDevice(requireActivity(), text);
            }
            return;
        }
        CommonEvent event = new CommonEvent(CommonEvent.DEVICE_SN_ALARM);
        event.getBundle().putString("sn_alarm", text);
        EventBus.getDefault().post(event);
    }
}
