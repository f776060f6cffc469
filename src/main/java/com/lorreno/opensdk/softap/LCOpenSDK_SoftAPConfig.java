/*
 * Static entry points, each run on a new background thread, that push Wi-Fi settings to a device
 * and list the networks it can see, reporting through an Android Handler. startSoftAPConfig either
 * sends the SSID and key in one direct call or logs in, reads the device's "WLan" config, rewrites
 * its first entry and writes it back. Both paths reply with what MSG_WHAT and an arg1 outcome. The
 * deprecated overload delegates to SoftAPConfig and records timing data. getSoftApWifiList picks
 * one of three scan paths, each replying HMC_SUCCESS with a List of WlanInfo or HMC_EXCEPTION; a
 * failed login replies HMC_BATCH_MIDDLE_RESULT. The static cancelled flag, set by cancel(), is
 * checked before configuration replies.
 */
package com.lorreno.opensdk.softap;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_DEV_WIFI_LIST;
import com.company.NetSDK.NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.NET_IN_SET_DEV_WIFI;
import com.company.NetSDK.NET_IN_WLAN_ACCESSPOINT;
import com.company.NetSDK.NET_OUT_GET_DEV_WIFI_LIST;
import com.company.NetSDK.NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.NET_OUT_SET_DEV_WIFI;
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;
import com.company.NetSDK.SDKDEV_NETINTERFACE_INFO;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.lorreno.common.log.Logger;
import com.lorreno.common.softap.SoftAPConfig;
import com.lorreno.opensdk.data.Call;
import com.lorreno.opensdk.data.ConfigData;
import com.lorreno.opensdk.data.InterfaceStatisticsData;
import com.lorreno.opensdk.data.InternetUtil;
import com.lorreno.opensdk.media.RunnableRest;
import com.lorreno.opensdk.searchwifi.WifiSecurityMapper;
import com.lorreno.opensdk.searchwifi.WlanInfo;

import java.util.ArrayList;
import java.util.List;

public class LCOpenSDK_SoftAPConfig {

    private static final String TAG = "LCOpenSDK_SoftAPConfig";
    /**
     * The "what" code for every configuration reply; the outcome is carried in arg1 rather than in
     * "what".
     */
    public static final int MSG_WHAT = 0x7FFFFFFF;
    /**
     * The "what" codes for Wi-Fi list replies and for IotSoftApHelper's replies. HMC_SUCCESS
     * carries the result in obj.
     */
    public static final int HMC_SUCCESS = 1;
    public static final int HMC_EXCEPTION = 2;
    public static final int HMC_BATCH_MIDDLE_RESULT = 3;
    /**
     * The arg1 sent once a configuration call has returned. In the hasSc branch it is sent
     * whatever SetDevWifiInfo returned.
     */
    private static final int ZERO_FLAG = 0;
    /**
     * Static, so one cancel() affects every configuration call in the process, including ones
     * already blocked in a device call when they reach their reply check.
     */
    private static boolean cancelled;

    private static int getLastError() {
        // The mask clears the sign bit so the logged code is never negative, e.g. 0x80000001 &
        // 0x7FFFFFFF = 1.
        int nError = INetSDK.GetLastError() & 0x7FFFFFFF;
        Logger.e(TAG, "error:" + nError);
        return nError;
    }

