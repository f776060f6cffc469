/*
 * Looks for devices on the local network and reports each one found to a listener, stopping early
 * when a device with the wanted serial number shows up. startSearchDevices records the target
 * serial and listener, then starts two threads. The first runs its own Looper, restarts the SDK's
 * StartSearchDevicesEx search every 3000 ms, and ends on timeout. The second keeps asking the
 * gateway IP through SearchDevicesByIPs. Both SDK callbacks turn IPv4 records into DeviceInitInfo,
 * and a serial match sets found. The volatile found and timedOut flags, searchHandle and handler
 * are shared across these threads, and quitSearch tears down the SDK handle and the Looper.
 */
package com.lorreno.opensdk.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.CB_fSearchDevicesCBEx;
import com.company.NetSDK.DEVICE_IP_SEARCH_INFO;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.DEVICE_NET_INFO_EX2;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_STARTSERACH_DEVICE;
import com.company.NetSDK.NET_OUT_STARTSERACH_DEVICE;
import com.lorreno.common.log.Logger;
import com.lorreno.opensdk.media.DeviceInitInfo;
import com.lorreno.opensdk.utils.NetWorkUtil;

public class LCOpenSDK_SearchDevices {

    private static final String TAG = "LCOpenSDK_SearchDevices";

    /**
     * Replaced on every startSearchDevices call; an empty or null deviceId means every IPv4 device
     * found is reported and found is never set.
     */
    private ISearchDeviceListener listener;
    private String gatewayIp;
    private String deviceId;

    /**
     * Created on the search thread inside runSearchLoop, so it stays null until that thread runs;
     * a stop issued before then only sets timedOut.
     */
    private Handler handler;
    /**
     * Volatile because the SDK callbacks, the handler thread, the IP thread and the caller all
     * read or write these flags.
     */
    private volatile boolean found = false;
    private volatile boolean timedOut = false;


    /**
     * Each tick ends the previous SDK search before starting a new one, then runs again 3000 ms
     * later; once a callback has set found, the next tick quits instead, so a match is acted on
     * within one interval.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (found) {
                quitSearch("configWifi success");
                return;
            }
            Logger.d(TAG, "-------------handler---" + searchHandle);
            if (searchHandle != 0) {
                handler.removeCallbacks(searchRunnable);
                Logger.d(TAG, "--------StopSearchDevices");
                if (!INetSDK.StopSearchDevices(searchHandle)) {
                    // Masking with 0x7fffffff clears the sign bit, so the logged error code is
                    // never negative.
                    Logger.e(TAG, "StopSearchDevices failed,error:" + (INetSDK.GetLastError() & 0x7fffffff));
                }
            }

            // The Ex callback is attached before every start, so each restarted search reports
            // through searchCallbackEx.
            inParam.cbSearchDevices = searchCallbackEx;
            Logger.d(TAG, "--------INetSDK.StartSearchDevicesEx");
            searchHandle = INetSDK.StartSearchDevicesEx(inParam, outParam);
            if (searchHandle == 0) {
                Logger.e(TAG, "StartSearchDevices failed,error:" + (INetSDK.GetLastError() & 0x7fffffff));
            }
            // Rescheduled even when the start failed, so a failed start is simply retried on the
            // next tick.
            handler.postDelayed(this, 3000);
        }
    };


    public static LCOpenSDK_SearchDevices instance;

    /**
     * Lazily creates one shared instance under a class lock; later calls return the same object,
     * so its fields carry over between searches.
     */
    public static LCOpenSDK_SearchDevices getInstance() {
        if (instance == null) {
            synchronized (LCOpenSDK_SearchDevices.class) {
                if (instance == null) {
                    instance = new LCOpenSDK_SearchDevices();
                }
            }
        }
        return instance;
    }

    //初始化设备搜索；
    private long searchHandle;
    /**
     * These two request objects are reused for every restart in searchRunnable rather than
     * rebuilt.
     */
    NET_IN_STARTSERACH_DEVICE inParam = new NET_IN_STARTSERACH_DEVICE();
    NET_OUT_STARTSERACH_DEVICE outParam = new NET_OUT_STARTSERACH_DEVICE();

    /**
     * timeout is in milliseconds because it goes straight to postDelayed. Both flags are reset
     * before the threads start so that flags left over from an earlier search do not end the new
     * loops at once. gatewayIp must be read first because searchByIps uses it.
     */
    public void startSearchDevices(Context appContext, String sn, int timeout, ISearchDeviceListener listener) {
        Logger.d(TAG, "deviceId: " + sn + ", timeout: " + timeout);
        gatewayIp = NetWorkUtil.getGatewayIp(appContext);

        Logger.d(TAG, "gatewayIp: " + gatewayIp);
        this.listener = listener;
        this.deviceId = sn;
        found = false;
        timedOut = false;
        new Thread(() -> runSearchLoop(sn, timeout)).start();
        startIpSearchThread();
    }

