/*
 * Serves as the video cloud's REST client. Each public method takes its request's data, or builds
 * a small JsonObject, and gives it to call with the listener's success and error methods as Answer
 * references. call reads the base address and token from the device engine on the calling thread.
 * It then queues one worker task that posts the JSON, checks the reply code and maps the reply
 * onto the response class, or onto true when there is none. Exactly one of the two answers is
 * posted to the main looper.
 */
package com.syvoria.unica;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.android.deviceaddmodule.LCDeviceEngine;
import com.mm.android.deviceaddmodule.openapi.data.BreathingLightStatusData;
import com.mm.android.deviceaddmodule.openapi.data.FrameReverseStatusData;
import com.mm.android.deviceaddmodule.openapi.data.ModifyBreathingLightStatusData;
import com.mm.android.deviceaddmodule.openapi.data.ModifyFrameReverseStatusData;
import com.mm.android.deviceaddmodule.openapi.data.SetDeviceAlarmSensitivityData;
import com.mm.android.deviceaddmodule.openapi.data.SetLocalRecordPlanData;
import com.mm.android.deviceaddmodule.openapi.data.SetNightVisionModeData;
import com.syvoria.video.openapi.entity.ControlMovePTZData;
import com.syvoria.video.openapi.entity.DeviceAlarmParamData;
import com.syvoria.video.openapi.entity.DeviceDetailListData;
import com.syvoria.video.openapi.entity.DeviceModifyNameData;
import com.syvoria.video.openapi.entity.DeviceStorageData;
import com.syvoria.video.openapi.entity.DeviceUnBindData;
import com.syvoria.video.openapi.entity.DeviceVersionListData;
import com.syvoria.video.openapi.entity.FormatSDCardData;
import com.syvoria.video.openapi.entity.LocalRecordPlanData;
import com.syvoria.video.openapi.entity.LocalRecordsData;
import com.syvoria.video.openapi.entity.NightVisionModeData;
import com.syvoria.video.openapi.entity.RestartDeviceData;
import com.syvoria.video.openapi.entity.SdStatusData;
import com.syvoria.video.openapi.entity.TimeZoneConfigByWeekData;
import com.syvoria.video.openapi.entity.TimeZoneQueryByWeekData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video cloud's REST client, the one class behind every name the screens use for it (device list, camera
 * settings, firmware, time zone, names, unbinding, PTZ and SD-card records). Each call is a POST of JSON to
 * {base}/openapi/{method}: the request's data plus the account's token, both from the device engine
 * (LCDeviceEngine, set up by VideoAccountManager.initVideoEngine). The reply is {code, msg, data}: code "0" is
 * success, any other code fails with msg. Calls run one at a time off the main thread; every answer comes back on
 * the main thread, as the screens update their views from it.
 */
public class DeviceApi {

    /**
     * General answer used by getDeviceList, whose data arrives as a DeviceDetailListData.Response.
     */
    public interface ResponseCallback {
        void onSuccess(Object data);

        void onFailure(Throwable throwable);
    }

    /**
     * Answer to updateDevice; onUpdateDone only ever receives true, because a failing code goes to
     * onUpdateError.
     */
    public interface UpdateCallback {
        void onUpdateDone(boolean status);

        void onUpdateError(Throwable e);
    }

    public interface TimeZoneQueryCallback {
        void onTimeZoneQueried(TimeZoneQueryByWeekData.Response response);

        void onRequestError(Throwable e);
    }

    public interface TimeZoneSaveCallback {
        void onTimeZoneSaved(TimeZoneConfigByWeekData.Response response);

        void onRequestError(Throwable e);
    }

    /**
     * Answer to unbindDevice; as with the other calls that have no reply type, success arrives as
     * true.
     */
    public interface KeymasterResponseListener {
        void onUnbindResult(boolean result);

        void onError(Throwable e);
    }

    public interface RecordCallback {
        void onRecordsLoaded(LocalRecordsData.Response response);

