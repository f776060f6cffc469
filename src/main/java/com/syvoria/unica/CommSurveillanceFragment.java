/*
 * Edits the panel's surveillance communication settings: code, primaryAddr, secondaryAddr, TCP and
 * UDP ports, cidPhone and smsDataPhone. onCreate copies these from
 * TaskFragment.deviceData.system.surv into a draft. bindFields shows the draft in custom edit
 * views and writes each edit back into it. hasUnsavedChanges compares the draft against the panel
 * copy, and saveSurveillanceConfig sends the draft as a SystemConfig that carries only the
 * surveillance section. The hosting activity must implement OnCommSurveillanceEventListener,
 * because bindFields calls it on every bind.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syvoria.common.EditTextCustomView;
import com.syvoria.proto.PanelConfig;
import com.syvoria.proto.SystemConfig;

public class CommSurveillanceFragment extends Fragment {
    private OnCommSurveillanceEventListener listener;
    /**
     * Working copy changed by the edit views; it is separate from the panel copy in
     * TaskFragment.deviceData, so edits stay local until saveSurveillanceConfig sends them.
     */
    PanelConfig.Surveillance draftConfig;

    /**
     * True as soon as any one of the seven fields differs from the panel copy; the numeric fields
     * are objects here and are compared by value with equals, so a draft tcpPort of 80 matches a
     * panel tcpPort of 80 even when they are distinct objects.
     */
    public boolean hasUnsavedChanges() {
        return !draftConfig.cidPhone.equals(TaskFragment.deviceData.system.surv.cidPhone) ||
                !draftConfig.code.equals(TaskFragment.deviceData.system.surv.code) ||
                !draftConfig.primaryAddr.equals(TaskFragment.deviceData.system.surv.primaryAddr) ||
                !draftConfig.secondaryAddr.equals(TaskFragment.deviceData.system.surv.secondaryAddr) ||
                !draftConfig.smsDataPhone.equals(TaskFragment.deviceData.system.surv.smsDataPhone) ||
                !draftConfig.udpPort.equals(TaskFragment.deviceData.system.surv.udpPort) ||
                !draftConfig.tcpPort.equals(TaskFragment.deviceData.system.surv.tcpPort);
    }

    public void saveSurveillanceConfig() {
        // A new SystemConfig is built instead of changing the panel copy, so only the surv section
        // is filled and every other system section stays unset in what is sent.
        SystemConfig config = new SystemConfig();
        config.system = new SystemConfig.SystemSettings();
        config.system.surv = new SystemConfig.SurvSettings();

        config.system.surv.smsDataPhone = draftConfig.smsDataPhone;
        config.system.surv.cidPhone = draftConfig.cidPhone;
        config.system.surv.code = draftConfig.code;
        config.system.surv.primaryAddr = draftConfig.primaryAddr;
        config.system.surv.secondaryAddr = draftConfig.secondaryAddr;
        config.system.surv.tcpPort = draftConfig.tcpPort;
        config.system.surv.udpPort = draftConfig.udpPort;

        // The host is cast to MainActivity, so this only works inside that activity; the panel
        // copy in TaskFragment.deviceData is not updated here.
        Connect.createAndSendJson(config, (MainActivity) getActivity(), true);
    }

    /** Asked on Back while the draft differs from the panel (MainActivity). */
    public void showDiscardDialog() {
        // Passes saveSurveillanceConfig as the callback the dialog runs for saving, so saving from
        // there sends the current draft.
        SaveChangesDialog.show(this, this::saveSurveillanceConfig);
    }

    public interface OnCommSurveillanceEventListener {
        void showStatus(String info);
    }

    /* Inizializza le labels per i dati della sezione comunicazione */
    public void bindFields(View view) {
        // The status line is cleared before the isAdded check, so it is cleared even when the
        // fragment is detached and the binding is then skipped.
        listener.showStatus("");

        if (!this.isAdded()) { return; }
        if (view == null) {
            if (getActivity() == null) { return; }
            // With no view given, as in the call from onResume, fields are looked up in the whole
            // activity window, so the fragment's layout must already be attached there.
            view = getActivity().getWindow().getDecorView();
        }

        EditTextCustomView survCode = view.findViewById(R.id.rlSurvCode);
        // Every field follows the same pattern: show the draft value, then on each edit store the
        // text in the draft and show the stored value again.
        survCode.setSubTitle(String.valueOf(draftConfig.code));

        survCode.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String string) {
                // Numeric fields go through Integer.parseInt, so text such as "0080" is stored and
                // redisplayed as 80; text that is not a decimal integer, including an empty entry,
                // throws NumberFormatException before the assignment, so the draft keeps its
                // previous value.
                draftConfig.code = Integer.parseInt(string);
                survCode.setSubTitle(String.valueOf(draftConfig.code));
            }
        });

        EditTextCustomView ipView = view.findViewById(R.id.rlPrimaryIP);
        ipView.setSubTitle(String.valueOf(draftConfig.primaryAddr));

        ipView.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String string) {
                draftConfig.primaryAddr = string;
                ipView.setSubTitle(String.valueOf(draftConfig.primaryAddr));
            }
        });

        EditTextCustomView secondaryIpView = view.findViewById(R.id.rlSecondaryIP);
        secondaryIpView.setSubTitle(String.valueOf(draftConfig.secondaryAddr));

        secondaryIpView.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String string) {
                draftConfig.secondaryAddr = string;
                secondaryIpView.setSubTitle(String.valueOf(draftConfig.secondaryAddr));
            }
        });

        EditTextCustomView tcpPort = view.findViewById(R.id.rlTcpPort);
        tcpPort.setSubTitle(String.valueOf(draftConfig.tcpPort));

        tcpPort.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String string) {
                draftConfig.tcpPort = Integer.parseInt(string);
                tcpPort.setSubTitle(String.valueOf(draftConfig.tcpPort));
            }
        });

        EditTextCustomView udpPort = view.findViewById(R.id.rlUdpPort);
        udpPort.setSubTitle(String.valueOf(draftConfig.udpPort));

        udpPort.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String string) {
                draftConfig.udpPort = Integer.parseInt(string);
                udpPort.setSubTitle(String.valueOf(draftConfig.udpPort));
            }
        });

        EditTextCustomView tel = view.findViewById(R.id.rlCidPhone);
        tel.setSubTitle(String.valueOf(draftConfig.cidPhone));

        tel.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String string) {
                draftConfig.cidPhone = string;
                tel.setSubTitle(String.valueOf(draftConfig.cidPhone));
            }
        });

        // For the Dogma, Icon and Icon488 models the cidPhone field is hidden but still bound, so
        // its draft value is kept and still sent on save.
        if (TaskFragment.deviceModel.equals("Dogma")
                || TaskFragment.deviceModel.equals("Icon") ||
                TaskFragment.deviceModel.equals("Icon488")) {
            tel.setVisibility(View.GONE);
        }

        EditTextCustomView smsTel = view.findViewById(R.id.rlSmsDataPhone);
        smsTel.setSubTitle(String.valueOf(draftConfig.smsDataPhone));

        smsTel.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String string) {
                draftConfig.smsDataPhone = string;
                smsTel.setSubTitle(String.valueOf(draftConfig.smsDataPhone));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves listener null; an Activity without the
        // interface makes attach fail with a ClassCastException that names it.
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            try {
                listener = (OnCommSurveillanceEventListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement OnCommSurveillanceEventListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The draft starts equal to the panel copy field by field, so hasUnsavedChanges is false
        // until an edit; nothing of the draft goes into the saved bundle, so a recreated fragment
        // starts again from the panel values.
        this.draftConfig = new PanelConfig.Surveillance();
        this.draftConfig.cidPhone = TaskFragment.deviceData.system.surv.cidPhone;
        this.draftConfig.code = TaskFragment.deviceData.system.surv.code;
        this.draftConfig.primaryAddr = TaskFragment.deviceData.system.surv.primaryAddr;
        this.draftConfig.secondaryAddr = TaskFragment.deviceData.system.surv.secondaryAddr;
        this.draftConfig.smsDataPhone = TaskFragment.deviceData.system.surv.smsDataPhone;
        this.draftConfig.udpPort = TaskFragment.deviceData.system.surv.udpPort;
        this.draftConfig.tcpPort = TaskFragment.deviceData.system.surv.tcpPort;
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = mInflater.inflate(R.layout.comm_surveillance_fragment, container, false);
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen and binds again, so values and listeners are refreshed each time
        // the fragment returns to the foreground, after the first bind made in onViewCreated.
        TaskFragment.currentScreen = Screen.COMM_SURVEILLANCE;
        bindFields(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /* Inizializza le views in risposta all'evento di creazione della view */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindFields(view);
    }
}
