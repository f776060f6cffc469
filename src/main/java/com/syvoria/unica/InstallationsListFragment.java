/*
 * Lists the selected account's work entries and reacts to a tap in one of two ways. An entry with
 * a non-empty cli sends a maintenance begin request through KeymasterClient. An OK reply in
 * onResult stores that entry on the account and opens the video list. An entry without cli opens
 * the video list at once. The tapped entry is kept in selectedInstallation between the click and
 * the asynchronous reply. The hosting activity must implement OnInstallationsListListener, which
 * handles navigation, progress and errors.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.ClientListResponse;
import com.syvoria.proto.ClientListResponse.WorkEntry;

import java.util.ArrayList;

public class InstallationsListFragment extends ListFragment implements KeymasterClient.KeymasterCallback {

    /**
     * Created in onCreate with this fragment as its callback, so server replies arrive in
     * onResult.
     */
    private KeymasterClient presenter;

    /**
     * Built over the list that getSelectedWorkList returned at creation; refreshList and onResume
     * only notify it, so it shows changes made to that list.
     */
    private InstallationsAdapter adapter;

    /**
     * Opens the same device_data_ preferences file that PushNotificationService writes its token
     * flag to.
     */
    private SharedPreferences prefs;

    private OnInstallationsListListener listener;

    /**
     * Prepares the cloud requester for the selected account index, then opens the video list with
     * both the vig and cli values. It reads selectedInstallation, so a click must have set it
     * first; onResult calls it after an OK reply.
     */
    public void openVideoList(){
        TaskFragment.cloudRequester.initVideoEngine(TaskFragment.cloudRequester.selectedIndex);
        TaskFragment.cloudRequester.pendingState = -3;
        TaskFragment.cloudRequester.loadDeviceList();
        Bundle args=new Bundle();
        args.putString("vig_email",selectedInstallation.vig);
        args.putString("vig_name", selectedInstallation.nomevig);
        args.putString("cli_email",selectedInstallation.cli);
        args.putString("cli_name", selectedInstallation.nomecli);
        listener.openScreen(Screen.VIDEO_LIST_INST,args);
    }

    /**
     * Overwritten on every tap and read later by onResult and openVideoList, so a reply is applied
     * to the entry tapped last.
     */
    private WorkEntry selectedInstallation;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Logger.log("InstallationsList onListItemClick position"+position);

        // position indexes this list directly; that matches the rows because the adapter was built
        // over the list from the same getter.
        ArrayList<WorkEntry> workList = TaskFragment.cloudRequester.getSelectedWorkList();

        selectedInstallation = workList.get(position);

        // Entries with a non-empty cli start maintenance; a null or empty cli takes the new
        // installation branch. With no network, only a toast is shown and nothing is sent.
        if (selectedInstallation.cli!=null && selectedInstallation.cli.length()>0){
            // CALL MAINTENANCE
            if (com.syvoria.common.NetworkUtils.isNetworkAvailable(getActivity())==false){
                // WARNING no internet connection!
                Toast.makeText(getActivity(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();

            } else {
                // Progress stays visible until onResult handles the maintenance/begin reply.
                listener.showProgress();
                // The selected account index is passed as the int argument; onResult indexes
                // accounts with its own int argument.
                presenter.sendMaintenanceRequest(TaskFragment.cloudRequester.getSelectedAccount().accid, selectedInstallation.vig, selectedInstallation.cli,"begin", TaskFragment.cloudRequester.selectedIndex);
            }
        } else {
            // SELECT NEW INSTALLATION

            Bundle args=new Bundle();
            // Only vig values go into the bundle here, whereas openVideoList also adds the cli
            // values.
            args.putString("vig_email",selectedInstallation.vig);
            args.putString("vig_name", selectedInstallation.nomevig);
            listener.openScreen(Screen.VIDEO_LIST_INST,args);
        }
    }

    public void refreshList() {
        if (!isAdded()) return; // may be called while the fragment is not attached
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(String serializedResult, String status, String operation, int input, String message) {
        // check result returned by server
        Logger.log("InstallationsList response="+serializedResult+" operation="+operation);
        Activity activity = getActivity();
        if (activity == null) return; // the fragment is detached, there is no screen to update
        // Work that touches the listener and navigation is posted to the UI thread, so this
        // callback can arrive on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null serialized result gives a null response, which falls into the else branch
                // below.
                ClientListResponse response = serializedResult == null ? null : ClientListResponse.from(serializedResult);
                // Replies to other operations are ignored; an unusable reply to "begin" hides
                // progress.
                if (response!=null && response.result!=null && operation.equals("maintenance/begin")) {
                    // Only the exact string OK counts as success. Any other result text is passed
                    // to showError; for example, a result of DENIED calls showError("DENIED")
                    // without hideProgress.
                    if (response.result.equals("OK")) {
                        // OK go video
                        listener.hideProgress();
                        // Records the tapped entry on the account at index input before
                        // openVideoList runs.
                        TaskFragment.cloudRequester.accounts.get(input).onSite = selectedInstallation;
                        openVideoList();
                    } else {
                        listener.showError(response.result);
                    }
                } else if (operation.equals("maintenance/begin")) {
                    listener.hideProgress();
                    // Without a usable response, an error is shown only when a message was
                    // supplied; progress is hidden either way.
                    if (message != null) listener.showError(message);
                }
            }
        });
    }

    /**
     * Implemented by the hosting activity; onAttach casts to it, and every screen change, progress
     * call and error goes through it.
     */
    public interface OnInstallationsListListener {
        public void openScreen(Screen screen, Bundle args);
        public void showError(String message);
        public void hideProgress();
        public void showProgress();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){

            Activity activity=(Activity) context;

            try {
                // The cast makes a host without this interface fail at attach time with a named
                // message, instead of at the first use of listener.
                listener=(OnInstallationsListListener) activity;
            } catch (ClassCastException e) {

                throw new ClassCastException(activity.toString()+" must implement OnInstallationsListListener");
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new KeymasterClient(this);
        prefs=getActivity().getSharedPreferences("device_data_", 0);

        adapter = new InstallationsAdapter(getActivity(), R.layout.installations_list_item, TaskFragment.cloudRequester.getSelectedWorkList());
        setListAdapter(adapter);

    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.log("InstallationsList onCreateView TaskFragment.connectVideo.workList.size="+TaskFragment.cloudRequester.getSelectedWorkList().size());
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.installations_list_fragment, container, false);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks this screen as current in the shared TaskFragment state each time it becomes
        // visible.
        TaskFragment.currentScreen=Screen.INSTALLATIONS_LIST;
        adapter.notifyDataSetChanged();

    }

    /**
     * Draws each entry's vig name and email and, for maintenance entries, the cli name and email;
     * a view holder saves the lookups.
     */
    private class InstallationsAdapter extends ArrayAdapter {

        Context context;

        int layoutResId;

        ArrayList items;

        public InstallationsAdapter(Context context, int layoutResId, ArrayList values) {

            super(context, layoutResId, values);

            this.layoutResId = layoutResId;
            this.context = context;
            items= values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row reuses the holder stored in its tag, skipping inflation and
            // findViewById.
            View row = convertView;

            InstallationViewHolder viewHolder;

            // inflate the layout

            if (row == null) {

                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);

                viewHolder = new InstallationViewHolder();
                viewHolder.vigilName = (TextView) row.findViewById(R.id.vigilName);
                viewHolder.vigilEmail = (TextView) row.findViewById(R.id.vigilEmail);
                viewHolder.clientName= (TextView) row.findViewById(R.id.clientName);
                viewHolder.clientEmail= (TextView) row.findViewById(R.id.clientEmail);
                viewHolder.arrow = (ImageView) row.findViewById(R.id.id_arrow);
                viewHolder.descrOperation=(TextView) row.findViewById(R.id.descrOperation);
                viewHolder.cliLayout = (LinearLayout) row.findViewById(R.id.cliLL);
                row.setTag(viewHolder);

            } else {

                viewHolder= (InstallationViewHolder) row.getTag();

            }

            WorkEntry entry = (WorkEntry) items.get(position);


            viewHolder.vigilName.setText(entry.nomevig);
            viewHolder.vigilEmail.setText(" (" +entry.vig+")");

            // A null cli marks a new installation and hides the client section. Recycled rows may
            // carry the other state, so the else branch must set VISIBLE again.
            if (entry.cli==null){
                viewHolder.descrOperation.setText(R.string.new_video_inst);
                viewHolder.cliLayout.setVisibility(View.GONE);

            } else {
                viewHolder.descrOperation.setText(R.string.video_maintenence);
                viewHolder.cliLayout.setVisibility(View.VISIBLE);
                viewHolder.clientEmail.setText(" (" +entry.cli+")");
                viewHolder.clientName.setText(entry.nomecli);
            }
            return row;

        }

        // dichiarazione in questo modo per poter salvare il riferimento agli oggetti grafici nel tag della view!
        class InstallationViewHolder {

            TextView descrOperation;
            TextView vigilName;
            TextView vigilEmail;

            TextView clientName;
            TextView clientEmail;

            ImageView arrow;
            LinearLayout cliLayout;
        }

    }
}