        void onError(Throwable e);
    }

    /** The camera settings screen's listeners: each has onError and its own answer. */
    public interface ErrorListener {
        void onError(Throwable e);
    }

    public interface BreathingLightStatusListener extends ErrorListener {
        void onBreathingLightStatus(BreathingLightStatusData.Response result);
    }

    public interface SdStatusListener extends ErrorListener {
        void onSdStatus(SdStatusData.Response result);
    }

    public interface FrameReverseModifyListener extends ErrorListener {
        void onFrameReverseSet(boolean result);
    }

    public interface SetRecordPlanListener extends ErrorListener {
        void onRecordPlanSet(boolean result);
    }

    public interface FormatSdCardListener extends ErrorListener {
        void onFormatResult(FormatSDCardData.Response result);
    }

    public interface SetAlarmSensitivityListener extends ErrorListener {
        void onAlarmSensitivitySet(boolean result);
    }

    public interface SetNightVisionModeListener extends ErrorListener {
        void onNightVisionModeSet(boolean result);
    }

    public interface ModifyNameListener extends ErrorListener {
        void onNameModified(boolean result);
    }

    public interface RestartDeviceListener extends ErrorListener {
        void onRestartResult(RestartDeviceData.Response result);
    }

    public interface DeviceVersionListListener extends ErrorListener {
        void onVersionList(DeviceVersionListData.Response result);
    }

    public interface DeviceStorageListener extends ErrorListener {
        void onStorageInfo(DeviceStorageData.Response result);
    }

    public interface DeviceAlarmParamListener extends ErrorListener {
        void onDeviceAlarmParam(DeviceAlarmParamData.Response result);
    }

    public interface ModifyBreathingLightListener extends ErrorListener {
        void onBreathingLightSet(boolean result);
    }

    public interface LocalRecordPlanListener extends ErrorListener {
        void onLocalRecordPlan(LocalRecordPlanData.Response result);
    }

    public interface NightVisionModeListener extends ErrorListener {
        void onNightVisionMode(NightVisionModeData.Response result);
    }

    public interface FrameReverseStatusListener extends ErrorListener {
        void onFrameReverseStatus(FrameReverseStatusData.Response result);
    }

    /**
     * Gives every listener method one shape, so call can deliver results and errors through method
     * references. For calls without a reply type, T is Boolean, and listeners that take a
     * primitive boolean receive it unboxed.
     */
    private interface Answer<T> {
        void done(T result);
    }

    /**
     * The single shared instance, so every screen's calls queue on the same worker.
     */
    private static final DeviceApi instance = new DeviceApi();
    /**
     * Rows per getDeviceList page: page 1 asks for devices 1 to 20, page 2 for 21 to 40.
     */
    private static final int PAGE_SIZE = 20;

    private final Gson gson = new Gson();
    /**
     * One thread runs every call in the order submitted, so a slow request delays all calls queued
     * behind it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so answers and failures run on the UI thread whatever thread made
     * the call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DeviceApi getInstance() {
        return instance;
    }

    /** Called at the application's start; the address and token come later, from the device engine. */
    public void init(Application application) {
    }

    /**
     * These getters all return this same instance, so callers using any of them share one client
     * and one queue.
     */
    public DeviceApi getDeviceService() {
        return this;
    }

    public DeviceApi getService() {
        return this;
    }

    public DeviceApi getDeviceApi() {
        return this;
    }

    public DeviceApi getPtzController() {
        return this;
    }

    /** One page (from 1) of the account's devices. */
    public void getDeviceList(int page, ResponseCallback callback) {
        // Built here rather than taken from a request object, since the list call sends only
        // paging fields.
        JsonObject params = new JsonObject();
        params.addProperty("page", page);
        params.addProperty("pageSize", PAGE_SIZE);
        call("getDeviceList", params, DeviceDetailListData.Response.class, callback::onSuccess, callback::onFailure);
    }

