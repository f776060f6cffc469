/*
 * Plays a cloud recording in a PlayWindow and relays the player's events to a playback listener.
 * playCloud stores the parameters, starts a new play context and a report record, then queues a
 * PlayCloudRunnableEx. That task resolves the device either from a play token plus a locally
 * stored key or through a network query, fetches the cloud play address, builds a PlayerParam and
 * hands its JSON to the window. Player events come in through update, are moved onto the main
 * thread and dispatched to the listener; result events whose context no longer matches mContext
 * are dropped. pause, resume, seek and stopCloud queue window calls under a key made from the
 * window handle, and cloudRecordData is shared between the proxy and the queued task.
 */
package com.lorreno.opensdk.media.cloud;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.common.play.PlayerParam;
import com.lorreno.opensdk.base.BasePlayProxy;
import com.lorreno.opensdk.base.event.ConnectInfoConfigEvent;
import com.lorreno.opensdk.base.event.PlayResultEvent;
import com.lorreno.opensdk.base.event.ReceiveDataEvent;
import com.lorreno.opensdk.base.event.StreamLogEvent;
import com.lorreno.opensdk.base.event.StreamCallbackEvent;
import com.lorreno.opensdk.base.event.RecordStopEvent;
import com.lorreno.opensdk.base.event.ResolutionChangeEvent;
import com.lorreno.opensdk.base.event.PlayProgressEvent;
import com.lorreno.opensdk.base.event.StatusEvent;
import com.lorreno.opensdk.base.event.TimedMessageEvent;
import com.lorreno.opensdk.base.event.UrlEvent;
import com.lorreno.opensdk.data.Call;
import com.lorreno.opensdk.data.CloudRecordData;
import com.lorreno.opensdk.data.InterfaceStatisticsData;
import com.lorreno.opensdk.data.InternetUtil;
import com.lorreno.opensdk.media.Device;
import com.lorreno.opensdk.media.LCOpenSDK_ParamCloudRecord;
import com.lorreno.opensdk.media.LCOpenSDK_Strore;
import com.lorreno.opensdk.media.RunnableRest;
import com.lorreno.opensdk.media.cloud.listener.IPlayCloudProxy;
import com.lorreno.opensdk.media.cloud.listener.LCOpenSDK_PlayBackListener;
import com.lorreno.opensdk.utils.LCOpenSDK_DeviceInfo_Util;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * 播放云录像代理类
 */
public final class PlayCloudProxy extends BasePlayProxy<LCOpenSDK_PlayBackListener> implements IPlayCloudProxy, Observer {
    private static final String TAG = "PlayCloudProxy";
    /**
     * Set by the background task to whether the encryption mode it chose is 3.
     */
    private boolean isTCM;
    /**
     * Report record created by each playCloud call with its begin time; the background task
     * completes and saves it on a setup failure, and onPlayerResultSuccessForReport does so on a
     * status event.
     */
    private CloudRecordData cloudRecordData;
    /**
     * Set by seek; while this or isResume is true, a status event does not save the success
     * report.
     */
    private boolean isSeek;
    /**
     * Set by resume; it has the same effect on the success report as isSeek.
     */
    private boolean isResume;

    @Override
    public void setPlayListener(@NonNull LCOpenSDK_PlayBackListener playListener) {
        setPlayListener$android_release(playListener);
    }

    /**
     * Background task that sets up one cloud playback from a snapshot of the parameters passed to
     * playCloud. It holds the window weakly, so a window that is already gone ends the task before
     * any work, but it holds the proxy strongly so it can report state and failures.
     */
    private static final class PlayCloudRunnableEx extends RunnableRest {
        @NonNull
        private final WeakReference<PlayWindow> weak;
        @NonNull
        private final String token, deviceID;
        private final int channelID;
        @NonNull
        private String decryptKey;
        @NonNull
        private final String recordRegionId;
        private final int recordType;
        private int startTime;
        private final int timeout;
        private final PlayCloudProxy cloudProxy;
        private String playToken;