    private void runSearchLoop(String sn, int timeout) {

        // An empty serial is only logged; the search still runs and then reports every device.
        if (TextUtils.isEmpty(sn)) {
            Logger.e(TAG, "searchDeviceInitInfo deviceId is empty");
        }
        // Looper.prepare gives this worker thread a message queue, so the Handler created next
        // posts to this thread. Looper.loop then blocks until quitSearch quits the looper.
        Looper.prepare();

        handler = new Handler();
        handler.post(searchRunnable);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Setting timedOut also ends the gateway polling loop once its current call and
                // sleep finish.
                timedOut = true;
                quitSearch("configWifi Time out");
            }
        }, timeout);
        Looper.loop();
    }


    // 结束设备搜索
    public void stopSearchDevices() {
        // Set first so the IP thread stops after its current round; removing searchRunnable keeps
        // it from restarting a search while quitSearch runs.
        timedOut = true;
        if (handler != null) {
            handler.removeCallbacks(searchRunnable);
            Logger.i(TAG, "stopSearchDevices>>removeCallbacks");
        }
        quitSearch("user stopSearchDevice");
    }

    /**
     * May run on the handler thread or on the caller's thread. Zeroing searchHandle makes a second
     * call skip the SDK stop. removeCallbacksAndMessages(null) drops both the periodic search and
     * the pending timeout, and quitting the looper lets Looper.loop return so the search thread
     * ends.
     */
    private void quitSearch(String str) {
        if (searchHandle != 0) {
            if (!INetSDK.StopSearchDevices(searchHandle)) {
                Logger.e(TAG, "StopSearchDevices failed,error:" + (INetSDK.GetLastError() & 0x7fffffff));
            }
            searchHandle = 0;
            Logger.d(TAG, "--------StopSearchDevices   quit  "+str);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }
    }


    /**
     * 搜索设备回调
     */
    CB_fSearchDevicesCBEx searchCallbackEx = new CB_fSearchDevicesCBEx() {
        // The SDK calls this for each device the StartSearchDevicesEx search finds; only records
        // with iIPVersion 4 are converted and reported.
        @Override
        public void invoke(long lSearchHandle, DEVICE_NET_INFO_EX2 pDeviceNetInfoEx2) {
            DEVICE_NET_INFO_EX stuDevInfo = pDeviceNetInfoEx2.stuDevInfo;
            if (null != stuDevInfo) {
                DeviceInitInfo deviceInitInfo = new DeviceInitInfo();
                // trim drops leading and trailing characters up to U+0020, including NUL padding
                // in the fixed-size SDK buffer.
                String snString = new String(stuDevInfo.szSerialNo).trim();
                if (stuDevInfo.iIPVersion == 4) {
                    byte[] szIP = new byte[stuDevInfo.szIP.length];
                    System.arraycopy(stuDevInfo.szIP, 0, szIP, 0, stuDevInfo.szIP.length);
                    String ip = new String(szIP).trim();
                    deviceInitInfo.mSerialNo = snString;
                    // mStatus keeps only the low two bits of byInitStatus, while mInitStatus keeps
                    // the whole byte; for example 0b0110 gives mStatus 2.
                    deviceInitInfo.mStatus = stuDevInfo.byInitStatus & 0x03;

                    byte[] szMacTemp = new byte[stuDevInfo.szMac.length];
                    System.arraycopy(stuDevInfo.szMac, 0, szMacTemp, 0,
                            stuDevInfo.szMac.length);
                    String mac = new String(szMacTemp).trim();

                    // Decodes the same szIP bytes again, so devIp always equals ip.
                    byte[] szDevIp = new byte[stuDevInfo.szIP.length];
                    System.arraycopy(stuDevInfo.szIP, 0,
                            szDevIp, 0, stuDevInfo.szIP.length);
                    String devIp = new String(szDevIp).trim();

                    deviceInitInfo.mMac = mac;
                    deviceInitInfo.mIp = devIp;
                    deviceInitInfo.mPort = stuDevInfo.nPort;
                    deviceInitInfo.mInitStatus = stuDevInfo.byInitStatus;
                    deviceInitInfo.mPwdResetWay = stuDevInfo.byPwdResetWay;
                    deviceInitInfo.mSpecialAbility = stuDevInfo.bySpecialAbility;
                    deviceInitInfo.mIPVersion = stuDevInfo.iIPVersion;
                    Logger.d(TAG, "CB_fSearchDevicesCBEx sn : " + snString + ", IP : " + ip +
                            ", InitStatus：" + Integer.toBinaryString(deviceInitInfo.mInitStatus) + "mStatus:" + deviceInitInfo.mStatus);
                    // A matching serial is reported before found is set. With a non-empty
                    // deviceId, other devices are ignored. With an empty deviceId, every device is
                    // reported and the search runs until timeout or stop.
                    if (null != listener && snString.equals(deviceId)) {
                        listener.onDeviceSearched(snString, deviceInitInfo);
                        found = true;
                        Logger.d(TAG, "--------CB_fSearchDevicesCB success quitSearch ");
                    } else if (null != listener && TextUtils.isEmpty(deviceId)) {
                        listener.onDeviceSearched(snString, deviceInitInfo);
                    }
                }
            }
        }
    };

    /**
     * Same conversion and matching as searchCallbackEx, but for records from SearchDevicesByIPs;
     * any change to one should be made in the other.
     */
    CB_fSearchDevicesCB searchCallback = new CB_fSearchDevicesCB() {
        @Override
        public void invoke(DEVICE_NET_INFO_EX pDeviceNetInfoEx2) {
            DEVICE_NET_INFO_EX stuDevInfo = pDeviceNetInfoEx2;
            if (null != stuDevInfo) {
                DeviceInitInfo deviceInitInfo = new DeviceInitInfo();
                String snString = new String(stuDevInfo.szSerialNo).trim();
                if (stuDevInfo.iIPVersion == 4) {
                    byte[] szIP = new byte[stuDevInfo.szIP.length];
                    System.arraycopy(stuDevInfo.szIP, 0, szIP, 0, stuDevInfo.szIP.length);
                    String ip = new String(szIP).trim();
                    deviceInitInfo.mSerialNo = snString;
                    deviceInitInfo.mStatus = stuDevInfo.byInitStatus & 0x03;

                    byte[] szMacTemp = new byte[stuDevInfo.szMac.length];
                    System.arraycopy(stuDevInfo.szMac, 0, szMacTemp, 0,
                            stuDevInfo.szMac.length);
                    String mac = new String(szMacTemp).trim();

                    byte[] szDevIp = new byte[stuDevInfo.szIP.length];
                    System.arraycopy(stuDevInfo.szIP, 0,
                            szDevIp, 0, stuDevInfo.szIP.length);
                    String devIp = new String(szDevIp).trim();

                    deviceInitInfo.mMac = mac;
                    deviceInitInfo.mIp = devIp;
                    deviceInitInfo.mPort = stuDevInfo.nPort;
                    deviceInitInfo.mInitStatus = stuDevInfo.byInitStatus;
                    deviceInitInfo.mPwdResetWay = stuDevInfo.byPwdResetWay;
                    deviceInitInfo.mSpecialAbility = stuDevInfo.bySpecialAbility;
                    deviceInitInfo.mIPVersion = stuDevInfo.iIPVersion;
                    Logger.d(TAG, "CB_fSearchDevicesCBEx sn : " + snString + ", IP : " + ip +
                            ", InitStatus：" + Integer.toBinaryString(deviceInitInfo.mInitStatus) + "mStatus:" + deviceInitInfo.mStatus);
                    if (null != listener && snString.equals(deviceId)) {
                        listener.onDeviceSearched(snString, deviceInitInfo);
                        found = true;
                        Logger.d(TAG, "--------CB_fSearchDevicesCB success quitSearch ");
                    } else if (null != listener && TextUtils.isEmpty(deviceId)) {
                        listener.onDeviceSearched(snString, deviceInitInfo);
                    }
                }
            }
        }
    };


    /**
     * Runs on its own thread because each SearchDevicesByIPs call can block for up to 5000 ms.
     */
    private void startIpSearchThread() {
        Logger.d(TAG, "--------INetSDK.SearchDevicesByIPs");
        new Thread(() -> searchByIps()).start();
    }


    private void searchByIps() {
        // Polls the gateway IP every 2000 ms after each call, which may wait up to 5000 ms, until
        // the target is found, the timeout fires or stopSearchDevices is called.
        while (!found && !timedOut) {
            DEVICE_IP_SEARCH_INFO info = new DEVICE_IP_SEARCH_INFO();
            //IP个数
            info.nIpNum = 1;
            // Gateway bytes go into slot 0, matching the single address declared in nIpNum.
            byte[] bytes = gatewayIp.getBytes();
            System.arraycopy(bytes, 0, info.szIP[0], 0, bytes.length);
            // The result is only logged; a failed call does not end the loop.
            boolean result = INetSDK.SearchDevicesByIPs(info, searchCallback, 5000);
            Logger.i(TAG, "------->>gatewayIp=" + gatewayIp + "      result=" + result + "    error=" + INetSDK.GetLastError());
            try {
                // An interrupt is only printed; the loop goes on and checks the flags again.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Called from both SDK callbacks, once for a matching device or once for every IPv4 device
     * when no serial was given.
     */
    public interface ISearchDeviceListener {
        void onDeviceSearched(String deviceId, DeviceInitInfo deviceInitInfo);
    }

}