    public void deviceSdStatus(SdStatusData request, SdStatusListener l) {
        call("deviceSdStatus", request.data, SdStatusData.Response.class, l::onSdStatus, l::onError);
    }

    public void deviceStorage(DeviceStorageData request, DeviceStorageListener l) {
        call("deviceStorage", request.data, DeviceStorageData.Response.class, l::onStorageInfo, l::onError);
    }

    public void deviceVersionList(DeviceVersionListData request, DeviceVersionListListener l) {
        call("deviceVersionList", request.data, DeviceVersionListData.Response.class, l::onVersionList, l::onError);
    }

    public void frameReverseStatus(FrameReverseStatusData request, FrameReverseStatusListener l) {
        call("frameReverseStatus", request.data, FrameReverseStatusData.Response.class, l::onFrameReverseStatus, l::onError);
    }

    public void breathingLightStatus(BreathingLightStatusData request, BreathingLightStatusListener l) {
        call("breathingLightStatus", request.data, BreathingLightStatusData.Response.class, l::onBreathingLightStatus, l::onError);
    }

    public void localRecordPlan(LocalRecordPlanData request, LocalRecordPlanListener l) {
        call("localRecordPlan", request.data, LocalRecordPlanData.Response.class, l::onLocalRecordPlan, l::onError);
    }

    public void deviceAlarmParam(DeviceAlarmParamData request, DeviceAlarmParamListener l) {
        call("deviceAlarmParam", request.data, DeviceAlarmParamData.Response.class, l::onDeviceAlarmParam, l::onError);
    }

    public void nightVisionMode(NightVisionModeData request, NightVisionModeListener l) {
        call("nightVisionMode", request.data, NightVisionModeData.Response.class, l::onNightVisionMode, l::onError);
    }

    public void setDeviceAlarmSensitivity(SetDeviceAlarmSensitivityData request, SetAlarmSensitivityListener l) {
        // Has no reply type, so the listener receives true once the code is "0".
        call("setDeviceAlarmSensitivity", request.data, null, l::onAlarmSensitivitySet, l::onError);
    }

    public void modifyFrameReverseStatus(ModifyFrameReverseStatusData request, FrameReverseModifyListener l) {
        call("modifyFrameReverseStatus", request.data, null, l::onFrameReverseSet, l::onError);
    }

    public void modifyBreathingLightStatus(ModifyBreathingLightStatusData request, ModifyBreathingLightListener l) {
        call("modifyBreathingLightStatus", request.data, null, l::onBreathingLightSet, l::onError);
    }

    public void setLocalRecordPlan(SetLocalRecordPlanData request, SetRecordPlanListener l) {
        call("setLocalRecordPlan", request.data, null, l::onRecordPlanSet, l::onError);
    }

    public void setNightVisionMode(SetNightVisionModeData request, SetNightVisionModeListener l) {
        call("setNightVisionMode", request.data, null, l::onNightVisionModeSet, l::onError);
    }

    public void formatSDCard(FormatSDCardData request, FormatSdCardListener l) {
        call("formatSDCard", request.data, FormatSDCardData.Response.class, l::onFormatResult, l::onError);
    }

    public void restartDevice(RestartDeviceData request, RestartDeviceListener l) {
        call("restartDevice", request.data, RestartDeviceData.Response.class, l::onRestartResult, l::onError);
    }

    public void modifyDeviceName(DeviceModifyNameData request, ModifyNameListener l) {
        call("modifyDeviceName", request.data, null, l::onNameModified, l::onError);
    }

    /**
     * Sends the same request as the ModifyNameListener overload, but answers through the package's
     * FrameReverseModifyListener, with onSuccess and onFailure.
     */
    public void modifyDeviceName(DeviceModifyNameData request, com.syvoria.unica.FrameReverseModifyListener l) {
        call("modifyDeviceName", request.data, null, l::onSuccess, l::onFailure);
    }

