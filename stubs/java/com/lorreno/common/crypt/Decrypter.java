package com.lorreno.common.crypt;

/**
 * Stand-in for the native crypto library's decryption (pictures, play tokens), which can't be had
 * here: it decrypts nothing, returns -1 and an output length of 0.
 */
public class Decrypter {
    public void initDecrypter(int mode) {
    }

    public int decryptDataWithoutHead(byte[] src, int srcLen, String key, String deviceId, String password,
                                      byte[] dst, int[] dstLen) {
        dstLen[0] = 0;
        return -1;
    }

    public int decryptDeviceInfoData(String token, int tokenLen, String appId, int appIdLen, String appSecret,
                                     int appSecretLen, byte[] data, int[] dataLen) {
        dataLen[0] = 0;
        return -1;
    }
}
