/*
 * Stand-in for the device SDK's native libraries (netsdk, configsdk, jninetsdk), which can't be had here: a Robolectric
 * shadow of INetSDK (registered in robolectric.properties) that answers the natives the app calls from a stand-in LAN,
 * the devices that the tests or the start set with setDevices. The other natives give Robolectric's defaults (0, false, null).
 */
package com.company.NetSDK;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers every shadowed call at once from static in-memory state, ignoring each wait time it is
 * given, so no call blocks or times out the way a native call to a real device can. That state is
 * shared by all tests in one JVM. setDevices clears the devices, logins and searches, but not the
 * handle counter or the last error code.
 */
@Implements(INetSDK.class)
public class ShadowINetSDK {
    /** The error codes this stand-in sets (GetLastError). */
    public static final int ERROR_NO_DEVICE = 1, ERROR_PASSWORD = 2, ERROR_HANDLE = 3, ERROR_UNSUPPORTED = 4,
            ERROR_BUFFER = 5, ERROR_DATA = 6, ERROR_NO_NETWORK = 7;

    /** A Wi-Fi network that a device sees. */
    public static class Wifi {
        public final String ssid;
        public final int authMode, encrAlgr, rssi;

        public Wifi(String ssid, int authMode, int encrAlgr, int rssi) {
            this.ssid = ssid;
            this.authMode = authMode;
            this.encrAlgr = encrAlgr;
            this.rssi = rssi;
        }
    }

    /** A device on the stand-in LAN. */
    public static class Device {
        public final String serialNo, ip, password;
        public String user = "admin", mac = "", joinedSsid;
        public int port = 37777, initStatus, wlanScanAndConfig = 1;
        public List<String> interfaces = Arrays.asList("eth0", "wlan0");
        public final List<Wifi> wifis = new ArrayList<>();
        /** Config command (e.g. "WLan") → its text, as PacketData makes it. */
        public final Map<String, String> configs = new HashMap<>();

        public Device(String serialNo, String ip, String password, Wifi... wifis) {
            this.serialNo = serialNo;
            this.ip = ip;
            this.password = password;
            this.wifis.addAll(Arrays.asList(wifis));
        }
    }

    private static final List<Device> devices = new CopyOnWriteArrayList<>();
    private static final Map<Long, Device> logins = new ConcurrentHashMap<>();
    private static final Set<Long> searches = ConcurrentHashMap.newKeySet();
    private static final AtomicLong handles = new AtomicLong();
    private static final Gson gson = new Gson();
    private static volatile int lastError;

    /** Sets the devices present on the LAN (and ends all logins and searches). */
    public static void setDevices(Device... present) {
        devices.clear();
        devices.addAll(Arrays.asList(present));
        logins.clear();
        searches.clear();
    }

    @Implementation
    protected static void LoadLibrarys() {
        // This shadow is the native side: nothing to load.
    }

    @Implementation
    protected static int GetLastError() {
        return lastError;
    }

    @Implementation
    protected static boolean LogOpen(LOG_SET_PRINT_INFO pstLog) {
        return true;
    }

    @Implementation
    protected static boolean LogClose() {
        return true;
    }

    @Implementation
    protected static long StartSearchDevicesEx(NET_IN_STARTSERACH_DEVICE pstInParam, NET_OUT_STARTSERACH_DEVICE pstOutParam) {
        long handle = handles.incrementAndGet();
        searches.add(handle);
        for (Device d : devices) {
            DEVICE_NET_INFO_EX2 info = new DEVICE_NET_INFO_EX2();
            info.stuDevInfo = netInfo(d);
            // The callback runs on the caller's thread, once per device, before the search handle
            // is returned. Tests therefore see every device by the time StartSearchDevicesEx
            // returns, whereas the native search reports devices later.
            pstInParam.cbSearchDevices.invoke(handle, info);
        }
        return handle;
    }

    @Implementation
    protected static boolean StopSearchDevices(long lSearchHandle) {
        return searches.remove(lSearchHandle) || fail(ERROR_HANDLE);
    }

    @Implementation
    protected static boolean SearchDevicesByIPs(DEVICE_IP_SEARCH_INFO pSearchInfo, CB_fSearchDevicesCB cbSearchDevices, int dwWaitTime) {
        for (int i = 0; i < pSearchInfo.nIpNum; i++) {
            for (Device d : devices) {
                if (d.ip.equals(str(pSearchInfo.szIP[i]))) {
                    cbSearchDevices.invoke(netInfo(d));
                }
            }
        }
        return true;
    }

    @Implementation
    protected static long LoginWithHighLevelSecurity(NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY pstInParam,
            NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY pstOutParam) {
        Device d = device(str(pstInParam.szIP), pstInParam.nPort);
        if (d == null) {
            fail(ERROR_NO_DEVICE);
            return 0;
        }
        if (!d.user.equals(str(pstInParam.szUserName)) || !d.password.equals(str(pstInParam.szPassword))) {
            fail(ERROR_PASSWORD);
            return 0;
        }
        long handle = handles.incrementAndGet();
        logins.put(handle, d);
        return handle;
    }

