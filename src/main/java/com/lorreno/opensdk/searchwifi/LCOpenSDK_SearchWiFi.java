/*
 * Scans the Wi-Fi networks a device can see and tells the device to join one, all through the
 * INetSDK native calls, with results posted back to a caller-supplied Android Handler. The two
 * public entry points, getSoftApWifiList and connectWifi, pick a path from whether a device
 * password is given. With no password, the calls address the device by IP alone. With a password,
 * each path logs in first and logs out when done; scans then choose between two query styles, and
 * connects rewrite the device's "WLan" configuration. Every path runs on a new background Thread,
 * so results arrive only through Handler messages whose obj is a List<WlanInfo> for scans or a
 * Boolean for connects.
 */
package com.lorreno.opensdk.searchwifi;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.CFG_WLAN_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_DEV_WIFI_LIST;
import com.company.NetSDK.NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.NET_IN_SET_DEV_WIFI;
import com.company.NetSDK.NET_IN_WLAN_ACCESSPOINT;
import com.company.NetSDK.NET_OUT_GET_DEV_WIFI_LIST;
import com.company.NetSDK.NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.NET_OUT_SET_DEV_WIFI;
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;
import com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO;
import com.company.NetSDK.SDKDEV_NETINTERFACE_INFO;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_EX;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.lorreno.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class LCOpenSDK_SearchWiFi {
    /**
     * Message.what codes. HMC_SUCCESS carries a List<WlanInfo> after a scan but a Boolean after a
     * connect attempt, so the receiver must know which call it made to read obj correctly.
     */
    public static final int HMC_SUCCESS = 1;
    /**
     * Sent with no obj when a scan query returns false.
     */
    public static final int HMC_EXCEPTION = 2;
    /**
     * Sent with no obj, only by scanWifiByVersion, when login returns the zero handle.
     */
    public static final int HMC_BATCH_MIDDLE_RESULT = 3;
    /**
     * Zero doubles as the failed-login handle (callers compare login results to it before Logout)
     * and as the start value of SDK error out-parameters.
     */
    private static final int DEFAULT_VALUE = 0;

    /**
     * Reads the SDK's last error code, logs it and returns it; callers here ignore the return
     * value and use it only for the log.
     */
    private static int logLastError() {
        int error = INetSDK.GetLastError();
        // Clears the sign bit so the logged code is never negative, for example 0x80000007 becomes
        // 7.
        error = error & 0x7FFFFFFF;
        Logger.e("LCOpenSDK_SearchWiFi", "error:" + error);

        return error;
    }

    /**
     * 登录设备
     */
    private static long loginDevice(String szIP, String szPassword){
        // Always logs in as "admin" on port 37777. The IP and password bytes must fit the SDK's
        // fixed-size fields, or System.arraycopy throws IndexOutOfBoundsException on this thread.
        NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY stuInParam = new NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY();

        byte[] szIPChar = szIP.getBytes();
        byte[] szUserNameChar = "admin".getBytes();
        byte[] szPassWordChar = szPassword.getBytes();
        System.arraycopy(szIPChar, 0, stuInParam.szIP, 0, szIPChar.length);
        stuInParam.nPort = 37777;
        System.arraycopy(szUserNameChar, 0, stuInParam.szUserName, 0, szUserNameChar.length);
        System.arraycopy(szPassWordChar, 0, stuInParam.szPassword, 0, szPassWordChar.length);
        stuInParam.emSpecCap = 0;

        NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY stuOutParam = new NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY();

        // Returns the login handle; callers treat 0 as failure and pair every nonzero handle with
        // INetSDK.Logout.
        return INetSDK.LoginWithHighLevelSecurity(stuInParam, stuOutParam);
    }

    /**
     * 扫描WIFI
     */
    private static  void scanWifiList(final String szIP, final Handler handler) {
        // Runs without a login: the device is addressed by IP only, and the result is posted as
        // HMC_SUCCESS with a list or HMC_EXCEPTION.
        new Thread(){
            public void run () {
                super.run();

                NET_IN_GET_DEV_WIFI_LIST stIn = new NET_IN_GET_DEV_WIFI_LIST();
                NET_OUT_GET_DEV_WIFI_LIST stOut = new NET_OUT_GET_DEV_WIFI_LIST();

                stIn.nPort = 37777;
                // A null IP leaves szDevIP untouched, and the query still runs.
                if (szIP != null) {
                    byte[] szIPChar = szIP.getBytes();
                    System.arraycopy(szIPChar, 0, stIn.szDevIP, 0, szIPChar.length);
                }
                Logger.d("LCOpenSDK_SearchWiFi", "ip : " + szIP);
                // One retry with a shorter timeout, so a failing device can block this thread for
                // up to 30 seconds in total.
                boolean bRet = INetSDK.GetDevWifiListInfo(stIn, stOut, 20000);
                if (!bRet) {
                    bRet = INetSDK.GetDevWifiListInfo(stIn, stOut, 10000);
                }
                Logger.d("LCOpenSDK_SearchWiFi", "bRet : " + bRet);
                Message message = null;
                if(bRet)
                {
                    int nWlanDevCount = stOut.nWlanDevCount;
                    List<WlanInfo> listData = new ArrayList<WlanInfo>();
                    // Walks only the first nWlanDevCount entries of stuWlanDev; entries whose SSID
                    // is empty after trimming are skipped, so the list can be shorter than the
                    // count.
                    for (int i = 0; i < nWlanDevCount; i++) {
                        byte bAuthMode = stOut.stuWlanDev[i].byAuthMode;
                        byte bEncrAlgr = stOut.stuWlanDev[i].byEncrAlgr;
                        // This path uses encryptionFromFlags, while the login-based V2 scan uses
                        // encryptionFromFlagsV2 on the same two byte fields.
                        int nEnCry = WifiSecurityMapper.encryptionFromFlags(bAuthMode, bEncrAlgr);
                        // trim also drops the NUL padding of the fixed byte array, since
                        // String.trim removes every char up to U+0020, so "Home\0\0\0" becomes
                        // "Home".
                        String hostName = new String(stOut.stuWlanDev[i].szSSID).trim();
                        Logger.d("LCOpenSDK_SearchWiFi", "ssid :" + hostName + " byAuthMode : " + stOut.stuWlanDev[i].byAuthMode + " byEncrAlgr : " + stOut.stuWlanDev[i].byEncrAlgr + " encry : " + nEnCry);
                        if (TextUtils.isEmpty(hostName)) {
                            continue;
                        }
                        WlanInfo wlan = new WlanInfo();
                        // Quality is stored with an offset of 100, for example a reported -45
                        // becomes 55.
                        wlan.setWlanQuality(stOut.stuWlanDev[i].nRSSIQuality + 100);
                        wlan.setWlanSSID(hostName);
                        wlan.setWlanEncry(nEnCry);
                        wlan.setWlanAuthMode(stOut.stuWlanDev[i].byAuthMode);
                        wlan.setWlanEncrAlgr(stOut.stuWlanDev[i].byEncrAlgr);
                        listData.add(wlan);
                    }
                    Logger.d("LCOpenSDK_SearchWiFi", "listData : " + listData.size());
                    // Sends the list even when empty; an empty list still means success.
                    message = handler.obtainMessage(HMC_SUCCESS, listData);
                }
                else
                {
                    //解析错误原因
                    logLastError();
                    message = handler.obtainMessage(HMC_EXCEPTION);
                }
                // Delivered on the Handler's Looper thread, not on this worker thread.
                message.sendToTarget();
            }
        }.start();
    }

    /**
     * Fetches the named config as text into a buffer of nOutBufferSize chars, then parses it into
     * stuWLAN_info in place. Returns true only when both steps succeed, so on false the struct may
     * be unfilled or partly filled.
     */
    private static boolean queryWlanConfig(long lLoginId, int nChannelID, String szCommand, int nOutBufferSize, CFG_NETAPP_WLAN stuWLAN_info, String MAC){
        Integer nError = new Integer(DEFAULT_VALUE);
        char[] szOutBuffer = new char[nOutBufferSize];
        //查询配置
        boolean bGetInfo = INetSDK.GetNewDevConfig(lLoginId, szCommand, nChannelID,
                szOutBuffer, szOutBuffer.length, nError, 5000);

        Logger.d("LCOpenSDK_SearchWiFi", "GetNewDevConfig : " + bGetInfo);
        if (!bGetInfo){
            return false;
        }
        boolean bParseData = INetSDK.ParseData(szCommand, szOutBuffer, stuWLAN_info, null);

        Logger.d("LCOpenSDK_SearchWiFi", "GetNewDevConfig ParseData : " + bParseData);

        if (!bParseData){
            return false;
        }

        return true;
    }

    private static void connectKnownWifi(final String szIP, final WlanInfo wlanInfo, final String szWifiPassword, final Handler handler){
        // Sets the device's Wi-Fi in one SetDevWifiInfo call without logging in, addressed by IP
        // and port like scanWifiList.
        new Thread(){
            public void run () {
                super.run();
                NET_IN_SET_DEV_WIFI stIn = new NET_IN_SET_DEV_WIFI();
                NET_OUT_SET_DEV_WIFI stOut = new NET_OUT_SET_DEV_WIFI();
                boolean confitSet = false;

                if (szIP != null) {
                    byte[] szIPChar = szIP.getBytes();
                    System.arraycopy(szIPChar, 0, stIn.szDevIP, 0, szIPChar.length);

                }
                stIn.nPort = 37777;
                byte[] szSSIDChar = wlanInfo.getWlanSSID().getBytes();
                System.arraycopy(szSSIDChar, 0, stIn.szSSID, 0, szSSIDChar.length);
                // Reuses the encryption code that the scan stored in wlanInfo, so the same mapping
                // that built the list decides where the key goes.
                stIn.nEncryption = wlanInfo.getWlanEncry();
                Logger.d("LCOpenSDK_SearchWiFi", "connectWifi4Sc nEncryption : " + stIn.nEncryption);

                byte[] szWifiPasswordChar = szWifiPassword.getBytes();
                // Codes 4 through 12 put the password in szWPAKeys; any other code puts it in key
                // slot 0, for example 7 goes to szWPAKeys and 2 to szKeys[0].
                if (stIn.nEncryption >= 4 && stIn.nEncryption <= 12){
                    System.arraycopy(szWifiPasswordChar, 0, stIn.szWPAKeys, 0, szWifiPasswordChar.length);
                }else {
                    System.arraycopy(szWifiPasswordChar, 0, stIn.szKeys[0], 0, szWifiPasswordChar.length);
                }
                stIn.nConnectedFlag = 1;
                confitSet = INetSDK.SetDevWifiInfo(stIn, stOut , 20000);

                Logger.d("LCOpenSDK_SearchWiFi", "connectWifi4Sc SetDevWifiInfo : " + confitSet);
                if (confitSet){
                    // Both outcomes use HMC_SUCCESS; the Boolean obj is the real result.
                    handler.obtainMessage(LCOpenSDK_SearchWiFi.HMC_SUCCESS, true).sendToTarget();
                }else {
                    logLastError();
                    handler.obtainMessage(LCOpenSDK_SearchWiFi.HMC_SUCCESS, false).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * open用的Wifi搜索扫描，设备是v3还是v2
     */
    private static void scanWifiByVersion(final String szIP, final String szPassword, final Handler handler) {
        // Logs in, asks the device which scan style it supports, runs the matching scan on this
        // same thread and then logs out.
        new Thread(){
            public void run () {
                super.run();

                //登录
                long lLoginId = loginDevice(szIP, szPassword);

                // On login failure only HMC_BATCH_MIDDLE_RESULT is sent, with no scan and no
                // Logout.
                if (lLoginId == DEFAULT_VALUE) {
                    handler.obtainMessage(HMC_BATCH_MIDDLE_RESULT).sendToTarget();
                    return;
                }


                //1、查询接口获取，是V1,V2,V3
                SDK_PRODUCTION_DEFNITION stuProductDef = new SDK_PRODUCTION_DEFNITION();
                boolean result = INetSDK.QueryProductionDefinition(lLoginId, stuProductDef, 5000);
                Logger.d("LCOpenSDK_SearchWiFi", "result : " + result);
                boolean isV3 = false;
                // Only a successful query reporting value 2 selects the V3 scan; a failed query or
                // any other value falls back to the V2 scan.
                if (result && stuProductDef.emWlanScanAndConfig == 2){
                    isV3 = true;
                }

                Logger.d("LCOpenSDK_SearchWiFi", "isV3 : " + isV3);
                if (isV3){
                    // Both helpers post their own result message before the Logout below runs.
                    scanAccessPoints(lLoginId, handler);
                }else {
                    secondScan(lLoginId, handler);
                }

                //3、获取成功或失败后，退出登录
                if (lLoginId != DEFAULT_VALUE) {
                    INetSDK.Logout(lLoginId);
                }
            }
        }.start();
    }

    /**
     * 用修改系统配置方式连接Wifi
     */
    private static void connectWifiWithConfig(final String szIP, final String szPassword, final WlanInfo wlanInfo, final String szWifiPassword, final Handler handler){
        // Read-modify-write of the device's "WLan" config: query and parse it, overwrite entry 0
        // with the chosen network, serialize it back and send it, then log out.
        new Thread(){
            public void run () {
                super.run();
                long mLoginID;
                CFG_NETAPP_WLAN stuWLAN_info = new CFG_NETAPP_WLAN();
                int nChannelID = -1;
                String szCommand = "WLan";
                int nOutBufferSize = 1024 * 1024;

                //登录
                mLoginID = loginDevice(szIP, szPassword);
                //查询
                boolean queryProceeded = queryWlanConfig(mLoginID, nChannelID, szCommand, nOutBufferSize, stuWLAN_info, "");
                // Only stuWlanInfo[0] is changed; the other entries are sent back as the device
                // reported them.
                if (queryProceeded){
                    // Fresh arrays clear any old SSID and key bytes. The SSID must fit in 36 bytes
                    // and the password in 32, or arraycopy throws.
                    stuWLAN_info.stuWlanInfo[0].szSSID = new byte[36];
                    stuWLAN_info.stuWlanInfo[0].szKeys[0] = new byte[32];
                    byte[] szSSID = wlanInfo.getWlanSSID().getBytes();
                    byte[] szPassword = szWifiPassword.getBytes();

                    System.arraycopy(szSSID, 0, stuWLAN_info.stuWlanInfo[0].szSSID, 0, szSSID.length);
                    System.arraycopy(szPassword, 0, stuWLAN_info.stuWlanInfo[0].szKeys[0], 0, szPassword.length);

                    // Encryption comes from the scanned WlanInfo; connectWifi4Hidden instead
                    // derives it.
                    stuWLAN_info.stuWlanInfo[0].nEncryption = wlanInfo.getWlanEncry();
                    stuWLAN_info.stuWlanInfo[0].bEnable = true;
                    stuWLAN_info.stuWlanInfo[0].bConnectEnable = true;
                    stuWLAN_info.stuWlanInfo[0].nKeyID = 0;
                    stuWLAN_info.stuWlanInfo[0].bKeyFlag = false;
                    stuWLAN_info.stuWlanInfo[0].bLinkEnable = false;

                    // Only logs each entry's interface name; nothing is changed here.
                    for (int i = 0; i < stuWLAN_info.stuWlanInfo.length; i++) {
                        Logger.d("LCOpenSDK_SearchWiFi", "szWlanName : " + new String(stuWLAN_info.stuWlanInfo[i].szWlanName).trim());
                    }

                    // Two fixed DNS servers replace entry 0's first two DNS slots in new 40-byte
                    // arrays.
                    stuWLAN_info.stuWlanInfo[0].stuNetwork.szDnsServers[0] = new byte[40];
                    stuWLAN_info.stuWlanInfo[0].stuNetwork.szDnsServers[1] = new byte[40];

                    System.arraycopy("8.8.8.8".getBytes(), 0, stuWLAN_info.stuWlanInfo[0].stuNetwork.szDnsServers[0], 0, "8.8.8.8".getBytes().length);
                    System.arraycopy("8.8.4.4".getBytes(), 0, stuWLAN_info.stuWlanInfo[0].stuNetwork.szDnsServers[1], 0, "8.8.4.4".getBytes().length);

                    //设置
                    Integer nError = new Integer(0);
                    Integer nRestart = new Integer(0);
                    // PacketData writes into this buffer, which is all NUL before packing.
                    char[] szOutBuffer = new char[nOutBufferSize];
                    for (int i=0; i<nOutBufferSize; i++){
                        szOutBuffer[i] = '\0';
                    }

                    // Serializes the modified struct back into the text form that SetNewDevConfig
                    // sends.
                    boolean PacketData = INetSDK.PacketData(szCommand, stuWLAN_info, szOutBuffer,
                            nOutBufferSize);

                    Logger.d("LCOpenSDK_SearchWiFi", "INetSDK.PacketData : " + PacketData);

                    if (PacketData){
                        // nError and nRestart are output parameters whose values are not read
                        // afterwards.
                        boolean bSetInfo = INetSDK.SetNewDevConfig(mLoginID, szCommand, nChannelID,
                                szOutBuffer, nOutBufferSize, nError, nRestart, 10000);
                        Logger.d("LCOpenSDK_SearchWiFi", "INetSDK.SetNewDevConfig : " + bSetInfo);

                        if(bSetInfo){
                            handler.obtainMessage(HMC_SUCCESS, true).sendToTarget();
                        }else {
                            handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
                        }

                    }else {
                        handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
                    }

                }else {
                    handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
                }
                // Logout runs after every result message on this path, whatever the outcome.
                if (mLoginID != DEFAULT_VALUE) {
                    INetSDK.Logout(mLoginID);
                }
            }
        }.start();
    }

    /**
     * open用的Wifi搜索扫描，V2搜索
     */
    private static void secondScan(long lLoginId, Handler handler) {
        Message message;

        // Runs on the caller's thread, which is scanWifiByVersion's worker, and needs a live login
        // handle.
        SDKDEV_WLAN_DEVICE_LIST_EX wifiDeviceListEx = new SDKDEV_WLAN_DEVICE_LIST_EX();
        // GetDevConfig takes the result object inside an Object[]; it fills wifiDeviceListEx
        // through that reference, so the list is read from the local afterwards.
        Object[] objects = new Object[1];
        objects[0] = wifiDeviceListEx;
        Integer waitTime = new Integer(-1);
        boolean result = INetSDK.GetDevConfig(lLoginId, 88, 0,
                objects,
                waitTime, 20000);
        Logger.d("LCOpenSDK_SearchWiFi", "secondScan GetDevConfig : " + result);

        if (result)  //成功之后只缓存搜索到的所有wifi设备
        {
            // The count is a byte, and the loop reads only that many entries of lstWlanDev.
            byte count = wifiDeviceListEx.bWlanDevCount;
            List<WlanInfo> listData = new ArrayList<WlanInfo>();

            for (int i = 0; i < count; i++) {
                byte bAuthMode = wifiDeviceListEx.lstWlanDev[i].byAuthMode;
                byte bEncrAlgr = wifiDeviceListEx.lstWlanDev[i].byEncrAlgr;
                // V2 mapping of the auth and cipher bytes, different from the no-login scan's
                // mapping.
                int nEnCry = WifiSecurityMapper.encryptionFromFlagsV2(bAuthMode, bEncrAlgr);
                Logger.d("LCOpenSDK_SearchWiFi", "byAuthMode : " + wifiDeviceListEx.lstWlanDev[i].byAuthMode + " byEncrAlgr : " + wifiDeviceListEx.lstWlanDev[i].byEncrAlgr + " encry : " + nEnCry);
                String hostName = new String(wifiDeviceListEx.lstWlanDev[i].szSSID).trim();
                if (TextUtils.isEmpty(hostName)) {
                    continue;
                }

                WlanInfo wlan = new WlanInfo();
                // Same offset of 100 as the no-login scan.
                wlan.setWlanQuality(wifiDeviceListEx.lstWlanDev[i].nRSSIQuality + 100);
                wlan.setWlanSSID(hostName);
                wlan.setWlanEncry(nEnCry);
                wlan.setWlanAuthMode(wifiDeviceListEx.lstWlanDev[i].byAuthMode);
                wlan.setWlanEncrAlgr(wifiDeviceListEx.lstWlanDev[i].byEncrAlgr);
                listData.add(wlan);
            }
            message = handler.obtainMessage(HMC_SUCCESS, listData);
        } else {
            message = handler.obtainMessage(HMC_EXCEPTION);
        }
        message.sendToTarget();
    }

    public static void connectWifi(final String szIP, String szPassword, WlanInfo wlanInfo, final String szWifiPassword, Handler handler) {
        // A null or empty device password means no login, so the direct SetDevWifiInfo path is
        // used.
        if (TextUtils.isEmpty(szPassword)) {
            connectKnownWifi(szIP, wlanInfo, szWifiPassword, handler);
        } else if (!TextUtils.isEmpty(szPassword)) {
            connectWifiWithConfig(szIP, szPassword, wlanInfo, szWifiPassword, handler);
        }
    }

    /**
     * 连接隐藏wifi
     *
     * @param szIP        sc6000 AP wifi ,ip 地址
     * @param szPassword  设备密码
     * @param wlanInfo    要连接的wifi 信息
     * @param szWifiPassword 要连接的wifi 密码
     * @param handler 结果回调
     */
    public static void connectWifi4Hidden(final String szIP, final String szPassword, final WlanInfo wlanInfo, final String szWifiPassword, final Handler handler){
        // Joins a network by SSID without a scan result. It logs in, optionally looks up the
        // SSID's security on V3 devices, and then does the same "WLan" config rewrite as
        // connectWifiWithConfig.
        new Thread(){
            public void run () {
                super.run();
                long mLoginID;//登录 句柄
                CFG_NETAPP_WLAN stuWLAN_info = new CFG_NETAPP_WLAN();
                int nChannelID = -1;
                String szCommand = "WLan";
                int nOutBufferSize = 1024 * 1024;

                // Default encryption code, kept unless the V3 lookup below returns an access
                // point.
                int nEnCryFirst = 0xc;
                //登录
                mLoginID = loginDevice(szIP, szPassword);

                SDK_PRODUCTION_DEFNITION stuProductDef = new SDK_PRODUCTION_DEFNITION();
                boolean result = INetSDK.QueryProductionDefinition(mLoginID, stuProductDef, 5000);
                Logger.d("LCOpenSDK_SearchWiFi", "result : " + result);
                boolean isV3 = false;
                if (result && stuProductDef.emWlanScanAndConfig == 2){
                    isV3 = true;
                }

                Logger.d("LCOpenSDK_SearchWiFi", "isV3 : " + isV3);
                // V3 devices are asked about this one SSID through the access-point query that
                // scanAccessPoints also uses.
                if (isV3) {
                    NET_IN_WLAN_ACCESSPOINT inWLAN = new NET_IN_WLAN_ACCESSPOINT();
                    byte[] szSSId = wlanInfo.getWlanSSID().getBytes();
                    System.arraycopy(szSSId, 0, inWLAN.szSSID, 0, szSSId.length);

                    NET_OUT_WLAN_ACCESSPOINT out = new NET_OUT_WLAN_ACCESSPOINT();
                    Integer nError = new Integer(DEFAULT_VALUE);

                    boolean GetWLAN = INetSDK.QueryDevInfo(mLoginID, 25, inWLAN, out, nError, 5000);
                    if (GetWLAN) {
                        Logger.d("LCOpenSDK_SearchWiFi", "out.stuInfo : " + out.stuInfo);
                        // Only the first returned access point decides the encryption code.
                        if (out.stuInfo != null && out.stuInfo.length > 0) {
                            NET_WLAN_ACCESSPOINT_INFO stuInfo = out.stuInfo[0];
                            nEnCryFirst = WifiSecurityMapper.encryptionFromAccessPoint(stuInfo.nAuthMode, stuInfo.nEncrAlgr);
                            Logger.d("LCOpenSDK_SearchWiFi", "nAuthMode : " + stuInfo.nAuthMode + " nEncrAlgr: " + stuInfo.nEncrAlgr);
                        }
                    }
                }
                Logger.d("LCOpenSDK_SearchWiFi", "wlanEncry : " + nEnCryFirst);

                // From here on the flow matches connectWifiWithConfig, except that nEncryption
                // comes from nEnCryFirst rather than from wlanInfo.
                boolean queryProceeded = queryWlanConfig(mLoginID, nChannelID, szCommand, nOutBufferSize, stuWLAN_info, "");
                if (queryProceeded){
                    stuWLAN_info.stuWlanInfo[0].szSSID = new byte[36];
                    stuWLAN_info.stuWlanInfo[0].szKeys[0] = new byte[32];
                    byte[] szSSID = wlanInfo.getWlanSSID().getBytes();
                    byte[] szPassword = szWifiPassword.getBytes();

                    System.arraycopy(szSSID, 0, stuWLAN_info.stuWlanInfo[0].szSSID, 0, szSSID.length);
                    System.arraycopy(szPassword, 0, stuWLAN_info.stuWlanInfo[0].szKeys[0], 0, szPassword.length);

                    stuWLAN_info.stuWlanInfo[0].nEncryption = nEnCryFirst;
                    stuWLAN_info.stuWlanInfo[0].bEnable = true;
                    stuWLAN_info.stuWlanInfo[0].bConnectEnable = true;
                    stuWLAN_info.stuWlanInfo[0].nKeyID = 0;
                    stuWLAN_info.stuWlanInfo[0].bKeyFlag = false;
                    stuWLAN_info.stuWlanInfo[0].bLinkEnable = false;

                    for (int i = 0; i < stuWLAN_info.stuWlanInfo.length; i++) {
                        Logger.d("LCOpenSDK_SearchWiFi", "szWlanName : " + new String(stuWLAN_info.stuWlanInfo[i].szWlanName).trim());
                    }

                    stuWLAN_info.stuWlanInfo[0].stuNetwork.szDnsServers[0] = new byte[40];
                    stuWLAN_info.stuWlanInfo[0].stuNetwork.szDnsServers[1] = new byte[40];

                    System.arraycopy("8.8.8.8".getBytes(), 0, stuWLAN_info.stuWlanInfo[0].stuNetwork.szDnsServers[0], 0, "8.8.8.8".getBytes().length);
                    System.arraycopy("8.8.4.4".getBytes(), 0, stuWLAN_info.stuWlanInfo[0].stuNetwork.szDnsServers[1], 0, "8.8.4.4".getBytes().length);


                    Integer nError = new Integer(0);
                    Integer nRestart = new Integer(0);
                    char[] szOutBuffer = new char[nOutBufferSize];
                    for (int i=0; i<nOutBufferSize; i++){
                        szOutBuffer[i] = '\0';
                    }

                    boolean PacketData = INetSDK.PacketData(szCommand, stuWLAN_info, szOutBuffer,
                            nOutBufferSize);
                    Logger.d("LCOpenSDK_SearchWiFi", "connectWifi4Hidden PacketData : " + PacketData);
                    // Early return, so the Logout is done here before leaving; otherwise the login
                    // handle would stay open.
                    if (!PacketData){
                        handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
                        if (mLoginID != DEFAULT_VALUE) {
                            INetSDK.Logout(mLoginID);
                        }
                        return;
                    }
                    boolean bSetInfo = INetSDK.SetNewDevConfig(mLoginID, szCommand, nChannelID,
                            szOutBuffer, nOutBufferSize, nError, nRestart, 10000);

                    Logger.d("LCOpenSDK_SearchWiFi", "connectWifi4Hidden SetNewDevConfig : " + bSetInfo);

                    if(bSetInfo){
                        handler.obtainMessage(HMC_SUCCESS, true).sendToTarget();
                    }else {
                        handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
                    }

                }else {
                    handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
                }
                if (mLoginID != DEFAULT_VALUE) {
                    INetSDK.Logout(mLoginID);
                }
            }
        }.start();
    }

    /**
     * V3扫描wifi
     */
    private static void scanAccessPoints(long lLoginId, Handler handler) {
        // V3 scan: first checks whether the device lists an interface named "wlan0", then queries
        // access points on it. Runs on the caller's thread with the caller's login handle.
        boolean has = false;

        //查询网卡信息，是否适配wlan0
        SDKDEV_NETINTERFACE_INFO[] deviceNetinterfaceInfos = new SDKDEV_NETINTERFACE_INFO[64];
        for (int i = 0; i < 64; i++) {
            deviceNetinterfaceInfos[i] = new SDKDEV_NETINTERFACE_INFO();
        }
        Integer length = new Integer(0);
        boolean result = INetSDK.QueryDevStateEx(lLoginId, 69, deviceNetinterfaceInfos, 5000, length);
        Logger.d("LCOpenSDK_SearchWiFi", "QueryDevStateEx : " + result);
        if (result) {
            // Reads only the filled entries and stops at the first match.
            for (int i = 0; i < length.intValue(); i++) {
                String name = new String(deviceNetinterfaceInfos[i].szName).trim();
                Logger.d("LCOpenSDK_SearchWiFi", "name:" + name);
                // Case-insensitive match, so "WLAN0" also counts.
                if ("wlan0".equalsIgnoreCase(name)) {
                    has = true;
                    break;
                }
            }
        }
        NET_IN_WLAN_ACCESSPOINT inParam = new NET_IN_WLAN_ACCESSPOINT();
        byte[] empty = "".getBytes();
        System.arraycopy(empty, 0, inParam.szSSID, 0, empty.length);
        // The interface name "wlan0" is sent only when the device reported that interface.
        String wlan0 = has ? "wlan0" : "";
        byte[] wlan0Chars = wlan0.getBytes();
        System.arraycopy(wlan0Chars, 0, inParam.szName, 0, wlan0Chars.length);
        NET_OUT_WLAN_ACCESSPOINT out = new NET_OUT_WLAN_ACCESSPOINT();
        result = INetSDK.QueryDevInfo(lLoginId, 25, inParam, out, null, 20000);
        Logger.d("LCOpenSDK_SearchWiFi", "QueryDevInfo : " + result);
        Message message = null;
        if (result) {
            // Only the first nCount entries of stuInfo are read; empty SSIDs are skipped as in the
            // other scans.
            int nCount = out.nCount;
            List<WlanInfo> listData = new ArrayList<WlanInfo>();
            for (int i = 0; i < nCount; i++) {
                int nEnCry = WifiSecurityMapper.encryptionFromAccessPoint(out.stuInfo[i].nAuthMode, out.stuInfo[i].nEncrAlgr);
                String ssidName = new String(out.stuInfo[i].szSSID).trim();
                Logger.d("LCOpenSDK_SearchWiFi", "ssidName : " + ssidName + " nAuthMode : " + out.stuInfo[i].nAuthMode + " nEncrAlgr : " + out.stuInfo[i].nEncrAlgr + " encry : " + nEnCry);
                if (TextUtils.isEmpty(ssidName)) {
                    continue;
                }

                WlanInfo wlan = new WlanInfo();
                // nStrength is stored as-is, without the +100 offset used by the V1 and V2 scans.
                wlan.setWlanQuality(out.stuInfo[i].nStrength);
                wlan.setWlanSSID(ssidName);
                wlan.setWlanEncry(nEnCry);
                wlan.setWlanAuthMode(out.stuInfo[i].nAuthMode);
                wlan.setWlanEncrAlgr(out.stuInfo[i].nEncrAlgr);
                listData.add(wlan);
            }
            message = handler.obtainMessage(HMC_SUCCESS, listData);
        } else {
            message = handler.obtainMessage(HMC_EXCEPTION);
        }
        message.sendToTarget();

    }

    /**
     * 扫描wifi
     *
     * @param szIP ip
     * @param szPassword,password  szPassword为空，直接搜索设备wifi 列表
     */
    static public void getSoftApWifiList(final String szIP, final String szPassword, final Handler handler) {
        // With no device password, the no-login scan runs; otherwise the login-based scan picks V2
        // or V3.
        if (TextUtils.isEmpty(szPassword)) {
            scanWifiList(szIP, handler);
        } else if (!TextUtils.isEmpty(szPassword)) { //需要区分V2和V3方式
            scanWifiByVersion(szIP, szPassword, handler);
        }
    }

}
