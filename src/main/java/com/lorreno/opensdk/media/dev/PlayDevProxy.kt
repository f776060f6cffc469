package com.lorreno.opensdk.media.dev

import android.os.Looper
import android.text.TextUtils
import com.lorreno.common.crypt.Encrypter
import com.lorreno.common.log.Logger
import com.lorreno.common.login.LoginManager
import com.lorreno.common.play.PlayWindow
import com.lorreno.common.play.PlayerParam
import com.lorreno.opensdk.base.BasePlayProxy
import com.lorreno.opensdk.base.PlayListener
import com.lorreno.opensdk.base.event.ConnectInfoConfigEvent
import com.lorreno.opensdk.base.event.PlayResultEvent
import com.lorreno.opensdk.base.event.PlayProgressEvent
import com.lorreno.opensdk.base.event.ReceiveDataEvent
import com.lorreno.opensdk.base.event.RecordStopEvent
import com.lorreno.opensdk.base.event.ResolutionChangeEvent
import com.lorreno.opensdk.base.event.StatusEvent
import com.lorreno.opensdk.base.event.StreamCallbackEvent
import com.lorreno.opensdk.base.event.StreamLogEvent
import com.lorreno.opensdk.base.event.TimedMessageEvent
import com.lorreno.opensdk.base.event.UrlEvent
import com.lorreno.opensdk.data.Call
import com.lorreno.opensdk.data.DeviceRecordData
import com.lorreno.opensdk.data.InterfaceStatisticsData
import com.lorreno.opensdk.data.InternetUtil
import com.lorreno.opensdk.media.Device
import com.lorreno.opensdk.media.LCOpenSDK_ParamDeviceRecord
import com.lorreno.opensdk.media.LCOpenSDK_Strore
import com.lorreno.opensdk.media.RunnableRest
import com.lorreno.opensdk.media.cloud.listener.LCOpenSDK_PlayBackListener
import com.lorreno.opensdk.media.dev.listener.IPlayDevProxy
import com.lorreno.opensdk.utils.LCOpenSDK_DeviceInfo_Util
import com.lorreno.opensdk.utils.MD5Utils
import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer

/**
 * 设备录像回放逻辑
 */