    @Implementation
    protected static boolean Logout(long lLoginID) {
        return logins.remove(lLoginID) != null || fail(ERROR_HANDLE);
    }

    @Implementation
    protected static boolean QueryProductionDefinition(long lLoginID, SDK_PRODUCTION_DEFNITION pProductionDefnition, int nWaitTime) {
        Device d = logins.get(lLoginID);
        if (d == null) {
            return fail(ERROR_HANDLE);
        }
        pProductionDefnition.emWlanScanAndConfig = d.wlanScanAndConfig;
        return true;
    }

    /** The Wi-Fi list of a device reached by its address, without a login. */
    @Implementation
    protected static boolean GetDevWifiListInfo(NET_IN_GET_DEV_WIFI_LIST pstInParam, NET_OUT_GET_DEV_WIFI_LIST pstOutParam, int nWaitTime) {
        Device d = device(str(pstInParam.szDevIP), pstInParam.nPort);
        if (d == null) {
            return fail(ERROR_NO_DEVICE);
        }
        pstOutParam.nWlanDevCount = d.wifis.size();
        pstOutParam.stuWlanDev = wlanDevices(d);
        return true;
    }

    /** Answers the config whose out-type the app passes: the Wi-Fi list (SDKDEV_WLAN_DEVICE_LIST_EX). */
    @Implementation
    protected static boolean GetDevConfig(long lLoginID, int dwCommand, int lChannel, Object[] lpOutBuffer, Integer lpBytesReturned, int nWaitTime) {
        Device d = logins.get(lLoginID);
        if (d == null) {
            return fail(ERROR_HANDLE);
        }
        if (!(lpOutBuffer[0] instanceof SDKDEV_WLAN_DEVICE_LIST_EX)) {
            return fail(ERROR_UNSUPPORTED);
        }
        SDKDEV_WLAN_DEVICE_LIST_EX list = (SDKDEV_WLAN_DEVICE_LIST_EX) lpOutBuffer[0];
        list.bWlanDevCount = (byte) d.wifis.size();
        list.lstWlanDev = wlanDevices(d);
        return true;
    }

    /** The device's network interfaces, into the SDKDEV_NETINTERFACE_INFO[] given; pRetLen gets their number. */
    @Implementation
    protected static boolean QueryDevStateEx(long lLoginID, int nType, Object pBuf, int nBufLen, Integer pRetLen) {
        Device d = logins.get(lLoginID);
        if (d == null) {
            return fail(ERROR_HANDLE);
        }
        if (!(pBuf instanceof SDKDEV_NETINTERFACE_INFO[]) || ((Object[]) pBuf).length < d.interfaces.size()) {
            return fail(ERROR_UNSUPPORTED);
        }
        SDKDEV_NETINTERFACE_INFO[] out = (SDKDEV_NETINTERFACE_INFO[]) pBuf;
        for (int i = 0; i < d.interfaces.size(); i++) {
            out[i].szName = d.interfaces.get(i).getBytes(StandardCharsets.UTF_8);
        }
        setInteger(pRetLen, d.interfaces.size());
        return true;
    }

    /** The access points the device sees (NET_IN/OUT_WLAN_ACCESSPOINT), all or the one named by szSSID. */
    @Implementation
    protected static boolean QueryDevInfo(long lLoginID, int nQueryType, Object pInBuf, Object pOutBuf, Object pReserved, int nWaitTime) {
        Device d = logins.get(lLoginID);
        if (d == null) {
            return fail(ERROR_HANDLE);
        }
        if (!(pInBuf instanceof NET_IN_WLAN_ACCESSPOINT) || !(pOutBuf instanceof NET_OUT_WLAN_ACCESSPOINT)) {
            return fail(ERROR_UNSUPPORTED);
        }
        String ssid = str(((NET_IN_WLAN_ACCESSPOINT) pInBuf).szSSID);
        List<NET_WLAN_ACCESSPOINT_INFO> found = new ArrayList<>();
        for (Wifi w : d.wifis) {
            if (ssid.isEmpty() || ssid.equals(w.ssid)) {
                NET_WLAN_ACCESSPOINT_INFO info = new NET_WLAN_ACCESSPOINT_INFO();
                info.szSSID = w.ssid.getBytes(StandardCharsets.UTF_8);
                info.nAuthMode = w.authMode;
                info.nEncrAlgr = w.encrAlgr;
                info.nStrength = w.rssi + 100;
                found.add(info);
            }
        }
        NET_OUT_WLAN_ACCESSPOINT out = (NET_OUT_WLAN_ACCESSPOINT) pOutBuf;
        out.nCount = found.size();
        out.stuInfo = found.toArray(new NET_WLAN_ACCESSPOINT_INFO[0]);
        return true;
    }

