package com.lorreno.common.crypt;

/**
 * Stand-in for the native crypto library's key derivation, which can't be had here: it derives no
 * key, so the caller's "computeSecretKey failed" path runs.
 */
public class Encrypter {
    public void initEncrypter(int mode) {
    }

    public boolean computeSecretKey(String source, byte[] key, int[] keyLen) {
        keyLen[0] = 0;
        return false;
    }

    public void destroyEncrypter() {
    }
}
