/*
 * Registers P2P devices and their stream servers with the shared LoginManager singleton.
 * addDevices checks the server config and the stored key, then decrypts each play token into a
 * Device and maps it to a JSON object of Sn, Type, Port, User, Pwd and Pid. It logs into up to two
 * stream addresses through ModifyLoginStream and finally hands the whole array to
 * LoginManager.addDevices. getP2PPort builds the same JSON shape for a single device and asks
 * LoginManager for its port.
 */
package com.lorreno.opensdk.media;

import android.text.TextUtils;

import com.lorreno.common.log.Logger;
import com.lorreno.common.login.LoginManager;
import com.lorreno.opensdk.SdkInitializer;
import com.lorreno.opensdk.utils.LCOpenSDK_DeviceInfo_Util;
import com.lorreno.opensdk.utils.LCOpenSDK_Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SdkInitializer.initialize() runs once, at class initialisation, before any static method here.
 */
public class LCOpenSDK_LoginManager {

    static {
        SdkInitializer.initialize();
    }

    /**
     * Returns null when any of the three inputs is null or when decoding throws. Otherwise the
     * native decryptPlayToken fills a 500000-byte buffer, and the first len[0] bytes are read back
     * as UTF-8.
     */
    private static String decryptString(String src, String key, String salt) {
        String str = null;
        // src               实时流或者录像返回的playtoken。
        // key               decryptPlayToken的秘钥。
        // salt              decryptPlayToken的grain。
        if (!(src == null || key == null || salt == null)) {
            byte[] buf = new byte[500000];
            int[] len = new int[1];
            // len[0] starts at the buffer capacity and is read back after the call as the number
            // of bytes to decode.
            len[0] = 500000;
            LCOpenSDK_Utils.decryptPlayToken(src, src.length(), key, key.length(), salt, salt.length(), buf, len);
            try {
                str = new String(buf, 0, len[0], "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 从streamaddr解析ip地址。
     *
     * @param streamaddrs streamaddr集合
     */
    private void resolveHosts(HashSet<String> streamaddrs) {
        String ip = null;
        // Resolves each host:port entry to one IP address; an empty set returns before any lookup.
        if (streamaddrs.isEmpty()) {
            return;
        }
        try {
            HashMap<String, String> hosts = new HashMap<>();
            for (String s : streamaddrs) {
                if (!TextUtils.isEmpty(s)) {
                    String[] host_port = s.split(":");
                    // Only entries with exactly one colon are resolved, so a bare host or an
                    // address with several colons is skipped.
                    if (host_port.length == 2) {
                        InetAddress[] addresses = InetAddress.getAllByName(host_port[0]);
                        // Picks one resolved address at random: with three addresses,
                        // Math.random() times 3 truncates to index 0, 1 or 2.
                        ip = addresses[(int) (Math.random() * addresses.length)].getHostAddress();
                        hosts.put(s, ip);
                    }
                }
            }
        } catch (UnknownHostException e) {
            // One unresolvable host ends the whole loop, so the entries after it are not resolved.
            e.printStackTrace();
        }
    }

    /**
     * 将streamAddr登录到流媒体。
     *
     * @param streamAddrs streamaddr集合
     * @param serverConfig 服务配置
     */
    public static void loginStream(HashSet<String> streamAddrs, String serverConfig) {
        (new ModifyLoginStream()).actionLoginStream(streamAddrs, serverConfig);
    }



    /**
     * Returns -2 when the server config is rejected, 0 when the stored key is empty or token
     * parsing throws, 1 when LoginManager accepts the device array and -1 when it refuses it.
     * Devices with an empty play token, or a token that fails to decrypt, are left out of the
     * array without failing the call.
     */
    public static int addDevices(String serverConfig, List<LCOpenSDK_P2PDeviceInfo> p2p_devices_info) {
        if (!RunnableRest.checkServerConfig(serverConfig)) {
            Logger.e("LCOpenSDK_LoginManager", "get serverConfig failed");
            return -2;
        }
        String key = LCOpenSDK_Strore.getInstance().getKey();
        if (key.length() == 0) {
            Logger.e("LCOpenSDK_LoginManager", "get playToken key failed");
            return 0;
        }
        JSONArray arr = new JSONArray();
        // With an empty list nothing is decrypted, and an empty JSON array is still handed to
        // LoginManager.
        if (p2p_devices_info.size() > 0) {
            try {
                HashSet<String> set = new HashSet<String>();
                for (int i = 0; i < p2p_devices_info.size(); i++) {
                    LCOpenSDK_P2PDeviceInfo p2p_devices_info1 = p2p_devices_info.get(i);
                    //解析Token之后对返回的类中的字段进行解析
                    if (!TextUtils.isEmpty(p2p_devices_info1.playToken)) {
                        Device dev_temp = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(p2p_devices_info1.playToken, p2p_devices_info1.did, key);
                        if (dev_temp == null) {
                            Logger.e("LCOpenSDK_LoginManager", "decrypt playToken failed");
                        } else {
                            int i3 = dev_temp.platForm;
                            // Platform values 0 and 1 both become Type 0, and anything else
                            // becomes Type 1; for example, platForm 1 gives Type 0 and platForm 2
                            // gives Type 1.
                            if (i3 != 1 && i3 != 0) {
                                i3 = 1;
                            } else
                                i3 = 0;
                            JSONObject obj = new JSONObject();
                            obj.put("Sn", p2p_devices_info1.did);
                            obj.put("Type", i3);
                            obj.put("Port", dev_temp.p2pPort);
                            obj.put("User", dev_temp.getDevLoginName());
                            obj.put("Pwd", dev_temp.getDevLoginPassword());
                            obj.put("Pid", dev_temp.getProductId());
                            arr.put(obj);
                            // The size check runs before the add, so the set ends with at most two
                            // distinct stream addresses, taken in device order; a repeated address
                            // does not count twice.
                            if (set.size() < 2) {
                                set.add(dev_temp.streamInfo.streamAddr);
                            }
                        }
                    }
                }
                /**
                 * playtoken解析后的streamaddr数据登录流媒体。
                 * 此处最多登录两个streamaddr。
                 */
                if (set.size() > 0) {
                    loginStream(set, serverConfig);
                }
            } catch (Exception e) {
                Logger.e("LCOpenSDK_LoginManager", "parase playToken failed, error info below: ");
                e.printStackTrace();
                // Any exception in the loop or in loginStream abandons the batch, and
                // LoginManager.addDevices is not called.
                return 0;
            }
        }
        /**
         * 将p2p设备信息加入到sdk中供登录使用。
         */
        if (LoginManager.getInstance().addDevices(arr.toString())) {
            Logger.e("LCOpenSDK_LoginManager", "devices：" + arr.length());
            return 1;
        }
        return -1;
    }

    /**
     * Unlike addDevices, Type is fixed at 1 here whatever the device platform, and i is passed
     * through to LoginManager unchanged.
     */
    public static long getP2PPort(LCOpenSDK_P2PPortInfo p2p_device_info, int i) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Sn", p2p_device_info.Sn);
            obj.put("Type", 1);
            obj.put("Port", p2p_device_info.Port);
            obj.put("User", p2p_device_info.User);
            obj.put("Pwd", p2p_device_info.Pwd);
            obj.put("Pid", p2p_device_info.Pid);
        } catch (JSONException e) {
            // If a put fails, the object built so far is still serialised and sent below.
            e.printStackTrace();
        }
        return LoginManager.getInstance().getP2PPort(obj.toString(), i);
    }

    public static final String tag = "LCOpenSDK_LoginManager";
    public static boolean isFirst = false;



}
