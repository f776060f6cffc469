/*
 * Keeps the list of video cloud accounts: it loads and saves the list as JSON in shared
 * preferences, walks through the accounts to verify them and fetch their cameras, and picks the
 * account used to add devices. pendingState drives the walk: nextAccountStep asks
 * MainActivity.onItemLongClick to verify the next account. connectDevice either reuses an
 * account's cached device list or calls initVideoEngine and loadDeviceList. The paged reply comes
 * through onSuccess into handleDeviceList, which calls nextAccountStep again. When the walk ends
 * the list is saved and checkInstallerAccounts offers an install-capable account to select.
 * Several methods reach the live state through TaskFragment.cloudRequester instead of this.
 */
package com.syvoria.unica;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.mm.android.deviceaddmodule.CommonParam;
import com.mm.android.deviceaddmodule.LCDeviceEngine;
import com.google.gson.Gson;
import com.syvoria.common.NetworkUtils;
import com.syvoria.proto.EmailListRequest;
import com.syvoria.proto.EmailListResponse;
import com.syvoria.proto.ClientListResponse;
import com.syvoria.video.openapi.entity.DeviceDetailListData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.syvoria.unica.DeviceApi.ResponseCallback;

public class VideoAccountManager implements ResponseCallback{

    private final String logTag = "Syvoria ConnectVideo";

    /**
     * Each entry is a VideoAccount. loadAccounts replaces the list on every path, so it is
     * non-null after construction.
     */
    public ArrayList<VideoAccount> accounts;

    /**
     * Accounts queued by addToPending. saveAccounts removes them from accounts and then empties
     * this list.
     */
    public ArrayList<VideoAccount> pendingRemoval;

    /**
     * Position in accounts of the selected account, or -1 for none. The getSelected methods need
     * it to be 0 or more.
     */
    public int selectedIndex;

    /**
     * Walk state read by nextAccountStep: 0 or more is the index being handled, -1 is set when a
     * walk ends, -2 is an edit check, and -4 ends with the installer check like a finished walk.
     */
    public int pendingState;

    /**
     * When true, connectDevice skips the cached device list and always fetches from the cloud.
     */
    public boolean selectingNew;

    private MainActivity activity;

    public static Boolean installerFlag;

    /**
     * Page of the device list being fetched: loadDeviceList sets it to 1, and handleDeviceList may
     * move it to 2.
     */
    private int pageNumber;

    /**
     * An account is addable when its status is "OK", isAddcam is 1 and isAdduser is 0. The
     * accounts keep their order in the result.
     */
    public ArrayList getAddableAccounts(){
        ArrayList ret = new ArrayList();
        for(Object widx:accounts){
            VideoAccount accDsc=(VideoAccount)widx;
            if(accDsc.status.equals("OK") && accDsc.isAddcam==1 && accDsc.isAdduser==0)
                ret.add(accDsc);
        }
        return ret;
    }

    /**
     * With exactly one addable account, that account is selected at once; otherwise a
     * non-cancelable single-choice dialog of their emails is shown. Either way the chosen email is
     * turned back into an index by indexOfAccount, the engine is set up with that account's token
     * and the main views are refreshed.
     */
    void selectInstallerAccount(){
        final ArrayList addable = TaskFragment.cloudRequester.getAddableAccounts();

        if(addable.size()==1){
            TaskFragment.cloudRequester.selectedIndex = TaskFragment.cloudRequester.indexOfAccount(((VideoAccount)addable.get(0)).email);
            TaskFragment.cloudRequester.initVideoEngine(TaskFragment.cloudRequester.selectedIndex);
            refreshMainViews();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.installer_selection);
            builder.setCancelable(false);


            final ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.select_dialog_singlechoice);
            for (Object wx:addable)
                adapter.add(((VideoAccount)wx).email);

