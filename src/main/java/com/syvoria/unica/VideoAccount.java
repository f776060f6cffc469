/*
 * Holds one video account's login data, flags and device and channel lists. It can be built from a
 * VideoSessionData, from another VideoAccount, or by clone, and each path copies a different set
 * of fields. The channel list is reached only through the add, clear and get methods, and get
 * returns the live list rather than a copy.
 */
package com.syvoria.unica;

import com.syvoria.proto.ClientListResponse;
import com.syvoria.video.openapi.entity.DeviceDetailListData;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectvideo implementation 
 */
public class VideoAccount {
    public String email;
    String accid;
    String token;
    String nevVideoInstMail;
    int token_expire;
    int listrevCache;
    List<DeviceDetailListData.ResponseData.DeviceListBean> mDeviceListCache = new ArrayList<DeviceDetailListData.ResponseData.DeviceListBean>();
    List<DeviceDetailListData.ResponseData.DeviceListBean> mDeviceList = new ArrayList<DeviceDetailListData.ResponseData.DeviceListBean>();
    private List<DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean> mChannelInfoList = new ArrayList<DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean>();
    /**
     * Copied by reference in clone, so both accounts share one work list.
     */
    ArrayList<ClientListResponse.WorkEntry> workList;
    ClientListResponse.WorkEntry onSite;
    int otpError;
    String emailByInstaller;
    int isAddcam;
    int isAdduser;
    int listrev;
    String status;

    public VideoAccount() {
    }

    @Override
    public VideoAccount clone() {
        new StringBuilder().append("Connectvideo deviceList clone copy to mDeviceListCache this.mDeviceListCache size=")
                .append(this.mDeviceListCache.size());

        // onSite, otpError, emailByInstaller, listrev and mDeviceList are not copied and keep
        // their defaults in the new account.
        VideoAccount copyUser = new VideoAccount();
        copyUser.email = email;
        copyUser.accid = accid;
        copyUser.token = token;
        copyUser.nevVideoInstMail = nevVideoInstMail;
        copyUser.token_expire = token_expire;
        copyUser.listrevCache = listrevCache;
        copyUser.status = status;
        copyUser.isAddcam = isAddcam;
        copyUser.isAdduser = isAdduser;
        copyUser.workList = workList;
        // The device cache list is shared by reference, so changes through either account show in
        // both; the channel list keeps its default.
        copyUser.mDeviceListCache = this.mDeviceListCache;


        return copyUser;
    }

    /**
     * Copies only the two flags, status, email and installer mail; every other field keeps its
     * default, and the new account gets its own empty lists.
     */
    public VideoAccount(VideoAccount u) {
        isAddcam = u.isAddcam;
        isAdduser = u.isAdduser;
        status = u.status;
        email = u.email;
        nevVideoInstMail = u.nevVideoInstMail;
    }

    public VideoAccount(VideoSessionData user) {
        new StringBuilder().append("EmailVideo costruct 22").append(user);
        this.email = user.email;
        this.accid = user.accid;
        this.token = user.token;
        this.token_expire = user.tokenExpire;
        this.listrevCache = user.listrevCache;
        this.nevVideoInstMail = user.nevVideoInstMail;
        // The session's device cache list is taken by reference, so this account and the session
        // share it.
        this.mDeviceListCache = user.deviceListCache;
    }


    public void addToChannelList(List<DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean> channelList) {
        // Appends without checking for duplicates, so call clearChannelList before loading a fresh
        // set; a null argument makes addAll throw NullPointerException.
        mChannelInfoList.addAll(channelList);
    }
    public void clearChannelList() {
        mChannelInfoList.clear();
    }

    public List<DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean> getChannelList() {
        return mChannelInfoList;
    }

}
