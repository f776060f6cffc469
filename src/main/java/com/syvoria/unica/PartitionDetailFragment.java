/*
 * Shows and edits one partition's description and entry and exit times, sending each change to the
 * panel at once. The partition index comes from the saved state or the "curr_part" argument, and
 * refresh looks the partition up again in TaskFragment.deviceData each time it runs. refresh runs
 * from onViewCreated with the fragment's view, and again from onResume against the window's decor
 * view. It enables the fields only for user types allowed to configure, hides the time rows the
 * partition lacks, and attaches listeners that each send a SystemConfig with a single
 * PartitionConfig carrying the index and the one changed field.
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
import com.syvoria.proto.PanelConfig.Partition;
import com.syvoria.proto.SystemConfig;

import java.util.ArrayList;

public class PartitionDetailFragment extends Fragment {

    /**
     * Stays -1 until onCreate reads an index; a missing key reads as 0.
     */
    public int partitionIndex = -1;
    /**
     * Copies of the partition's entry and exit times, set in onCreate only when the partition has
     * them.
     */
    int timeIn;
    int timeOut;
    private OnPartitionDetailEventListener listener;
    private Partition partition = null;

    public PartitionDetailFragment() {
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                this.listener = (OnPartitionDetailEventListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnPartitionDetailEventListener");

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state takes priority over the arguments.
        if (savedInstanceState != null) {
            this.partitionIndex = savedInstanceState.getInt("curr_part", 0);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                this.partitionIndex = args.getInt("curr_part", 0);
            }
        }

        // Both times are boxed and may be null; a null leaves the matching int field at 0.
        this.partition = TaskFragment.deviceData.getPartitionFromIndex(this.partitionIndex);

        if (this.partition.timeIn!=null){
            this.timeIn = this.partition.timeIn;
        }
        if (this.partition.timeOut!=null){
            this.timeOut = this.partition.timeOut;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.partition_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refresh(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.PARTITION_DETAIL;
        // Passing null makes refresh search the activity's decor view for the widgets.
        refresh(null);
    }

    /**
     * Saving the index lets onCreate restore the same partition after the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        outstate.putInt("curr_part", this.partitionIndex);
        super.onSaveInstanceState(outstate);
    }

    public interface OnPartitionDetailEventListener {
        void setTitle(String title);
    }

    /**
     * Returns early when the fragment is not added or has no activity. The title is cleared each
     * time, and the partition is fetched again so the subtitles show current device data.
     */
    public void refresh(View view) {
        if (!this.isAdded()){
            return;
        }

        this.listener.setTitle("");

        this.partition = TaskFragment.deviceData.getPartitionFromIndex(this.partitionIndex);

        if (view==null){
            if (getActivity()==null){
                return;
            }
            view = getActivity().getWindow().getDecorView();
        }

        final EditTextCustomView partDesc = view.findViewById(R.id.rlPartNme);

        // Configuration is allowed for an "ADM" user whose noCfg is 0, or for any "INST" user. For
        // example, an ADM user with noCfg 1 sees every field disabled.
        boolean userCanConfigure = (TaskFragment.deviceData.getCurrentUser().type.equals("ADM") && TaskFragment.deviceData.getCurrentUser().noCfg==0) ||
                TaskFragment.deviceData.getCurrentUser().type.equals("INST");
        partDesc.setEnabled(userCanConfigure);

        partDesc.setSubTitle(this.partition.desc);
        // The message carries only the index and the new description; the partition's other fields
        // stay unset.
        partDesc.setOnTextChangedListener((newDesc) -> {
            SystemConfig msg = new SystemConfig();
            SystemConfig.PartitionConfig partitionMsg = new SystemConfig.PartitionConfig();
            partitionMsg.index = this.partitionIndex;
            partitionMsg.desc = newDesc;
            msg.partitions = new ArrayList<>();
            msg.partitions.add(partitionMsg);
            Connect.createAndSendJson(msg, (MainActivity) getActivity(), true);
        });

        final EditTextCustomView timeInView = view.findViewById(R.id.rlTimeIn);
        if (this.partition.timeIn != null) {
            timeInView.setVisibility(View.VISIBLE);
            timeInView.setEnabled(userCanConfigure);
            timeInView.setSubTitle(String.valueOf(this.partition.timeIn));
            // Integer.parseInt throws on text that is not a whole number, so this field must hold
            // digits only.
            timeInView.setOnTextChangedListener((newTime) -> {
                SystemConfig msg = new SystemConfig();
                SystemConfig.PartitionConfig partitionMsg = new SystemConfig.PartitionConfig();
                partitionMsg.index = this.partitionIndex;
                partitionMsg.timeIn = Integer.parseInt(newTime);
                msg.partitions = new ArrayList<>();
                msg.partitions.add(partitionMsg);
                Connect.createAndSendJson(msg, (MainActivity) getActivity(), true);
            });
        } else {
            // A partition without an entry time hides the row instead of showing a value.
            timeInView.setVisibility(View.GONE);
        }

        final EditTextCustomView timeOutView = view.findViewById(R.id.rlTimeOut);
        if (this.partition.timeOut != null) {
            timeOutView.setVisibility(View.VISIBLE);
            timeOutView.setEnabled(userCanConfigure);
            timeOutView.setSubTitle(String.valueOf(this.partition.timeOut));

            // Same pattern as the entry time, but it sets timeOut, which also throws on
            // non-numeric text.
            timeOutView.setOnTextChangedListener((newTime) -> {
                SystemConfig msg = new SystemConfig();
                SystemConfig.PartitionConfig partitionMsg = new SystemConfig.PartitionConfig();
                partitionMsg.index = this.partitionIndex;
                partitionMsg.timeOut = Integer.parseInt(newTime);
                msg.partitions = new ArrayList<>();
                msg.partitions.add(partitionMsg);
                Connect.createAndSendJson(msg, (MainActivity) getActivity(), true);
            });
        } else {
            timeOutView.setVisibility(View.GONE);
        }
    }
}
