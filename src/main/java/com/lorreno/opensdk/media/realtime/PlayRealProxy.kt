/*
 * Drives live playback for one play window: playRtspReal saves the request, then queues a
 * PlayRealRunnableEx that gets device info (from a playToken or a status query), chooses
 * encryption and link type, picks a P2P or MTS address, derives the decrypt key and starts the
 * window's player. Player events arrive through Observer.update and are handled via
 * switchMainThread. Most events go straight to the listener, while results go to onPlayerResult,
 * which may queue a non-P2P retry or one of the two replay runnables. All tasks for a window share
 * one queue key, and mContext is regenerated on every start and stop, so results carrying an older
 * context are dropped. A RealPlayData report is filled in along the way and saved on success or
 * failure.
 */
package com.lorreno.opensdk.media.realtime

import android.os.Looper
import android.text.TextUtils
import com.lorreno.common.crypt.Encrypter
import com.lorreno.common.log.Logger
import com.lorreno.common.login.LoginManager
import com.lorreno.common.play.PlayWindow
import com.lorreno.common.play.PlayerParam
import com.lorreno.opensdk.base.BasePlayProxy
import com.lorreno.opensdk.base.event.ConnectInfoConfigEvent
import com.lorreno.opensdk.base.event.IvsInfoEvent
import com.lorreno.opensdk.base.event.PlayProgressEvent
import com.lorreno.opensdk.base.event.PlayResultEvent
import com.lorreno.opensdk.base.event.ReceiveDataEvent
import com.lorreno.opensdk.base.event.RecordStopEvent
import com.lorreno.opensdk.base.event.ResolutionChangeEvent
import com.lorreno.opensdk.base.event.StatusEvent
import com.lorreno.opensdk.base.event.StreamCallbackEvent
import com.lorreno.opensdk.base.event.StreamLogEvent
import com.lorreno.opensdk.data.Call
import com.lorreno.opensdk.data.InterfaceStatisticsData
import com.lorreno.opensdk.data.InternetUtil
import com.lorreno.opensdk.data.RealPlayData
import com.lorreno.opensdk.media.Device
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal
import com.lorreno.opensdk.media.LCOpenSDK_Strore
import com.lorreno.opensdk.media.LoginListener
import com.lorreno.opensdk.media.ModifyPTZControllerInfo
import com.lorreno.opensdk.media.PTZControllerInfo
import com.lorreno.opensdk.media.RunnableRest
import com.lorreno.opensdk.media.realtime.listener.LCOpenSDK_PlayRealListener
import com.lorreno.opensdk.runnable.StopPlayRunnable
import com.lorreno.opensdk.utils.LCOpenSDK_DeviceInfo_Util
import com.lorreno.opensdk.utils.MD5Utils
import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.Observable
import java.util.Observer

