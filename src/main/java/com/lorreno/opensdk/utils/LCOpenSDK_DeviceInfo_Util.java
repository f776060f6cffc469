/*
 * Builds a Device description for a camera in one of two ways. PlayTokenToObject decrypts a play
 * token through LCOpenSDK_Utils.decryptPlayToken into JSON text and copies its login, port and
 * streamInfo fields into a Device, returning null on any failure. getDeviceStatus instead sends a
 * DeviceInfo request through LCOpenSDK_Api and copies the response into a Device, which it returns
 * even when the request fails. Each getDeviceStatus call first resets the shared static mErrorCode
 * to "0" and then records any failure code there, so callers must read it right after the call.
 */
package com.lorreno.opensdk.utils;

import android.util.Log;

import com.lorreno.common.log.Logger;
import com.lorreno.opensdk.api.LCOpenSDK_Api;
import com.lorreno.opensdk.media.Device;
import com.lorreno.opensdk.media.DeviceInfo;

import org.json.JSONObject;

public class LCOpenSDK_DeviceInfo_Util {
    private static final String TAG = "Lcopen_DeviceInfo_Util";
    /**
     * Outcome of the latest getDeviceStatus call: "0" on success, the API return code, the HTTP
     * status as text, or "-1000" when an exception is thrown. It is shared by every caller and
     * overwritten by each call.
     */
    public static String mErrorCode;
    private static final int DMS_TIMEOUT = 60000;