        public PlayCloudRunnableEx(@NonNull PlayCloudProxy cloudProxy, @NonNull PlayWindow window,
                       @NonNull String token, @NonNull String deviceID,
                       int channelID, @NonNull String decryptKey,
                       @NonNull String recordRegionId, int recordType,
                       int startTime, int timeout, String playToken) {
            this.token = token;
            this.deviceID = deviceID;
            this.channelID = channelID;
            this.decryptKey = decryptKey;
            this.recordRegionId = recordRegionId;
            this.recordType = recordType;
            this.startTime = startTime;
            this.timeout = timeout;
            this.playToken = playToken;
            this.cloudProxy = cloudProxy;
            weak = new WeakReference<>(window);
        }

        public int getChannelID() {
            return channelID;
        }

        public String getDecryptKey() {
            return decryptKey;
        }

        public String getDeviceID() {
            return deviceID;
        }

        public String getPlayToken() {
            return playToken;
        }

        public String getRecordRegionId() {
            return recordRegionId;
        }

        public int getRecordType() {
            return recordType;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getTimeout() {
            return timeout;
        }

        public String getToken() {
            return token;
        }

        /**
         * Runs on the task queue, so the network calls here do not block the caller; mErrorCode is
         * updated by each query and checked right after it.
         */
        @Override
        public void run(long timestamp) {
            PlayWindow window = weak.get();
            if (window == null) return;
            // The listener hears about loading before any network work, so a later failure always
            // follows a loading callback.
            cloudProxy.onPlayLoading();
            Device device = null;
            // 检查playToken及本地密钥, 若都有则走新优化
            if (playToken != null && playToken.length() > 0 && RunnableRest.checkPlayTokenKey()){
                // The token is decoded into a Device only when a non-empty local key exists;
                // otherwise device stays null and the network query below is used.
                String key = LCOpenSDK_Strore.getInstance().getKey();
                if (key != null && key.length() > 0){
                    device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(playToken, deviceID, key);
                }
            }
            if (device != null){
                Logger.d(TAG, "PlayCloud routing new optimize...");
                // On this path the encryption flag comes from whether the ability string contains
                // "HSEncrypt".
                device.setEncrypt(device.getAbility().contains("HSEncrypt"));
            }else {
                // Fallback device query by token and device ID, which sets mErrorCode.
                device = getDeviceStatus(token, deviceID, "");

                // When getBreakPoint reports true for this task's timestamp, the task stops
                // without calling the listener.
                if (getBreakPoint(timestamp)) {
                    return;
                }
                // Any code other than "0" counts as a failed device query; the report is completed
                // and saved before the listener is told.
                if (!TextUtils.equals(mErrorCode, "0")) {
                    Logger.e(TAG, "PlayCloudRunnableEx get DeviceInfo failed");
                    // 上报
                    if (cloudProxy.cloudRecordData != null) {
                        cloudProxy.cloudRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                    }
                    if (cloudProxy.cloudRecordData != null) {
                        cloudProxy.cloudRecordData.setCode(mErrorCode);
                    }

                    // Missing times count as "0", so with no report record the duration is 0; for
                    // example begin 1000 and end 1450 give 450 ms.
                    long consumeTime = Long.parseLong(cloudProxy.cloudRecordData != null && cloudProxy.cloudRecordData.getEndTime() != null ? cloudProxy.cloudRecordData.getEndTime() : "0") -
                            Long.parseLong(cloudProxy.cloudRecordData != null && cloudProxy.cloudRecordData.getBeginTime() != null ? cloudProxy.cloudRecordData.getBeginTime() : "0");
                    if (cloudProxy.cloudRecordData != null) {
                        cloudProxy.cloudRecordData.setConsume(String.valueOf(consumeTime));
                    }

                    RunnableRest.ReportDataList.getInstance().saveData(cloudProxy.cloudRecordData);
                    // report end
                    cloudProxy.onPlayFail(mErrorCode, 99);
                    return;
                }



            }
            assert device != null;
            // The product ID comes from the parameters that playCloud stored before queuing this
            // task, and it is passed on to the address query.
            device.setProductId(cloudProxy.cloudPlayParameter == null ? null : cloudProxy.cloudPlayParameter.getProductId());
            String cloudPlayAddress = getCloudPlayAddress(token, deviceID, channelID, recordRegionId, recordType, device.getProductId());

            if (getBreakPoint(timestamp)) {
                return;
            }
            // Setup fails when the server code is not "0" or when the address comes back empty.
            boolean erro = !TextUtils.equals(mErrorCode, "0") || TextUtils.isEmpty(cloudPlayAddress);

            if (erro) {
                Logger.e(TAG, "PlayCloudRunnableEx get cloud play address failed");
                // 上报
                if (cloudProxy.cloudRecordData != null) {
                    cloudProxy.cloudRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
                }
                if (cloudProxy.cloudRecordData != null) {
                    cloudProxy.cloudRecordData.setCode(mErrorCode);
                }

                long consumeTime = Long.parseLong(cloudProxy.cloudRecordData != null && cloudProxy.cloudRecordData.getEndTime() != null ? cloudProxy.cloudRecordData.getEndTime() : "0") -
                        Long.parseLong(cloudProxy.cloudRecordData != null && cloudProxy.cloudRecordData.getBeginTime() != null ? cloudProxy.cloudRecordData.getBeginTime() : "0");
                if (cloudProxy.cloudRecordData != null) {
                    cloudProxy.cloudRecordData.setConsume(String.valueOf(consumeTime));
                }

                RunnableRest.ReportDataList.getInstance().saveData(cloudProxy.cloudRecordData);
                // report end
                cloudProxy.onPlayFail(TextUtils.isEmpty(cloudPlayAddress) && TextUtils.equals(mErrorCode, "0") ? "-999" : mErrorCode, 99);
                return;
            }

            if (cloudPlayAddress != null) {
                // An https play address selects the encrypted record domain; any other address
                // selects the plain one.
                String slicePrefix = cloudPlayAddress.startsWith("https") ?
                        getCloudRecordEncryptDomain(token) :
                        getCloudRecordDomain(token);
                // For example, prefix P, device D, channel 0, token T and product X give
                // P/openapi/generateDavUrlByPath?deviceId=D&channelId=0&token=T&productId=X.
                String realDownLoadPath = slicePrefix + "/openapi/generateDavUrlByPath?"
                        + "deviceId=" + deviceID
                        + "&channelId=" + channelID
                        + "&token=" + token
                        + "&productId=" + device.getProductId();
                Logger.e(TAG, " slicePrefix :: " + slicePrefix);

                // The mode stays 0 unless the device is encrypted or is an Easy4ip device, which
                // gives 1; an ability string containing "TCM" then overrides it to 3. For example,
                // an encrypted device with "TCM" ends with 3.
                int encryptMode = 0;

                if (device.isEncrypt() || device.isEasy4ipDevice()) {
                    encryptMode = 1;
                    if (cloudProxy.cloudRecordData != null) {
                        cloudProxy.cloudRecordData.setEncryptMode(String.valueOf(encryptMode));
                    }
                }

                if (device.getAbility().contains("TCM")) {
                    encryptMode = 3;
                    if (cloudProxy.cloudRecordData != null) {
                        cloudProxy.cloudRecordData.setEncryptMode(String.valueOf(encryptMode));
                    }
                }

                cloudProxy.isTCM = encryptMode == 3;
                PlayerParam param = new PlayerParam(cloudPlayAddress, realDownLoadPath, decryptKey, encryptMode, startTime, timeout, 0,
                        device.getDevLoginName(), device.getDevLoginPassword(), deviceID);
                // The play uses the proxy's current mContext, so its result events pass the
                // context check in onPlayerResult until stopCloud or a new playCloud replaces it.
                param.setContext(cloudProxy.mContext);
                Logger.d(TAG, "PlayCloudRunnableEx params: encryptMode=" + encryptMode);
                // From here on, progress reaches the proxy as player events through update rather
                // than as a return value.
                window.play(param.toJsonString());
            } else {
                Logger.e(TAG, " cloudPlayAddress is null...");
                cloudProxy.onPlayFail(mErrorCode, 99);
            }
        }

        /**
         * Unlike most fields, the key, play token and start time can be changed on a task after it
         * has been built.
         */
        public void setDecryptKey(@NonNull String decryptKey) {
            this.decryptKey = decryptKey;
        }

        public void setPlayToken(String playToken) {
            this.playToken = playToken;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * Replaced on each playCloud call; the background task reads its product ID.
     */
    private CloudPlayParameter cloudPlayParameter;

    public PlayCloudProxy(@NonNull PlayWindow playWindow, int winID) {
        super(playWindow, winID);
    }

    /**
     * Ignores events from a context other than the current one, so a stopped or replaced session
     * cannot report failure. Type 99 always fails, while type 1 fails only for the listed codes;
     * for example, type 1 with "4" calls onPlayFail, but type 1 with "1" is ignored.
     */
    private void onPlayerResult(@NonNull String context, @NonNull String code, int type) {
        if (!TextUtils.equals(context, mContext)) {
            return;
        }
        if (type == 99 || (type == 1 && (TextUtils.equals(code, "0") || TextUtils.equals(code, "4") ||
                TextUtils.equals(code, "7") || TextUtils.equals(code, "11") ||
                TextUtils.equals(code, "13") || TextUtils.equals(code, "15") || TextUtils.equals(code, "14")))) {
            onPlayFail(code, type);
        }
    }

    /**
     * Completes the report only when neither seek nor resume has been requested; for example,
     * begin 1000 and end 1800 store a duration of 800 ms. It relies on playCloud having set the
     * begin time.
     */
    private void onPlayerResultSuccessForReport() {
        com.lorreno.common.log.Logger.d("logitem", "========>onPlayerResultSuccessForReport");
        if (cloudRecordData != null && (!isSeek && !isResume)) {
            cloudRecordData.setEndTime(String.valueOf(System.currentTimeMillis()));
            cloudRecordData.setCode("Success"); // 告知服务器结果

            long consumeTime = Long.parseLong(cloudRecordData.getEndTime()) -
                    Long.parseLong(cloudRecordData.getBeginTime());
            cloudRecordData.setConsume(String.valueOf(consumeTime));

            RunnableRest.ReportDataList.getInstance().saveData(cloudRecordData);
            isSeek = false;
            isResume = false;
        }
    }

    /**
     * Always runs on the main thread. With no listener set, every event is dropped, result events
     * included, so failures from the player are not reported either.
     */
    private void switchMainThread(@NonNull Object arg) {
        if (getPlayListener$android_release() == null) {
            return;
        }
        if (arg instanceof PlayResultEvent) {
            PlayResultEvent observable = (PlayResultEvent) arg;
            String context = observable.getContext();
            assert context != null;
            onPlayerResult(context, observable.getCode(), observable.getResultSource());
        } else if (arg instanceof ResolutionChangeEvent) {
            ResolutionChangeEvent observable = (ResolutionChangeEvent) arg;
            assert getPlayListener$android_release() != null;
            getPlayListener$android_release().onResolutionChanged(winID, observable.getWidth(), observable.getHeight());
        } else if (arg instanceof StatusEvent) {
            // A status event counts as playback starting: the success report is saved first, then
            // the state becomes PLAYING and the listener gets onPlayBegin.
            onPlayerResultSuccessForReport();
            playState = "PLAYING";
            assert getPlayListener$android_release() != null;
            getPlayListener$android_release().onPlayBegin(winID, ((StatusEvent) arg).getValue());
        } else if (arg instanceof RecordStopEvent) {
            assert getPlayListener$android_release() != null;
            getPlayListener$android_release().onRecordStop(winID, ((RecordStopEvent) arg).getContext(), ((RecordStopEvent) arg).getError());
        } else if (arg instanceof ReceiveDataEvent) {
            assert getPlayListener$android_release() != null;
            getPlayListener$android_release().onReceiveData(winID, ((ReceiveDataEvent) arg).getData(), ((ReceiveDataEvent) arg).getLength());
        } else if (arg instanceof StreamCallbackEvent) {
            assert getPlayListener$android_release() != null;
            getPlayListener$android_release().onStreamCallback(winID, ((StreamCallbackEvent) arg).getType(),
                    ((StreamCallbackEvent) arg).getData(), ((StreamCallbackEvent) arg).getSize());
        } else if (arg instanceof PlayProgressEvent) {
            assert getPlayListener$android_release() != null;
            getPlayListener$android_release().onProgressStatus(winID,
                    ((PlayProgressEvent) arg).getProgress(), ((PlayProgressEvent) arg).getStatus());
        } else if (arg instanceof StreamLogEvent) {
            assert getPlayListener$android_release() != null;
            getPlayListener$android_release().onStreamLogInfo(winID, ((StreamLogEvent) arg).getMessage(), ((StreamLogEvent) arg).getContext());
        } else if (arg instanceof ConnectInfoConfigEvent) {
            assert getPlayListener$android_release() != null;
            getPlayListener$android_release().onConnectInfoConfig(winID,
                    ((ConnectInfoConfigEvent) arg).getContext(),
                    ((ConnectInfoConfigEvent) arg).getRequestId(),
                    ((ConnectInfoConfigEvent) arg).getIp(),
                    ((ConnectInfoConfigEvent) arg).getLocalPort(),
                    ((ConnectInfoConfigEvent) arg).getRemotePort());
        }else if (arg instanceof UrlEvent){
            assert getPlayListener$android_release() != null;
            // A UrlEvent is delivered as the end of playback.
            getPlayListener$android_release().onPlayFinished(winID, ((UrlEvent) arg).getValue());
        }else if (arg instanceof TimedMessageEvent){
            assert getPlayListener$android_release() != null;
            getPlayListener$android_release().onPlayTime(winID, ((TimedMessageEvent) arg).getValue(), ((TimedMessageEvent) arg).getTimestamp());
        }
    }

    @Override
    public void onPlayFail(@NonNull String code, int type) {
        playState = "STOPPED";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LCOpenSDK_PlayBackListener listener = getPlayListener$android_release();
            if (listener != null) {
                listener.onPlayFail(winID, code, type);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LCOpenSDK_PlayBackListener listener = getPlayListener$android_release();
                    if (listener != null) {
                        listener.onPlayFail(winID, code, type);
                    }
                }
            });
        }
    }

