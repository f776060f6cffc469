/*
 * Static helpers for the SDK: decrypting encrypted pictures and play tokens through Decrypter,
 * switching stream dumps and log output, and deciding whether P2P takes priority. The picture
 * decryptors obtain the device's login password, either from a decoded play token or from
 * LCOpenSDK_DeviceInfo_Util.getDeviceStatus. They hash the caller's password, or the device ID
 * when there is none, with MD5 and pass both to Decrypter. Loading the class runs
 * SdkInitializer.initialize before any helper runs.
 */
package com.lorreno.opensdk.utils;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.LOG_SET_PRINT_INFO;
import com.lorreno.common.crypt.Decrypter;
import com.lorreno.common.log.Logger;
import com.lorreno.common.play.PlayerParam;
import com.lorreno.common.talk.TalkerParam;
import com.lorreno.opensdk.SdkInitializer;
import com.lorreno.opensdk.media.Device;
import com.lorreno.opensdk.media.LCOpenSDK_Strore;

import java.security.NoSuchAlgorithmException;

public class LCOpenSDK_Utils {
    private static final String LOG_TAG = "LCopen_LCOpenSDK_Utils";

    /**
     * Stream kinds whose toString gives their numeric code, so TYPE_TALK prints "2";
     * setSaveStreamFlag uses them to choose between the talk and player settings.
     */
    public enum StreamType {
        TYPE_REAL(0),
        TYPE_PLAYBACK_LOCAL(1),
        TYPE_TALK(2),
        TYPE_DOWNLOAD(3);
        
        private int code;

        private StreamType(int i) {
            this.code = i;
        }

        @Override
        public String toString() {
            return String.valueOf(this.code);
        }
    }

    // Runs the SDK's static initialization before any utility is used
    static {
        SdkInitializer.initialize();
    }