    /**
     * The token and both secrets must be non-null, since their lengths are taken before the try
     * block. Returns null when the JSON has no streamInfo object or when any later step throws: a
     * required key that is missing or of the wrong type, a non-numeric streamPort, or a bad
     * encoding.
     */
    public static Device PlayTokenToObject(String token, String secretAppId, String secretAppSecret) {
        Device device = new Device();
        // The output buffer holds up to 500000 bytes; resLen goes in as that capacity and is read
        // back as the decrypted length, which bounds the string built below.
        byte[] res = new byte[500000];
        int[] resLen = {500000};
        LCOpenSDK_Utils.decryptPlayToken(token, token.length(), secretAppId, secretAppId.length(), secretAppSecret, secretAppSecret.length(), res, resLen);
        try {
            String ret = new String(res, 0, resLen[0], "utf-8");
            // The decrypted token carries login credentials, so only its size is logged
            Logger.d(TAG, "PlayTokenToObject res length = " + ret.length());
            JSONObject json = new JSONObject(ret);
            JSONObject deviceBody = json;
            Logger.d(TAG, "deviceBody fields = " + deviceBody.length());
            if (!deviceBody.has("streamInfo")) {
                return null;
            }
            JSONObject streamInfoJson = deviceBody.getJSONObject("streamInfo");
            JSONObject streamInfoBody = streamInfoJson;
            Logger.d(TAG, "streamInfoBody fields = " + streamInfoBody.length());
            // These five keys are required: getInt and getString throw when a key is absent, which
            // sends control to the catch and yields null.
            device.setPlatForm(deviceBody.getInt("platForm"));
            device.setDevLoginName(deviceBody.getString("devLoginName"));
            device.setDevLoginPassword(deviceBody.getString("devLoginPassword"));
            device.setAbility(deviceBody.getString("ability"));
            device.setEncryptMode(deviceBody.getInt("encryptMode"));
            if (deviceBody.has("streamPort")) {
                // streamPort arrives as a string and is parsed, so "554" becomes 554; the optional
                // keys below are copied only when present.
                device.setStreamPort(Integer.parseInt(deviceBody.getString("streamPort")));
            }
            if (deviceBody.has("deviceCatalog")) {
                device.setDeviceCatalog(deviceBody.getString("deviceCatalog"));
            }
            if (deviceBody.has("productId")) {
                device.setProductId(deviceBody.getString("productId"));
            }
            if (deviceBody.has("p2pPort")) {
                device.setP2pPort(deviceBody.getInt("p2pPort"));
            }
            DeviceInfo.ResponseData.StreamInfo streamInfo = new DeviceInfo.ResponseData.StreamInfo();
            // assistStream is set to "true" whatever the token contains.
            streamInfo.assistStream = "true";
            streamInfo.videoLimit = streamInfoBody.getInt("videoLimit");
            streamInfo.deviceType = streamInfoBody.getString("deviceType");
            streamInfo.skipAuth = streamInfoBody.getString("skipAuth");
            streamInfo.rtspToken = streamInfoBody.getString("rtspToken");
            streamInfo.timeLimit = streamInfoBody.getBoolean("timeLimit");
            streamInfo.requestType = streamInfoBody.getString("requestType");
            streamInfo.encrypt = streamInfoBody.getString("encrypt");
            streamInfo.type = streamInfoBody.getString("type");
            streamInfo.endTime = streamInfoBody.getString("endTime");
            streamInfo.owner = streamInfoBody.getString("owner");
            streamInfo.duration = streamInfoBody.getString("duration");
            streamInfo.windowNum = streamInfoBody.getString("windowNum");
            streamInfo.recordId = streamInfoBody.getString("recordId");
            streamInfo.startTime = streamInfoBody.getString("startTime");
            streamInfo.ownerType = streamInfoBody.getString("ownerType");
            // channelId is read as an int and stored as its decimal text, so 3 becomes "3".
            streamInfo.channelId = String.valueOf(streamInfoBody.getInt("channelId"));
            streamInfo.streamId = streamInfoBody.getString("streamId");
            streamInfo.streamAddr = streamInfoBody.getString("streamAddr");
            // project is the only optional streamInfo key; when it is absent it becomes an empty
            // string.
            streamInfo.project = streamInfoBody.has("project") ? streamInfoBody.getString("project") : "";
            device.setStreamInfo(streamInfo);
            return device;
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder().append(("PlayTokenToObject JSONException: ")).append(Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Always returns a non-null Device. On a non-200 HTTP code, a non-"0" API code or an
     * exception, none of the response fields are copied, and mErrorCode tells which case happened.
     */
    public static Device getDeviceStatus(String token, String deviceId) {
        mErrorCode = "0";
        Device device = new Device();
        DeviceInfo deviceInfoReq = new DeviceInfo();
        DeviceInfo.RequestData requestData = deviceInfoReq.data;
        requestData.token = token;
        requestData.deviceId = deviceId;
        try {
            DeviceInfo.Response Res = (DeviceInfo.Response) LCOpenSDK_Api.request(deviceInfoReq, DMS_TIMEOUT);
            if (Res.getCode() == 200) {
                if (Res.getApiRetCode().equals("0")) {
                    // The encrypt flag is set only when the ability string contains HSEncrypt;
                    // otherwise it keeps the Device default.
                    if (!(Res == null || Res.data == null || !Res.data.ability.contains("HSEncrypt"))) {
                        device.setEncrypt(true);
                    }
                    device.setEncryptMode(Res.data.encryptMode);
                    device.setPlatForm(Res.data.platForm);
                    device.setDevLoginName(Res.data.devLoginName);
                    device.setDevLoginPassword(Res.data.devLoginPassword);
                    device.setRtspPort(Res.data.rtspPort);
                    device.setP2pPort(Res.data.p2pPort);
                    device.setHttpPort(Res.data.httpPort);
                    device.setPort(Res.data.port);
                    device.setAbility(Res.data.ability);
                    Logger.d(TAG, "(DeviceEncrypt)Request True, Encrypt ：" + device.isEncrypt() + ", Mode : " + Res.data.encryptMode);
                } else {
                    Logger.w(TAG, "(DeviceEncrypt)Business Code : " + Res.getApiRetCode() + ", Msg ：" + Res.getApiRetMsg() + ", ！NO_Encrypt！");
                    mErrorCode = Res.getApiRetCode();
                }
            } else {
                Logger.e(TAG, "(DeviceEncrypt)HTTP Code : " + Res.getCode() + ", Msg ：" + Res.getDesc() + ", ！NO_Encrypt！");
                // The HTTP status is stored as text, so 404 becomes "404".
                mErrorCode = Res.getCode() + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // -1000 marks any exception thrown during the request or while copying the response.
            mErrorCode = "-1000";
            Logger.e(TAG, " mErrorCode : -1000  getDeviceStatus  Exception  : " + e.toString());
        }
        return device;
    }
}