class PlayDevProxy(playWindow: PlayWindow, winID: Int) : BasePlayProxy<LCOpenSDK_PlayBackListener>(playWindow, winID), IPlayDevProxy,
    Observer {

    /**
     * Set to true by PlayBackByTimeRunnable once an Easy4ip P2P address has been obtained; nothing
     * here resets it to false.
     */
    private var easy4ipP2p: Boolean = false
    /**
     * Set by the play runnables to true when the chosen encryption mode is 3, which happens only
     * when the device ability contains "TCM".
     */
    private var tcmEnabled: Boolean = false
    /**
     * Arguments of the last playRecord call, kept so handleError can build a retry
     * DevicePlayRunnable, and read by the runnables for productId and the TLS flag. The
     * composed-path MTS fallback sets it to null, and after that handleError cannot retry because
     * it requires a non-null value.
     */
    private var devicePlayParameter: DevicePlayParameter? = null

    //以下是用于上报相关参数
    private var seeking: Boolean = false
    /**
     * Set by resume. While it or seeking is true, reportPlaySuccess skips the success report, so a
     * PLAYING status caused by a resume is not counted as a fresh start.
     */
    private var resuming: Boolean = false
    /**
     * Report record for the current playRecord call. The runnables fill in recordType,
     * encryptMode, streamType and the error code, then hand it to ReportDataList on failure;
     * reportPlaySuccess hands it over on success.
     */
    private var deviceRecordData: DeviceRecordData? = null //上报参数
    /**
     * True when the last started stream used a P2P address. isPlaying returns this value, so
     * needsRetry only allows retries for P2P sessions.
     */
    private var p2pMode: Boolean = false

    /**
     * 恢复播放录像
     * @param async 是否异步
     */
    override fun resume(async: Boolean) {
        // The window is held weakly; once it has been collected the request is dropped with no
        // callback.
        val playWindow = weakPlayWindow.get() ?: return
        // Set before the task is queued so that a PLAYING status arriving after the resume does
        // not trigger a second success report.
        resuming = true
        // Records the public call name ("resumeAsync" or "resume") for interface statistics before
        // the work is queued.
        InterfaceStatisticsData.getInstance().calls = Call(if (async) "resumeAsync" else "resume")
        // Runs on the RunnableRest queue keyed by handle + "PlayWindow", the same key every task
        // in this class uses for its window, so work for one window goes through one queue.
        RunnableRest.addTask(object : RunnableRest() {
            override fun run(reqTime: Long) {
                if (async) {
                    playWindow.resumeAsync()
                } else {
                    playWindow.resume()
                }
            }
        }, playWindow.handle.toString() + "PlayWindow", 4, 0)
    }

    override fun setPlaySpeed(speed: Int) {
        // Unlike the other controls, the speed change is applied directly on the calling thread
        // and is not queued.
        val playWindow = weakPlayWindow.get() ?: return
        InterfaceStatisticsData.getInstance().calls = Call("setPlaySpeed")
        playWindow.setPlaySpeed(speed)
    }

    /**
     * 跳转到指定时间播放
     *
     * @param time  跳转时间
     * @param async 是否异步
     */
    override fun seek(time: Long, async: Boolean) {
        val playWindow = weakPlayWindow.get() ?: return
        // The statistics call name is "seekAsync" whether or not async is requested.
        InterfaceStatisticsData.getInstance().calls = Call("seekAsync")
        // Suppresses the success report for the PLAYING status that follows the seek.
        seeking = true
        RunnableRest.addTask(object : RunnableRest() {
            override fun run(reqTime: Long) {
                // The time value is passed through unchanged; its unit is whatever PlayWindow.seek
                // expects.
                if (async) playWindow.seekAsync(time) else playWindow.seek(time)
            }
        }, playWindow.handle.toString() + "PlayWindow", 3, 0)
    }

    /**
     * 播放录像
     *
     * @param deviceInfo  设备信息
     * @param newCallName 接口名
     */
    override fun playRecord(deviceInfo: LCOpenSDK_ParamDeviceRecord, newCallName: String?) {
        // Without a live window nothing is stored or queued, so a later handleError finds the
        // previous devicePlayParameter, if any.
        val playWindow = weakPlayWindow.get() ?: return
        // newCallName may be null and is recorded as given.
        InterfaceStatisticsData.getInstance().calls = Call(newCallName)
        // Fields are stored under other names (psk as decryptKey, fileId as recordRegionId,
        // offsetTime as quality, definitionMode as streamType, isOpt as cacheEnabled, playToken as
        // vendorId). handleError passes them back to DevicePlayRunnable in the same positions, so
        // both mappings must change together.
        devicePlayParameter = DevicePlayParameter()
            .setSessionToken(deviceInfo.accessToken)
            .setDeviceId(deviceInfo.deviceID)
            .setDecryptKey(deviceInfo.psk)
            .setChannelId(deviceInfo.channelId)
            .setRecordRegionId(deviceInfo.fileId)
            .setStartTime(deviceInfo.startTime)
            .setEndTime(deviceInfo.endTime)
            .setQuality(deviceInfo.offsetTime)
            .setStreamType(deviceInfo.definitionMode)
            .setCacheEnabled(deviceInfo.isOpt)
            .setVendorId(deviceInfo.playToken)
            .setProductId(deviceInfo.productId)
            .setTlsEnable(deviceInfo.tlsEnable)
        // A fresh context marks this play session. It is attached to the PlayerParam, and
        // handleEvent drops PlayResultEvents whose context differs, so errors from earlier
        // sessions are ignored.
        mContext = generateContext()
        // The render surface is shown before the device lookup runs; stopPlayback hides it again
        // only in its synchronous form.
        playWindow.showPlayRander()
        //上报参数
        val deviceRecordData = DeviceRecordData().apply {
            beginTime = System.currentTimeMillis().toString()
            did = deviceInfo.deviceID
            cid = deviceInfo.channelId.toString()
            clientNetworkType = InternetUtil.getInstance().networkType
            mobileVersion = InternetUtil.getInstance().mobileVersion
        }
        // Replaces any earlier record, so a report still pending from a previous session is no
        // longer reachable through this field.
        this.deviceRecordData = deviceRecordData
        // The first attempt passes forceMts = false, so the play runnables try a P2P address
        // before any MTS route.
        RunnableRest.addTask(
            DevicePlayRunnable(
                this@PlayDevProxy,
                playWindow,
                deviceInfo.accessToken,
                deviceInfo.deviceID,
                deviceInfo.channelId,
                deviceInfo.psk,
                deviceInfo.fileId,
                deviceInfo.startTime,
                deviceInfo.endTime,
                deviceInfo.offsetTime,
                deviceInfo.definitionMode,
                deviceInfo.isOpt,
                deviceInfo.playToken,
                false
            ), playWindow.handle.toString() + "PlayWindow", 1, 0
        )
    }

    /**
     * 暂停播放录像
     * @param async 是否异步
     */
    override fun pause(async: Boolean) {
        val playWindow = weakPlayWindow.get() ?: return
        // The state string changes right away, before the queued pause has run.
        playState = "PAUSE"
        InterfaceStatisticsData.getInstance().calls = Call(if (async) "pauseAsync" else "pause")
        RunnableRest.addTask(object : RunnableRest() {
            override fun run(reqTime: Long) {
                if (async) {
                    playWindow.pauseAsync()
                } else {
                    playWindow.pause()
                }
            }
        }, playWindow.handle.toString() + "PlayWindow", 5, 0)
    }

    /**
     * 设置播放回调接口
     */
    fun registerPlayBackListener(callback: LCOpenSDK_PlayBackListener) {
        // Same effect as setPlayListener but with a non-null listener; handleEvent does nothing
        // while playListener is null.
        playListener = callback
    }

    override fun isPlaying(): Boolean {
        // Reports whether the last started stream used P2P, not whether playback is running.
        // needsRetry depends on that meaning.
        return p2pMode
    }

    /**
     * 停止播放录像
     * @param async 是否异步
     */
    override fun stopPlayback(async: Boolean) {
        val playWindow = weakPlayWindow.get() ?: return
        // Marked stopped at once, so the listener-facing state no longer depends on the queued
        // stop having finished.
        playState = "STOPPED"
        // Regenerating the context here makes any PlayResultEvent still in flight for the stopped
        // session fail the context check in handleEvent, so it cannot start a retry or a failure
        // callback.
        mContext = generateContext()
        RunnableRest.addTask(object : RunnableRest() {
            override fun run(reqTime: Long) {
                // The async flag goes straight to stopAsyncEx, which picks the stop mode itself.
                playWindow.stopAsyncEx(async)
            }
        }, playWindow.handle.toString() + "PlayWindow", 2, 0)
        // In the asynchronous case the render surface stays visible; hiding it is then left to the
        // caller.
        if (!async) {
            playWindow.hidePlayRander()
        }
    }

    /**
     * 处理底层相关回调
     * @param obj (回调对象)
     */
    private fun handleEvent(obj: Any?) {
        // With no listener every event is discarded, including PlayResultEvent, so no retry or
        // failure handling happens either.
        val listener = playListener ?: return

        when (obj) {
            is PlayResultEvent -> {
                // Only results tagged with the current session context are handled; see
                // generateContext in playRecord and stopPlayback.
                if (obj.context == mContext) {
                    handleError(obj.context, obj.code, obj.resultSource)
                }
            }

            is ResolutionChangeEvent -> {
                listener.onResolutionChanged(
                    winID,
                    obj.width,
                    obj.height
                )
            }

            is StatusEvent -> {
                // A StatusEvent of any value counts as the start of playback and triggers the
                // success report before the listener hears of it.
                playState = "PLAYING"
                reportPlaySuccess() //上报
                listener.onPlayBegin(winID, obj.value)
            }

            is RecordStopEvent -> {
                listener.onRecordStop(
                    winID,
                    obj.context,
                    obj.error
                )
            }

            is ReceiveDataEvent -> {
                listener.onReceiveData(winID, obj.data, obj.length)
            }

            is StreamCallbackEvent -> {
                listener.onStreamCallback(
                    winID,
                    obj.type,
                    obj.data,
                    obj.size
                )
            }

            is PlayProgressEvent -> {
                listener.onProgressStatus(
                    winID,
                    obj.progress,
                    obj.status
                )
            }

            is StreamLogEvent -> {
                listener.onStreamLogInfo(
                    winID,
                    obj.message,
                    obj.context
                )
            }

            is ConnectInfoConfigEvent -> {
                listener.onConnectInfoConfig(
                    winID,
                    obj.context,
                    obj.requestId,
                    obj.ip,
                    obj.localPort,
                    obj.remotePort
                )
            }

            is UrlEvent -> {
                // UrlEvent is the event that reports the end of playback to the listener through
                // onPlayFinished.
                listener.onPlayFinished(
                    winID,
                    obj.value
                )
            }

            is TimedMessageEvent -> {
                listener.onPlayTime(
                    winID,
                    obj.value,
                    obj.timestamp
                )
            }
        }
    }

    private fun handleError(context: String, code: String, resultSource: Int) {
        // Both the retry and the failure path need the window only for retries, but the method
        // returns early for both when the window is gone.
        val playWindow = weakPlayWindow.get() ?: return
        val deviceParams = devicePlayParameter
        // Retry example: resultSource 0, code "3", p2pMode true and saved parameters present, so a
        // DevicePlayRunnable with forceMts = true is queued and the P2P lookup is skipped on the
        // second attempt. The listener gets no failure for this error.
        if (needsRetry(code, resultSource) && deviceParams != null) {
            DevicePlayRunnable(
                this,
                playWindow,
                deviceParams.sessionToken,
                deviceParams.deviceId,
                deviceParams.channelId,
                deviceParams.decryptKey,
                deviceParams.recordRegionId,
                deviceParams.startTime,
                deviceParams.endTime,
                deviceParams.quality,
                deviceParams.streamType,
                deviceParams.isCacheEnabled,
                deviceParams.vendorId,
                true
            ).also {
                // Queued under the same window key as the first attempt.
                RunnableRest.addTask(it, playWindow.handle.toString() + "PlayWindow", 1, 0)
            }
            // A retried error is never also reported as a failure.
            return
        }

        // 类型0和5只对以下错误码回调失败，类型3和99总是回调失败
        val errorList = when (resultSource) {
            // The codes are compared as strings, so "3" matches but " 3" or "03" do not.
            0 -> {
                listOf("-1", "99", "0", "1", "3", "7", "12", "101")
            }

            5 -> {
                listOf(
                    "-1",
                    "400000",
                    "401000",
                    "403000",
                    "404000",
                    "408000",
                    "500000",
                    "503000",
                    "503001",
                    "503006",
                    "503007",
                    "504000",
                    "1000000",
                    "1000005"
                )
            }

            else -> {
                // Any other resultSource gets an empty list, so it leads to a failure callback
                // only through the explicit checks for 3 and 99 below.
                emptyList()
            }
        }

        // Worked cases: resultSource 5 with "404000" calls onPlayFail("404000", 5); resultSource 5
        // with "200" does nothing; resultSource 99 with any code calls onPlayFail(code, 99).
        if (resultSource == 3 || resultSource == 99 || code in errorList) {
            // For resultSource 3 the reported code is replaced by LoginManager's error number for
            // the saved device ID, using an empty ID when no parameters are saved; the other
            // sources report the event's own code.
            onPlayFail(
                if (resultSource == 3)
                    LoginManager.getInstance()
                        .getErrNo(devicePlayParameter?.deviceId ?: "").toString()
                else code, resultSource
            )
        }
    }

    private fun needsRetry(code: String, resultSource: Int): Boolean {
        // Only the pairs (0, "3"), (0, "99"), (5, "401000") and (5, "503007") qualify. A matching
        // pair on a non-P2P session (isPlaying false) is handled as a possible failure instead.
        val retryCondition1 =
            (resultSource == 0 && (code == "3" || code == "99"))
        val retryCondition2 =
            (resultSource == 5 && (code == "401000" || code == "503007"))
        return isPlaying() && (retryCondition1 || retryCondition2)
    }


    override fun onPlayFail(code: String, loginResult: Int) {
        // State is set on the calling thread before the listener call is posted, so readers of
        // playState see STOPPED even before the callback runs.
        playState = "STOPPED"
        // Listener calls go to the main thread: directly when already on it, otherwise posted
        // through the base class handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            playListener?.onPlayFail(winID, code, loginResult)
        } else {
            handler.post {
                playListener?.onPlayFail(
                    winID,
                    code,
                    loginResult
                )
            }
        }
    }

    override fun onPlayLoading() {
        // Same thread handling as onPlayFail, with the state set to LOADING first.
        playState = "LOADING"
        if (Looper.myLooper() == Looper.getMainLooper()) {
            playListener?.onPlayLoading(winID)
        } else {
            handler.post {
                playListener?.onPlayLoading(winID)
            }
        }
    }

    override fun setPlayListener(listener: LCOpenSDK_PlayBackListener?) {
        playListener = listener
    }

    /**
     * Observer entry point for PlayWindow events. Events from background threads are posted to the
     * main thread, so handleEvent and the listener run on the main thread.
     */
    override fun update(observable: Observable, o: Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleEvent(o)
        } else {
            handler.post { handleEvent(o) }
        }
    }


    /**
     * 上报
     */
    private fun reportPlaySuccess() {
        // Called for each StatusEvent, so this log line appears even when no report is made.
        Logger.d("logitem", "========>onPlayerResultSuccessForReport")
        // Nothing is reported before playRecord has created a record.
        deviceRecordData ?: return
        // 当不是拖动和恢复时，才会上报播放结果信息
        if (!seeking && !resuming) {
            // Worked example: beginTime "1000" and an end time of "1850" give consume "850"
            // milliseconds.
            deviceRecordData!!.endTime = System.currentTimeMillis().toString()
            deviceRecordData!!.code = "Success"
            val consume =
                deviceRecordData!!.endTime.toLong() - deviceRecordData!!.beginTime.toLong()
            deviceRecordData!!.consume = consume.toString()
            // 上报
            RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData)
            // These resets are reached only when both flags are already false.
            seeking = false
            resuming = false
        }
    }

    /**
     * 获取设备信息后分发到按文件或按时间回放的runnable
     */
    private inner class DevicePlayRunnable(
        private val deviceProxy: PlayDevProxy,
        playWindow: PlayWindow,
        val token: String,
        val deviceId: String,
        val channelId: Int,
        var decryptKey: String,
        val fileId: String,
        val startTime: Long,
        val endTime: Long,
        val offsetTime: Int,
        val definitionMode: Int,
        val isOpt: Boolean,
        val playToken: String?,
        val forceMts: Boolean,
    ) : RunnableRest() {

        /**
         * Held weakly so a queued task does not keep a destroyed window alive; run returns quietly
         * if it has been collected.
         */
        private val window = WeakReference(playWindow)

        /**
         * reqTime comes from RunnableRest and is passed to getBreakPoint, so lookups can be
         * abandoned partway through.
         */
        override fun run(reqTime: Long) {
            val playWin = window.get() ?: return
            var device: Device? = null
            // Token path: a non-empty playToken, a passing checkPlayTokenKey and a non-empty
            // stored key let the Device be built locally without a server lookup.
            if (!playToken.isNullOrEmpty() && checkPlayTokenKey()) {
                val key = LCOpenSDK_Strore.getInstance().key
                if (key != null && key.isNotEmpty()) {
                    device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(playToken, deviceId, key)
                }
            }
            if (device != null) {
                Logger.d(TAG, "PlayBack routing new optimize...")
                // A token-built Device gets its stream info from this request: channel,
                // definitionMode as stream ID, and raw millisecond start and end times as strings.
                device.streamInfo.channelId = "" + channelId.toString()
                device.streamInfo.streamId = "" + definitionMode.toString()
                device.streamInfo.startTime = "" + startTime
                device.streamInfo.endTime = "" + endTime
            } else {
                // Server lookup with an empty options prefix, used when the token path gave no
                // Device.
                device = getDeviceStatus(token, deviceId, "")
                // Abandons the task when getBreakPoint reports true for this request time, before
                // the error code is looked at.
                if (getBreakPoint(reqTime)) return
                // Any mErrorCode other than "0" is a failure. It is written into the report, the
                // report is saved and the listener gets onPlayFail(mErrorCode, 99).
                if (mErrorCode != "0") {
                    Logger.e(TAG, "PlayBackRunnableEx get DeviceInfo failed")
                    run {
                        val recordData = this@PlayDevProxy.deviceRecordData
                        recordData?.apply {
                            endTime = System.currentTimeMillis().toString()
                            code = mErrorCode
                            // A missing beginTime counts as 0, so consume then equals the full end
                            // timestamp.
                            val consume = endTime.toLong() - (beginTime?.toLong() ?: 0L)
                            this.consume = consume.toString()
                        }
                    }
                    RunnableRest.ReportDataList.getInstance()
                        .saveData(this@PlayDevProxy.deviceRecordData)
                    this@PlayDevProxy.onPlayFail(mErrorCode, 99)
                    return
                }
            }
            // device is non-null here: the token path produced it, or the lookup succeeded with
            // mErrorCode "0".
            device!!.productId = deviceProxy.devicePlayParameter?.productId
            // The TLS flag is false unless the saved parameters exist and enable it.
            device.isTlsEnable = deviceProxy.devicePlayParameter?.isTlsEnable() == true
            // Easy4ip devices are played by time range; all other devices go through the by-file
            // runnable, which can still fall back to a time range when fileId is empty.
            if (device.isEasy4ipDevice) {
                RunnableRest.addTask(
                    PlayBackByTimeRunnable(
                        deviceProxy,
                        this@PlayDevProxy.deviceRecordData,
                        playWin,
                        this.token,
                        this.deviceId,
                        this.decryptKey,
                        this.channelId,
                        this.startTime,
                        this.endTime,
                        this.definitionMode,
                        this.isOpt,
                        this.forceMts,
                        this.playToken,
                        device
                    ),
                    playWin.handle.toString() + "PlayWindow",
                    1, 0
                )
            } else {
                RunnableRest.addTask(
                    PlayBackByFileRunnable(
                        deviceProxy,
                        this@PlayDevProxy.deviceRecordData,
                        playWin,
                        this.token,
                        this.deviceId,
                        this.decryptKey,
                        this.channelId,
                        this.fileId,
                        this.offsetTime.toDouble(),
                        this.isOpt,
                        this.forceMts,
                        this.playToken,
                        device,
                        this.startTime,
                        this.endTime
                    ), playWin.handle.toString() + "PlayWindow", 1, 0
                )
            }
        }
    }

    /**
     * 设备录像按文件回放的runnable
     */
    private class PlayBackByFileRunnable(
        private val playDevProxy: PlayDevProxy,
        private val deviceRecordData: DeviceRecordData?,
        playWindow: PlayWindow,
        val token: String,
        val deviceId: String,
        var decryptKey: String,
        var channelId: Int,
        val fileId: String,
        var speed: Double,
        val isPlayback: Boolean,
        var forceMts: Boolean,
        var playToken: String?,
        var device: Device,
        val startTime: Long,
        val endTime: Long
    ) : RunnableRest() {

        /**
         * Weak reference for the same reason as in DevicePlayRunnable.
         */
        private val window = WeakReference(playWindow)

        /**
         * Fills the Device's stream info for a by-record request. Later checks overwrite encrypt:
         * abilities "HSEncrypt" and "TCM" together give encrypt "3", and "HSEncrypt" with "PBSV2"
         * gives type "PBSV1" and encrypt "2".
         */
        private fun initStreamInfo() {
            Logger.d(TAG, "PlayBackByFile initStreamInfo")
            if (device.streamInfo == null) {
                return
            }

            device.streamInfo?.requestType = "playbackByRecordId"
            device.streamInfo?.recordId = this.fileId
            device.streamInfo?.channelId = "" + channelId.toString()


            // Besides the stream info, this sets device.isEncrypt, which run uses for encryptMode
            // and for the /encrypt path suffix.
            if (device.ability.contains("HSEncrypt")) {
                device.streamInfo?.encrypt = "1"
                device.isEncrypt = true
            } else {
                device.isEncrypt = false
            }

            when {
                device.ability.contains("PBSV1") -> {
                    device.streamInfo?.type = "PBSV1"
                    device.streamInfo?.encrypt = "2"
                }

                // PBSV2 devices are configured the same way as PBSV1, with type "PBSV1".
                device.ability.contains("PBSV2") -> {
                    device.streamInfo?.type = "PBSV1"
                    device.streamInfo?.encrypt = "2"
                }
            }
            if (device.ability.contains("TCM")) device.streamInfo?.encrypt = "3"
        }

        override fun run(reqTime: Long) {
            val playWin = window.get() ?: return
            // Marks the report as a file playback identified by fileId before any address lookup,
            // so failure reports carry it too.
            deviceRecordData?.apply {
                recordType = "file"
                recordId = fileId
            }
            Logger.d(TAG, "PlayBackByFile device:$device")
            // Stream info is prepared only when the Device already has some; without it the
            // composed /playback path is used later.
            device?.let { device ->
                if (device.streamInfo != null) {
                    initStreamInfo()
                }
            } ?: run {
                if (!playToken.isNullOrEmpty() && checkPlayTokenKey()) {
                    val key = LCOpenSDK_Strore.getInstance().key
                    if (!key.isNullOrEmpty()) {
                        device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(
                            playToken!!,
                            deviceId,
                            key
                        )
                    }
                }

                if (device == null) {
                    val optionsPrefix = if (isPlayback) "/playback/$fileId" else ""
                    device = getDeviceStatus(token, deviceId, optionsPrefix)

                    if (getBreakPoint(reqTime)) return
                    if (mErrorCode != "0") {
                        Logger.e(TAG, "PlayBackByFileRunnable get DeviceInfo failed")
                        deviceRecordData?.apply {
                            endTime = System.currentTimeMillis().toString()
                            code = mErrorCode
                            consume =
                                (endTime.toLong() - (beginTime?.toLong() ?: 0L)).toString()
                        }
                        RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData)
                        playDevProxy.onPlayFail(mErrorCode, 99)
                        return
                    } else {
                        device.streamInfo?.apply {
                            channelId = "" + this@PlayBackByFileRunnable.channelId.toString()
                        }
                    }
                } else {
                    initStreamInfo()
                }
            }

            // encryptMode ends as 0, 1 or 3: 1 for an encrypted or Easy4ip device, then 3 if the
            // ability contains "TCM", whatever the earlier value was.
            var isEncrypted = 0
            deviceRecordData?.encryptMode = isEncrypted.toString()
            isEncrypted =
                if (device.isEncrypt || device.isEasy4ipDevice == true) 1 else 0
            deviceRecordData?.encryptMode = isEncrypted.toString()
            if (device.ability.contains("TCM")) {
                isEncrypted = 3
                deviceRecordData?.encryptMode = isEncrypted.toString()
            }
            // The proxy-level TCM flag follows the final mode of this attempt.
            playDevProxy.tcmEnabled = isEncrypted == 3
            // Reapplied from the saved parameters because this runnable may use a Device it did
            // not configure.
            device.isTlsEnable = playDevProxy.devicePlayParameter?.isTlsEnable() == true

            Logger.d(TAG, "PlayBackByFileRunnable forceMts:$forceMts")
            var p2pRtspAddress: String? = null
            // A retry from handleError sets forceMts, which skips the P2P lookup and goes straight
            // to the MTS routes below.
            if (!forceMts) {
                val privateOptions =
                    if (device.ability.contains("PBSV1") || device.ability.contains("PBSV2")) 1 else 0
                p2pRtspAddress =
                    getP2PPlayAddress(token, deviceId, isEncrypted, fileId, privateOptions, device)
            }
            // Checked after the possibly slow P2P lookup so an abandoned request does not go on to
            // the MTS lookups.
            if (getBreakPoint(reqTime)) return

            Logger.d(
                TAG,
                "PlayBackByFileRunnable rtspAddress:$p2pRtspAddress  ,platForm${device.platForm}"
            )
            var rtspAddress = p2pRtspAddress
            // Decided by whether the P2P lookup returned an address; this later picks the
            // PlayerParam form and sets p2pMode.
            val isP2p = p2pRtspAddress != null
            if (!isP2p) {
                // The report records whether the optimized route (stream info present) or the
                // composed path was used.
                deviceRecordData?.setOptimize(device.streamInfo != null)
                //优化接口返回路由信息
                if (device.streamInfo != null) {
                    // Optimized route: the address comes from the streamAddr in the Device's
                    // stream info.
                    rtspAddress = getRtspUrl(
                        device,
                        token,
                        deviceId,
                        playDevProxy.createServerParam(device.streamInfo.streamAddr),
                        "first",
                        -1
                    )
                } else {
                    //拼接回放地址，加密设备追加/encrypt
                    playDevProxy.devicePlayParameter = null
                    //fileId为空时根据通道和时间回放，否则根据fileId回放

                    var playBackPrefix =
                        if (TextUtils.isEmpty(this.fileId)) {
                            // Uses the default locale and, through SimpleDateFormat, the default
                            // time zone. With an empty fileId the prefix is
                            // "/playback/<channel>/<start>-<end>" with both times in
                            // yyyy_MM_dd_HH_mm_ss form.
                            val format = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
                            val startTimeStr = format.format(Date(startTime))
                            val endTimeStr = format.format(Date(endTime))
                            "/playback/$channelId/$startTimeStr-$endTimeStr"

                        } else {
                            "/playback/$fileId"
                        }
                    // Suffixes are added in a fixed order; an encrypted device with PBSV2 and TCM
                    // gives "/playback/<fileId>/encrypt/PBSV1/TCM".
                    if (device.isEncrypt) {
                        playBackPrefix += "/encrypt"
                    }

                    if (device.ability.contains("PBSV1") || device.ability.contains("PBSV2")) {
                        playBackPrefix += "/PBSV1" //私有协议回放统一使用PBSV1
                    }

                    if (device.ability.contains("TCM")) {
                        playBackPrefix += "/TCM"
                    }
                    // The composed prefix, token, device ID and productId go to getPlayAddress to
                    // get the MTS address.
                    rtspAddress = getPlayAddress(
                        device, playBackPrefix, token, deviceId, false, "first", -1, device.productId
                    )
                }
                // Another check point after the address request.
                if (getBreakPoint(reqTime)) return
                // An empty address with mErrorCode "0" is reported as "-999" so the listener still
                // gets a non-success code; otherwise the lookup's error code is passed on.
                if (mErrorCode != "0" || TextUtils.isEmpty(rtspAddress)) {
                    Logger.e(TAG, "PlayBackByFileRunnable get playBack address failed")
                    deviceRecordData?.apply {
                        endTime = System.currentTimeMillis().toString()
                        code = mErrorCode
                        consume =
                            (endTime.toLong() - (beginTime?.toLong() ?: 0L)).toString()
                    }
                    deviceRecordData?.apply {
                        // The failure report marks the stream as MTS and private for PBSV1 or
                        // PBSV2 devices.
                        setPrivate(device.ability.contains("PBSV1") || device.ability.contains("PBSV2"))
                        streamType = "MTS"
                    }
                    RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData)
                    playDevProxy.onPlayFail(
                        if (TextUtils.isEmpty(rtspAddress) && mErrorCode == "0") "-999" else mErrorCode,
                        99
                    )
                    return
                }
            }

            // Reached with a P2P address, or with a non-empty MTS address after the checks above.
            if (rtspAddress != null) {
                //平台为2时用md5及Encrypter处理密钥
                if (device.platForm == 2) {
                    // Platform 2: the MD5 of decryptKey, lowercased, is fed to
                    // Encrypter.computeSecretKey. The call writes into a 1024-byte buffer and
                    // reports the written length in len[0].
                    try {
                        val md5 = MD5Utils.getMD5(decryptKey)
                        val login_key = md5!!.lowercase(Locale.getDefault())
                        val encode = Encrypter()
                        encode.initEncrypter(0)
                        val encodeBytes = ByteArray(1024)
                        val len = IntArray(1)
                        len[0] = 1024
                        val ret = encode.computeSecretKey(
                            login_key,
                            encodeBytes,
                            len
                        )
                        // On failure the task returns early, so no play request is issued and the
                        // listener is not called from here.
                        if (!ret) {
                            Logger.e("key", "computeSecretKey failed")
                            return
                        }
                        encode.destroyEncrypter()
                        // Only the first len[0] bytes are kept; if len[0] is 40, a 40-byte array
                        // is decoded as UTF-8 to become the new decryptKey.
                        val rightBytes = ByteArray(len[0])
                        System.arraycopy(encodeBytes, 0, rightBytes, 0, len[0])
                        decryptKey = String(rightBytes, Charsets.UTF_8)
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    }
                } else if (device.platForm == 3 || device.platForm == 4) {
                    // Platforms 3 and 4: with encryptMode other than 1 the device ID is used as
                    // the key; with 1 the lowercase MD5 of the given key is used.
                    if (device.encryptMode != 1) decryptKey = deviceId
                    else try {
                        val md5 = MD5Utils.getMD5(decryptKey)
                        decryptKey = md5!!.lowercase(Locale.getDefault())
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    }
                }
                val param: PlayerParam
                // PBSV1 and PBSV2 devices use the longer PlayerParam form with device login,
                // device ID and TLS flag; the P2P and MTS branches here pass the same arguments
                // and differ only in the reported streamType.
                if (device.ability.contains("PBSV1") || device.ability.contains("PBSV2")) {
                    deviceRecordData?.setPrivate(true)
                    if (isP2p) {
                        deviceRecordData?.streamType = "P2P"
                        param = PlayerParam(
                            true,
                            rtspAddress,
                            device.devLoginName,
                            device.devLoginPassword,
                            isEncrypted,
                            decryptKey,
                            speed,
                            deviceId,
                            "",
                            0,
                            "",
                            device.isTlsEnable
                        )
                    } else {
                        deviceRecordData?.streamType = "MTS"
                        param = PlayerParam(
                            true,
                            rtspAddress,
                            device.devLoginName,
                            device.devLoginPassword,
                            isEncrypted,
                            decryptKey,
                            speed,
                            deviceId, "", 0, "", device.isTlsEnable
                        )
                    }
                } else {
                    deviceRecordData?.setPrivate(false)
                    if (isP2p) {
                        deviceRecordData?.streamType = "P2P"
                        // Non-private P2P playback passes the device login name and password.
                        param = PlayerParam(
                            true, rtspAddress, device.devLoginName,
                            device.devLoginPassword,
                            isEncrypted, decryptKey, speed
                        )

                    } else {
                        deviceRecordData?.streamType = "MTS"
                        // Non-private MTS playback passes no device login at all.
                        param = PlayerParam(true, rtspAddress, isEncrypted, decryptKey, speed)
                    }
                }
                // Tags the request with the current session context so the matching
                // PlayResultEvent passes the check in handleEvent.
                param.setContext(playDevProxy.mContext)
                // Set just before playback starts; needsRetry reads it through isPlaying when an
                // error comes back.
                playDevProxy.p2pMode = isP2p
                Logger.d(TAG, "playerparam created")
                // The by-file path starts playback asynchronously, unlike the by-time path, which
                // calls play.
                playWin.playAsync(param.toJsonString())
            } else {
                // Reached only when no address was found and the MTS branch was skipped.
                playDevProxy.onPlayFail(mErrorCode, 99)
            }
        }
    }

    /**
     * 设备录像按时间回放的runnable
     */
    private class PlayBackByTimeRunnable(
        private val playDevProxy: PlayDevProxy,
        private val deviceRecordData: DeviceRecordData?,
        playWindow: PlayWindow,
        private val token: String,
        private val deviceId: String,
        var decryptKey: String,
        private val channelId: Int,
        private val startTime: Long,
        private val endTime: Long,
        private val streamId: Int,
        private val isPlayback: Boolean,
        private val forceMts: Boolean,
        private val playToken: String?,
        private var device: Device,
    ) : RunnableRest() {

        /**
         * Weak reference for the same reason as in the other runnables.
         */
        private val window = WeakReference(playWindow)

        /**
         * Time-range version of initStreamInfo. It also sets request type, times, stream ID and
         * channel, and follows the same overwrite order for encrypt ("HSEncrypt" → "1", PBSV →
         * "2", "TCM" → "3").
         */
        private fun initStreamInfoByTime(startTimeStr: String, endTimeStr: String) {
            Logger.d(TAG, "PlayBackByTime initStreamInfo")
            // Without stream info nothing is changed, and the Device keeps its encryption flag
            // from before.
            device.streamInfo ?: return

            device.streamInfo?.apply {
                requestType = "playbackByTime"
                startTime = startTimeStr
                endTime = endTimeStr
                streamId = "" + this@PlayBackByTimeRunnable.streamId.toString()
                channelId = "" + this@PlayBackByTimeRunnable.channelId.toString()
            }

            when {
                device.ability.contains("HSEncrypt") -> {
                    device.streamInfo?.encrypt = "1"
                    device.isEncrypt = true
                }

                else -> device.isEncrypt = false
            }

            when {
                device.ability.contains("PBSV1") -> {
                    device.streamInfo?.type = "PBSV1"
                    device.streamInfo?.encrypt = "2"
                }

                device.ability.contains("PBSV2") -> {
                    device.streamInfo?.type = "PBSV1"
                    device.streamInfo?.encrypt = "2"
                }
            }

            if (device.ability.contains("TCM")) {
                device.streamInfo?.encrypt = "3"
            }
        }

        override fun run(reqTime: Long) {
            // The strings are built before the window check because they feed the report, the
            // stream info and both address lookups.
            val format = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
            val startTimeStr = format.format(Date(startTime))
            val endTimeStr = format.format(Date(endTime))
            val playWin = window.get() ?: return
            // The report identifies the recording by its time range, for example "<start>-<end>"
            // in yyyy_MM_dd_HH_mm_ss form.
            deviceRecordData?.apply {
                recordType = "time"
                recordId = "$startTimeStr-$endTimeStr"
            }
            Logger.d(TAG, "PlayBackByTime device:$device")
            device?.let { device ->
                if (device.streamInfo != null) {
                    initStreamInfoByTime(startTimeStr, endTimeStr)
                }
            } ?: run {
                if (!playToken.isNullOrEmpty() && checkPlayTokenKey()) {
                    val key = LCOpenSDK_Strore.getInstance().key
                    if (!key.isNullOrEmpty()) {
                        device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(
                            playToken,
                            deviceId,
                            key
                        )
                    }
                }

                if (device == null) {
                    val optionsPrefix =
                        if (isPlayback) "/playback/$channelId/$startTimeStr-$endTimeStr" else ""
                    device = getDeviceStatus(token, deviceId, optionsPrefix)

                    if (getBreakPoint(reqTime)) return
                    if (mErrorCode != "0") {
                        Logger.e(TAG, "PlayBackByTimeRunnable get DeviceInfo failed")
                        deviceRecordData?.apply {
                            endTime = System.currentTimeMillis().toString()
                            code = mErrorCode
                            consume =
                                (endTime.toLong() - (beginTime?.toLong() ?: 0L)).toString()
                        }
                        RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData)
                        playDevProxy.onPlayFail(mErrorCode, 99)
                        return
                    } else {
                        device.streamInfo?.apply {
                            streamId = "" + this@PlayBackByTimeRunnable.streamId.toString()
                        }
                    }
                } else {
                    initStreamInfoByTime(startTimeStr, endTimeStr)
                }
            }

            // Same encryptMode rule as the by-file runnable: 0, 1 for encrypted or Easy4ip, then 3
            // for TCM.
            var isEncrypted = 0
            deviceRecordData?.encryptMode = isEncrypted.toString()
            isEncrypted =
                if (device.isEncrypt || device.isEasy4ipDevice == true) 1 else 0
            deviceRecordData?.encryptMode = isEncrypted.toString()
            if (device.ability.contains("TCM")) {
                isEncrypted = 3
                deviceRecordData?.encryptMode = isEncrypted.toString()
            }
            playDevProxy.tcmEnabled = isEncrypted == 3
            device.isTlsEnable = playDevProxy.devicePlayParameter?.isTlsEnable() == true

            Logger.d(TAG, "PlayBackByTime forceMts:$forceMts")
            var p2pRtspAddress: String? = null
            //非强制走mts
            if (!forceMts) {
                //非easy4ip设备获取p2p地址
                if (device.isEasy4ipDevice == false) {
                    // Non-Easy4ip devices take the regular P2P lookup with channel, encryption
                    // flag, stream ID and the time range; privateOptions is 1 for PBSV1 or PBSV2
                    // devices.
                    val privateOptions =
                        if (device.ability.contains("PBSV1") || device.ability.contains("PBSV2")) 1 else 0
                    p2pRtspAddress = getP2PPlayAddress(
                        token,
                        deviceId,
                        channelId,
                        device.isEncrypt,
                        false,
                        this.streamId,
                        startTimeStr,
                        endTimeStr,
                        privateOptions,
                        device
                    )
                } else {
                    //easy4ip设备获取easy4ip p2p地址并记录是否获取成功
                    p2pRtspAddress = getEasy4ipP2PPlayAddress(
                        token, deviceId, channelId, startTimeStr, endTimeStr, device
                    )
                    // Only a successful Easy4ip lookup sets the proxy flag.
                    if (p2pRtspAddress != null) playDevProxy.easy4ipP2p = true
                }
            }

            // Checked after the P2P lookups so an abandoned request stops before any MTS work.
            if (getBreakPoint(reqTime)) return
            Logger.d(
                TAG,
                "PlayBackByTime rtspAddress00000:$p2pRtspAddress   ,platForm${device.platForm}"
            )
            //如果p2pRtspAddress是null就向服务器发请求获取mts地址
            var rtspAddress = p2pRtspAddress
            // For Easy4ip devices rtspAddress is the Easy4ip P2P address; if none was found it
            // stays null, so the check below fails and onPlayFail is called with the current error code.
            val isP2p = rtspAddress != null || device.isEasy4ipDevice
            // MTS lookup runs only for non-Easy4ip devices without a P2P address; Easy4ip devices
            // get no MTS route.
            if (rtspAddress == null && device.isEasy4ipDevice == false) {
                deviceRecordData?.setOptimize(device.streamInfo != null)
                //优化接口返回路由信息
                if (device.streamInfo != null) {
                    rtspAddress =
                        getRtspUrl(
                            device,
                            token,
                            deviceId,
                            playDevProxy.createServerParam(device.streamInfo.streamAddr),
                            "first",
                            -1
                        )
                } else {
                    //拼接回放地址，加密设备追加/encrypt
                    playDevProxy.devicePlayParameter = null
                    //根据通道和时间回放

                    var playBackPrefix = "/playback/$channelId/$startTimeStr-$endTimeStr"

                    // Suffix order matches the by-file runnable: /encrypt, then /PBSV1 for PBSV1
                    // or PBSV2, then /TCM.
                    if (device.isEncrypt) {
                        playBackPrefix += "/encrypt"
                    }

                    if (device.ability.contains("PBSV1") || device.ability.contains("PBSV2")) {
                        playBackPrefix += "/PBSV1"
                    }

                    if (device.ability.contains("TCM")) {
                        playBackPrefix += "/TCM"
                    }

                    // Returns the MTS address for the composed time-range path.
                    rtspAddress = getPlayAddress(
                        device,
                        playBackPrefix,
                        token,
                        deviceId,
                        false,
                        "first",
                        -1,
                        device.productId
                    )
                }
                if (getBreakPoint(reqTime)) return
                // Same failure reporting as the by-file runnable, including "-999" for an empty
                // address with mErrorCode "0".
                if (mErrorCode != "0" || TextUtils.isEmpty(rtspAddress)) {
                    Logger.e(TAG, "PlayBackByTimeRunnable get play address failed")
                    deviceRecordData?.apply {
                        endTime = System.currentTimeMillis().toString()
                        code = mErrorCode
                        consume =
                            (endTime.toLong() - (beginTime?.toLong() ?: 0L)).toString()
                    }

                    deviceRecordData?.apply {
                        setPrivate(device.ability.contains("PBSV1") || device.ability.contains("PBSV2"))
                        streamType = "MTS"
                    }
                    RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData)
                    playDevProxy.onPlayFail(
                        if (TextUtils.isEmpty(rtspAddress) && mErrorCode == "0") "-999" else mErrorCode,
                        99
                    )
                    return
                }
            }
            Logger.d(
                TAG,
                "PlayBackByTime rtspAddress11111:$rtspAddress   ,platForm${device.platForm}"
            )
            // For an Easy4ip device with no P2P address this is false, and the else branch reports
            // mErrorCode with source 99.
            if (rtspAddress != null) {
                //平台为2时用md5及Encrypter处理密钥
                if (device.platForm == 2) {
                    // Platform 2 key derivation, the same steps as in the by-file runnable.
                    try {
                        val md5 = MD5Utils.getMD5(decryptKey)
                        val login_key = md5!!.lowercase(Locale.getDefault())
                        val encode = Encrypter()
                        encode.initEncrypter(0)
                        val encodeBytes = ByteArray(1024)
                        val len = IntArray(1)
                        len[0] = 1024
                        val ret = encode.computeSecretKey(
                            login_key,
                            encodeBytes,
                            len
                        )
                        if (!ret) {
                            Logger.e("key", "computeSecretKey failed")
                            return
                        }
                        encode.destroyEncrypter()
                        val rightBytes = ByteArray(len[0])
                        System.arraycopy(encodeBytes, 0, rightBytes, 0, len[0])
                        decryptKey = String(rightBytes, Charsets.UTF_8)
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    }
                } else if (device.platForm == 3 || device.platForm == 4) {
                    // Platforms 3 and 4 use the same rule as the by-file runnable: device ID
                    // unless encryptMode is 1, then lowercase MD5.
                    if (device.encryptMode != 1) decryptKey = deviceId
                    else try {
                        val md5 = MD5Utils.getMD5(decryptKey)
                        decryptKey = md5!!.lowercase(Locale.getDefault())
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    }
                }
                val param: PlayerParam
                // The by-time path passes speed 0.0 in every form, so the speed value carried by
                // DevicePlayRunnable does not reach this runnable.
                if (device.ability.contains("PBSV1") || device.ability.contains("PBSV2")) {
                    deviceRecordData?.setPrivate(true)
                    if (isP2p) {
                        deviceRecordData?.streamType = "P2P"
                        param = PlayerParam(
                            true,
                            rtspAddress,
                            device.devLoginName,
                            device.devLoginPassword,
                            isEncrypted,
                            decryptKey,
                            0.0,
                            deviceId,
                            "",
                            0,
                            "",
                            device.isTlsEnable
                        )
                    } else {
                        deviceRecordData?.streamType = "MTS"
                        // Unlike the by-file runnable, private MTS playback here passes null for
                        // the device login name and password.
                        param = PlayerParam(
                            true,
                            rtspAddress,
                            null,
                            null,
                            isEncrypted,
                            decryptKey,
                            0.0,
                            deviceId,
                            "",
                            0,
                            "",
                            device.isTlsEnable
                        )
                    }
                } else {
                    deviceRecordData?.setPrivate(false)
                    if (isP2p) {
                        deviceRecordData?.streamType = "P2P"
                        param = PlayerParam(
                            true, rtspAddress, device.devLoginName,
                            device.devLoginPassword, isEncrypted, decryptKey, 0.0
                        )
                    } else {
                        deviceRecordData?.streamType = "MTS"
                        param = PlayerParam(true, rtspAddress, isEncrypted, decryptKey, 0.0)
                    }
                }
                // p2pMode is true for an Easy4ip device even when its address came from neither
                // branch here, because isP2p includes isEasy4ipDevice.
                playDevProxy.p2pMode = isP2p
                param.setContext(playDevProxy.mContext)
                Logger.d(
                    TAG,
                    "isP2p:$isP2p"
                )
                // The by-time path starts playback with the synchronous play call on the
                // runnable's thread.
                playWin.play(param.toJsonString())
            } else {
                playDevProxy.onPlayFail(mErrorCode, 99)
            }
        }
    }

    companion object {
        /**
         * Log tag shared by the proxy and its nested runnables.
         */
        private const val TAG = "PlayDevProxy"

    }
}
