/*
 * Configures a device's Wi-Fi through the network it hosts. startConfigWifi stores the reply
 * handler, restarts a 60-second countdown and reads the gateway IP on the calling thread. A pool
 * thread then fetches device info from that gateway and sends it the target SSID and password. On
 * success it cancels the timer and posts HMC_SUCCESS with the device info. If the timer runs out
 * first, onFinish posts HMC_EXCEPTION instead. The single instance owns both the handler and the
 * timer, so a new call replaces the handler that a pending timeout will report to.
 */
package com.lorreno.opensdk.softap;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;

import com.lorreno.common.log.Logger;
import com.lorreno.common.net.BusinessException;
import com.lorreno.common.net.LCBusinessHandler;
import com.lorreno.common.net.OpenApiManager;
import com.lorreno.common.net.ThreadPool;
import com.lorreno.opensdk.data.IotDeviceInfo;
import com.lorreno.opensdk.utils.NetWorkUtil;

public class IotSoftApHelper {
    private static final String TAG = "IotSoftApHelper";
    private static final int TIMEOUT_MS = 60 * 1000;
    private Handler handler = null;
    private static IotSoftApHelper instance;
    /**
     * One-shot 60-second watchdog shared by all calls. onTick does nothing, and onFinish runs only
     * if no cancel happened first, reporting to whichever handler the latest startConfigWifi
     * stored.
     */
    private CountDownTimer timer = new CountDownTimer(TIMEOUT_MS, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Logger.i(TAG, "CountDownTimer onFinish");
            disconnect();
            if (handler != null) {
                handler.obtainMessage(LCOpenSDK_SoftAPConfig.HMC_EXCEPTION, new Exception("config network timeout")).sendToTarget();
            }
        }
    };

    public static IotSoftApHelper getInstance() {
        if (instance == null){
            instance = new IotSoftApHelper();
        }
        return instance;
    }


    public void startConfigWifi(Context mContext, String ssid, String pwd, LCBusinessHandler handle) {
        Logger.i(TAG, "startIotApConfigWifi mContext:" + mContext + ",ssid:" + ssid + ",pwd:***" + ",handle:" + handle);
        if (mContext == null) {
            return;
        }
        this.handler = handle;
        // Cancel and then start, so the 60 s window counts from this call even when an earlier
        // configuration is still pending.
        timer.cancel();
        timer.start();
        // Read once, before the worker starts; the same gateway address is used both to fetch the
        // device info and to send the network settings.
        String gatewayIp = NetWorkUtil.getGatewayIp(mContext);
        ThreadPool.submit(new Runnable() {

            @Override
            public void run() {
                // A BusinessException only prints its stack trace, so no message reaches the
                // handler until the timer ends; success and a null result stop the timer.
                try {
                    IotDeviceInfo iotDeviceInfo = OpenApiManager.getIotDeviceInfoByHotsPort(gatewayIp);
                    if (iotDeviceInfo == null) {
                        timer.cancel();
                        handle.obtainMessage(LCOpenSDK_SoftAPConfig.HMC_EXCEPTION, new Exception("数据解析失败，请重试")).sendToTarget();
                        return;
                    }

                    OpenApiManager.setIotNetworkInfo(gatewayIp, ssid, pwd, "5");

                    timer.cancel();

                    handle.obtainMessage(LCOpenSDK_SoftAPConfig.HMC_SUCCESS, iotDeviceInfo).sendToTarget();
                } catch (BusinessException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private IotSoftApHelper() {
    }

    public void disconnect() {
        Logger.i(TAG, "disconnect");
        if (timer != null) {
            timer.cancel();
        }
    }
}
