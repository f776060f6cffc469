package com.lorreno.opensdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS#5 padding) of the BLE set-up: the key is the first 16 bytes of the shared secret,
 * the IV the product id's bytes cut or zero-padded to 16; on the air the ciphertext goes as Base64.
 */
public class AesUtils {
    private static Cipher cipher(int mode, byte[] secret, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(secret, 16), "AES"), new IvParameterSpec(Arrays.copyOf(iv, 16)));
        return cipher;
    }

    public static byte[] encrypt(String plain, byte[] secret, byte[] iv) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, secret, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decrypt(byte[] data, byte[] secret, byte[] iv) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, secret, iv).doFinal(data);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encryptAndEncode(String plain, byte[] secret, byte[] iv) throws GeneralSecurityException {
        return encode(encrypt(plain, secret, iv));
    }
}
