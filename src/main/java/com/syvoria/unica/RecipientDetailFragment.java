/*
 * Shows one panel phone recipient and sends each edit straight to the device as a SystemConfig
 * request holding one contact. onCreate takes the index from saved state or arguments. With no
 * index (-1), it builds a new recipient with the next free index; otherwise it looks the recipient
 * up in TaskFragment.deviceData. bindViews fills the name, number and use views and wires their
 * listeners, and each listener sends only the index and the changed field. confirmDelete asks for
 * confirmation and then overwrites the slot with a placeholder contact.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.syvoria.common.EditTextCustomView;
import com.syvoria.common.SingleSelectCustomView;
import com.syvoria.proto.PanelConfig;
import com.syvoria.proto.SystemConfig;

import java.util.ArrayList;

public class RecipientDetailFragment extends Fragment {

    /**
     * For an existing recipient, bindViews reloads this from TaskFragment on each bind. For a new
     * recipient, it stays the local object built in onCreate.
     */
    public PanelConfig.Recipient recipient;
    /**
     * -1 means no index was supplied; onCreate always replaces it with a real index.
     */
    public int recipientIndex = -1;

    private RecipientDetailListener listener;

    boolean isNewRecipient;

    /**
     * Linear search giving the position in VALUES_RECIPIENTS_USE, or -1 for null or no match. The
     * same position selects the label in recipientUseNames, so both arrays must be in the same
     * order.
     */
    public static int indexOfUse(String userUse) {
        if (userUse != null)
            for (int i = 0; i < PanelConfig.VALUES_RECIPIENTS_USE.length; ++i)
                if (PanelConfig.VALUES_RECIPIENTS_USE[i].equals(userUse))
                    return i;

        return -1;
    }

    public void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(recipient.name);
        builder.setMessage(R.string.recipientDeleteConfirm)
                .setPositiveButton(R.string.confirm_action_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        SystemConfig reqRecipient = new SystemConfig();
                        // The slot is overwritten with the same index, the name "<recipient label>
                        // <index>", an empty number and use "sms". For example, index 3 gets the
                        // label followed by " 3".
                        SystemConfig.PhoneContact contactCancellato = new SystemConfig.PhoneContact();
                        contactCancellato.index = recipient.index;
                        contactCancellato.name = getString(R.string.recipient) + " " + recipient.index;
                        contactCancellato.num = "";
                        contactCancellato.use = "sms";
                        reqRecipient.phone = new ArrayList<>();
                        reqRecipient.phone.add(contactCancellato);
                        Connect.createAndSendJson(reqRecipient, (MainActivity) getActivity(), true);

                    }
                })
                .setNegativeButton(R.string.confirm_action_no, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void bindViews(View contentView) {

        if (!isAdded()) return;
        if (!isNewRecipient) {
            // Existing recipients are reloaded from TaskFragment on each bind, so they show the values
            // the device last reported.
            recipient = TaskFragment.deviceData.getRecipientFromIndex(recipientIndex);
        }
        if (contentView == null) {
            if (getActivity() == null) return;
            contentView = getActivity().getWindow().getDecorView();
        }

        // The host is told on every bind, before the views are filled.
        listener.onRecipientUpdated();

        EditTextCustomView tvRecipientName = contentView.findViewById(R.id.llRecName);
        tvRecipientName.setSubTitle(recipient.name);
        tvRecipientName.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String newVal) {
                // Only index and name are set, and the other contact fields stay unset. recipient
                // itself is not changed here.
                SystemConfig reqRecipient = new SystemConfig();
                SystemConfig.PhoneContact contattoDaModificare = new SystemConfig.PhoneContact();
                contattoDaModificare.index = recipient.index;
                contattoDaModificare.name = newVal;
                reqRecipient.phone = new ArrayList<>();
                reqRecipient.phone.add(contattoDaModificare);
                Connect.createAndSendJson(reqRecipient, (MainActivity) getActivity(), true);
            }
        });

        // Like the name field, each change sends a request carrying only the index and the number.
        EditTextCustomView tvRecipientNumber = (EditTextCustomView) contentView.findViewById(R.id.llRecNumber);
        tvRecipientNumber.setSubTitle(recipient.num);
        tvRecipientNumber.setOnTextChangedListener(new EditTextCustomView.TextChangedListener() {
            @Override
            public void onTextChanged(String newVal) {
                SystemConfig reqRecipient = new SystemConfig();
                SystemConfig.PhoneContact contattoDaModificare = new SystemConfig.PhoneContact();
                contattoDaModificare.index = recipient.index;
                contattoDaModificare.num = newVal;
                reqRecipient.phone = new ArrayList<>();
                reqRecipient.phone.add(contattoDaModificare);
                Connect.createAndSendJson(reqRecipient, (MainActivity) getActivity(), true);
            }
        });

        String[] recipientUseNames = getResources().getStringArray(R.array.recipientUseNames);
        SingleSelectCustomView tvRecipientType = (SingleSelectCustomView) contentView.findViewById(R.id.llRecType);
        // "other" shows its own label; any other unknown use gives index -1 and shows its raw
        // value.
        int useIndex = indexOfUse(recipient.use);
        // recipient.use must not be null, because equals is called on it.
        String modalità = recipient.use.equals("other") ? getString(R.string.device_manager_other_wifi) : useIndex >= 0 ? recipientUseNames[useIndex] : recipient.use;
        tvRecipientType.setText(modalità);
        tvRecipientType.setOnSelectionListener(new SingleSelectCustomView.SelectionListener() {
            @Override
            public void onSelected(int position) {
                SystemConfig reqRecipient = new SystemConfig();
                SystemConfig.PhoneContact contattoDaModificare = new SystemConfig.PhoneContact();
                contattoDaModificare.index = recipient.index;
                // position indexes VALUES_RECIPIENTS_USE directly, so the options taken from
                // recipientUseNames must match it one to one.
                contattoDaModificare.use = PanelConfig.VALUES_RECIPIENTS_USE[position];
                reqRecipient.phone = new ArrayList<>();
                reqRecipient.phone.add(contattoDaModificare);
                Connect.createAndSendJson(reqRecipient, (MainActivity) getActivity(), true);
            }
        });

        // Preselects the current use, or passes -1 when the use is not one of the known values.
        tvRecipientType.setOptions(indexOfUse(recipient.use), recipientUseNames);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A context that is not an Activity leaves listener unset, and bindViews calls it.
        if (activity instanceof Activity) {
            Activity a = (Activity) activity;
            try {
                listener = (RecipientDetailListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement OnRecipientDetailEventListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isNewRecipient = false;
        // Saved state takes priority over arguments. The assignment inside the condition reuses
        // savedInstanceState to hold the arguments. For example, with no saved state and arguments
        // holding curr_recipient 2, the index becomes 2.
        if (savedInstanceState != null || (savedInstanceState = getArguments()) != null)
            recipientIndex = savedInstanceState.getInt("curr_recipient", -1);

        if (recipientIndex == -1) {
            isNewRecipient = true;
            // The new index is one more than the highest existing index. Existing indices 1, 2 and
            // 5 give 6, and an empty list gives 1.
            int maxIndex = 0;
            for (PanelConfig.Recipient r : TaskFragment.deviceData.phone) {
                if (r.index > maxIndex)
                    maxIndex = r.index;
            }
            recipientIndex = maxIndex + 1;

            recipient = new PanelConfig.Recipient();
            recipient.index = recipientIndex;
            recipient.name = "";
            recipient.num = "";
            // A new recipient starts with an empty name and number and the use "sms_ring".
            recipient.use = "sms_ring";
        } else {
            isNewRecipient = false;
            recipient = TaskFragment.deviceData.getRecipientFromIndex(recipientIndex);
        }


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.recipient_detail_fragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen in TaskFragment's static field on each resume.
        TaskFragment.currentScreen = Screen.COMM_RECIPIENT_DETAIL;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A new recipient is not in the panel's list yet, so it comes back as new.
        if (!isNewRecipient)
            outState.putInt("curr_recipient", recipientIndex);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        bindViews(view);
    }

    /**
     * Implemented by the host activity; called at the start of every bindViews.
     */
    public interface RecipientDetailListener {
        void onRecipientUpdated();
    }


}