    @Override
    public void onPlayLoading() {
        playState = "LOADING";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LCOpenSDK_PlayBackListener listener = getPlayListener$android_release();
            if (listener != null) {
                listener.onPlayLoading(winID);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LCOpenSDK_PlayBackListener listener = getPlayListener$android_release();
                    if (listener != null) {
                        listener.onPlayLoading(winID);
                    }
                }
            });
        }
    }

    @Override
    public void pause(boolean isAsync) {
        PlayWindow window = weakPlayWindow.get();
        if (window == null) return;
        playState = "PAUSE";
        InterfaceStatisticsData.getInstance().setCalls(new Call(isAsync ? "pauseAsync" : "pause"));
        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long timestamp) {
                if (isAsync) {
                    window.pauseAsync();
                } else {
                    window.pause();
                }
            }
        }, window.getHandle() + "PlayWindow", 5, 0);
    }

    @Override
    public void playCloud(@NonNull LCOpenSDK_ParamCloudRecord paramCloudRecord, String interfaceName) {
        PlayWindow window = weakPlayWindow.get();
        if (window == null) return;
        InterfaceStatisticsData.getInstance().setCalls(new Call(interfaceName));
        cloudPlayParameter = new CloudPlayParameter()
                .setToken(paramCloudRecord.getAccessToken())
                .setDeviceID(paramCloudRecord.getDeviceID())
                .setChannelID(paramCloudRecord.getChannelId())
                .setDecryptKey(paramCloudRecord.getPsk())
                .setRecordRegionId(paramCloudRecord.getRecordRegionId())
                .setRecordType(paramCloudRecord.getRecordType())
                .setStartTime(paramCloudRecord.getOffsetTime())
                .setTimeout(paramCloudRecord.getTimeout())
                .setProductId(paramCloudRecord.getProductId())
                .setReplay(false)
                .setPlayToken(paramCloudRecord.getPlayToken());
        mContext = generateContext();
        // The render view is shown on the calling thread before the queued setup runs.
        window.showPlayRander();
        // 准备上报数据
        cloudRecordData = new CloudRecordData();
        cloudRecordData.setBeginTime(String.valueOf(System.currentTimeMillis()));
        cloudRecordData.setDid(paramCloudRecord.getDeviceID());
        cloudRecordData.setCid(String.valueOf(paramCloudRecord.getChannelId()));
        cloudRecordData.setRecordId(paramCloudRecord.getRecordRegionId());
        cloudRecordData.setClientNetworkType(InternetUtil.getInstance().getNetworkType());
        cloudRecordData.setMobileVersion(InternetUtil.getInstance().getMobileVersion());

        // The task gets its own copy of the parameters, and the window handle plus "PlayWindow"
        // keys it to this window's queue.
        RunnableRest.addTask(new PlayCloudRunnableEx(this, window, paramCloudRecord.getAccessToken(), paramCloudRecord.getDeviceID(),
                paramCloudRecord.getChannelId(), paramCloudRecord.getPsk(), paramCloudRecord.getRecordRegionId(),
                paramCloudRecord.getRecordType(), paramCloudRecord.getOffsetTime(), paramCloudRecord.getTimeout(), paramCloudRecord.getPlayToken()),
                window.getHandle() + "PlayWindow", 1, 0);
    }

    @Override
    public void resume(boolean isAsync) {
        PlayWindow window = weakPlayWindow.get();
        if (window == null) return;
        isResume = true;
        InterfaceStatisticsData.getInstance().setCalls(new Call(isAsync ? "resumeAsync" : "resume"));
        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long timestamp) {
                if (isAsync) {
                    window.resumeAsync();
                } else {
                    window.resume();
                }
            }
        }, window.getHandle() + "PlayWindow", 4, 0);
    }

    @Override
    public void seek(long seconds, boolean isAsync) {
        PlayWindow window = weakPlayWindow.get();
        if (window == null) return;
        InterfaceStatisticsData.getInstance().setCalls(new Call("seekAsync"));
        isSeek = true;
        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long timestamp) {
                if (isAsync) {
                    window.seekAsync(seconds);
                } else {
                    window.seek(seconds);
                }
            }
        }, window.getHandle() + "PlayWindow", 3, 0);
    }

    @Override
    public void setPlaySpeed(int index) {
        PlayWindow window = weakPlayWindow.get();
        if (window == null) return;
        InterfaceStatisticsData.getInstance().setCalls(new Call("setPlaySpeed"));
        window.setPlaySpeed(index);
    }

    @Override
    public void stopCloud(boolean isHoldLastImage) {
        PlayWindow window = weakPlayWindow.get();
        if (window == null) return;
        playState = "STOPPED";
        mContext = generateContext();
        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long timestamp) {
                window.stopAsyncEx(isHoldLastImage);
            }
        }, window.getHandle() + "PlayWindow", 2, 0);
        if (!isHoldLastImage) {
            window.hidePlayRander();
        }
    }

    @Override
    public void update(@NonNull Observable o, @NonNull Object arg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            switchMainThread(arg);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switchMainThread(arg);
                }
            });
        }
    }
}