    /**
     * Decrypts with the lowercase MD5 of the password, or of the device ID when the password is
     * null or empty, and an empty third key. If hashing throws, the unhashed text is used.
     */
    @Deprecated
    public static int decryptPic(byte[] src, int srcLen, String deviceID, String devSafePssword, byte[] dst, int[] dstLen) {
        if (devSafePssword == null || devSafePssword.equals("")) {
            devSafePssword = deviceID;
        }
        try {
            devSafePssword = MD5Utils.getMD5(devSafePssword).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Decrypter mDecrypter = new Decrypter();
        mDecrypter.initDecrypter(0);
        return mDecrypter.decryptDataWithoutHead(src, srcLen, devSafePssword, deviceID, "", dst, dstLen);
    }

    public static int decryptPic(String auth, byte[] src, int srcLen, String deviceId, String password, byte[] dst, int[] dstLen) {
        // This network query runs on every call and overwrites
        // LCOpenSDK_DeviceInfo_Util.mErrorCode. When it fails, the Device has no login password,
        // so an empty string is passed below.
        Device device = LCOpenSDK_DeviceInfo_Util.getDeviceStatus(auth, deviceId);
        // The caller's password, or the device ID when none is given, is hashed in the try block;
        // the unhashed value remains only if MD5 throws.
        String tmpSecurityCode = (password == null || password.equals("")) ? deviceId : password;
        try {
            tmpSecurityCode = MD5Utils.getMD5(tmpSecurityCode).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Decrypter mDecrypter = new Decrypter();
        mDecrypter.initDecrypter(0);
        int result = mDecrypter.decryptDataWithoutHead(src, srcLen, tmpSecurityCode, deviceId, device.getDevLoginPassword() != null ? device.getDevLoginPassword() : "", dst, dstLen);
        // Result 2 triggers one retry with the caller's password as the third input, but only when
        // it equals the device login password and is non-empty. A null password skips it.
        if (2 == result && password != null && password.equals(device.getDevLoginPassword()) && password.length() > 0) {
            Logger.d(LOG_TAG, "decryptDataWithoutHead failed, reDecypt");
            return mDecrypter.decryptDataWithoutHead(src, srcLen, tmpSecurityCode, deviceId, password, dst, dstLen);
        }
        return result;
    }

    /**
     * Works like the auth-only overload, except the device details are first decoded from the play
     * token, with the device ID and the stored key as secrets, when both the token and the key are
     * non-empty.
     */
    public static int decryptPic(String playToken, String auth, byte[] src, int srcLen, String deviceId, String password, byte[] dst, int[] dstLen) {
        Device device = null;
        String key;
        if (playToken != null && playToken.length() > 0 && (key = LCOpenSDK_Strore.getInstance().getKey()) != null && key.length() > 0) {
            device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(playToken, deviceId, key);
        }
        // Falls back to the network query when no token or key is available, or when the token
        // could not be decoded, because PlayTokenToObject then returns null.
        if (device == null) {
            Logger.d(LOG_TAG, "PlayBack routing new optimize...");
            device = LCOpenSDK_DeviceInfo_Util.getDeviceStatus(auth, deviceId);
        }
        String tmpSecurityCode = (password == null || password.equals("")) ? deviceId : password;
        try {
            tmpSecurityCode = MD5Utils.getMD5(tmpSecurityCode).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Decrypter mDecrypter = new Decrypter();
        mDecrypter.initDecrypter(0);
        int result = mDecrypter.decryptDataWithoutHead(src, srcLen, tmpSecurityCode, deviceId, device.getDevLoginPassword() != null ? device.getDevLoginPassword() : "", dst, dstLen);
        // Same retry rule as the auth-only overload: a result of 2 retries once with the caller's
        // password, only when it is non-empty and equals the device login password.
        if (2 == result && password != null && password.equals(device.getDevLoginPassword()) && password.length() > 0) {
            Logger.d(LOG_TAG, "decryptDataWithoutHead failed, reDecypt");
            return mDecrypter.decryptDataWithoutHead(src, srcLen, tmpSecurityCode, deviceId, password, dst, dstLen);
        }
        return result;
    }

    /**
     * PlayTokenToObject passes dataLen holding the buffer capacity and reads the decrypted length
     * back from it; the Decrypter's return code is passed back unchanged.
     */
    public static int decryptPlayToken(String token, int tokenLen, String appId, int appIdLen, String appSecret, int appSecretLen, byte[] data, int[] dataLen) {
        Decrypter mDecrypter = new Decrypter();
        mDecrypter.initDecrypter(0);
        return mDecrypter.decryptDeviceInfoData(token, tokenLen, appId, appIdLen, appSecret, appSecretLen, data, dataLen);
    }

    /**
     * Only enabling has an effect: talk streams set the TalkerParam save directory and every other
     * type sets the PlayerParam one. Passing false changes nothing.
     */
    public static void setSaveStreamFlag(boolean enable, StreamType type) {
        if (true == enable) {
            if (StreamType.TYPE_TALK == type) {
                TalkerParam.setStreamSaveDirectory("/sdcard/data/");
                return;
            }
            PlayerParam.setStreamSaveDirectory("/sdcard/data/");
        }
    }

    public static void setLogLevel(int logLevel) {
        LogUtils.setLogLevel(logLevel);
    }

    /**
     * Enabling raises both SDK loggers through LogUtils.OpenLog and opens INetSDK logging with
     * print strategy 1; disabling lowers them through CloseLog and closes INetSDK logging.
     */
    public static void enableLogPrint(boolean enable) {
        if (enable) {
            LogUtils.OpenLog();
            LOG_SET_PRINT_INFO printInfo = new LOG_SET_PRINT_INFO();
            printInfo.nPrintStrategy = 1;
            printInfo.bSetPrintStrategy = true;
            INetSDK.LogOpen(printInfo);
            return;
        }
        LogUtils.CloseLog();
        INetSDK.LogClose();
    }

    /**
     * A non-zero resultCode decides alone: only 2 gives false, so 1 or 5 give true. When
     * resultCode is 0, priorityStrategy decides: only 3 or 4 give false, and 0, 1, 2 or any other
     * value give true.
     */
    public static boolean isPriorityP2P(int resultCode, int priorityStrategy) {
        if (resultCode != 0) {
            return resultCode == 1 || resultCode != 2;
        } else {
            if (priorityStrategy == 0 || priorityStrategy == 1 || priorityStrategy == 2) {
                return true;
            }
            return (priorityStrategy == 3 || priorityStrategy == 4) ? false : true;
        }
    }
}
