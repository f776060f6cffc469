package com.lorreno.opensdk.media;

import android.text.TextUtils;

import com.lorreno.common.log.Logger;
import com.lorreno.common.login.LoginManager;
import com.lorreno.opensdk.api.LCOpenSDK_Api_Impl;
import com.lorreno.opensdk.api.client.ServerParam;
import com.lorreno.opensdk.utils.LCOpenSDK_DeviceInfo_Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The SDK's task queue and the cloud lookups its tasks make. Tasks added under one key (a window's
 * handle plus "PlayWindow") run one after another on that key's own worker thread, each with its
 * task id. A play (1), stop (2) or uninit (0) task makes every task queued before it under the same
 * key stale: those tasks see getBreakPoint(taskId) turn true and stop at their next check. Seek (3),
 * resume (4) and pause (5) make nothing stale. Each lookup leaves its result code in mErrorCode:
 * "0" on success.
 */
public abstract class RunnableRest {
    private static final String TAG = "RunnableRest";
    private static final AtomicLong lastTaskId = new AtomicLong();
    /**
     * One single-thread executor per key, never removed. Its threads are daemons, so they do not
     * keep the process alive.
     */
    private static final Map<String, ExecutorService> queues = new HashMap<>();
    /**
     * An entry is removed when its task ends, so for a finished or unknown task getBreakPoint is
     * false.
     */
    private static final Map<Long, String> taskKeys = new HashMap<>();
    /**
     * The id of the newest play, stop or uninit task per key.
     */
    private static final Map<String, Long> lastBreakIds = new HashMap<>();

    /** Whether live play tries a P2P address before the stream server. */
    public static boolean isSupportP2P = false;

    /**
     * Per task object, and it starts as "0". Read it right after the lookup that set it.
     */
    protected String mErrorCode = "0";

    public abstract void run(long taskId);

    public static void addTask(final RunnableRest task, String key, int type, final int delayMillis) {
        // Ids rise across all keys, so for one key a larger id means queued later.
        final long taskId = lastTaskId.incrementAndGet();
        ExecutorService queue;
        synchronized (RunnableRest.class) {
            // Recorded under the lock before execute, so a running task always finds its key.
            taskKeys.put(taskId, key);
            if (type == 0 || type == 1 || type == 2) {
                // A break task is not stale to itself, because its id equals the recorded id
                // rather than exceeding it.
                lastBreakIds.put(key, taskId);
            }
            queue = queues.get(key);
            if (queue == null) {
                queue = Executors.newSingleThreadExecutor(r -> {
                    Thread thread = new Thread(r, "RunnableRest");
                    thread.setDaemon(true);
                    return thread;
                });
                queues.put(key, queue);
            }
        }
        queue.execute(() -> {
            try {
                if (delayMillis > 0) {
                    // The sleep holds the key's thread, so later tasks on the same key wait too.
                    Thread.sleep(delayMillis);
                }
                task.run(taskId);
            } catch (Exception e) {
                Logger.e(TAG, "task " + taskId + " failed: " + e);
            } finally {
                synchronized (RunnableRest.class) {
                    // Also runs when the task throws.
                    taskKeys.remove(taskId);
                }
            }
        });
    }

    /** True once a later play, stop or uninit task was queued under the task's key. */
    public static synchronized boolean getBreakPoint(long taskId) {
        String key = taskKeys.get(taskId);
        Long lastBreakId = key == null ? null : lastBreakIds.get(key);
        // For example, a play has id 5 and then a stop gets id 7 under the same key. Task 5 sees 7
        // > 5 and is stale; task 7 is not.
        return lastBreakId != null && lastBreakId > taskId;
    }

    /** Play tokens can be decoded only with the key the host stored. */
    public static boolean checkPlayTokenKey() {
        return !TextUtils.isEmpty(LCOpenSDK_Strore.getInstance().getKey());
    }

    public static boolean checkServerConfig(String serverConfig) {
        return !TextUtils.isEmpty(serverConfig);
    }

    /** The device's status from the cloud; mErrorCode tells whether the lookup succeeded. */
    protected Device getDeviceStatus(String token, String deviceId, String targets) {
        Device device = LCOpenSDK_DeviceInfo_Util.getDeviceStatus(token, deviceId);
        // Copied straight after the call so the task's own code reflects this lookup.
        mErrorCode = LCOpenSDK_DeviceInfo_Util.mErrorCode;
        return device;
    }

    /** A stream-server address for the path, e.g. rtsp://host/real/0/1?deviceId=..&token=.. */
    protected String getPlayAddress(Device device, String path, String token, String deviceId, boolean isP2P,
                                    String linkType, int imageSize, String productId) {
        String host = LCOpenSDK_Api_Impl.getHost();
        if (TextUtils.isEmpty(host)) {
            // "-1000" means no host is known.
            mErrorCode = "-1000";
            return null;
        }
        mErrorCode = "0";
        return "rtsp://" + host + path + "?deviceId=" + deviceId + "&token=" + token;
    }

