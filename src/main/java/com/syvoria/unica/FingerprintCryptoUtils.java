/*
 * Wraps a Cipher in a FingerprintManager.CryptoObject, the form that
 * FingerprintAuthCallback.startAuthentication takes.
 */
package com.syvoria.unica;

import android.hardware.fingerprint.FingerprintManager;

import javax.crypto.Cipher;

public abstract class FingerprintCryptoUtils {


    public static FingerprintManager.CryptoObject createCryptoObject(Cipher cipher) {

        return new FingerprintManager.CryptoObject(cipher);
    }
}