    /** Has a device reached by its address join one of the networks it sees. */
    @Implementation
    protected static boolean SetDevWifiInfo(NET_IN_SET_DEV_WIFI pstInParam, NET_OUT_SET_DEV_WIFI pstOutParam, int nWaitTime) {
        Device d = device(str(pstInParam.szDevIP), pstInParam.nPort);
        if (d == null) {
            return fail(ERROR_NO_DEVICE);
        }
        String ssid = str(pstInParam.szSSID);
        for (Wifi w : d.wifis) {
            if (w.ssid.equals(ssid)) {
                d.joinedSsid = ssid;
                return true;
            }
        }
        return fail(ERROR_NO_NETWORK);
    }

    @Implementation
    protected static boolean GetNewDevConfig(long lLoginID, String szCommand, int nObjectID, char[] szOutBuffer,
            int nOutBufferSize, Integer pRetLen, int nWaitTime) {
        Device d = logins.get(lLoginID);
        if (d == null) {
            return fail(ERROR_HANDLE);
        }
        String text = d.configs.get(szCommand);
        return text == null ? fail(ERROR_UNSUPPORTED) : put(text, szOutBuffer, nOutBufferSize);
    }

    @Implementation
    protected static boolean SetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szInBuffer,
            long dwInBufferSize, Integer error, Integer restart, int nWaitTime) {
        Device d = logins.get(lLoginID);
        if (d == null) {
            return fail(ERROR_HANDLE);
        }
        d.configs.put(szCommand, str(szInBuffer));
        return true;
    }

    /** A config object as its text (JSON here). */
    @Implementation
    protected static boolean PacketData(String szCommand, Object lpInBuffer, char[] szOutBuffer, int dwOutBufferSize) {
        return put(gson.toJson(lpInBuffer), szOutBuffer, dwOutBufferSize);
    }

    /** A config text into the object given, in place. */
    @Implementation
    protected static boolean ParseData(String szCommand, char[] szInBuffer, Object lpOutBuffer, Object pReserved) {
        try {
            Object parsed = gson.fromJson(str(szInBuffer), lpOutBuffer.getClass());
            if (parsed == null) {
                return fail(ERROR_DATA);
            }
            for (Field f : lpOutBuffer.getClass().getFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    f.set(lpOutBuffer, f.get(parsed));
                }
            }
            return true;
        } catch (RuntimeException | IllegalAccessException e) {
            return fail(ERROR_DATA);
        }
    }

    private static boolean fail(int error) {
        lastError = error;
        return false;
    }

    private static Device device(String ip, int port) {
        for (Device d : devices) {
            if (d.ip.equals(ip) && d.port == port) {
                return d;
            }
        }
        return null;
    }

    private static DEVICE_NET_INFO_EX netInfo(Device d) {
        DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
        info.szSerialNo = d.serialNo.getBytes(StandardCharsets.UTF_8);
        info.szIP = d.ip.getBytes(StandardCharsets.UTF_8);
        info.szMac = d.mac.getBytes(StandardCharsets.UTF_8);
        info.iIPVersion = d.ip.contains(":") ? 6 : 4;
        info.nPort = d.port;
        info.byInitStatus = (byte) d.initStatus;
        return info;
    }

    private static SDKDEV_WLAN_DEVICE_EX[] wlanDevices(Device d) {
        SDKDEV_WLAN_DEVICE_EX[] list = new SDKDEV_WLAN_DEVICE_EX[d.wifis.size()];
        for (int i = 0; i < list.length; i++) {
            Wifi w = d.wifis.get(i);
            list[i] = new SDKDEV_WLAN_DEVICE_EX();
            list[i].szSSID = w.ssid.getBytes(StandardCharsets.UTF_8);
            list[i].byAuthMode = (byte) w.authMode;
            list[i].byEncrAlgr = (byte) w.encrAlgr;
            list[i].nRSSIQuality = w.rssi;
        }
        return list;
    }

    /** A C string: the bytes up to the first 0. */
    private static String str(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    private static String str(char[] c) {
        int n = 0;
        while (n < c.length && c[n] != 0) {
            n++;
        }
        return new String(c, 0, n);
    }

    /** Copies text into a C char buffer of the given size, 0-terminated. */
    private static boolean put(String text, char[] buffer, int size) {
        if (text.length() >= Math.min(size, buffer.length)) {
            return fail(ERROR_BUFFER);
        }
        text.getChars(0, text.length(), buffer, 0);
        buffer[text.length()] = 0;
        return true;
    }

    /** Writes an Integer out-parameter in place, as the native side does through JNI. */
    private static void setInteger(Integer box, int value) {
        try {
            Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            long offset = (long) unsafe.getClass().getMethod("objectFieldOffset", Field.class)
                    .invoke(unsafe, Integer.class.getDeclaredField("value"));
            unsafe.getClass().getMethod("putInt", Object.class, long.class, int.class).invoke(unsafe, box, offset, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