    /** The address of the stream the device info names, on the server it names. */
    protected String getRtspUrl(Device device, String token, String deviceId, ServerParam server,
                                String linkType, int imageSize) {
        DeviceInfo.ResponseData.StreamInfo info = device.getStreamInfo();
        if (server == null || info == null) {
            mErrorCode = "-1000";
            return null;
        }
        mErrorCode = "0";
        return "rtsp://" + server.getHost() + ":" + server.getPort() + "/" + info.requestType + "/"
                + info.channelId + "/" + info.streamId + "?deviceId=" + deviceId + "&token=" + info.rtspToken;
    }

    protected String getP2PPlayAddress(String token, String deviceId, int channelId, int encrypt, int streamId,
                                       int rtspFlag, Device device, String linkType, int imageSize) {
        return getP2PAddress(device, deviceId, "/real/" + channelId + "/" + streamId);
    }

    protected String getP2PPlayAddress(String token, String deviceId, int encrypt, String fileId, int privateOptions,
                                       Device device) {
        return getP2PAddress(device, deviceId, "/playback/" + fileId);
    }

    protected String getP2PPlayAddress(String token, String deviceId, int channelId, boolean encrypt, boolean isP2P,
                                       int streamId, String startTime, String endTime, int privateOptions,
                                       Device device) {
        return getP2PAddress(device, deviceId, "/playback/" + channelId + "/" + startTime + "-" + endTime);
    }

    protected String getEasy4ipP2PPlayAddress(String token, String deviceId, int channelId, int streamId, Device device) {
        return getP2PAddress(device, deviceId, "/real/" + channelId + "/" + streamId);
    }

    protected String getEasy4ipP2PPlayAddress(String token, String deviceId, int channelId, String startTime,
                                              String endTime, Device device) {
        return getP2PAddress(device, deviceId, "/playback/" + channelId + "/" + startTime + "-" + endTime);
    }

    /**
     * A P2P address: the login library opens a local port that tunnels to the device. Null (and
     * mErrorCode "-1000") when it gives no port.
     */
    private String getP2PAddress(Device device, String deviceId, String path) {
        long port = 0;
        try {
            JSONObject obj = new JSONObject();
            obj.put("Sn", deviceId);
            obj.put("Type", device.isEasy4ipDevice() ? 0 : 1);
            obj.put("Port", device.p2pPort);
            obj.put("User", device.getDevLoginName());
            obj.put("Pwd", device.getDevLoginPassword());
            obj.put("Pid", device.getProductId());
            port = LoginManager.getInstance().getP2PPort(obj.toString(), 10000);
        } catch (JSONException e) {
            Logger.e(TAG, "getP2PAddress: " + e);
        }
        // port stays 0 when building the JSON fails, so that failure also ends here.
        if (port <= 0) {
            mErrorCode = "-1000";
            return null;
        }
        mErrorCode = "0";
        return "rtsp://localhost:" + port + path;
    }

    /** A netSDK session handle for the device, 0 when none could be opened. */
    protected long getNetsdk(String token, String deviceId, int timeout) {
        return 0;
    }

    protected String getCloudPlayAddress(String token, String deviceId, int channelId, String recordRegionId,
                                         int recordType, String productId) {
        String domain = getCloudRecordDomain(token);
        // A null domain is passed on, with mErrorCode already "-1000".
        return domain == null ? null : domain + "/cloudrecord/" + deviceId + "/" + channelId + "/" + recordRegionId
                + "?type=" + recordType + "&token=" + token;
    }

    protected String getCloudRecordDomain(String token) {
        String host = LCOpenSDK_Api_Impl.getHost();
        if (TextUtils.isEmpty(host)) {
            mErrorCode = "-1000";
            return null;
        }
        mErrorCode = "0";
        return "https://" + host;
    }

    protected String getCloudRecordEncryptDomain(String token) {
        return getCloudRecordDomain(token);
    }

    protected void loginStream(ServerParam server, String deviceId) {
        Logger.d(TAG, "loginStream " + server + " device " + deviceId);
    }

    protected void controlMovePTZ(ServerParam server, PTZControllerInfo info) {
        Logger.d(TAG, "controlMovePTZ " + server);
    }

    /** The play reports kept for the cloud's statistics. */
    public static class ReportDataList {
        private static final ReportDataList instance = new ReportDataList();
        private final List<Object> datas = new ArrayList<>();

        public static ReportDataList getInstance() {
            return instance;
        }

        public synchronized void saveData(Object data) {
            // Null reports are ignored.
            if (data != null) {
                datas.add(data);
            }
        }
    }
}
