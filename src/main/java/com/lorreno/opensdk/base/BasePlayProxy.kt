/*
 * Base for player proxies that pass recording, snapshot, audio, zoom and pan requests to a
 * PlayWindow held only through a weak reference. Each call first fetches the window, and if it has
 * been collected the call logs an error or returns false. The constructor installs a gesture
 * handler as the window's touch listener. Pan and zoom turn touch input into the window's
 * normalized coordinates and stop the view from moving past the scaled picture's edges.
 * createServerParam turns a stream address string into host, port and protocol for subclasses.
 */
package com.lorreno.opensdk.base

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.lorreno.common.log.Logger
import com.lorreno.common.play.PlayWindow
import com.lorreno.opensdk.api.client.ServerParam
import com.lorreno.opensdk.base.gesture.GestureTouchHandler
import com.lorreno.opensdk.data.Call
import com.lorreno.opensdk.data.InterfaceStatisticsData
import com.lorreno.opensdk.media.RunnableRest
import java.lang.ref.WeakReference

abstract class BasePlayProxy<T : PlayListener>(playWindow: PlayWindow, winID: Int) :
    PlayerController {

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    @JvmField
    protected var handler: Handler = Handler(Looper.getMainLooper())

    @JvmField
    protected var mContext: String? = null

    internal var playListener: T? = null

    /**
     * Plain string state that starts as "STOPPED"; this class never changes it.
     */
    @JvmField
    internal var playState: String = "STOPPED"



    /**
     * Time of the last pan event in milliseconds; doTranslate uses it with preX and preY to tell a
     * new drag from a continuing one.
     */
    private var mCurrentTime: Long = 0
    private var preX = 0f
    private var preY = 0f

    @JvmField
    protected var winID = 0

    /**
     * Weak so the proxy never keeps the window alive; every method reads it again and handles
     * null.
     */
    @JvmField
    protected var weakPlayWindow: WeakReference<PlayWindow>

    /**
     * Built from the constructor's winID parameter, because the winID field stays 0 until init
     * runs; init then installs it as the window's touch listener.
     */
    private val customGestureDetector = GestureTouchHandler(winID, this)


    protected fun createServerParam(streamAddrs: String): ServerParam? {
        var result: ServerParam? = null
        if (!TextUtils.isEmpty(streamAddrs)) {
            val params = streamAddrs.split(":").toTypedArray()

            val serverParam = ServerParam()

            when (params.size) {
                1 -> {
                    serverParam.setHost(params[0])
                    serverParam.setPort(80)
                    serverParam.setProtocol("http")
                    Logger.d(
                        TAG,
                        "createServerParam length == 1, parameter: $serverParam"
                    )
                    result = serverParam
                }

                2 -> {
                    if (params[0].startsWith("http")) {
                        if (params[1].startsWith("//")) {
                            // drop the "//" that follows the scheme
                            params[1] = params[1].substring(2)
                        }
                        serverParam.setHost(params[1])
                        serverParam.setProtocol(params[0])
                        //http or https
                        if (params[0].equals("http", ignoreCase = true)) {
                            serverParam.setPort(80)
                        } else if (params[0].equals("https", ignoreCase = true)) {
                            serverParam.setPort(443)
                        } else {
                            Logger.e(
                                TAG, "invalid proto type"
                            )
                            return null
                        }
                    } else {
                        serverParam.setHost(params[0])
                        serverParam.setPort(params[1].toInt())
                        serverParam.setProtocol(
                            if (streamAddrs.contains("443")) "https" else "http"
                        )
                    }

                    Logger.d(
                        TAG, "createServerParam length == 2, parameter: $serverParam"
                    )
                    result = serverParam
                }

                3 -> {
                    if (params[1].startsWith("//")) {
                        // drop the "//" that follows the scheme
                        params[1] = params[1].substring(2)
                    }
                    serverParam.setHost(params[1])
                    serverParam.setPort(params[2].toInt())
                    serverParam.setProtocol(params[0])

                    Logger.d(
                        TAG, "createServerParam length == 3, parameter: $serverParam"
                    )
                    result = serverParam
                }

                else -> Logger.e(
                    TAG,
                    "the format of streamAddrs returned by pass-server is invalid"
                )
            }
        }
        return result
    }

    /**
     * Current epoch milliseconds as text, so two calls in the same millisecond give the same
     * value.
     */
    protected fun generateContext(): String {
        return System.currentTimeMillis().toString()
    }

    abstract fun setPlayListener(listener: T?)

    override fun getScale(): Float {
        val window = weakPlayWindow.get()
        if (window == null) return 0f
        return window.scale
    }

    /**
     * Counts the call for statistics, then reports success only when the window returns 0.
     */
    override fun startRecord(recordPathWithoutExt: String, type: Int, timeOutMillis: Long): Boolean {
        InterfaceStatisticsData.getInstance().setCalls(Call("startRecord"))
        val window = weakPlayWindow.get()
        var success = false
        if (window != null) {
            success = window.startRecord(recordPathWithoutExt, type, timeOutMillis) == 0
        } else {
            Logger.e(TAG, "wrong playState-----------------")
        }
        return success
    }

    override fun stopRecord(): Boolean {
        val window = weakPlayWindow.get()
        var success = false
        if (window != null) {
            success = window.stopRecord() == 0
        } else {
            Logger.e(TAG, "PlayWindow is Recycled--------------")
        }
        return success
    }

    /**
     * Unlike the other window calls, a collected window here returns false without logging.
     */
    override fun snapShot(snapPicPathWithoutExt: String): Boolean {
        InterfaceStatisticsData.getInstance().setCalls(Call("snapShot"))
        val window = weakPlayWindow.get()
        var success = false
        if (window != null) {
            success = window.snapPic(snapPicPathWithoutExt) == 0
        }
        return success
    }

    override fun playAudio(): Boolean {
        val window = weakPlayWindow.get()
        var success = false
        if (window != null) {
            success = window.playAudio() == 0
        } else {
            Logger.e(TAG, "PlayWindow is Recycled-----------------")
        }
        return success
    }

    override fun stopAudio(): Boolean {
        val window = weakPlayWindow.get()
        var success = false
        if (window != null) {
            success = window.stopAudio() == 0
        } else {
            Logger.e(TAG, "PlayWindow is Recycled----------------")
        }
        return success
    }

    /**
     * Runs stopAudio asynchronously through RunnableRest, keyed by the window's handle plus
     * "PlayWindow"; nothing is returned and the result of stopAudio is discarded.
     */
    override fun stopAudioEx() {
        val window = weakPlayWindow.get()
        if (window != null) {
            RunnableRest.addTask(
                StopAudioTask(window),
                window.handle
                    .toString() + "PlayWindow", 1, 0
            )
        } else {
            Logger.e(TAG, "PlayWindow is Recycled----------------")
        }
    }

    /**
     * Hands the listener straight to the window, whereas setOnTouchListener below goes to the
     * gesture handler installed in init.
     */
    override fun setOnCustomTouchListener(listener: View.OnTouchListener?) {
        val window = weakPlayWindow.get()
        if (window != null) {
            window.setOnTouchListener(listener)
        }
    }

    override fun setOnTouchListener(touchListener: LCOpenSDK_TouchListener?) {
        customGestureDetector.setListener(touchListener)
    }

    override fun doScale(scaleFactor: Float) {
        val window = weakPlayWindow.get()
        if (window != null) {
            // If the zoom would bring the scale to 1 or below, the view is reset instead; for
            // example, scale 1.2 times 0.8 gives 0.96, so setIdentity runs.
            if (window.scale * scaleFactor <= 1) {
                window.setIdentity()
            } else {
                window.onEZooming(scaleFactor)
                window.onTranslateEnd()
            }
        } else {
            Logger.e(TAG, "PlayWindow is Recycled----------------")
        }
    }

    override fun doTranslate(preX: Float, preY: Float) {
        val window = weakPlayWindow.get()
        if (window != null) {
            val curTime = System.currentTimeMillis()
            // A gap of more than 300 ms since the last event starts a new drag: only the anchor
            // point is stored, and no movement is applied for this event.
            if (curTime > mCurrentTime + 300) {
                mCurrentTime = curTime
                this.preX = preX
                this.preY = preY
                return
            }

            // Pixel deltas become normalized offsets in which the surface spans 2 units, so a 100
            // px move on a 1000 px wide surface gives 0.2. Y is negated because screen y grows
            // downward.
            var diffX = (2 * (preX - this.preX)
                    / window.surfaceWidth)
            var diffY = -(2 * (preY - this.preY)
                    / window.surfaceHeight)

            //避免显示黑边
            val scale: Float = window.getScale()
            val tranX: Float = window.getTranslateX()
            val tranY: Float = window.getTranslateY()
            // Keeps tranX + diffX within ±(scale − 1), the most the zoomed picture can shift; at
            // scale 2 with tranX 0.8 and diffX 0.5 the sum 1.3 exceeds 1, so diffX becomes 0.2.
            if (Math.abs(tranX + diffX) > scale - 1) {
                if (tranX + diffX > 0) {
                    diffX = scale - 1 - tranX
                } else {
                    diffX = 1 - scale - tranX
                }
            }
            if (Math.abs(tranY + diffY) > scale - 1) {
                if (tranY + diffY > 0) {
                    diffY = scale - 1 - tranY
                } else {
                    diffY = 1 - scale - tranY
                }
            }

            window.onTranslating(diffX, diffY)
            // The anchor moves to this point so the next event applies only the new delta.
            this.preX = preX
            this.preY = preY
        } else {
            Logger.e(TAG, "PlayWindow is Recycled----------------")
        }
    }

    override fun doTranslateBegin(): Boolean {
        val window = weakPlayWindow.get()
        return if (window == null) {
            Logger.e(TAG, "PlayWindow is Recycled----------------")
            false
        } else {
            window.onTranslateBegin()
        }
    }

    override fun doTranslateEnd(): Boolean {
        val window = weakPlayWindow.get()
        return if (window == null) {
            Logger.e(TAG, "PlayWindow is Recycled----------------")
            false
        } else {
            window.onTranslateEnd()
        }
    }

    /**
     * Runs after the property initializers above, so customGestureDetector already exists when it
     * is attached to the window.
     */
    init {
        weakPlayWindow = WeakReference(playWindow)
        this.winID = winID
        playWindow.setOnTouchListener(customGestureDetector)
    }

    companion object {
        private const val TAG = "BasePlayProxy"
    }
}