    //开始SoftAP配网
    public static void startSoftAPConfig(final String ssid, final String wifiPassword,
                                         final int encryption, final String devIp, final String devPassword, final boolean hasSc, final Handler replyHandler,
                                         final int timeout) {
        // Recorded on the caller's thread before the worker starts, so the call is counted even if
        // the worker later throws.
        InterfaceStatisticsData.getInstance().setCalls(new Call("softAPConfig"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // hasSc selects a single direct SetDevWifiInfo addressed by IP with no login.
                // Otherwise the device is logged into and its stored WLan config is edited.
                if (hasSc) {
                    NET_IN_SET_DEV_WIFI netParam = new NET_IN_SET_DEV_WIFI();
                    NET_OUT_SET_DEV_WIFI output = new NET_OUT_SET_DEV_WIFI();
                    if (devIp != null) {
                        // Bytes use the platform default charset and are copied into a fixed-size
                        // array. A longer value throws ArrayIndexOutOfBoundsException on this
                        // worker thread. A null devIp leaves szDevIP all zeros.
                        System.arraycopy(devIp.getBytes(), 0, netParam.szDevIP, 0, devIp.getBytes().length);
                    }
                    netParam.nPort = 37777;
                    // ssid and wifiPassword must be non-null here; their lengths must fit szSSID
                    // and szWPAKeys.
                    System.arraycopy(ssid.getBytes(), 0, netParam.szSSID, 0, ssid.getBytes().length);
                    System.arraycopy(wifiPassword.getBytes(), 0, netParam.szWPAKeys, 0, wifiPassword.getBytes().length);
                    netParam.nEncryption = encryption;
                    Logger.d(TAG, "startSoftAPConfig nEncryption : " + netParam.nEncryption + " szWPAKeys:" + "***" + "SSID:" + ssid + " ,ip:" + devIp);
                    netParam.nConnectedFlag = 1;
                    // Blocks this worker for up to timeout while the device applies the settings.
                    boolean bRet = INetSDK.SetDevWifiInfo(netParam, output, timeout);
                    Logger.i(TAG, "startSoftAPConfig bRet: " + bRet);


                    if (!cancelled) {
                        if (replyHandler != null) {
                            Message msg = replyHandler.obtainMessage(MSG_WHAT);
                            msg.arg1 = ZERO_FLAG;
                            msg.sendToTarget();
                        }
                    }
                    //更新错误码
                    getLastError();
                } else {
                    CFG_NETAPP_WLAN config = new CFG_NETAPP_WLAN();
                    // loginId is not checked for 0 before use; a failed login surfaces as
                    // getNewDevConfig returning false, which is reported with arg1 -1.
                    long loginId = loginDevice(devIp, devPassword);
                    // Reads channel -1 of the "WLan" config into a 1 MiB char buffer and parses it
                    // into config. A failed read or parse leads to the arg1 -1 reply below.
                    boolean ret = getNewDevConfig(loginId, -1, "WLan", 1024 * 1024, config);
                    if (ret) {
                        // Fresh zeroed arrays replace the device's old SSID and key so that a
                        // shorter new value leaves no trailing bytes from the previous one; the key
                        // array grows for a WPA key longer than 32 bytes (up to 63).
                        config.stuWlanInfo[0].szSSID = new byte[36];
                        config.stuWlanInfo[0].szKeys[0] = new byte[Math.max(32, wifiPassword.getBytes().length)];
                        System.arraycopy(ssid.getBytes(), 0, config.stuWlanInfo[0].szSSID, 0, ssid.getBytes().length);
                        System.arraycopy(wifiPassword.getBytes(), 0, config.stuWlanInfo[0].szKeys[0], 0, wifiPassword.getBytes().length);
                        config.stuWlanInfo[0].nEncryption = encryption;  //0: None  1: WEP  2: WPA  3: WPA2
                        config.stuWlanInfo[0].bEnable = true;
                        config.stuWlanInfo[0].bConnectEnable = true;
                        config.stuWlanInfo[0].nKeyID = 0;
                        config.stuWlanInfo[0].bKeyFlag = false;
                        config.stuWlanInfo[0].bLinkEnable = false;
                        for (int i = 0; i < config.stuWlanInfo.length; i++) {
                        }
                        // Fresh 40-byte arrays so that whatever DNS the device had is fully
                        // replaced by the two fixed addresses copied in next.
                        config.stuWlanInfo[0].stuNetwork.szDnsServers[0] = new byte[40];
                        config.stuWlanInfo[0].stuNetwork.szDnsServers[1] = new byte[40];

                        String sdns1 = "8.8.8.8";
                        String sdns2 = "8.8.4.4";
                        System.arraycopy(sdns1.getBytes(), 0, config.stuWlanInfo[0].stuNetwork.szDnsServers[0], 0, sdns1.getBytes().length);
                        System.arraycopy(sdns2.getBytes(), 0, config.stuWlanInfo[0].stuNetwork.szDnsServers[1], 0, sdns2.getBytes().length);

                        Integer nRetLen = new Integer(0);
                        Integer nError = new Integer(0);

                        char[] pBuffer = new char[1024 * 1024];
                        for (int i = 0; i < pBuffer.length; i++) {
                            pBuffer[i] = 0;
                        }
                        // Serialises the edited config into pBuffer; only that text form is
                        // accepted by SetNewDevConfig.
                        boolean bRet = INetSDK.PacketData("WLan", config, pBuffer, 1024 * 1024);
                        Logger.i(TAG, "startSoftAPConfig PacketData：" + bRet);

                        if (bRet) {
                            // Writes back to the same channel (-1) and config name used for the
                            // read, so only the WLan fields changed above differ.
                            bRet = INetSDK.SetNewDevConfig(loginId, "WLan", -1, pBuffer, 1024 * 1024, nError, nRetLen, timeout);
                            Logger.i(TAG, "startSoftAPConfig SetNewDevConfig：" + bRet);
                            if (!cancelled) {
                                if (replyHandler != null) {

                                    Message msg = replyHandler.obtainMessage(MSG_WHAT);
                                    msg.arg1 = ZERO_FLAG;
                                    msg.sendToTarget();
                                }
                            }
                        } else {
                            // Serialisation failure is reported as arg1 -1 without checking
                            // cancelled.
                            Message msg = replyHandler.obtainMessage(MSG_WHAT);
                            msg.arg1 = -1;
                            msg.sendToTarget();
                        }
                    } else if (replyHandler != null) {
                        Message msg = replyHandler.obtainMessage(MSG_WHAT);
                        msg.arg1 = -1;
                        msg.sendToTarget();
                    }
                }
            }
        },"openSDK_startSoftAPConfig").start();
    }


    //开始SoftAP配网
    @Deprecated
    public static void startSoftAPConfig(final String wifiName, final String wifiPwd,
                                         final String deviceId, final String devicePwd, final boolean isSC, final Handler replyHandler,
                                         final int timeout) {
        InterfaceStatisticsData.getInstance().setCalls(new Call("softAPConfig"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resets the shared ConfigData record and stamps its begin time, so only one
                // configuration's statistics can be tracked at a time.
                ConfigData.getInstance().resetConfigData()
                        .setBeginTime(String.valueOf(System.currentTimeMillis()))
                        .setConfigMode("SoftAP")
                        .setDid(deviceId)
                        .setClientNetwork(InternetUtil.getInstance().getNetworkType())
                        .setMobileVersion(InternetUtil.getInstance().getMobileVersion());

                Logger.e(TAG, "startSoftAPConfig: wifiName=" + wifiName + ", wifiPwd=***" + ", deviceId=" + deviceId + ", devicePwd=***" + ", isSC=" + isSC + ", timeout=" + timeout);
                // Blocks until SoftAPConfig finishes. Its return value goes to the caller as arg1,
                // and 0 is treated as success below.
                int ret = SoftAPConfig.startSoftAPConfig(wifiName,wifiPwd,deviceId,devicePwd,isSC,timeout);
                if (!cancelled) {
                    if (replyHandler != null) {
                        Message msg = replyHandler.obtainMessage(MSG_WHAT);
                        msg.arg1 = ret;
                        msg.sendToTarget();

                        // The reported code is "Success" for 0, otherwise the numeric result, e.g.
                        // -2 becomes "-2".
                        String code = ret == 0 ? "Success" : String.valueOf(ret);
                        ConfigData.getInstance().setEndTime(String.valueOf(System.currentTimeMillis()))
                                .setCode( code);
                        // Duration in milliseconds from the two stored timestamps, e.g. begin 1000
                        // and end 4500 give "3500". The record is saved only when a reply was
                        // sent.
                        long consume=Long.parseLong(ConfigData.getInstance().getEndTime())-Long.parseLong(ConfigData.getInstance().getBeginTime());
                        ConfigData.getInstance().setConsume(String.valueOf(consume));
                        RunnableRest.ReportDataList.getInstance().saveData(ConfigData.getInstance());
                    }
                }
            }
        },"openSDK_startSoftAPConfig").start();
    }

    /**
     * Logs in with the fixed user name "admin", the given password and a fixed port. The returned
     * handle is 0 on failure, which queryWifiList checks. devIp and userPass must be non-null and
     * fit their arrays.
     */
    private static long loginDevice(String devIp, String userPass) {
        NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY pstInParam = new NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY();
        System.arraycopy(devIp.getBytes(), 0, pstInParam.szIP, 0, devIp.getBytes().length);
        pstInParam.nPort = 37777;
        String szUserName = "admin";
        System.arraycopy(szUserName.getBytes(), 0, pstInParam.szUserName, 0, szUserName.getBytes().length);
        System.arraycopy(userPass.getBytes(), 0, pstInParam.szPassword, 0, userPass.getBytes().length);
        pstInParam.emSpecCap = 0;
        NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY pstOutParam = new NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY();
        long lHandle = 0;
        lHandle = INetSDK.LoginWithHighLevelSecurity(pstInParam, pstOutParam);

        return lHandle;
    }

    /**
     * Older scan path: a GetDevConfig request fills dev_list_ex. Exactly one message is sent,
     * HMC_SUCCESS with a possibly empty list or HMC_EXCEPTION, so handler must be non-null.
     */
    private static void listWlanDevices(long lHandle, final Handler handler) {

        Message msg;
        int nChannelID = 0;
        SDKDEV_WLAN_DEVICE_LIST_EX dev_list_ex = new SDKDEV_WLAN_DEVICE_LIST_EX();
        boolean result = INetSDK.GetDevConfig(lHandle, 88, nChannelID, new Object[]{dev_list_ex}, new Integer(-1), 20000);
        if (result) {
            int m_nWifiCount = dev_list_ex.bWlanDevCount;
            List<WlanInfo> listData = new ArrayList<WlanInfo>();
            for (int i = 0; i < m_nWifiCount; ++i) {
                int encry = WifiSecurityMapper.encryptionFromFlagsV2(dev_list_ex.lstWlanDev[i].byAuthMode, dev_list_ex.lstWlanDev[i].byEncrAlgr);
                Logger.d(TAG, "byAuthMode : " + dev_list_ex.lstWlanDev[i].byAuthMode + " byEncrAlgr : " + dev_list_ex.lstWlanDev[i].byEncrAlgr + " encry : " + encry);
                // trim() strips the NUL padding of the fixed byte array (NUL is below U+0020).
                // Entries whose SSID is empty after that are dropped.
                String ssid = new String(dev_list_ex.lstWlanDev[i].szSSID).trim();
                if (!TextUtils.isEmpty(ssid)) {
                    WlanInfo wlanInfo = new WlanInfo();
                    // Adds 100 to the raw quality, e.g. -60 becomes 40. The access-point path
                    // below stores nStrength unchanged instead.
                    wlanInfo.setWlanQuality(dev_list_ex.lstWlanDev[i].nRSSIQuality + 100);
                    wlanInfo.setWlanSSID(ssid);
                    wlanInfo.setWlanEncry(encry);
                    wlanInfo.setWlanAuthMode(dev_list_ex.lstWlanDev[i].byAuthMode);
                    wlanInfo.setWlanEncrAlgr(dev_list_ex.lstWlanDev[i].byEncrAlgr);
                    listData.add(wlanInfo);
                }
            }
            msg = handler.obtainMessage(HMC_SUCCESS, listData);
        } else {
            msg = handler.obtainMessage(HMC_EXCEPTION);
        }
        msg.sendToTarget();

    }

    /**
     * V3 scan path. It first lists up to 64 network interfaces to find one named wlan0, ignoring
     * case, and then requests access points. The request names that interface if it was found, or
     * leaves the name empty otherwise. One HMC_SUCCESS or HMC_EXCEPTION message is always sent.
     */
    private static void queryWlanAccessPoints(long lHandle, final Handler handler) {
        SDKDEV_NETINTERFACE_INFO[] netinterface_list = new SDKDEV_NETINTERFACE_INFO[64];
        for (int i = 0; i < 64; i++) {
            netinterface_list[i] = new SDKDEV_NETINTERFACE_INFO();
        }

        Integer realValueNum = new Integer(0);
        boolean qryRet = INetSDK.QueryDevStateEx(lHandle, 69, netinterface_list, 5000, realValueNum);
        Logger.d(TAG, "QueryDevStateEx:" + qryRet);
        boolean isWlan0Exist = false;
        if (qryRet) {
            // Only the first realValueNum slots are examined; the search stops at the first match.
            for (int i = 0; i < realValueNum.intValue(); i++) {
                String name = new String(netinterface_list[i].szName).trim();
                Logger.d(TAG, "name:" + name);
                if ("wlan0".equalsIgnoreCase(name)) {
                    isWlan0Exist = true;
                    break;
                }
            }
        }
        NET_IN_WLAN_ACCESSPOINT inWlanAccesspoint = new NET_IN_WLAN_ACCESSPOINT();
        System.arraycopy("".getBytes(),0,inWlanAccesspoint.szSSID,0,"".getBytes().length);

        System.arraycopy((isWlan0Exist?"wlan0":"").getBytes(),0, inWlanAccesspoint.szName,0, isWlan0Exist?"wlan0".getBytes().length:"".getBytes().length);

        NET_OUT_WLAN_ACCESSPOINT outWlanAccesspoint = new NET_OUT_WLAN_ACCESSPOINT();
        boolean ret = INetSDK.QueryDevInfo(lHandle, 25, inWlanAccesspoint, outWlanAccesspoint, null, 20000);
        Logger.d(TAG, "QueryDevInfo:" + ret);
        Message msg;
        if (ret) {
            // Only nCount entries of stuInfo are read; empty SSIDs are skipped like in the other
            // scan paths.
            int m_nWifiCount = outWlanAccesspoint.nCount;
            List<WlanInfo> listData = new ArrayList();
            for (int i = 0; i < m_nWifiCount; ++i) {
                int encry = WifiSecurityMapper.encryptionFromAccessPoint(outWlanAccesspoint.stuInfo[i].nAuthMode, outWlanAccesspoint.stuInfo[i].nEncrAlgr);
                String ssidName = new String(outWlanAccesspoint.stuInfo[i].szSSID).trim();
                Logger.d(TAG, "ssidName : " + ssidName + " nAuthMode : " + outWlanAccesspoint.stuInfo[i].nAuthMode + " nEncrAlgr : " + outWlanAccesspoint.stuInfo[i].nEncrAlgr + " encry : " + encry);
                if (!TextUtils.isEmpty(ssidName)) {
                    WlanInfo wlanInfo = new WlanInfo();
                    wlanInfo.setWlanQuality(outWlanAccesspoint.stuInfo[i].nStrength);
                    wlanInfo.setWlanSSID(ssidName);
                    wlanInfo.setWlanEncry(encry);
                    wlanInfo.setWlanAuthMode(outWlanAccesspoint.stuInfo[i].nAuthMode);
                    wlanInfo.setWlanEncrAlgr(outWlanAccesspoint.stuInfo[i].nEncrAlgr);
                    listData.add(wlanInfo);
                }
            }
            msg = handler.obtainMessage(HMC_SUCCESS, listData);
        } else {
            msg = handler.obtainMessage(HMC_EXCEPTION);
        }
        msg.sendToTarget();
    }

    /**
     * Login-based scan on its own thread. A failed login sends HMC_BATCH_MIDDLE_RESULT and returns
     * before any query. Otherwise exactly one of the two scan helpers replies, and the session is
     * logged out afterwards.
     */
    private static void queryWifiList(final String devIp, final String devPassword, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                long lHandle = loginDevice(devIp, devPassword);
                if (lHandle == 0) {
                    Message msg;
                    msg = handler.obtainMessage(HMC_BATCH_MIDDLE_RESULT);
                    msg.sendToTarget();
                    return;
                }
                //查询支持的产品特性
                SDK_PRODUCTION_DEFNITION sysDef = new SDK_PRODUCTION_DEFNITION();
                boolean bRet = INetSDK.QueryProductionDefinition(lHandle, sysDef, 5000);
                Logger.d(TAG, "result : " + bRet);
                // The V3 path is chosen only when the capability query succeeds and
                // emWlanScanAndConfig equals 2. A failed query falls back to listWlanDevices.
                boolean isV3 = bRet && (sysDef.emWlanScanAndConfig == 2);
                Logger.d(TAG, "isV3 : " + isV3);
                if (isV3) {
                    queryWlanAccessPoints(lHandle, handler);
                } else {
                    listWlanDevices(lHandle, handler);
                }
                if (lHandle != 0) {
                    INetSDK.Logout(lHandle);
                }
            }
        }.start();
    }

    /**
     * Two steps: fetch the named config as text into a structSize char buffer, then parse it into
     * outObj. It returns false if either step fails, and outObj is meaningful only when it returns
     * true.
     */
    private static boolean getNewDevConfig(long loginId, int nChannelId, String strConfigName,
                                           int structSize, CFG_NETAPP_WLAN outObj) {
        Integer nRetLen = new Integer(0);
        char[] pBuffer = new char[structSize];
        boolean bRet = false;
        bRet = INetSDK.GetNewDevConfig(loginId, strConfigName, nChannelId, pBuffer, structSize, nRetLen, 5000);
        Logger.i(TAG, "getNewDevConfig ret：" + bRet);
        if (!bRet) {
            return false;
        }
        bRet = INetSDK.ParseData(strConfigName, pBuffer, outObj, null);
        Logger.i(TAG, "getNewDevConfig ret：" + bRet);
        if (!bRet) {
            return false;
        }
        return true;
    }

    private LCOpenSDK_SoftAPConfig() {
    }

    /**
     * Sets the shared flag read by both startSoftAPConfig overloads; it does not affect the Wi-Fi
     * list queries.
     */
    public static void cancel() {
        cancelled = true;
    }

    /**
     * Returns at once; the list arrives later on replyHandler. With hasSc the device is queried by
     * IP without logging in, so devPassword is ignored.
     */
    public static void getSoftApWifiList(String devIp, String devPassword, boolean hasSc, Handler replyHandler) {
        Logger.d(TAG, "getSoftApWifiList  hasSc: " + hasSc);
        if (hasSc) {
            queryWifiListForSc(devIp, replyHandler);
        } else {
            queryWifiList(devIp, devPassword, replyHandler);
        }
    }

    /**
     * Direct scan by IP without login. It first allows 20 s and retries once with 10 s, so a
     * failing device takes about 30 s before HMC_EXCEPTION arrives.
     */
    private static void queryWifiListForSc(final String devIp, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                NET_IN_GET_DEV_WIFI_LIST inParam = new NET_IN_GET_DEV_WIFI_LIST();
                NET_OUT_GET_DEV_WIFI_LIST outParam = new NET_OUT_GET_DEV_WIFI_LIST();
                inParam.nPort = 37777;
                if (devIp != null) {
                    System.arraycopy(devIp.getBytes(), 0, inParam.szDevIP, 0, devIp.getBytes().length);
                }

                Logger.d(TAG, "getSoftApWifiList4Sc ip : " + devIp);

                boolean bRet = INetSDK.GetDevWifiListInfo(inParam, outParam, 20000);
                if (!bRet) {
                    bRet = INetSDK.GetDevWifiListInfo(inParam, outParam, 10000);
                }

                Logger.d(TAG, "getSoftApWifiList4Sc bRet : " + bRet);

                Message msg;
                if (bRet) {
                    int m_nWifiCount = outParam.nWlanDevCount;
                    List<WlanInfo> listData = new ArrayList<WlanInfo>();
                    for (int i = 0; i < m_nWifiCount; ++i) {
                        // Uses encryptionFromFlags, while the login-based scan uses
                        // encryptionFromFlagsV2, so identical flags may map differently between
                        // the two paths.
                        int encry = WifiSecurityMapper.encryptionFromFlags(outParam.stuWlanDev[i].byAuthMode, outParam.stuWlanDev[i].byEncrAlgr);
                        String ssid = new String(outParam.stuWlanDev[i].szSSID).trim();
                        Logger.d(TAG, "ssid :" + ssid + " byAuthMode : " + outParam.stuWlanDev[i].byAuthMode + " byEncrAlgr : " + outParam.stuWlanDev[i].byEncrAlgr + " encry : " + encry);
                        if (!TextUtils.isEmpty(ssid)) {
                            WlanInfo wlanInfo = new WlanInfo();
                            wlanInfo.setWlanQuality(outParam.stuWlanDev[i].nRSSIQuality + 100);
                            wlanInfo.setWlanSSID(ssid);
                            wlanInfo.setWlanEncry(encry);
                            wlanInfo.setWlanAuthMode(outParam.stuWlanDev[i].byAuthMode);
                            wlanInfo.setWlanEncrAlgr(outParam.stuWlanDev[i].byEncrAlgr);
                            listData.add(wlanInfo);
                        }
                    }

                    Logger.d(TAG, "listData : " + listData.size());
                    msg = handler.obtainMessage(HMC_SUCCESS, listData);
                } else {
                    // Logged only for diagnosis; the handler receives no error code, just
                    // HMC_EXCEPTION.
                    getLastError();
                    msg = handler.obtainMessage(HMC_EXCEPTION);
                }
                msg.sendToTarget();
            }
        }.start();
    }
}