    public void updateDevice(String deviceId, UpdateCallback callback) {
        JsonObject params = new JsonObject();
        params.addProperty("deviceId", deviceId);
        // The method name sent to the cloud is upgradeDevice, not updateDevice.
        call("upgradeDevice", params, null, callback::onUpdateDone, callback::onUpdateError);
    }

    public void queryTimeZoneByWeek(TimeZoneQueryByWeekData request, TimeZoneQueryCallback callback) {
        call("queryTimeZoneByWeek", request.data, TimeZoneQueryByWeekData.Response.class, callback::onTimeZoneQueried, callback::onRequestError);
    }

    public void configTimeZoneByWeek(TimeZoneConfigByWeekData request, TimeZoneSaveCallback callback) {
        call("configTimeZoneByWeek", request.data, TimeZoneConfigByWeekData.Response.class, callback::onTimeZoneSaved, callback::onRequestError);
    }

    public void unbindDevice(DeviceUnBindData request, KeymasterResponseListener l) {
        // The method name sent to the cloud is unBindDevice, with a capital B.
        call("unBindDevice", request.data, null, l::onUnbindResult, l::onError);
    }

    /** Moves the camera; nothing waits for the answer. */
    public void controlMove(ControlMovePTZData request) {
        // Both answers are dropped, so a failed move is never reported to the caller.
        call("controlMovePTZ", request.data, null, ok -> { }, e -> { });
    }

    public void queryLocalRecords(LocalRecordsData request, RecordCallback callback) {
        call("queryLocalRecords", request.data, LocalRecordsData.Response.class, callback::onRecordsLoaded, callback::onError);
    }

    /** Posts the call; without a reply type the answer is true (code "0"). */
    @SuppressWarnings("unchecked")
    private <T> void call(String method, Object data, Class<T> replyType, Answer<T> answer, Answer<Throwable> failure) {
        // The address and token are read here, on the caller's thread, when the call is made. A
        // call queued before a token change still carries the token that was current when it was
        // made.
        LCDeviceEngine engine = LCDeviceEngine.newInstance();
        final String base = engine.getEasy4IpUrl();
        final String token = engine.accessToken;
        worker.execute(() -> {
            try {
                // The request's fields become the JSON body; data that does not serialize to a
                // JSON object makes getAsJsonObject throw, which ends in failure.
                JsonObject params = gson.toJsonTree(data).getAsJsonObject();
                // Adding the token replaces any token field the request data already had.
                params.addProperty("token", token);
                JsonObject reply = JsonParser.parseString(post(base + "/openapi/" + method, params.toString())).getAsJsonObject();
                // A reply without code counts as the empty code and therefore fails; a numeric 0
                // reads as "0", just like the string.
                String code = reply.has("code") ? reply.get("code").getAsString() : "";
                if (!code.equals("0")) {
                    // Example: {"code":"1001","msg":"busy"} fails with "busy"; without msg the
                    // message would be "code 1001".
                    throw new IOException(reply.has("msg") ? reply.get("msg").getAsString() : "code " + code);
                }
                // Gson maps the whole reply, envelope included, onto replyType; with no replyType
                // the unchecked cast gives Boolean.TRUE.
                T result = replyType == null ? (T) Boolean.TRUE : gson.fromJson(reply, replyType);
                // Reached only after every check passes, so each call posts either answer or
                // failure, never both.
                mainHandler.post(() -> answer.done(result));
            } catch (Exception e) {
                mainHandler.post(() -> failure.done(e));
            }
        });
    }

    /**
     * Sends the body as UTF-8 JSON and returns the whole response body as a string; the connection
     * is disconnected whether the read succeeds or throws.
     */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        // Waits up to 10 s to connect and up to 20 s for data on each read before a
        // SocketTimeoutException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so the first token is the
            // entire body. An empty body returns "", which yields no JSON object and fails the
            // call.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        } finally {
            conn.disconnect();
        }
    }
}