            // Cancel is offered only when some accounts are not addable. It goes back to the
            // use-or-ignore question in checkInstallerAccounts.
            if(addable.size()<accounts.size())
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkInstallerAccounts();
                        dialog.dismiss();

                    }
                });

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    TaskFragment.cloudRequester.selectedIndex = TaskFragment.cloudRequester.indexOfAccount((String)adapter.getItem(which));
                    TaskFragment.cloudRequester.initVideoEngine(TaskFragment.cloudRequester.selectedIndex);
                    refreshMainViews();
                }
            });


            builder.show();
        }
    }

    /**
     * The cache is tried only while no new account is being selected and nothing is selected.
     * Otherwise the engine is set up for this account and the list is fetched, which ends in
     * handleDeviceList.
     */
    public void connectDevice(int index) {
        Log.d(logTag,"Connectvideo selectVideoDeviceList TaskFragment.connectVideo.emailVideo.listrev="+TaskFragment.cloudRequester.accounts.get(index).listrev);
        if(!selectingNew && TaskFragment.cloudRequester.selectedIndex<0)
        {
            boolean found = false;

            VideoAccount emailVideo = TaskFragment.cloudRequester.accounts.get(index);
            // The cache counts when it exists, has been filled (listrevCache is 0 or more), and
            // either holds the current revision or the current one is unknown (-1). Example: with
            // a cache at 5, a current 5 or -1 reuses it, while a current 6 reloads.
            if(emailVideo.mDeviceListCache!=null && emailVideo.listrevCache>=0 && ((emailVideo.listrevCache==emailVideo.listrev) || (emailVideo.listrev==-1)))
            {
                Log.d(logTag,"Connectvideo selectVideoDeviceList Loading from local mDeviceList size1="+emailVideo.mDeviceList.size());
                Log.d(logTag,"Connectvideo selectVideoDeviceList Loading from local mDeviceList size2="+emailVideo.mDeviceListCache.size());
                // mDeviceList is refilled with the cache's devices rather than pointed at the
                // cache list, so clearing it later leaves the cache whole. The channel list is
                // rebuilt from the same devices.
                emailVideo.clearChannelList();
                emailVideo.mDeviceList.clear();
                emailVideo.mDeviceList.addAll(emailVideo.mDeviceListCache);
                Log.d(logTag,"Connectvideo selectVideoDeviceList Loading from local mDeviceList size3="+emailVideo.mDeviceList.size());
                Log.d(logTag,"Connectvideo selectVideoDeviceList Loading from local mDeviceList size4="+emailVideo.mDeviceListCache.size());
                for(DeviceDetailListData.ResponseData.DeviceListBean deviceListBean: emailVideo.mDeviceList){
                    emailVideo.addToChannelList(deviceListBean.channels);
                }
                found = true;
            }

            if (found) {
                // Moves the walk on without a network call, as handleDeviceList would after a
                // fetch.
                TaskFragment.cloudRequester.nextAccountStep();
                return;
            }
        }
        initVideoEngine(index);
        loadDeviceList();
    }

    public boolean hasOkAccount() {
        for(Object elem:accounts) {
            VideoAccount e = (VideoAccount) elem;
            if(e.status!=null && e.status.equals("OK"))
                return true;
        }
        return false;
    }

    /**
     * When offline, it shows a toast and returns false without looking at the accounts.
     */
    public boolean hasAddcamAccount() {
        if(NetworkUtils.isOnline(activity)) {
            for (Object elem : accounts) {

                VideoAccount e = (VideoAccount) elem;

                if (e.status != null && e.status.equals("OK") && e.isAddcam == 1)
                    return true;

            }
        }  else {
            Toast.makeText(activity, R.string.noInternetConnection, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Timers are stopped before the account, settings and RF device views are redrawn and the
     * pending device is restored.
     */
    void refreshMainViews() {
        activity.stopTimers();
        activity.refreshAccountsView();
        activity.refreshSettingsAccounts();
        activity.refreshRfDev();
        activity.restorePendingDevice();
    }

    /**
     * Pending removals are applied first, so those accounts never reach storage. Each remaining
     * account is cloned into an EmailListRequest and written as Gson JSON under
     * device_video_accounts_new, the key loadAccounts reads first.
     */
    public void saveAccounts() {

        accounts.removeAll(pendingRemoval);
        pendingRemoval.clear();

        EmailListRequest ret = new EmailListRequest();

        ret.emails = new ArrayList<>();

        for(Object accx:accounts)
            ret.emails.add(((VideoAccount)accx).clone());

        String az = new Gson().toJson(ret);

        Log.d(logTag,"ConnectVideo updateAndSaveVideoData");

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString("device_video_accounts_new", az).apply();
    }

    private VideoAccount editingAccount;

    /**
     * Snapshots the account with the copy constructor and sets pendingState to -2. When
     * verification reaches nextAccountStep, the reloaded account can then be compared with this
     * snapshot.
     */
    public void editAccount(int which){
        selectingNew=false;
        pendingState=-2;
        editingAccount = new VideoAccount(accounts.get(which));
        activity.onItemLongClick(which);
    }

    /**
     * Clears the selection first. With no addable account the views are just refreshed. If every
     * account is addable it goes straight to selectInstallerAccount. With a mix, it asks, listing
     * the addable emails, whether to use one; choosing to ignore leaves the selection at -1.
     */
    void checkInstallerAccounts() {
        TaskFragment.cloudRequester.selectedIndex=-1;
        final ArrayList addable = TaskFragment.cloudRequester.getAddableAccounts();

        if(addable.size()>0) {

            if(TaskFragment.cloudRequester.accounts.size()>addable.size()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.titInstallerAccount);
                String msg="";
                for(Object widx:addable)
                    msg+=((VideoAccount)widx).email+"\n";
                builder.setMessage(msg);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.titInstallerAccountUse, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        selectInstallerAccount();
                    }});
                builder.setNegativeButton(R.string.titInstallerAccountIgnore, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TaskFragment.cloudRequester.selectedIndex=-1;
                        refreshMainViews();
                    }});


                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                selectInstallerAccount();
            }

        } else {
            refreshMainViews();
        }

    }

    /**
     * The device list request failed, so the progress is closed and the error message is shown.
     */
    @Override
    public void onFailure(Throwable throwable) {
        activity.closeProgressAndToast(throwable.getMessage());
    }

    @Override
    public void onSuccess(Object data) {
        handleDeviceList((DeviceDetailListData.Response) data);
    }

    /**
     * Works on the account at currentIndex, which initVideoEngine set before the request. Page 1
     * replaces mDeviceList with the reply's list. If the reply counts more than 20 devices, page 2
     * is requested and this call returns; the second reply is then appended. Example: a count of
     * 27 gives two calls, and the first returns early. The finished list is sorted by name
     * ignoring case, each device gets the account email, and each channel gets its device's
     * deviceId and playToken before the channels are collected.
     */
    public void handleDeviceList(DeviceDetailListData.Response responseData){
        VideoAccount emailVideo = TaskFragment.cloudRequester.accounts.get(currentIndex);

        Log.d(logTag, "Connectvideo responseData.data.count=" + responseData.data.count);

        if (pageNumber == 1) {
            //Clear old channels
            emailVideo.clearChannelList();
            emailVideo.mDeviceList.clear();
            if (responseData.data != null)
                emailVideo.mDeviceList = responseData.data.deviceList;
        }

        if (pageNumber == 1 && responseData.data.count > 20) {
            //更新页数
            pageNumber = 2;
            DeviceApi.getInstance().getDeviceService().getDeviceList(pageNumber, this);
            return;
        } else if (pageNumber == 2) {
            Log.d(logTag, "Connectvideo currentVideoListPage==2 number of item in page: " + responseData.data.deviceList.size() + "...mDeviceList");

            if (responseData.data != null){
                emailVideo.mDeviceList.addAll(responseData.data.deviceList);
                Log.d(logTag, "Connectvideo currentVideoListPage==2 mDeviceList size= " + emailVideo.mDeviceList);
            }
        }

        // The progress stays up while a panel or cloud connection is still running.
        if (activity.getConnectionState() != ConnectionState.isCloudConnecting && activity.getConnectionState() != ConnectionState.isConnecting)
            activity.hideProgress();

        Collections.sort(emailVideo.mDeviceList, new Comparator<DeviceDetailListData.ResponseData.DeviceListBean>() {
            public int compare(DeviceDetailListData.ResponseData.DeviceListBean o1, DeviceDetailListData.ResponseData.DeviceListBean o2) {
                return compareByName(o1, o2);
            }

            private int compareByName(DeviceDetailListData.ResponseData.DeviceListBean o1, DeviceDetailListData.ResponseData.DeviceListBean o2) {
                return o1.name.compareToIgnoreCase(o2.name);
            }
        });

        for (DeviceDetailListData.ResponseData.DeviceListBean dev : emailVideo.mDeviceList) {
            dev.account = emailVideo.email;
            for (DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean cha : dev.channels) {
                cha.deviceId = dev.deviceId;
                cha.playToken = dev.playToken;
            }
            emailVideo.addToChannelList(dev.channels);
        }

        //BACKUP DEVICELIST TO CACHE FOR RELOAD
        emailVideo.listrevCache=emailVideo.listrev;
        Log.d(logTag,"Connectvideo deviceList copy to mDeviceListCache emailVideo.mDeviceListsize="+emailVideo.mDeviceList.size());

        // A separate list, so clearing the old mDeviceList on the next page-1 reply, or in
        // connectDevice, leaves the cache intact; the device objects themselves are shared.
        // listrevCache above records which revision this copy holds.
        emailVideo.mDeviceListCache = new ArrayList<>(emailVideo.mDeviceList);

        // The account walk continues only after the full, possibly two-page, list is in.
        nextAccountStep();

    }

    /**
     * Only queues the account; it stays in accounts until saveAccounts runs.
     */
    public void addToPending(int which) {
        pendingRemoval.add(accounts.get(which));
    }

    public boolean isSupportedModel(String val){
        Log.d(logTag,"Connectvideo getSyvoriaDeviceModel deviceModel="+val);

        // Listed models are matched by substring, so any model string containing one of these
        // names counts as supported.
        if(val.contains("IPC-C22E")){
            return true;
        } else if(val.contains("IPC-A22E")){
            return true;
        } else if(val.contains("IPC-T26E")){
            return true;
        } else if(val.contains("IPC-G22")){
            return true;
        }else if(val.contains("IPC-G42")){
            return true;
        } else if(val.contains("IPC-F22") || val.contains("IPC-F26")){
            return true;
        } else if(val.contains("IPC-F42")){
            return true;
        } else if(val.contains("DHI-NVR4104-4KS2")){
            return true;
        } else if(val.contains("DHI-NVR4108-4KS2")){
            return true;
        } else
            return false;
    }

    /**
     * Always starts at page 1. The reply comes back through onSuccess or onFailure on this object.
     */
    public void loadDeviceList() {

        if (activity.getConnectionState() != ConnectionState.isCloudConnecting && activity.getConnectionState() != ConnectionState.isConnecting)
            activity.showDefaultProgress();

        pageNumber = 1;
        DeviceApi.getInstance().getDeviceService().getDeviceList(pageNumber, this);

    }


    /**
     * Only accounts with status "OK" count here; a status of "?" does not, unlike in
     * indexOfAccount.
     */
    public boolean hasAccount(String mail) {
        for(Object accx:accounts) {
            VideoAccount acc = (VideoAccount) accx;
            if (acc.status.equals("OK") && acc.email.equals(mail))
                return true;
        }
        return false;
    }

    /**
     * Returns the first account, in list order, whose device list holds this id, or null.
     */
    public VideoAccount getAccountByEmailVideoDeviceId(String devId) {
        for (Object accx : accounts) {
            VideoAccount accDsc = (VideoAccount) accx;
            for (DeviceDetailListData.ResponseData.DeviceListBean vx : accDsc.mDeviceList)
                if (vx.deviceId.equals(devId))
                    return accDsc;
        }
        return null;
    }

    public VideoAccount getAccountByEmail(String mail) {
        for (Object accx : accounts) {
            VideoAccount accDsc = (VideoAccount) accx;
            if (accDsc.email.equals(mail))
                return accDsc;
        }
        return null;
    }

    public List<DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean> getChannels(final int which) {
        List<DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean> ret = accounts.get(which).getChannelList();
        return ret;
    }

    /**
     * Searches all accounts in order and returns the first matching device's own channel list, or
     * null.
     */
    public List<DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean> getChannelsByDeviceId(String deviceID) {
        for(Object ac:TaskFragment.cloudRequester.accounts) {
            VideoAccount acc = (VideoAccount) ac;
            for(Object dx:acc.mDeviceList) {
                DeviceDetailListData.ResponseData.DeviceListBean d = (DeviceDetailListData.ResponseData.DeviceListBean)dx;
                if(d.deviceId.equals(deviceID)){
                    return d.channels;
                }

            }
        }
        return null;
    }

    public DeviceDetailListData.ResponseData.DeviceListBean getDeviceByDeviceId(String deviceID) {
        for(Object ac:TaskFragment.cloudRequester.accounts) {
            VideoAccount acc = (VideoAccount) ac;
            for(Object dx:acc.mDeviceList) {
                DeviceDetailListData.ResponseData.DeviceListBean d=(DeviceDetailListData.ResponseData.DeviceListBean)dx;
                if(d.deviceId.equals(deviceID)){
                    return d;
                }

            }
        }
        return null;
    }

    /**
     * Returns null only when there are no accounts at all. Otherwise which must be a valid index.
     */
    public List<DeviceDetailListData.ResponseData.DeviceListBean> getDeviceList(final int which) {
        if(TaskFragment.cloudRequester.accounts.size()>0) {
            List<DeviceDetailListData.ResponseData.DeviceListBean> ret = TaskFragment.cloudRequester.accounts.get(which).mDeviceList;
            return ret;
        }
        return null;
    }

    /**
     * Leaves out accounts with isAdduser 0 and isAddcam 1, the same rights getAddableAccounts
     * looks for, whatever their status.
     */
    public List<DeviceDetailListData.ResponseData.DeviceListBean> getAllDevices() {
        List<DeviceDetailListData.ResponseData.DeviceListBean> ret = new ArrayList<>();
        for (Object dx : TaskFragment.cloudRequester.accounts) {
            VideoAccount e = (VideoAccount) dx;
            if(e.isAdduser==0 && e.isAddcam==1)
                continue;
            else
                ret.addAll(e.mDeviceList);
        }
        return ret;
    }

    /**
     * Uses substring checks in the same order as isSupportedModel, and the first match wins. Some
     * models share a drawable, and anything unmatched, "generic" included, gets the generic camera
     * image.
     */
    public int getDeviceImage(String val){
        Log.d(logTag,"Connectvideo getImageFromDeviceModel deviceModel="+val);
        if(val.contains("IPC-C22E")){
            return R.drawable.ic_ipc_c22e;
        } else if(val.contains("IPC-A22E")){
            return R.drawable.ic_ipc_a22e_a;
        } else if(val.contains("IPC-T26E")){
            return R.drawable.ic_ipc_t26e;
        } else if(val.contains("IPC-G22")){
            return R.drawable.ic_ipc_g22;
        }else if(val.contains("IPC-G42")){
            return R.drawable.ic_ipc_g22;
        } else if(val.contains("IPC-F22") || val.contains("IPC-F26")){
            return R.drawable.ic_ipc_f22;
        } else if(val.contains("IPC-F42")){
            return R.drawable.ic_ipc_f22;
        } else if(val.contains("DHI-NVR4104-4KS2")){
            return R.drawable.ic_dhi_nvr4104_4ks2;
        } else if(val.contains("DHI-NVR4108-4KS2")){
            return R.drawable.ic_dhi_nvr4104_4ks2;
        } else if(val.equals("generic")){
            return R.drawable.ic_generic_camera;
        } else
            return R.drawable.ic_generic_camera;
    }

    /**
     * Returns the index of the first account with this email whose status is "OK" or "?". It
     * returns -1 when none matches, a value the getSelected methods cannot take.
     */
    public int indexOfAccount(String val) {
        int i=0;
        for(Object widx:accounts){
            VideoAccount accDsc=(VideoAccount)widx;
            if (accDsc.status!=null && (accDsc.status.equals("OK") || accDsc.status.equals("?")) && accDsc.email.equals(val))
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Needs selectedIndex to be 0 or more; with -1, ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public VideoAccount getSelectedAccount() {
        return accounts.get(selectedIndex);
    }

    public ClientListResponse.WorkEntry getSelectedOnSite() {
        return accounts.get(selectedIndex).onSite;
    }

    public ArrayList<ClientListResponse.WorkEntry> getSelectedWorkList() {
        return accounts.get(selectedIndex).workList;
    }

    /**
     * Maps a model string to a display name by the same ordered substring checks; an unmatched
     * string gives "Generic".
     */
    public String getDeviceModelName(String val){
        Log.d(logTag,"Connectvideo getSyvoriaDeviceModel deviceModel="+val);

        if(val.contains("IPC-C22E")){
            return "EV-C12W";
        } else if(val.contains("IPC-A22E")){
            return "EV-R12W";
        } else if(val.contains("IPC-T26E")){
            return "EV-D12W";
        } else if(val.contains("IPC-G22")){
            return "EV-B12W";
        }else if(val.contains("IPC-G42")){
            return "EV-B14W";
        } else if(val.contains("IPC-F22") || val.contains("IPC-F26")){
            return "EV-B22W";
        } else if(val.contains("IPC-F42")){
            return "EV-B24W";
        } else if(val.contains("DHI-NVR4104-4KS2")){
            return "EV-N104";
        } else if(val.contains("DHI-NVR4108-4KS2")){
            return "EV-N108";
        } else
            return "Generic";
    }

    /**
     * The account that handleDeviceList fills. initVideoEngine sets it before each fetch.
     */
    public int currentIndex;
    // pendingState >= 0 walks through the accounts one by one; -2 verifies an edited account
    public void nextAccountStep() {
        // Example with 3 accounts and a walk started at 0: the state steps to 1 and then 2, and at
        // 2 the test 2 < 2 fails so the walk ends. An empty list ends the walk at once, because
        // size - 1 is -1.
        if(pendingState>=0 && pendingState<(accounts.size()-1)){
            pendingState++;
            // An account without an id is not verified: the walk goes on with the next one.
            if (!activity.onItemLongClick(pendingState))
                nextAccountStep();
        } else {
            // The list is saved however the walk ends, which also applies pending removals.
            TaskFragment.cloudRequester.saveAccounts();


            if(pendingState>=0 || pendingState==-4){
                pendingState=-1;
                checkInstallerAccounts();
            } else if(editingAccount!=null && pendingState==-2){
                pendingState=-1;
                VideoAccount newVideoAccount=getAccountByEmail(editingAccount.email);
                if(newVideoAccount!=null && editingAccount.isAdduser==newVideoAccount.isAdduser && editingAccount.isAddcam==newVideoAccount.isAddcam && editingAccount.status.equals(newVideoAccount.status)) {
                    final int  nv=indexOfAccount(newVideoAccount.email);
                    activity.handleVideoAccountClick(nv);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.titModifiedAccount);
                    builder.setMessage(R.string.titModifiedAccount2);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.new_config_ok_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            activity.finish();
                        }
                    });
                    builder.create().show();
                }
                if(newVideoAccount!=null)
                    Log.d(logTag,"ConnectVideo Termiated verify account oldEmailVideo set null emailVideo.size()="+newVideoAccount.mDeviceList.size());
                editingAccount=null;
                if(newVideoAccount!=null)
                    Log.d(logTag,"ConnectVideo Termiated verify account newEmailVideo emailVideo.size()="+newVideoAccount.mDeviceList.size());
            } else {
                pendingState=-1;
                refreshMainViews();
            }

        }
    }

    /**
     * currentIndex is set before the engine call, so handleDeviceList targets this account even if
     * init throws. Any Throwable is logged and its message shown.
     */
    public void initVideoEngine(int pos) {
        currentIndex = pos;
        try
        {

            Log.d(logTag,"ConnectVideo initForAddVideo");

            CommonParam mParam = new CommonParam();
            // Both addresses are settings ("video_keymaster_url", "video_cloud_url"); unset, the cloud's own.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            mParam.setEnvirmentKeymaster(settings.getString("video_keymaster_url", "https://keymaster.alarm-vendor.example:9043"));
            mParam.setEnvirmentEasy4Ip(settings.getString("video_cloud_url", "https://openapi.easy4ip.com:443"));
            mParam.setContext(activity.getApplication());
            mParam.setToken(TaskFragment.cloudRequester.accounts.get(pos).token);

            LCDeviceEngine.newInstance().init(mParam);

        } catch (Throwable t) {
            Log.d(logTag,"ConnectVideo initForAddVideo fail error="+t.getMessage());
            activity.closeProgressAndToast(t.getMessage());
        }
    }

    /**
     * Reads from three places in order. First, separate keys in device_data_ become a single
     * account and are then removed. Next, JSON under device_video_accounts_new is loaded as is.
     * Last, JSON under device_video_accounts has each entry wrapped into a VideoAccount. The first
     * and third paths end in saveAccounts, so the next load finds device_video_accounts_new. The
     * second path returns early, and so does the case with nothing stored, which leaves an empty
     * list.
     */
    public void loadAccounts() {
        SharedPreferences shPref = activity.getSharedPreferences("device_data_", Context.MODE_PRIVATE);

        if(!shPref.getString(activity.getString(R.string.keyEmailAccid), "").isEmpty()) { //old version ...
            VideoAccount account = new VideoAccount();
            account.accid = shPref.getString(activity.getString(R.string.keyEmailAccid), "");
            account.email = shPref.getString(activity.getString(R.string.keyEmailValue), "");
            account.token = shPref.getString(activity.getString(R.string.keyEmailToken), "");
            account.token_expire = shPref.getInt(activity.getString(R.string.keyEmailTokenExpire), 0);
            account.nevVideoInstMail = shPref.getString("new_video_inst_mail", "");
            account.isAddcam = 0;
            account.isAdduser = 0;
            account.status="";
            // listrev -1 is the unknown revision, against which connectDevice accepts any filled
            // cache.
            account.listrev=-1;
            account.workList=new ArrayList();

            accounts=new ArrayList();
            accounts.add(account);

            shPref.edit().remove("new_video_inst_mail").apply();
            shPref.edit().remove(activity.getString(R.string.keyEmailAccid)).apply();
            shPref.edit().remove(activity.getString(R.string.keyEmailValue)).apply();
            shPref.edit().remove(activity.getString(R.string.keyEmailToken)).apply();
            shPref.edit().remove(activity.getString(R.string.keyEmailTokenExpire)).apply();

        } else {
            accounts = new ArrayList();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String currentAZ = sharedPreferences.getString("device_video_accounts_new", "");
            if(currentAZ.length()>0){
                Log.d(logTag,"ConnectVideo loadAccountVideoData from GOOD save");
                EmailListRequest clientList = new Gson().fromJson(currentAZ, EmailListRequest.class);
                for(Object accx:clientList.emails) {
                    VideoAccount accDsc = (VideoAccount)accx;
                    // Entries without an accid are dropped, so an account emptied by clearAccid
                    // and then saved is gone after the next load.
                    if(accDsc.accid!=null && accDsc.accid.length()>0)
                        accounts.add(accDsc);
                }
                return;

            } else {
                String az = sharedPreferences.getString("device_video_accounts", "");
                if(az.length()>0) {
                    Log.d(logTag, "ConnectVideo loadAccountVideoData from offuscated");
                    EmailListResponse clientList = new Gson().fromJson(az, EmailListResponse.class);
                    Log.d(logTag, "ConnectVideo loadAccountVideoData 11" + clientList);
                    for(Object accx:clientList.emails) {
                        VideoAccount emailVideo = new VideoAccount((VideoSessionData) accx);
                        Log.d(logTag, "ConnectVideo loadAccountVideoData 22" + emailVideo);
                        accounts.add(emailVideo);
                    }
                } else {
                    return;
                }
            }

        }

        saveAccounts();

    }

    /**
     * Removes every account with this email, whatever its status, and then saves.
     */
    public void removeAccountsByEmail(String mail){
        ArrayList toBeRemoved = new ArrayList();
        for (Object av:TaskFragment.cloudRequester.accounts){
            VideoAccount accountVideo = (VideoAccount)av;
            if(accountVideo.email.equals(mail))
                toBeRemoved.add(accountVideo);
        }
        if(toBeRemoved.size()>0){
            TaskFragment.cloudRequester.accounts.removeAll(toBeRemoved);
        }

        saveAccounts();
    }

    /**
     * Saving here also applies any pending removals.
     */
    public void removeAccount(int which){
        TaskFragment.cloudRequester.accounts.remove(which);

        saveAccounts();
    }

    /** Makes account i the selected one and sets the device engine up with its token. */
    public void selectAccount(int i) {
        selectedIndex = i;
        initVideoEngine(i);
    }

    /** Adds a camera to account i, with the checks the account click makes (rights, status, 40 devices). */
    public void startAddDevice(int i) {
        activity.handleVideoAccountClick(i);
    }

    /** The account server no longer knows account i: its id and token are dropped, so it is not verified again. */
    public void clearAccid(int i) {
        accounts.get(i).accid = "";
        accounts.get(i).token = "";
        accounts.get(i).token_expire = 0;
    }

    /** Goes on with the account walk without loading this account's cameras (saved when the walk ends). */
    public void updateAccounts() {
        nextAccountStep();
    }

    /** After an account was dropped: saves the list and refreshes the screens. */
    public void resetAccounts() {
        saveAccounts();
        refreshMainViews();
    }

    /** Reloads the cameras of the current account. */
    public void refreshDevices() {
        loadDeviceList();
    }

    /**
     * pendingRemoval must exist before loadAccounts runs, because its saveAccounts call applies
     * it. The selection starts at -1.
     */
    VideoAccountManager(MainActivity main) {
        activity=main;
        pageNumber=0;
        pendingRemoval = new ArrayList();

        loadAccounts();

        selectedIndex = -1;



    }

}