open class PlayRealProxy(playWindow: PlayWindow, winId: Int) : BasePlayProxy<LCOpenSDK_PlayRealListener>(playWindow, winId),
    IPlayRealProxy, Observer {
    /**
     * Copy of the last play request, kept so retries and replays can rebuild the task. Its
     * platForm is overwritten with the device's. It is set to null in the getPlayAddress fallback
     * and after RePlayLorrenoRunnable runs, which switches off every reconnect check in
     * onPlayerResult.
     */
    private var mRealParameter: RealPlayParameter? = null
    /**
     * Report record for the current attempt. Its streamAddr is also what controlMovePTZ sends, so
     * PTZ control passes null when no record exists.
     */
    private var realPlayData: RealPlayData? = null
    /**
     * Set when the P2P port fetch for an isEasy4ipDevice() device returns non-null.
     * RePlayEasy4ipRunnable refuses to replay unless it is set, and clears it after requesting a
     * netsdk handle, so each successful port fetch allows one such replay.
     */
    private var hasGetP2PPortSuccess = false
    /**
     * Registered only by RePlayEasy4ipRunnable, to turn a netsdk disconnect into failure "4".
     * onPlayFail and stopRtspReal unregister and clear it, so an ended session cannot report a
     * failure into the next one.
     */
    private var loginObserver: LoginListener.ILoginObserver? = null
    /**
     * Whether the current stream came from a P2P address; it gates the non-P2P retry in isP2PMax.
     * The worker sets it true before handing an isEasy4ipDevice() result over, and otherwise sets
     * it to isP2PAddr just before playback starts.
     */
    private var p2pTag = false
    /**
     * True when the worker settled on encrypt mode 3, which happens whenever the device ability
     * contains "TCM".
     */
    private var isTCM = false

    override fun setPlayListener(playListener: LCOpenSDK_PlayRealListener?) {
        this.playListener = playListener
    }

    override fun isP2P(): Boolean {
        return p2pTag
    }

    /**
     * True only while the stream is P2P and the result is one of the listed code/source pairs. For
     * example, code "401000" with resultSource 5 qualifies, but the same code with resultSource 0
     * does not. onPlayerResult then retries with P2P priority off.
     */
    private fun isP2PMax(code: String, resultSource: Int): Boolean {
        return  isP2P() && (resultSource == 0 && (code == "3" || code == "99") || resultSource == 5 && (code == "401000" || code == "503007"))
    }

    /**
     * Requires saved request parameters. For platForm 2, 3 or 4, only codes "3" and "99" trigger a
     * reconnect; every other code and every other platform returns false.
     */
    private fun isReplayWithLorreno(code: String): Boolean {
        if (mRealParameter != null
                && (mRealParameter!!.platForm == 2 || mRealParameter!!.platForm == 3
                        || mRealParameter!!.platForm == 4)
            // TSV MTS DTS 重连
        ) {
            return code == "3" || code == "99"
        }
        return false
    }

    /**
     * For platForm 0 or 1, every code except "4" triggers a reconnect, including "0". So the
     * worker's direct call onPlayerResult("", "0", 99) queues a replay when the platform is one of
     * these.
     */
    private fun isReplayWithEasy4ip(code: String): Boolean {
        if (mRealParameter != null
                && (mRealParameter!!.platForm == 0 || mRealParameter!!.platForm == 1)
            // 易4IP 重连
        ) {
            return code != "4"
        }
        return false
    }

    /**
     * Sets the state to LOADING. The listener is called directly when already on the main looper,
     * and otherwise the call is posted through handler.
     */
    override fun onPlayLoading() {
        playState = "LOADING"
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (playListener != null) {
                playListener!!.onPlayLoading(winID)
            }
        } else {
            handler.post {
                if (playListener != null) {
                    playListener!!.onPlayLoading(winID)
                }
            }
        }
    }

    /**
     * Unregisters any login observer before reporting, then sets STOPPED and notifies the listener
     * with the same main-looper check as onPlayLoading. Callers are the worker tasks,
     * onPlayerResult and the disconnect observer.
     */
    override fun onPlayFail(code: String?, type: Int) {
        if (loginObserver != null) {
            LoginListener.getInstance().removeObserver(loginObserver)
            loginObserver = null
        }
        playState = "STOPPED"
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (playListener != null) {
                playListener!!.onPlayFail(winID, code, type)
            }
        } else {
            handler.post {
                if (playListener != null) {
                    playListener!!.onPlayFail(
                        winID,
                        code,
                        type
                    )
                }
            }
        }
    }

    /**
     * Starts a session only while the window is still referenced. It saves the request in
     * mRealParameter, regenerates mContext, shows the renderer, opens a report record and queues a
     * PlayRealRunnableEx with P2P priority taken from RunnableRest.isSupportP2P. The task key is
     * the window handle plus "PlayWindow", the same key used by stop, replay and PTZ tasks. If the
     * window is gone, nothing happens and no callback is made.
     */
    override fun playRtspReal(paramReal: LCOpenSDK_ParamReal, interfaceName: String) {
        val playWindow = weakPlayWindow.get()
        if (playWindow != null) {
            InterfaceStatisticsData.getInstance().calls = Call(interfaceName)
            // 创建播放相关参数
            mRealParameter = RealPlayParameter()
                .setToken(paramReal.getAccessToken())
                .setDeviceID(paramReal.getDeviceID())
                .setDecryptKey(paramReal.getPsk())
                .setChannelID(paramReal.getChannelId())
                .setBateMode(paramReal.getBateMode())
                .setIsOpt(paramReal.isOpt)
                .setPlayToken(paramReal.getPlayToken())
                .setOpenAudio(paramReal.isOpenAudio())
                .setImageSize(paramReal.getImageSize())
                .setProductId(paramReal.getProductId())
                .setTlsEnable(paramReal.isTlsEnable())

            // A fresh context makes PlayResultEvents from any earlier session fail the equality
            // check in switchMainThread.
            mContext = generateContext()

            playWindow.showPlayRander()

            // ReportData
            val data = RealPlayData()
            // Start time in epoch milliseconds as a string. End time is stored the same way and
            // consume is their difference, e.g. begin "1000" and end "1450" give consume "450".
            data.beginTime = System.currentTimeMillis().toString() + ""
            data.cid = paramReal.getChannelId()
            data.did = paramReal.getDeviceID()
            data.clientNetworkType = InternetUtil.getInstance().networkType
            data.mobileVersion = InternetUtil.getInstance().mobileVersion
            realPlayData = data
            Logger.d(TAG, "playRtspReal ==== params:$mRealParameter")

            // 执行播放
            RunnableRest.addTask(
                PlayRealRunnableEx(
                    this, playWindow,
                    paramReal.getAccessToken(),
                    paramReal.getDeviceID(),
                    paramReal.getPsk(),
                    paramReal.getChannelId(),
                    paramReal.getBateMode(),
                    paramReal.isOpt,
                    RunnableRest.isSupportP2P,
                    paramReal.getPlayToken(),
                    paramReal.isOpenAudio(),
                    paramReal.getImageSize(),
                    paramReal.getProductId(),
                    paramReal.isTlsEnable()
                ),
                playWindow.handle.toString() + "PlayWindow", 1, 0)
        }
    }

    /**
     * Worker for one playback attempt. playRtspReal queues it with P2P priority from the global
     * setting, and onPlayerResult queues it with P2P priority forced off. decryptKey is a var
     * because run replaces it with a derived key for some platforms.
     */
    private class PlayRealRunnableEx(
        private val realProxy: PlayRealProxy,
        window: PlayWindow, val token: String,
        val deviceID: String, var decryptKey: String,
        val channelID: Int, val bateMode: Int,
        val isOpt: Boolean,
        val priorityP2P: Boolean,
        val playToken: String?,
        val isOpenAudio: Boolean,
        private val imageSize: Int,
        private var productId: String,
        val tlsEnable: Boolean
    ) : RunnableRest() {
        /**
         * Holds the window weakly so a queued task does not keep a closed window alive; run does
         * nothing once it has been collected.
         */
        private val weak: WeakReference<PlayWindow?>

        init {
            weak = WeakReference(window)
        }

        /**
         * Order of work: device info, encryption and link type, platform copy, P2P if prioritized,
         * otherwise the MTS fallback, a stop check after the network steps, key derivation and
         * player start. Each reported failure saves or skips the report and calls onPlayFail with
         * source 99.
         */
        override fun run(taskId: Long) {
            var mDevice: Device? = null
            var encrypt = 0
            Logger.i(
                TAG,
                "==== optimaze getStream begain time : priorityP2P:$priorityP2P"
            )
            val window = weak.get()
            if (window != null) {
                realProxy.onPlayLoading()
                var rtspAddr: String? = null
                // Check for PlayToken
                if (playToken != null && playToken.length > 0) {
                    Logger.d(TAG, "PlayTokenToObject playToken is not null")
                    // The playToken is parsed only when checkPlayTokenKey passes and the stored
                    // key is non-empty. Otherwise mDevice stays null and the status query below is
                    // used.
                    if (checkPlayTokenKey()) {
                        val key = LCOpenSDK_Strore.getInstance().key
                        if (key != null && key.length > 0) {
                            mDevice = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(
                                playToken,
                                deviceID, key
                            )
                        }
                    }
                }
                Logger.d(TAG, "PlayTokenToObject device:$mDevice")

                if (mDevice != null) {
                    // playToken解析成功，补全取流信息
                    Logger.d(TAG, "playReal routing new optimize...")
                    // A parsed playToken lacks the request details, so channel and stream are
                    // filled in as strings, e.g. channelID 1 and bateMode 0 give "1" and "0".
                    mDevice.getStreamInfo().channelId = "" + channelID
                    mDevice.getStreamInfo().requestType = "real"
                    mDevice.getStreamInfo().streamId = "" + bateMode
                    // For the stream info encrypt string, later checks override earlier ones. An
                    // ability with HSEncrypt, RTSV2 and TCM ends as "3" with type "RTSV1", while
                    // setEncrypt(true) still depends only on HSEncrypt.
                    if (mDevice.getAbility().contains("HSEncrypt")) {
                        mDevice.getStreamInfo().encrypt = "1"
                        mDevice.setEncrypt(true)
                    } else {
                        mDevice.setEncrypt(false)
                    }
                    if (mDevice.getAbility().contains("RTSV1") || mDevice.getAbility().contains("RTSV2")) {
                        mDevice.getStreamInfo().type = "RTSV1"
                        mDevice.getStreamInfo().encrypt = "2"
                    }
                    if (mDevice.getAbility().contains("TCM")) {
                        mDevice.getStreamInfo().encrypt = "3"
                    }
                } else {
                    // 未配置playToken 或 playToken解析失败 ，走getDeviceStatus接口
                    val targets = if (isOpt) "/real/$channelID/$bateMode" else ""
                    // With isOpt the query names the wanted stream, e.g. channel 1 and bateMode 0
                    // give "/real/1/0"; without it, targets is empty.
                    mDevice = getDeviceStatus(token, deviceID, targets)
                    if (getBreakPoint(taskId)) {
                        return
                    }
                    // Failure report: the end time, the base class error code and consume are
                    // stored, the record is saved, and onPlayFail receives that code with source
                    // 99.
                    if (mErrorCode != "0") {
                        // build recport
                        Logger.e(
                            TAG,
                            "playRtspReal get DeviceInfo failed "
                        )
                        if (realProxy.realPlayData != null) {
                            realProxy.realPlayData!!.setEndTime((System.currentTimeMillis()).toString() + "")
                        }
                        if (realProxy.realPlayData != null) {
                            realProxy.realPlayData!!.setCode(mErrorCode)
                        }
                        var endTime = 0L
                        var beginTime = 0L
                        run {
                            // A missing record reads as "0" here, so consume becomes 0 instead of
                            // throwing.
                            endTime = (realProxy.realPlayData?.endTime ?: "0").toLong()
                            beginTime = (realProxy.realPlayData?.beginTime ?: "0").toLong()
                        }
                        val consume = endTime - beginTime
                        if (realProxy.realPlayData != null) {
                            realProxy.realPlayData!!.setConsume(consume.toString() + "")
                        }
                        ReportDataList.getInstance().saveData(realProxy.realPlayData)
                        realProxy.onPlayFail(mErrorCode, 99)
                        return
                    }
                }

                // ReportData
                Logger.d(
                    TAG,
                    "device.ability: " + mDevice!!.getAbility()
                )
                // The request's productId and TLS flag are copied onto the device so the address
                // requests below use them.
                mDevice.setProductId(productId)
                mDevice.setTlsEnable(tlsEnable)
                if (realProxy.realPlayData != null) {
                    realProxy.realPlayData!!.setEncryptMode(0)
                }
                // encrypt starts at 0. It becomes 1 for devices flagged encrypted or for which
                // isEasy4ipDevice() is true, and a TCM ability overrides both with 3. The report's
                // encryptMode follows the same value.
                if (mDevice.isEncrypt || mDevice.isEasy4ipDevice()) {
                    if (realProxy.realPlayData != null) {
                        realProxy.realPlayData!!
                            .setEncryptMode(1)
                    }
                    encrypt = 1
                }
                if (mDevice.getAbility().contains("TCM")) {
                    if (realProxy.realPlayData != null) {
                        realProxy.realPlayData!!
                            .setEncryptMode(3)
                    }
                    encrypt = 3
                }
                realProxy.isTCM =
                    encrypt == 3
                // Default link is "first". An ability with TSVS turns it "second" unless
                // deviceCatalog is "NVR", e.g. TSVS with any other catalog gives "second" and TSVS
                // on "NVR" stays "first".
                var linkType = "first"
                if (mDevice.getAbility()
                        .contains("TSVS") && mDevice.deviceCatalog != "NVR"
                ) {
                    linkType = "second"
                }
                // Get Play Address
                Logger.d(
                    TAG,
                    "444444inkType: $linkType  $priorityP2P"
                )
                // For RTSV1/RTSV2 devices without TSVO, the link is recomputed from TSV1/TSV2
                // support alone, replacing the TSVS rule above. When TSVO is present, the earlier
                // value stays.
                if (mDevice.getAbility()
                        .contains("RTSV1")
                    || mDevice.getAbility().contains("RTSV2")
                ) {
                    //兼容主次码流都支持rtsv1和rtsv2
                    if (!mDevice.getAbility().contains("TSVO")) {
                        if (mDevice.hasOneOfAbilitys(
                                "TSV1",
                                "TSV2"
                            )
                        ) {
                            linkType = "second"
                        } else {
                            linkType = "first"
                        }
                    }
                }
                // The device platform is copied so that later calls to
                // isReplayWithLorreno/isReplayWithEasy4ip judge by the device, not by the
                // request.
                if (realProxy.mRealParameter != null) {
                    realProxy.mRealParameter!!.platForm = mDevice.platForm
                }
                // Stays false only when the MTS branch supplies the address. Every other path
                // marks the address P2P, including the path where no address was found.
                var isP2PAddr = false
                if (priorityP2P) { // 优先走P2P
                    Logger.e(TAG, "PlayRealRunnableEx p2p start")
                    // These devices never reach the player in this task. Only the P2P port is
                    // fetched (a null port leaves hasGetP2PPortSuccess untouched), p2pTag is set,
                    // and the result goes to onPlayerResult. There, a platForm of 0 or 1 makes
                    // isReplayWithEasy4ip accept code "0" and queue RePlayEasy4ipRunnable, which
                    // plays through a netsdk handle.
                    if (mDevice.isEasy4ipDevice()) {
                        // 易4IP业务「只走P2P」
                        val p2pPort = getEasy4ipP2PPlayAddress(token, deviceID, channelID, bateMode, mDevice)
                        if (p2pPort != null) {
                            realProxy.hasGetP2PPortSuccess = true
                        }
                        realProxy.p2pTag = true
                        realProxy.onPlayerResult("", "0", 99)
                        return
                    } else {
                        // rtspFlag is 1 for RTSV1/RTSV2 devices and 0 otherwise.
                        var rtspFlag: Int = 0
                        if (mDevice.getAbility()
                                .contains("RTSV1") || mDevice.getAbility()
                                .contains("RTSV2")
                        ) {
                            rtspFlag = 1
                        }
                        rtspAddr = getP2PPlayAddress(
                            token, deviceID, channelID, encrypt, bateMode,
                            rtspFlag, mDevice, linkType, imageSize
                        )
                    }
                }

                // 延迟检查，若已停止播放，则直接返回
                if (getBreakPoint(taskId)) {
                    return
                }
                // The MTS fallback below runs only when P2P produced no address and
                // isEasy4ipDevice() is false. Devices that skip it end in the final onPlayFail.
                Logger.d(
                    TAG,
                    "rtspAddress: " + rtspAddr + ",isEasy4ipDevice:" + mDevice.isEasy4ipDevice()
                )
                // 未开启P2P或获取P2P地址失败时，则尝试走MTS
                if (rtspAddr == null && !mDevice.isEasy4ipDevice()) {
                    // 优先使用设备信息中的流地址
                    if (mDevice.getStreamInfo() != null) {
                        // optimize true records that the address came from the device status
                        // stream info rather than from getPlayAddress.
                        if (realProxy.realPlayData != null) {
                            realProxy.realPlayData!!.setOptimize(true)
                        }
                        Logger.d(
                            TAG,
                            "streamInfo = " + mDevice.getStreamInfo().toString()
                        )
                        Logger.d(
                            TAG,
                            "getDeviceStatus, streamAddrs: " + mDevice.getStreamInfo().streamAddr + ", platform: "
                                    + mDevice.platForm + ", channelId: " + mDevice.getStreamInfo().channelId
                        )
                        // The stream address from the device status goes through the base class
                        // createServerParam before the URL is built for the chosen link and image
                        // size.
                        rtspAddr = getRtspUrl(
                            mDevice, token, deviceID,
                            realProxy.createServerParam(
                                mDevice.getStreamInfo().streamAddr
                            ), linkType, imageSize
                        )
                    } else {
                        // 其次通过getPlayAddress获取
                        if (realProxy.realPlayData != null) {
                            realProxy.realPlayData!!.setOptimize(false)
                        }
                        // Clearing the request here means the P2P retry, isReplayWithLorreno and
                        // isReplayWithEasy4ip all stay off later, so any later failure of this
                        // session goes straight to onPlayFail.
                        realProxy.mRealParameter = null
                        // Suffixes are added in a fixed order, e.g. channel 1, bateMode 0,
                        // encrypted, RTSV1 and TCM give
                        // "/real/1/0/encrypt/RTSV1/TCM/assistStream".
                        var rtspEn = "/real/$channelID/$bateMode"
                        if (mDevice.isEncrypt()) {
                            rtspEn = "$rtspEn/encrypt"
                        }
                        if (mDevice.getAbility().contains(
                                "RTSV1"
                            ) || mDevice.getAbility()
                                .contains("RTSV2")
                        ) {
                            rtspEn = "$rtspEn/RTSV1"
                        }
                        if (mDevice.getAbility()
                                .contains("TCM")
                        ) {
                            rtspEn = "$rtspEn/TCM"
                        }
                        rtspEn = "$rtspEn/assistStream"
                        rtspAddr = getPlayAddress(
                            mDevice, rtspEn, token, deviceID,
                            false, linkType, imageSize, mDevice.getProductId()
                        )
                    }
                    Logger.e(TAG, "PlayRealRunnableEx MTS end:$rtspAddr")
                    // 延迟检查，若已停止播放，则直接返回
                    if (getBreakPoint(taskId)) {
                        return
                    }
                    // The failure report also records streamType "MTS" and a private flag that is
                    // true for RTSV1/RTSV2 abilities.
                    if (mErrorCode != "0" || TextUtils.isEmpty(rtspAddr)) {
                        Logger.e(
                            TAG,
                            "playRtspReal get play address failed"
                        )

                        // Report Data
                        if (realProxy.realPlayData != null) {
                            realProxy.realPlayData!!.setEndTime((System.currentTimeMillis()).toString() + "")
                        }
                        if (realProxy.realPlayData != null) {
                            realProxy.realPlayData!!.setCode(mErrorCode)
                        }
                        val endTime =
                            realProxy.realPlayData?.endTime ?: "0"
                        val consume =
                            endTime.toLong() - (realProxy.realPlayData?.beginTime ?: "0")
                                .toLong()
                        if (realProxy.realPlayData != null) {
                            realProxy.realPlayData!!.setConsume(consume.toString() + "")
                        }
                        if (realProxy.realPlayData != null) {
                            realProxy.realPlayData!!.streamType = "MTS"
                        }
                        if (realProxy.realPlayData != null) {
                            realProxy.realPlayData!!.setPrivate(
                                mDevice.getAbility()
                                    .contains("RTSV1") || mDevice.getAbility()
                                    .contains("RTSV2")
                            )
                        }
                        ReportDataList.getInstance().saveData(realProxy.realPlayData)
                        // An empty address with error code "0" is still a failure, so it is
                        // reported as "-999" instead of "0".
                        realProxy.onPlayFail(
                            if (TextUtils.isEmpty(rtspAddr) && mErrorCode == "0") "-999" else mErrorCode,
                            99
                        )
                        return
                    } // built play address
                    isP2PAddr = false
                } else {
                    isP2PAddr = true
                }
                Logger.d(
                    TAG,
                    "rtspAddress: " + rtspAddr + ",device.platForm:" + mDevice.platForm
                )
                // Start Player
                if (rtspAddr != null) { // 启动SDK播放
                    // For platForm 2, the key becomes the output of computeSecretKey on the
                    // lowercased MD5 of the given key. Only the first secretKeyLen[0] bytes of the
                    // 1024-byte buffer are used. If computeSecretKey returns false, the task
                    // returns before playback.
                    if (mDevice.platForm == 2) {
                        try {
                            val md5 = MD5Utils.getMD5(decryptKey)
                            val md5Str = md5.lowercase(Locale.getDefault())
                            val encrypter = Encrypter()
                            encrypter.initEncrypter(0)
                            // secretKeyLen passes the buffer capacity in, and element 0 receives
                            // the produced length back.
                            val secretKey = ByteArray(1024)
                            val secretKeyLen = intArrayOf(1024)
                            val result = encrypter.computeSecretKey(md5Str, secretKey, secretKeyLen)
                            if (!result) {
                                Logger.e(
                                    TAG,
                                    "computeSecretKey failed"
                                )
                                return
                            }
                            encrypter.destroyEncrypter()
                            val secretKeyString = ByteArray(secretKeyLen[0])
                            System.arraycopy(secretKey, 0, secretKeyString, 0, secretKeyLen[0])
                            decryptKey = String(secretKeyString)
                        } catch (e: NoSuchAlgorithmException) {
                            e.printStackTrace()
                        }
                    } else if (mDevice.platForm == 3 || mDevice.platForm == 4) {
                        // For platForm 3 and 4, the device ID is the key unless the device
                        // encryption mode is 1; with mode 1, the key is the lowercased MD5 string
                        // of the given key. Other platforms keep the key as given.
                        if (mDevice.getEncryptMode() != 1) {
                            decryptKey = deviceID
                        } else {
                            try {
                                val md5 = MD5Utils.getMD5(decryptKey)
                                decryptKey = md5.lowercase(Locale.getDefault())
                            } catch (e: NoSuchAlgorithmException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // There are four parameter forms. Non-RTSV with P2P includes the device login
                    // name and password, non-RTSV with MTS omits them, and RTSV with a "second" or
                    // "first" link also passes deviceID, TLS and a link-specific pair. The
                    // report's streamType and private flag are set alongside.
                    val playerparam: PlayerParam
                    if (!mDevice.getAbility()
                            .contains("RTSV1") && !mDevice.getAbility()
                            .contains("RTSV2")
                    ) {
                        if (realProxy.realPlayData != null) {
                            realProxy.realPlayData!!.setPrivate(false)
                        }
                        if (isP2PAddr) {
                            if (realProxy.realPlayData != null) {
                                realProxy.realPlayData!!.streamType = "P2P"
                            }
                            playerparam = PlayerParam(
                                false, rtspAddr,
                                mDevice.getDevLoginName(),
                                mDevice.getDevLoginPassword(),
                                encrypt,
                                decryptKey,
                                0.0
                            )
                        } else {
                            if (realProxy.realPlayData != null) {
                                realProxy.realPlayData!!.streamType = "MTS"
                            }
                            playerparam = PlayerParam(
                                false, rtspAddr,
                                encrypt,
                                decryptKey,
                                0.0
                            )
                        }
                    } else {
                        if (realProxy.realPlayData != null) {
                            realProxy.realPlayData!!.setPrivate(true)
                        }
                        if (linkType == "second") {
                            if (isP2PAddr) {
                                if (realProxy.realPlayData != null) {
                                    realProxy.realPlayData!!.streamType = "P2P"
                                }
                            } else {
                                if (realProxy.realPlayData != null) {
                                    realProxy.realPlayData!!.streamType = "MTS"
                                }
                            }
                            // A second link passes 1 and "<deviceID>+<channelID>", e.g. "D1+2" for
                            // device "D1" channel 2. The first link below passes 0 and "".
                            playerparam = PlayerParam(
                                false, rtspAddr,
                                mDevice.getDevLoginName(),
                                mDevice.getDevLoginPassword(),
                                encrypt,
                                decryptKey,
                                0.0,
                                deviceID, "", 1, deviceID + "+" + channelID, tlsEnable
                            )
                        } else {
                            if (isP2PAddr) {
                                if (realProxy.realPlayData != null) {
                                    realProxy.realPlayData!!.streamType = "P2P"
                                }
                            } else {
                                if (realProxy.realPlayData != null) {
                                    realProxy.realPlayData!!.streamType = "MTS"
                                }
                            }
                            playerparam = PlayerParam(
                                false, rtspAddr,
                                mDevice.getDevLoginName(),
                                mDevice.getDevLoginPassword(),
                                encrypt,
                                decryptKey,
                                0.0,
                                deviceID, "", 0, "", tlsEnable
                            )
                        }
                    }
                    // p2pTag is fixed here, so later results from this stream are judged by
                    // isP2PMax against the address type actually used.
                    realProxy.p2pTag = isP2PAddr
                    if (realProxy.realPlayData != null) {
                        realProxy.realPlayData!!
                            .setStreamAddr(mDevice.getStreamInfo()?.streamAddr)
                    }
                    // The session context is attached so PlayResultEvents from this player pass
                    // the context check in switchMainThread.
                    playerparam.setContext(realProxy.mContext)

                    Logger.d(
                        TAG,
                        "streamType:" + realProxy.realPlayData?.getStreamType()
                    )
                    // Playback starts asynchronously, and its outcome arrives later as events
                    // through update.
                    window.playAsync(playerparam.toJsonString())
                    if (isOpenAudio) {
                        window.playAudio()
                    }
                } else {
                    // Reached when no address was found and the MTS fallback was skipped, e.g. an
                    // isEasy4ipDevice() device queued with P2P priority off.
                    realProxy.onPlayFail(mErrorCode, 99)
                }
            }
        }
    }

    /**
     * Sets STOPPED and regenerates mContext immediately, so results from the stopping session are
     * ignored. It then drops the login observer and queues StopPlayRunnable under the window's
     * task key. With fastClean the renderer stays visible.
     */
    override fun stopRtspReal(fastClean: Boolean) {
        val playWindow = weakPlayWindow.get()
        if (playWindow != null) {
            playState = "STOPPED"
            mContext = generateContext()

            if (loginObserver != null) {
                LoginListener.getInstance().removeObserver(loginObserver)
                loginObserver = null
            }
            RunnableRest.addTask(
                StopPlayRunnable(playWindow, fastClean),
                playWindow.handle.toString() + "PlayWindow", 2, 0
            )
            if (!fastClean) {
                playWindow.hidePlayRander()
            }
        }
    }

    /**
     * Entry point for player events from the Observable. Each event is handled by
     * switchMainThread, directly when on the main looper and posted through handler otherwise.
     */
    override fun update(o: Observable, arg: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            switchMainThread(arg)
        } else {
            handler.post { switchMainThread(arg) }
        }
    }

    /**
     * Saves a success report with code "Success" and the elapsed time since beginTime; it is
     * called for each StatusEvent.
     */
    private fun onPlayerResultSuccessForReport() {
        Logger.d(TAG, "========>onPlayerResultSuccessForReport")
        if (realPlayData != null) {
            realPlayData!!.setEndTime(System.currentTimeMillis().toString())
            realPlayData!!.setCode("Success")
            val consume = realPlayData!!.endTime.toLong() - realPlayData!!.beginTime.toLong()
            realPlayData!!.setConsume(consume.toString())
            RunnableRest.ReportDataList.getInstance().saveData(realPlayData)
        }
    }

    /**
     * Nothing is forwarded when no listener is set. PlayResultEvents reach onPlayerResult only
     * when their context equals the current mContext; the other events go straight to the listener
     * with winID.
     */
    private fun switchMainThread(arg: Any) {
        if (playListener == null) {
            return
        }
        if (arg is PlayResultEvent) {
            if (arg.context == mContext) onPlayerResult(arg.context, arg.code, arg.resultSource)
        } else if (arg is ResolutionChangeEvent) {
            playListener!!.onResolutionChanged(winID, arg.getWidth(), arg.getHeight())
        } else if (arg is StatusEvent) {
            // A StatusEvent counts as playback begun: the state becomes PLAYING and the success
            // report is saved before onPlayBegin.
            playState = "PLAYING"

            // ReportData
            onPlayerResultSuccessForReport()
            playListener!!.onPlayBegin(winID, arg.value)
        } else if (arg is RecordStopEvent) {
            playListener!!.onRecordStop(winID, arg.context, arg.error)
        } else if (arg is ReceiveDataEvent) {
            playListener!!.onReceiveData(winID, arg.data, arg.length)
        } else if (arg is StreamCallbackEvent) {
            playListener!!.onStreamCallback(winID, arg.type, arg.data, arg.size)
        } else if (arg is IvsInfoEvent) {
            // Parses PTZ limits from text containing "PtzLimitStatus" and a bracketed pair
            // "[vertical, horizontal]". For "PtzLimitStatus[1, -1]", removing spaces gives
            // ["1","-1"], so vertical 1 sends onIVSInfo 2 and horizontal -1 sends 0. Vertical -1
            // would send 3 and horizontal 1 would send 1. Other values, or a pair that does not
            // have exactly two entries, send nothing.
            val value = arg.info
            if (value != null) {
                try {
                    if (value.contains("PtzLimitStatus")) {
                        val ptzLimitsInfo = value.substring(
                            value.indexOf("[") + 1,
                            value.indexOf("]")
                        )
                        val ptzLimits =
                            ptzLimitsInfo.replace(" ", "").split(",").toTypedArray()
                        if (ptzLimits.size == 2) {
                            val ptzLimitsVertical = ptzLimits[0]
                            val ptzLimitsHorizontal = ptzLimits[1]
                            if (ptzLimitsVertical == "1"
                                || ptzLimitsVertical == "-1"
                            ) {
                                if (ptzLimitsVertical == "1") {
                                    playListener!!.onIVSInfo(
                                        winID,
                                        2
                                    )
                                } else {
                                    playListener!!.onIVSInfo(
                                        winID,
                                        3
                                    )
                                }
                            }
                            if (ptzLimitsHorizontal == "1"
                                || ptzLimitsHorizontal == "-1"
                            ) {
                                if (ptzLimitsHorizontal == "1") {
                                    playListener!!.onIVSInfo(
                                        winID,
                                        1
                                    )
                                } else {
                                    playListener!!.onIVSInfo(
                                        winID,
                                        0
                                    )
                                }
                            }
                        }
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                } catch (e: ArrayIndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }
        } else if (arg is PlayProgressEvent) {
            playListener!!.onProgressStatus(winID, arg.progress, arg.status)
        } else if (arg is StreamLogEvent) {
            playListener!!.onStreamLogInfo(winID, arg.message, arg.context)
        } else if (arg is ConnectInfoConfigEvent) {
            playListener!!.onConnectInfoConfig(winID, arg.context, arg.requestId, arg.ip, arg.localPort, arg.remotePort)
        }
    }

    /**
     * PTZ控制
     */
    fun controlMovePTZ(ptzControllerInfo: PTZControllerInfo) {
        // Queues the PTZ action on the window's task queue, passing the report record's stream
        // address, or null when there is no record.
        val playWindow = weakPlayWindow.get()
        if (playWindow != null) {
            RunnableRest.addTask(object : RunnableRest() {
                override fun run(taskId: Long) {
                    val modifyPTZControllerInfo = ModifyPTZControllerInfo()
                    modifyPTZControllerInfo.actionPTZControl(
                        if (realPlayData != null) realPlayData!!.streamAddr else null,
                        ptzControllerInfo
                    )
                }
            }, playWindow.handle.toString() + "PlayWindow", 1, 0)
        }
    }

    /**
     * Decides what a player result means. In P2P mode with a qualifying code it retries without
     * P2P; otherwise a platform-based reconnect may be queued; otherwise the code is filtered by
     * source and possibly reported. Example: source 0, code "3", p2pTag false and platForm 2 stops
     * playback and queues RePlayLorrenoRunnable.
     */
    private fun onPlayerResult(context: String, code: String, resultSource: Int){
        Logger.d(TAG, "onPlayerResult code:$code  resultSource:$resultSource")
        val playWindow = weakPlayWindow.get()
        if (playWindow != null) {
            // The retry reuses the saved request with priorityP2P false, so the new task skips P2P
            // and goes to the MTS fallback.
            if (isP2PMax(code, resultSource) && mRealParameter != null) {
                // P2P切换
                RunnableRest.addTask(
                    PlayRealRunnableEx(
                        this,
                        playWindow, mRealParameter!!.getToken(),
                        mRealParameter!!.getDeviceID(), mRealParameter!!.getDecryptKey(),
                        mRealParameter!!.getChannelID(), mRealParameter!!.getBateMode(),
                        mRealParameter!!.getIsOpt(), false, mRealParameter!!.getPlayToken(),
                        mRealParameter!!.isOpenAudio(), mRealParameter!!.imageSize,
                        mRealParameter!!.getProductId(), mRealParameter!!.isTlsEnable()
                    ),
                    playWindow.handle.toString() + "PlayWindow", 1, 0
                )
            } else {
                if (isReplayWithLorreno(code)) {
                    // 释放播放器资源重新走取流流程
                    stopRtspReal(false)
                    // stopRtspReal(false) hid the renderer and regenerated mContext, so the
                    // renderer is shown again before the replay task is queued.
                    playWindow.showPlayRander()
                    RunnableRest.addTask(
                        RePlayLorrenoRunnable(this, playWindow),
                        playWindow.handle.toString() + "PlayWindow", 1, 0
                    )
                } else if (isReplayWithEasy4ip(code)) {
                    // 重新走取流流程
                    playWindow.showPlayRander()
                    RunnableRest.addTask(
                        RePlayEasy4ipRunnable(this, playWindow),
                        playWindow.handle.toString() + "PlayWindow", 1, 0
                    )
                } else {
                    // For source 0 and 5, codes outside their lists are ignored. Source 3 reports
                    // the device's login error number instead of the code, source 99 reports the
                    // code as is, and any other source is ignored. E.g. source 0 with code "5" is
                    // dropped, while code "7" is reported.
                    var errorCode = code
                    if (resultSource == 0) {
                        if (code !in listOf("-1", "99", "0", "1", "3", "7", "12", "101")) {
                            return
                        }
                    } else if (resultSource == 3) {
                        errorCode = LoginManager.getInstance().getErrNo(mRealParameter?.deviceID ?: "").toString()
                    } else if (resultSource == 5) {
                        if (code !in listOf(
                                "-1", "400000", "401000", "403000", "404000", "408000", "500000",
                                "503000", "503001", "503006", "503007", "504000", "1000000", "1000005"
                            )
                        ) {
                            return
                        }
                    } else if (resultSource != 99) {
                        return
                    }
                    onPlayFail(errorCode, resultSource)
                }
            }
        }
    }

    /**
     * Reconnect task for platForm 2, 3 or 4. It re-queries device status, requests a fresh address
     * on the "first" link and starts the player with the device ID as key. It then clears
     * mRealParameter, so a further failure is reported instead of reconnecting again.
     */
    private class RePlayLorrenoRunnable(private val realProxy: PlayRealProxy, window: PlayWindow) : RunnableRest() {
        private val weak: WeakReference<PlayWindow?> = WeakReference(window)
        override fun run(taskId: Long) {
            val window: PlayWindow? = weak.get()
            if (window != null) {
                // The parameters may already be cleared, for example by the getPlayAddress
                // fallback in PlayRealRunnableEx; in that case the failure is reported at once.
                if (realProxy.mRealParameter == null) { // 取流参数丢失
                    realProxy.onPlayFail(mErrorCode, 99)
                    return
                }
                // The status query here always uses empty targets, unlike the worker's optional
                // stream target.
                val device = getDeviceStatus(
                    realProxy.mRealParameter!!.token,
                    realProxy.mRealParameter!!.deviceID, ""
                )
                if (getBreakPoint(taskId)) {
                    return
                }
                val isSucc = (mErrorCode == "0")
                if (!isSucc) { // 获取设备能力集失败
                    realProxy.onPlayFail(mErrorCode, 99)
                    return
                }
                var rtspAddr: String?
                run {
                    // Get Play Address
                    var rtspEn = "/real/" + realProxy.mRealParameter!!.channelID + "/" + realProxy.mRealParameter!!.bateMode
                    if (device.isEncrypt()) {
                        rtspEn = "$rtspEn/encrypt"
                    }
                    if (device.getAbility().contains("RTSV1") || device.getAbility()
                            .contains("RTSV2")
                    ) {
                        rtspEn = "$rtspEn/RTSV1"
                    }
                    if (device.getAbility().contains("TCM")) {
                        rtspEn = "$rtspEn/TCM"
                    }
                    device.setTlsEnable(realProxy.mRealParameter != null && realProxy.mRealParameter!!.isTlsEnable)
                    // Unlike the worker's fallback, the path has no "/assistStream" suffix, the
                    // link type is always "first" and the image size is -1.
                    rtspAddr = getPlayAddress(
                        device, rtspEn,
                        realProxy.mRealParameter!!.token,
                        realProxy.mRealParameter!!.deviceID,
                        false,
                        "first",
                        -1, device.getProductId()
                    )
                }


                // 延迟检查，若已停止播放，则直接返回
                if (getBreakPoint(taskId)) {
                    return
                }
                if (rtspAddr != null) { // 启动SDK播放
                    // encrypt is 1 for devices flagged encrypted and 3 for a TCM ability, matching
                    // the worker's rule except that isEasy4ipDevice() is not considered.
                    val keyCrypto = if (device.isEncrypt()) 1 else 0
                    var encrypt = keyCrypto
                    if (device.getAbility().contains("TCM")) {
                        encrypt = 3
                    }
                    val playerparam: PlayerParam
                    // PBSV1 and PBSV2 also select the extended form here; in both forms the device
                    // ID is the decrypt key.
                    if (device.getAbility().contains("PBSV1")
                        || device.getAbility().contains("RTSV1")
                        || device.getAbility().contains("PBSV2")
                        || device.getAbility().contains("RTSV2")
                    ) {
                        playerparam = PlayerParam(
                            false, rtspAddr, "", "",
                            encrypt,
                            realProxy.mRealParameter!!.deviceID, 0.0,
                            realProxy.mRealParameter!!.deviceID, "", 0, "", realProxy.mRealParameter!!.isTlsEnable
                        )
                    } else {
                        playerparam = PlayerParam(
                            false, rtspAddr, encrypt, realProxy.mRealParameter!!.deviceID,
                            0.0
                        )
                    }
                    playerparam.setContext(realProxy.mContext)
                    if (realProxy.realPlayData != null) {
                        realProxy.realPlayData!!.setStreamAddr(device.getStreamInfo()?.streamAddr)
                    }
                    Logger.d(
                        TAG,
                        "RePlayLorrenoRunnable  " + playerparam.toJsonString()
                    )
                    // Starts with the synchronous play call rather than playAsync.
                    window.play(playerparam.toJsonString())
                } else {
                    realProxy.onPlayFail(mErrorCode, 99)
                }
                realProxy.mRealParameter = null
            }
        }
    }

    /**
     * Replays an isEasy4ipDevice() stream through a netsdk handle. It requires saved parameters
     * and a prior successful P2P port fetch, then rechecks device status, gets a handle, plays
     * channel and bateMode on it, and watches the device login for disconnects. Missing
     * preconditions and a failed play report "4", a status error reports that error code, and a
     * zero handle reports "3".
     */
    private class RePlayEasy4ipRunnable(private val realProxy: PlayRealProxy, window: PlayWindow) : RunnableRest() {
        private val weak: WeakReference<PlayWindow?> = WeakReference(window)
        override fun run(taskId: Long) {
            val window: PlayWindow? = weak.get()
            if (window != null) {
                if (realProxy.mRealParameter == null) {
                    Logger.e(
                        TAG,
                        " RePlayEasy4ipRunnable, Replay failed:[The videoParameter is null]"
                    )

                    realProxy.onPlayFail("4", 99)
                    return
                }
                if (!realProxy.hasGetP2PPortSuccess) {
                    Logger.e(
                        TAG,
                        " RePlayEasy4ipRunnable, Replay failed:[Get p2p Port failed]"
                    )
                    realProxy.onPlayFail("4", 99)
                    return
                }
                // Only the error code of this status query is used; the device object is
                // discarded.
                getDeviceStatus(
                    realProxy.mRealParameter!!.token,
                    realProxy.mRealParameter!!.deviceID, ""
                )
                if (getBreakPoint(taskId)) {
                    return
                }
                if (mErrorCode != "0") {
                    realProxy.onPlayFail(mErrorCode, 99)
                    return
                }

                // 获取netSDK句柄
                val handle = getNetsdk(
                    realProxy.mRealParameter!!.token,
                    realProxy.mRealParameter!!.deviceID, 0
                )
                // Cleared before the handle is checked, so whatever the outcome, the next replay
                // needs a new port fetch.
                realProxy.hasGetP2PPortSuccess = false
                if (handle != 0L) { // 启动SDK播放
                    val playerparam = PlayerParam(
                        realProxy.mRealParameter!!.channelID,
                        realProxy.mRealParameter!!.bateMode, handle
                    )
                    playerparam.setContext(realProxy.mContext)
                    val result = window.play(playerparam.toJsonString())
                    if (result != 0) {
                        Logger.e(
                            TAG,
                            "RePlayEasy4ipRunnable, real rePlay failed"
                        )
                        realProxy.onPlayFail("4", 99)
                    }
                    // The observer turns a netsdk disconnect for this device into onPlayFail("4"),
                    // and onPlayFail itself unregisters it.
                    realProxy.loginObserver = object : LoginListener.ILoginObserver {
                        override fun onLoginResult(errNo: Int, deviceSn: String, result: Int) { // NOP
                        }

                        override fun onNetSDKDisconnect(deviceSn: String) {
                            realProxy.onPlayFail("4", 99)
                        }
                    }
                    LoginListener.getInstance().addObserver(
                        realProxy.loginObserver,
                        realProxy.mRealParameter!!.deviceID
                    )
                } else {
                    realProxy.onPlayFail("3", 99)
                }
            }
        }
    }

    companion object {
        private const val TAG = "PlayRealProxy"
    }
}
