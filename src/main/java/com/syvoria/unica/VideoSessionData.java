/*
 * Carries the same video account fields as VideoAccount under session naming, such as tokenExpire,
 * and is the source for VideoAccount(VideoSessionData). Its lists start empty, and only email is
 * public.
 */
package com.syvoria.unica;

import com.syvoria.proto.ClientListResponse;
import com.syvoria.video.openapi.entity.DeviceDetailListData;

import java.util.ArrayList;
import java.util.List;

public class VideoSessionData {
    public String email;
    String accid;
    String token;
    String nevVideoInstMail;
    int tokenExpire;
    int listrevCache;
    List<DeviceDetailListData.ResponseData.DeviceListBean> deviceListCache = new ArrayList<>();
    List<DeviceDetailListData.ResponseData.DeviceListBean> deviceList = new ArrayList<>();
    private List<DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean> channelInfoList = new ArrayList<>();
    ArrayList<ClientListResponse.WorkEntry> workList;
    ClientListResponse.WorkEntry onSite;
    int otpError;
    String emailByInstaller;
    int isAddcam;
    int isAdduser;
    int listrev;
    String status;
    public VideoSessionData() {

    }

}
